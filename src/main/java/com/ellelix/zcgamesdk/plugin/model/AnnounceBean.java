/*
 * Holds one announcement's id, title, numeric type, URL and add time, with plain getters and
 * setters.
 */
package com.ellelix.zcgamesdk.plugin.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances go through Java object serialization; no
 * serialVersionUID is declared, so one is computed from the class shape.
 */
public class AnnounceBean implements Serializable{
    private String id;
    private String title;
    /**
     * An int, so it reads 0 until set, while the string fields read null.
     */
    private int type;
    private String url;
    private String addtime;

    public String getAddtime() {
        return addtime;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
