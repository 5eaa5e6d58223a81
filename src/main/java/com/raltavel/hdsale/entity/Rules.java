/*
 * Exchange rule with a number, description text and an image path. All three are plain strings,
 * reached only through getters and setters.
 */
package com.raltavel.hdsale.entity;

/**
 * 兑换规则。
 */
public class Rules {
	/**
	 * 规则编号
	 */
	private String ruleNo;
	/**
	 * 规则说明
	 */
	private String ruleDesc;
	/**
	 * 规则图片
	 */
	private String imageUrl;
	public String getRuleNo() {
		return ruleNo;
	}
	public void setRuleNo(String ruleNo) {
		this.ruleNo = ruleNo;
	}
	public String getRuleDesc() {
		return ruleDesc;
	}
	public void setRuleDesc(String ruleDesc) {
		this.ruleDesc = ruleDesc;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
