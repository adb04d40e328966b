/*
 * Returns PENDING_ORDER as the order status this page of the shared list requests.
 */
package com.beldetro.single.ui.fragment.salesman;

import com.beldetro.single.util.Constant;

/**
 * 我的订单「待揽件」页
 */
public class NotReceivingFragment extends MyOrderListFragment {

    @Override
    public int getRequestOrderStatus() {
        return Constant.OrderStatus.PENDING_ORDER.getStatus();
    }
}
