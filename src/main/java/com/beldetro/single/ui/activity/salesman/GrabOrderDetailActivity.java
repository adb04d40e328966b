/*
 * Shows an order that can be grabbed, draws a riding route for it on a map and lets a courier grab
 * it. onCreate reads the GrabInfo passed as "mGrabInfo" and requests the full order by its id. The
 * response is stored in mOrderInfo, fills the text fields and starts a route search, whose ride
 * callback draws the first path and fits the camera to the order's endpoints. grabSingleOrder
 * needs a courier role and a loaded mOrderInfo, and on success returns RESULT_OK and closes. The
 * MapView gets each activity lifecycle call forwarded.
 */
package com.beldetro.single.ui.activity.salesman;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.beldetro.single.R;
import com.beldetro.single.amap.RouteTask;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AMapUtil;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.DateUtil;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.RideRouteOverlay;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可以抢的订单的详细信息
 */
public class GrabOrderDetailActivity extends BaseActivity {

    /**
     * Stays null until the detail response parses; setZoomMap and grabSingleOrder both read it.
     */
    private OrderInfo mOrderInfo;  //抢单订单信息

    private AMap mAMap;
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grab_orderinfo_activity);

        getIntentData();
        setListener();
        // getOrderDetail only queues a request, and Volley delivers its reply on the main thread
        // after onCreate returns, so mAMap is already set when initView and the route callback use
        // it.
        initMap(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view has to receive onResume, onPause, onSaveInstanceState and onDestroy from
        // its host activity to manage its rendering and saved state.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    private void setListener() {
        findViewById(R.id.close_image).setOnClickListener(clickListener);
        findViewById(R.id.consult_map).setOnClickListener(clickListener);
        findViewById(R.id.grab_order_image).setOnClickListener(clickListener);
        findViewById(R.id.map_title).setOnClickListener(clickListener);
    }


    /**
     * true shows the detail panel and hides map_layout and the map; false does the reverse. Before
     * switching, the map takes the detail panel's current width and height so both fill the same
     * area.
     */
    private void visibleDetail(boolean visible) {
        View v_Detail = findViewById(R.id.grab_order_detail);
        View v_Map = findViewById(R.id.map);
        v_Map.getLayoutParams().height = v_Detail.getHeight();
        v_Map.getLayoutParams().width  = v_Detail.getWidth();
        v_Map.setBackgroundResource(R.drawable.grab_orderinfo_bg);
        v_Detail.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.map_layout).setVisibility(visible ? View.GONE : View.VISIBLE);
        v_Map.setVisibility(visible ? View.GONE : View.VISIBLE);
    }



    /**
     * 初始化地图信息
     */
    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        mAMap.setMapType(4);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(1);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
    }


    /** * 初始化订单信息*/
    private void initView(OrderInfo orderinfo) {
        // A null order leaves every field unset and starts no route search.
        if (orderinfo != null) {
            /***补贴费***/
          ((TextView) findViewById(R.id.orderinfo_goodfee)).setText(""+orderinfo.getFeeDetail().getPayFee());

            /***收货地址***/
            ((TextView) findViewById(R.id.orderinfo_address)).setText(replaceSpace(orderinfo.getFromAddress()));


            /***送货地址***/
            ((TextView) findViewById(R.id.orderinfo_to_address)).setText(replaceSpace(orderinfo.getToAddress()));


            /***商品名称***/
            ((TextView) findViewById(R.id.grab_order_name)).setText(orderinfo.getGoodName());


            /***商品重量***/
            ((TextView) findViewById(R.id.grab_order_weight)).setText(orderinfo.getWeight() + "kg");


            /***保价费***/
            ((TextView) findViewById(R.id.graborder_insurance)).setText("\u00A5" + orderinfo.getFeeDetail().getInsuranceFee());


            /***加急费了***/
            ((TextView) findViewById(R.id.grab_order_fare)).setText("\u00A5" + orderinfo.getFeeDetail().getGoodsFeeIncrease());

            /***发件时间**/
            ((TextView) findViewById(R.id.catch_ordertime)).setText(orderinfo.getWillDate() == 0 ? "立即取件" : DateUtil.getDateTimeFormat(orderinfo.getWillDate()));

            ((TextView) findViewById(R.id.receive_distance)).setText(orderinfo.getSelfFromDistance() == 0 ? "正在计算" : String.format("%.2fkm", orderinfo.getSelfFromDistance()));

            ((TextView) findViewById(R.id.order_distance)).setText(String.format("%.2fkm", orderinfo.getDistance() / (1.0f * 1000)));

            /**
             * 开始路线查询
             */
            startCaluRouteTask(orderinfo);
        }
    }

    private String replaceSpace(String str) {
        // Turns each "&" separator into a line break, e.g. "A&B" becomes two lines.
        return str.replace("&", "\n");
    }

    /**
     * 开始计算路线
     */
    private void startCaluRouteTask(OrderInfo orderinfo) {
        // LatLonPoint takes latitude first, then longitude, for both the pickup and delivery
        // points.
        LatLonPoint start = new LatLonPoint(orderinfo.getFromLat(), orderinfo.getFromLng());
        LatLonPoint end = new LatLonPoint(orderinfo.getToLat(), orderinfo.getToLng());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // The result arrives in the listener below; only its ride callback acts on it.
        RouteTask.getInstance(this, careteOnRouteSearchListener()).search(fromAndTo);
    }


    /**
     * 返回路线规划结果的回调
     */
    private RouteSearch.OnRouteSearchListener careteOnRouteSearchListener() {
        return new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int errCode) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errCode) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int errCode) {
                // Drawing needs a success code and at least one path, and only the first path is
                // drawn.
                if (errCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (rideRouteResult != null && rideRouteResult.getPaths() != null) {
                        if (rideRouteResult.getPaths().size() > 0) {
                            // Clears earlier overlays first so repeated searches do not stack
                            // routes on the map.
                            mAMap.clear();// 清理地图上的所有覆盖物
                            final RidePath ridePath = rideRouteResult.getPaths().get(0);
                            RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                                    GrabOrderDetailActivity.this, mAMap, ridePath, rideRouteResult.getStartPos(),
                                    rideRouteResult.getTargetPos());

                            setZoomMap(rideRouteOverlay);


                            int dis = (int) ridePath.getDistance();
                            int dur = (int) ridePath.getDuration();
                            String des = AMapUtil.getFriendlyTime(dur) + "("
                                    + AMapUtil.getFriendlyLength(dis) + ")";
                        }
                    } else if (rideRouteResult != null && rideRouteResult.getPaths() == null) {

                    }

                }
            }
        };
    }

    private void setZoomMap(RideRouteOverlay rideRouteOverlay) {
        rideRouteOverlay.removeFromMap();
        rideRouteOverlay.addToMap();
        // The bounds come from the order's own pickup and delivery coordinates, not from the
        // route's points, so the camera frames both endpoints with a padding of 100.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include( new LatLng(mOrderInfo.getFromLat(), mOrderInfo.getFromLng()))
                .include( new LatLng(mOrderInfo.getToLat(), mOrderInfo.getToLng()))
                .build();

        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,100));
    }

    private void getIntentData() {
        getOrderDetail((GrabInfo) getIntent().getSerializableExtra("mGrabInfo"));
    }


    /**
     * 获取可抢订单的详细信息
     */
    private void getOrderDetail(final GrabInfo mOrder) {
        // The list item carries only a summary, so the full order is fetched by its id.
        VolleyUtil.getInstance(this).getOrderDetail(mOrder.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    mOrderInfo = new Gson().fromJson(jsonObject.toString(), OrderInfo.class);
                    // The list item's distance is copied onto the fetched order, and the
                    // receive_distance field displays it.
                    mOrderInfo.setSelfFromDistance(mOrder.getSelfFromDistance());
                    initView(mOrderInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrabOrderDetailActivity.this, "该订单数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a detail response the screen has nothing to show, so it closes.
                Toast.makeText(GrabOrderDetailActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }



    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_image:
                    finish();
                    break;
                case R.id.grab_order_image:
                    grabSingleOrder();
                    break;
                case R.id.consult_map:
                    visibleDetail(false);
                    break;
                case R.id.map_title:
                    visibleDetail(true);
                    break;
            }
        }
    };

    private void grabSingleOrder() {
        SharedPreferencesUtils.getParam(this, "id", "").toString();
        // The role defaults to 1 when none is stored, and only the courier role may go on to grab.
        String roleId = SharedPreferencesUtils.getParam(this, "role", 1).toString();
        if (TextUtils.isEmpty(roleId) || Integer.valueOf(roleId) != Constant.UserRole.COURIER.getRole()) {
            Toast.makeText(GrabOrderDetailActivity.this, "抱歉，您的账号暂无收发快递资格...", Toast.LENGTH_LONG).show();
            return;
        }
        // The order stays null until a readable detail response arrives.
        if (mOrderInfo == null) {
            Toast.makeText(GrabOrderDetailActivity.this, "订单详情尚未获取，请稍后重试。", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is dismissed in both callbacks, whatever the outcome.
        ProgressDialogUtil.getInstance().showProgressDialog(this);

        VolleyUtil.getInstance(this).grabOrder(mOrderInfo.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    // Code "10000" means the grab succeeded; RESULT_OK lets the starting screen
                    // react before this one closes.
                    if (response.getString("code").equals("10000")) {
                        setResult(Activity.RESULT_OK);
                        Toast.makeText(GrabOrderDetailActivity.this, "抢单成功，请通知发件人。", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Other codes are turned into a message by UserConfigure.getRequestRsStr.
                        Toast.makeText(GrabOrderDetailActivity.this, UserConfigure.getRequestRsStr(response.getString("code")), Toast.LENGTH_LONG).show();
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GrabOrderDetailActivity.this, "抱歉，数据异常。", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                Toast.makeText(GrabOrderDetailActivity.this, "抱歉,网络异常。", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
