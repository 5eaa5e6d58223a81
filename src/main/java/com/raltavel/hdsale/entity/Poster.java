/*
 * Holds one poster record: an ID, a number, a normal and a high-definition image path, and a
 * creation date. Each is read and written through a getter and setter with no checks.
 */
package com.raltavel.hdsale.entity;

public class Poster {
	/**
	 * 海报ID
	 */
	private String posterId;
	/**
	 * 海报编号
	 */
	private int posterNo;
	/**
	 * 海报图片路径
	 */
	private String posterImage;
	/**
	 * 海报图片高清路径
	 */
	private String posterImageHD;
	/**
	 * Kept as a raw string; nothing here parses or validates it.
	 */
	private String createDate;
	
	public String getPosterId() {
		return posterId;
	}
	public void setPosterId(String posterId) {
		this.posterId = posterId;
	}
	
	/**
	 * Reads 0 when never set, since it is a primitive int.
	 */
	public int getPosterNo() {
		return posterNo;
	}
	public void setPosterNo(int posterNo) {
		this.posterNo = posterNo;
	}
	public String getPosterImage() {
		return posterImage;
	}
	public void setPosterImage(String posterImage) {
		this.posterImage = posterImage;
	}
	public String getPosterImageHD() {
		return posterImageHD;
	}
	public void setPosterImageHD(String posterImageHD) {
		this.posterImageHD = posterImageHD;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
