/*
 * Data holder pairing a capacity id with its display text. Both are strings, and neither is
 * validated or converted here.
 */
package com.raltavel.hdsale.entity;

/**
 * 容量。
 */
public class Capacity {
	/**
	 * 容量ID
	 */
	private String capacityId;
	/**
	 * 容量
	 */
	private String capacityDesc;
	public String getCapacityId() {
		return capacityId;
	}
	public void setCapacityId(String capacityId) {
		this.capacityId = capacityId;
	}
	public String getCapacityDesc() {
		return capacityDesc;
	}
	public void setCapacityDesc(String capacityDesc) {
		this.capacityDesc = capacityDesc;
	}
}
