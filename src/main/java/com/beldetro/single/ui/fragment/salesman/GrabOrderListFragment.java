/*
 * Shows the paged list of orders open for grabbing, fetched by region code, and opens the detail
 * screen when one is tapped. A pull refresh resets the page index and the local list and requests
 * page 0. Load more requests the next page only while the server's total exceeds what is already
 * held. Each response feeds the local list, which tracks progress, and the adapter, which replaces
 * or appends rows. A one-shot location fix goes to the adapter, and a successful grab on the
 * detail screen starts a fresh refresh.
 */
package com.beldetro.single.ui.fragment.salesman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.salesman.GrabOrderDetailActivity;
import com.beldetro.single.ui.adapter.GrabOrderAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可抢单列表
 */
public class GrabOrderListFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private PullToRefreshLayout refreshLayout;
    /**
     * offset is a page index, not a row offset: it grows by one per loaded page, while count stays
     * the page size.
     */
    private int offset = 0;
    private int count = 12;
    /**
     * The row total from the last successful response, compared with list.size() to decide whether
     * more pages exist.
     */
    private int total = 0;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 110;
    /**
     * Orders loaded so far across pages, used to measure progress against total. The rows are
     * handed to the adapter separately.
     */
    private List<GrabInfo> list = new ArrayList<>();
    private GrabOrderAdapter grabOrderAdapter;
    // removed from the shared GpsUtil when the view goes
    private GpsUtil.GetPositionListenter positionListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_graborder, null);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_load_view);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        ListView listView = (ListView) view.findViewById(R.id.listview_content_view); //数据列表
        grabOrderAdapter = new GrabOrderAdapter(getActivity());
        listView.setAdapter(grabOrderAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);
        // Asks the refresh layout to refresh at creation, so the list loads without a pull
        // gesture.
        refreshLayout.autoRefresh();
        initGPS();
        return view;
    }

    public void autoRefresh() {
        // The null check makes this a no-op if the view has not been created yet.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void initGPS() {
        // On its first fix the listener unregisters itself, so later fixes are not delivered to
        // it. It then gives the coordinates to the adapter.
        GpsUtil.getInstance(getActivity()).addPositionListener(positionListener = new GpsUtil.GetPositionListenter() {
            @Override
            public void getPostion(AMapLocation location) {
                AppLog.d("lat: " + location.getLatitude() + ",lng: " + location.getLongitude());
                GpsUtil.getInstance(getActivity()).cancleListenerGps(this);
                grabOrderAdapter.setLat(location.getLatitude());
                grabOrderAdapter.setLng(location.getLongitude());
                //定位成功后，按标记判断是否需要刷新列表中的距离
                if (grabOrderAdapter.isNeedRefreshDistance()) {
                    grabOrderAdapter.notifyDataSetChanged();
                }
            }
        });
        GpsUtil.getInstance(getActivity()).startLocal();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here covers the case where no fix arrived before the view was destroyed.
        GpsUtil.getInstance(getActivity()).cancleListenerGps(positionListener);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLog.e("GrabOrderListFragment->onHiddenChanged:" + hidden);
        // When the fragment is shown again after being hidden, the list reloads. The null check
        // skips this before the view exists.
        if (!hidden && refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Resetting offset and the local list before the request makes the response count from
            // zero. isRefresh true tells the adapter to replace its rows.
            offset = 0;
            list.clear();
            getGrabOrderData(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // When everything counted by total is already held, for example total 30 with 30
            // loaded, no request is sent and the gesture ends at once.
            if (total <= list.size()) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                getGrabOrderData(false);
            }
        }
    };

    private void getGrabOrderData(final boolean isRefresh) {
        // The region code is read from preferences as an object and parsed through its string
        // form, defaulting to 320 when nothing is stored.
        int adcode = Integer.parseInt(SharedPreferencesUtils.getParam(getActivity(), "adcode", 320).toString());
        VolleyUtil.getInstance(getActivity()).grabOrderList(offset, count, adcode, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                // The indicator is ended before parsing, so it stops whatever the checks below
                // find.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    if (list.isEmpty()) {
                        list.clear();
                    }
                    // A code of 10000 marks success. Other codes are turned into a message by
                    // UserConfigure using the server's desc.
                    if (response.getString("code").equals("10000")) {
                        total = response.getInt("total");
                        if (total != 0) {
                            JSONArray array = response.getJSONArray("data");
                            Gson gson = new Gson();
                            // Gson maps the data array into GrabInfo objects, and the TypeToken
                            // keeps the generic List type at runtime.
                            List<GrabInfo> retList = gson.fromJson(array.toString(),
                                    new TypeToken<List<GrabInfo>>() {
                                    }.getType());
                            list.addAll(retList);
                            grabOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            // The page index moves on only while rows remain. With total 30 and 12
                            // per page, pages bringing the list to 12 and then 24 rows set offset
                            // to 1 and then 2. The third page reaches 30 and leaves it at 2, after
                            // which onLoadMore sends nothing more.
                            if (total > list.size()) {
                                offset = offset + 1;
                            }
                        } else {
                            // A zero total ends any load-more gesture as failed and clears the
                            // adapter, so an empty region shows an empty list.
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            grabOrderAdapter.notifyAdapterDataSetChanged(true, new ArrayList<GrabInfo>());
                        }
                    } else {
                        String msg = UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc"));
                        // The fragment may already be detached when the response arrives, so the
                        // toast is skipped when there is no activity.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                // On a network error the rows already shown are kept, and the load-more gesture
                // ends as failed.
                grabOrderAdapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "订单列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * 点击抢单列表item跳转至详情页
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intnet = new Intent(getActivity(), GrabOrderDetailActivity.class);
            // The tapped GrabInfo travels as the mGrabInfo extra. The request code lets
            // onActivityResult recognize the return from this screen.
            GrabInfo mGrabInfo = grabOrderAdapter.getItem(position);
            intnet.putExtra("mGrabInfo", mGrabInfo);
            startActivityForResult(intnet, Constant.StartActivityCode.GRABORDERINFO_ACTIVITY);
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the call-phone request code is handled here. An empty or denied result asks the
            // user to enable the phone permission in settings, and other codes go to the
            // superclass.
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getActivity(), "请您在设置中打开裹裹的电话权限", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constant.StartActivityCode.GRABORDERINFO_ACTIVITY:
                // Any other result code leaves the list as it is.
                if (resultCode == Activity.RESULT_OK) {//抢单成功，刷新数据
                    refreshLayout.autoRefresh();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
