/*
 * Holds the request parameters for creating a payment order: pay type and category codes, an
 * invtCode, the client IP and the amount.
 */
package com.beldetro.single.net.msg;

/**
 * 生产订单的请求参数
 */
public class PayRequest {

	private int payType; // 支付方式
	private int payCategory; // 支付类别
	private String invtCode;
	private String ipAddr;
	private int payMoney;

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getPayCategory() {
		return payCategory;
	}

	public void setPayCategory(int payCategory) {
		this.payCategory = payCategory;
	}

	public String getInvtCode() {
		return invtCode;
	}

	public void setInvtCode(String invtCode) {
		this.invtCode = invtCode;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	/**
	 * The pay price accessors read and write the payMoney field.
	 */
	public int getPayPrice() {
		return payMoney;
	}

	public void setPayPrice(int payPrice) {
		this.payMoney = payPrice;
	}

}
