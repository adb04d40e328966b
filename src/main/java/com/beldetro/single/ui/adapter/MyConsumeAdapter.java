/*
 * Lists the user's bill records. Each row shows the income type, the creation time formatted from
 * a millisecond string, and the remark joined to the amount. Records are loaded or appended
 * through notifyAdapterDataSetChanged.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.net.user.BillInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyConsumeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BillInfo> list = new ArrayList<BillInfo>();
	private SimpleDateFormat sdf;

	public MyConsumeAdapter(Context context) {
		mContext = context;
		// One formatter serves every row and formats in the device's default time zone.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myconsume_list_item, null);
			holder.affairtv = (TextView) convertView.findViewById(R.id.affair);
			holder.datetv = (TextView) convertView.findViewById(R.id.date);
			holder.moneytv = (TextView) convertView
					.findViewById(R.id.moneycount);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		holder.affairtv.setText(list.get(position).getIncome_type());
		// getcreateDate must hold a decimal millisecond count, because Long.parseLong throws on
		// any other text.
		holder.datetv.setText(sdf.format(new Date(Long.parseLong(list.get(
				position).getcreateDate()))));

		// Remark and amount are concatenated with no separator between them.
		holder.moneytv.setText(list.get(position).getRemark()
				+ list.get(position).getIncome_money());

		return convertView;
	}

	class Viewholder {
		TextView affairtv;
		TextView datetv;
		TextView moneytv;
	}

	public void notifyAdapterDataSetChanged(boolean isClearData,
			List<BillInfo> BillInfoList) {
		if (isClearData) {
			list.clear();
		}
		list.addAll(BillInfoList);
		notifyDataSetChanged();

	}


	/**
	 * Returns the adapter's own list, so a caller that changes it must call notifyDataSetChanged
	 * itself.
	 */
	public ArrayList<BillInfo> getList() {
		return list;
	}

}
