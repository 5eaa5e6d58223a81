/*
 * One static helper that drains a whole stream into a UTF-8 string.
 */
package com.raltavel.hdsale.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流工具类
 */
public class InputStreamUtil {
	/**
	 * 读取整个输入流，按UTF-8转成字符串，读完后关闭流。
	 */
	public static String InputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Reads in 4 KB chunks until read returns -1. The finally block closes the stream even
			// when a read throws.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
