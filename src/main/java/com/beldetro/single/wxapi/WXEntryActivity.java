/*
 * Empty subclass whose behaviour all comes from Umeng's WXCallbackActivity.
 */
package com.beldetro.single.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
