/*
 * Rotation-speed option with a string id and display text, a plain lookup record.
 */
package com.raltavel.hdsale.entity;

/**
 * 转速。
 */
public class Speed {
	/**
	 * 转速ID
	 */
	private String speedId;
	/**
	 * 转速
	 */
	private String speedDesc;
	public String getSpeedId() {
		return speedId;
	}
	public void setSpeedId(String speedId) {
		this.speedId = speedId;
	}
	public String getSpeedDesc() {
		return speedDesc;
	}
	public void setSpeedDesc(String speedDesc) {
		this.speedDesc = speedDesc;
	}
}
