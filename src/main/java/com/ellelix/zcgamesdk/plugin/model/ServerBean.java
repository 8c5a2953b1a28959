/*
 * Holds a server's name and start time as strings; GameBean uses it for today's server, and both
 * fields are null until set.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class ServerBean {
    private String start_time;
    private String name;

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
