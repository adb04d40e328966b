/*
 * Carries one delivery order: sender and receiver names, phones and addresses, goods data,
 * warehouse, vehicle, companies, times and an int status. It is Serializable, so a whole order can
 * be written to and read back from a Java serialization stream. Most getters return the field as
 * stored, null included. The goods name, goods fee and sending company come back as an empty
 * string instead of null, so callers can put them into text without a check. Fields start as null
 * and status as 0 until set.
 */
package com.beldetro.single.ui.kyclass;

import android.text.TextUtils;

import java.io.Serializable;

public class OrderInformations implements Serializable {
	
	/**
	 * A fixed version id keeps streams written earlier readable after the class is rebuilt, as
	 * long as field types are not changed.
	 */
	private static final long serialVersionUID = 1l;
	
	
	private int id;

	private String orderId; // 后台订单ID

	private String fromUser; // 寄件人

	private String fromUserTel; // 寄件人电话

	private String fromAddress; // 寄件人地址

	private String toUser; // 收件人

	private String toUserTel; // 收件人电话

	private String toAddress; // 收件人地址

	private String goodName; // 物品名称

	private String goodFee; // 快递保价

	private String goodWeight; // 物品重量

	private String wareHouseID; // 物流仓库ID

	private String selectSendCompany; // 物流公司 如申通、顺丰等

	private String comment; // 备注

	private String vehicleID; // 车的id

	private String fromCompany; // 发快递公司

	private String toCompany; // 接收快递公司

	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getFromUserTel() {
		return fromUserTel;
	}

	public void setFromUserTel(String fromUserTel) {
		this.fromUserTel = fromUserTel;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getToUserTel() {
		return toUserTel;
	}

	public void setToUserTel(String toUserTel) {
		this.toUserTel = toUserTel;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getGoodName() {

		// TextUtils.isEmpty covers both null and "", so either gives "" here; getGoodFee and
		// getFromCompany check for null only and pass an empty string through.
		return TextUtils.isEmpty(goodName) ? "" : goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodFee() {
		return goodFee == null ? "" : goodFee;
	}

	public void setGoodFee(String goodFee) {
		this.goodFee = goodFee;
	}

	public String getGoodWeight() {
		return goodWeight;
	}

	public void setGoodWeight(String goodWeight) {
		this.goodWeight = goodWeight;
	}

	public String getWareHouseID() {
		return wareHouseID;
	}

	public void setWareHouseID(String wareHouseID) {
		this.wareHouseID = wareHouseID;
	}

	public String getSelectSendCompany() {
		return selectSendCompany;
	}

	public void setSelectSendCompany(String selectSendCompany) {
		this.selectSendCompany = selectSendCompany;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getArrivalTime() {
		return arrivalTime;
	}

	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	public String getFromCompany() {
		return fromCompany == null ? "" : fromCompany;
	}

	public void setFromCompany(String fromCompany) {
		this.fromCompany = fromCompany;
	}

	public String getToCompany() {
		return toCompany;
	}

	public void setToCompany(String toCompany) {
		this.toCompany = toCompany;
	}

	/**
	 * These are declared after the methods that use them, which Java allows because field order
	 * does not affect access from methods.
	 */
	private String addTime; // 添加时间

	private String arrivalTime; // 签收时间

	/**
	 * Leaves every field at its default, so an order is built by calling setters after
	 * construction.
	 */
	public OrderInformations() {
		super();
	}

	@Override
	public String toString() {
		// Builds one line starting with the label OrderInformation and listing the fields as
		// name=value, with null printed as "null"; fromCompany and toCompany do not appear in it.
		return "OrderInformation [id=" + id + ", orderId=" + orderId
				+ ", fromUser=" + fromUser + ", fromUserTel=" + fromUserTel
				+ ", fromAddress=" + fromAddress + ", toUser=" + toUser
				+ ", toUserTel=" + toUserTel + ", toAddress=" + toAddress
				+ ", goodName=" + goodName + ", goodFee=" + goodFee
				+ ", goodWeight=" + goodWeight + ", wareHouseID=" + wareHouseID
				+ ", selectSendCompany=" + selectSendCompany + ", comment="
				+ comment + ", vehicleID=" + vehicleID + ", addTime=" + addTime
				+ ", status=" + status + ", arrivalTime=" + arrivalTime + "]";
	}
}
