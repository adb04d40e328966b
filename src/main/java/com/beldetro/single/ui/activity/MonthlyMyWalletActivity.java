/*
 * Shows the monthly-settlement wallet: the remaining balance and the frozen amount, each animated
 * as a rising number, plus links to withdrawal, consumption history and the monthly bill list.
 * onCreate binds the views, starts the income request and registers a receiver for
 * MY_WALLET_CHANGE. Each such broadcast reruns the request, and onDestroy unregisters the
 * receiver.
 */
package com.beldetro.single.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.view.RiseNumberTextView;

import org.json.JSONObject;

/**
 * 月结我的信息
 */
public class MonthlyMyWalletActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mybalanceLayout, getMoneyLayout;
    private ImageView backImg;
    private RiseNumberTextView moneytv, moneyMonthlyCountTv;
    /**
     * moneyCount holds the parsed "remain" value and freeze the parsed "freeze" value; both stay 0
     * until a successful response.
     */
    private float moneyCount, freeze = 0F;
    /**
     * Raw "remain" text from the server, handed as a string to the withdrawal screen.
     */
    private String cashmoney;
    /**
     * Action that makes this screen reload its figures when broadcast while the activity is alive.
     */
    public static final String MY_WALLET_CHANGE = "com.beldetro.kuaid.ui.activity.MY_WALLET_CHANGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.month_activity_mywallet);
        initViewAndListener();
        initData();
        registerBroadcast();
    }

    private void initData() {

        VolleyUtil.getInstance(MonthlyMyWalletActivity.this).getIncomeInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    AppLog.d("getIncomeInfo:" + response.toString());
                    // Only code "10000" counts as success; any other code shows the server message
                    // mapped by UserConfigure.getRequestRsStr.
                    if (response.getString("code").equals("10000")) {
                        // cashmoney is assigned before the float parsing. If "freeze" is missing
                        // or "remain" is not numeric, the catch shows a toast and the UI is not
                        // refreshed, yet cashmoney may already hold the new text.
                        cashmoney = response.getJSONObject("data").get("remain").toString();
                        freeze = Float.valueOf(response.getJSONObject("data").get("freeze").toString());
                        moneyCount = Float.valueOf(cashmoney);
                        refreshUiWallet();
                    } else {
                        Toast.makeText(MonthlyMyWalletActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MonthlyMyWalletActivity.this, "数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MonthlyMyWalletActivity.this, "网络异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
     * 更新UI
     */
    private void refreshUiWallet() {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it, so the number views are only touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                moneytv.withNumber(moneyCount);
                moneytv.setDuration(1000);
                moneytv.start();
                moneyMonthlyCountTv.withNumber(freeze);
                moneyMonthlyCountTv.setDuration(1000);
                moneyMonthlyCountTv.start();
            }
        });
    }

    private void initViewAndListener() {
        moneytv = (RiseNumberTextView) findViewById(R.id.money_count_tv);
        moneyMonthlyCountTv = (RiseNumberTextView) findViewById(R.id.money_monthly_count_tv);
        getMoneyLayout = (RelativeLayout) findViewById(R.id.getMoneylayout);
        mybalanceLayout = (RelativeLayout) findViewById(R.id.myhistory);
        findViewById(R.id.monthly_knot_bill).setOnClickListener(this);
        backImg = (ImageView) findViewById(R.id.setting_back);
        getMoneyLayout.setOnClickListener(this);
        mybalanceLayout.setOnClickListener(this);
        backImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getMoneylayout:
                Intent intent = new Intent();
                // Before the first successful response cashmoney is null, so the withdrawal screen
                // receives "0" and the field itself becomes "0".
                if (TextUtils.isEmpty(cashmoney)) {
                    cashmoney = "0";
                }
                intent.putExtra("cashmoney", cashmoney);
                intent.setClass(MonthlyMyWalletActivity.this, CashMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.myhistory:
                startActivity(new Intent(MonthlyMyWalletActivity.this, MyConsumeActivity.class));
                break;
            case R.id.setting_back:
                finish();
                break;
            case R.id.monthly_knot_bill:  //月结账单
                startActivity(new Intent(MonthlyMyWalletActivity.this, MonthlyKnotHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Called once from onCreate; onDestroy undoes it with unregisterReceiver.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MY_WALLET_CHANGE);
        registerReceiver(myWalletChangeReceiver, filter);
    }

    BroadcastReceiver myWalletChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every wallet-change broadcast starts a fresh request, and on success that request
            // animates both numbers again.
            initData();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver must be unregistered before the field is cleared; reversing these two lines
        // would pass null to unregisterReceiver.
        unregisterReceiver(myWalletChangeReceiver);
        myWalletChangeReceiver = null;
    }

}
