/*
 * Checks the server for a newer APK and, if one exists, offers to download and install it.
 * checkDownload sends the version request through VolleyUtil. On a reply with code 0 and data, it
 * parses an ApkInfo with Gson and compares its versionCode with the installed one. When the
 * server's is higher, showUpdateDialog asks the user, then starts a DownloadAsyncTask whose
 * DownloadInstall callback handles the file. A forced update removes the cancel option. Private
 * helpers keep check and update dates in SharedPreferences under the UpdateShared keys.
 */
package com.beldetro.single.net.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.beldetro.single.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.single.util.AppLog;
import com.beldetro.single.util.Constant;
import com.beldetro.single.util.PhoneUtil;
import com.beldetro.single.util.ProgressDialogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {
	
	static final int CHECK_FAIL = 0;
	static final int CHECK_NOUPGRADE = 2;
	static final int CHECK_NETFAIL = 3;
	
	private ProgressDialog progressDialog;
	private AlertDialog noticeDialog;
	/**
	 * Dates are stored and compared at day granularity in this format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Context mContext;
	/**
	 * When true, a loading dialog is shown and the user is told if they already have the latest
	 * version; when false, only an available update shows anything.
	 */
	private boolean isAccord;
	
	public DownloadManager(Context mContext,boolean isAccord){
		this.mContext=mContext;
		this.isAccord=isAccord;
	}
	
	public void checkDownload(){
		if(isAccord){
			ProgressDialogUtil.getInstance().showProgressDialog(mContext);
		}
		// This only warns; the request is still sent, and its error listener reports the failure.
		if(!IntentUtil.isConnect(mContext)){
			Toast.makeText(mContext, "网络连接不正常。", Toast.LENGTH_SHORT).show();
		}
		VolleyUtil.getInstance(mContext).updateVersion(new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.d("updateVersionResponse:"+response.toString());
				if(response!=null){
					try {
						// Replies without code 0 and a data object are ignored without any
						// message.
						if(response.has("code")&&response.getInt("code")==0&&response.has("data")){
							AppLog.d(response.toString());
							Gson mGson=new Gson();
							ApkInfo msg=mGson.fromJson(response.getJSONObject("data").toString(), ApkInfo.class);
							// Server versionCode is a string. For example, "12" against installed
							// 11 shows the dialog, while "11" or an empty value takes the else
							// branch.
							if(!TextUtils.isEmpty(msg.getVersionCode())&&Integer.valueOf(msg.getVersionCode())>PhoneUtil.getVersionCode(mContext)){
								showUpdateDialog(msg);
							}else{
								if(isAccord){
									Toast.makeText(mContext, "您已使用的最新版本！", Toast.LENGTH_LONG).show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				AppLog.e(error.toString());
				Toast.makeText(mContext, "网络错误，请稍后重试。", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void showUpdateDialog(ApkInfo msg) {
		// The download URL joins a fixed host and port with the relative path the server returns.
		final String downloadUrl="http://"+"203.0.113.10"+":"+"8082"+"/"+msg.getAppVersionUrl();
		 final String fileName="SampleApp"+"-"+msg.getVersionName() + ".apk";
		 final Dialog dialog = new Dialog(mContext, "版本更新", "您有新的版本可以更新了！");
		 // An isForceUpdate of 1 means no cancel button; any other value adds one.
		 if(msg.getIsForceUpdate()!=1){
			 dialog.addCancelButton("取消");
		 }
		dialog.setOnAcceptButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The APK goes under APPDIR. The async task gets the URL and the path as its two
				// parameters, and DownloadInstall gets the path and version for the step after
				// download.
				String apkPath = Constant.PaymentKey.APPDIR + File.separator + fileName;
				DownloadCallback downCallback=new DownloadInstall(mContext, apkPath, msg.getVersionName(),
						Integer.valueOf(msg.getVersionCode()));
				DownloadAsyncTask request=new DownloadAsyncTask(downCallback);
				request.execute(downloadUrl,apkPath);
				dialog.dismiss();
			}
		});
		dialog.show();
		// For a forced update, neither the back key nor a tap outside dismisses the dialog, so
		// accepting is the only way out.
		if(msg.getIsForceUpdate()==1){
			dialog.setCancelable(false);	//屏蔽返回键
			dialog.setCanceledOnTouchOutside(false);	//屏蔽点击阴影
		}else{
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * On first use, with no stored dates, it saves today as both dates plus the current version
	 * and returns true. Otherwise it returns false when fewer than defaultMinUpdateDay days have
	 * passed since the update date, or when today was already checked. For example, an update date
	 * 60 days back and a check date of yesterday returns true. An unparsable date returns false.
	 */
	private boolean checkTodayUpdate(){
		boolean shouldCheck=true;
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		String checkDate = sharedPreference.getString(UpdateShared.CHECK_DATE, "");
		String updateDate = sharedPreference.getString(UpdateShared.UPDATE_DATE, "");
		if ("".equals(checkDate) && "".equals(updateDate)) {
			int verCode = IntentUtil.getCurrentVersionCode(mContext);
			String versionName = IntentUtil.getCurrentVersionName(mContext);
			String dateStr = sdf.format(new Date());
			sharedPreference.edit().putString(UpdateShared.CHECK_DATE, dateStr).putString(UpdateShared.UPDATE_DATE, dateStr)
			.putString(UpdateShared.APK_VERSION, versionName).putInt(UpdateShared.APK_VERCODE, verCode).commit();
		} else {
			try {
				long minus = (new Date().getTime()
						- sdf.parse(updateDate).getTime()) / 1000L / 3600L / 24L;
				if (minus < Const.defaultMinUpdateDay) {
					shouldCheck=false;
				} else if (checkDate.equalsIgnoreCase(sdf
						.format(new Date()))) {
					shouldCheck=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				shouldCheck=false;
			}
		}
		return shouldCheck;
	}
	
	/**
	 * Storing today as the check date makes checkTodayUpdate return false for the rest of the day.
	 */
	private void alreayCheckTodayUpdate(){
		String date = sdf.format(new Date());
		SharedPreferences sharedPreference = mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		sharedPreference.edit().putString(UpdateShared.CHECK_DATE, date).commit();
	}

	/**
	 * True only when the server's versionCode is strictly greater than the installed one.
	 */
	private boolean checkApkVercode(ApkInfo msg) {
		mContext.getSharedPreferences(UpdateShared.SETTING_UPDATE_APK_INFO, Context.MODE_PRIVATE);
		int verCode = PhoneUtil.getVersionCode(mContext);
		if (Integer.valueOf(msg.getVersionCode()) > verCode) {
			return true;
		}

		return false;
	}
	
	/**
	 * Preferences file name and keys for the stored update-check record.
	 */
	interface UpdateShared {
		public final static String SETTING_UPDATE_APK_INFO = "cbt_upgrade_setting";
		public final static String CHECK_DATE = "checkdate";
		public final static String UPDATE_DATE = "updatedate";
		public final static String APK_VERSION = "apkversion";
		public final static String APK_VERCODE = "apkvercode";
		
	}

}
