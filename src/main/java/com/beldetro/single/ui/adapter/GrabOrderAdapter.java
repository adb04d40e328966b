/*
 * Feeds the list of orders waiting to be grabbed, binding each GrabInfo's time, fee, type icon and
 * addresses into a recycled row. The pickup distance starts as a placeholder. It is filled in
 * later by a ride-route search from the courier's position, set through setLat and setLng, to the
 * order's pickup point. Until both coordinates are non-zero no search runs, and a flag records
 * that distances still need computing. notifyAdapterDataSetChanged replaces or appends the backing
 * list and refreshes the view.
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
import com.beldetro.single.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 待抢单适配器
 */
public class GrabOrderAdapter extends BaseAdapter {


    /**
     * The list is private, so outside code changes it only through notifyAdapterDataSetChanged,
     * which always follows the change with notifyDataSetChanged.
     */
    private List<GrabInfo> data = new ArrayList<>();
    private Context context;
    /**
     * Courier position; a 0 in either coordinate is read as no location yet.
     */
    private double lat;
    private double lng;
    /**
     * Set when a row needed a distance before a location existed; callers read it through
     * isNeedRefreshDistance.
     */
    private boolean needRefreshDistance = false;


    public GrabOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GrabInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is cleared or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,  ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when there is no recycled view. The ViewHolder stored as its tag
        // spares the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.graborder_list_item, null);

            holder = new ViewHolder();
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
            holder.address = (TextView) convertView.findViewById(R.id.order_address);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.distance);
            holder.toAddress = (TextView) convertView.findViewById(R.id.item_order_to_address);
            holder.orderTimeType = (ImageView) convertView.findViewById(R.id.order_time_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GrabInfo grabInfo = data.get(position);

        holder.orderTime.setText(DateUtil.getDateTimeFormat(grabInfo.getCreateDate()));
        holder.moneyTv.setText(grabInfo.getPayFee() + "");

        // A willDate of 0 selects the shishi icon; any other value selects yuyue.
        if (grabInfo.getWillDate() == 0)
            setDrawableBottom(holder.orderTimeType, R.drawable.shishi);
        else
            setDrawableBottom(holder.orderTimeType, R.drawable.yuyue);

        holder.address.setText(addressSplit(grabInfo.getFromAddress()));
        holder.toAddress.setText(addressSplit(grabInfo.getToAddress()));

        // This placeholder stays until a successful route callback replaces it, so it remains when
        // no location is known.
        holder.distanceTv.setText("取件距您:正在计算");
        holder.distanceTv.setTag(grabInfo);
        //设置 抢单时间
        holder.orderTime.setText(DateUtil.getDateTimeFormat(data.get(position).getCreateDate()));
        startCaluRouteTask(holder.distanceTv, new LatLonPoint(grabInfo.getFromLat(), grabInfo.getFromLng()), grabInfo);

        return convertView;
    }

    private void setDrawableBottom(ImageView mImageView, int ResId) {

        AppLog.d("setDrawableBottom!");
        mImageView.setImageDrawable(ContextCompat.getDrawable(context, ResId));

    }

    /**
     * Returns the piece after the first "&". For example, "A&B&C" gives "B" and "A&B" gives "B",
     * "A&" gives "", while text without "&" comes back unchanged.
     */
    private String addressSplit(String mSrcAddress) {
        if (mSrcAddress.contains("&")) {
            return mSrcAddress.split("&", -1)[1];
        }
        return mSrcAddress;

    }

    /**
     * 计算距离
     */
    private void startCaluRouteTask(TextView mTextView, LatLonPoint toLatLonPoint, GrabInfo grabInfo) {
        if (lat == 0 || lng == 0) {
            AppLog.e("wait catch location need calu ride distance!");
            needRefreshDistance = true;
            return;
        }

        LatLonPoint fromLatLonPoint = new LatLonPoint(lat, lng);
        // Each bind creates its own listener capturing the TextView and the order, so the callback
        // knows which view and order to update.
        RouteTask.getInstance(context, careteOnRouteSearchListener(mTextView, grabInfo)).search(fromLatLonPoint, toLatLonPoint);

    }

    /**
     * 创建路径规划结果回调接口
     */
    private RouteSearch.OnRouteSearchListener careteOnRouteSearchListener(final TextView mTextView, final GrabInfo grabInfo) {
        return new RouteSearch.OnRouteSearchListener() {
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
                // Failed or empty searches return silently, leaving the placeholder text.
                if (resultCode != AMapException.CODE_AMAP_SUCCESS || rideRouteResult == null) {

                    return;
                }
                synchronized (this) {

                    List<RidePath> ridePaths = rideRouteResult.getPaths();
                    // Only the first path is used. Its distance divided by 1000f is shown in
                    // kilometres to two decimals; for example, 1500 becomes 1.5 and "取件距您1.50km".
                    // The duration divided by 60 is truncated to whole minutes, so 450 becomes 7.
                    if (ridePaths.size() > 0) {
                        RidePath ridePath = ridePaths.get(0);
                        float distance = ridePath.getDistance() / 1000f;
                        int duration = (int) (ridePath.getDuration() / 60);
                        AppLog.d(String.format("取件距您%.2fkm", distance));
                        AppLog.d("大约需要" + duration + "分钟");
                        // The text goes only to a row still showing this order; the distance is
                        // stored on the order the search was started for.
                        if (mTextView.getTag() == grabInfo) {
                            mTextView.setText(String.format("取件距您%.2fkm", distance));
                        }
                        grabInfo.setSelfFromDistance(distance);
                    }

                }
            }
        };

    }

    public boolean isNeedRefreshDistance() {
        return needRefreshDistance;
    }

    class ViewHolder {
        TextView orderTime;
        TextView moneyTv;
        TextView address;
        TextView distanceTv;
        TextView toAddress;
        ImageView orderTimeType;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * With isClearData true the contents are replaced by orderList; otherwise orderList is
     * appended, as for a further page. orderList must not be null, because ArrayList.addAll throws
     * on null.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData, List<GrabInfo> orderList) {
        if (isClearData) {
            data.clear();
        }
        data.addAll(orderList);
        notifyDataSetChanged();

    }


}
