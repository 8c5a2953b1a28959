package com.ellelix.zcgamesdk.floater;

import android.app.Activity;

/** Stand-in for the host game app's ZCFloater: the floating ball the plug-in implements. */
public interface ZCFloater {

    void hide();

    void onPause();

    void onResume();

    void removed();

    void show(Activity activity);

    void toggle();
}
