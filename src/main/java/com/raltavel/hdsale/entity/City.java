/*
 * Data holder for a single city name, set and read through its accessors.
 */
package com.raltavel.hdsale.entity;

/**
 * 城市。
 */
public class City {
	/**
	 * 城市名称
	 */
	private String cityName;
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
