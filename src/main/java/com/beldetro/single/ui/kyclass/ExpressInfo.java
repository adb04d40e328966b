/*
 * Holds the values of one delivery entry: three int codes and six strings. Per the field comments,
 * these are an icon, a standing or walking pose, a person-or-courier kind, the orderer's nickname,
 * order number, start, end, state and order time. The constructor fills all nine at once, and
 * plain setters can then replace them one by one; nothing is checked, converted or defaulted.
 */
package com.beldetro.single.ui.kyclass;

public class ExpressInfo {
	/*
	 * 左侧图标
	 */
	private int expressPic;

	/*
	 * 图标站着/走
	 */
	private int expressGo;

	/**
	 * 正常人/快递员
	 */
	private int expressCar;

	/*
	 * 下单人昵称
	 */
	private String expressName;

	/*
	 * 订单号
	 */
	private String expressNumber;

	/*
	 * 起点
	 */
	private String expressStart;

	/*
	 * 终点
	 */
	private String expressEnd;

	/*
	 * 快递状态
	 */
	private String expressState;

	/*
	 * 订单情况
	 */
	private String expressTime;

	/**
	 * Returns the person-or-courier code exactly as stored; the meaning of each number lies with
	 * whoever reads it.
	 */
	public int getExpressCar() {
		return expressCar;
	}

	public void setExpressCar(int expressCar) {
		this.expressCar = expressCar;
	}

	/**
	 * There is no no-argument constructor, so each instance needs all nine values in this order.
	 * Strings are kept as passed, null included, and the getters hand them back unchanged.
	 */
	public ExpressInfo(int expressPic, int expressGo, int expressCar,
			String expressName, String expressNumber, String expressStart,
			String expressEnd, String expressState, String expressTime) {
		super();
		this.expressPic = expressPic;
		this.expressGo = expressGo;
		this.expressCar = expressCar;
		this.expressName = expressName;
		this.expressNumber = expressNumber;
		this.expressStart = expressStart;
		this.expressEnd = expressEnd;
		this.expressState = expressState;
		this.expressTime = expressTime;
	}

	public int getExpressGo() {
		return expressGo;
	}

	public void setExpressGo(int expressGo) {
		this.expressGo = expressGo;
	}

	public int getExpressPic() {
		return expressPic;
	}

	public void setExpressPic(int expressPic) {
		this.expressPic = expressPic;
	}

	public String getExpressName() {
		return expressName;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public String getExpressStart() {
		return expressStart;
	}

	public void setExpressStart(String expressStart) {
		this.expressStart = expressStart;
	}

	public String getExpressEnd() {
		return expressEnd;
	}

	public void setExpressEnd(String expressEnd) {
		this.expressEnd = expressEnd;
	}

	public String getExpressState() {
		return expressState;
	}

	public void setExpressState(String expressState) {
		this.expressState = expressState;
	}

	public String getExpressTime() {
		return expressTime;
	}

	public void setExpressTime(String expressTime) {
		this.expressTime = expressTime;
	}

	

}
