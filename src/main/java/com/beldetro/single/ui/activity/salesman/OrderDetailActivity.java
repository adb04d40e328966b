/*
 * Loads one order from the server and shows it as a detail screen whose action button changes with
 * the order's status. onCreate starts an asynchronous fetch; its success callback stores the
 * parsed order in mOrderInfo and calls initData, which fills the views and then initOrderStatus,
 * which sets the action button. Pressing that button goes through handleStatusEvent to picking up
 * the goods, a payment QR code, or the sign screen. While the QR dialog is open, a Timer checks
 * the payment result, and closing the dialog or the screen stops it. Returning from the sign or
 * goods-edit screen fetches the order again.
 */
package com.beldetro.single.ui.activity.salesman;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ConfigUtil;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.DateUtil;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.view.IOSDialog;
import com.beldetro.single.view.OkDialog;
import com.beldetro.single.view.QRcodeDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Assigned in initData from the layout, so they are only set once an order has loaded.
     */
    private TextView goodnametv, goodweighttv, isDaoPaytv, payfeetv;
    protected static final String TAG = OrderDetailActivity.class.getSimpleName();
    /**
     * Created anew in initData on every load; productQRcode and checkPayResult show and dismiss
     * it.
     */
    private QRcodeDialog qrcodeDialog;
    /**
     * Null until the first successful getOrderDetail response; each re-fetch replaces it with a
     * newly parsed object.
     */
    private OrderInfo mOrderInfo;
    private OkDialog okDialog;
    /**
     * Lets onRequestPermissionsResult tell this app's call-permission reply apart from others
     * passed on to super.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 110;
    // 轮询支付结果的定时器，生成二维码时创建，界面销毁时取消
    private Timer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getOrderDetail only queues a request, so initView wires its listeners at once, while
        // initData runs later from the response callback.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_order_activity);
        getOrderDetail();
        initView();
    }

    @Override
    protected void onDestroy() {
        // polling must not outlive the screen
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Maps the status to a label and sets up the submit_order button. For example,
     * DELIVERY_FRAGMENT with isToPay 1 shows "待签收" and a visible "客户签收" button. For ARRIVE_STATION
     * the button keeps the layout's default visibility; SIGN and any unmatched status hide it.
     */
    private void initOrderStatus() {
        TextView statusTextView = (TextView) findViewById(R.id.order_status);
        Button changeStatusBtn = (Button) findViewById(R.id.submit_order);
        changeStatusBtn.setOnClickListener(onClickListener);
        mOrderInfo.getStatus();
        if (mOrderInfo.getStatus() == Constant.OrderStatus.PENDING_ORDER.getStatus()) {
            //待取件
            statusTextView.setText("待取件");
            changeStatusBtn.setText("收货");
            // The goods re-entry button is shown only while the order waits for pickup.
            findViewById(R.id.reset).setVisibility(View.VISIBLE);
            changeStatusBtn.setVisibility(View.VISIBLE);
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.NON_PAYMENT_ORDER.getStatus()) {
            //待付款
            statusTextView.setText("待付款");
            changeStatusBtn.setVisibility(View.GONE);
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.ARRIVE_STATION.getStatus()) {
            //到达站点
            statusTextView.setText("到达站点");
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.DELIVERY_FRAGMENT.getStatus()) {
            //待签收
            statusTextView.setText("待签收");
            // isToPay 1 marks payment on delivery; in that case handleStatusEvent may generate a
            // payment QR code before signing.
            if (mOrderInfo.getIsToPay() == 1) {
                changeStatusBtn.setText("客户签收");
            } else {
                changeStatusBtn.setText("签收");
            }
            changeStatusBtn.setVisibility(View.VISIBLE);
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.SIGN.getStatus()) {
            //已签收
            statusTextView.setText("已签收");
            changeStatusBtn.setVisibility(View.GONE);
        } else {
            changeStatusBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills every detail view from the order and creates the dialogs. It must run before any
     * button that reads the dialogs or the fee detail is pressed.
     */
    @SuppressLint("SetTextI18n")
    private void initData(OrderInfo mOrder) {

        // A null order closes the screen after a toast, so nothing below runs without data.
        if (mOrder == null) {
            Toast.makeText(this, "获取订单详情失败，请稍后重试。", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 设置dialog
        qrcodeDialog = new QRcodeDialog(this);
        // Uses the mOrderInfo field rather than the parameter; when called from getOrderDetail
        // both refer to the same object.
        qrcodeDialog.setmOrderInfo(mOrderInfo);
        // Any way the QR dialog closes (paid, expired or closed by the user) cancels polling.
        // Setting timer back to null lets productQRcode start a new timer next time.
        qrcodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        });
        okDialog = new OkDialog(this);
        // Replaces the shared listener that initView set on the back button with one that only
        // finishes.
        findViewById(R.id.orderinfo_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String fromAddress;
        // An address may hold parts joined by "&". The first two are shown with a space, e.g.
        // "A&B&C" becomes "A B"; an empty part after the "&" is kept, so "A&" becomes "A ".
        if(mOrder.getFromAddress().contains("&")){
            String[] froms = mOrder.getFromAddress().split("&", -1);
            fromAddress = froms[0] + " " + froms[1];
        } else {
            fromAddress = mOrder.getFromAddress();
        }
        ((TextView) findViewById(R.id.send_address)).setText(fromAddress);
        String toAddress;
        if(mOrder.getToAddress().contains("&")){
            String[] tos = mOrder.getToAddress().split("&", -1);
            toAddress = tos[0] + " " + tos[1];
        } else {
            toAddress = mOrder.getToAddress();
        }
        ((TextView) findViewById(R.id.recipient_address)).setText(toAddress);
        ((TextView) findViewById(R.id.from_user_tv)).setText(mOrder.getFromName());
        ((TextView) findViewById(R.id.send_phone_number)).setText(mOrder.getFromTel());
        ((TextView) findViewById(R.id.recipient_user_tv)).setText(mOrder.getToName());
        ((TextView) findViewById(R.id.recipient_phone_number)).setText(mOrder.getToTel());
        goodnametv = (TextView) findViewById(R.id.good_name);
        goodnametv.setText(mOrder.getGoodName());
        goodweighttv = (TextView) findViewById(R.id.good_weight);
        goodweighttv.setText(mOrder.getWeight() + "kg");
        isDaoPaytv = (TextView) findViewById(R.id.is_arrive_pay);
        // Only 0 shows "否"; any other value shows "是".
        isDaoPaytv.setText(mOrder.getIsToPay() == 0 ? "否" : "是");
        ((TextView) findViewById(R.id.distance_fee)).setText("+" + mOrder.getFeeDetail().getGoodsFee());
        ((TextView) findViewById(R.id.goods_fee_increase)).setText("+" + mOrder.getFeeDetail().getGoodsFeeIncrease());
        ((TextView) findViewById(R.id.vip_minus_fee)).setText("-" + mOrder.getFeeDetail().getVipMinusFee());
        payfeetv = (TextView) findViewById(R.id.pay_fee);
        // Concatenating with "" turns the numeric fee into text.
        payfeetv.setText("" + mOrder.getFeeDetail().getPayFee());
        // 保险费
        ((TextView) findViewById(R.id.instancefeetv)).setText("" + mOrder.getFeeDetail().getInsuranceFee());
        // 订单相关
        ((TextView) findViewById(R.id.orderno)).setText(mOrder.getOrderNo());
        ((TextView) findViewById(R.id.order_type)).setText(mOrder.getOrderType() == 1 ? "闪电送" : "普通快递");
        ((TextView) findViewById(R.id.order_createtimeme)).setText(DateUtil.getDateTimeFormat(mOrder.getCreateDate()));
        ((TextView) findViewById(R.id.catch_time))
                .setText(mOrder.getWillDate() == 0 ? "立即取件" : DateUtil.getDateTimeFormat(mOrder.getWillDate()));

        // Runs last, and reads the mOrderInfo field, so the field must already be set.
        initOrderStatus();
    }

    /**
     * Registers the shared click handler; submit_order is registered later in initOrderStatus,
     * once the status is known.
     */
    private void initView() {
        // 设置监听器
        findViewById(R.id.orderinfo_back).setOnClickListener(onClickListener);
        findViewById(R.id.call_img_btn).setOnClickListener(onClickListener);
        findViewById(R.id.nav_img_btn).setOnClickListener(onClickListener);
        findViewById(R.id.reset).setOnClickListener(onClickListener);

    }

    /**
     * 重新填写物品描述
     */
    public void startResetGoodDetail() {
        // Request code 118 makes onActivityResult reload the order when that screen returns.
        Intent intent = new Intent();
        intent.putExtra("mOrder", mOrderInfo);
        intent.setClass(OrderDetailActivity.this, ResetGooddetailActivity.class);
        startActivityForResult(intent, Constant.StartActivityCode.RESET_GOOD_DETAIL);
    }

    /** 显示打电话dialog，让用户选择给发件人还是收件人打 */
    private void showCallDialog() {
        // The first item is the sender's phone and the second the recipient's; iosDialogListener
        // dials whichever is picked.
        IOSDialog iosdialog = new IOSDialog(this);
        iosdialog.setItemText(mOrderInfo.getFromTel(), mOrderInfo.getToTel());
        iosdialog.setListener(iosDialogListener);
        iosdialog.show();
    }

    /**
     * One handler for all buttons, dispatched on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Until an order has loaded, only back works.
            if (mOrderInfo == null && view.getId() != R.id.orderinfo_back) {
                Toast.makeText(OrderDetailActivity.this, "订单详情尚未获取，请稍后重试。", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (view.getId()) {
                // 返回
                case R.id.orderinfo_back:
                    finish();
                    break;
                // 重新填写物品信息
                case R.id.reset:
                    startResetGoodDetail();
                    break;
                // 打电话
                case R.id.call_img_btn:
                    // From API 23 the call permission must be granted at runtime, so it is checked
                    // first; on older versions it is granted at install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        callPermssion();
                    } else {
                        showCallDialog();
                    }
                    break;
                // 导航 到指定任务
                case R.id.nav_img_btn:
                    Intent intent = new Intent(OrderDetailActivity.this, SalesmanGpsLocalActivity.class);
                    intent.putExtra("mOrder", mOrderInfo);
                    startActivity(intent);
                    break;
                // 点击提交，处理订单状态
                case R.id.submit_order:
                    handleStatusEvent();
                    break;
                default:
                    break;
            }
        }
    };

    IOSDialog.IOSDialogListener iosDialogListener = new IOSDialog.IOSDialogListener() {

        @Override
        public void item1(String fromTel) {
            PhoneUtil.callPhone(OrderDetailActivity.this, fromTel);
        }

        @Override
        public void item2(String receiveTel) {
            PhoneUtil.callPhone(OrderDetailActivity.this, receiveTel);
        }

    };

    /**
     * Only pending pickup and awaiting-signature statuses trigger an action; the other branches do
     * nothing.
     */
    private void handleStatusEvent() {
        // 处理订单状态按钮点击事件
        // 待取货
        if (mOrderInfo.getStatus() == Constant.OrderStatus.PENDING_ORDER.getStatus()) {
            // 接取订单
            receiveOrderGood();
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.NON_PAYMENT_ORDER.getStatus()) {

        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.ARRIVE_STATION.getStatus()) {

        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.DELIVERY_FRAGMENT.getStatus()) {
            // 根据是否代收
            if (mOrderInfo.getIsToPay() == 1 && mOrderInfo.getIsPaying() == 0) {
                // Pay-on-delivery orders not yet in payment get a QR code. For example, isToPay 1
                // with isPaying 1, or isToPay 0, goes straight to signing.
                productQRcode();
            } else {
                // 否则直接签收
                startSignActivity();
            }
        } else if (mOrderInfo.getStatus() == Constant.OrderStatus.SIGN.getStatus()) {

        }
    }

    /**
     * Request code 117 makes onActivityResult send list flag 5 and reload the order.
     */
    private void startSignActivity() {
        Intent intent = new Intent(OrderDetailActivity.this, SignOrderActivity.class);
        intent.putExtra("orderinfo", mOrderInfo);
        startActivityForResult(intent, Constant.StartActivityCode.SIGN_ORDER_ACTIVITY);
    }

    /**
     * Sends the order id to the pickup endpoint. The server's desc is toasted whatever the code;
     * only code "10000" sends list flag 2 and closes. Network errors are only logged.
     */
    private void receiveOrderGood() {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("orderId", mOrderInfo.getId());
        VolleyUtil.getInstance(this).ReceiptExpressLightning(parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                try {
                    Toast.makeText(OrderDetailActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
                    if(response.getString("code").equals("10000")){
                        sendChangeMylistBrodcastIntent(2);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(error.toString());
            }
        });
    }

    /**
     * 发送广播，通知订单列表更新
     */
    private void sendChangeMylistBrodcastIntent(int changeFlag) {
        // Receivers must listen for this action and read the extra under this key, both
        // named in Constant.
        Intent intent = new Intent(Constant.IntentFilter.CHANGE_MYORDERLIST);
        intent.putExtra(Constant.IntentPutFlag.CHANGE_FLAG, changeFlag);
        sendBroadcast(intent);
    }

    /**
     * 通过网络去获取 order 详情
     *
     */
    private void getOrderDetail() {
        // Only the id of the GrabInfo passed under "order" is used; all shown data comes from the
        // server response. Called from onCreate and again after returning from the sign and
        // goods-edit screens.
        AppLog.d(TAG + "getOrderDetail()");
        GrabInfo mOrder = (GrabInfo) getIntent().getSerializableExtra("order");
        // 得到客户端本地的数据，之后需要更新一些数据
        VolleyUtil.getInstance(this).getOrderDetail(mOrder.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                try {
                    // "10000" is the success code checked across all responses in this activity.
                    if (response.getString("code").equals("10000")) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Gson maps the "data" object onto OrderInfo fields by name.
                        mOrderInfo = new Gson().fromJson(jsonObject.toString(), OrderInfo.class);
                        initData(mOrderInfo);
                    } else {
                        // On a non-success code the screen stays open without order data.
                        Toast.makeText(OrderDetailActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OrderDetailActivity.this, "该订单数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OrderDetailActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                // A network failure closes the screen, since there is no order to show.
                finish();
            }
        });
    }

    /**
     * Android 6.0以上申请权限
     */
    public void callPermssion() {
        // If the permission is missing, the reply arrives later in onRequestPermissionsResult,
        // which opens the dialog only when it is granted.
        if (PhoneUtil.notPermission(Manifest.permission.CALL_PHONE, this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            showCallDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty result array means the request was interrupted, so it is treated as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallDialog();
            } else {
                Toast.makeText(OrderDetailActivity.this, "请您在设置中打开裹裹的电话权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the order reloads even when the started screen was
        // cancelled.
        switch (requestCode) {
            // 签收后更新 订单信息
            case Constant.StartActivityCode.SIGN_ORDER_ACTIVITY:
                sendChangeMylistBrodcastIntent(5);
                getOrderDetail();
                break;
            case Constant.StartActivityCode.RESET_GOOD_DETAIL:
                // 重新填写物品信息后更新
                getOrderDetail();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Requests a face-to-face payment QR code for the order. On success it shows the dialog and
     * starts polling.
     */
    private void productQRcode() {
        float price;
        // When the app config is in debug mode, a fixed amount of 0.1 is requested instead of the
        // order's pay fee.
        if (ConfigUtil.getAppConfig(this).getIsDebug()) {
            price = 0.1F;
        } else {
            price = mOrderInfo.getFeeDetail().getPayFee();
        }
        VolleyUtil.getInstance(this).payAlipayOrderFace(mOrderInfo.getOrderNo(), price,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(TAG + "productQRcode:" + response.toString());
                        try {
                            if (response.getString("code").equals("10000")) {
                                // The "data" string is handed to the dialog to render as the QR
                                // image.
                                qrcodeDialog.setImgView(response.getString("data"));
                                qrcodeDialog.show();
                                // 每5秒轮询一次支付结果
                                if (timer == null) {
                                    timer = new Timer(true);
                                    // Runs on a daemon timer thread with no initial delay and a
                                    // 5000 ms period, so the first check happens at once and then
                                    // every 5 seconds until cancelled.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            checkPayResult();
                                        }
                                    }, 0, 5000L);
                                }
                            } else if (response.getString("code").equals("30013")) {
                                // Code "30013" skips the QR code and goes straight to the sign
                                // screen.
                                startSignActivity();
                            } else {
                                ToastUtil.showToast(OrderDetailActivity.this, "生成二维码失败");
                            }
                        } catch (Exception e) {
                            AppLog.e(e.getMessage());
                            ToastUtil.showToast(OrderDetailActivity.this, "生成二维码失败");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(OrderDetailActivity.this, "生成二维码失败");
                    }
                });
    }

    private void checkPayResult() {
        // Called on every timer tick. On code "10000", dismissing the QR dialog also cancels the
        // timer through its dismiss listener before the OK dialog opens. On "20016" the payment
        // has expired and the dialog closes. Any other code, exception or error is ignored, so
        // polling simply tries again on the next tick.
        VolleyUtil.getInstance(this).getPayFaceResult(mOrderInfo.getOrderNo(), new Response.Listener<JSONObject>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(TAG + "getPayFaceResult:" + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {
                        // 支付成功
                        qrcodeDialog.dismiss();
                        okDialog.show();
                    } else if (response.getString("code").equals("20016")) {
                        ToastUtil.showToast(OrderDetailActivity.this, "订单支付已过期,请重新发起支付");
                        qrcodeDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
