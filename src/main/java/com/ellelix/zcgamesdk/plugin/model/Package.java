/*
 * Groups three strings, gift, name and info, which are set together in the constructor and can
 * each be replaced later.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class Package {
    private String gift;
    private String name;
    private String info;

    /**
     * Stores the three arguments as given, without null checks.
     */
    public Package(String gift, String name, String info){
        this.gift=gift;
        this.name=name;
        this.info=info;
    }

    public String getGift() {
        return gift;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }
}
