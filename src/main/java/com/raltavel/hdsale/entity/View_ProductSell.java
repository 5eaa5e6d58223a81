/*
 * Holds one recorded product sale. It carries the sale, product, type and seller IDs, the sale
 * date, the brand, capacity and speed IDs with their descriptions, and the points the activation
 * earned. It has only the implicit no-argument constructor. Every field therefore starts null, or
 * 0 for bonus, until its setter is called.
 */
package com.raltavel.hdsale.entity;

public class View_ProductSell {
	/**
	 * 销售标识
	 */
	private String sellId;
	/**
	 * 产品序号
	 */
	private String serialNumber;
	/**
	 * 产品类别标识
	 */
	private String typeId;
	/**
	 * 产品标识
	 */
	private String productId;
	/**
	 * 销售用户ID
	 */
	private String salesId;
	/**
	 * 销售日期
	 */
	private String sellDate;
	/**
	 * 品牌
	 */
	private String brandId;
	/**
	 * 容量
	 */
	private String capacityId;
	/**
	 * 速度
	 */
	private String speedId;
	/**
	 * 激活获得积分
	 */
	private int bonus;
	/**
	 * 品牌说明
	 */
	private String brandDesc;
	/**
	 * 容量说明
	 */
	private String capacityDesc;
	/**
	 * 速度说明
	 */
	private String speedDesc;
	
	public String getSellId() {
		return sellId;
	}
	public void setSellId(String sellId) {
		this.sellId = sellId;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getTypeId() {
		return typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	/**
	 * The sale date is a plain string with no parsing or format check.
	 */
	public String getSellDate() {
		return sellDate;
	}
	public void setSellDate(String sellDate) {
		this.sellDate = sellDate;
	}
	/**
	 * brandId, capacityId and speedId hold IDs, and their readable text sits in brandDesc,
	 * capacityDesc and speedDesc. Nothing here keeps each ID and its description in step.
	 */
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getCapacityId() {
		return capacityId;
	}
	public void setCapacityId(String capacityId) {
		this.capacityId = capacityId;
	}
	public String getSpeedId() {
		return speedId;
	}
	public void setSpeedId(String speedId) {
		this.speedId = speedId;
	}
	/**
	 * A primitive int, so an unset bonus reads as 0 rather than null.
	 */
	public int getBonus() {
		return bonus;
	}
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	public String getBrandDesc() {
		return brandDesc;
	}
	public void setBrandDesc(String brandDesc) {
		this.brandDesc = brandDesc;
	}
	public String getCapacityDesc() {
		return capacityDesc;
	}
	public void setCapacityDesc(String capacityDesc) {
		this.capacityDesc = capacityDesc;
	}
	public String getSpeedDesc() {
		return speedDesc;
	}
	public void setSpeedDesc(String speedDesc) {
		this.speedDesc = speedDesc;
	}
}
