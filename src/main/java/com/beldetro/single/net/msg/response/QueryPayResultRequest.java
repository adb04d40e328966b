package com.beldetro.single.net.msg.response;

/**
 * Asks the server for the result of the payment with this trade number.
 */
public class QueryPayResultRequest {

    private String tradeNo;

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
