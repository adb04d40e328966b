/*
 * Shared base of the order status pages: it supplies the layout, refresh view and list ids to
 * BaseOrderListFragment, opens OrderDetailActivity with the tapped GrabInfo under "order", and
 * reloads when a CHANGE_MYORDERLIST broadcast arrives. Subclasses only return the order status.
 */
package com.beldetro.single.ui.fragment.salesman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.fragment.BaseOrderListFragment;
import com.beldetro.single.util.Constant;

/**
 * 我的订单的一页：快递员某一状态的订单，订单状态变化后刷新
 */
public abstract class MyOrderListFragment extends BaseOrderListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life and removed in onDestroy; the pairing keeps the
        // activity from holding the receiver after the fragment is gone.
        getActivity().registerReceiver(changeReceiver, new IntentFilter(Constant.IntentFilter.CHANGE_MYORDERLIST));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(changeReceiver);
    }

    // 订单状态变化后刷新列表
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment has no view, before onCreateView or
            // after onDestroyView; the refresh is skipped then.
            if (getView() != null) {
                autoRefresh();
            }
        }
    };

    @Override
    public int layoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    public int refreshLayoutId() {
        return R.id.refresh_load_view;
    }

    @Override
    public int listViewId() {
        return R.id.listview_content_view;
    }


    @Override
    public AdapterView.OnItemClickListener setListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the order from the inherited mOrderAdapter at the tapped position.
                GrabInfo order = mOrderAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("order", order);
                startActivity(intent);
            }
        };
    }
}
