/*
 * Serializable settings holder for two integers, isGrab and grabMode, which start at 1 and 3 until
 * a setter changes them.
 */
package com.beldetro.single.net.entity;

import java.io.Serializable;

public class SettingInfo implements Serializable {

	private int isGrab = 1;
	private int grabMode = 3;

	public int getIsGrab() {
		return isGrab;
	}

	public void setIsGrab(int isGrab) {
		this.isGrab = isGrab;
	}

	public int getGrabMode() {
		return grabMode;
	}

	public void setGrabMode(int grabMode) {
		this.grabMode = grabMode;
	}

}
