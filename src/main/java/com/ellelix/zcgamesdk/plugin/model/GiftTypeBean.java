/*
 * Holds a gift type's id, name, sort value and enable_app flag, and can fill the first three from
 * an org.json object.
 */
package com.ellelix.zcgamesdk.plugin.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftTypeBean {
    private String id;
    private String name;
    private String sort;
    /**
     * Not read by setJson, so on a bean built through GiftBean.setJson it stays 0 unless set
     * separately.
     */
    private int enable_app;

    public int getEnable_app() {
        return enable_app;
    }

    public void setEnable_app(int enable_app) {
        this.enable_app = enable_app;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads id, name and sort as strings in that order. On a JSONException the remaining fields
     * stay as they were, and the method still returns this, so the caller always gets a non-null
     * object.
     */
    public GiftTypeBean setJson(JSONObject subObject) {
        try {
            id = subObject.getString("id");
            name = subObject.getString("name");
            sort = subObject.getString("sort");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
