/*
 * Shows the user's income and spending records in a pull-to-refresh list, fetched from the server
 * one page at a time. A pull-down resets paging, clears the held rows and reloads. A pull-up asks
 * for the next page only while fewer rows are held than the total the server last reported. Each
 * response ends the refresh animation, appends the parsed rows to the shared list and passes the
 * new page to the adapter, with a flag saying whether it replaces or extends the shown rows.
 */
package com.beldetro.single.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.user.BillInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.ui.adapter.MyConsumeAdapter;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的交易记录界面
 */
public class MyConsumeActivity extends BaseActivity implements OnClickListener {
	
	private final static String TAG = MyConsumeActivity.class.getName();
	private ListView lv;
	private List<BillInfo> list = new ArrayList<BillInfo>();
	private ImageView backImg;
	private MyConsumeAdapter myAdapter;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * Reset to 0 on each pull-down and raised by one after a page that still leaves rows
	 * unfetched, so it counts pages rather than rows.
	 */
	private int offset = 0;	//起始位置
	private int count = 12;	//每页数量
	/**
	 * Row count from the last successful response, compared with list.size() to decide whether a
	 * pull-up loads more. It starts at 0, so a pull-up before any data arrives only ends the
	 * animation.
	 */
	private int total;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_myconsume);
		initView();
	}

	private void initView() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view);
		lv = (ListView) findViewById(R.id.listview);
		refreshLayout.setOnRefreshListener(onRefreshListener);
		backImg = (ImageView) findViewById(R.id.setting_back);
		backImg.setOnClickListener(this);
		myAdapter = new MyConsumeAdapter(getApplicationContext());	
		lv.setAdapter(myAdapter);
		// Starts the first load through the refresh listener, so the list fills without a user
		// gesture.
		refreshLayout.autoRefresh();
	}

	private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			offset = 0;
			// The held rows stay empty until the response arrives, and isRefresh=true tells the
			// adapter to replace its data instead of appending.
			list.clear();
			initDate(true);
		}

		@Override
		public void onLoadMore(
				com.beldetro.single.view.PullToRefreshLayout pullToRefreshLayout) {
			// Example: a total of 30 with 12 rows held requests another page. With 30 held, the
			// pull-up just ends as succeeded.
			if (total <= list.size()) {
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			} else {
				initDate(false);
			}
		}
	};  
	
	/** 加载收支明细数据 */
	private void initDate(final boolean isRefresh) {
		SharedPreferencesUtils.getParam(this, "id", "").toString();
			// isRefresh is carried through to the adapter call, so a refresh replaces the shown
			// rows and a load-more appends to them.
			VolleyUtil.getInstance(MyConsumeActivity.this).getIncomeDetailList(offset, count, new Response.Listener<JSONObject>() {
			
			@Override
            public void onResponse(JSONObject response) {
				Log.e("TAG", "getBillInfoListResponse:" + response.toString());
				// The animation ends before parsing, so it stops even when the code is not "10000"
				// and nothing else happens.
				refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				  try {
					  List<BillInfo> relist = new ArrayList<BillInfo>();
					  String code = response.getString("code");
					  if(code.equals("10000")){
							if(list.isEmpty()){
								list.clear();
							}
							total = response.getInt("total");
							if(total>0){
								JSONArray arr = response.getJSONArray("data");
								for(int i = 0; i < arr.length(); i++){
									BillInfo con = new BillInfo(); 
									con.setcreateDate(arr.getJSONObject(i).getString("createDate"));
					        		con.setIncome_money(arr.getJSONObject(i).getDouble("incomeMoney"));
					        		con.setRemark(arr.getJSONObject(i).getString("comment"));
					        		con.setIncome_type(arr.getJSONObject(i).getInt("productTypes"));
					        		con.setTrade_id(arr.getJSONObject(i).getString("orderNo"));
					        		relist.add(con);
								}
								list.addAll(relist);
								// Example: a total of 30 and a first page of 12 rows move offset
								// from 0 to 1. Once all 30 rows are held, offset stays where it
								// is.
								if(total>list.size()){
			                		offset+=1;
			                	}
								
							}else{
								Toast.makeText(MyConsumeActivity.this, response.getString("desc"), Toast.LENGTH_SHORT).show();
								// A total of 0 shows the server's desc text and empties the held
								// rows, and relist is then empty when it reaches the adapter.
								list.clear();
							}
							myAdapter.notifyAdapterDataSetChanged(isRefresh, relist);
					  }
					  
				  } catch (Exception e) {
					  // Any parse failure, such as a missing key, lands here; the animation is
					  // finished again and a generic toast is shown.
					  refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					  Toast.makeText(MyConsumeActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_SHORT).show();
				  }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure ends the animation in the failed state and leaves offset
					// unchanged, so the next pull-up asks for the same page.
					refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				}
			});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back://返回
			this.finish();
			break;
		default:
			break;
		}
	}
}
