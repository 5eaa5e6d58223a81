/*
 * Full-screen pager over image files whose paths arrive in the launching intent, one page per
 * path, with a text indicator showing the position out of the total. onCreate builds the path list
 * (empty if the extra is absent), installs the adapter, and updates the indicator on each page
 * change. Pages are decoded from disk when the pager instantiates them and removed from the
 * container when it destroys them.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 图片查看：extra "image_urls" 是已保存的图片文件路径，每张一页。
 */
public class ImagePagerActivity extends Activity {
	private ViewPager pager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The listener fires only when the page changes, so the indicator for the first page is
		// set here by hand.
		showIndicator(0);
	}

	private void showIndicator(int position) {
		// The count is shown 1-based: page index 0 of 3 paths passes 1 and 3 to the format string.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
	}

	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_fragment, container, false);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			// Decodes the whole file synchronously on the main thread. decodeFile returns null for
			// an unreadable path, which leaves the image empty.
			image.setImageBitmap(BitmapFactory.decodeFile(urls.get(position)));
			// The loading view is hidden at once, because the bitmap is already set by this point.
			page.findViewById(R.id.loading).setVisibility(View.GONE);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
