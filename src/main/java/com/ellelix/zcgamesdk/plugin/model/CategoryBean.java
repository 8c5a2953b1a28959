package com.ellelix.zcgamesdk.plugin.model;

/**
 * A category of a recommended game (GameBean.cates). Both fields stay null until set.
 */
public class CategoryBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
