/*
 * Holds one image path, given relative to the service root.
 */
package com.raltavel.hdsale.entity;

/**
 * 说明图片。
 */
public class ImageDA {
	/**
	 * 图片地址(相对于服务根路径)
	 */
	private String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
