/*
 * Process-wide holder. onCreate records the singleton and sets up the image loader with its
 * defaults. Every request added through the two add methods goes into one Volley queue, which is
 * created on first use and then shared.
 */
package com.raltavel.hdsale.activity;

import android.app.Application;
import android.widget.TabHost;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序：持有Volley请求队列，初始化图片加载器。
 */
public class HDSaleApplication extends Application {
	private static final String TAG = "HDSaleApplication";
	/**
	 * Set in onCreate and null before the application has been created.
	 */
	private static HDSaleApplication instance;
	/** 主页的TabHost，由MainTabActivity设置 */
	public static TabHost myTabHost;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static HDSaleApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// Built lazily with the application context, so the queue is not tied to the lifetime of
		// any one activity.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public <T> void addToRequestQueue(Request<T> request) {
		// Requests without an explicit tag all carry the class TAG, so Volley can cancel them as a
		// group by that tag.
		addToRequestQueue(request, TAG);
	}
}
