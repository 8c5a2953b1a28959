/*
 * Holds one error message string, empty until a caller sets it.
 */
package com.ellelix.zcgamesdk.plugin.api

class HttpErrorMsg {
    var error: String = ""
}
