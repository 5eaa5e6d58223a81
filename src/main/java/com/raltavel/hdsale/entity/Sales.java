/*
 * Account of a salesperson or customer as the server returns it. It holds identity and
 * registration data, location, contact and bank details, a points balance, a password and a
 * user-type string. It has no logic of its own: fields stay null or 0 until their setters run, and
 * the screens that show or update the account read them.
 */
package com.raltavel.hdsale.entity;

/**
 * 业务员信息，由fastjson通过setter填充。
 */
public class Sales {
	/**
	 * 业务员ID
	 */
	private String salesId;
	/**
	 * 注册码
	 */
	private String registerCode;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 省份
	 */
	private String province;
	/**
	 * 城市
	 */
	private String city;
	/**
	 * 店铺地址
	 */
	private String storeAddress;
	/**
	 * 手机号码
	 */
	private String cellPhone;
	/**
	 * 银行卡号
	 */
	private String bankCard;
	/**
	 * 开户银行
	 */
	private String bank;
	/**
	 * 积分
	 */
	private int bonus;
	/**
	 * 注册日期
	 */
	private String registerDate;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 用户类型(sales/customer)
	 */
	private String salesType;
	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	public String getRegisterCode() {
		return registerCode;
	}
	public void setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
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
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	/**
	 * Points are a plain int, so if the setter is never called the balance stays 0.
	 */
	public int getBonus() {
		return bonus;
	}
	/**
	 * No range check: any int is stored, including a negative one.
	 */
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSalesType() {
		return salesType;
	}
	/**
	 * The value is not checked against the two types named in the field comment; any string is
	 * kept.
	 */
	public void setSalesType(String salesType) {
		this.salesType = salesType;
	}
}
