/*
 * Lets a user reset the payment password with an SMS code. initUIAndAction wires the views, fills
 * the phone field from the saved "username" preference and enables the get-code button. A get-code
 * click sends the SMS request and starts a one-second countdown that blocks the button for 60
 * seconds. The confirm click validates the inputs in order before sending the new password with
 * the code. Both server calls pass type value 3 and treat a "code" of "10000" as success,
 * otherwise showing a message built from the reply's code and desc. The countdown state (time,
 * mTimer, mTimerTask) is shared by getTelCode and the timer task.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.KYBaseDialog;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.msg.SmsVerificationRequest;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPayPdActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = ResetPayPdActivity.class.getName();
    private TextView phoneNumber;
    private EditText register_et, passWord, confirm_password;
    private TextView getCode;
    private ImageView RegisterBack;
    private Button confirm;
    /**
     * Seconds left in the code countdown; getTelCode resets it to 60 before each run and the timer
     * task counts it down.
     */
    private int time = 60;
    /**
     * One Timer for the life of the screen; a fresh TimerTask is scheduled on it for each get-code
     * click, and only onDestroy cancels the Timer itself.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private String code;
    /**
     * Built once here with a fixed message; showAccoutErrorDialog adds its buttons and shows it,
     * so that method needs initUIAndAction to have run first.
     */
    private KYBaseDialog acountErrorKYBaseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_paypassword);
        initUIAndAction();
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel(); // the code countdown and its timer thread end with the screen
        super.onDestroy();
    }

    public void initUIAndAction() {
        RegisterBack = (ImageView) findViewById(R.id.register_back);
        phoneNumber = (TextView) findViewById(R.id.login_user_content);
        getCode = (TextView) findViewById(R.id.get_code);
        passWord = (EditText) findViewById(R.id.login_password_content);
        confirm = (Button) findViewById(R.id.confirm_btn);
        confirm_password = (EditText) findViewById(R.id.confirm_et);
        register_et = (EditText) findViewById(R.id.register_content);

        RegisterBack.setOnClickListener(this);
        getCode.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // The button starts enabled and highlighted without checking the saved number.
        getCode.setClickable(true);
        getCode.setTextColor(Color.parseColor("#f05528"));

        acountErrorKYBaseDialog = new KYBaseDialog(this, null, "该手机号不存在，是否注册？");

        // A missing preference yields "", which confirmClick then rejects as an empty phone
        // number.
        String usename = SharedPreferencesUtils.getParam(this, "username", "").toString();
        phoneNumber.setText(usename);
    }

    /**
     * 监测手机号输入格式
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check reads the phone view, not the Editable passed in, so it validates whatever
            // that view holds when watched text changes.
            String number = phoneNumber.getText().toString();
            boolean isOk = matchNumber(number);
            if (isOk) {
                getCode.setClickable(true);
                getCode.setTextColor(Color.parseColor("#f05528"));
            } else {
                // The format toast appears only at exactly 11 characters, so shorter partial input
                // just disables the button silently.
                if (phoneNumber.getText().length() == 11) {
                    Toast.makeText(ResetPayPdActivity.this, "您输入的手机号格式不正确", Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    };

    /**
     * 正则匹配手机号
     *
     * @param phoneNumber 待校验的号码
     * @return 是否为手机号码的布尔值
     */
    public boolean matchNumber(String phoneNumber) {
        return Validator.isMobile(phoneNumber);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.confirm_btn:
                confirmClick();
                break;
            case R.id.get_code:
                getTelCode();
                break;
            default:
                break;
        }
    }

    /**
     * 确认按钮点击，校验输入后提交新支付密码
     */
    public void confirmClick() {
        String userno = phoneNumber.getText().toString();
        String password = passWord.getText().toString();
        String confirmPassword = confirm_password.getText().toString();
        String verificationCode = register_et.getText().toString();

        // Checks run in order and stop at the first failure: phone, code, new password present,
        // new password exactly 6 characters, confirmation present, then both passwords equal. For
        // example "123456" with confirmation "123465" passes the length check and stops on the
        // mismatch toast.
        if (TextUtils.isEmpty(userno)) {
            Toast.makeText(ResetPayPdActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(verificationCode)) {
            Toast.makeText(ResetPayPdActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
        } else if (password.isEmpty()) {
            Toast.makeText(ResetPayPdActivity.this, "请输入新密码", Toast.LENGTH_LONG).show();
        } else if (password.length() != 6){
            Toast.makeText(ResetPayPdActivity.this, "密码必须为6位数字", Toast.LENGTH_LONG).show();
        } else if (confirmPassword.isEmpty()) {
            Toast.makeText(ResetPayPdActivity.this, "请输入确认密码", Toast.LENGTH_LONG).show();
        } else if (confirmPassword.isEmpty() || !password.equals(confirmPassword)) {
            Toast.makeText(ResetPayPdActivity.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_LONG).show();
        } else {
            // The phone number is not sent here; the call gets null first, then the new password,
            // the SMS code and type 3.
            VolleyUtil.getInstance(this).managePayPassword(null,
                    password,
                    verificationCode,
                    3,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("code").equals("10000")) {
                                    ToastUtil.showToast(ResetPayPdActivity.this, "密码修改成功");
                                    finish();
                                } else {
                                    // A non-success code shows the message built by UserConfigure
                                    // from the reply's code and desc, and the screen stays open
                                    // for another try.
                                    ToastUtil.showToast(ResetPayPdActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ResetPayPdActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(ResetPayPdActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * 获取验证码
     */
    private void getTelCode() {
        // The SMS request goes out first, and the countdown starts whatever its result; a failed
        // request only shows a toast asking to request again.
        getVerificationCode();
        // 按钮向服务器发送指令时点击无效；
        mTimerTask = new TimerTask() {

            // java.util.Timer runs this on its own background thread, so the view changes are
            // posted to the UI thread.
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Trace from time = 60: the tick at 0 ms shows 60 and leaves 59, and each
                        // later second shows one less. The tick at 60 s sees 0, re-enables the
                        // button, restores its label and cancels this task, leaving time at -1.
                        if (time <= 0) {
                            getCode.setClickable(true);
                            getCode.setText("获取验证码");
                            mTimerTask.cancel();
                        } else {
                            getCode.setClickable(false);
                            getCode.setText("剩余" + time + "秒");
                        }
                        time--;
                    }
                });
            }
        };
        // Resetting before scheduling makes the first tick, at delay 0, show the full 60 seconds.
        time = 60;
        mTimer.schedule(mTimerTask, 0, 1000);

    }

    // 用户获取验证码
    private void getVerificationCode() {

        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {
                        Toast.makeText(ResetPayPdActivity.this, "发送成功，请注意查收", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ResetPayPdActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPayPdActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(ResetPayPdActivity.this, "请重新获取", Toast.LENGTH_LONG).show();
            }
        };
        SmsVerificationRequest smsRequest = new SmsVerificationRequest();
        // The number comes from the phone view, which initUIAndAction filled from preferences.
        smsRequest.setTel(phoneNumber.getText().toString());
        smsRequest.setType(3);
        VolleyUtil.getInstance(this).smsVerification(smsRequest, response, mErrorListener);
    }

    public void showAccoutErrorDialog() {
        acountErrorKYBaseDialog.addCancelButton("取消");
        acountErrorKYBaseDialog.addAcceptButton("去注册");
        acountErrorKYBaseDialog.setLeftAndRightColor(com.beldetro.single.R.color.black, com.beldetro.single.R.color.title_color);

        acountErrorKYBaseDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });
        acountErrorKYBaseDialog.show();

        // These Dialog settings keep the back key and a tap outside the dialog from dismissing it.
        acountErrorKYBaseDialog.setCancelable(false);
        acountErrorKYBaseDialog.setCanceledOnTouchOutside(false);
    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

}
