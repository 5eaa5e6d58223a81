/*
 * Serializable holder pairing an int index with a reward string and a date string.
 */
package com.raltavel.hdsale.entity;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private int index;
	private String reward;
	private String Date;
	/**
	 * Takes the date before the reward, the reverse of the field order, so arguments must follow
	 * this parameter order.
	 */
	public UserInfo(int index,String date,String userreward){
		this.index=index;
		this.reward=userreward;
		this.Date=date;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getUserreward() {
		return reward;
	}
	public void setUserreward(String userreward) {
		this.reward = userreward;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		this.Date = date;
	}
}
