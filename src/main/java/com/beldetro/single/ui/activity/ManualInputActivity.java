/*
 * Screen for typing an order number by hand and handing it back to the caller through the activity
 * result. Confirm rejects input containing CJK ideographs with a toast, and asks for confirmation
 * when the number is shorter than five characters. Otherwise it returns result 1000 with the text
 * in the "orderNo" extra. Leaving by the back button or the back key sets result 1001 with no
 * data.
 */
package com.beldetro.single.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beldetro.single.R;
import com.beldetro.single.view.KYBaseDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManualInputActivity extends AppCompatActivity {

    private KYBaseDialog backDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);

        findViewById(R.id.manual_back).setOnClickListener(clickListener);
        findViewById(R.id.end_confirm).setOnClickListener(clickListener);

        // Must run before any confirm tap, since showBackWarnDialog reads backDialog.
        initBackWarnDialog();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.manual_back) {
                setResult(1001);
                finish();
            } else if (v.getId() == R.id.end_confirm) {
                endConfirm();
            } else {
                Log.e("ManualActivity", "ManualActivity click null!");
            }
        }
    };

    private void endConfirm() {
        String orderNo = ((EditText) findViewById(R.id.manual_input_et)).getText().toString();
        // Input is not trimmed, so spaces count toward the length; empty input has length 0 and
        // goes to the warning dialog.
        if (!hasChinese(orderNo)) {
            if (orderNo.length() < 5) {
                showBackWarnDialog();
            } else {
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1000, intent);
                finish();
            }
        } else {
            Toast.makeText(this, "抱歉，您输入的号码含有中文字符，请重新输入！", Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasChinese(String orderNo) {
        // Matches one character in U+4E00 to U+9FA5, the common CJK ideograph block; find()
        // succeeds if any such character appears anywhere in the text.
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(orderNo);
        return m.find();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only sets the result code; the key event is still passed on to the default handling.
            setResult(1001);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showBackWarnDialog() {

        if (!backDialog.isShowing()) {
            backDialog.show();
        }

    }

    private void initBackWarnDialog() {

        backDialog = new KYBaseDialog(this, null,
                "您输入的单号小于5位，请确认单号是否正确?");
        backDialog.addAcceptButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // Re-reads the field at the moment of accepting and returns the short number
                // exactly as typed.
                String orderNo = ((EditText) findViewById(R.id.manual_input_et)).getText().toString();
                Intent intent = new Intent();
                intent.putExtra("orderNo", orderNo);
                setResult(1000, intent);
                finish();
            }
        });

        // Touches outside do not dismiss it, so the user has to choose accept or cancel.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.addCancelButton("取消");
    }
}
