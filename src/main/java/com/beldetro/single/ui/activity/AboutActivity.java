/*
 * Screen with a back control that closes it and a text view showing the app's version name, which
 * PhoneUtil reads.
 */
package com.beldetro.single.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;
import com.beldetro.single.util.PhoneUtil;

/**
 * 关于：显示应用的版本名
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen; BaseActivity.onDestroy then removes it from
                // ViewManager's stack.
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + PhoneUtil.getVersionName(this));
    }
}
