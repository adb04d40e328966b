/*
 * Fills each row of a list with one ExpressInfo: three images set as background resources and six
 * text fields. The index given at construction picks one styling for all rows. Index 0 hides the
 * first image and the state text and colours the start text, index 2 colours the end text, and any
 * other value leaves the layout as inflated. The list is held as given, not copied.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.ui.kyclass.ExpressInfo;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter {

	/**
	 * Fixed for the adapter's life, so every row, new or recycled, gets the same styling and
	 * nothing has to be undone on reuse.
	 */
	private int index;
	private List<ExpressInfo> list;
	private Context context;

	public OrderInfoAdapter(int index, List<ExpressInfo> list, Context context) {
		this.index = index;
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view does not call getView or getItem on it.
		return list != null ? list.size() : 0;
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
		ViewHolder viewHolder = null;
		// Only a new row is inflated and has its child views cached in a holder stored as its tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.express_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.expressGo = (ImageView) convertView
					.findViewById(R.id.express_image);
			viewHolder.expressPic = (ImageView) convertView
					.findViewById(R.id.express_pic);
			viewHolder.expressCar = (ImageView) convertView
					.findViewById(R.id.express_car);
			viewHolder.expressName = (TextView) convertView
					.findViewById(R.id.express_name);
			viewHolder.expressNumber = (TextView) convertView
					.findViewById(R.id.express_number);
			viewHolder.expressStart = (TextView) convertView
					.findViewById(R.id.express_start);
			viewHolder.expressEnd = (TextView) convertView
					.findViewById(R.id.express_end);
			viewHolder.expressState = (TextView) convertView
					.findViewById(R.id.express_state);
			viewHolder.expressTime = (TextView) convertView
					.findViewById(R.id.express_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets every field from the item, so a recycled row keeps nothing of its
		// previous item.
		viewHolder.expressGo.setBackgroundResource(list.get(position)
				.getExpressGo());
		viewHolder.expressPic.setBackgroundResource(list.get(position)
				.getExpressPic());
		viewHolder.expressCar.setBackgroundResource(list.get(position)
				.getExpressCar());
		viewHolder.expressName.setText(list.get(position).getExpressName());
		viewHolder.expressNumber
				.setText(list.get(position).getExpressNumber());
		viewHolder.expressStart.setText(list.get(position).getExpressStart());
		viewHolder.expressEnd.setText(list.get(position).getExpressEnd());
		viewHolder.expressState.setText(list.get(position).getExpressState());
		viewHolder.expressTime.setText(list.get(position).getExpressTime());

		// Values other than 0 and 2, including 1, keep the inflated styling.
		if(index == 0){
			viewHolder.expressGo.setVisibility(View.GONE);
			viewHolder.expressState.setVisibility(View.GONE);
			viewHolder.expressStart.setTextColor(Color.parseColor("#d71345"));
		}else if(index == 1){

		}else if(index == 2){
			viewHolder.expressEnd.setTextColor(Color.parseColor("#d71345"));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView expressGo;
		ImageView expressPic;
		ImageView expressCar;
		TextView expressName;
		TextView expressNumber;
		TextView expressStart;
		TextView expressEnd;
		TextView expressState;
		TextView expressTime;
	}

}
