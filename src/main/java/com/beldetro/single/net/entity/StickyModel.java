/*
 * Row model for the monthly bill history. yearSticky is the year label that a year's month rows
 * are grouped under, and the other fields fill one month's row.
 */
package com.beldetro.single.net.entity;

/**
 * One month of the monthly bill history: year header, month, total and billing period.
 */
public class StickyModel {

    private String yearSticky;
    private String month;
    /**
     * The monthly total is a double, unlike the float fees in the order entities.
     */
    private double amount;
    private String time;

    public String getYearSticky() {
        return yearSticky;
    }

    public void setYearSticky(String yearSticky) {
        this.yearSticky = yearSticky;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
