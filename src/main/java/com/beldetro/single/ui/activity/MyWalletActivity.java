/*
 * Shows the account balance with a counting animation and links to the withdrawal and
 * transaction-history screens. The balance is fetched in onCreate and fetched again whenever a
 * broadcast with the MY_WALLET_CHANGE action arrives, so other screens can make an open wallet
 * reload. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.beldetro.single.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.view.RiseNumberTextView;

import org.json.JSONObject;

/**
 * 我的钱包界面
 */
public class MyWalletActivity extends BaseActivity implements OnClickListener {
	private RiseNumberTextView moneytv;// 页面中间的钱数
	/**
	 * Last balance parsed from data.remain, read by refreshUiWallet when it starts the animation.
	 */
	private float moneyCount;// 账户余额
	private ImageView backImg;// 返回
	private RelativeLayout getMoneyLayout;// 点击布局，跳转到申请提现页面
	private RelativeLayout mybalanceLayout;// 点击布局，跳转到账单流水页面
	
	/**
	 * Action that other code sends to ask an open wallet screen to re-fetch its balance.
	 */
	public static final String MY_WALLET_CHANGE = "com.beldetro.kuaid.ui.activity.MY_WALLET_CHANGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_mywallet);
		initViewAndListener();
		// Runs after initViewAndListener, so moneytv exists by the time a response arrives.
		initDate();
		registerBroadcast();
	}

	private void initDate() {
		VolleyUtil.getInstance(MyWalletActivity.this).getIncomeInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("getIncomeInfo", response.toString());
                    String code = response.getString("code");
                    if(code.equals("10000")) {
                        String remain = response.getJSONObject("data").get("remain").toString();
                        // remain is converted to a string before parsing, so a JSON number and a
                        // numeric string both work. A non-numeric value throws into the catch
                        // below.
                        moneyCount = Float.valueOf(remain);
                        refreshUiWallet();
                    } else {
                        // Any other code shows the server's desc text and leaves the displayed
                        // amount as it was.
                        Toast.makeText(MyWalletActivity.this, response.getString("desc"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MyWalletActivity.this,"数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyWalletActivity.this, "网络异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
	}

	/**
	 * 跟新界面钱数
	 */
	private void refreshUiWallet() {
		// Posted to the main thread so the view is touched only there; the number counts up to
		// moneyCount over 1000 ms.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				moneytv.withNumber(moneyCount);
				moneytv.setDuration(1000);// 动画时间
				moneytv.start();
			}
		});

	}

	/**
	 * 初始化布局控件
	 */
	private void initViewAndListener() {
		moneytv = (RiseNumberTextView) findViewById(R.id.money_count_tv);
		getMoneyLayout = (RelativeLayout) findViewById(R.id.getMoneylayout);
		mybalanceLayout = (RelativeLayout) findViewById(R.id.myhistory);
		backImg = (ImageView) findViewById(R.id.setting_back);
		getMoneyLayout.setOnClickListener(this);
		mybalanceLayout.setOnClickListener(this);
		backImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.getMoneylayout:
			Intent intent = new Intent();
			intent.setClass(this, CashMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.myhistory:
			startActivity(new Intent(this, MyConsumeActivity.class));
			break;

		default:
			break;
		}
	}
	
	BroadcastReceiver myWalletChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast triggers a full re-fetch; nothing is read from the intent.
			initDate();
		}
	};
	
	/**
	 * 注册钱包余额变化的广播接收者
	 */
	public void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(MY_WALLET_CHANGE);
		registerReceiver(myWalletChangeReceiver, filter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myWalletChangeReceiver);
		myWalletChangeReceiver = null;
	}
}
