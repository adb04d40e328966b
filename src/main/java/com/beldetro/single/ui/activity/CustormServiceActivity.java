/*
 * Collects free-text feedback and sends it to the server, and offers a dial shortcut to a support
 * number. One shared click listener routes the back, submit and contact buttons. Submit checks the
 * text field, then submitFeedback shows a progress dialog and sends the text through the shared
 * Volley helper. On reply it dismisses the dialog and either closes the screen or shows a toast.
 * The EditText reference set in initView must exist before any click, since the listener reads it.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.ProgressDialogUtil;
import com.beldetro.single.util.ToastUtil;

import org.json.JSONObject;

public class CustormServiceActivity extends BaseActivity {
    private EditText ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custormservice);
        initView();
    }

    private void initView() {
        findViewById(R.id.receiving_back).setOnClickListener(onClickListener);
        findViewById(R.id.sumbit).setOnClickListener(onClickListener);
        findViewById(R.id.contact).setOnClickListener(onClickListener);
        ed = (EditText) findViewById(R.id.ed);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.receiving_back:
                    finish();
                    break;
                case R.id.sumbit:
                    // Only null or zero-length text is refused with a toast; text made of spaces
                    // alone has a length above zero and is submitted as typed.
                    if (ed.getText() == null || ed.getText().toString().isEmpty()) {
                        ToastUtil.showToast(CustormServiceActivity.this, "亲，反馈意见是空的哦");
                    } else {
                        submitFeedback(ed.getText().toString());
                    }
                    break;
                case R.id.contact:
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still confirms the call there.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constant.PaymentKey.COMPANY_TEL));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;

            }
        }
    };

    public void submitFeedback(String body) {
        // The dialog is dismissed as the first step of both the success and the error callback, so
        // every finished request closes it.
        ProgressDialogUtil.getInstance().showProgressDialog(CustormServiceActivity.this);
        VolleyUtil.getInstance(CustormServiceActivity.this).submitFeedback(
                body, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        AppLog.e("storeAddress:response " + response.toString());
                        try {
                            // A "code" of "10000" takes the success branch and closes the screen;
                            // any other code shows the text UserConfigure builds from code and
                            // desc. A reply missing those keys throws inside the try and ends in
                            // the failure toast.
                            if (response.getString("code").equals("10000")) {
                                ToastUtil.showToast(CustormServiceActivity.this, "反馈意见提交成功");
                                finish();
                            } else {
                                Toast.makeText(CustormServiceActivity.this,
                                        UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(CustormServiceActivity.this, "反馈意见提交失败");

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        ToastUtil.showToast(CustormServiceActivity.this, "反馈意见提交失败");
                    }
                });
    }
}
