/*
 * Shows product check images loaded from the server and lets the user look up a serial number by
 * typing it or scanning it. On each resume a background thread fetches the image list and posts it
 * to myHandler. On the main thread the handler adds one ImageView per entry and starts a
 * SetPicTask for each to load it. A loaded image is saved to a file, and tapping it opens a viewer
 * for that file. A failed or empty load shows a message and switches the tab host to the poster
 * tab.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.Tool.RepairPicFile;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.ImageDA;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductCheckActivity extends Activity {
	// 控件
	private EditText edtSerialNumber;
	private ImageView btnScan;
	private LinearLayout imgPersonal;
	/**
	 * Vertical container inside imgSC that holds the loaded product images.
	 */
	private LinearLayout imgSC_LL;
	private ScrollView imgSC;
	
	// 图片异步加载
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;	// DisplayImageOptions是用于设置图片显示的类
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Images are loaded again on every resume. onPause removes them, and each loaded list
		// replaces those shown, so only one set is ever shown.
		LoadBitmap();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the images here means each resume starts again from an empty list.
		if (imgSC_LL != null) {
			if (imgSC_LL.getChildCount() != 0) {
				imgSC_LL.removeAllViews();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productcheck);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(null) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(null) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(true)
				.build(); // 构建完成
		edtSerialNumber = (EditText) findViewById(R.id.edtSerialNumber);
		btnScan = (ImageView) findViewById(R.id.btnScan);
		imgPersonal = (LinearLayout) findViewById(R.id.imgPersonal);
		imgSC = (ScrollView) findViewById(R.id.imgSC);
		imgSC_LL = (LinearLayout) findViewById(R.id.imgSC_LL);
		imgPersonal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ServiceConstants.loginUser == null) {
					Intent intent = new Intent();
					intent.setClass(ProductCheckActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(ProductCheckActivity.this,
							PersonalActivity.class);
					startActivity(intent);
				}
			}
		});
		edtSerialNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action starts a lookup; an empty field shows a prompt and stays
				// here.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (edtSerialNumber.getText().toString().isEmpty()) {
						ToastUtil.showMsg("请输入序列号",
								ProductCheckActivity.this);
					} else {
						Intent intent = new Intent();
						intent.setClass(ProductCheckActivity.this,
								ScanResultActivity.class);
						intent.putExtra("serialNumber", edtSerialNumber
								.getText().toString());
						intent.putExtra("productCheck", true);
						startActivity(intent);
					}
				}
				// Returning false leaves the event unhandled, so the editor's default handling for
				// the action still runs.
				return false;
			}
		});
		btnScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(ProductCheckActivity.this,
						CaptureActivity.class);
				// Both flags are passed to the scanner screen for this check flow.
				openCameraIntent.putExtra("productCheck", true);
				openCameraIntent.putExtra("justCheck", true);
				startActivity(openCameraIntent);
			}
		});
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Touches that no view consumes reach here; a press then hides the keyboard if a focused
		// view has a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	/**
	 * 加载图片
	 */
	private void LoadBitmap() {
		// Fixed endpoint that returns the list of product check images.
		final String url = String.format("http://%s%s",
				"api.example:8080/HDSaleService", "/ProductCheckMedia");
		
		// The HTTP call blocks, so it runs off the main thread and reports through myHandler.
		Thread load = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String strResult = HttpClientService.executeHttpGet(url);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					// When obj is null no message is sent, so nothing changes on screen.
					if (result.getObj() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("ImageDAs", result.getObj().toString());
						sendMsg(1, bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the request or parse ends up as message 2.
					sendMsg(2);
				}
			}
		});
		load.start();
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String imageDAPaths = msg.getData().getString("ImageDAs");
				// A missing or empty list is handled like a failed load.
				if (imageDAPaths != null && !imageDAPaths.equals("")) {
					List<ImageDA> imageDAs = JSON.parseArray(imageDAPaths, ImageDA.class);
					// Each loaded list replaces the images shown, so a late or second load adds no copies.
					imgSC_LL.removeAllViews();
					for (ImageDA imageDA : imageDAs) {
						ImageView imageview = new ImageView(ProductCheckActivity.this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imageview.setLayoutParams(params);
						// The position is taken before this view is added, so the images get 1, 2,
						// 3 in order, e.g. the first sees 0 children and gets 1.
						new SetPicTask(imgSC_LL.getChildCount()+1, String.format("http://%s%s%s", "api.example:8080/HDSaleService","/", imageDA.getUrl()), imageview).execute();
						LinearLayout.LayoutParams innerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						innerparams.gravity = Gravity.CENTER;
						innerparams.setMargins(0, 20, 0, 0);
						imgSC_LL.addView(imageview,innerparams);
					}
				} else {
					ToastUtil
							.showMsg(
									"网络异常,请稍后再试!",
									ProductCheckActivity.this);
					// Switches to the poster tab only when the tab host exists, and also checks
					// that tab's radio button in the parent activity.
					if (HDSaleApplication.myTabHost != null) {
						HDSaleApplication.myTabHost.setCurrentTabByTag("POSTER_TAB");
						RadioButton posterTab = (RadioButton) ProductCheckActivity.this.getParent().findViewById(R.id.radio_button5);
						posterTab.setChecked(true);
					}
				}
				break;
			case 2:
				ToastUtil
						.showMsg(
								"网络异常,请稍后再试!",
								ProductCheckActivity.this);
				if (HDSaleApplication.myTabHost != null) {
					HDSaleApplication.myTabHost.setCurrentTabByTag("POSTER_TAB");
					RadioButton posterTab = (RadioButton) ProductCheckActivity.this.getParent().findViewById(R.id.radio_button5);
					posterTab.setChecked(true);
				}
				break;
			}
		}
	};
	
	/**
	 * A fresh Message is built for each send; this form carries no data.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		myHandler.sendMessage(msg);
	}
	private void sendMsg(int flag,Bundle bundle) {
		Message msg = new Message();
		msg.what = flag;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}
	/**
	 * 异步加载图片
	 */
	private class SetPicTask extends AsyncTask<Void, Void, Bitmap> {

		private int position;
		private ImageView view;
		private String url;

		/**
		 * position names the saved file; url is the full image address; view receives the bitmap.
		 */
		public SetPicTask(int position, String url, ImageView view) {
			this.position = position;
			this.url = url;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Loads synchronously on the task's background thread, returning null on failure.
			return imageLoader.loadImageSync(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A failed load leaves the view empty and without a click listener.
			if (result != null) {
				view.setImageBitmap(result);
				// Saves the bitmap under the position name and keeps the returned path for the
				// viewer.
				String imgPath = new RepairPicFile(ProductCheckActivity.this, String.valueOf(position), result).savePicFile();
				final ArrayList<String> imgPaths = new ArrayList<String>();
				imgPaths.add(imgPath);
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ProductCheckActivity.this, ImagePagerActivity.class);
						// The viewer gets a one-item list holding only this image's saved path.
						intent.putExtra("image_urls", imgPaths);
						startActivity(intent);
					}
				});
			}
		}
	}
}
