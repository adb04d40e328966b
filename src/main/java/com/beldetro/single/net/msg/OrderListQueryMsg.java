package com.beldetro.single.net.msg;

/**
 * Query sent by VolleyUtil.throughOrderList / achieveOrderList; nothing in this app fills it.
 */
public class OrderListQueryMsg {
}
