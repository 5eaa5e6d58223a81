/*
 * Holds one card code string with its getter and setter.
 */
package com.raltavel.hdsale.entity;

/**
 * 京东卡。
 */
public class JDCard {
	/**
	 * 京东卡密码
	 */
	private String cardNo;
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
