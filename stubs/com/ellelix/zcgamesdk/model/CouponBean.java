package com.ellelix.zcgamesdk.model;

import java.io.Serializable;

/** Stand-in for the host game app's CouponBean: one coupon of the user (times in seconds). */
public class CouponBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String value;
    private String condition;
    private String des;
    private String start_time;
    private String end_time;
    private int received;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getCondition() {
        return condition;
    }

    public String getDes() {
        return des;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getReceived() {
        return received;
    }
}
