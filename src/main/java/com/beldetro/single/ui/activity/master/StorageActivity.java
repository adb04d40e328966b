/*
 * Shows a paged list of orders in the arrive-station status and lets the user store a scanned
 * order. The refresh listener resets the paging state and calls getOrderList, and load-more asks
 * for another page only while the server's total exceeds the loaded count. The fields offset,
 * count, total and list carry that paging state between requests and their callbacks. A scan
 * result under request code 113 is posted by orderToMicrosite, and success triggers another
 * automatic refresh so the list shows the change.
 */
package com.beldetro.single.ui.activity.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.adapter.OrderAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageActivity extends BaseActivity {

	private PullToRefreshLayout refreshLayout;
	private OrderAdapter mOrderAdapter;

	/**
	 * Page index rather than item offset: each successful page that leaves items on the server
	 * adds exactly 1.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every list request.
	 */
	private int count = 12;
	/**
	 * Item count reported by the server in the last successful response; load-more compares it
	 * with list.size().
	 */
	private int total;
	private List<GrabInfo> list = new ArrayList<GrabInfo>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage);
		// finish() does not return from onCreate, so initView still runs after it.
		initOrderRequest();
		initView();
	}
	
	private void initView() {
		findViewById(R.id.storage_back).setOnClickListener(clickListener);
		findViewById(R.id.order_insert).setOnClickListener(clickListener);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.storage_pulltoresfresh_layout);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		ListView listView = (ListView) findViewById(R.id.station_order_listview);
		listView.setOnItemClickListener(listener);
		mOrderAdapter = new OrderAdapter(this);
		listView.setAdapter(mOrderAdapter);
		refreshLayout.autoRefresh();
	}

	private void initOrderRequest() {
	  Object userId = SharedPreferencesUtils.getParam(this, "id", "");
      if (userId == null) {
        AppLog.e("userId is null", new Throwable("userId is null"));
        finish();
    }
  }

  private void getOrderList(final boolean isRefresh) {
    // The status, page index and page size select which slice of orders the server returns.
    VolleyUtil.getInstance(this).orderList(Constant.OrderStatus.ARRIVE_STATION.getStatus(), offset, count, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        AppLog.d(response.toString());
        try {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
          // The list endpoint signals success with the string code "10000"; any other code shows
          // the server's desc text.
          if (!response.getString("code").equals("10000")) {
            Toast.makeText(StorageActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
          } else {
              if (list.isEmpty()) {
                list.clear();
              }
            JSONArray array = response.getJSONArray("data");
            Gson gson = new Gson();
            // Gson needs the TypeToken to keep the GrabInfo element type, which a plain List class
            // would lose.
            List<GrabInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<GrabInfo>>(){}.getType());
            list.addAll(retList);
            total = response.optInt("total");
            // isRefresh tells the adapter whether this page belongs to a freshly reset list.
            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh, retList);
            // An empty page only shows the no-more-data toast on load-more; an empty refresh stays
            // silent.
            if ((retList == null || retList.size() <= 0) && !isRefresh) {
                Toast.makeText(StorageActivity.this, "没有更多数据.", Toast.LENGTH_LONG).show();
            }
              // Example: total 30 and page size 12 give 12, then 24, then 30 loaded items; offset
              // goes to 1 and then 2, and stops there because 30 is not greater than 30.
              if (total > list.size()) {
                  offset++;
              }
          }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(StorageActivity.this, "数据异常请重试", Toast.LENGTH_LONG).show();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AppLog.e(error.toString());
          mOrderAdapter.notifyDataSetChanged();
          // A failed request ends the load-more state with FAIL and leaves offset and list
          // unchanged, so the same page is asked for again next time.
          refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        Toast.makeText(StorageActivity.this, "订单列表获取失败", Toast.LENGTH_LONG).show();
      }
    });
  }

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter, not the local list, supplies the clicked item; the detail screen gets
			// it under the "order" extra.
			GrabInfo order = mOrderAdapter.getItem(position);
			Intent intent = new Intent(StorageActivity.this, OrderDetailActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
		}
	};
	
  private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
      // Resetting the page index and clearing the list before the request keeps a refresh from
      // appending to old pages or skewing the total comparison.
      offset = 0;
      list.clear();
      getOrderList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
          // With nothing left on the server, the pull is closed without a request.
          if (total > list.size()) {
              getOrderList(false);
          } else {
              refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
          }
    }
  };

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
            case R.id.storage_back:
				finish();
				break;
            default:
                break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 113: request code of the scanner
		if (requestCode == 113) {
			handleScanResult(resultCode, intent);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void handleScanResult(int resultCode, Intent intent) {
		switch (resultCode) {
			case Activity.RESULT_OK: {
                // The scanner's text is used as-is as the order id.
                String result = intent.getStringExtra("scan_result");
				orderToMicrosite(result);
				AppLog.d(result);
				break;
			}
			case Activity.RESULT_CANCELED: {
				AppLog.d("user canceled scan");
				break;
			}
            default:
                break;
		}
	}

	private void orderToMicrosite(String orderId) {
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).orderToMicrosite(orderId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.d(response.toString());
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// The storage endpoint signals success with the integer code 0, unlike the
					// "10000" string of the list endpoint; a missing code counts as failure.
					if  (response == null || !response.has("code") || response.getInt("code") != 0) {
						Toast.makeText(StorageActivity.this, "入库失败，请重新扫码。", Toast.LENGTH_LONG).show();
						return;
					}

					Toast.makeText(StorageActivity.this, "入库成功", Toast.LENGTH_LONG).show();
					// Reloads the list from page 0 so the stored order shows up.
					refreshLayout.autoRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(StorageActivity.this, "入库失败，请重新扫码。", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The progress dialog is dismissed on both callbacks so it never stays open after
				// a reply.
				ProgressDialogUtil.getInstance().dismissDialog();
				Toast.makeText(StorageActivity.this, "入库失败，请重新扫码。", Toast.LENGTH_LONG).show();
			}
		});
	}
}
