/*
 * Shows a list of numbered rules from the server, each with text and an optional image, plus a
 * button that opens a fixed web address in the browser. onResume starts a load only while the list
 * has no adapter. The worker thread fetches and parses the rules, sorts them by numeric rule
 * number into infos, and signals myHandler. The handler installs MyAdapter on success or shows a
 * network toast on failure. For rows with an image, getView displays it through the ImageLoader
 * and also starts SetPicTask, which loads the bitmap again, saves it as a local JPEG and makes a
 * tap open ImagePagerActivity with that file path.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.Tool.RepairPicFile;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Rules;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplyNoteActivity3 extends Activity implements View.OnClickListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ListView lv;

	/**
	 * Filled on the worker thread before code 1 is sent; the adapter reads it only after that, on
	 * the main thread.
	 */
	private List<Rules> infos;

	private ImageView imgBack;

	private ProgressDialog progressDialog;
	private ImageView btnJD;

	private int startIndex = 0;
	private int endIndex = 0;
	private DisplayImageOptions options;
	private int imageheight;

	/**
	 * This thread is never started itself. onResume wraps it in a new Thread each time, which only
	 * calls its run method, so the load can be repeated.
	 */
	private Thread getRuleTask = new Thread(new Runnable() {
		public void run() {
			getRule();
		}
	});

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyAdapter adapter = new MyAdapter();
				lv.setAdapter(adapter);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtil.showMsg("您的网络不好,请重试!", ApplyNoteActivity3.this);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Orders rules by rule number as integers, so "3" comes before "10" (3 - 10 = -7), where
	 * string order would put "10" first. If the first number fails to parse, both stay 0 and the
	 * pair compares equal; if only the second fails, the first is compared against 0.
	 */
	Comparator<Rules> comparator = new Comparator<Rules>() {

		@Override
		public int compare(Rules rule1, Rules rule2) {
			String str_currentnumber1 = rule1.getRuleNo();
			String str_currentnumber2 = rule2.getRuleNo();
			int currentnumber1 = 0;
			int currentnumber2 = 0;

			try {
				currentnumber1 = Integer.parseInt(str_currentnumber1);
				currentnumber2 = Integer.parseInt(str_currentnumber2);
			} catch (NumberFormatException e) {
				System.out.println("服务器错误!");
			}

			return currentnumber1 - currentnumber2;

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applynote3);
		options = new DisplayImageOptions.Builder().build();
		// init must run before btnJD is used below, because it looks up both the list and that
		// button.
		init();

		imgBack = (ImageView) findViewById(R.id.imgBack);

		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ApplyNoteActivity3.this.finish();
			}
		});
		btnJD.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 判断列表如果有数据就不重新加载
		if (lv.getAdapter() == null) {
			progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后...");
			lv.setAdapter(null);
			new Thread(getRuleTask).start();
		}
	}

	private void init() {
		lv = (ListView) findViewById(R.id.lv_rules);
		btnJD = (ImageView) findViewById(R.id.btnJD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnJD:
			Uri uri = Uri.parse("http://m.jd.com");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	private void getRule() {
		progressDialog.show();
		String strURL = String.format("http://%s%s",
				"www.hdsale.example:8080/HDSaleService", ServiceConstants.ServiceRule);
		String strResult = "";
		try {
			strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// The server's obj payload is converted back to JSON text and parsed as a Rules list;
			// a null obj throws here and becomes code 2.
			infos = JSON.parseArray(result.getObj().toString(), Rules.class);
			Collections.sort(infos, comparator);

			sendMsg(1);
		} catch (Exception ex) {
			sendMsg(2);
		}

	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	public class MyAdapter extends BaseAdapter {
		private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		private int cacheSize = maxMemory / 5;
		private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
				cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;

			}
		};

		@Override
		public int getCount() {
			// Reports zero rows while infos is still null.
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewholder = null;
			// The three child views are looked up only for newly inflated rows; recycled rows
			// reuse the holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ApplyNoteActivity3.this)
						.inflate(R.layout.applynote3_listitem, null);
				viewholder = new ViewHolder();
				viewholder
						.setTv_no((TextView) convertView
								.findViewById(R.id.applynote3_listitem_tv_no));
				viewholder
						.setTv_info((TextView) convertView
								.findViewById(R.id.applynote3_listitem_tv_info));
				viewholder
						.setIv_pic((ImageView) convertView
								.findViewById(R.id.applynote3_listitem_iv_pic));
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			final Rules curRule = infos.get(position);
			viewholder.getTv_no().setText(
					String.valueOf(curRule.getRuleNo()) + "、");
			viewholder.getTv_info().setText(curRule.getRuleDesc());
			if (curRule.getImageUrl() != null
					&& !curRule.getImageUrl().equals("")) {
				// Joins the host and service path, GetRuleImage, a slash and the rule's image
				// name.
				String sUrl = String.format(
						"http://%s%s/%s",
						"www.hdsale.example:8080/HDSaleService",
						ServiceConstants.GetRuleImage,
						curRule.getImageUrl());

				imageLoader.displayImage(sUrl, viewholder.getIv_pic(), options);
				// Each image is fetched twice: once for display, and once by SetPicTask to save a
				// local copy and attach the tap handler.
				new SetPicTask(position, sUrl, viewholder.getIv_pic()).execute();
			} else {
				// A recycled row may still carry the previous row's pending load, picture and tap
				// handler, so all three are cleared.
				imageLoader.cancelDisplayTask(viewholder.getIv_pic());
				viewholder.getIv_pic().setImageDrawable(null);
				viewholder.getIv_pic().setOnClickListener(null);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView tv_no;
			private TextView tv_info;
			private ImageView iv_pic;

			public TextView getTv_no() {
				return tv_no;
			}

			public void setTv_no(TextView tv_no) {
				this.tv_no = tv_no;
			}

			public TextView getTv_info() {
				return tv_info;
			}

			public void setTv_info(TextView tv_info) {
				this.tv_info = tv_info;
			}

			public ImageView getIv_pic() {
				return iv_pic;
			}

			public void setIv_pic(ImageView iv_pic) {
				this.iv_pic = iv_pic;
			}

		}
	}

	/**
	 * Performs one blocking load off the main thread, then saves the bitmap and attaches the tap
	 * handler on the main thread.
	 */
	private class SetPicTask extends AsyncTask<Void, Void, Bitmap> {
		private int position;
		private String url;
		private ImageView view;

		public SetPicTask(int position, String url, ImageView view) {
			this.position = position;
			this.url = url;
			this.view = view;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return imageLoader.loadImageSync(url);
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// The row position becomes the file-name index. savePicFile returns null when
				// storage is not mounted or the file cannot be opened, and that value is still
				// added to the list.
				String imgPath = (new RepairPicFile(ApplyNoteActivity3.this,position + "", result))
				.savePicFile();
				final ArrayList<String> imgPaths = new ArrayList<String>();
				imgPaths.add(imgPath);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ApplyNoteActivity3.this,
								ImagePagerActivity.class);
						// ImagePagerActivity receives a one-element list of local file paths under
						// "image_urls".
						intent.putExtra("image_urls", imgPaths);
						startActivity(intent);
					}
				});
			}

		}
	}
}
