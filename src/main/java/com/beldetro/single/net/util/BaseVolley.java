/*
 * Holds a Volley request queue and offers helpers that build POST and GET requests and put them on
 * it. The constructor fetches and starts the queue, then calls initParam so a subclass can set
 * HOST. The JSON POST helpers go through addRequest, which sets a retry policy on each request.
 * The AES variant first encrypts the body and wraps it in a one-field JSON object. The
 * plain-string POST also makes sure a token read from shared preferences sits in the header map of
 * UserConfigure.
 */
package com.beldetro.single.net.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.beldetro.single.cache.UserConfigure;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.beldetro.single.util.AESHelper;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.SharedPreferencesUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能说明:volley网络请求工具
 */
public abstract class BaseVolley {

	public RequestQueue mQueue;
	public Context context;

	public String HOST;
	public String TAG = BaseVolley.class.getSimpleName();

	public BaseVolley(Context context) {
		this.context = context;
		mQueue = Volley.getInstance(context);
		mQueue.start();
		// initParam runs at the end of the base constructor, before any subclass field initializer
		// or constructor body, so an override should only set fields declared here, such as HOST.
		initParam();
	}

	public abstract void initParam();

	public void addRequest(Request<?> request) {
		if (mQueue != null) {
			// Timeout of 20 s with one retry; Volley's backoff adds timeout times multiplier, so
			// the retry waits 40 s.
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			mQueue.add(request);
		} else {
			Log.e(TAG, "mQueue is null");
		}
	}

	public void requestPostNet(String url, JSONObject jsonRequest,
			com.android.volley.Response.Listener<JSONObject> response,
			Response.ErrorListener errorListener) {
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, url, jsonRequest, response,
				errorListener);
		addRequest(request);
	}


	public void requestPostNet(String url, String jsonRequest,
			com.android.volley.Response.Listener<JSONObject> response,
			Response.ErrorListener errorListener) {
		// The token is loaded only when the header map is empty, so a map that already holds any
		// other header gets no token added here.
		if(UserConfigure.instance().getHttpHeader().isEmpty()){
			Object authKey = SharedPreferencesUtils.getParam(context, "X-BELDATEC-APP-Token", "");
			UserConfigure.instance().getHttpHeader().put("X-BELDATEC-APP-Token", authKey.toString());
		}
		AppLog.d(url);
		AppLog.d(jsonRequest);
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, url, jsonRequest, response,
				errorListener);
		addRequest(request);
	}


	
	public void requestAESPostNet(String url, String jsonRequest,
			com.android.volley.Response.Listener<JSONObject> response,
			Response.ErrorListener errorListener) {
		AppLog.i(url);
		AppLog.i(jsonRequest);
		JsonObject json = new JsonObject();
		
		String msg = AESHelper.encrypt(jsonRequest);
		
		// The server receives a JSON object whose single "msg" field holds the encrypted request
		// text.
		json.addProperty("msg",msg); 
		JsonObjectRequest request = new JsonObjectRequest(
				JsonObjectRequest.Method.POST, url, json.toString(), response,
				errorListener);
		addRequest(request);
	}



	public void httpGetRequest(String url, Response.Listener<String> response, Response.ErrorListener errorListener, final Map<String, String> headers){
		QxVolley request = new QxVolley(com.android.volley.Request.Method.GET, url,
				response, errorListener,headers);
		// Added straight to the queue without going through addRequest, so this request does not
		// get the retry policy set there.
		mQueue.add(request);
	}

	public RequestQueue getmQueue() {
		return mQueue;
	}


}
