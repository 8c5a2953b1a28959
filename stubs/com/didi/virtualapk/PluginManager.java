package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

/**
 * Stand-in for the plug-in loader's PluginManager in the host game app. In this build the plug-in
 * shares the host's class loader and resources, so a loaded plug-in's context is the one given.
 */
public class PluginManager {

    private final Context context;

    private PluginManager(Context context) {
        this.context = context;
    }

    public static PluginManager getInstance(Context base) {
        return new PluginManager(base);
    }

    public LoadedPlugin getLoadedPlugin(String packageName) {
        return new LoadedPlugin(context);
    }
}
