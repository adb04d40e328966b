/*
 * Fills a ListView with three hard-coded shipment entries built in initData, without any network
 * call. The adapter is an OrderInfoAdapter created with 0x00 as its first argument, where
 * OrderTransitFragment passes 0x01.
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

public class ToBeTakenFragment extends Fragment {

    private ListView lv;
    private OrderInfoAdapter adapter;
    private List<ExpressInfo> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.to_be_taken,null);

        lv = (ListView)view.findViewById(R.id.to_be_taken);
        // Creates the list before the adapter needs it; repeated on every onCreateView, so a
        // recreated view starts from a new list.
        initData();
        adapter = new OrderInfoAdapter(0x00,list,getActivity());
        lv.setAdapter(adapter);

        return view;
    }

    private void initData(){
        list = new ArrayList<>();
        // All three entries share transport_gray as the third drawable and the same last two
        // strings.
        ExpressInfo mExpressInfo1 = new ExpressInfo(R.drawable.sf,R.drawable.express_shou,R.drawable.transport_gray,"顺丰快递","138138384389","苏州市","南京市","666","快递员马上上门取件，请耐心等待");
        ExpressInfo mExpressInfo2 = new ExpressInfo(R.drawable.st,R.drawable.express_shou,R.drawable.transport_gray,"申通快递","123456789012","南京市","芜湖市","666","快递员马上上门取件，请耐心等待");
        ExpressInfo mExpressInfo3 = new ExpressInfo(R.drawable.kw,R.drawable.express_shou,R.drawable.transport_gray,"示例快递","987654321098","南京市","合肥市","666","快递员马上上门取件，请耐心等待");

        list.add(mExpressInfo1);
        list.add(mExpressInfo2);
        list.add(mExpressInfo3);
    }
}
