/*
 * Province record with a numeric id, unlike the string ids of the other lookup entities, plus a
 * display name. They hold 0 and null until set.
 */
package com.raltavel.hdsale.entity;

/**
 * 省份。
 */
public class Province {
	/**
	 * 省份ID
	 */
	private int provinceId;
	/**
	 * 省份名称
	 */
	private String provinceName;
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
