/*
 * Order summary filled from server data, plus a pickup distance computed on the device. The class
 * is Serializable, so it can be put whole into an Intent or Bundle. Comparable orders instances by
 * creation time, oldest first.
 */
package com.beldetro.single.net.entity;

import java.io.Serializable;

/**
 * One order as the order lists show it; ordered by creation time.
 */
public class GrabInfo implements Serializable, Comparable<GrabInfo> {

    /**
     * With a default Gson, each JSON key is the exact field name, so renaming a field changes the
     * key it is read from.
     */
    private long id;
    private String orderNo;
    private int status;
    private int orderType;
    private long createDate;
    private long willDate;      //预约取件时间, 0 = 立即取件
    private float payFee;
    private String fromAddress;
    private String toAddress;
    private double fromLat;
    private double fromLng;
    private FeeDetail feeDetail;
    private float selfFromDistance; //取件距离[km], 本地计算

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getWillDate() {
        return willDate;
    }

    public float getPayFee() {
        return payFee;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public double getFromLat() {
        return fromLat;
    }

    public double getFromLng() {
        return fromLng;
    }

    public FeeDetail getFeeDetail() {
        return feeDetail;
    }

    public float getSelfFromDistance() {
        return selfFromDistance;
    }

    /**
     * The only setter besides setOrderNo, because the pickup distance is filled in on the device
     * after parsing.
     */
    public void setSelfFromDistance(float selfFromDistance) {
        this.selfFromDistance = selfFromDistance;
    }

    @Override
    public int compareTo(GrabInfo another) {
        // Ascending by createDate: an order created at 1000 sorts before one created at 2000.
        // Long.compare avoids the overflow that casting the difference of two longs to int could
        // cause.
        return Long.compare(createDate, another.createDate);
    }
}
