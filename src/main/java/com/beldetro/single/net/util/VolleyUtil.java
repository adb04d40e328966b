/*
 * Sends the app's HTTP API calls through one Volley request queue held by a lazily built
 * singleton. Each public method packs its arguments into a JSON body, appends an endpoint name to
 * a base URL and passes the caller's listeners to one of three private senders. Those senders
 * attach the shared header map from UserConfigure and queue the request with a common retry
 * policy. HOST is fixed when the singleton is built; setInstancenull stops the queue and drops the
 * singleton so the next getInstance rebuilds both. Results arrive only through the Volley
 * listeners; no method returns response data.
 */
package com.beldetro.single.net.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldetro.single.cache.UserConfigure;
import com.beldetro.single.net.entity.MonthlyParameter;
import com.beldetro.single.net.entity.PartnershipInfo;
import com.beldetro.single.net.entity.SubmitOrderInfo;
import com.beldetro.single.net.msg.OrderListQueryMsg;
import com.beldetro.single.net.msg.PayRequest;
import com.beldetro.single.net.msg.SmsVerificationRequest;
import com.beldetro.single.net.msg.response.QueryPayResultRequest;
import com.beldetro.single.net.upload.HttpUrlConnectUpLoader;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.beldetro.single.util.AESHelper;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.ConfigUtil;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil {
    private final static String TAG = "VolleyUtil";

    /**
     * Created by the first getInstance call and cleared by setInstancenull. There is no locking,
     * so creation assumes calls from one thread.
     */
    private static VolleyUtil instance;

    /**
     * Created and started in the constructor. Every request method except uploadPhoto adds to this
     * queue.
     */
    private RequestQueue mQueue;

    /**
     * Base URL that most endpoints are appended to with no separator. It must therefore end with a
     * slash, as the address built in initHost does.
     */
    public String HOST;

    /**
     * The context from the first getInstance call. It is kept for the singleton's life and used
     * later to re-read configuration and the stored token.
     */
    private Context context;

    private VolleyUtil(Context context) {
        this.context = context;
        // HOST is resolved before the queue exists and is not re-read afterwards. A changed stored
        // IP or debug flag only takes effect after setInstancenull.
        initHost(context);
        mQueue = Volley.newRequestQueue(context);
        mQueue.start();
    }

    private void initHost(Context context) {
        // Falls back to an empty string when nothing is stored, so the emptiness check below never
        // sees null.
        Object ip = SharedPreferencesUtils.getParam(context, "beldatec_app_ip", "");
        // The debug flag wins over any stored IP, which is consulted only in release mode.
        if (ConfigUtil.getAppConfig(context).getIsDebug()) {
            HOST = ConfigUtil.getAppConfig(context).getDebugurl();
        } else {
                if (ip.toString().isEmpty()) {
                    HOST = ConfigUtil.getAppConfig(context).getReleaseurl();
                } else {
                    HOST = "https://" + ip.toString().trim() + "/KYServer/API/";
                }
        }
    }

    /**
     * Call this after the stored IP or configuration changes, so the next getInstance builds a
     * fresh queue and recomputes HOST.
     */
    public static void setInstancenull() {
        if (instance != null) {
            instance.mQueue.stop(); // its dispatcher threads would otherwise wait on forever
        }
        instance = null;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static VolleyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyUtil(context);
        }

        return instance;
    }

    public RequestQueue getmQueue() {
        return mQueue;
    }

    private void addRequest(JsonRequest request) {
        if (mQueue != null) {
            // Each request gets a 20 second timeout and one retry. With a backoff multiplier of
            // 1.0, Volley grows the timeout to 20000 + 20000 = 40000 ms for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            mQueue.add(request);
        } else {
            // With a null queue the request is dropped and only logged, so neither listener is
            // ever called.
            Log.e(TAG, "mQueue is null");
        }
    }


    /**
     * Unlike the String overload, this one never seeds the token header from preferences.
     */
    private void requestPostNet(String url, JSONObject jsonRequest, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        // The header map is read when Volley performs the request, so headers changed after
        // queueing still apply.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest, response, errorListener) { @Override public Map<String, String> getHeaders() { return UserConfigure.instance().getHttpHeader(); } };
        addRequest(request);
    }

    private void requestPostNet(String url, String body, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        // The saved token is copied into the shared header map only while that map is empty. Once
        // any header is present, the stored token is not consulted again.
        if (UserConfigure.instance().getHttpHeader().isEmpty()) {
            Object token = SharedPreferencesUtils.getParam(context, "X-BELDATEC-APP-Token", "");
            UserConfigure.instance().getHttpHeader().put("X-BELDATEC-APP-Token", token.toString());
        }
        AppLog.d(url);
        // The string body is sent as is, so callers must pass already serialized JSON.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, response, errorListener) { @Override public Map<String, String> getHeaders() { return UserConfigure.instance().getHttpHeader(); } };
        addRequest(request);
    }

    // Sends the body AES-encrypted under the "msg" key.
    private void requestAESPostNet(String url, String body, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        // The plain body is logged only through the URL; after encryption, the JSON body is a
        // single object holding the "msg" property.
        AppLog.i(url);
        JsonObject json = new JsonObject();
        json.addProperty("msg", AESHelper.encrypt(body));
        // Uses the same shared header map as requestPostNet, but never seeds the token into it.
        // Token-dependent calls rely on a prior String-body request or on other code filling the
        // headers.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, json.toString(), response, errorListener) { @Override public Map<String, String> getHeaders() { return UserConfigure.instance().getHttpHeader(); } };
        addRequest(request);
    }


    /**
     * Answers with a String response and uses caller-supplied headers, not the shared map. It is
     * added straight to the queue, so it gets neither addRequest's retry policy nor its null-queue
     * check.
     */
    public void httpGetRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        QxVolley volley = new QxVolley(Request.Method.GET, url, listener, errorListener, headers);
        mQueue.add(volley);
    }

    /**
     * Takes its base URL from the config rather than HOST, so a stored IP override does not affect
     * login. The body always carries roleId 8 and is sent encrypted.
     */
    public void login(String userName, String password, int type, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("loginKey", userName);
        jsonObj.addProperty("pwd", password);
        jsonObj.addProperty("type", type);
        jsonObj.addProperty("roleId", 8);
        String url;
        if (ConfigUtil.getAppConfig(context).getIsDebug()) {
            url = ConfigUtil.getAppConfig(context).getDebugurl();
        } else {
            url = ConfigUtil.getAppConfig(context).getReleaseurl();
        }
        requestAESPostNet(url + "loginCourier", jsonObj.toString(), response, errorListener);
    }

    /**
     * Sends an encrypted empty JSON object, "{}". Any identity comes only from the headers.
     */
    public void authentication(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        requestAESPostNet(HOST + "authentication", jsonObj.toString(), response, errorListener);
    }

    public void register(String userno, String pwd, String uuid, String verificationCode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("userno", userno);
        jsonObj.addProperty("pwd", pwd);
        jsonObj.addProperty("uuid", uuid);
        jsonObj.addProperty("verificationCode", verificationCode);
        requestPostNet(HOST + "register", jsonObj.toString(), response, errorListener);
    }

    public void sendOrder(SubmitOrderInfo mOrder, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "submitOrderInfo", new Gson().toJson(mOrder), response, errorListener);
    }

    /**
     * If a put fails, the exception is printed and the request is still sent with whatever fields
     * were added. The uuid is also written to the log at error level.
     */
    public void touristLogin(String uuid, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JSONObject json = new JSONObject();
        try {
            json.put("loginKey", uuid);
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.e("uuid:" + uuid);
        requestAESPostNet(HOST + "login", json.toString(), response, errorListener);
    }

    /**
     * Same endpoint as the overload below, but the adcode is always 320.
     */
    public void grabOrderList(int curPage, int size, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("curPage", curPage);
        jsonObj.addProperty("size", size);
        jsonObj.addProperty("adcode", 320);

        requestPostNet(HOST + "getOnGrabOrderList", jsonObj.toString(), response, errorListener);
    }

    public void grabOrderList(int curPage, int size, int adcode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("curPage", curPage);
        jsonObj.addProperty("size", size);
        jsonObj.addProperty("adcode", adcode);
        requestPostNet(HOST + "getOnGrabOrderList", jsonObj.toString(), response, errorListener);
    }

    public void grabOrder(long orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "grabOrder", json.toString(), response, errorListener);
    }

    /**
     * This method and the next two build the same status, page and size body and differ only in
     * the endpoint they call.
     */
    public void orderList(int status, int curPage, int size, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        obj.addProperty("curPage", curPage);
        obj.addProperty("size", size);
        requestPostNet(HOST + "getMyOrderList", obj.toString(), response, errorListener);
    }

    public void orderCourierList(int status, int curPage, int size, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        obj.addProperty("curPage", curPage);
        obj.addProperty("size", size);
        requestPostNet(HOST + "getCourierMyOrderList", obj.toString(), response, errorListener);
    }

    public void signedOrderCourierList(int status, int curPage, int size, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("status", status);
        obj.addProperty("curPage", curPage);
        obj.addProperty("size", size);
        requestPostNet(HOST + "getCourierSignedOrderList", obj.toString(), response, errorListener);
    }

    /**
     * The map must hold "orderId", and its string form must parse as a long: "123" becomes 123L. A
     * missing key throws NullPointerException and a non-numeric value throws NumberFormatException
     * before anything is queued.
     */
    public void ReceiptExpressLightning(HashMap<String, Object> parameter, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("orderId", Long.valueOf(parameter.get("orderId").toString()));
        requestPostNet(HOST + "receiveOrderGood", obj.toString(), response, errorListener);
    }

    public void payCompleteExpress(String oderno, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("orderNo", oderno);
        requestPostNet(HOST + "uploadPayResult", obj.toString(), response, errorListener);
    }

    public void smsVerification(SmsVerificationRequest t, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "getSmsCode", new Gson().toJson(t), response, errorListener);
    }

    public void bindUserCid(String cid, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("clientId", cid);
        requestPostNet(HOST + "modifyClientId", jsonObj.toString(), response, errorListener);
    }

    /**
     * Coordinates go out under the short keys "lat" and "lng" next to the area adcode.
     */
    public void uploadLocation(int adcode, double latitude, double longitude, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("adcode", adcode);
        json.addProperty("lat", latitude);
        json.addProperty("lng", longitude);
        requestPostNet(HOST + "uploadLoactionInfo", json.toString(), response, errorListener);

    }

    public void updateOrder(long orderId, int status, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        json.addProperty("status", status);
        requestPostNet(HOST + "updateOrderStatus", json.toString(), response, errorListener);
    }

    /**
     * The adcode string is sent under the key "area".
     */
    public void downloadAllExpressLocation(String adCode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("area", adCode);
        requestPostNet(HOST + "getCourierLocationList", json.toString(), response, errorListener);
    }

    public void downloadSingleExpressLocation(long expressId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", expressId);
        requestPostNet(HOST + "getCourierLocation", json.toString(), response, errorListener);
    }


    /**
     * Like login, this uses the configured debug or release URL instead of HOST. The device field
     * is always 2.
     */
    public void updateVersion(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("device", 2);

        String url;
        if (ConfigUtil.getAppConfig(context).getIsDebug()) {
            url = ConfigUtil.getAppConfig(context).getDebugurl();
        } else {
            url = ConfigUtil.getAppConfig(context).getReleaseurl();
        }
        requestPostNet(url + "updateVersion", json.toString(), response, errorListener);

    }

    /**
     * This and the other parameterless calls send "{}" and depend on the headers to identify the
     * user.
     */
    public void getUserInfo(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        requestPostNet(HOST + "getUserInfo", json.toString(), response, errorListener);
    }

    public void orderToMicrosite(String orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "OrderToMicrosite", json.toString(), response, errorListener);
    }

    public void deliveryOrder(String orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "DeliveryOrder", json.toString(), response, errorListener);
    }

    public void receiptOrderByUser(String orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "ReceiptOrderByUser", json.toString(), response, errorListener);
    }




    public void signedOrderGood(long orderId, String signedCode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        json.addProperty("signedCode", signedCode);
        requestPostNet(HOST + "signedOrderGood", json.toString(), response, errorListener);
    }

    public void throughOrderList(OrderListQueryMsg msg, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "throughOrderList", new Gson().toJson(msg), response, errorListener);
    }



    public void achieveOrderList(OrderListQueryMsg msg, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "achieveOrderList", new Gson().toJson(msg), response, errorListener);
    }

    public void resendSignedCode(long orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "resendSignedCode", json.toString(), response, errorListener);
    }

    /**
     * The offset is sent as curPage and the count as size. productTypes and filterDay are always
     * 0, so the server sees no type or day filter.
     */
    public void getIncomeDetailList(int offset, int count, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("productTypes", 0);
        json.addProperty("filterDay", 0);
        json.addProperty("curPage", offset);
        json.addProperty("size", count);
        requestPostNet(HOST + "getBillInfoList", json.toString(), response, errorListener);
    }
    public void BindChat(String openId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("openid", openId);
        requestPostNet(HOST + "bindWithdrawToWX", json.toString(), response, errorListener);
    }




    public void getIncomeInfo(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        requestPostNet(HOST + "getWalletInfo", json.toString(), response, errorListener);
    }

    /**
     * The amount goes out as an integer under "money". This is one of the few bodies besides login
     * that are encrypted.
     */
    public void withDraw(int payPrice, String ipAddress, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject content = new JsonObject();
        content.addProperty("money", payPrice);
        content.addProperty("ipAddress", ipAddress);
        requestAESPostNet(HOST + "withdraw", content.toString(), response, errorListener);
    }

    public void getOrderDetail(long orderId, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderId);
        requestPostNet(HOST + "getOrderDetail", json.toString(), response, errorListener);
    }

    public void preOrder(PayRequest req, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "payOrder", new Gson().toJson(req), response, errorListener);
    }

    public void queryPayResult(QueryPayResultRequest req, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "getOrderPayResult", new Gson().toJson(req), response, errorListener);
    }

    public void getRandom(long orderid, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("orderId", orderid);
        requestPostNet(HOST + "randomPreferential", json.toString(), response, errorListener);
    }

    /**
     * Like login, this fixes roleId at 8. The code goes out under "verifyCode", while register
     * uses "verificationCode".
     */
    public void resetPassword(String userno, String newPwd, String verificationCode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        json.addProperty("userno", userno);
        json.addProperty("newPwd", newPwd);
        json.addProperty("roleId", 8);
        json.addProperty("verifyCode", verificationCode);
        requestPostNet(HOST + "resetPassword", json.toString(), response, errorListener);
    }


    /**
     * Sends an empty string as the body rather than "{}", so the request carries no JSON content.
     */
    public void unlogin(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "unlogin", "", response, errorListener);
    }

    public void modifyPassword(String oldPwd, String newPwd,Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("oldPwd", oldPwd);
        obj.addProperty("newPwd", newPwd);
        requestPostNet(HOST + "modifyPassword", obj.toString(), response, errorListener);
    }

    public void submitPartnershipInfo(PartnershipInfo psi, Response.Listener<JSONObject> response, Response.ErrorListener errorListener){
        requestPostNet(HOST + "submitPartnershipInfo", new Gson().toJson(psi), response, errorListener);
    }

    public void getExpressCompanyList(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        requestPostNet(HOST + "getExpressCompanyList", json.toString(), response, errorListener);
    }

    public void getConfig(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject json = new JsonObject();
        requestPostNet(HOST + "getConfig", json.toString(), response, errorListener);
    }

    /**
     * The parameter names differ from the wire keys: distancePrice is sent as goodsFee, lastPrice
     * as payFee and isDao as isToPay. Prices and weight go out as strings.
     */
    public void updateOrderInfo(long orderId, String distancePrice, String lastPrice, String weight, String goodsName, int isDao, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("orderId", orderId);
        obj.addProperty("goodsName", goodsName);
        obj.addProperty("weight", weight);
        obj.addProperty("goodsFee", distancePrice);
        obj.addProperty("payFee", lastPrice);
        obj.addProperty("isToPay", isDao);
        requestPostNet(HOST + "updateOrderInfo", obj.toString(), response, errorListener);
    }

    /**
     * The amount is a float, so the JSON number carries float precision.
     */
    public void payAlipayOrderFace(String orderNo, float payMoney, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("orderNo", orderNo);
        obj.addProperty("payMoney", payMoney);
        requestPostNet(HOST + "payAlipayOrderFace", obj.toString(), response, errorListener);
    }

    public void getPayFaceResult(String orderNo, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("orderNo", orderNo);
        requestPostNet(HOST + "getPayFaceResult", obj.toString(), response, errorListener);
    }

    public void getMyMonthlyOrderList(MonthlyParameter mp, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        requestPostNet(HOST + "getMyMonthlyOrderList", new Gson().toJson(mp), response, errorListener);
    }

    public void getUserMessageList(int curPage, int size, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("curPage", curPage);
        obj.addProperty("size", size);
        requestPostNet(HOST + "getUserMessageList", obj.toString(), response, errorListener);
    }

    /**
     * Gson turns the list into a JSON array, so ids 3 and 7 give {"msgIds":[3,7]}. An empty list
     * gives an empty array.
     */
    public void readUserMessage(List<Long> msgIds, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.add("msgIds", new Gson().toJsonTree(msgIds));
        requestPostNet(HOST + "readUserMessage", obj.toString(), response, errorListener);
    }

    /**
     * This call bypasses the Volley queue and its retry policy, and reports only through the
     * uploader's listener. The shared header map is passed at call time without the token-seeding
     * step.
     */
    public void uploadPhoto(String filePath, HttpUrlConnectUpLoader.ResponseListener listener) {
        new HttpUrlConnectUpLoader(HOST + "uploadPhoto", UserConfigure.instance().getHttpHeader()).upload(filePath, listener);
    }

    public void submitFeedback(String content, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("content", content);
        requestPostNet(HOST + "submitFeedback", obj.toString(), response, errorListener);
    }

    /**
     * Sends all four fields every time. Which of them the server uses depends on type.
     */
    public void managePayPassword(String oldPwd, String newPwd, String verifyCode, int type, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("oldPwd", oldPwd);
        obj.addProperty("newPwd", newPwd);
        obj.addProperty("verifyCode", verifyCode);
        obj.addProperty("type", type);
        requestPostNet(HOST + "managePayPassword", obj.toString(), response, errorListener);
    }

    /**
     * Both settings go out as integers in one request, so callers must pass the current value of
     * the one they are not changing.
     */
    public void modifySetting(int isGrab, int grabMode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
        JsonObject obj = new JsonObject();
        obj.addProperty("isGrab", isGrab);
        obj.addProperty("grabMode", grabMode);
        requestPostNet(HOST + "modifySetting", obj.toString(), response, errorListener);
    }

}
