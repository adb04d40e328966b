/*
 * Holds one bill entry from the wallet history. The getters return fields as stored, with two
 * exceptions. The remark getter turns a missing or literal "null" remark into an empty string. The
 * income type is set from a numeric code and stored as a display label.
 */
package com.beldetro.single.net.user;

import android.text.TextUtils;

public class BillInfo {
    private String createDate;
    private double income_money;
    private String income_type;
    private String remark;
    private String trade_id;

    public String getTrade_id() {
        return trade_id;
    }

    public void setTrade_id(String trade_id) {
        this.trade_id = trade_id;
    }

    public double getIncome_money() {
        return income_money;
    }

    public void setIncome_money(double income_money) {
        this.income_money = income_money;
    }

    public String getRemark() {
        // Covers both a real null or empty value and the text "null", which can arrive when a null
        // was turned into a string. Callers therefore never get null here.
        if(TextUtils.isEmpty(remark) || "null".equals(remark))
            return "";
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getcreateDate() {
        return createDate;
    }

    public void setcreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getIncome_type() {
        return income_type;
    }

    /**
     * Codes 1 to 8 each map to a fixed label. Any other code, such as 0 or 9, stores the fallback
     * label. Only the label is kept, so the getter cannot give back the original code.
     */
    public void setIncome_type(int type) {
        switch (type){
            case 1:
                income_type = "一级返现";
                break;
            case 2:
                income_type = "二级返现";
                break;
            case 3:
                income_type = "三级返现";
                break;
            case 4:
                income_type = "提现";
                break;
            case 5:
                income_type = "充值";
                break;
            case 6:
                income_type = "购买vip";
                break;
            case 7:
                income_type = "订单支付";
                break;
            case 8:
                income_type = "订单收入";
                break;
                default: income_type = "未知";
        }
    }
}
