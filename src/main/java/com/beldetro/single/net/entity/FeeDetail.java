/*
 * Carries the fee breakdown for one order as serializable fields: creation time, order id, the
 * final pay fee and its parts (freight, insurance, premium, increase, VIP reduction). No method
 * combines or checks these values. payFee is stored as given, not computed from the other amounts.
 */
package com.beldetro.single.net.entity;

import java.io.Serializable;

public class FeeDetail implements Serializable{
	 
			private long createDate;	//创建时间
			private long orderId;		//订单编号
			private float payFee;		//计算后最终总费用
			private float goodsFee;		//运费
			
			/**
			 * Like the other fee fields, this is stored exactly as set. Nothing here adds it into
			 * payFee or checks it against payFee.
			 */
			private float insuranceFee;	//保险费用
			private float goodsFeePremium; //货物溢价部分
			private float insuranceValue; //物品保险价值金额
			private float goodsFeeIncrease; //运费增加部分
			private float vipMinusFee ; 	//VIP减免费用
			
			
			public long getCreateDate() {
				return createDate;
			}
			public void setCreateDate(long createDate) {
				this.createDate = createDate;
			}
			public long getOrderId() {
				return orderId;
			}
			public void setOrderId(long orderId) {
				this.orderId = orderId;
			}
			public float getPayFee() {
				return payFee;
			}
			public void setPayFee(float payFee) {
				this.payFee = payFee;
			}
			/** 实付金额: the final amount charged, payFee */
			public float getRealPayment() {
				// Reads the same field as getPayFee, so the two always agree, and setPayFee is the
				// only setter that changes what this returns.
				return payFee;
			}
			public float getGoodsFee() {
				return goodsFee;
			}
			public void setGoodsFee(float goodsFee) {
				this.goodsFee = goodsFee;
			}
			public float getInsuranceFee() {
				return insuranceFee;
			}
			public void setInsuranceFee(float insuranceFee) {
				this.insuranceFee = insuranceFee;
			}
			public float getGoodsFeePremium() {
				return goodsFeePremium;
			}
			public void setGoodsFeePremium(float goodsFeePremium) {
				this.goodsFeePremium = goodsFeePremium;
			}
			public float getInsuranceValue() {
				return insuranceValue;
			}
			public void setInsuranceValue(float insuranceValue) {
				this.insuranceValue = insuranceValue;
			}
			public float getGoodsFeeIncrease() {
				return goodsFeeIncrease;
			}
			public void setGoodsFeeIncrease(float goodsFeeIncrease) {
				this.goodsFeeIncrease = goodsFeeIncrease;
			}
			public float getVipMinusFee() {
				return vipMinusFee;
			}
			/**
			 * Stored as given. No sign rule is applied, so whether a reduction arrives positive or
			 * negative depends on whoever sets it.
			 */
			public void setVipMinusFee(float vipMinusFee) {
				this.vipMinusFee = vipMinusFee;
			}
			 
			
			
}
