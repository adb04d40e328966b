/*
 * Lets a logged-in user change their password. The three fields are checked locally, then the old
 * and new passwords are MD5-hashed and sent to the server. On success the stored login values are
 * reset and other screens are told by broadcast. The main screen is then removed from the activity
 * stack and the login screen is opened, so the user signs in again. Server error codes are turned
 * into messages through UserConfigure.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.base.ViewManager;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.MD5Util;
import com.beldetro.single.util.SharedPreferencesUtils;
import com.beldetro.single.util.ToastUtil;
import com.beldetro.single.util.Validator;

import org.json.JSONObject;

/**
 * 设置密码界面
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPassword;
    private EditText newPassword;
    private EditText comfirmPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        initUIAndAction();
    }

    public void initUIAndAction() {
        findViewById(R.id.register_back).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        oldPassword = (EditText) this.findViewById(R.id.old_password);
        newPassword = (EditText) this.findViewById(R.id.new_password);
        comfirmPassword = (EditText) this.findViewById(R.id.confirm_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                this.finish();
                break;
            case R.id.confirm_btn:
                confirm();
                break;
        }
    }

    public void confirm() {
        String oldPwd = oldPassword.getText().toString();
        String newPwd = newPassword.getText().toString();
        // Declared final so the response listener can read it. It holds the plain-text
        // confirmation, which equals newPwd before hashing.
        final String cofPwd = comfirmPassword.getText().toString();

        // Checks run in order: empty fields, mismatch, then format. Each failure shows one toast
        // and sends nothing.
        if (oldPwd.isEmpty() || newPwd.isEmpty() || cofPwd.isEmpty()) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        if (!newPwd.equals(cofPwd)) {
            ToastUtil.showToast(this, "两次输入的密码不一致请重新输入");
            return;
        }
        // The rule itself lives in Validator; the toast describes it as 6 to 20 characters
        // combining letters and digits.
        if (!Validator.isPassword(newPwd)) {
        	ToastUtil.showToast(this, "密码必须为6-20位，字母与数字的组合");
        } else {
        	// 密码用MD5加密后提交
			oldPwd = MD5Util.MD5(oldPwd);
			// Hashing happens only after validation, so the length and format check applies to the
			// plain text.
			newPwd = MD5Util.MD5(newPwd);
			VolleyUtil.getInstance(this).modifyPassword(
					oldPwd, newPwd,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject responsePasswordJson) {
                            try {
                                String code = responsePasswordJson.getString("code");
                                if (code.equals("10000")) {
                                	ToastUtil.showToast(NewPasswordActivity.this, "密码修改成功");
                                    // 修改本地保存用户的密码
                                	SharedPreferencesUtils.setParam(NewPasswordActivity.this, "user_password", cofPwd);
                                    // exit() runs after the value above is saved and resets
                                    // user_password again, together with the other login values.
                                    exit();
                                } else {
                                    // Non-success codes are mapped through UserConfigure, which is
                                    // also given the server's desc text.
                                    ToastUtil.showToast(NewPasswordActivity.this, UserConfigure.getRequestRsStr(code, responsePasswordJson.getString("desc")));
                                }
                            } catch (Exception e) {
                            	e.printStackTrace();
                                Toast.makeText(NewPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(
                                VolleyError volleyError) {
                            // Network errors show the same message as parse errors.
                            Toast.makeText(NewPasswordActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    });
        }

       
    }
    
    /**
     * Resets the stored session to a logged-out tourist state: password, id and invite code are
     * emptied, chat binding is set to "0" and the VIP flag to 0.
     */
    private void exit() {
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "user_password", "");
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "id", "");
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "role",
				Constant.UserRole.TOURIST.getRole());
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "is_bind_chat", "0");
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "invtCode", "");
		SharedPreferencesUtils.setParam(NewPasswordActivity.this, "isVip", 0);
		
		// The broadcast lets receivers of USERINFO_UPDATE refresh their user info. The pop and
		// finish then leave the login screen in place of both activities.
		sendBroadcast(new Intent(MainActivity.USERINFO_UPDATE));
		ViewManager.INSTANCE.popActivity(MainActivity.class);
		startActivity(new Intent(NewPasswordActivity.this, LoginActivity.class));
		NewPasswordActivity.this.finish();
	}

}
