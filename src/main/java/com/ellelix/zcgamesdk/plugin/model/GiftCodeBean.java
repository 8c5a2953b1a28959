/*
 * Holds one gift code: its id, the code string, the owning gift id and an int used flag. setJson
 * fills it from an org.json object and returns the same instance, which GiftBean assigns directly.
 */
package com.ellelix.zcgamesdk.plugin.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCodeBean {
    private String id;
    private String code;
    private String gift_id;
    private int used;

    public String getCode() {
        return code;
    }

    public String getGift_id() {
        return gift_id;
    }

    public String getId() {
        return id;
    }

    public int getUsed() {
        return used;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Assigns id, gift_id, code and used in that order. A missing or mistyped key stops the run at
     * that point and prints the trace, and the method still returns this. Later fields keep their
     * previous values, null or 0 on a new object.
     */
    public GiftCodeBean setJson(JSONObject object) {
        try {
            id = object.getString("id");
            gift_id = object.getString("gift_id");
            code = object.getString("code");
            used = object.getInt("used");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
