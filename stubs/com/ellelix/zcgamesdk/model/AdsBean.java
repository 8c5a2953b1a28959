package com.ellelix.zcgamesdk.model;

/** Stand-in for the host game app's AdsBean: the answer of the exit-ads request (no field is read). */
public class AdsBean {
}
