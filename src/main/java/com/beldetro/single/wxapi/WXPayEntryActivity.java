package com.beldetro.single.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldetro.single.ui.activity.VIPActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pay result entry point that the WeChat SDK expects (class name and package fixed by that SDK):
 * a paid answer tells VIPActivity, which then asks the server for the order's result.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == 0) {
            sendBroadcast(new Intent(VIPActivity.PAY_SUCCESS_RECEIVER));
        }
    }
}
