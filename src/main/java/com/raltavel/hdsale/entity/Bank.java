/*
 * Data holder for a single bank name, set and read through its accessors.
 */
package com.raltavel.hdsale.entity;

/**
 * 开户银行。
 */
public class Bank {
	/**
	 * 银行名称
	 */
	private String bankName;
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
