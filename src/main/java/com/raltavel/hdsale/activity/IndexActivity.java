/*
 * Shows a home screen that pages through product types four at a time, with a row of dots marking
 * the current page. On creation, loadData either reuses the list cached in
 * ServiceConstants.typeList or starts a worker thread that fetches the list over HTTP and parses
 * the JSON reply. Both paths end in sendMsg, which posts a code to myHandler on the main thread.
 * Code 1 dismisses the progress dialog, builds one page view and one dot per group of four types
 * in InitView, and tells the pager adapter to redraw. Code 3 dismisses the dialog and shows a
 * toast. The adapter fills each page's four image and text slots from typeList by position and
 * opens a detail screen on tap.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.View_ProductType;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity {

	private ImageView imgRefresh;
	private LinearLayout imgPersonal;
	private ViewPager pager;
	private ViewPagerAdapter pagerAdapter;
	private LinearLayout dotGroup;
	/**
	 * Holds one dot per page and is rebuilt together with viewList in InitView, so both have the
	 * same length.
	 */
	private View[] dotViews;
	private ProgressDialog progressDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Page views read by the adapter; each refresh replaces the list rather than clearing it, so
	 * getCount follows the new pages.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Product types shown four per page; the adapter reads them at index position * 4 + slot.
	 */
	private List<View_ProductType> typeList = new ArrayList<View_ProductType>();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing when the activity goes away, for example when a
		// load has not yet delivered its message.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		// Null empty-URI and failure images leave a slot blank, and resetViewBeforeLoading clears
		// the old image before the new one arrives; results are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(null)
			.showImageOnFail(null)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(true)
			.build();
			
		dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ViewPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// Marks the dot at the selected page as focused and every other dot as normal, so
				// exactly one dot looks active.
				for (int i = 0; i < dotViews.length; i++) {
					dotViews[index].setBackgroundResource(R.drawable.dot_focused);
					if (i != index) {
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
		
		imgPersonal = (LinearLayout) findViewById(R.id.imgPersonal);
		imgPersonal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no logged-in user the tap opens the login screen; otherwise it opens the
				// personal screen.
				if (ServiceConstants.loginUser == null) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				else {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this,PersonalActivity.class);
					startActivity(intent);
				}
			}
		});
		
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		imgRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A refresh always fetches from the server, skipping the cached list that loadData
				// would reuse; the request blocks, so it runs on a new thread.
				progressDialog = ProgressDialog.show(IndexActivity.this, "提示", "正在加载,请稍后......", true);
				progressDialog.setCancelable(true);
				new Thread(new Runnable() {
					@Override
					public void run() {  
						getTypeList();
					}
				}).start();
			}
		});
		
		loadData();
	}
	
	private void loadData() {

		progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后......", true);
		progressDialog.setCancelable(true);
		// A non-empty cached list is reused without a request, but code 1 still goes through the
		// handler, so both paths end in the same main-thread code.
		if (ServiceConstants.typeList != null && ServiceConstants.typeList.size() > 0) {
			typeList = ServiceConstants.typeList;
			sendMsg(1);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {  
					getTypeList();
				}
			}).start();
		}
	}

	private void getTypeList() {
		
		// Requests page 1 with a page size of 99999, so a single request returns the whole list.
		String strURL = String.format("http://%s%s?pageSize=99999&pageIndex=1&showIndex=1", 
				"sale-service.example:8080/HDSaleService", ServiceConstants.ServiceGetProductType);
		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			// The reply is a MessageTO whose obj field holds the type array, and its string form
			// is parsed again as a list. When obj is null, typeList keeps its previous contents
			// and code 1 is still sent.
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			if (result.getObj() != null) {
				typeList = JSON.parseArray(result.getObj().toString(), View_ProductType.class);
			}
			sendMsg(1);
		} catch (Exception e) {
			// Any exception from the request or from parsing posts code 3 instead of code 1.
			sendMsg(3);
			Log.e("IndexActivity", "获取类型列表错误", e);	
		}
	}

	// 1: type list loaded, 3: loading failed
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// Runs on the main thread where the handler was created, so it may touch views even though
		// the messages come from the worker thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}	
					// InitView must run before notifyDataSetChanged, so the adapter sees the new
					// viewList when it asks for the count and the pages again.
					InitView();
					pagerAdapter.notifyDataSetChanged();
					break;
				case 3:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}	
					ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", IndexActivity.this);
					break;
				default:
					break;
			}
		}
	};
		
	private void InitView() {	
		// Rounds up: 9 types give 9 / 4 = 2 with remainder 1, so 3 pages; 8 types give exactly 2;
		// an empty list gives 0 pages and no dots.
		int pageCount = typeList.size() % 4 > 0 ? typeList.size() / 4 + 1 : typeList.size() / 4; 
		dotViews = new View[pageCount];	
		LayoutInflater lf = LayoutInflater.from(this);
		viewList = new ArrayList<View>();
		// Removes the old dots first, so a refresh does not add a second row.
		dotGroup.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			View view = lf.inflate(R.layout.indexpage, null);
			viewList.add(view);
			// Each dot is a 10 by 10 view; the first starts focused to match page 0.
			LinearLayout.LayoutParams margin=new LinearLayout.LayoutParams(10,10);
			View dotView = new View(this);
			dotViews[i] = dotView;
			if (i == 0) {
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_normal);
			}	
			dotGroup.addView(dotViews[i], margin);
		}
	}

	/**
	 * Posts the code to myHandler; this is how the worker thread hands its result to the main
	 * thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		myHandler.sendMessage(msg);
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
		public void destroyItem(ViewGroup container, int position, Object object){    
			container.removeView((View) object);    
		}  
		
		@Override
		public int getItemPosition(Object object) {
			// A refresh builds new page views, so none of the old ones is kept.
			return POSITION_NONE;
		}
		
		@Override    
		public Object instantiateItem(ViewGroup container, final int position) {    
		
			// Reuses the page view that InitView already inflated for this position; its slot
			// views are looked up again on every call.
			final View currentView = viewList.get(position);    
			
			View_Cache cache = new View_Cache();
			cache.imgProduct1 = (ImageView) currentView.findViewById(R.id.imgProduct1);
			cache.txtBrief1 = (TextView) currentView.findViewById(R.id.txtBrief1);
			cache.imgProduct2 = (ImageView) currentView.findViewById(R.id.imgProduct2);
			cache.txtBrief2 = (TextView) currentView.findViewById(R.id.txtBrief2);
			cache.imgProduct3 = (ImageView) currentView.findViewById(R.id.imgProduct3);
			cache.txtBrief3 = (TextView) currentView.findViewById(R.id.txtBrief3);
			cache.imgProduct4 = (ImageView) currentView.findViewById(R.id.imgProduct4);
			cache.txtBrief4 = (TextView) currentView.findViewById(R.id.txtBrief4);
			
			// each page shows up to four product types
			if (typeList.size() > 0) {
				// Slot k of page p shows typeList[p * 4 + k] only when that index exists. With 9
				// types, page 2 fills only its first slot, from index 8, and leaves the other
				// three slots as inflated.
				if (position * 4 < typeList.size()) {
					final View_ProductType type = typeList.get(position * 4);
					// The image URL joins the service base, the product image path constant and
					// the type's image name.
					String strURL = String.format("http://%s%s/%s", 
							"sale-service.example:8080/HDSaleService", ServiceConstants.GetProductImage, type.getTypeImage());  
					imageLoader.displayImage(strURL, cache.imgProduct1, options);
					imageLoader.loadImage(strURL, options, new ImageLoadingListener() {
				 		
				 		@Override
				 		public void onLoadingStarted(String imageUri, View view) {
				 		}
				 		@Override
				 		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				 		}
				 		@Override
				 		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				 		}
				 		@Override
				 		public void onLoadingCancelled(String imageUri, View view) {
				 		}
		 			});
					cache.imgProduct1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this, ProductDetailActivity.class);
							// The type id is sent as the productId extra.
							intent.putExtra("productId", type.getTypeId()); 
							startActivity(intent);
						}
					});
					cache.txtBrief1.setText(type.getTypeBrief());
				} 
				
				if (position * 4 + 1 < typeList.size()) {
					final View_ProductType type = typeList.get(position * 4 + 1);
					String strURL = String.format("http://%s%s/%s", 
							"sale-service.example:8080/HDSaleService", ServiceConstants.GetProductImage, type.getTypeImage());  	
					imageLoader.displayImage(strURL, cache.imgProduct2, options);
					cache.imgProduct2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this, ProductDetailActivity.class);
							intent.putExtra("productId", type.getTypeId()); 
							startActivity(intent);
						}
					});
					cache.txtBrief2.setText(type.getTypeBrief());
				} 
				
				if (position * 4 + 2 < typeList.size()) {
					final View_ProductType type = typeList.get(position * 4 + 2);
					String strURL = String.format("http://%s%s/%s", 
							"sale-service.example:8080/HDSaleService", ServiceConstants.GetProductImage, type.getTypeImage());  
					imageLoader.displayImage(strURL, cache.imgProduct3, options);
					cache.imgProduct3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this, ProductDetailActivity.class);
							intent.putExtra("productId",type.getTypeId()); 
							startActivity(intent);
						}
					});
					cache.txtBrief3.setText(type.getTypeBrief());
				} 
				
				if (position * 4 + 3 < typeList.size()) {
					final View_ProductType type = typeList.get(position * 4 + 3);
					String strURL = String.format("http://%s%s/%s", 
							"sale-service.example:8080/HDSaleService", ServiceConstants.GetProductImage, type.getTypeImage());  
					imageLoader.displayImage(strURL, cache.imgProduct4, options);
					cache.imgProduct4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent intent = new Intent();
							intent.setClass(IndexActivity.this, ProductDetailActivity.class);
							intent.putExtra("productId", type.getTypeId());
							startActivity(intent);
						}
					});
					cache.txtBrief4.setText(type.getTypeBrief());
				} 
			}

			// Adds the view to the container and returns the view itself as the page key, which
			// isViewFromObject matches by identity.
			container.addView(currentView);	
			
			return viewList.get(position);    
		}    
	
		/**
		 * Groups the four image and text slots of one page; a new instance is filled on each
		 * instantiateItem call and is not kept afterwards.
		 */
		private class View_Cache{
			public ImageView imgProduct1;
			public ImageView imgProduct2;
			public ImageView imgProduct3;
			public ImageView imgProduct4;
			
			public TextView txtBrief1;
			public TextView txtBrief2;
			public TextView txtBrief3;
			public TextView txtBrief4;
		}
	}    	
}
