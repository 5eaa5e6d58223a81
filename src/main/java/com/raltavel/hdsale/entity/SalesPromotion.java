/*
 * Holds one pushed promotion message: its ID, text, sender ID, date and sender name. It can be
 * filled all at once through the five-argument constructor, or field by field through setters
 * after the no-argument constructor.
 */
package com.raltavel.hdsale.entity;

public class SalesPromotion {
	/**
	 * 推送ID
	 */
	private String pushId;
	/**
	 * 推送内容
	 */
	private String pushContent;
	/**
	 * 推送用户ID
	 */
	private String pushUserId;
	/**
	 * 推送日期
	 */
	private String pushDate;
	/**
	 * 推送用户名称
	 */
	private String realName;
	
	
	public String getPushId() {
		return pushId;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	public String getPushContent() {
		return pushContent;
	}
	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}	
	
	public String getPushUserId() {
		return pushUserId;
	}
	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}
	public String getPushDate() {
		return pushDate;
	}
	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	/**
	 * Argument order is pushId, pushContent, pushUserId, pushDate, realName. All five are Strings,
	 * so passing two in swapped positions still compiles.
	 */
	public SalesPromotion(String pushId, String pushContent, String pushUserId,
			String pushDate, String realName) {
		super();
		this.pushId = pushId;
		this.pushContent = pushContent;
		this.pushUserId = pushUserId;
		this.pushDate = pushDate;
		this.realName = realName;
	}
	/**
	 * Leaves every field null, for code that fills the object through setters.
	 */
	public SalesPromotion() {
		super();
	}
	
}
