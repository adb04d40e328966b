// Stand-in for the WeChat pay SDK: what the app's entry screen implements to get WeChat's answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
