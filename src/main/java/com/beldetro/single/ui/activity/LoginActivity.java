/*
 * Runs a login screen with two modes: password login (loginType 2) and SMS-code login (loginType
 * 3), switched by the two tabs. login() reads the fields for the current mode and sends them
 * through VolleyUtil. On response code "10000" it stores the returned prices, address and token in
 * preferences and in UserConfigure's header map, then calls authentication(). authentication()
 * fetches the user record and admits only the courier role: it saves the profile, opens
 * MainActivity when needed and starts GPS. The code button drives a per-second countdown on one
 * Timer that onDestroy cancels, and two text watchers check the phone numbers as they are typed.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.msg.SmsVerificationRequest;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.GpsUtil;
import com.beldetro.single.util.MD5Util;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.Validator;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = "LoginActivity";
	private ImageView loginBack;
	private RelativeLayout passwordLogin;
	private RelativeLayout codeLogin;
	private ImageView passwordImageView;
	private ImageView codeImageView;
	private LinearLayout passwordLayout;
	private LinearLayout codeLayout;
	private TextView register;
	private EditText phoneNumber;
	private TextView getCode;
	/**
	 * Seconds left in the SMS countdown; getTelCode resets it to 60 and each tick shows it and
	 * then decrements it.
	 */
	private int time = 60;
	private Timer mTimer = new Timer();
	/**
	 * The task currently scheduled; the tick cancels itself through this field once time reaches
	 * zero.
	 */
	private TimerTask mTimerTask;
	private Button login;
	private TextView QQtv;
	private TextView chattv;
	private LinearLayout register_layout;
	private LinearLayout reminder_layout;
	private Dialog passwordErrorDialog;
	private Dialog accoutErrorDialog;
	private EditText userNameET;
	/**
	 * Mode passed to the server with the login request: 2 for password, 3 for SMS code, set by
	 * showPasswordLayout and showCodeLayout.
	 */
	private int loginType = 2;
	/**
	 * Filled by login() and read again by authentication(), which saves it as the remembered user
	 * name.
	 */
	private String username;
	private TextView forget_tv;
	private String code;
	private EditText et_code;
	// 编辑手机号
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Enables the code button only for a number Validator accepts. The toast fires only at
		// exactly 11 characters, so a 10-digit partial entry disables the button silently, while a
		// wrong 11-digit entry warns and disables it.
		public void afterTextChanged(Editable s) {
			String number = phoneNumber.getText().toString();
			boolean isOk = Validator.isMobile(number);
			if (isOk) {
				getCode.setClickable(true);
				getCode.setTextColor(Color.parseColor("#f05528"));
			} else {
				if (phoneNumber.getText().length() == 11) {
					Toast.makeText(LoginActivity.this, "输入的号码有误,请核对号码。", Toast.LENGTH_SHORT)
							.show();
				}
				getCode.setClickable(false);
				getCode.setTextColor(Color.parseColor("#afb4db"));
			}
		}
	};
	private UMShareAPI mShareAPI = null;

	/**
	 * Authorization callbacks handed to UMShareAPI; onComplete logs only the key set of the
	 * returned map, not its values.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "Authorize succeed",
					Toast.LENGTH_SHORT).show();
			Log.e("user info :" + action, "user info:" + data.keySet());
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize fail",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 输入用户名
	private TextWatcher userNameETWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Only warns about a wrong 11-character number; unlike the phone watcher it never blocks
		// the login button.
		public void afterTextChanged(Editable s) {
			String number = userNameET.getText().toString();
			boolean isOk = Validator.isMobile(number);
			if (!isOk && number.length() == 11) {
				Toast.makeText(LoginActivity.this, "输入有误,请核对手机号码。", Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mShareAPI = UMShareAPI.get(LoginActivity.this);
		// initView must run first because setListener dereferences every view it finds.
		initView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		mTimer.cancel(); // the code countdown and its timer thread end with the screen
		super.onDestroy();
	}

	private void initView() {
		passwordLogin = (RelativeLayout) findViewById(R.id.login_password);
		codeLogin = (RelativeLayout) findViewById(R.id.login_code);
		passwordImageView = (ImageView) findViewById(R.id.login_password_image);
		codeImageView = (ImageView) findViewById(R.id.login_code_image);
		passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
		codeLayout = (LinearLayout) findViewById(R.id.code_layout);
		register = (TextView) findViewById(R.id.register_user);
		loginBack = (ImageView) findViewById(R.id.login_back);
		phoneNumber = (EditText) findViewById(R.id.code_user_content);
		userNameET = (EditText) findViewById(R.id.login_user_content);
		getCode = (TextView) findViewById(R.id.login_get_code);
		login = (Button) findViewById(R.id.user_login);
		QQtv = (TextView) findViewById(R.id.qqtv);
		chattv = (TextView) findViewById(R.id.chattv);
		register_layout = (LinearLayout) findViewById(R.id.register_layout);
		reminder_layout = (LinearLayout) findViewById(R.id.reminder_layout);
		forget_tv = (TextView) findViewById(R.id.forget_tv);
		et_code = (EditText) findViewById(R.id.et_code);
		// Both failure dialogs are built once here and reused for every failed attempt.
		passwordErrorDialog = new Dialog(this, "登录失败！", "密码有误，找回密码或重新输入");

		accoutErrorDialog = new Dialog(this, "登录失败！", "账号不存在，请重新输入或注册新账号");
	}

	private void setListener() {

		passwordLogin.setOnClickListener(this);
		codeLogin.setOnClickListener(this);
		register.setOnClickListener(this);
		loginBack.setOnClickListener(this);
		phoneNumber.addTextChangedListener(mTextWatcher);
		userNameET.addTextChangedListener(userNameETWatcher);
		getCode.setOnClickListener(this);
		// setOnClickListener makes a view clickable again, so disabling the button has to come
		// after it; the phone watcher re-enables it for a valid number.
		getCode.setClickable(false);
		login.setOnClickListener(this);
		QQtv.setOnClickListener(this);
		chattv.setOnClickListener(this);
		forget_tv.setOnClickListener(this);
		// This local shadows the username field. It pre-fills the last saved name, skipping an
		// empty value and the stored guest name "游客".
		String username = (String) SharedPreferencesUtils.getParam(this,
				"username", "");
		if (!username.equals("")) {
			if (!username.equals("游客")) {
				userNameET.setText(username);
			}

		}

	}

	@Override
	public void onClick(View v) {
		// The QQ and chat entries only log; no third-party login starts from here.
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.login_password:
			showPasswordLayout();
			break;
		case R.id.login_code:
			showCodeLayout();
			break;
		case R.id.forget_tv:
			startResetPasswordActivity();
			break;
		case R.id.login_get_code:
			getTelCode();
			break;
		case R.id.user_login:
			login();
			break;
		case R.id.register_user:
			startRegisterActivity();
			break;
		case R.id.qqtv:
			Log.e(TAG, "qq登录");
			break;
		case R.id.chattv:
			Log.e(TAG, "微信登录");
			break;

		default:
			break;
		}

	}

	private void login() {
		String password;
		// In code mode the SMS code is sent as typed, unhashed, and the user name comes from the
		// phone field.
		if (loginType == 3) {
			password = et_code.getText().toString();
			if(TextUtils.isEmpty(password)){
				Toast.makeText(this, "您输入的验证码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			username = ((EditText) findViewById(R.id.code_user_content))
					.getText().toString();
		} else {
			// In password mode the password is hashed with MD5Util and saved under "user_password"
			// before the emptiness check below, so an empty entry stores an empty string.
			username = ((EditText) findViewById(R.id.login_user_content))
					.getText().toString();
			password = ((EditText) findViewById(R.id.login_password_content))
					.getText().toString();
			// An empty password is left empty so the later check can reject it instead of sending
			// a hash of nothing.
			if (!TextUtils.isEmpty(password)) {
				password = MD5Util.MD5(password);
			}
			SharedPreferencesUtils.setParam(LoginActivity.this, "user_password", password);
		}

		Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The progress dialog is dismissed first in both listeners, whatever the outcome.
				ProgressDialogUtil.getInstance().dismissDialog();
				Log.e(TAG, "login response code: " + response.optString("code"));

				try {
					// getString throws JSONException when "code" or any field read below is
					// absent, which leads to the data-error toast. "10000" means success, "10001"
					// a wrong password and "10002" an unknown account; any other code is turned
					// into text by UserConfigure.
					String code = response.getString("code");
					if (code.equals("10000")) {
						JSONObject user = response.getJSONObject("data");
						SharedPreferencesUtils.setParam(LoginActivity.this,
								"fast_starting_price",
								user.getString("FAST_STARTING_PRICE"));
						SharedPreferencesUtils.setParam(LoginActivity.this,
								"fast_distance_km",
								user.getString("FAST_DISTANCE_KM"));
						SharedPreferencesUtils.setParam(LoginActivity.this,
								"fast_weigth_kg",
								user.getString("FAST_WEIGHT_KG"));
						SharedPreferencesUtils.setParam(LoginActivity.this,
								"beldatec_app_ip", user.getString("APP_IP"));

						// Clearing the header map first leaves the new token as its only entry
						// before the authentication request is built.
						UserConfigure.instance().getHttpHeader().clear();
						UserConfigure.instance()
								.getHttpHeader()
								.put("X-BELDATEC-APP-Token",
										user.getString("TOKEN"));
						SharedPreferencesUtils.setParam(LoginActivity.this,
								"X-BELDATEC-APP-Token", user.getString("TOKEN"));
						sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
						// Runs only after the token is in the header map and preferences, because
						// the authentication request depends on that state.
						authentication();

					} else if (code.equals("10001")) {
						showPasswordErrorDialog();
					} else if (code.equals("10002")) {
						showAcountErrorDialog();
					} else {
						Toast.makeText(LoginActivity.this,
								UserConfigure.getRequestRsStr(code),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this, "数据异常，请稍后在试",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				Log.e(TAG, "login errorresponse data: " + error.toString());
				Toast.makeText(LoginActivity.this, "网络异常 ，请稍后再试...",
						Toast.LENGTH_LONG).show();
			}

		};
		// The user name is checked before the password, so with both empty only the user-name
		// toast appears. The progress dialog opens only when a request was actually sent.
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "抱歉，用户名不能为空。", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "抱歉，密码不能为空。", Toast.LENGTH_LONG).show();
		} else {
			VolleyUtil.getInstance(this).login(username, password, loginType,
					response, errorListener);
			ProgressDialogUtil.getInstance().showProgressDialog(this);
		}

	}

	/**
	 * Stores "1" only for an openId that is non-null, non-empty and not the literal text "null";
	 * every other value stores "0".
	 */
	private void isBindChat(String openId) {
		if (openId != null && !openId.equals("") && !openId.equals("null")) {
			SharedPreferencesUtils.setParam(this, "is_bind_chat", "1");
		} else {
			SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
		}
	}

	/**
	 * The code request is sent and the countdown starts at once, without waiting for the reply.
	 * With delay 0 and a period of 1000 ms the ticks show 60 down to 1; the 61st tick sees 0,
	 * restores the button and phone field and cancels the task, leaving time at -1.
	 */
	private void getTelCode() {
		getVerificationCode();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's background thread, so all view changes are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (time <= 0) {
							getCode.setClickable(true);
							getCode.setText("获取验证码");
							phoneNumber.setEnabled(true);
							mTimerTask.cancel();
						} else {
							getCode.setClickable(false);
							getCode.setText("剩余" + time + "秒");
							// Locking the phone field keeps the number fixed while the code sent
							// to it is still valid.
							phoneNumber.setEnabled(false);
						}
						time--;
					}
				});
			}
		};
		// Reset before scheduling because the zero-delay first tick may read time immediately.
		time = 60;
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 获取短信验证码
	 */
	private void getVerificationCode() {
		Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only "10000" is acknowledged; any other code, such as a rejected number, shows
				// nothing.
				Log.e(TAG, "register response data: " + response.toString());
				try {
					String code = response.getString("code");
					if (code.equals("10000")) {
						Toast.makeText(LoginActivity.this, "获取验证码成功.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "获取验证码失败，请稍后再试...",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		Response.ErrorListener mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "register errorresponse data: " + error.toString());
				Toast.makeText(LoginActivity.this, "获取验证码失败，请稍后再试...",
						Toast.LENGTH_LONG).show();
			}
		};
		SmsVerificationRequest smsRequest = new SmsVerificationRequest();
		smsRequest.setTel(phoneNumber.getText().toString());
		smsRequest.setType(1);
		VolleyUtil.getInstance(this).smsVerification(smsRequest, response,
				mErrorListener);
	}

	/**
	 * 显示密码登陆界面
	 */
	private void showPasswordLayout() {
		// Sets the mode that login() reads to choose which fields and hashing to use.
		loginType = 2;
		passwordImageView.setVisibility(View.VISIBLE);
		passwordLayout.setVisibility(View.VISIBLE);
		register_layout.setVisibility(View.GONE);
		codeImageView.setVisibility(View.GONE);
		codeLayout.setVisibility(View.GONE);
		reminder_layout.setVisibility(View.GONE);
	}

	/**
	 * 显示验证码登陆界面
	 */
	private void showCodeLayout() {
		// Sets the mode for code login, which sends the SMS code instead of a hashed password.
		loginType = 3;
		passwordImageView.setVisibility(View.GONE);
		passwordLayout.setVisibility(View.GONE);
		register_layout.setVisibility(View.GONE);
		reminder_layout.setVisibility(View.VISIBLE);
		codeImageView.setVisibility(View.VISIBLE);
		codeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 启动注册界面
	 */
	private void startRegisterActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	/**
	 * 启动找回密码界面
	 */
	private void startResetPasswordActivity() {
		Intent intent = new Intent(this, ResetPasswordActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets UMShareAPI finish an authorization flow and call
		// umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);

	}

	public void showPasswordErrorDialog() {

		// The cancel button's listener is set again on every call, on the same reused dialog.
		passwordErrorDialog.addCancelButton("找回密码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startResetPasswordActivity();
			}
		});
		passwordErrorDialog.setAcceptButton("重新输入");
		passwordErrorDialog.show();
		// Turning off back-key and outside-touch cancelling leaves the two buttons as the only
		// ways out.
		passwordErrorDialog.setCancelable(false);
		// 禁止点击外部取消
		passwordErrorDialog.setCanceledOnTouchOutside(false);
	}

	public void showAcountErrorDialog() {
		accoutErrorDialog.setAcceptButton("重新输入");
		accoutErrorDialog.show();
		accoutErrorDialog.setCancelable(false);
		// 禁止点击外部取消
		accoutErrorDialog.setCanceledOnTouchOutside(false);
	}

	public void authentication() {

		// Clearing the shared instance makes getInstance build a new VolleyUtil after the token
		// has been stored.
		VolleyUtil.setInstancenull();
		VolleyUtil.getInstance(this).authentication(
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppLog.e("authentication:" + response.toString());
						try {
							String code = response.getString("code");
							if (code.equals("10000")) {
								JSONObject user = response
										.getJSONObject("data");
								AppLog.d("this user role: "
										+ user.getInt("role"));
								// Only a user whose role equals the courier role is saved and
								// admitted; any other role gets a toast and stays on this screen.
								if (user != null
										&& user.getInt("role") == Constant.UserRole.COURIER
												.getRole()) {
									SharedPreferencesUtils.setParam(
											LoginActivity.this, "role",
											user.getInt("role"));
									SharedPreferencesUtils.setParam(
											LoginActivity.this, "id",
											user.getString("id"));
									SharedPreferencesUtils.setParam(
											LoginActivity.this, "username",
											username);
									SharedPreferencesUtils.setParam(
											LoginActivity.this, "isVip",
											user.getInt("isVip"));
									SharedPreferencesUtils.setParam(
											LoginActivity.this, "invtCode",
											user.getString("invtCode"));
									sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
									isBindChat(user.getString("openid"));
									// MainActivity is started only when ViewManager has none; an
									// existing one is refreshed through the broadcast sent above.
									if (!ViewManager.INSTANCE
											.hasActivity(MainActivity.class)) {
										startActivity(new Intent(
												LoginActivity.this,
												MainActivity.class));
									}
									// finish() only marks the activity to close, so the code after
									// it still runs and GPS tracking starts.
									finish();
									if (user.getInt("role") == Constant.UserRole.COURIER
											.getRole()) {
										GpsUtil.getInstance(LoginActivity.this).startLocal();
									}

									finish();
								} else {
									Toast.makeText(LoginActivity.this,
											"尊敬的用户，您暂未获取抢单员资格。",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(LoginActivity.this,
										UserConfigure.getRequestRsStr(code),
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							Toast.makeText(LoginActivity.this,
									" 数据异常，请稍后在试",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(LoginActivity.this,
								" 数据异常，请稍后在试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
