/*
 * Holds one points exchange: its ID, date, points spent, quantity, the owning sales ID and the
 * list of JDCard records attached to it. Each is reached through a plain getter and setter.
 */
package com.raltavel.hdsale.entity;

import java.util.List;

public class View_Exchange {
	/**
	 * 兑换标识
	 */
	private String exchangeId;
	/**
	 * 兑换日期
	 */
	private String exchangeDate;
	/**
	 * 兑换积分
	 */
	private int exchangeBonus;
	/**
	 * 兑换数量
	 */
	private int exchangeQuantity;
	/**
	 * 销售标识
	 */
	private String salesId;
	/**
	 * JD卡列表
	 */
	private List<JDCard> cardList;
	
	public String getExchangeId() {
		return exchangeId;
	}
	public void setExchangeId(String exchangeId) {
		this.exchangeId = exchangeId;
	}
	public String getExchangeDate() {
		return exchangeDate;
	}
	public void setExchangeDate(String exchangeDate) {
		this.exchangeDate = exchangeDate;
	}
	public int getExchangeBonus() {
		return exchangeBonus;
	}
	public void setExchangeBonus(int exchangeBonus) {
		this.exchangeBonus = exchangeBonus;
	}
	public int getExchangeQuantity() {
		return exchangeQuantity;
	}
	public void setExchangeQuantity(int exchangeQuantity) {
		this.exchangeQuantity = exchangeQuantity;
	}
	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	/**
	 * Returns the stored list itself, so a caller that modifies it changes this object's contents.
	 * Null until setCardList is called.
	 */
	public List<JDCard> getCardList() {
		return cardList;
	}
	/**
	 * Stores the caller's list reference as given, with no copy.
	 */
	public void setCardList(List<JDCard> cardList) {
		this.cardList = cardList;
	}
}
