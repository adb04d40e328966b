// Stand-in for the WeChat pay SDK: the answer WeChat hands back to the app's pay entry screen.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
