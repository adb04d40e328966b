/*
 * Drives the registration screen: the user enters a phone number, requests an SMS code, then
 * submits that code with a password. A text watcher makes the get-code link clickable only while
 * the number passes Validator.isMobile. Tapping the link sends the SMS request and starts a
 * 60-second countdown on a shared Timer that locks the link and the phone field. Submitting checks
 * the code and password, hashes the password with MD5 and sends it with a device UUID through
 * VolleyUtil, closing the screen on success. The activity itself is the click listener for every
 * button.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.msg.SmsVerificationRequest;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.DeviceUuidFactory;
import com.beldetro.single.util.MD5Util;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "RegisterActivity";
	private TextView getCode;
	private EditText phoneNumber,passWord;
	private String code;
	private TextView xieyi;
	private Button register;
	/**
	 * Seconds left in the SMS countdown; reset to 60 on each request and decremented once per tick
	 * on the UI thread.
	 */
	private int time = 60;
	private TimerTask mTimerTask;
	/**
	 * One Timer serves the activity's whole lifetime. Each countdown schedules a new task on it
	 * and cancels only that task, so the timer stays usable for the next request until onDestroy.
	 */
	private Timer mTimer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel(); // the code countdown and its timer thread end with the screen
		super.onDestroy();
	}
	private ImageView RegisterBack;
	
	private void setListener() {
		RegisterBack.setOnClickListener(this);
		getCode.setOnClickListener(this);
		register.setOnClickListener(this);
		phoneNumber.addTextChangedListener(mTextWatcher);
        findViewById(R.id.user_agreement).setOnClickListener(this);
		// The link starts unclickable until the watcher sees a valid number.
		getCode.setClickable(false);
		getCode.setTextColor(Color.parseColor("#afb4db"));
	}

	private void initView() {
		RegisterBack = (ImageView) findViewById(R.id.register_back);
		xieyi = (TextView) findViewById(R.id.user_agreement);
		xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phoneNumber = (EditText) findViewById(R.id.login_user_content);
		passWord = (EditText) findViewById(R.id.login_password_content);
		getCode = (TextView) findViewById(R.id.get_code);
		register = (Button) findViewById(R.id.user_register);
	}

    private void startWebRuleActivity() {
        Intent intent = new Intent(this, WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, "file:///android_asset/user_agreement.html");
        intent.putExtra(WebRuleActivity.TITLE, "用户协议");
        startActivity(intent);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.user_register:
			register();
			break;
		case R.id.get_code:// 获取验证码
			getTelCode();
			break;
        case R.id.user_agreement:
            startWebRuleActivity();
            break;
		default:
			break;
		}
	}
	/**
	 * Checks run in this order: an empty code stops first, then an empty password or one
	 * Validator.isPassword rejects. The phone number is not checked again here.
	 */
	private void register(){
        EditText edit = (EditText) findViewById(R.id.register_content);
        String verificationCode = edit.getText().toString();
		if (TextUtils.isEmpty(verificationCode)) {
			Toast.makeText(this, "您输入的验证码不能为空", Toast.LENGTH_LONG).show();
			return;
        } else {
            String phoneStr = phoneNumber.getText().toString();
            String passStr = passWord.getText().toString();
            if (passStr.isEmpty() || !Validator.isPassword(passStr)) {
                Toast.makeText(this, "密码必须为6-20位，字母与数字的组合", Toast.LENGTH_LONG).show();
                return;
            } else {
                // Only the MD5 hash of the password is sent, never the typed text.
                passStr = MD5Util.MD5(passStr);
            }

            Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Log.e(TAG, "register response data: " + response.toString());
                    try {
                        // The string code 10000 marks success, and UserConfigure turns any other
                        // code into a message. A missing code field throws into the catch, which
                        // prints the trace without a toast.
                        if (response.getString("code").equals("10000")) {
                            ToastUtil.showToast(RegisterActivity.this, "恭喜您，注册成功。");
                            finish();
                        } else {
                            Toast.makeText(RegisterActivity.this, UserConfigure.getRequestRsStr(response.getString("code")), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener mErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Log.e(TAG, "register errorresponse data: " + error.toString());
                    Toast.makeText(RegisterActivity.this, "注册失败，请稍后再试...", Toast.LENGTH_LONG).show();
                }
            };
            // The dialog is shown just before sending, and both listeners above dismiss it first.
            ProgressDialogUtil.getInstance().showProgressDialog(this);
            VolleyUtil.getInstance(this).register(phoneStr, passStr, getUUID(), verificationCode, response, mErrorListener);
        }
	}

	
	/**
	 * The SMS request is sent before the countdown starts, and the countdown runs whether or not
	 * that request later succeeds.
	 */
	private void getTelCode(){
		getVerificationCode();
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Timer ticks run on the timer's own thread, so view changes are posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Trace: ticks at 0 s through 59 s show 60 down to 1 and keep the link and
						// phone field locked. At 60 s time is 0, so the link and field are
						// re-enabled and this task is cancelled.
						if(time<=0){
							getCode.setClickable(true);
							getCode.setText("获取验证码");
							phoneNumber.setEnabled(true);
							mTimerTask.cancel();
						}else{
							getCode.setClickable(false);
							getCode.setText("剩余" + time + "秒");
							phoneNumber.setEnabled(false);
						}
						time--;
					}
				});
				
			}
		};
		// Reset before scheduling, so a new request after a finished countdown starts again from
		// 60.
		time = 60;
		// There is no initial delay: the first tick runs at once and locks the link right away,
		// then the task repeats every 1000 ms.
		mTimer.schedule(mTimerTask, 0, 1000);
	}
	
	/**
	 * Recomputes the link state after every edit from the full field text, not from the changed
	 * range.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			String number = phoneNumber.getText().toString();
			if(Validator.isMobile(number)){
				AppLog.d("afterTextChanged getCode button set clickable.");
				getCode.setClickable(true);
				getCode.setTextColor(Color.parseColor("#f05528"));
				
			}else{
				// A toast appears only when the length is exactly 11 and the number is still
				// invalid, so partial input is not flagged.
				if(phoneNumber.getText().length() == 11){
					Toast.makeText(RegisterActivity.this, "输入有误,请核对手机号码。", Toast.LENGTH_SHORT).show();
				}
				getCode.setClickable(false);
				getCode.setTextColor(Color.parseColor("#afb4db"));
			}
		}
	};

	
	/**
	 * Sends the SMS code request for the current phone number with type 2. Results are reported
	 * only through toasts and never touch the countdown.
	 */
	private void getVerificationCode(){
		Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, "register response data: " + response.toString());
				try {
					if(response.getString("code").equals("10000")){
						Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
					} else {
						// Failure codes are mapped together with the server's desc text; a missing
						// field throws into the catch, which shows the generic failure toast.
						Toast.makeText(RegisterActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "register errorresponse data: " + error.toString());
				Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
			}
        };

        SmsVerificationRequest request = new SmsVerificationRequest();
        request.setTel(phoneNumber.getText().toString());
        request.setType(2);
        VolleyUtil.getInstance(this).smsVerification(request, response, mErrorListener);
	}
    /**
     * Returns the device UUID from DeviceUuidFactory as a string; it is sent with the registration
     * request.
     */
    private String getUUID() {
        DeviceUuidFactory duFactory = new DeviceUuidFactory(this);
        AppLog.d(duFactory.getDeviceUuid().toString());
        return  duFactory.getDeviceUuid().toString();
    }
}
