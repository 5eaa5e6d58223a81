/*
 * Envelope for every server reply: a success flag, a message and an untyped payload. Callers
 * convert the payload further, as the rules dialog does by re-parsing its string form.
 */
package com.raltavel.hdsale.entity;

/**
 * 服务器的统一返回格式：{"success":..,"msg":..,"obj":..}。
 */
public class MessageTO {
	/**
	 * 是否成功
	 */
	private boolean success;
	/**
	 * 提示信息
	 */
	private String msg;
	/**
	 * 返回数据
	 */
	private Object obj;
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
}
