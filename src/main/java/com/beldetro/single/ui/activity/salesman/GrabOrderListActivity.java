/*
 * Shows the salesman a pull-to-refresh list of orders, fetched from the server in batches, and
 * opens a detail screen for a tapped order. A pull-down resets offset and the cached list before
 * fetching. A pull-up fetches the next batch only while the server's total exceeds what is already
 * held. Each successful batch is appended to list, handed to the adapter and advances offset. A
 * one-shot location fix from the shared GpsUtil gives the adapter a latitude and longitude so
 * distances can be redrawn, and returning from the detail screen with RESULT_OK reloads the list.
 */
package com.beldetro.single.ui.activity.salesman;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.adapter.GrabOrderAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接单列表界面
 */
public class GrabOrderListActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code checked in onRequestPermissionsResult; results with any other code are passed
     * to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 110;

    private PullToRefreshLayout refreshLayout;
    private GrabOrderAdapter grabOrderAdapter;

    /**
     * Sent as the paging position to grabOrderList; it grows by one per loaded batch, not by
     * count, and is reset to 0 on a pull-down refresh.
     */
    private int offset = 0;
    /**
     * Number of orders requested per call.
     */
    private int count = 12;
    /**
     * Total order count reported by the last successful response; compared with list.size() to
     * decide whether more can be loaded.
     */
    private int total = 0;

    /**
     * All orders loaded so far across batches; its size drives the load-more check.
     */
    private List<GrabInfo> list = new ArrayList<>();
    /** Kept so that it can be removed from the shared GpsUtil when the screen goes. */
    private GpsUtil.GetPositionListenter positionListener;

    /**
     * Passes the tapped GrabInfo as the "mGrabInfo" extra and waits for a result, so
     * onActivityResult can decide whether to reload.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intnet = new Intent(GrabOrderListActivity.this, GrabOrderDetailActivity.class);
            GrabInfo mGrabInfo = grabOrderAdapter.getItem(position);
            intnet.putExtra("mGrabInfo", mGrabInfo);
            startActivityForResult(intnet, Constant.StartActivityCode.GRABORDERINFO_ACTIVITY);
        }
    };


    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // Clearing both before the request makes the first batch replace the old data rather
            // than append to it.
            offset = 0;
            list.clear();
            getGrabOrderData(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Example: with total 30 and 24 loaded, another batch is fetched; with total 24 and 24
            // loaded, the spinner just closes with SUCCEED and no request is sent.
            if (total <= list.size()) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                getGrabOrderData(false);
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.grab_order_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_graborder);
        initView();
        // The listener is kept in a field so onDestroy can detach it even if no fix ever arrived.
        GpsUtil.getInstance(this).addPositionListener(positionListener = new GpsUtil.GetPositionListenter() {
            @Override
            public void getPostion(AMapLocation location) {
                AppLog.d("lat: " + location.getLatitude() + ",lng: " + location.getLongitude());
                // Detaches itself after the first fix, so the adapter gets a single position each
                // time the screen is created.
                GpsUtil.getInstance(GrabOrderListActivity.this).cancleListenerGps(this);
                grabOrderAdapter.setLat(location.getLatitude());
                grabOrderAdapter.setLng(location.getLongitude());
                // Redraws only when the adapter reports that its distances depend on the new
                // position.
                if (grabOrderAdapter.isNeedRefreshDistance()) {
                    grabOrderAdapter.notifyDataSetChanged();
                }
            }
        });
        // Location starts only after the listener is registered, so the first fix is not missed.
        GpsUtil.getInstance(this).startLocal();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener from the singleton before the activity goes, so GpsUtil does not
        // keep calling into a destroyed screen.
        GpsUtil.getInstance(this).cancleListenerGps(positionListener);
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.grab_order_back).setOnClickListener(clickListener);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        ListView listView = (ListView) findViewById(R.id.listview_content_view);
        grabOrderAdapter = new GrabOrderAdapter(this);
        listView.setAdapter(grabOrderAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        // Runs the first load through onRefresh, so offset and list start from a reset state.
        refreshLayout.autoRefresh();
    }

    /***
     * 获取下订单列表
     */
    private void getGrabOrderData(final boolean isRefresh) {
        // Both outcomes arrive on callbacks, and each of them closes the refresh or load-more
        // spinner.
        VolleyUtil.getInstance(GrabOrderListActivity.this).grabOrderList(offset, count, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                // The spinner is closed before parsing, so it stops even if the JSON turns out to
                // be malformed.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                try {
                    if (list.isEmpty()) {
                        list.clear();
                    }
                    // Only code "10000" counts as success; any other code shows the server's
                    // "desc" text and leaves list, total and offset unchanged.
                    if (response.getString("code").equals("10000")) {
                        total = response.getInt("total");

                        if (total != 0) {
                            JSONArray array = response.getJSONArray("data");
                            Gson gson = new Gson();
                            List<GrabInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<GrabInfo>>() {
                            }.getType());
                            list.addAll(retList);
                            // The adapter is told whether this is a refresh, so it can replace its
                            // items or append the new batch.
                            grabOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            // Example with count 12 and total 30: offset goes to 1 after 12 items
                            // and to 2 after 24; at 30 it stays, and the next pull-up stops at the
                            // check in onLoadMore.
                            if (total > list.size()) {
                                offset++;
                            }
                        } else {
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            // A zero total empties the adapter by refreshing it with an empty
                            // list.
                            grabOrderAdapter.notifyAdapterDataSetChanged(true, new ArrayList<GrabInfo>());
                        }
                    } else {
                        Toast.makeText(GrabOrderListActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing keys or a "data" value that is not an array end up here.
                    Toast.makeText(GrabOrderListActivity.this, "数据异常请重试", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                // Offset is not advanced on failure, so a later pull-up requests the same batch
                // again.
                grabOrderAdapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                Toast.makeText(GrabOrderListActivity.this, "订单列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the call-phone request code is handled here; a denied or empty result shows a toast
        // asking the user to enable the phone permission in settings.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(this, "请您在设置中打开裹裹的电话权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the detail screen triggers a reload; leaving that screen
        // without a result keeps the current list and offset.
        if (requestCode == Constant.StartActivityCode.GRABORDERINFO_ACTIVITY && resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
