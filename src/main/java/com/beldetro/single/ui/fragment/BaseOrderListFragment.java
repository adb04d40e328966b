/*
 * Loads pages of orders from a server into an OrderAdapter list. Pull-to-refresh starts again from
 * the first page, and load-more fetches the next page while the server's total exceeds what is
 * held. Subclasses supply the layout and view ids, the order status to query and the row click
 * listener, and the stored role decides which of two endpoints each request uses. Both request
 * methods share the same offset, page size, total and mirror list, and hand each page to the
 * adapter. A single location fix is passed to the adapter so it can compute pickup distances, with
 * a redraw if rows were bound before the fix.
 */
package com.beldetro.single.ui.fragment;

import android.os.Bundle;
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
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.adapter.OrderAdapter;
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

public abstract class BaseOrderListFragment extends Fragment {
    /**
     * Mirrors the rows held by the adapter; its size is compared with total to decide whether more
     * pages exist.
     */
    private List<GrabInfo> list = new ArrayList<GrabInfo>();
    protected PullToRefreshLayout refreshLayout;
    public OrderAdapter mOrderAdapter;
    /**
     * Goes up by one after a page when more remain, and goes back to zero on refresh and in
     * onDestroy.
     */
    private int offset = 0;
    /**
     * Page size sent with every request.
     */
    private int count = 12;
    /**
     * Total number of orders as last reported by the server.
     */
    private int total = 0;
    private int role = 0;
    private int status;
    // removed from the shared GpsUtil when the view goes
    private GpsUtil.GetPositionListenter positionListener;
    public boolean hasViewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), null);
        // The status is stored before autoRefresh below, so the first request already queries the
        // subclass's status.
        initQueryMsg(getRequestOrderStatus());
        refreshLayout = (PullToRefreshLayout) view.findViewById(refreshLayoutId());
        refreshLayout.setOnRefreshListener(onRefreshListener);
        ListView listView = (ListView) view.findViewById(listViewId());
        // Each new view gets a new adapter, so a recreated view shows no rows until its refresh
        // completes.
        mOrderAdapter = new OrderAdapter(getActivity());
        listView.setAdapter(mOrderAdapter);
        listView.setOnItemClickListener(setListItemClickListener());
        // The role is read before autoRefresh, so the first refresh already picks the endpoint by it.
        role = (Integer) SharedPreferencesUtils.getParam(getActivity(), "role", Constant.UserRole.COURIER.getRole());
        refreshLayout.autoRefresh();
        // Location is requested after the first refresh has started, so rows may be bound before a
        // fix; the adapter flags this and the listener below redraws.
        initGPS();
        return view;
    }

    private void initGPS() {
        // The listener removes itself on its first fix, so the position is set once per view and
        // later movement does not update distances.
        GpsUtil.getInstance(getActivity()).addPositionListener(positionListener = new GpsUtil.GetPositionListenter() {
            @Override
            public void getPostion(AMapLocation location) {
                AppLog.d("lat: " + location.getLatitude() + ",lng: " + location.getLongitude());
                GpsUtil.getInstance(getActivity()).cancleListenerGps(this);
                mOrderAdapter.setLat(location.getLatitude());
                mOrderAdapter.setLng(location.getLongitude());
                // Redraws only if some pending row missed its search; getView then starts those
                // searches with the new position.
                if (mOrderAdapter.isNeedRefreshDistance()) {
                    mOrderAdapter.notifyDataSetChanged();
                }
            }
        });
        GpsUtil.getInstance(getActivity()).startLocal();
    }

    void initQueryMsg(int status) {
        this.status = status;
    }

    /**
     * Swaps in a different refresh listener; before onCreateView there is no layout and the call
     * does nothing.
     */
    void setRefreshListener(PullToRefreshLayout.OnRefreshListener onRefreshListener) {
        if (refreshLayout != null)
            refreshLayout.setOnRefreshListener(onRefreshListener);
    }

    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The mirror is cleared here, and passing isRefresh true makes the adapter clear its
            // rows too, so the list restarts from offset zero.
            offset = 0;
            list.clear();
            if (role == Constant.UserRole.COURIER.getRole()) {
                getorderCourierList(true);
            } else {
                getOrderList(true);
            }
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // When every order is already held, no request is made and the pull gesture is just
            // ended.
            if (total > list.size()) {
                if (role == Constant.UserRole.COURIER.getRole()) {
                    getorderCourierList(false);
                } else {
                    getOrderList(false);
                }
            } else {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }
    };

    protected void getOrderList(final boolean isRefresh) {
        // Skips the request when the fragment is not attached, since no activity is there to pass
        // to VolleyUtil.
        if (getActivity() == null)
            return;
        VolleyUtil.getInstance(getActivity()).orderList(status, offset, count, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    if (list.isEmpty()) {
                        list.clear();
                    }
                    // Code "10000" is taken as success. A total of zero empties the adapter and
                    // ends load-more as failed.
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if (total != 0) {
                            JSONArray array = response.getJSONArray("data");
                            List<GrabInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<GrabInfo>>() {
                            }.getType());
                            list.addAll(retList);
                            // With isRefresh true this page replaces the adapter's rows; with
                            // false it is appended.
                            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            // For example, with a total of 30 and 12 orders per page, the first
                            // page leaves 12 < 30 and offset becomes 1. The second leaves 24 < 30
                            // and offset becomes 2. A third page of 6 makes 30, and offset stays
                            // 2.
                            if (total > list.size()) {
                                offset++;
                            }
                        } else {
                            mOrderAdapter.notifyAdapterDataSetChanged(true, new ArrayList<GrabInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    } else {
                        // Any code other than "10000" is shown as the message mapped from that
                        // code, and the list is left unchanged; a list already left shows nothing.
                        String msg = UserConfigure.getRequestRsStr(response.getString("code"));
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
                // On a network failure the rows are kept and only redrawn, and the pull gesture
                // ends as failed.
                mOrderAdapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "订单列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Follows the same flow as getOrderList but calls the courier endpoint with the same status,
     * offset and page size; the role decides which of the two runs.
     */
    protected void getorderCourierList(final boolean isRefresh) {
        if (getActivity() == null)
            return;
        VolleyUtil.getInstance(getActivity()).orderCourierList(status, offset, count, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    if (list.isEmpty()) {
                        list.clear();
                    }
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if (total != 0) {
                            JSONArray array = response.getJSONArray("data");
                            List<GrabInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<GrabInfo>>() {
                            }.getType());
                            list.addAll(retList);
                            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            if (total > list.size()) {
                                offset++;
                            }
                        } else {
                            mOrderAdapter.notifyAdapterDataSetChanged(true, new ArrayList<GrabInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    } else {
                        String msg = UserConfigure.getRequestRsStr(response.getString("code"));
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
                mOrderAdapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "订单列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // This is needed when no fix has arrived yet, because the listener only removes itself on
        // a fix.
        GpsUtil.getInstance(getActivity()).cancleListenerGps(positionListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Offset goes back to zero here; onRefresh also resets it before the first request.
        offset = 0;
    }

    /**
     * Needs onCreateView to have run, since refreshLayout is only set there.
     */
    public void autoRefresh() {
        refreshLayout.autoRefresh();
    }

    public abstract int layoutId();

    public abstract int refreshLayoutId();

    public abstract int listViewId();

    /**
     * Called once in onCreateView; its value is the status sent with every request of this
     * fragment.
     */
    public abstract int getRequestOrderStatus();

    /**
     * Called once in onCreateView; the returned listener handles clicks on the list rows.
     */
    public abstract AdapterView.OnItemClickListener setListItemClickListener();
}
