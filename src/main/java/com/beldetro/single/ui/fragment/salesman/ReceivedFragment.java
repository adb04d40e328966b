/*
 * Returns DELIVERY_FRAGMENT as the order status this page of the shared list requests.
 */
package com.beldetro.single.ui.fragment.salesman;

import com.beldetro.single.util.Constant;

/**
 * 我的订单「待收货」页：派送中待签收的订单
 */
public class ReceivedFragment extends MyOrderListFragment {

    @Override
    public int getRequestOrderStatus() {
        return Constant.OrderStatus.DELIVERY_FRAGMENT.getStatus();
    }
}
