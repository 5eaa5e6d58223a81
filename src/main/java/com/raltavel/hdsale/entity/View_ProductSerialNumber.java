/*
 * Holds one row of product data in memory: a product and its serial number together with type,
 * brand, capacity and speed identifiers and their descriptive texts, a bonus, two flags, and
 * sell-side fields. It has only getters, setters and constructors and does no validation. Every
 * value is kept exactly as set, so nulls pass straight through. Instances are either built empty
 * and filled by setters, or built all at once through the full constructor.
 */
package com.raltavel.hdsale.entity;

/**
 * No equals or hashCode is declared, so two instances holding identical values are still unequal
 * and hash separately.
 */
public class View_ProductSerialNumber {
	/**
	 * Identifiers are kept as strings. Nothing here checks their format or that they agree with
	 * the description fields further down.
	 */
	private String productId;
	private String serialNumber;
	private String typeId;
	private String batchCode;
	private String brandId;
	private String capacityId;
	private String speedId;
	/**
	 * This is a primitive int, so an instance built empty reports a bonus of 0 rather than null
	 * until setBonus is called.
	 */
	private int bonus;
	/**
	 * The accessors are isRecommend and setRecommend, so JavaBeans-based mappers see a property
	 * named recommend, while mappers that read fields directly see isRecommend. The same split
	 * applies to isPromotion.
	 */
	private boolean isRecommend;
	private boolean isPromotion;
	private String typeBrief;
	private String typeDescription;
	private String typeImage;
	private String brandDesc;
	private String capacityDesc;
	private String speedDesc;
	private String typeModel;
	private String typeDescImage;
	private String service;
	private String sellSerialNumber;
	private String sellId;
	private String sellAddress;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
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

	public String getBatchCode() {
		return batchCode;
	}

	public void setBatchCode(String batchCode) {
		this.batchCode = batchCode;
	}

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

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}

	public boolean isPromotion() {
		return isPromotion;
	}

	public void setPromotion(boolean isPromotion) {
		this.isPromotion = isPromotion;
	}

	public String getTypeBrief() {
		return typeBrief;
	}

	public void setTypeBrief(String typeBrief) {
		this.typeBrief = typeBrief;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}

	public String getTypeImage() {
		return typeImage;
	}

	public void setTypeImage(String typeImage) {
		this.typeImage = typeImage;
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

	public String getTypeModel() {
		return typeModel;
	}

	public void setTypeModel(String typeModel) {
		this.typeModel = typeModel;
	}

	public String getTypeDescImage() {
		return typeDescImage;
	}

	public void setTypeDescImage(String typeDescImage) {
		this.typeDescImage = typeDescImage;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getSellSerialNumber() {
		return sellSerialNumber;
	}

	public void setSellSerialNumber(String sellSerialNumber) {
		this.sellSerialNumber = sellSerialNumber;
	}

	public String getSellId() {
		return sellId;
	}

	public void setSellId(String sellId) {
		this.sellId = sellId;
	}

	public String getSellAddress() {
		return sellAddress;
	}

	public void setSellAddress(String sellAddress) {
		this.sellAddress = sellAddress;
	}

	/**
	 * Used by code that creates the object empty and fills it through setters. Every String starts
	 * null, both flags start false and bonus starts at 0.
	 */
	public View_ProductSerialNumber() {
		
	}
	/**
	 * Arguments are taken in the same order as the fields are declared. Most of them are adjacent
	 * Strings, so swapping two of them still compiles and silently stores values in the wrong
	 * fields.
	 */
	public View_ProductSerialNumber(String productId, String serialNumber,
			String typeId, String batchCode, String brandId,
			String capacityId, String speedId, int bonus, boolean isRecommend,
			boolean isPromotion, String typeBrief, String typeDescription,
			String typeImage, String brandDesc, String capacityDesc,
			String speedDesc, String typeModel, String typeDescImage,
			String service, String sellSerialNumber, String sellId,
			String sellAddress) {
		this.productId = productId;
		this.serialNumber = serialNumber;
		this.typeId = typeId;
		this.batchCode = batchCode;
		this.brandId = brandId;
		this.capacityId = capacityId;
		this.speedId = speedId;
		this.bonus = bonus;
		this.isRecommend = isRecommend;
		this.isPromotion = isPromotion;
		this.typeBrief = typeBrief;
		this.typeDescription = typeDescription;
		this.typeImage = typeImage;
		this.brandDesc = brandDesc;
		this.capacityDesc = capacityDesc;
		this.speedDesc = speedDesc;
		this.typeModel = typeModel;
		this.typeDescImage = typeDescImage;
		this.service = service;
		this.sellSerialNumber = sellSerialNumber;
		this.sellId = sellId;
		this.sellAddress = sellAddress;
	}

	
}
