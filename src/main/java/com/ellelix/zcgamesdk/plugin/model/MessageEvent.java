/*
 * Pairs an Android Intent with an int code; both fields are public, so they can be read directly
 * or through the getters.
 */
package com.ellelix.zcgamesdk.plugin.model;

import android.content.Intent;

public class MessageEvent {
    public Intent intent;
    public int code;
    public MessageEvent(Intent intent,int code){
        this.intent=intent;
        this.code=code;
    }

    public int getCode() {
        return code;
    }

    public Intent getIntent() {
        return intent;
    }
}
