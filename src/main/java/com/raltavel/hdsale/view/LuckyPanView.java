/*
 * Draws a six-slice prize wheel and animates it with a runnable that reposts itself on the main
 * thread. luckyStart records the target slice and starts frames that turn the wheel at constant
 * speed. luckyEnd only flips a volatile flag. On the next frame the view computes the angle needed
 * to bring the target slice's centre under the top pointer, plus one full turn, and then eases
 * out. The volatile fields carry these requests across threads, and startAngle changes only inside
 * frames.
 */
package com.raltavel.hdsale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 抽奖转盘。luckyStart(奖项位置)开始转动，luckyEnd()后减速停在该奖项上(指针在正上方)。
 * 两者都可以在工作线程中调用。
 */
public class LuckyPanView extends View {
	/** 奖项数 */
	private static final int COUNT = 6;
	/**
	 * Each slice spans 60 degrees.
	 */
	private static final float SWEEP = 360f / COUNT;
	private static final int[] COLORS = {0xFFFFC300, 0xFFF17E01};
	/** 转动中的每帧角度 */
	private static final float SPEED = 20;
	/**
	 * Frames are 16 ms apart, about 60 a second.
	 */
	private static final int FRAME = 16;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF range = new RectF();
	/** 第0个奖项的起始角度 */
	private float startAngle = 0;
	private volatile boolean isStart;
	private volatile boolean shouldEnd;
	private volatile int prizeIndex;
	/** 减速阶段剩余的角度 */
	private float remaining = -1;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!shouldEnd) {
				rotate(SPEED);
			} else {
				if (remaining < 0) {
					// On the canvas, an angle of 270 points straight up. With target 2 and
					// startAngle 10 this gives 270 - 150 - 10 = 110, plus a full turn, so 470
					// degrees remain.
					remaining = 360 + normalize(270 - (prizeIndex + 0.5f) * SWEEP - startAngle);
				}
				// Each step is a twentieth of what is left, at least 1 degree and never past the
				// target. At 470 the step is 23.5, and once 20 degrees or fewer are left the wheel
				// moves 1 degree per frame.
				float step = Math.min(remaining, Math.max(1, remaining / 20));
				rotate(step);
				remaining -= step;
				if (remaining <= 0) {
					// Returning without reposting ends the animation, and isStart then reads
					// false.
					isStart = false;
					return;
				}
			}
			handler.postDelayed(this, FRAME);
		}
	};

	public LuckyPanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(36);
	}

	public boolean isStart() {
		return isStart;
	}

	/**
	 * 开始转动，最终停在第index个奖项上
	 */
	public void luckyStart(int index) {
		prizeIndex = index;
		shouldEnd = false;
		remaining = -1;
		isStart = true;
		// Drops any queued frame, so restarting never runs two chains at double speed.
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	/**
	 * 开始减速并停下
	 */
	public void luckyEnd() {
		shouldEnd = true;
	}

	private void rotate(float angle) {
		startAngle = normalize(startAngle + angle);
		invalidate();
	}

	private static float normalize(float angle) {
		// Java's % keeps the sign, so -30 % 360 is -30; adding 360 gives 330, and the second %
		// leaves it at 330.
		return ((angle % 360) + 360) % 360;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The wheel fits the smaller side and is anchored at the top-left.
		int size = Math.min(getWidth(), getHeight());
		range.set(0, 0, size, size);
		for (int i = 0; i < COUNT; i++) {
			paint.setColor(COLORS[i % 2]);
			canvas.drawArc(range, startAngle + i * SWEEP, SWEEP, true, paint);
			// Each label sits a third of the size away from the centre, along its slice's middle
			// angle, and shows the slice index 0 to 5.
			double middle = Math.toRadians(startAngle + (i + 0.5) * SWEEP);
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(i), (float) (size / 2 + Math.cos(middle) * size / 3),
					(float) (size / 2 + Math.sin(middle) * size / 3), paint);
		}
	}
}
