/*
 * Returns the SIGN status as the order status this page of the shared list requests.
 */
package com.beldetro.single.ui.fragment.salesman;

import com.beldetro.single.util.Constant;

/**
 * 我的订单「已签收」页
 */
public class AlreadySignOrderListFragment extends MyOrderListFragment {

    @Override
    public int getRequestOrderStatus() {
        return Constant.OrderStatus.SIGN.getStatus();
    }
}
