/*
 * Holds one product. It carries its product, serial, type, batch, sale, brand, capacity and speed
 * IDs, the points it earns, recommend and promotion flags, and descriptive text and image paths.
 * It can be built empty and filled through setters. It can also be built in one call through the
 * nineteen-argument constructor, which sets every field except sellAddress and
 * isProductSerialNumber.
 */
package com.raltavel.hdsale.entity;

/**
 * 产品视图实体类
 */
public class View_Product {
	/**
	 * 出售地址
	 */
	private String sellAddress;
	/**
	 * 产品是否需要序号
	 */
	private String isProductSerialNumber;
	/**
	 * 产品标识
	 */
	private String productId;
	/**
	 * 产品序号
	 */
	private String serialNumber;
	/**
	 * 产品类别标识
	 */
	private String typeId;
	/**
	 * 批次码
	 */
	private String batchCode;
	/**
	 * 产品销售标识
	 */
	private String sellId;
	/**
	 * 品牌标识
	 */
	private String brandId;
	/**
	 * 容量标识
	 */
	private String capacityId;
	/**
	 * 速度标识
	 */
	private String speedId;
	/**
	 * 产品的积分
	 */
	private int bonus;
	/**
	 * 是否推荐
	 */
	private boolean isRecommend;
	/**
	 * 是否促销
	 */
	private boolean isPromotion;
	/**
	 * 产品简要描述
	 */
	private String typeBrief;
	/**
	 * 产品描述
	 */
	private String typeDescription;
	/**
	 * 产品图片
	 */
	private String typeImage;
	/**
	 * 品牌描述
	 */
	private String brandDesc;
	/**
	 * 容量描述
	 */
	private String capacityDesc;
	/**
	 * 速度描述
	 */
	private String speedDesc;
	/**
	 * 产品类别型号
	 */
	private String typeModel;
	/**
	 * 产品描述高清图路径
	 */
	private String typeDescImage;
	
	public String getSellAddress() {
		return sellAddress;
	}
	public void setSellAddress(String sellAddress) {
		this.sellAddress = sellAddress;
	}
	/**
	 * Despite its "is" prefix this holds a String, not a boolean. This class gives no meaning to
	 * its values and returns null when unset.
	 */
	public String getIsProductSerialNumber() {
		return isProductSerialNumber;
	}
	public void setIsProductSerialNumber(String isProductSerialNumber) {
		this.isProductSerialNumber = isProductSerialNumber;
	}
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
	public String getSellId() {
		return sellId;
	}
	public void setSellId(String sellId) {
		this.sellId = sellId;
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
	/**
	 * Points this product earns; 0 when never set.
	 */
	public int getBonus() {
		return bonus;
	}
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	/**
	 * isRecommend and setRecommend follow the boolean bean pattern, so bean-style tools see a
	 * property named recommend, not isRecommend.
	 */
	public boolean isRecommend() {
		return isRecommend;
	}
	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
	/**
	 * Same pattern as isRecommend: the bean property name is promotion.
	 */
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
	/**
	 * typeImage and typeDescImage are two separate paths. Setting one leaves the other untouched.
	 */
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
	/**
	 * Arguments follow the field declaration order, starting at productId. bonus is the only int,
	 * and isRecommend and isPromotion the only booleans. The sixteen String arguments around them
	 * can therefore be swapped without a compile error. sellAddress and isProductSerialNumber stay
	 * null unless set afterwards through their setters.
	 */
	public View_Product(String productId, String serialNumber, String typeId,
			String batchCode, String sellId,String brandId,
			String capacityId, String speedId, int bonus, boolean isRecommend,
			boolean isPromotion, String typeBrief, String typeDescription,
			String typeImage, String brandDesc, String capacityDesc,
			String speedDesc, String typeModel, String typeDescImage) {
		super();
		this.productId = productId;
		this.serialNumber = serialNumber;
		this.typeId = typeId;
		this.batchCode = batchCode;
		this.sellId = sellId;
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
	}
	/**
	 * Leaves every String field null, bonus at 0 and both flags false, for code that fills the
	 * object through setters.
	 */
	public View_Product() {
		super();
	}
}
