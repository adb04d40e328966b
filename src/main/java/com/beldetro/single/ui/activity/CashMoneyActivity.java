/*
 * Lets the courier withdraw whole-yuan amounts to a bound WeChat account. The balance comes from
 * the "cashmoney" extra or, without it, from getIncomeInfo. Binding goes through UMeng WeChat
 * OAuth: umAuthListener receives the openid, bindChat posts it and, on code "10000", stores "1"
 * under is_bind_chat and refreshes the label. onActivityResult must forward results to UMShareAPI,
 * or the authorization callback never arrives. Each request shows the progress dialog first, and
 * both of its listeners dismiss it.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * 申请提现：提现到绑定的微信账户，未绑定时先通过微信授权取得 openid 绑定
 */
public class CashMoneyActivity extends BaseActivity implements View.OnClickListener {
    private TextView balanceTv;
    private TextView bindTv;
    private EditText moneyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cash_money);
        balanceTv = (TextView) findViewById(R.id.cash_balance_tv);
        bindTv = (TextView) findViewById(R.id.cash_bind_wechat);
        moneyEt = (EditText) findViewById(R.id.cash_money_et);
        findViewById(R.id.cash_back).setOnClickListener(this);
        findViewById(R.id.cash_submit).setOnClickListener(this);
        bindTv.setOnClickListener(this);
        // Shows the bound state saved by an earlier successful bindChat; the server is not asked
        // here.
        refreshBindState();
        // 月结钱包传入余额，我的钱包未传时从服务器读取
        String cashmoney = getIntent().getStringExtra("cashmoney");
        if (cashmoney != null) {
            balanceTv.setText(cashmoney);
        } else {
            getBalance();
        }
    }

    private void refreshBindState() {
        // The stored value is compared as a string against "1"; the default "0" makes a flag that
        // was never set read as unbound.
        boolean bound = "1".equals(SharedPreferencesUtils.getParam(this, "is_bind_chat", "0").toString());
        bindTv.setText(bound ? "已绑定微信" : "绑定微信");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cash_back:
                finish();
                break;
            case R.id.cash_bind_wechat:
                // Starts authorization whether or not the account already shows as bound; the
                // result arrives in umAuthListener.
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            case R.id.cash_submit:
                String money = moneyEt.getText().toString().trim();
                // isEmpty is checked first, so parseInt never sees an empty string; "0" or a
                // negative amount gets the same prompt as no input.
                if (TextUtils.isEmpty(money) || Integer.parseInt(money) <= 0) {
                    ToastUtil.showToast(this, "请输入提现金额");
                } else {
                    withDraw(Integer.parseInt(money));
                }
                break;
            default:
                break;
        }
    }

    private void getBalance() {
        // On code "10000" the balance is filled from data.remain; other codes show the message
        // UserConfigure maps them to, and a missing field or malformed body ends in the catch.
        VolleyUtil.getInstance(this).getIncomeInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("code").equals("10000")) {
                        balanceTv.setText(response.getJSONObject("data").get("remain").toString());
                    } else {
                        ToastUtil.showToast(CashMoneyActivity.this, UserConfigure.getRequestRsStr(response.getString("code")));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(CashMoneyActivity.this, "数据异常，请稍后在试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(CashMoneyActivity.this, "网络异常，请稍后在试");
            }
        });
    }

    /**
     * 提现，金额为整元
     */
    private void withDraw(int money) {
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        // Sends the whole-yuan amount; on success it announces the change with a
        // MyWalletActivity.MY_WALLET_CHANGE broadcast and closes the screen.
        VolleyUtil.getInstance(this).withDraw(money, "127.0.0.1", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog goes away even when the body fails to
                // parse.
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.d("withdraw:" + response.toString());
                try {
                    String code = response.getString("code");
                    if (code.equals("10000")) {
                        ToastUtil.showToast(CashMoneyActivity.this, "提现申请成功");
                        sendBroadcast(new Intent(MyWalletActivity.MY_WALLET_CHANGE));
                        finish();
                    } else {
                        // 30022 余额不足，30023 未绑定微信
                        ToastUtil.showToast(CashMoneyActivity.this, UserConfigure.getRequestRsStr(code));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(CashMoneyActivity.this, "数据异常，请稍后在试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                ToastUtil.showToast(CashMoneyActivity.this, "网络异常，请稍后在试");
            }
        });
    }

    /**
     * Posts the openid from WeChat authorization; only code "10000" sets the local flag, so a
     * failed binding leaves the label unchanged.
     */
    private void bindChat(String openId) {
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(this).BindChat(openId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    String code = response.getString("code");
                    if (code.equals("10000")) {
                        SharedPreferencesUtils.setParam(CashMoneyActivity.this, "is_bind_chat", "1");
                        refreshBindState();
                        ToastUtil.showToast(CashMoneyActivity.this, "微信绑定成功");
                    } else {
                        ToastUtil.showToast(CashMoneyActivity.this, UserConfigure.getRequestRsStr(code));
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(CashMoneyActivity.this, "数据异常，请稍后在试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                ToastUtil.showToast(CashMoneyActivity.this, "网络异常，请稍后在试");
            }
        });
    }

    /**
     * A field initializer, so it exists from construction and is ready before the bind button can
     * be tapped.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The openid from the authorization data is the only value passed on to the server.
            bindChat(data.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showToast(CashMoneyActivity.this, "微信授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showToast(CashMoneyActivity.this, "微信授权已取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this hand-off UMShareAPI does not deliver the WeChat authorization result to
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
