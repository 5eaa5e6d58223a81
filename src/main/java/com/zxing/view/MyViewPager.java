/*
 * ViewPager whose height follows the current page. Pages are registered by position, and
 * resetHeight copies the Integer height stored in that page's tag into the pager's layout params.
 */
package com.zxing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 高度随当前页变化的ViewPager：每页的高度以Integer标记在页面的tag上。
 */
public class MyViewPager extends ViewPager {
	/**
	 * Keyed by page position. Registering the same position again replaces the earlier view.
	 */
	private final Map<Integer, View> objects = new HashMap<Integer, View>();

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 宽度由布局决定(match_parent)，这里不需要再记录屏幕宽度。
	 */
	public void setScreenWidth(float screenWidth) {
	}

	public void setObjectForPosition(View view, int position) {
		objects.put(position, view);
	}

	/**
	 * 把高度设为该页标记的高度；还没有标记时不变。
	 */
	public void resetHeight(int position) {
		View view = objects.get(position);
		if (view != null && view.getTag() instanceof Integer) {
			ViewGroup.LayoutParams params = getLayoutParams();
			// The tag is taken as a pixel height: a tag of 400 makes the pager 400 px tall.
			params.height = (Integer) view.getTag();
			setLayoutParams(params);
		}
	}
}
