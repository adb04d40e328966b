/*
 * Lets a courier confirm delivery of an order by entering a six-character signing code, with an
 * option to ask the server to resend that code. The OrderInfo passed in the "orderinfo" extra
 * supplies the order id for both requests. A text watcher on the code field switches the submit
 * button's background and clickability as the user types. One click listener routes the back,
 * resend and submit buttons. A successful submission returns RESULT_OK to the caller and closes
 * the screen.
 */
package com.beldetro.single.ui.activity.salesman;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.OrderInfo;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Validator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送员签收货物
 */

public class SignOrderActivity extends BaseActivity {

    private static final String TAG = SignOrderActivity.class.getName();
    private Button submitBtn;
    private EditText mEditText;
    private OrderInfo mOrderInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sing_order_activity);
        // The cast assumes the starter put an OrderInfo under "orderinfo". Both reSendCode and
        // signedOrderGood read its id, and a missing extra leaves mOrderInfo null.
        mOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderinfo");
        initView();
    }

    /**
     * All three buttons share onClickListener, which tells them apart by view id, so any new
     * button wired here needs a matching case in its switch.
     */
    private void initView() {
        submitBtn = (Button) findViewById(R.id.next_btn);
        submitBtn.setOnClickListener(onClickListener);
        findViewById(R.id.orderinfo_back).setOnClickListener(onClickListener);
        findViewById(R.id.resend_sms).setOnClickListener(onClickListener);
        mEditText = (EditText) findViewById(R.id.sms_code);
        mEditText.addTextChangedListener(mTextWatcher);
    }

    /**
     * Gates the submit button on the code. It gets the active background and becomes clickable
     * only when the text is exactly six characters and Validator.isSmsCode accepts it; any other
     * length resets it to the inactive state.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            AppLog.d("temp: " + temp);
            AppLog.d("temp: " + temp.length());
            // Six is the code length checked here. Typing the sixth character reaches 6 and
            // triggers validation, while deleting one drops to 5 and takes the else branch. A
            // six-character string that fails validation only shows a toast and leaves the button
            // as it was.
            if (temp.length() == 6) {
                if (!Validator.isSmsCode(temp.toString())) {
                    Toast.makeText(SignOrderActivity.this, "请输入正确的签收验证码！", Toast.LENGTH_SHORT).show();
                } else {
                    submitBtn.setBackgroundResource(R.drawable.sign_btn_click_bg);
                    submitBtn.setClickable(true);
                }
            } else {
                submitBtn.setBackgroundResource(R.drawable.sign_btn_bg);
                submitBtn.setClickable(false);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.orderinfo_back:
                    finish();
                    break;
                case R.id.resend_sms:
                    reSendCode();
                    break;
                case R.id.next_btn:
                    signedOrderGood();
                    break;

            }
        }
    };

    /**
     * Asks the server to send the signing code again for this order. The response's "desc" text is
     * shown as a long toast whatever the outcome, and network errors are only logged.
     */
    private void reSendCode() {
        AppLog.d("reSendCode()");
        VolleyUtil.getInstance(this).resendSignedCode(mOrderInfo.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.d(response.toString());
                try {
                    Toast.makeText(SignOrderActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();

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
     * 货物签收
     */
    public void signedOrderGood() {
        // Only emptiness is checked at submit time; format and length are left to the watcher and
        // the server.
        String signedCode = mEditText.getText().toString();
        if (TextUtils.isEmpty(signedCode)) {
            Toast.makeText(SignOrderActivity.this, "验证码不能为空。", Toast.LENGTH_LONG).show();
            return;
        }
        VolleyUtil.getInstance(this).signedOrderGood(mOrderInfo.getId(), signedCode
                , new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(response.toString());
                        try {
                            Toast.makeText(SignOrderActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
                            // A "code" of "10000" marks success: only then is RESULT_OK set and
                            // the activity finished. Any other code leaves the user here after the
                            // "desc" toast.
                            if (response.getString("code").equals("10000")) {
								setResult(Activity.RESULT_OK);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Transport failures are only logged, so the user sees no toast for them.
                        AppLog.e(error.toString());
                    }
                });
    }

}
