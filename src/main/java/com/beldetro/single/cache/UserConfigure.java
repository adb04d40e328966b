/*
 * Maps server result codes to Chinese prompt strings and holds one shared, lazily created instance
 * with the user's location, an HTTP header map and a debug flag. The code table is static and is
 * filled once when the class loads, so lookups work without calling instance(). A lookup of code
 * "00004" also redirects the user to the login screen, either directly or through the two-argument
 * overload that delegates to it. The instance fields have no logic of their own; whatever sets
 * them is what later readers see.
 */
package com.beldetro.single.cache;

import android.app.Activity;
import android.content.Intent;

import com.beldetro.single.base.ViewManager;
import com.beldetro.single.ui.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置管理
 */
public class UserConfigure {

	/**
	 * Static and only filled by the static block below, so every caller shares the same fixed
	 * code-to-message table.
	 */
	private static final Map<String,String> rsStr = new HashMap<String,String>() ; 
	/**
	 * Location values are kept as strings exactly as set; nothing here parses or checks them.
	 */
	private String address ;
	private String cityCode ;
	private String cityName ;
	private String latitude ;
	private String longitude ;
	private String locateTime ;
	private String isDebug;
	static {
		// Each key is a five-character code string, and lookups must match it exactly, so "1" does
		// not find "00001".
		rsStr.put("00001", "系统错误") ; 
		rsStr.put("00002", "验证码错误") ; 
		rsStr.put("00003", "请求非法，token不能为空！") ; 
		rsStr.put("00004", "该账户已在其他设备上登录！") ; 
		
		rsStr.put("10000", "请求成功") ; 
		rsStr.put("10001", "密码错误") ; 
		rsStr.put("10002", "账号不存在") ; 
		rsStr.put("10003", "第三方鉴权失败") ; 
		rsStr.put("10004", "账户信息格式非法") ;
		rsStr.put("10010", "注册的账号不合法") ;
		rsStr.put("10011", "账户不存在") ;
		rsStr.put("10012", "重置密码失败") ; 
		rsStr.put("11001", "账号已存在！") ; 
		
		rsStr.put("20001", "订单提交失败") ; 
		rsStr.put("20002", "订单状态更新失败") ; 
		rsStr.put("20003", "订单不存在或已经被抢单!") ; 
		rsStr.put("20004", "获取订单列表为空或者获取失败!") ; 
		rsStr.put("20006", "订单状态错误，无法取件!") ; 
		rsStr.put("20007", "订单已在配送，取消失败！") ; 
		rsStr.put("20008", "订单还未支付，请支付费用后再签收!") ; 
		rsStr.put("20009", "订单提交失败，订单信息有误！") ; 
		rsStr.put("20010", "订单价目信息不存在！") ; 
		rsStr.put("20011", "签收码输入错误，签收失败！") ; 
		rsStr.put("20012", "非本人订单无法进行操作！") ; 
		rsStr.put("20013", "订单状态错误，无法签收！") ; 
		rsStr.put("20014", "订单已经支付，无法再修改订单信息！") ; 
		
		
		rsStr.put("20015", "订单待支付！") ; 
		rsStr.put("20016", "订单支付已过期，请重新发起支付！") ; 
		
		
		rsStr.put("30001", "地理位置上传失败") ; 
		rsStr.put("30002", "查看钱包信息失败") ; 
		rsStr.put("30003", "用户绑定提款微信失败") ; 
		
		rsStr.put("30010", "支付信息有误") ; 
		rsStr.put("30011", "支付方式还未开放") ; 
		rsStr.put("30012", "支付二维码生成失败") ; 
		rsStr.put("30013", "该订单已被支付！") ; 
		
		
		rsStr.put("30020", "提现信息错误") ; 
		rsStr.put("30021", "提现账户信息不存在") ; 
		rsStr.put("30022", "账户余额不足") ; 
		rsStr.put("30023", "用户未绑定提现的微信账户") ; 
		rsStr.put("30024", "提现失败") ; 
		
		rsStr.put("30030", "订单业务类型无法处理！"); 
		rsStr.put("30031", "充值VIP失败！") ; 
		rsStr.put("30032", "订单付款失败！") ; 
		
		
		rsStr.put("40001", "获取用户信息失败") ; 
		rsStr.put("40002", "获取用户信息不存在") ; 
		rsStr.put("40003", "获取vip用户信息失败");
		rsStr.put("40004", "用户密码错误") ; 
		rsStr.put("40005", "修改用户密码失败") ;
		rsStr.put("40006", "修改用户信息失败");
		rsStr.put("40007", "登陆绑定第三方账号失败");
		rsStr.put("40008", "重复提交申请加入错误");
		rsStr.put("40009", "申请加入失败" );
		rsStr.put("40010", "获取验证码失败");
		rsStr.put("40011", "修改用户clientId失败！");
		rsStr.put("40012", "获取快递员位置信息失败！");
		rsStr.put("40013", "获取最新app版本信息失败！");
		rsStr.put("40014", "签收码重发失败！");
		
		
		rsStr.put("50001", "添加地址失败！") ; 
		rsStr.put("50002", "编辑地址失败！") ; 
	}
	/**
	 * Resolves a code to its message: "10001" gives "密码错误", and an unlisted code such as "99999"
	 * gives "其他错误". A null key throws, because equals is called on it first.
	 */
	public static String getRequestRsStr(String key) {
		// Runs before the table lookup, so "00004" both opens the login screen and returns its
		// message.
		if(key.equals("00004")) {
			startLoginActivity();
		}
		if(rsStr.containsKey(key)){
			return rsStr.get(key) ; 
		}else {
			return "其他错误" ;
		}
	}

	// 已知的 code 给出对应提示，否则用服务器的 desc
	public static String getRequestRsStr(String key, String desc) {
		// Known codes go through the one-argument method, so "00004" still triggers the login
		// redirect. Unknown codes return desc unchanged: ("99999", "busy") gives "busy".
		return rsStr.containsKey(key) ? getRequestRsStr(key) : desc ;
	}
 
	/**
	 * Does nothing when no activity is current. Otherwise the current activity is read before
	 * popupAll and is then used to start LoginActivity and to finish itself.
	 */
	public static void startLoginActivity() {
		if(ViewManager.INSTANCE.getCurActivity()!=null) {
			Activity context = ViewManager.INSTANCE.getCurActivity();
			// Called after the context is captured, so the intent below still has an activity to
			// start from.
			ViewManager.INSTANCE.popupAll() ; 
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent) ; 
			context.finish() ; 
		}
	}
	/**
	 * A per-instance map. Its getter hands out this same object, so changes made by callers are
	 * seen by everyone who uses instance().
	 */
	private Map<String,String> httpHeader = new HashMap<String, String>() ; 
	
	
	private static UserConfigure config = null ; 
	 
	/**
	 * 获取配置的实例
	 */
	public static synchronized UserConfigure instance() {
		// Creates the instance on the first call only. The method is synchronized, so threads that
		// call it at the same moment get one shared object.
		if(config == null) {
			config = new UserConfigure() ; 
		}
		return config ; 
	}
	
	public String getIsDebug() {
		return isDebug;
	}
	public void setIsDebug(String isDebug) {
		this.isDebug = isDebug;
	}
	public String getLocateTime() {
		return locateTime;
	}
	public void setLocateTime(String locateTime) {
		this.locateTime = locateTime;
	}
	public Map<String, String> getHttpHeader() {
		return httpHeader;
	}
	/**
	 * Swaps the whole reference, and maps fetched earlier through getHttpHeader no longer match
	 * what this instance holds.
	 */
	public void setHttpHeader(Map<String, String> httpHeader) {
		this.httpHeader = httpHeader;
	}
	public String getAddress() {
		return address;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getCityName() {
		return cityName;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
