/*
 * Callback base with empty success, failure and completion hooks, so subclasses override only the
 * ones they need.
 */
package com.ellelix.zcgamesdk.plugin.minterface;

public class ResultCallBack<T> {
    public void onSuccess(T response){}
    public void onFailure(String msg){}
    public void onComplete(){}
}
