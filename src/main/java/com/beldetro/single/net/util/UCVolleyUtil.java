/*
 * Singleton client that posts form-encoded requests to fixed UC_API endpoints. Each call
 * serializes its entity with Gson up front. The anonymous StringRequest hands that JSON to a
 * UC_API parameter builder when Volley asks for the body. Requests then go through
 * BaseVolley.addRequest for its retry policy.
 */
package com.beldetro.single.net.util;

import android.content.Context;

import com.google.gson.Gson;
import com.beldetro.single.net.entity.uc_entity.PushTracksRequest;
import com.beldetro.single.net.entity.uc_entity.UCEntity;
import com.beldetro.single.net.party_interface.UC_API;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.beldetro.single.util.AppLog;

import java.util.Map;

public class UCVolleyUtil extends BaseVolley {
	
	public static final String DEBUG_URL = "http://ouop.sit.uc56.com/com.uc56.uop.main/gateway/gateway.action";
	
	public static final boolean ISDEBUG = true;
	
	private static UCVolleyUtil instance;
	
	public UCVolleyUtil(Context context) {
		super(context);
	}

	@Override
	public void initParam() {
		// Called from the BaseVolley constructor; the requests below post to UC_API URLs rather
		// than to HOST.
		HOST = DEBUG_URL;
	}
	
	/**
	 * Lazily creates the single instance; the context from the first call is kept and contexts
	 * passed later are ignored.
	 */
	public static UCVolleyUtil getInstance(Context context){
		if(instance==null){
			instance = new UCVolleyUtil(context);
		}
		return instance;
	}
	
	public void queryBillList(final UCEntity bill,Response.Listener<String> response,Response.ErrorListener error){
		Gson gson = new Gson();
		// Serialized here rather than in getParams, so the final string is captured by the
		// anonymous request and the entity is not read again.
		final String json = gson.toJson(bill);
		AppLog.d("QUERYBILLLIST_URL: "+UC_API.QUERYBILLLIST_URL);
		StringRequest request = new StringRequest(StringRequest.Method.POST, UC_API.QUERYBILLLIST_URL, response, error) {  
            @Override  
            protected Map<String, String> getParams() {
            	Map<String, String> params = UC_API.createParam("query_bill_list", json);
                return params; 
            }
        };
        addRequest(request);
	}
	
	public void pushTracks(final PushTracksRequest bill,Response.Listener<String> response,Response.ErrorListener error){
		Gson gson = new Gson();
		final String json = gson.toJson(bill);
		AppLog.d("QUERYBILLLIST_URL: "+UC_API.PUSHTRACKS_URL);
		StringRequest request = new StringRequest(StringRequest.Method.POST, UC_API.PUSHTRACKS_URL , response, error) {  
            @Override  
            protected Map<String, String> getParams() {
            	// The endpoint receives form parameters built by a different UC_API builder than
            	// the one queryBillList uses.
            	Map<String, String> params = UC_API.createReceiveTrackParam("receive_track", json);
                return params; 
            }
            
            @Override  
            protected String getParamsEncoding() {
                // Form parameters for this endpoint are URL-encoded as GBK instead of Volley's
                // default UTF-8.
                return "GBK";
            }
        };
        addRequest(request);
	}

}
