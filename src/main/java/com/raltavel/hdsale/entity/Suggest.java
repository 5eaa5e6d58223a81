/*
 * One feedback entry: its submission date and text, plus the reply flag, reply date and reply
 * text. Dates stay as strings in the stated pattern. A flag of 1 marks a reply, and any other
 * value, including the default 0, gets no special handling here.
 */
package com.raltavel.hdsale.entity;

/**
 * 建议与反馈。
 */
public class Suggest {
	/**
	 * 建议日期(yyyy-MM-dd HH:mm:ss.S)
	 */
	private String suggestDate;
	/**
	 * 建议内容
	 */
	private String suggestContent;
	/**
	 * 是否已回复:1-已回复
	 */
	private int suggestReply;
	/**
	 * 回复日期(yyyy-MM-dd HH:mm:ss.S)
	 */
	private String replyDate;
	/**
	 * 回复内容
	 */
	private String replyContent;
	public String getSuggestDate() {
		return suggestDate;
	}
	public void setSuggestDate(String suggestDate) {
		this.suggestDate = suggestDate;
	}
	public String getSuggestContent() {
		return suggestContent;
	}
	public void setSuggestContent(String suggestContent) {
		this.suggestContent = suggestContent;
	}
	public int getSuggestReply() {
		return suggestReply;
	}
	public void setSuggestReply(int suggestReply) {
		this.suggestReply = suggestReply;
	}
	public String getReplyDate() {
		return replyDate;
	}
	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
}
