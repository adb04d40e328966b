/*
 * Shows a titled web page: the caller puts the page address under REWORD_URL and the heading under
 * TITLE, and the back button closes the screen.
 */
package com.beldetro.single.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beldetro.single.R;
import com.beldetro.single.base.BaseActivity;

/**
 * 规则、协议页面：显示 REWORD_URL 指向的网页，标题取 TITLE
 */
public class WebRuleActivity extends BaseActivity {
    /**
     * Intent extra keys; callers must use these exact names when starting the activity.
     */
    public static final String REWORD_URL = "reword_url";
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web_rule);
        ((TextView) findViewById(R.id.web_rule_title)).setText(getIntent().getStringExtra(TITLE));
        findViewById(R.id.web_rule_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.web_rule_webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(REWORD_URL));
    }
}
