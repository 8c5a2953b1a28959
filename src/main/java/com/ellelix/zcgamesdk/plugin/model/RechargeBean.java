/*
 * Holds a recharge reply's order number, signature and need_pay value with plain accessors.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class RechargeBean {
    /**
     * The two strings start empty rather than null, while need_pay, an int, starts at 0.
     */
    private String order_no="";
    private String signature="";
    private int need_pay;

    public int getNeed_pay() {
        return need_pay;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getSignature() {
        return signature;
    }

    public void setNeed_pay(int need_pay) {
        this.need_pay = need_pay;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
