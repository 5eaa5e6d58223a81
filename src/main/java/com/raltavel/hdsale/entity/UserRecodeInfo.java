/*
 * Serializable record of one draw. It holds the sales user ID, the start and end values, the draw
 * code, the result code, and the prize name and image URL, all as strings. It is built either
 * empty and filled through setters, or in one call through the seven-argument constructor.
 */
package com.raltavel.hdsale.entity;

import java.io.Serializable;

public class UserRecodeInfo implements Serializable{
	private String salesId;
	private String drawStart;
	private String drawEnd;
	private String drawCode;
	private String resultCode;
	private String prizeName;
	private String prizeImageUrl;
	/**
	 * Leaves all seven fields null, for code that fills them through setters.
	 */
	public UserRecodeInfo(){
		
	}
	/**
	 * Arguments follow the field declaration order. All seven are Strings, so the compiler cannot
	 * catch two passed in swapped positions.
	 */
	public UserRecodeInfo(String salesId, String drawStart, String drawEnd,
			String drawCode, String resultCode, String prizeName,
			String prizeImageUrl) {
		super();
		this.salesId = salesId;
		this.drawStart = drawStart;
		this.drawEnd = drawEnd;
		this.drawCode = drawCode;
		this.resultCode = resultCode;
		this.prizeName = prizeName;
		this.prizeImageUrl = prizeImageUrl;
	}
	public String getSalesId() {
		return salesId;
	}
	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}
	public String getDrawStart() {
		return drawStart;
	}
	public void setDrawStart(String drawStart) {
		this.drawStart = drawStart;
	}
	public String getDrawEnd() {
		return drawEnd;
	}
	public void setDrawEnd(String drawEnd) {
		this.drawEnd = drawEnd;
	}
	public String getDrawCode() {
		return drawCode;
	}
	public void setDrawCode(String drawCode) {
		this.drawCode = drawCode;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getPrizeName() {
		return prizeName;
	}
	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}
	public String getPrizeImageUrl() {
		return prizeImageUrl;
	}
	public void setPrizeImageUrl(String prizeImageUrl) {
		this.prizeImageUrl = prizeImageUrl;
	}
	@Override
	public String toString() {
		return "UserRecodeInfo [salesId=" + salesId + ", drawStart="
				+ drawStart + ", drawEnd=" + drawEnd + ", drawCode=" + drawCode
				+ ", resultCode=" + resultCode + ", prizeName=" + prizeName
				+ ", prizeImageUrl=" + prizeImageUrl + "]";
	}
	
}
