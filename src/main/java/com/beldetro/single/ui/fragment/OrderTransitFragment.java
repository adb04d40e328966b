/*
 * Shows three fixed, hard-coded shipment entries in a ListView; nothing is loaded from the
 * network. onCreateView builds the list with initData and hands it to an OrderInfoAdapter
 * constructed with 0x01 as its first argument.
 */
package com.beldetro.single.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beldetro.single.R;
import com.beldetro.single.ui.adapter.OrderInfoAdapter;
import com.beldetro.single.ui.kyclass.ExpressInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderTransitFragment extends Fragment {

    private ListView lv;
    private OrderInfoAdapter adapter;
    private List<ExpressInfo> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.order_transit,null);

        lv = (ListView)view.findViewById(R.id.order_transit);
        // Must run before the adapter is created, since it assigns the list the adapter receives;
        // it runs again on each view recreation.
        initData();
        adapter = new OrderInfoAdapter(0x01,list,getActivity());
        lv.setAdapter(adapter);

        return view;
    }

    private void initData(){
        list = new ArrayList<>();
        // Each entry gets three drawable ids and six fixed strings; all three use transport_red as
        // the third drawable.
        ExpressInfo mExpressInfo1 = new ExpressInfo(R.drawable.sf,R.drawable.express_shou,R.drawable.transport_red,"顺丰快递","138138384389","苏州市","南京市","快递到达[南京分拨中心]","2016-03-28 10:14:00");
        ExpressInfo mExpressInfo2 = new ExpressInfo(R.drawable.st,R.drawable.express_ji,R.drawable.transport_red,"申通快递","123456789012","南京市","芜湖市","快递到达[芜湖派送中心]","2016-03-28 10:14:00");
        ExpressInfo mExpressInfo3 = new ExpressInfo(R.drawable.kw,R.drawable.express_shou,R.drawable.transport_red,"示例快递","987654321098","南京市","合肥市","快递到达[合肥运输中心]","2016-03-28 10:14:00");

        list.add(mExpressInfo1);
        list.add(mExpressInfo2);
        list.add(mExpressInfo3);


    }
}
