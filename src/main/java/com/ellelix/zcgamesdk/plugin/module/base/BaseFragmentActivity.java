/*
 * Same lifecycle handling as BaseActivity: orientation choice, publishing the application context,
 * and activity-list registration. It has no call container, so onDestroy only unregisters the
 * activity.
 */
package com.ellelix.zcgamesdk.plugin.module.base;

import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.plugin.api.PluginApi;
import com.ellelix.zcgamesdk.util.Util;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Empty, so this persistable-bundle variant stores nothing, while the plain Bundle variant
     * below still delegates to the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same API 26 translucent check as in BaseActivity.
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
        super.onDestroy();
        Util.getActivityList().remove(this);
    }
}
