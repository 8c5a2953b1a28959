/*
 * Carries the single token string of a reply, with a getter and setter.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class ChangeMobileBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
