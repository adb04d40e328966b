/*
 * Screen where a courier picks up a grabbed order whose GrabInfo arrives in the "order" extra.
 * From here the user can open a map view of the order, or submit, which first makes sure the
 * camera permission is held. A text watcher on the insured-value field keeps a derived insurance
 * fee shown beside it. getViewData reads price, weight, insured value and that fee back out of the
 * views. A scan result returned under request code 115 becomes the order's number before the form
 * is read.
 */
package com.beldetro.single.ui.activity.salesman;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.net.entity.GrabInfo;
import com.beldetro.single.net.entity.InsuranceInfo;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ToastUtil;

public class WaitingReceiveOrderActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{


    protected static final String TAG = WaitingReceiveOrderActivity.class.getSimpleName();
    private ImageView backKey;
    private Button submitBtn;
    private GrabInfo mOrder;
    /**
     * These stay null until getViewData finds a parsable number in the matching field. A later
     * unparsable entry keeps the previous value.
     */
    private Float weight;
    private Float goodFee;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_receive_activity);
        initView();
        initData();
        setListener();
    }



    /**
     * The GrabInfo read here is later handed to the map screen and receives the scanned order
     * number.
     */
    private void initData() {
        mOrder = (GrabInfo) getIntent().getSerializableExtra("order");
    }

    /**
     * backKey and submitBtn are looked up in initView, so that method must run before this one.
     */
    private void setListener() {
        backKey.setOnClickListener(onClickListener);
        submitBtn.setOnClickListener(onClickListener);
        ((EditText) findViewById(R.id.insurance)).addTextChangedListener(watcher);
    }

    private void initView() {
        backKey = (ImageView) findViewById(R.id.send_order_back);
        submitBtn = (Button) findViewById(R.id.receive_print_submit);
        findViewById(R.id.waiting_order_earth_btn).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_order_back:
                    finish();
                    break;
                case R.id.waiting_order_earth_btn:
                    // The whole GrabInfo goes to the map screen under the key "mOrder", not the
                    // "order" key this activity reads.
                    Intent intent = new Intent(WaitingReceiveOrderActivity.this, SalesmanGpsLocalActivity.class);
                    intent.putExtra("mOrder", mOrder);
                    startActivity(intent);
                    break;
                case R.id.receive_print_submit:

                    // Without camera permission the request is sent and the flow resumes in
                    // onRequestPermissionsResult under code 121. With permission it proceeds at
                    // once.
                    if (PhoneUtil.notPermission(Manifest.permission.CAMERA, WaitingReceiveOrderActivity.this)) {
                        ActivityCompat.requestPermissions(WaitingReceiveOrderActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        startScanActivity();
                    }
                    break;


            }
        }

    };


    private void printAndUpdateOrder() {
        getViewData();

    }

    /**
     * Each field is parsed only after PhoneUtil.isFloat accepts its text, so blank or non-numeric
     * input is skipped rather than throwing. The insurance fee comes from the TextView the watcher
     * fills, not from user input.
     */
    private void getViewData() {
        if (PhoneUtil.isFloat(getEtContent(R.id.price))) {
            goodFee = Float.parseFloat(getEtContent(R.id.price));
        }
        if (PhoneUtil.isFloat(getEtContent(R.id.goodweight))) {
            weight = Float.parseFloat(getEtContent(R.id.goodweight));
        }

        InsuranceInfo insuranceInfo = new InsuranceInfo();
        if (PhoneUtil.isFloat(getEtContent(R.id.insurance))) {
            insuranceInfo.setInsurance(Float.parseFloat(getEtContent(R.id.insurance)));// 设置保价金额
        }
        if (PhoneUtil.isFloat(((TextView) findViewById(R.id.insurance_fee)).getText().toString())) {
            insuranceInfo.setInsuranceFee(Float.parseFloat(((TextView) findViewById(R.id.insurance_fee)).getText().toString()));// 设置保价费
        }

    }

    private String getEtContent(int viewId) {
        return ((EditText) findViewById(viewId)).getText().toString();
    }

    private String getTextContent(int viewId) {
        return ((TextView) findViewById(viewId)).getText().toString();
    }

    private void startScanActivity() {

        getViewData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 115 is the request code for a scan result. A null intent or a missing "scan_result"
        // extra shows a toast and leaves the order unchanged.
        switch (requestCode) {
            case 115:
                if (data == null || !data.hasExtra("scan_result")) {
                    ToastUtil.showToast(this, "扫码失败。");
                    break;
                }
                String result = data.getStringExtra("scan_result");
                AppLog.d("result--->" + result);
                mOrder.setOrderNo(result);
                printAndUpdateOrder();

                break;

        }
        // super runs for every request code, including 115, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Derives the insurance fee as one hundredth of the insured value. For example, 250 gives 250
     * / 100 * 1 = 2.5. Clearing the field clears the fee too.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String fee = s + "";
            if (TextUtils.isEmpty(fee)) {
                ((TextView) findViewById(R.id.insurance_fee)).setText("");
            } else {
                // The text is expected to be purely numeric. The double is shown by string
                // concatenation, so an input of 300 displays as "3.0".
                double total = Double.valueOf(fee) / 100 * 1;
                ((TextView) findViewById(R.id.insurance_fee)).setText(total + "");
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // an interrupted request delivers empty results
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanActivity();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
