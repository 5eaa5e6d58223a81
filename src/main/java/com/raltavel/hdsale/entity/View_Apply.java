/*
 * Holds one application record: who applied and when, the points and card count, the applicant's
 * city, store address and phone, and the reply and update trail. Each field has its own getter and
 * setter with no validation. Unset String fields stay null and unset int fields stay 0.
 */
package com.raltavel.hdsale.entity;

public class View_Apply {
	/**
	 * 申请标识
	 */
	private String applyId;
	/**
	 * 销售标识
	 */
	private String salesId;
	/**
	 * 申请日期
	 */
	private String applyDate;
	/**
	 * 兑换积分
	 */
	private int bonus;
	/**
	 * 申请备注
	 */
	private String memo;
	/**
	 * 申请状态
	 */
	private int applyStatus;
	/**
	 * 申请回复
	 */
	private String reply;
	/**
	 * 更新用户标识
	 */
	private String updateUserId;
	/**
	 * 更新时间
	 */
	private String updateDate;
	/**
	 * 申请人名称
	 */
	private String name;
	/**
	 * 城市名称
	 */
	private String city;
	/**
	 * 店铺地址
	 */
	private String storeAddress;
	/**
	 * 联系电话
	 */
	private String cellPhone;
	/**
	 * 申请的卡数量
	 */
	private int cardQuantity;
	
	public String getApplyId() {
		return applyId;
	}
	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}
	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	/**
	 * Returns 0 when the bonus was never set, which looks the same as a real zero.
	 */
	public int getBonus() {
		return bonus;
	}
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * The status is a bare int; this class gives no meaning to its values, and an unset status
	 * reads as 0.
	 */
	public int getApplyStatus() {
		return applyStatus;
	}
	public void setApplyStatus(int applyStatus) {
		this.applyStatus = applyStatus;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getUpdateUserId() {
		return updateUserId;
	}
	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}
	/**
	 * applyDate and updateDate are plain strings that nothing here converts or checks, so they
	 * keep whatever format the setter receives.
	 */
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
	public String getCellPhone() {
		return cellPhone;
	}
	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
	/**
	 * A primitive int like bonus and applyStatus, so an unset card quantity reads as 0.
	 */
	public int getCardQuantity() {
		return cardQuantity;
	}
	public void setCardQuantity(int cardQuantity) {
		this.cardQuantity = cardQuantity;
	}
}
