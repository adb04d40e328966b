/*
 * Shows a fixed list of three signed-for shipments built in initData. It uses OrderInfoAdapter
 * with index 2, so each row's end city is coloured. Nothing is loaded from outside the fragment.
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

public class AlreadySignFragment extends Fragment {

	private ListView lv;
	private OrderInfoAdapter adapter;
	private List<ExpressInfo> list;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.already_sign, null);
        lv = (ListView) view.findViewById(R.id.already_sign);
        // initData must run before the adapter is built, because the adapter keeps the list
        // reference it is given and would show zero rows for a null list.
        initData();
		adapter = new OrderInfoAdapter(2, list, getActivity());
		lv.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Builds a new list on each call, so a recreated view gets a fresh copy of the same three
	 * entries.
	 */
	private void initData() {
		list = new ArrayList<ExpressInfo>();
		ExpressInfo mExpressInfo1 = new ExpressInfo(R.drawable.sf, R.drawable.express_shou, R.drawable.transport_gray, "顺丰快递", "138138384389", "苏州市", "南京市", "已签收，期待再次为您服务", "2016-03-28 10:14:00");
		ExpressInfo mExpressInfo2 = new ExpressInfo(R.drawable.st, R.drawable.express_ji, R.drawable.transport_gray, "申通快递", "123456789012", "南京市", "芜湖市", "已签收，期待再次为您服务", "2016-03-28 10:14:00");
		ExpressInfo mExpressInfo3 = new ExpressInfo(R.drawable.kw, R.drawable.express_shou, R.drawable.transport_gray, "开元快递", "987654321098", "南京市", "合肥市", "已签收，期待再次为您服务", "2016-03-28 10:14:00");
		
		list.add(mExpressInfo1);
		list.add(mExpressInfo2);
		list.add(mExpressInfo3);
	}
}
