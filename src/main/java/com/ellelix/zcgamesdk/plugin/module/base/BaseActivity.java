/*
 * Base screen whose onCreate sets the orientation, publishes the application context to PluginApi
 * and adds the activity to Util's activity list. Its onDestroy clears the Retrofit calls collected
 * through manageCall and removes the activity from that list.
 */
package com.ellelix.zcgamesdk.plugin.module.base;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.plugin.api.CallContainer;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.util.Util;

import retrofit2.Call;

public abstract class BaseActivity extends FragmentActivity {

    private CallContainer callContainer = new CallContainer();

    protected void manageCall(Call<Object> call) {
        callContainer.add(call);
    }

    protected CallContainer getCallContainer() {
        return this.callContainer;
    }

    /**
     * Left empty, so nothing is written to the persistable bundle through this callback.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 (API 26), a translucent or floating activity goes through
        // Util.fixOrientation instead of receiving ZCProxy.screenOrientation. The orientation is
        // set before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && Util.isTranslucentOrFloating(this)) {
            Util.fixOrientation(this);
        } else {
            setRequestedOrientation(ZCProxy.screenOrientation);
        }
        super.onCreate(savedInstanceState);
        PluginApi.context = getApplicationContext();
        Util.getActivityList().add(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, while the activity is still being torn down.
        callContainer.clear();
        super.onDestroy();
        Util.getActivityList().remove(this);
    }
}
