/*
 * Lists the orders of one monthly bill in a ListView. The list starts empty and is filled only
 * through notifyAdapterDataSetChanged, which either replaces or appends, so the same adapter
 * serves a first load and later pages. Each row is bound from a GrabInfo through a ViewHolder kept
 * in the row's tag.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.net.entity.FeeDetail;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders of one monthly bill: number, time, destination and the amount billed for the order.
 */
public class BillingIngqiriesOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned by the adapter: callers' orders are added with addAll, and the list passed in is never
     * stored.
     */
    private List<GrabInfo> orderList = new ArrayList<GrabInfo>();

    public BillingIngqiriesOrderAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Newly inflated rows store their ViewHolder as tag, so recycled rows skip the four
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_billing_order, parent, false);
            holder = new ViewHolder();
            holder.orderNo = (TextView) convertView.findViewById(R.id.billing_order_no);
            holder.time = (TextView) convertView.findViewById(R.id.billing_order_time);
            holder.address = (TextView) convertView.findViewById(R.id.billing_order_address);
            holder.money = (TextView) convertView.findViewById(R.id.billing_order_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GrabInfo order = orderList.get(position);
        holder.orderNo.setText("订单号: " + order.getOrderNo());
        holder.time.setText(DateUtil.getDateTimeFormat(order.getCreateDate()));
        // Each "&" in the destination address is shown as a space.
        holder.address.setText(order.getToAddress().replace("&", " "));
        // Same rule as the bill total: order type 4 counts its real payment, others the goods fees.
        FeeDetail fee = order.getFeeDetail();
        // Example: a type-4 order with real payment 30 shows 30.00; any other type with goods fee
        // 10, increase 2 and premium 0.5 shows 12.50.
        double amount = order.getOrderType() == 4 ? fee.getRealPayment()
                : fee.getGoodsFee() + fee.getGoodsFeeIncrease() + fee.getGoodsFeePremium();
        // Two decimals, rounded by String.format.
        holder.money.setText(String.format("%.2f", amount));
        return convertView;
    }

    /**
     * With isClearData the items replace the current ones, otherwise they are appended.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData, List<GrabInfo> orders) {
        if (isClearData) {
            orderList.clear();
        }
        // With isClearData false, the next page is appended below the rows already shown.
        orderList.addAll(orders);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView orderNo;
        TextView time;
        TextView address;
        TextView money;
    }
}
