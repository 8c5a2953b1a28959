/*
 * Contract for objects refreshed with any number of arguments, plus a shared ERROR code.
 */
package com.ellelix.zcgamesdk.plugin.module.base;

public interface Base {

    int ERROR = 10001;

    void refresh(Object... object);

}
