package com.beldetro.single.receiver;

/**
 * Push payload (JSON). type "ORDER" with status public/site/delivery/cancel is an order event,
 * any other type a user message; GTReceiver reads type as a number (-1, 1..4).
 */
public class GetuiMsg {

    private String type;
    private String status;
    private String orderId;
    private String expressId;
    private String message;

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExpressId() {
        return expressId;
    }

    public String getMessage() {
        return message;
    }
}
