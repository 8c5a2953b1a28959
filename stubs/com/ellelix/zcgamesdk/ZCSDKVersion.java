package com.ellelix.zcgamesdk;

/** Stand-in for the host game app's ZCSDKVersion: the SDK version sent with each request. */
public class ZCSDKVersion {

    private static final String VERSION = "2.0.0";

    /** Public and static: the plug-in also calls it by reflection. */
    public static String getSDKVersion() {
        return VERSION;
    }
}
