/*
 * Shows a centred, long-duration toast whose custom layout holds two lines of text. Callers get an
 * instance from the static factory, which keeps the context, then call the show method once for
 * each message.
 */
package com.raltavel.hdsale.Tool;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavel.hdsale.activity.R;

/**
 * 两行文字的提示框
 */
public class ToastWithTwoText {
	private final Context context;

	private ToastWithTwoText(Context context) {
		this.context = context;
	}

	public static ToastWithTwoText createToastConfig(Context context) {
		return new ToastWithTwoText(context);
	}

	public void ToastShow(String one, String two) {
		// A null parent is enough because the toast owns the view. A fresh view is inflated on
		// every call, so nothing is shared between toasts.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_with_two_text, null);
		((TextView) view.findViewById(R.id.tv_text_one)).setText(one);
		((TextView) view.findViewById(R.id.tv_text_two)).setText(two);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
}
