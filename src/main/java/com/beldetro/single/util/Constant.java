/*
 * Gathers app-wide constants: prices, user role and order status codes, screen request codes,
 * broadcast action names, push message types, contact and server addresses, and the keys under
 * which settings are stored. Nothing here is computed except APPDIR, which is built from the
 * external storage path when PaymentKey is first loaded.
 */
package com.beldetro.single.util;

import android.os.Environment;

import java.io.File;

public class Constant {

	/**
	 * Public and not final, like the two prices below, so any code can reassign it at run time.
	 */
	public static String AESKEY = "YOUR_AES_KEY_16B";
	
	// vip价格
	public static int VIP_PRICE = 36;
	
	// vip测试价格
	public static int VIP_TEST_PRICE = 2;
	

	/**
	 * Each role carries an int code (tourist 7, normal user 6, courier 8) that differs from its
	 * ordinal. setRole changes the code on the shared constant for the whole process, so every
	 * later getRole sees the new value.
	 */
	public enum UserRole {
		// 游客身份
		TOURIST(7),
		// 普通用户
		NORMAL_USER(6),
		// 快递员
		COURIER(8)
		;

		private int role;

		private UserRole(int role) {
			this.role = role;
		}

		public int getRole() {
			return role;
		}

		public void setRole(int role) {
			this.role = role;
		}
	}

	/**
	 * Codes run 0 to 7 in declaration order, so each status code currently equals its ordinal; as
	 * with UserRole, setStatus rewrites the shared constant.
	 */
	public enum OrderStatus { // 快递订单状态
		ALL_ORDER_STATUS(0), // 全部订单
		INITIAL_ORDER(1), // 初始订单
		PENDING_ORDER(2), // 待处理订单
		NON_PAYMENT_ORDER(3), // 未支付订单
		PAID_ORDER(4), // 已支付订单
		ARRIVE_STATION(5), // 已到达目的地
		DELIVERY_FRAGMENT(6), // 配送片区主页
		SIGN(7);// 已签收状态
		private int status;

		private OrderStatus(int status) {
			this.status = 	status;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public class StartActivityKey {
		public static final String TESTACTIVITY = "";
		
	}

	/**
	 * Request and result codes for starting screens, all distinct from 100 to 118, so a returned
	 * code identifies one case.
	 */
	public class StartActivityCode {
		public static final int LOGIN_ACTIVITY = 100;
		public static final int LOGIN_SUCCESS = 101;
		public static final int PAY_ORDER = 102;
		public static final int PAY_SUCCESS = 103;
		public static final int PAY_FAILE = 104;
		public static final int RECEIVE_ORDER = 105;
		public static final int RECEIVE_ORDER_SUCCESS = 106;
		public static final int RECEIVE_ORDER_FAILE = 107;
		public static final int SETTING = 108;
		public static final int SETTING_EXIT = 109;
		public static final int USER_WAITING_ORDERINFO = 110;
		public static final int USER_CANCEL_ORDE_SUCCESS = 111;
		public static final int SCAN_ORDERID_ACTIVITY = 112;
		public static final int STATION_ORDERID_ACTIVITY = 113;
		public static final int MAIN_SCAN_ACTIVITY = 114;
		public static final int RECEIVE_SCAN_ACTIVITY = 115;
		public static final int GRABORDERINFO_ACTIVITY = 116;
		// 签收
		public static final int SIGN_ORDER_ACTIVITY = 117;
		public static final int RESET_GOOD_DETAIL = 118;

	}
	

	/**
	 * Has the same simple name as android.content.IntentFilter, so a file that uses both must
	 * fully qualify one of them.
	 */
	public class IntentFilter {
		public static final String RECEIVER_ORDER = "com.ikyit.order.received";
		public static final String CHANGE_MYORDERLIST = "com.ikyit.order.changelist";
	}

	public class IntentPutFlag {
		public static final String CHANGE_FLAG = "change_falg";
	}

	public class GeTuiMsgType {
		// 推送过来的 提示 的 订单被抢单消息
		public static final int GRAB_ORDER = 1;
		public static final int TIP_RECEIVED = 2;
		// 推送消息 取消 订单
		public static final int TIP_CANCEL = -1;
		public static final int TIP_NEED_PAY = 3;
		public static final int TIP_PAY_COMPLETE = 4;

	}
	
	
	/**
	 * Unlike the other holders this one is static; the rest are inner classes, which can still
	 * hold compile-time constants read through the class name.
	 */
	public static class PaymentKey {

		// 客服电话
		public static final String COMPANY_TEL = "4000-000-000";
		
		//下载的服务器ip
		public static final String DOWNLOAD_SERVER_IP = "http:203.0.113.10:8082/";
		
		public static final String COMPANY_URL = "www.company.example";
		// app下载等文件保存目录
		public static final String APPDIR = Environment.getExternalStorageDirectory()
				+ File.separator + "Meridian";

		public static final String PAY_CALL_URL = "http:203.0.113.11:8080/payapp/alipaynotify/";

	}

	/**
	 * Keys for stored settings plus one header name; renaming a key makes values saved under the
	 * old name unreachable.
	 */
	public class SharePreferencesConstant {
		public static final String ADCODE = "adcode";
		public static final String APP_IP = "beldatec_app_ip";
		public static final String FAST_DISTANCE_KM = "fast_distance_km";
		public static final String FAST_STARTING_PRICE = "fast_starting_price";
		public static final String FAST_WEIGHT_KG = "fast_weigth_kg";
		public static final String GT_CID = "gt_cid";
		public static final String HEADER_TOKEN = "X-BELDATEC-APP-Token";
		public static final String IS_SHOW_VAS = "is_show_vas";
		public static final String IS_VIP = "isVip";
		public static final String MUSIC_ON_OFF = "music_on_off";
		public static final String TOKEN = "beldatec_clienttoken";
		public static final String USER_ID = "id";
		public static final String USER_INVTCODE = "invtCode";
		public static final String USER_IS_BIND_CHAT = "is_bind_chat";
		public static final String USER_NAME = "username";
		public static final String USER_PASSWORD = "user_password";
		public static final String USER_ROLE = "role";
	}

}
