package com.ellelix.zcgamesdk.util;

/** Stand-in for the host game app's Constant: the app name sent with requests and the page size. */
public class Constant {

    public static final String APP_NAME = "zcgamesdk";

    /** Default page size of list requests. */
    public static final int LIMIT = 10;
}
