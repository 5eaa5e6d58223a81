/*
 * Shows a plain toast. The two-argument form uses the short duration.
 */
package com.raltavel.hdsale.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息工具类
 */
public class ToastUtil {
	public static void showMsg(String msg, Context context) {
		showMsg(msg, context, false);
	}

	/**
	 * @param longTime true:长时间显示 false:短时间显示
	 */
	public static void showMsg(String msg, Context context, boolean longTime) {
		// makeText needs a thread with a looper, so callers on worker threads post to the main
		// thread first.
		Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
