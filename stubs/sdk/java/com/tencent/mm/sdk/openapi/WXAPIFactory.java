// Stand-in for the WeChat pay SDK (a billing service): always unpaid. Only tests set `paid`
// (by reflection); then sendReq posts {"prepayId":...} to meta-data PAY_SERVER_URL + "wxnotify".
// Either way WeChat's answer (errCode 0 paid, -2 not paid) goes to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {
    static boolean paid = false;
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    private static void answer(Context context, int errCode) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        context.startActivity(intent.putExtra(ERR_CODE, errCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                // Unlike the real SDK, which hands the request to the WeChat app, no payment
                // screen ever opens here, and true is returned before any answer arrives. When
                // paid, the answer 0 is sent only if the notice POST throws nothing, whatever
                // status code the server returns.
                if (!paid) {
                    Log.i("WXAPI", "unpaid: " + req.prepayId);
                    answer(context, -2);
                    return true;
                }
                final String prepayId = req.prepayId;
                final String base;
                try {
                    base = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString("PAY_SERVER_URL");
                } catch (Exception e) {
                    Log.e("WXAPI", "meta-data PAY_SERVER_URL missing", e);
                    return false;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(base + "wxnotify").openConnection();
                            conn.setDoOutput(true);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(new JSONObject().put("prepayId", prepayId).toString().getBytes("UTF-8"));
                            out.close();
                            Log.i("WXAPI", "paid " + prepayId + ": " + conn.getResponseCode());
                            conn.disconnect();
                            answer(context, 0);
                        } catch (Exception e) {
                            Log.e("WXAPI", "pay notify failed", e);
                        }
                    }
                }, "wxpay-stub").start();
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
