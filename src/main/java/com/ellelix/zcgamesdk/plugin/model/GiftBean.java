/*
 * Describes one gift: id, name, totals, received state, end time, description, its GiftTypeBean
 * and GiftCodeBean, a child list of GiftBean and a title flag. setJson fills most of these from an
 * org.json object. It hands the nested gift_type and gift_code objects to those classes' own
 * setJson methods.
 */
package com.ellelix.zcgamesdk.plugin.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBean {
    private String id;
    private String name;
    /**
     * total and receive_count are doubles, though setJson reads them with getInt; the int
     * overloads of their setters widen the value the same way.
     */
    private double total;
    private double receive_count;
    private int received;
    private String end_time;
    private String des;
    /**
     * Starts as an empty list. setJson never touches it or isTitle, so both keep whatever they
     * held before.
     */
    private List<GiftBean> gifts = new ArrayList<>();
    private int isTitle=0;
    private GiftTypeBean gift_type;
    private GiftCodeBean gift_code;

    public String getDes() {
        return des;
    }

    public String getEnd_time() {
        return end_time;
    }

    public GiftCodeBean getGift_code() {
        return gift_code;
    }

    public GiftTypeBean getGift_type() {
        return gift_type;
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public String getId() {
        return id;
    }

    public int getIsTitle() {
        return isTitle;
    }

    public String getName() {
        return name;
    }

    public double getReceive_count() {
        return receive_count;
    }

    public int getReceived() {
        return received;
    }

    public double getTotal() {
        return total;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGift_code(GiftCodeBean gift_code) {
        this.gift_code = gift_code;
    }

    public void setGift_type(GiftTypeBean giftTypeBean) {
        this.gift_type = giftTypeBean;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsTitle(int isTitle) {
        this.isTitle = isTitle;
    }

    /**
     * Reads keys in a fixed order and assigns each one as it goes. If a key is missing or has the
     * wrong type, the getter throws and the catch prints the trace. Every field after that point
     * keeps its old value, so a partly filled bean is possible. For example, JSON without des
     * updates id through received but leaves des, gift_type and gift_code unchanged.
     */
    public void setJson(JSONObject object) {
        try {
            id = object.getString("id");
            name = object.getString("name");
            end_time = object.getString("end_time");
            // getInt drops any fraction and the int is widened into the double field, so 12.7 in
            // the JSON is stored as 12.0.
            total = object.getInt("total");
            receive_count = object.getInt("receive_count");
            received = object.getInt("received");
            des = object.getString("des");
            GiftTypeBean tb = new GiftTypeBean();
            // A fresh GiftTypeBean is built on each call and its setJson returns itself, so any
            // previous type object is replaced. A missing gift_type key throws here, before
            // gift_code is read.
            gift_type = tb.setJson(object.getJSONObject("gift_type"));
            GiftCodeBean tb2 = new GiftCodeBean();
            gift_code = tb2.setJson(object.getJSONObject("gift_code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReceive_count(double receive_count) {
        this.receive_count = receive_count;
    }

    /**
     * Overload for int input; the value is widened, so setReceive_count(3) and
     * setReceive_count(3.0) store the same.
     */
    public void setReceive_count(int receive_count) {
        this.receive_count = receive_count;
    }

    public void setReceived(int received) {
        this.received = received;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
