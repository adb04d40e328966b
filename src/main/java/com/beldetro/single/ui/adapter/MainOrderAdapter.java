/*
 * Binds a work-detail order list to rows showing the pickup address, the delivery address and a
 * colored order-kind label. notifyAdapterDataSetChanged replaces the rows with the WorkDetail's
 * orders and repaints. getView reuses the ViewHolder of a recycled row or builds a new one, and
 * the holder fills its own row view for the position, with getStaticStr supplying the label text
 * and color.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.WorkDetail;

import java.util.ArrayList;
import java.util.List;

public class MainOrderAdapter extends BaseAdapter {

    private Context context;
    private List<GrabInfo> orderList = new ArrayList<>();
    private WorkDetail workDetail;


    public MainOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public GrabInfo getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder inflates its own row in its field initializers and tags that view with
        // itself, so convertView is replaced by the holder's view. A recycled row hands back the
        // holder stored in its tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView = viewHolder.getPullDataView(position);
        return convertView;
    }

    class ViewHolder {
        View itemView = LayoutInflater.from(context).inflate(R.layout.main_orderlist_item, null);
        TextView order_address = (TextView) itemView.findViewById(R.id.order_address);
        TextView item_order_to_address = (TextView) itemView.findViewById(R.id.item_order_to_address);
        TextView statictv = (TextView) itemView.findViewById(R.id.state_tv);

        public ViewHolder() {
            itemView.setTag(this);
        }


        public View getPullDataView(int position) {
            String from = "";
            String to = "";
            // An address containing '&' shows only its second '&'-separated segment, e.g. "X&Road
            // 5" shows "Road 5". Other addresses are shown whole.
            if (orderList.get(position).getFromAddress().contains("&")) {
                String[] froms = orderList.get(position).getFromAddress().split("&");
                from = froms[1];
            } else {
                from = orderList.get(position).getFromAddress();
            }
            if (orderList.get(position).getToAddress().contains("&")) {
                String[] tos = orderList.get(position).getToAddress().split("&");
                to = tos[1];
            } else {
                to = orderList.get(position).getToAddress();
            }
            order_address.setText(from);
            item_order_to_address.setText(to);
            // Resets the label to the default color before getStaticStr recolors it, so a recycled
            // row whose order type matches no case does not keep the previous order's color.
            statictv.setTextColor(context.getResources().getColor(R.color.default_text_7));
            statictv.setText(getStaticStr(orderList.get(position), statictv));
            return itemView;
        }
    }


    /**
     * 普通快递/预约单/闪电送
     */
    public String getStaticStr(GrabInfo order, TextView tv) {
        // Type 1 with willDate 0 gives 闪电送 in the title color, and type 1 with any other willDate
        // gives 预约单. Type 2 gives 普通快递. Any other type returns null and leaves the color as the
        // caller set it.
        String label = null;
        switch (order.getOrderType()) {
            case 1:

                if (order.getWillDate() == 0) {
                    label = "闪电送";
                    tv.setTextColor(context.getResources().getColor(R.color.title_color));
                } else {
                    label = "预约单";
                    tv.setTextColor(context.getResources().getColor(R.color.default_text_6));
                }
                break;
            case 2:
                label = "普通快递";
                tv.setTextColor(context.getResources().getColor(R.color.default_text_7));
                break;
        }
        return label;

    }

    public void notifyAdapterDataSetChanged(WorkDetail workDetail) {
        this.workDetail = workDetail;
        // Clearing before adding makes each call replace the rows instead of appending to them.
        orderList.clear();
        orderList.addAll(workDetail.getOrderList());
        notifyDataSetChanged();
    }


}
