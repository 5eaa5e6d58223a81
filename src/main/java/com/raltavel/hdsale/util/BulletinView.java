/*
 * TextView that cycles through a list of messages. setData shows the first message, and
 * startScroll schedules the next one every INTERVAL ms on the main looper. Each tick moves the
 * index on cyclically and reposts itself, until stopScroll clears the flag and removes the pending
 * callback.
 */
package com.raltavel.hdsale.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告栏：滚动开启时依次显示每一条信息。
 */
public class BulletinView extends TextView {
	/** 每条信息显示的时间(毫秒) */
	private static final int INTERVAL = 3000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<String> data = new ArrayList<String>();
	private int index;
	private boolean scrolling;

	public static class Marquee {
		/** 广告模式：一条接一条地显示 */
		public static final int ADVERTISE_CODE = 1;
	}

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Ends the cycle when the list is empty, or after stopScroll, even if a tick was
			// already queued.
			if (!scrolling || data.isEmpty()) {
				return;
			}
			// The index wraps around: with 3 messages it goes 0, 1, 2, 0.
			index = (index + 1) % data.size();
			setText(data.get(index));
			handler.postDelayed(this, INTERVAL);
		}
	};

	public BulletinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<String> data) {
		this.data = data;
		index = 0;
		setText(data.isEmpty() ? "" : data.get(0));
	}

	/**
	 * 只有广告模式(Marquee.ADVERTISE_CODE)：一条接一条地显示。
	 */
	public void setModeStyle(int modeStyle) {
	}

	public void startScroll() {
		// Clearing first means a second call restarts the timing instead of running two chains
		// side by side.
		stopScroll();
		scrolling = true;
		handler.postDelayed(next, INTERVAL);
	}

	public void stopScroll() {
		scrolling = false;
		handler.removeCallbacks(next);
	}
}
