/*
 * Lets a user reset a forgotten password using a phone number and an SMS code. Typing in the phone
 * field runs mTextWatcher, which makes the get-code button clickable only for a number
 * Validator.isMobile accepts. Tapping that button sends the SMS request and starts a 60-second
 * countdown on mTimer, whose ticks are posted back to the UI thread. The confirm button checks the
 * code and both password fields, hashes the password with MD5Util and sends the reset through
 * VolleyUtil. The screen finishes when the server answers "10000".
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

import com.gc.materialdesign.widgets.Dialog;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.msg.SmsVerificationRequest;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.MD5Util;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    protected final static String TAG = ResetPasswordActivity.class.getName();
    private EditText phoneNumber;
    private Button confirm;
    private EditText passWord;
    private EditText confirm_password;
    private ImageView registerBack;
    private String code;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the code countdown. getTelCode resets it to 60 before scheduling, and each
     * timer tick decrements it on the UI thread.
     */
    private int time = 60;
    /**
     * One Timer serves every countdown started on this screen, so each getTelCode call schedules a
     * new task on the same background thread.
     */
    private Timer mTimer = new Timer();
    /**
     * Built once in initUIAndAction and reused by showAccoutErrorDialog, which sets up its buttons
     * on each call.
     */
    private Dialog acountErrorDialog;

    private TextView getCode;//获验证证码
    private EditText register_et;//输入验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initUIAndAction();
    }

    @Override
    protected void onDestroy() {
        mTimer.cancel(); // the code countdown and its timer thread end with the screen
        super.onDestroy();
    }

    /**
     * Binds the views and routes the back, confirm and get-code views to onClick. The get-code
     * button starts disabled until the watcher sees a valid number.
     */
    public void initUIAndAction() {
        registerBack = (ImageView) findViewById(R.id.register_back);
        phoneNumber = (EditText) findViewById(R.id.login_user_content);
        getCode = (TextView) findViewById(R.id.get_code);
        passWord = (EditText) findViewById(R.id.login_password_content);
        confirm = (Button) findViewById(R.id.confirm_btn);
        confirm_password = (EditText) findViewById(R.id.confirm_et);
        register_et = (EditText) findViewById(R.id.register_content);

        registerBack.setOnClickListener(this);
        getCode.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // This disabled colour is the same one the watcher restores for an invalid number, so the
        // button's colour and clickability stay in step.
        getCode.setTextColor(Color.parseColor("#afb4db"));
        getCode.setClickable(false);
        phoneNumber.addTextChangedListener(mTextWatcher);

        acountErrorDialog = new Dialog(this, null, "该手机号不存在，是否注册？");
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //监听电话号码输入
            String number = phoneNumber.getText().toString();
            boolean isOk = matchNumber(number);
            if (isOk) {
                getCode.setClickable(true);
                getCode.setTextColor(Color.parseColor("#f05528"));
            } else {
                // Complains only once the input reaches 11 characters. For example, "1380013" just
                // stays disabled with no toast, but an 11-character string that Validator rejects
                // shows the check-your-number message.
                if (phoneNumber.getText().length() == 11) {
                    Toast.makeText(
                            ResetPasswordActivity.this,
                            "输入有误,请核对手机号码。",
                            Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setTextColor(Color.parseColor("#afb4db"));
            }
        }
    };

    public boolean matchNumber(final String number) {
        return Validator.isMobile(number);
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

        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure: an empty verification code
     * returns early, then the password must pass Validator.isPassword (the toast describes 6 to 20
     * letters and digits), then the confirmation must match exactly. The request is sent only
     * after all three pass.
     */
    public void confirmClick() {

        String userno = phoneNumber.getText().toString();
        String password = passWord.getText().toString();
        String confirmPassword = confirm_password.getText().toString();
        final String verificationCode = register_et.getText().toString();
        if (TextUtils.isEmpty(verificationCode)) {
            Toast.makeText(ResetPasswordActivity.this, "您输入的验证码不能为空", Toast.LENGTH_LONG).show();
            return;
        }


        if (password.isEmpty() || !Validator.isPassword(password)) {
            Toast.makeText(ResetPasswordActivity.this, "密码必须为6-20位，字母与数字的组合", Toast.LENGTH_LONG).show();
        } else if (confirmPassword.isEmpty() || !password.equals(confirmPassword)) {
            Toast.makeText(ResetPasswordActivity.this, "两次输入的密码不一致请重新输入", Toast.LENGTH_LONG).show();
        } else {
            // The confirmation is compared against the typed text before hashing. The server
            // receives only the MD5Util digest.
            password = MD5Util.MD5(password);
            VolleyUtil.getInstance(this).resetPassword(userno, password, verificationCode, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The message for the response code is looked up before the success check.
                        // A reply without a "code" key throws into the catch below, which shows
                        // the generic data-error toast.
                        String desc = UserConfigure.getRequestRsStr(response.getString("code"));
                        if (response.getString("code").equals("10000")) {
                            ToastUtil.showToast(ResetPasswordActivity.this, "密码修改成功");
                            finish();
                        } else {
                            ToastUtil.showToast(ResetPasswordActivity.this, desc);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ResetPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(ResetPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Sends the SMS request and starts the countdown without waiting for the server's answer, so
     * the countdown also runs when the request fails.
     */
    private void getTelCode() {
        getVerificationCode();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, so every view change is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Trace from time = 60: the first tick fires at once and shows 60 seconds
                        // left. Each later tick, a second apart, shows one less. The tick that
                        // sees 0 re-enables the button and phone field and cancels this task. The
                        // final decrement leaves time at -1 until the next getTelCode resets it.
                        if (time <= 0) {
                            getCode.setClickable(true);
                            getCode.setText("获取验证码");
                            phoneNumber.setEnabled(true);
                            mTimerTask.cancel();
                        } else {
                            getCode.setClickable(false);
                            getCode.setText("剩余" + time + "秒");
                            phoneNumber.setEnabled(false);
                        }
                        time--;
                    }
                });
            }
        };
        // Reset before scheduling, so a run after a finished countdown starts again from 60.
        time = 60;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Sends one SmsVerificationRequest for the current phone text, with type 3, through
     * VolleyUtil. A "10000" code shows a success toast. Any other code shows the text
     * UserConfigure.getRequestRsStr builds from the code and the server's "desc". A parse failure
     * or a network error shows the retry toast. These results never touch the countdown.
     */
    private void getVerificationCode() {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    if (response.getString("code").equals("10000")) {
                        Toast.makeText(ResetPasswordActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ResetPasswordActivity.this, "获取验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
                }
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                Toast.makeText(ResetPasswordActivity.this, "获取验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
            }
        };

        SmsVerificationRequest smsRequest = new SmsVerificationRequest();
        smsRequest.setTel(phoneNumber.getText().toString());
        smsRequest.setType(3);

        VolleyUtil.getInstance(this)
                .smsVerification(smsRequest, responseListener, mErrorListener);

    }

    /**
     * Prepares and shows the phone-not-registered prompt, whose accept button opens
     * RegisterActivity. The non-cancelable flags are set after show, so Back and outside taps
     * don't close it.
     */
    public void showAccoutErrorDialog() {
        acountErrorDialog.addCancelButton("取消");
        acountErrorDialog.setAcceptButton("去注册");
        acountErrorDialog.setLeftAndRightColor(R.color.black, R.color.title_color);
        acountErrorDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRegisterActivity();
            }
        });

        acountErrorDialog.show();
        acountErrorDialog.setCancelable(false);
        acountErrorDialog.setCanceledOnTouchOutside(false);

    }

    private void startRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }
}
