/*
 * Data holder pairing a brand id with its display text. Both are strings, and nothing here checks
 * or links them.
 */
package com.raltavel.hdsale.entity;

/**
 * 品牌。
 */
public class Brand {
	/**
	 * 品牌ID
	 */
	private String brandId;
	/**
	 * 品牌名称
	 */
	private String brandDesc;
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getBrandDesc() {
		return brandDesc;
	}
	public void setBrandDesc(String brandDesc) {
		this.brandDesc = brandDesc;
	}
}
