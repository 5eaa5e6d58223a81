/*
 * Holds the single message string returned when a prize draw stops.
 */
package com.raltavel.hdsale.entity;

/**
 * 停止抽奖的结果。
 */
public class DrawBizStop {
	/**
	 * 中奖位置或提示信息
	 */
	private String msg;
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
