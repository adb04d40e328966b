/*
 * Holds constants for app updates: the check URL, a minimum number of days between checks, and
 * preference key names.
 */
package com.beldetro.single.net.update;

public final class Const {
	
	public final static String apkCheckUpdateUrl="http://"+"ip"+":"+"port"+"/"+"xxxx";
	/**
	 * Read by DownloadManager's date check as a number of days.
	 */
	public final static int defaultMinUpdateDay=50;
	public final static String UPDATE_DATE = "update_date";
	public final static String SETTING_UPDATE_APK_INFO = "setting_update_apk_info";
	public final static String APK_VERSION="apk_version";
	public final static String APK_VERCODE="apk_vercode";

}
