/*
 * Returns NON_PAYMENT_ORDER as the order status this page of the shared list requests.
 */
package com.beldetro.single.ui.fragment.salesman;

import com.beldetro.single.util.Constant;

/**
 * 我的订单「待支付」页
 */
public class WaitingPayFragment extends MyOrderListFragment {

    @Override
    public int getRequestOrderStatus() {
        return Constant.OrderStatus.NON_PAYMENT_ORDER.getStatus();
    }
}
