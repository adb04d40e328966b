/*
 * Full order detail that extends the list summary with sender and receiver contacts, destination
 * coordinates, goods, weight, route distance and payment flags. None of these fields has a setter,
 * so they are only read after parsing.
 */
package com.beldetro.single.net.entity;

/**
 * Order detail: the list fields plus sender, receiver, goods and payment.
 */
public class OrderInfo extends GrabInfo {

    private String fromName;
    private String fromTel;
    private String toName;
    private String toTel;
    private double toLat;
    private double toLng;
    private String goodName;
    private float weight;       //kg
    /**
     * Route distance is in metres as a long, while GrabInfo's selfFromDistance is a float in
     * kilometres.
     */
    private long distance;      //m
    private int isToPay;        //到付
    /**
     * Kept as an int flag, like isToPay, rather than a boolean.
     */
    private int isPaying;
    /**
     * The JSON key must have this same spelling, because a default Gson reads the value under the
     * field's own name.
     */
    private String compnayId;

    public String getFromName() {
        return fromName;
    }

    public String getFromTel() {
        return fromTel;
    }

    public String getToName() {
        return toName;
    }

    public String getToTel() {
        return toTel;
    }

    public double getToLat() {
        return toLat;
    }

    public double getToLng() {
        return toLng;
    }

    public String getGoodName() {
        return goodName;
    }

    public float getWeight() {
        return weight;
    }

    public long getDistance() {
        return distance;
    }

    public int getIsToPay() {
        return isToPay;
    }

    public int getIsPaying() {
        return isPaying;
    }

    public String getCompnayId() {
        return compnayId;
    }
}
