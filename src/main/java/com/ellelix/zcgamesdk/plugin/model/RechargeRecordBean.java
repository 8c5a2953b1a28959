/*
 * Holds one recharge or spending record: add time, amount, remarks and two numeric type codes,
 * with plain accessors.
 */
package com.ellelix.zcgamesdk.plugin.model;

public class RechargeRecordBean {
    private String addtime;
    /**
     * The amount is kept as a string, so any arithmetic on it needs parsing by the caller.
     */
    private String amount;
    /**
     * Both type codes are ints that read 0 until set.
     */
    private int expense_type;
    private int income_type;
    private String remarks;

    public String getAddtime() {
        return addtime;
    }

    public String getAmount() {
        return amount;
    }

    public int getExpense_type() {
        return expense_type;
    }

    public int getIncome_type() {
        return income_type;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExpense_type(int expense_type) {
        this.expense_type = expense_type;
    }

    public void setIncome_type(int income_type) {
        this.income_type = income_type;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
