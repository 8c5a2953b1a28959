/*
 * Holds the id, name, colour and add time of an activity's type as strings; ActiveBean nests it
 * through its type_info field.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class ActiveInfo {
    /**
     * Every field starts as an empty string, so getters never return null unless a setter stores
     * null.
     */
    private String addtime="";
    private String color="";
    private String id="";
    private String name="";

    public String getAddtime() {
        return addtime;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
