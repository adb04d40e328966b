/*
 * Runs the VIP purchase page, showing either the member view with a privilege grid or the
 * non-member view with payment options, according to the stored isVip flag. Pressing vip_btn posts
 * a preorder through VolleyUtil. From the returned prepay_id it builds a signed PayReq and hands
 * it to the WeChat SDK through IWXAPI. A receiver registered in onCreate and removed in onDestroy
 * waits for PAY_SUCCESS_RECEIVER. It then queries the server with the trade_no saved from the
 * preorder, and a confirmed result stores isVip=1 and shows the success dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.msg.PayRequest;
import com.beldetro.single.net.msg.response.QueryPayResultRequest;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.payment.weixin.MD5;
import com.beldetro.single.ui.adapter.MyPrivilegeGridViewAdapter;
import com.beldetro.single.ui.kyclass.PrivilegePicture;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ConfigUtil;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back,dialogclose;
    private Button vip_btn;
    private LinearLayout register_layout;
    private LinearLayout unregister_layout;
    private RelativeLayout dialog_layout;
    private ImageView topbg;//背景上面的标题图片
    private TextView sharetv;
    private EditText code_et;
    private RelativeLayout alipay_layout,chat_layout;
    private ImageView vipmarkImg;
    private CheckBox alipay_check,chat_check;
    private GridView privilegegv;
    /**
     * Replaced in sendPayReq by an instance bound to the app id, which is registered before each
     * request.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Trace of the signing steps. It is created on each vip_btn press and appended to by genPayReq
     * and genAppSign, so those must run after such a press.
     */
    private StringBuffer sb;
    /**
     * Created fresh on each vip_btn press and filled by genPayReq once the preorder answers.
     */
    private PayReq req;
    /**
     * Set from the preorder response and read by queryPayResult. It stays null until a preorder
     * has returned a prepay_id.
     */
    private String trade_no;

    /**
     * Only broadcasts carrying this exact action reach paySuccessReceiver and start the result
     * query.
     */
    public static final String PAY_SUCCESS_RECEIVER ="com.beldetro.kuaid.ui.activity.PAY_SUCCESS_RECEIVER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vip);
        // initView must run before initDate, because the layout methods that initDate calls use
        // the views initView looks up.
        initView();
        initDate();
        registerBroadcast();
    }

    private void initDate() {
        Object isVip = SharedPreferencesUtils.getParam(VIPActivity.this,"isVip",0);
        // Only a stored 1 counts as VIP. The default 0, or any other number, shows the purchase
        // view.
        if (Integer.valueOf(isVip.toString())==1){
            initVipLayout();
        }else {
            initUnVipLayout();
        }
    }





    private void initView() {
        register_layout= (LinearLayout) findViewById(R.id.register_layout);
        unregister_layout= (LinearLayout) findViewById(R.id.unregister_layout);
        dialog_layout= (RelativeLayout) findViewById(R.id.dialog_layout);
        privilegegv= (GridView) findViewById(R.id.privilegegv);
        vipmarkImg = (ImageView) findViewById(R.id.vip_mark);
        topbg = (ImageView) findViewById(R.id.topbg);
        code_et= (EditText) findViewById(R.id.code_et);
        alipay_layout= (RelativeLayout) findViewById(R.id.apliy_layout);
        chat_layout= (RelativeLayout) findViewById(R.id.chat_layout);
        alipay_check= (CheckBox) findViewById(R.id.alipay_check);
        chat_check= (CheckBox) findViewById(R.id.chat_check);
        vip_btn= (Button) findViewById(R.id.vip_btn);
        back= (ImageView) findViewById(R.id.back);
        dialogclose= (ImageView) findViewById(R.id.dialogclose);
        sharetv = (TextView) findViewById(R.id.vip_sharetv);
        dialogclose.setOnClickListener(this);
        sharetv.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        chat_layout.setOnClickListener(this);
        vip_btn.setOnClickListener(this);
        back.setOnClickListener(this);
        // Both listeners only swap the checkbox images; which option is selected is set by
        // clickAlipay and clickChatpay.
        alipay_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AppLog.d("alipay_check isChecked: "+isChecked);
                if(isChecked){
                    alipay_check.setButtonDrawable(R.drawable.checked);
                }else {
                    alipay_check.setButtonDrawable(R.drawable.unchecked);
                }
            }
        });
        chat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.d("chat_check isChecked: "+isChecked);
                if(isChecked){
                    chat_check.setButtonDrawable(R.drawable.checked);
                }else {
                    chat_check.setButtonDrawable(R.drawable.unchecked);
                }
            }
        });
    }

    private void initUnVipLayout() {
        register_layout.setVisibility(View.GONE);
        unregister_layout.setVisibility(View.VISIBLE);
        topbg.setImageDrawable(getResources().getDrawable(R.drawable.vip));
        vipmarkImg.setImageDrawable(getResources().getDrawable(R.drawable.vip_market));
    }

    private void initVipLayout() {
        register_layout.setVisibility(View.VISIBLE);
        unregister_layout.setVisibility(View.GONE);
        // Called from initDate and again from dialogclose, so each call builds a new list and
        // adapter.
        List<PrivilegePicture> pictures = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.privilege_list);
        Integer[] pictureIds=new Integer[]{
                R.drawable.tilte1,R.drawable.title2,R.drawable.title3,R.drawable.title4};
        // Iterates over titles, so privilege_list must hold at most four entries, one per
        // drawable. A fifth entry would index past pictureIds.
        for(int i=0;i<titles.length;i++){
            PrivilegePicture p =new PrivilegePicture();
            p.setDrawable(pictureIds[i]);
            p.setTitle(titles[i]);
            pictures.add(p);
        }
        MyPrivilegeGridViewAdapter gridAdapter = new MyPrivilegeGridViewAdapter(getApplicationContext(), pictures);
        privilegegv.setAdapter(gridAdapter);
        topbg.setImageDrawable(getResources().getDrawable(R.drawable.vip2));
        vipmarkImg.setImageDrawable(getResources().getDrawable(R.drawable.vip_mark2));
        // Item taps are received but do nothing.
        privilegegv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

            }
        });
    }

    private void registerSucessDialogShow(){
        dialog_layout.setVisibility(View.VISIBLE);
    }
    private void registerSucessDialogHide(){
        dialog_layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_btn:

                // Only the chat_check option lets the purchase go ahead; otherwise a toast asks
                // the user to choose a payment method.
                if (!chat_check.isChecked()){
                    ToastUtil.showToast(VIPActivity.this,  "请选择支付方式。");
                    return;
                }
                // A missing stored id stops the purchase here, before any request is sent.
                String userId = SharedPreferencesUtils.getParam(getApplicationContext(), "id", "").toString();
                if (TextUtils.isEmpty(userId)){
                    ToastUtil.showToast(VIPActivity.this,  "抱歉，您需要注册才可以升级为VIP用户。");
                    return;
                }

                // Fresh trace buffer and PayReq for this attempt; genPayReq fills req once the
                // preorder answers.
                sb=new StringBuffer();
                req = new PayReq();
                // Both the response and error listeners dismiss this progress dialog before acting
                // on the outcome.
                ProgressDialogUtil.getInstance().showProgressDialog(this);

                VolleyUtil.getInstance(this).preOrder(getPayData(userId), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(response.toString());
                        ProgressDialogUtil.getInstance().dismissDialog();
                        try {
                            // Goes on only when code is the string 10000. Any other code is turned
                            // into a message by UserConfigure.getRequestRsStr.
                            if (response!=null&&response.has("code")&&response.getString("code").equals("10000")){
                                JSONObject jsonObject=response.getJSONObject("data");
                                AppLog.d(jsonObject.toString());
                                // A 10000 reply that lacks prepay_id shows the message for code
                                // 30010 instead of starting payment.
                                if(jsonObject.has("prepay_id")){
                                    String prepay_id=jsonObject.getString("prepay_id");
                                    // Saved before payment starts so that the later result query
                                    // can name this order.
                                    trade_no=jsonObject.getString("trade_no");
                                    genPayReq(prepay_id);
                                }else {
                                    Toast.makeText(VIPActivity.this,UserConfigure.getRequestRsStr("30010"),Toast.LENGTH_LONG).show();

                                }
                            } else {
                                Toast.makeText(VIPActivity.this,UserConfigure.getRequestRsStr(response.getString("code")),Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VIPActivity.this, "数据异常，请稍后重试。",Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        Toast.makeText(VIPActivity.this, "网络异常，请稍后重试。",Toast.LENGTH_LONG).show();
                        AppLog.d(error.toString());
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            case R.id.apliy_layout:
                clickAlipay();
                break;
            case R.id.chat_layout:
                clickChatpay();
                break;
            case R.id.vip_sharetv:
                Intent intent = new Intent(this, ShareProfitActivity.class);
                startActivity(intent);
                break;
            // Closing the success dialog redraws the page as the member view, because
            // queryPayResult only stored isVip=1 and left the layout unchanged.
            case R.id.dialogclose:
                registerSucessDialogHide();
                initVipLayout();
                break;
        }
    }

    /*
    * 生成支付数据
    * */

    private PayRequest getPayData(String userId) {
        // The invite code is copied straight from code_et and may be empty. The price is
        // VIP_TEST_PRICE when the app config's getIsDebug is true and VIP_PRICE otherwise.
        PayRequest rq = new PayRequest();
        rq.setInvtCode(code_et.getText().toString());
        rq.setPayCategory(6);
        if (ConfigUtil.getAppConfig(this).getIsDebug()) {
            rq.setPayPrice(Constant.VIP_TEST_PRICE);
        } else {
            rq.setPayPrice(Constant.VIP_PRICE);
        }
        rq.setPayType(1);
        rq.setIpAddr("127.0.0.1");
        return rq;
    }

    /**
     * clickAlipay and clickChatpay keep exactly one of the two checkboxes ticked.
     */
    private void clickAlipay() {
        AppLog.d("clickAlipay()");
        alipay_check.setChecked(true);
        chat_check.setChecked(false);
    }


    private void clickChatpay() {
        AppLog.d("clickChatpay()");
        alipay_check.setChecked(false);
        chat_check.setChecked(true);
    }


    private void genPayReq(String prepay_id) {

        // The fields are set before signing, because signParams reads them from req.
        req.appId="YOUR_WECHAT_APP_ID";
        req.partnerId="YOUR_WECHAT_PARTNER_ID";
        req.prepayId=prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr=genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());
        // genAppSign joins these pairs in list order, so this order (appid, noncestr, package,
        // partnerid, prepayid, timestamp) is the order inside the signed string.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
        req.sign = genAppSign(signParams);

        sb.append("sign\n"+req.sign+"\n\n");

        AppLog.d(signParams.toString());
        sendPayReq();
    }
    private void sendPayReq() {

        // Creates the API object with the app id and registers it before sending, then sendReq
        // hands the signed PayReq to the WeChat app.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
        AppLog.d("msgApi.sendReq(req)");
    }

    /**
     * Seconds since the epoch by integer division, e.g. 12345678 ms gives 12345.
     */
    private long genTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds the nonce from 16 SecureRandom bytes passed through MD5.getMessageDigest, so each
     * call yields a new value.
     */
    private String genNonceStr() {
        SecureRandom random = new SecureRandom();
        byte[] seed = new byte[16];
        random.nextBytes(seed);
        return MD5.getMessageDigest(seed);
    }

    /**
     * Joins the pairs as name=value&, adds key= and the API key, and returns the upper-cased MD5
     * digest. For example, pairs appid=A and noncestr=N give appid=A&noncestr=N&key=<api key>
     * before hashing. The local sb shadows the field, so this.sb is named explicitly to record the
     * signed string.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");
        this.sb.append("sign str\n"+sb.toString()+"\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        AppLog.d(appSign);
        return appSign;
    }

    /**
     * Wraps each pair in a tag named after it, e.g. (a,1),(b,2) gives <xml><a>1</a><b>2</b></xml>;
     * values are inserted exactly as they are.
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<"+params.get(i).getName()+">");
            sb.append(params.get(i).getValue());
            sb.append("</"+params.get(i).getName()+">");
        }
        sb.append("</xml>");
        AppLog.d(sb.toString());
        return sb.toString();
    }

    /**
     * Builds the same name=value&…key= string and upper-cased MD5 as genAppSign, but does not
     * record it in the trace buffer.
     */
    private String genPackageSign(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_API_KEY");
        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        AppLog.d("packageSign"+packageSign);
        return packageSign;
    }


    /**
     * Asks the server for the status of trade_no. Success needs the integer code 10000, after
     * which isVip=1 is stored and the success dialog is shown. Any other code shows the response's
     * desc text.
     */
    private void queryPayResult() {
        String userId = SharedPreferencesUtils.getParam(getApplicationContext(), "id", "").toString();
        QueryPayResultRequest rq = new QueryPayResultRequest();
        rq.setTradeNo(trade_no);
        VolleyUtil.getInstance(this).queryPayResult(rq, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    if (response!=null&&response.has("code") &&10000==(response.getInt("code")) ){
                        SharedPreferencesUtils.setParam(VIPActivity.this,"isVip",1);
                        registerSucessDialogShow();
                    }else {
                        Toast.makeText(VIPActivity.this,response.getString("desc"),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VIPActivity.this, "数据异常，请稍后重试。",Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                Toast.makeText(VIPActivity.this, "网络异常，请稍后重试。",Toast.LENGTH_LONG).show();
                AppLog.d(error.toString());
            }
        });
    }


    /**
     * Called once from onCreate, and onDestroy unregisters the same receiver, so the two calls
     * must stay paired.
     */
    public void registerBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_SUCCESS_RECEIVER);
        registerReceiver(paySuccessReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(paySuccessReceiver);
    }

    /**
     * Ignores the intent's contents and runs queryPayResult, which uses whatever trade_no the last
     * preorder stored.
     */
    BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryPayResult();
        }
    };
}
