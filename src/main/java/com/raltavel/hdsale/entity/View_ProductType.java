/*
 * Holds one product type record in memory: its brand, capacity and speed identifiers with their
 * descriptions, the type's texts and images, a bonus, two flags, and who last updated it and when.
 * Only getters and setters are present and nothing is validated. No constructor is declared, so
 * instances come from the implicit no-argument one and are filled through setters.
 */
package com.raltavel.hdsale.entity;

public class View_ProductType {

	private String typeId;
	private String brandId;
	private String capacityId;
	private String speedId;
	/**
	 * This is a primitive int, so it reads 0 until setBonus is called, never null.
	 */
	private int bonus;
	/**
	 * Exposed as isRecommend and setRecommend, so bean-based mappers use the property name
	 * recommend; likewise promotion for isPromotion.
	 */
	private boolean isRecommend;
	private boolean isPromotion;
	private String typeBrief;
	private String typeDescription;
	private String typeImage;
	private String typeModel;
	private String typeDescImage;
	private String updateUserId;
	/**
	 * Stored as a plain string with no parsing or format check, so its layout is whatever the
	 * caller supplies.
	 */
	private String updateDate;
	private String brandDesc;
	private String capacityDesc;
	private String speedDesc;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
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

	public String getUpdateUserId() {
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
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
