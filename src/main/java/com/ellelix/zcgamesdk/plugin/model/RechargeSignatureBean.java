/*
 * Wraps one string, mweb_url, with a getter and setter; it is null until set.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class RechargeSignatureBean {
    private String mweb_url;

    public String getMweb_url() {
        return mweb_url;
    }

    public void setMweb_url(String mweb_url) {
        this.mweb_url = mweb_url;
    }
}
