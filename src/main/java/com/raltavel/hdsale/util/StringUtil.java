/*
 * String checks used for input validation that accept null.
 */
package com.raltavel.hdsale.util;

/**
 * 字符串工具类
 */
public class StringUtil {
	/**
	 * 为null或空字符串时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null转为空字符串，其余原样返回
	 */
	public static String chkNullorEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 包含字母和数字以外的字符时返回true
	 */
	public static boolean chkSpecialString(String str) {
		// Null is mapped to empty first, and the pattern's * accepts empty, so both null and ""
		// give false, while "abc_123" gives true.
		return !chkNullorEmpty(str).matches("[A-Za-z0-9]*");
	}
}
