/*
 * Lists the user's messages a batch at a time in a pull-to-refresh list and opens each one in
 * MessageDetailActivity. Refresh resets offset and clears msgList before calling
 * getUseMessageList(true). Load-more asks for another batch only while the server's total exceeds
 * the rows held. Each reply appends parsed rows to msgList, passes the batch to the adapter and
 * may advance offset, and msgList stays the source for item clicks. The detail screen is started
 * with request code 203, and a 112 result triggers a fresh refresh.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.UserMessageInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.adapter.MessageAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ListView listView;
    private LinearLayout noDataLayout;
    private MessageAdapter msgadapter;
    protected PullToRefreshLayout refreshLayout;
    /**
     * Rows loaded so far, in list order; onItemClick indexes it by the clicked position, so it
     * must stay in step with what the adapter shows.
     */
    private List<UserMessageInfo> msgList = new ArrayList<UserMessageInfo>();
    private int offset = 0;
    /**
     * Batch size sent with every list request.
     */
    private int count = 12;
    /**
     * Row count the server reports for the whole list; compared with msgList.size() to decide
     * whether more batches remain.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usemessage);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_msg_pr);
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.back).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.msg_list);
        listView.setOnItemClickListener(this);
        noDataLayout = (LinearLayout) findViewById(R.id.nodate);
        msgadapter = new MessageAdapter(this);
        listView.setAdapter(msgadapter);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The size check ignores clicks on positions beyond the loaded rows.
        if (msgList != null && msgList.size() > position) {
            Intent intent = new Intent();
            intent.setClass(UserMessageActivity.this, MessageDetailActivity.class);
            intent.putExtra("UserMessageInfo", msgList.get(position));
            startActivityForResult(intent, 203);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        offset = 0;
        msgList.clear();
        getUseMessageList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // With nothing left, no request is sent and the pull state is closed directly.
        if (total > msgList.size()) {
            getUseMessageList(false);
        } else {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    protected void getUseMessageList(final boolean isRefresh) {
        VolleyUtil.getInstance(this).getUserMessageList(offset, count, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                AppLog.d("getUseMessageList:" + response.toString());
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    if (isRefresh) {
                        // For a refresh the reply replaces all rows; the adapter gets the same
                        // instruction through the isRefresh flag.
                        msgList.clear();
                    }
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if (total != 0) {
                            noDataLayout.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("data");
                            // Gson needs the TypeToken to keep the element type, so each array
                            // entry becomes a UserMessageInfo.
                            List<UserMessageInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<UserMessageInfo>>() {
                            }.getType());
                            msgList.addAll(retList);
                            msgadapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            // offset grows by one per batch, and only while rows remain. Example
                            // with total 30 and 12 rows per reply: offset 0 brings 12 rows and
                            // becomes 1, then 24 rows and 2. Then 30 rows arrive, 30 > 30 is
                            // false, offset stays 2 and the next load-more sends no request.
                            if (total > msgList.size()) {
                                offset = offset + 1;
                            }
                        } else {
                            // An empty server list clears the adapter and shows the empty layout.
                            noDataLayout.setVisibility(View.VISIBLE);
                            msgadapter.notifyAdapterDataSetChanged(true, new ArrayList<UserMessageInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(UserMessageActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noDataLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(UserMessageActivity.this, "消息列表获取失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
                // On network failure msgList keeps its rows; the empty layout is shown and the
                // adapter is redrawn with what it holds.
                noDataLayout.setVisibility(View.VISIBLE);
                msgadapter.notifyDataSetChanged();
                refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                Toast.makeText(UserMessageActivity.this, "消息列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        offset = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 ties the result to the detail screen, which returns 112 only when the opened message
        // was unread.
        if (requestCode == 203 && resultCode == 112) {
            refreshLayout.autoRefresh();
        }
    }
}
