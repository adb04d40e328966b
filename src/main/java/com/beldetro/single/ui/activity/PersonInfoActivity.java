/*
 * Shows the signed-in user's profile screen. On creation it hides rows according to the role
 * stored in shared preferences. It then requests user info through VolleyUtil under a progress
 * dialog and fills the nickname and username fields from the response. One click listener handles
 * going back and opening the new-password screen. A network failure, or a response without the
 * success code, closes the screen after a toast.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.user.UserInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        findViewById(R.id.person_back).setOnClickListener(clickListener);
        findViewById(R.id.resetpassword_lay).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.balance)).setText( "0.0元");

        // The role is read from shared preferences with 0 as the default and converted through its
        // string form; it decides which rows stay visible below.
        int role = Integer.valueOf(SharedPreferencesUtils.getParam(PersonInfoActivity.this, "role", 0).toString());
        // Normal users and tourists both lose the balance row; tourists also lose the
        // reset-password row in the next check, so a tourist sees neither.
        if (role == Constant.UserRole.NORMAL_USER.getRole() || role == Constant.UserRole.TOURIST.getRole()) {
            findViewById(R.id.balance_layout).setVisibility(View.GONE);
        }
        if (role == Constant.UserRole.TOURIST.getRole()) {
            findViewById(R.id.resetpassword_lay).setVisibility(View.GONE);
        }

        // Called last, so the views the response writes to already exist.
        getUserInfo();
    }

    /**
     * Shared by the back button and the reset-password row; any other view id falls through to the
     * empty default.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.person_back:
                finish();
                break;
            case R.id.resetpassword_lay:
                Intent intent = new Intent();
                intent.setClass(PersonInfoActivity.this, NewPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Expects a non-null UserInfo; only the nickname and username are written, and the balance
     * text keeps the value set in onCreate.
     */
    private void displayUserInfo(UserInfo userInfo) {
        ((TextView)findViewById(R.id.nick_name)).setText( userInfo.getNickname());
        ((TextView)findViewById(R.id.user_name)).setText( userInfo.getUsername());
    }

    /**
     * Shows a shared progress dialog that both callbacks dismiss before anything else, so the
     * dialog closes whether the request succeeds or fails.
     */
    private void getUserInfo() {
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(this).getUserInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.d(response.toString());
                Gson gson = new Gson();
                try {
                    // Success requires a code field equal to the string 10000 and a data field;
                    // any other shape shows an error toast and closes the screen. Malformed JSON,
                    // or data Gson cannot map, lands in the catch blocks, which only print the
                    // trace and leave the screen open with its fields unfilled.
                    if (response != null && response.has("code") && response.getString("code").equals("10000") && response.has("data")) {
                        // Gson maps the data object onto UserInfo through its JSON string form.
                        UserInfo userInfo = gson.fromJson(response.getJSONObject("data").toString(), UserInfo.class);
                        displayUserInfo(userInfo);
                    } else {
                        Toast.makeText(PersonInfoActivity.this, "数据错误，请稍后重试。", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressDialogUtil.getInstance().dismissDialog();
                Toast.makeText(PersonInfoActivity.this, "获取个人信息失败，请稍后重试。", Toast.LENGTH_LONG).show();
                // A transport or HTTP error closes the screen right after the toast.
                finish();
                AppLog.d(error.toString());
            }
        });
    }

    /**
     * Requests income info. Unlike getUserInfo, it treats an integer code of 0 as success and
     * shows no progress dialog; on success it reads the remain field, and any failure path toasts
     * and closes the screen.
     */
    private void getBalance() {
        VolleyUtil.getInstance(this).getIncomeInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppLog.d(response.toString());
                try {
                    if (response != null && response.has("code") && response.getInt("code") == 0 && response.has("data")) {
                        response.getString("remain");
                    } else {
                        Toast.makeText(PersonInfoActivity.this, "数据错误，请稍后重试。", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PersonInfoActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                finish();
                AppLog.d(error.toString());
            }
        });
    }


}
