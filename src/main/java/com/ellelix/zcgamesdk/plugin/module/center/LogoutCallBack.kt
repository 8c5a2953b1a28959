/*
 * Empty result callback subclass passed along with the sign-out request.
 */
package com.ellelix.zcgamesdk.plugin.module.center

import com.ellelix.zcgamesdk.plugin.minterface.ResultCallBack

class LogoutCallBack() : ResultCallBack<Any>() {
}
