/*
 * Carries an agent id, bill number and token id as strings for a payment; all are null until their
 * setters run, with no validation or derived values.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class PaymentInfo {
    private String agentId;
    private String billNo;
    private String tokenID;
    public String getAgentId() {
        return agentId;
    }
    public String getBillNo() {
        return billNo;
    }
    public String getTokenID() {
        return tokenID;
    }
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }
}
