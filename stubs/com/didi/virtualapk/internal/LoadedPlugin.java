package com.didi.virtualapk.internal;

import android.content.Context;

/** Stand-in for the plug-in loader's LoadedPlugin in the host game app: a loaded plug-in's context. */
public class LoadedPlugin {

    private final Context pluginContext;

    public LoadedPlugin(Context pluginContext) {
        this.pluginContext = pluginContext;
    }

    public Context getPluginContext() {
        return pluginContext;
    }
}
