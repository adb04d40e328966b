/*
 * Serializable record of an order count, a score, a float earnings figure and a list of GrabInfo
 * orders, each filled and read through plain setters and getters.
 */
package com.beldetro.single.net.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkDetail implements Serializable{
	
	private int todayOrderNum;
	private int score;
	private float todayEarn;
	private List<GrabInfo> orderList;

	public int getTodayOrderNum() {
		return todayOrderNum;
	}

	public void setTodayOrderNum(int todayOrderNum) {
		this.todayOrderNum = todayOrderNum;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public float getTodayEarn() {
		return todayEarn;
	}

	public void setTodayEarn(float todayEarn) {
		this.todayEarn = todayEarn;
	}

	public List<GrabInfo> getOrderList() {
		// A null list gives a new empty ArrayList on each call, so callers can iterate without a
		// null check, but items added to it are not stored.
		if(orderList == null)
		{
			return new ArrayList<GrabInfo>();
		}
		else
			return orderList;
	}

	public void setOrderList(List<GrabInfo> orderList) {
		this.orderList = orderList;
	}

}
