/*
 * Wraps a single username string with a getter and setter; it is null until set.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class RandomUsernameBean {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
