package com.beldetro.single.net.entity;

/**
 * Order sent by VolleyUtil.sendOrder; nothing in this app fills it.
 */
public class SubmitOrderInfo {
}
