/*
 * Shows a list of orders, one row each with the from and to address, pay fee, create time and a
 * type icon. For pending orders it also shows the riding distance from the device's position to
 * the pickup point. Rows come in through notifyAdapterDataSetChanged, which either replaces or
 * extends the held list. The position comes from setLat and setLng; until both are nonzero,
 * getView cannot start a route search and instead raises needRefreshDistance so the owner can
 * redraw once a fix arrives. Each search result is written back to its order and, if the row still
 * shows that order, to the row's label.
 */
package com.beldetro.single.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.beldetro.single.R;
import com.beldetro.single.amap.RouteTask;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: the elements of lists passed in are added here, and the passed list
     * itself is not kept.
     */
    private List<GrabInfo> orderList = new ArrayList<GrabInfo>();
    private Context context;
    /**
     * Current position, zero until setLat and setLng run; a zero in either one counts as no
     * position yet.
     */
    private double lat;
    private double lng;
    /**
     * Set when a pending row was drawn without a position; the owner reads it to decide whether to
     * redraw after a fix.
     */
    private boolean needRefreshDistance = false;

    public OrderAdapter(Context context) {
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
        // The row's position doubles as its id, so an id names a different order once the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the row is inflated and its
        // child views are cached in a holder kept as the view's tag; later calls skip
        // findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.orderlist_item, null);
            holder = new ViewHolder();
            holder.order_address = (TextView) convertView.findViewById(R.id.order_address);
            holder.item_order_to_address = (TextView) convertView.findViewById(R.id.item_order_to_address);
            holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.orderTimeType = (ImageView) convertView.findViewById(R.id.order_item_time_type);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.order_money_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every row shows the create time. Pending orders show a distance label that starts as a
        // placeholder and is replaced when the route search calls back; other statuses hide it.
        GrabInfo grabInfo = orderList.get(position);
        // A will date of zero picks one icon, and any other value picks the other.
        if (grabInfo.getWillDate() == 0) {
            setDrawableBottom(holder.orderTimeType, R.drawable.shishi);
        } else {
            setDrawableBottom(holder.orderTimeType, R.drawable.yuyue);
        }
        holder.order_address.setText(addressSplit(grabInfo.getFromAddress()));
        holder.item_order_to_address.setText(addressSplit(grabInfo.getToAddress()));
        holder.orderPrice.setText(grabInfo.getPayFee() + "");
        holder.order_time.setText(DateUtil.getDateTimeFormat(grabInfo.getCreateDate()));
        // The tag is the order this label now shows; the route listener compares against it by
        // identity to detect a recycled view.
        holder.distance.setTag(grabInfo);
        if (grabInfo.getStatus() == Constant.OrderStatus.PENDING_ORDER.getStatus()) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText("取件距您:" + "正在计算");
            // This runs on every bind, so scrolling a pending row back into view starts a new
            // search for it.
            startCaluRouteTask(holder.distance, new LatLonPoint(grabInfo.getFromLat(), grabInfo.getFromLng()), grabInfo);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView order_address;
        TextView item_order_to_address;
        TextView order_time;
        TextView distance;
        ImageView orderTimeType;
        TextView orderPrice;
    }

    /**
     * Loads the resource through the adapter's context and replaces the image's drawable with it.
     */
    private void setDrawableBottom(ImageView mImageView, int resourceId) {
        AppLog.d("setDrawableBottom!");
        mImageView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
    }

    /**
     * An address holding "&" is shown as only the part after the first "&". For "a&b&c" the result
     * is "b", and for "x&" it is "". A null address throws.
     */
    private String addressSplit(String address) {
        if (address.contains("&")) {
            return address.split("&", -1)[1];
        } else {
            return address;
        }
    }

    /**
     * With isClearData true the held rows are replaced by orderList; otherwise orderList is
     * appended. Either way the list view is told to redraw. A null orderList throws from addAll.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData, List<GrabInfo> orderList) {
        if (isClearData)
            this.orderList.clear();
        this.orderList.addAll(orderList);
        notifyDataSetChanged();
    }

    public boolean isNeedRefreshDistance() {
        return needRefreshDistance;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    private void startCaluRouteTask(TextView mTextView, LatLonPoint toLatLonPoint, GrabInfo grabInfo) {
        // A zero latitude or longitude is taken as no fix yet, so no search is made. The flag lets
        // the owner call notifyDataSetChanged later, which re-runs getView and so this method.
        if (lat == 0 || lng == 0) {
            AppLog.e("wait catch location need calu ride distance!");
            needRefreshDistance = true;
            return;
        }
        LatLonPoint fromLatLonPoint = new LatLonPoint(lat, lng);
        // The search runs from the device position to the pickup point, and the listener built for
        // this label and order receives the result.
        RouteTask.getInstance(context, careteOnRouteSearchListener(mTextView, grabInfo)).search(fromLatLonPoint, toLatLonPoint);
    }

    /**
     * The listener holds on to the TextView and the order it was made for. If that view is
     * recycled for another row before the result arrives, its tag no longer names the order and
     * the text is left alone; the distance is still stored on that order.
     */
    private RouteSearch.OnRouteSearchListener careteOnRouteSearchListener(TextView mTextView, GrabInfo grabInfo) {
        return new RouteSearch.OnRouteSearchListener() {
            // Only ride results are used; the bus, drive and walk callbacks do nothing.
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int resultCode) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int resultCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int resultCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int resultCode) {
                // A failed search or a null result leaves the placeholder text in place.
                if (resultCode == AMapException.CODE_AMAP_SUCCESS && rideRouteResult != null) {
                    synchronized (this) {
                        List<RidePath> ridePaths = rideRouteResult.getPaths();
                        if (ridePaths.size() > 0) {
                            RidePath ridePath = ridePaths.get(0);
                            // The first path is taken. Metres divided by 1000 give kilometres,
                            // shown with two decimals, so 1530 gives 1.53. Seconds divided by 60
                            // truncate, so 150 gives 2 minutes.
                            float distance = ridePath.getDistance() / 1000;// 距离[km]
                            int duration = (int) (ridePath.getDuration() / 60);// 时间[min]
                            AppLog.d(String.format("取件距您%.2fkm", distance));
                            AppLog.d("大约需要" + duration + "分钟");
                            if (mTextView.getTag() == grabInfo) {
                                mTextView.setText(String.format("取件距您%.2fkm", distance));
                            }
                            grabInfo.setSelfFromDistance(distance);
                        }
                    }
                }
            }
        };
    }

}
