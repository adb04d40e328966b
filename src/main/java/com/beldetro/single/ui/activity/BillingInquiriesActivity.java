/*
 * Shows billed orders in a pull-to-refresh list. The orders are either handed in through the
 * intent's "orders" extra or fetched from the server for the current billing period. When
 * fetching, the period runs from the day after the stored billing day (book_date) up to now, and
 * pages are tracked with offset against the server's total. Each response replaces or extends list
 * and the adapter, and sets the header to the summed amount and the billing month. Tapping a row
 * loads that order's detail and opens OrderDetailActivity with it.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.MonthlyParameter;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.activity.salesman.OrderDetailActivity;
import com.beldetro.single.ui.adapter.BillingIngqiriesOrderAdapter;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.view.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明: 账单查询activity
 **/
public class BillingInquiriesActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {

	private ListView listView;
	public BillingIngqiriesOrderAdapter mOrderAdapter;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * Orders shown so far; compared with total to decide whether load-more fetches another page.
	 */
	private List<GrabInfo> list = new ArrayList<>();
	private int total = 0;
	/**
	 * Page index sent as curPage; reset to 0 on refresh and advanced only after a page that leaves
	 * rows still to fetch.
	 */
	private int offset=0;
	private int count=12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing_inquiries);
		bindClickListener();
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_load_view_not_received);
		refreshLayout.setOnRefreshListener(this);
		listView=(ListView)findViewById(R.id.billing_inquiries_order_list);
		mOrderAdapter = new BillingIngqiriesOrderAdapter(this);
		listView.setAdapter(mOrderAdapter);
		listView.setOnItemClickListener(adapterItemClickListener);

		refreshLayout.autoRefresh();
	}
	private void initOrderViewData(){
		refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		// Intent-supplied mode: the extra must be an ArrayList of GrabInfo, and the list is
		// replaced wholesale, so repeated refreshes add no duplicates.
		ArrayList<GrabInfo> orders= (ArrayList<GrabInfo>) getIntent().getExtras().getSerializable("orders");

		list.clear();
		list.addAll(orders);
		mOrderAdapter.notifyAdapterDataSetChanged(true, list);

	}

	private void bindClickListener() {
		// Header text comes from the caller; in fetch mode a successful response later overwrites
		// the month label with calDateMonth.
		if(getIntent().hasExtra("amount_money")){
			String yyMM = getIntent().getStringExtra("year_month");
			String monthlyKnotAmount = "月账单总额(" + yyMM + ")";
			((TextView)findViewById(R.id.tv_amount_money)).setText(getIntent().getStringExtra("amount_money"));
			((TextView)findViewById(R.id.year_month)).setText(monthlyKnotAmount);
		}


		findViewById(R.id.billing_inquiries_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}


	public void getOrderDetail(long id ){

		ProgressDialogUtil.getInstance().showProgressDialog(this);

		VolleyUtil.getInstance(this).getOrderDetail(id,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.d("订单详情：\n" +response);
				try {
					// Code "10000" marks success; any other code shows a server-error toast, and a
					// parse failure of data shows a data-error toast instead of opening the
					// detail.
					if(response.getString("code").equals("10000")){

						Gson gson = new Gson();
						GrabInfo mOrder = gson.fromJson(response.getJSONObject("data").toString(),
								new TypeToken<GrabInfo>() {
								}.getType());

						Intent intent = new Intent();
						intent.putExtra("order", mOrder);
						intent.setClass(BillingInquiriesActivity.this, OrderDetailActivity.class);
						startActivity(intent);
					}  else {
						ToastUtil.showToast(BillingInquiriesActivity.this, "服务器异常，请稍后再试");
					}

				}catch (Exception e){
					AppLog.e(e.toString());
					ToastUtil.showToast(BillingInquiriesActivity.this, "数据异常，请稍后再试");
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				ProgressDialogUtil.getInstance().dismissDialog();
				ToastUtil.showToast(BillingInquiriesActivity.this, "网络异常，请稍后再试");
			}
		});
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With an "orders" extra nothing is fetched; otherwise the list restarts from page 0.
		if(getIntent().hasExtra("orders")){
			initOrderViewData();
		}else {
			offset=0;
			list.clear();
			getMyMonthlyOrderList(true);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// total stays 0 until a fetch succeeds, so in intent mode, or before the first response,
		// load-more only ends the loading state. Example: with total 1500 and 1000 rows loaded,
		// page 1 is requested.
		if(total>list.size()){
			getMyMonthlyOrderList(false);
		}else{
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	protected void getMyMonthlyOrderList(final boolean isRefresh) {

		MonthlyParameter mp =new MonthlyParameter();
		// A size of 1000 fetches the whole period in one page; offset is the page asked for.
		mp.setSize(1000);
		mp.setCurPage(offset);
		mp.setEndTime(System.currentTimeMillis());
		mp.setStartTime(getStartTime());
		AppLog.d("start time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(getStartTime()));
		AppLog.d("end time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mp.getEndTime()));


		VolleyUtil.getInstance(this).getMyMonthlyOrderList(mp,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.d(response.toString());
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				try {

					// On refresh the list is rebuilt from this response alone; on load-more the
					// page is appended to the rows already held.
					if(isRefresh){
						list.clear();
					}

					if(!response.getString("code").equals("10000")){
						Toast.makeText(BillingInquiriesActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
						return;
					}
					Gson gson = new Gson();
					// total is compared against every row loaded so far, across all pages.
					total=response.getInt("total");
					((TextView)findViewById(R.id.year_month)).setText(calDateMonth());

					if(total!=0){
						JSONArray array = response.getJSONArray("data");

						List<GrabInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<GrabInfo>>() {
						}.getType());
						list.addAll(retList);
						// The adapter gets only the new page together with isRefresh; the header
						// amount set next is calOrderAmount over this page's rows, formatted to
						// two decimals.
						mOrderAdapter.notifyAdapterDataSetChanged(isRefresh,retList);

						((TextView)findViewById(R.id.tv_amount_money)).setText(String.format("%.2f", calOrderAmount(retList)));

						// offset advances only while rows remain; the next load asks for that page.
						if(total>list.size()){
							// Example: total 1500 and a first page of 1000 rows, so offset becomes
							// 1; once page 1 adds 500 rows, list equals total and offset stays 1.
							offset++;
						}

					}else{
						// No orders in the period: the adapter is reset to an empty list and the
						// load-more state is ended as failed.
						mOrderAdapter.notifyAdapterDataSetChanged(true,new ArrayList<GrabInfo>());
						refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
					}



				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BillingInquiriesActivity.this,
							"数据异常请重试", Toast.LENGTH_LONG).show();

				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				AppLog.e(error.toString());
				// offset is left unchanged on error, so a later load-more asks for the same page
				// again.
				mOrderAdapter.notifyDataSetChanged();
				refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				if (BillingInquiriesActivity.this != null) {
					Toast.makeText(BillingInquiriesActivity.this, "订单列表获取失败",
							Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	AdapterView.OnItemClickListener adapterItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// position indexes the adapter's rows; only the id is used, to fetch the full order
			// before opening its detail.
			GrabInfo order = mOrderAdapter.getItem(position);
			getOrderDetail(order.getId());
		}
	};

	/**
	 * Adds one value per order in the given list; for types other than 4 it is goods fee plus
	 * increase plus premium, e.g. 100 + 5.5 + 2 = 107.5.
	 */
	private double calOrderAmount(List<GrabInfo> orders) {

		double sum = 0.0;
		for (GrabInfo grabInfo: orders) {
			// order type 4 is counted by its real payment
			if(grabInfo.getOrderType()==4) {
				sum += grabInfo.getFeeDetail().getRealPayment();
			} else {
				sum += grabInfo.getFeeDetail().getGoodsFee()
						+ grabInfo.getFeeDetail().getGoodsFeeIncrease()
						+ grabInfo.getFeeDetail().getGoodsFeePremium();
			}
		}
		return sum;
	}

	private String calDateMonth() {
		// book_date is the billing day stored in preferences, 10 when unset.
		int book_date = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());
		Calendar currentTime = Calendar.getInstance();

		// After the billing day the open bill belongs to the next month: with book_date 10, the
		// label shows July on 15 June and still June on 10 June.
		if(currentTime.get(Calendar.DAY_OF_MONTH) > book_date) {
			currentTime.add(Calendar.MONTH, 1);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		return "月账单总额(" + sdf.format(currentTime.getTimeInMillis()) + ")";
	}

	/**
	 * Up to the billing day, the start moves back to book_date+1 of the previous month, at 0:00.
	 * For example, on 5 June with book_date 10, the start is 11 May. After the billing day, the
	 * start is book_date+1 of this month (11 June on 15 June).
	 */
	private long getStartTime() {
		// Same stored billing day as calDateMonth, so the month label and the query range agree.
		int book_date = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());
		Calendar currentTime = Calendar.getInstance();
		if (currentTime.get(Calendar.DAY_OF_MONTH) <= book_date) {
			currentTime.add(Calendar.MONTH, -1);
		}
		currentTime.set(currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), book_date + 1, 0, 0, 0);
		return currentTime.getTimeInMillis();
	}


}
