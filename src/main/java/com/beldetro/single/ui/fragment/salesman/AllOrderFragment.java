/*
 * Returns ALL_ORDER_STATUS as the order status this page of the shared order list requests.
 */
package com.beldetro.single.ui.fragment.salesman;

import com.beldetro.single.util.Constant;

/**
 * 我的订单「全部」页：快递员的全部订单
 */
public class AllOrderFragment extends MyOrderListFragment {

    @Override
    public int getRequestOrderStatus() {
        return Constant.OrderStatus.ALL_ORDER_STATUS.getStatus();
    }
}
