/*
 * Shows a swipeable pager of promotion posters with one indicator dot per page, plus a scrolling
 * bulletin of promotion texts. onCreate wires up the views and starts two Volley GET requests. The
 * poster response fills posterList, and InitView then builds the page views and dots before the
 * adapter is told to refresh. Each page's image is loaded asynchronously, scaled to the screen
 * width, and its scaled height is stored as a view tag. The bulletin response feeds the texts to
 * roll_text, which onResume looks up and onPause stops.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Poster;
import com.raltavel.hdsale.entity.SalesPromotion;
import com.raltavel.hdsale.service.HttpRequestService;
import com.raltavel.hdsale.util.BulletinView;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.view.MyViewPager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PosterActivity extends Activity {

	/**
	 * Custom pager that gets the screen width, each page view with its position, and a height
	 * reset on every page change.
	 */
	private MyViewPager pager;
	
	private LinearLayout imgPersonal;

	private LinearLayout dotGroup;// 小圆点容器
	
	private ScrollView poster_sc;
	
	/**
	 * Latest measured height of poster_sc, refreshed on every global layout pass.
	 */
	private int sc_height;

	private ViewPagerAdapter pagerAdapter;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * One inflated page per poster, rebuilt by InitView; the adapter's count is its size, so the
	 * pager stays empty until a poster load succeeds.
	 */
	private List<View> viewList = new ArrayList<View>();

	/**
	 * Replaced by each successful poster response; index i here matches page i in viewList and dot
	 * i in dotViews.
	 */
	private List<Poster> posterList = new ArrayList<Poster>();

	private BulletinView roll_text;

	/**
	 * Indicator dots, one per poster, created in InitView and restyled on each page change.
	 */
	private View[] dotViews;

	private ImageView imgRefresh;// 刷新按钮

	private float screenWidth;

	private ProgressDialog progressDialog;

	private static final String TAG = "PosterActivity";

	private final Context context = this;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so roll_text and poster_sc are found again before onPause uses
		// roll_text.
		initMarquee();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// roll_text was set by initMarquee in onResume, which always runs before onPause.
		roll_text.stopScroll();
	}

	public void initMarquee() {
		roll_text = (BulletinView) findViewById(R.id.roll_text);
		poster_sc = (ScrollView)findViewById(R.id.poster_sc);
		// The direct read below can return 0 before the first layout, so this listener updates
		// sc_height once real sizes exist.
		poster_sc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				sc_height = poster_sc.getHeight();
			}
		});
		sc_height = poster_sc.getHeight();
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.poster);

		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		imgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPoster();
			}
		});

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(null) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true)
				.build(); // 构建完成

		dotGroup = (LinearLayout) findViewById(R.id.dotGroup);

		pager = (MyViewPager) findViewById(R.id.pager);
		pagerAdapter = new ViewPagerAdapter();
		pager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side of the current one attached.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPageSelected(int position) {
				// Gives the pager the new page index so it can adjust its height for that page.
				pager.resetHeight(position);
				Log.i(TAG , position + "");
				// Marks the selected dot focused and every other dot normal, e.g. with 3 dots and
				// position 1, dot 1 is focused and dots 0 and 2 are normal.
				for (int i = 0; i < dotViews.length; i++) {
					dotViews[position].setBackgroundResource(R.drawable.dot_focused);
					if (i != position) {
						dotViews[i].setBackgroundResource(R.drawable.dot_normal);
					}
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		imgPersonal = (LinearLayout)findViewById(R.id.imgPersonal);
		imgPersonal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null loginUser means no one is signed in, so the login screen opens instead of
				// the personal page.
				if (ServiceConstants.loginUser == null) {
					Intent intent = new Intent();
					intent.setClass(PosterActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(PosterActivity.this, PersonalActivity.class);
					startActivity(intent);
				}
			}
		});
		// Both calls only queue requests; their results arrive later in the listeners.
		getPoster();
		getExtraInfo();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels, also read again in each image callback.
        screenWidth = wm.getDefaultDisplay().getWidth();
        pager.setScreenWidth(screenWidth);
	}

	/**
	 * 获取促销海报
	 */
	private void getPoster() {
		// Each branch of both listeners below dismisses this dialog and clears the field, so the
		// null checks skip a second dismiss.
		progressDialog = ProgressDialog.show(context, "提示", "正在加载中....");
		progressDialog.show();
		
		String strURL = String.format("http://%s%s", "api.example:8080/HDSaleService", ServiceConstants.ServicePoster);
	
		Response.Listener<String> response = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					MessageTO result = JSON.parseObject(response, MessageTO.class);
					if (result.isSuccess()) {
						// The payload's obj is turned back into JSON text and parsed as a list of
						// Poster.
						posterList = JSON.parseArray(result.getObj().toString(),
								Poster.class);
						// Pages and dots must exist before the refresh, because the adapter reads
						// viewList for its count.
						InitView();
						pagerAdapter.notifyDataSetChanged();
					} else {
						Log.d(TAG, "获取促销海报失败");
						ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据1",
								PosterActivity.this);
						
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					ToastUtil.showMsg("111111",
							PosterActivity.this);
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "获取促销海报错误", error);
				ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据2", context);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		HttpRequestService.stringRequestGet(strURL, response, error, TAG);
	}

	/**
	 * 获取跑马灯信息
	 */
	private void getExtraInfo() {
		// Requests the first page of at most five push messages for the bulletin.
		String strURL = String.format("http://%s%s%s", "api.example:8080/HDSaleService", ServiceConstants.ServicePush, "?pageSize=5&pageIndex=1");
		Response.Listener<String> response = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				List<SalesPromotion> salesPromotions = new ArrayList<SalesPromotion>();
				try {
					MessageTO result = JSON.parseObject(response, MessageTO.class);
					if (result.isSuccess()) {
						salesPromotions = JSON.parseArray(result.getObj()
								.toString(), SalesPromotion.class);
						// Only each item's push content is shown; the texts keep the server order.
						if (salesPromotions != null) {
							List<String> salePromotionInfos = new LinkedList<String>();
							for (int i = 0; i < salesPromotions.size(); i++) {
								SalesPromotion salesPromotion = salesPromotions.get(i);
								salePromotionInfos.add(salesPromotion.getPushContent());
							}
							// Data goes in first, then the advertise mode is set, the click
							// listener cleared, and scrolling started.
							roll_text.setData(salePromotionInfos);
							roll_text.setModeStyle(BulletinView.Marquee.ADVERTISE_CODE);
							roll_text.setOnClickListener(null);
							roll_text.startScroll();
						}
					} else {
						ToastUtil.showMsg("暂未获取到促销信息", context);
					}
				} catch (Exception e) {
					ToastUtil.showMsg("获取促销信息异常", context);
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error here is only logged and shows no message to the user.
				Log.e(TAG, "获取促销信息失败", error);
			}
		};
		HttpRequestService.stringRequestGet(strURL, response, error,
				TAG);
	}

	/**
	 * Rebuilds pages and dots for the current posterList; with an empty list both stay empty and
	 * the pager shows nothing.
	 */
	private void InitView() {
		int pageCount = posterList.size();
		dotViews = new View[pageCount];
		
		LayoutInflater lf = LayoutInflater.from(this);

		viewList = new ArrayList<View>();
		
		// Clears the old dots so a refresh does not leave duplicates.
		dotGroup.removeAllViews();
		
		for (int i = 0; i < pageCount; i++) {
			View view = lf.inflate(R.layout.posterpage, null);
			viewList.add(view);
			// Each dot is 10 by 10 pixels with 5 pixels on its left and right.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(10, 10);
			margin.setMargins(5, 0, 5, 0);

			View dotView = new View(this);
			dotViews[i] = dotView;
			// The first dot starts focused, matching the pager's initial page 0.
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_normal);
			}

			dotGroup.addView(dotViews[i], margin);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the page views stay in viewList.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// A refresh builds new page views, so none of the old ones is kept.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Reuses the pre-inflated page rather than inflating one here.
			final View currentView = viewList.get(position);
			pager.setObjectForPosition(currentView, position);
			final View_Cache cache = new View_Cache();
			cache.imgPoster = (ImageView) currentView
					.findViewById(R.id.imgPoster);
			// Guards the lookup; posterList and viewList come from the same response, so their
			// sizes match.
			if (posterList.size() > 0) {
				Poster poster = posterList.get(position);
				// Image URL is the service host, the poster image path and the poster's HD image
				// name joined with slashes.
				String imgURL = String.format("http://%s%s/%s", "api.example:8080/HDSaleService", ServiceConstants.GetPosterImage,
						poster.getPosterImageHD());
				imageLoader
						.loadImage(imgURL, options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@SuppressLint("NewApi")
							@TargetApi(19)
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Scales to the screen width while keeping the aspect ratio, e.g.
								// a 540 by 800 bitmap on a 1080-pixel-wide screen gives xRate 0.5
								// and a 1080 by 1600 bitmap.
								int bitmapWidth = loadedImage.getWidth();
								
								int bitmapHeight = loadedImage.getHeight();
								WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						        int screenWidth = wm.getDefaultDisplay().getWidth();
								float xRate = (float)bitmapWidth / screenWidth;
								Bitmap newbm = Bitmap.createScaledBitmap(loadedImage,screenWidth,(int)(bitmapHeight/xRate),true);
								// The scaled height is stored as an Integer tag on both the page
								// view and its image view.
								currentView.setTag((int)(bitmapHeight/xRate));
								cache.imgPoster.setTag((int)(bitmapHeight/xRate));
								
								// The listener sets the bitmap itself, as loadImage is not given a
								// target view.
								cache.imgPoster.setImageBitmap(newbm);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}

						});
			}
			// Attaches the page to the pager and returns the same view, which isViewFromObject
			// compares against.
			container.addView(currentView);
			return viewList.get(position);
		}
		
		private class View_Cache {
			private ImageView imgPoster;
		}
	}

}
