/*
 * Single static helper for normalising date text.
 */
package com.raltavel.hdsale.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期工具类
 */
public class DateUtil {
	/**
	 * 按pattern解析日期文字并按同一格式输出；无法解析时原样返回。
	 */
	public static String formatDate(String text, String pattern) {
		// A new formatter is made on each call, because SimpleDateFormat keeps mutable state. Its
		// default parsing is lenient, so a month of 13 rolls into the next year before the date is
		// formatted again.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.format(format.parse(text));
		} catch (ParseException e) {
			return text;
		}
	}
}
