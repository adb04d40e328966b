/*
 * Shows today's score, order count and earnings above a list of today's orders, all taken from one
 * work-detail request. The figures appear twice: in a header that scrolls with the list, and in a
 * fixed top bar that onUp shows and onTop hides as the refresh layout reports scrolling, so they
 * stay in view once the header scrolls away. When there are no orders, the top bar and a no-data
 * note stay visible instead. Loading more is disabled, so pull to refresh is the only reload
 * gesture.
 */
package com.beldetro.single.ui.fragment.salesman;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.WorkDetail;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.adapter.MainOrderAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.view.PullToRefreshLayout;
import com.beldetro.single.view.PullableListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作详情：今日评分、单量、收入及订单列表
 */
public class WorkDetailFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, PullToRefreshLayout.OnupAnddownListener, AdapterView.OnItemClickListener {
    private TextView dayscordtv, dayordercounttv, daymoneytv;
    private TextView headdayscordtv, headdayordercounttv, headdaymoneytv;
    private LinearLayout main_top;
    private LinearLayout note;
    private MainOrderAdapter orderAdapter;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    /**
     * True when the last successful response had no orders. It stops the scroll callbacks from
     * showing or hiding the top bar.
     */
    private boolean isEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_workdetail, null);
        dayscordtv = (TextView) v.findViewById(R.id.dayscord);
        dayordercounttv = (TextView) v.findViewById(R.id.dayordercounttv);
        daymoneytv = (TextView) v.findViewById(R.id.daymoneytv);
        note = (LinearLayout) v.findViewById(R.id.nodate);
        pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_load_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        pullToRefreshLayout.setUPAndDownListener(this);
        // All of today's orders arrive in one response, so loading more is turned off.
        pullToRefreshLayout.setEnableLoad(false);
        listView = (PullableListView) v.findViewById(R.id.listview_content_view);
        main_top = (LinearLayout) v.findViewById(R.id.main_top);
        orderAdapter = new MainOrderAdapter(getActivity());
        // The top bar stays hidden until the first response decides its visibility.
        main_top.setVisibility(View.INVISIBLE);
        listView.setAdapter(orderAdapter);
        View firstView = LayoutInflater.from(getActivity()).inflate(R.layout.ls_item_top_workdetail, null);
        headdaymoneytv = (TextView) firstView.findViewById(R.id.daymoneytv);
        headdayscordtv = (TextView) firstView.findViewById(R.id.dayscord);
        headdayordercounttv = (TextView) firstView.findViewById(R.id.dayordercounttv);
        // The header becomes list position 0, which is why onItemClick skips it and shifts
        // positions by one.
        listView.addHeaderView(firstView);
        listView.setOnItemClickListener(this);
        getWorkDetail();
        // The empty listener makes the top bar clickable, so taps on it are consumed instead of
        // reaching the list beneath.
        main_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return v;
    }

    public void autoRefresh() {
        //仅在无数据提示显示时重新获取
        if (note != null && note.getVisibility() == View.VISIBLE) {
            getWorkDetail();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getWorkDetail();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Loading is disabled, so this only ends the gesture if the layout still calls it.
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void onUp(PullToRefreshLayout pullToRefreshLayout) {
        // Scrolling up into the list shows the fixed bar, except while the empty state controls
        // it.
        if ((main_top.getVisibility() == View.GONE || main_top.getVisibility() == View.INVISIBLE) && !isEmpty) {
            main_top.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTop(PullToRefreshLayout pullToRefreshLayout) {
        if (main_top.getVisibility() == View.VISIBLE && !isEmpty) {
            main_top.setVisibility(View.GONE);
        }
    }

    public void getWorkDetail() {
        VolleyUtil.getInstance(getActivity()).getWorkDetail(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                // Any progress dialog is dismissed and the refresh is ended first, so both clear
                // whatever the response contains.
                ProgressDialogUtil.getInstance().dismissDialog();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        // The data field is read as a string and mapped by Gson into a WorkDetail.
                        // A null result is reported as a data error.
                        WorkDetail workDetail = gson.fromJson(response.getString("data"), new TypeToken<WorkDetail>() {
                        }.getType());
                        if (workDetail != null) {
                            orderAdapter.notifyAdapterDataSetChanged(workDetail);
                            // An empty order list sets isEmpty, which shows both the top bar and
                            // the note. With orders present, both are gone and the list header
                            // carries the figures.
                            isEmpty = workDetail.getOrderList().size() > 0 ? false : true;
                            main_top.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                            note.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                            initView(workDetail);
                        } else {
                            Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView(WorkDetail workDetail) {
        // Concatenating with an empty string turns the numbers into text, since setText with an
        // int would be taken as a resource id.
        dayscordtv.setText(workDetail.getScore() + "");
        dayordercounttv.setText(workDetail.getTodayOrderNum() + "");

        headdayscordtv.setText(workDetail.getScore() + "");
        headdayordercounttv.setText(workDetail.getTodayOrderNum() + "");
        // Earnings need the activity's resources for the limmt_price format string, so they are
        // set only while the fragment is attached.
        if (getActivity() != null) {
            daymoneytv.setText(String.format(getActivity().getResources().getString(R.string.limmt_price), workDetail.getTodayEarn()));
            headdaymoneytv.setText(String.format(getActivity().getResources().getString(R.string.limmt_price), workDetail.getTodayEarn()));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.e("mainitem click:position: " + position);
        if (position == 0)
            return;
        // Position 0 is the header, so list position n maps to adapter row n - 1.
        GrabInfo order = orderAdapter.getItem(position - 1);
        if (order != null) {
            Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
            intent.putExtra("order", order);
            startActivity(intent);
        }
    }
}
