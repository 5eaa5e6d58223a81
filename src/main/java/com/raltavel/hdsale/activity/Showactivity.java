/*
 * Runs a lucky-draw wheel for the logged-in sales user, with three background tasks that call the
 * service using ServiceConstants.loginUser's salesId and the activity id. CountTask fetches the
 * remaining draw count into tv_valid on every resume and after each draw. DrawTask performs a draw
 * in two requests, start then stop, and spins the LuckyPanView to the returned prize. It always
 * ends by stopping the wheel, re-enabling the start button and refreshing the count. histroytask
 * loads the draw records and opens HistoryActivity with them.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.DrawBizStop;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.UserRecodeInfo;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.view.LuckyPanView;
import com.raltavel.hdsale.view.WithDrawDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Showactivity extends Activity implements View.OnClickListener {
	private LuckyPanView mLuckyPanView;
	private ImageView mStartBtn;
	private ImageView imgBack;
	private Button btnRuler, btnHistory;
	private TextView tv_valid;
	protected String drawid;
	protected String result;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		btnRuler = (Button) findViewById(R.id.btnRuler);
		btnHistory = (Button) findViewById(R.id.btnHistory);
		tv_valid = (TextView) findViewById(R.id.tv_valid);
		mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan);
		mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
		btnRuler.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		mStartBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		(new CountTask()).execute();
		MobclickAgent.onResume(this);
	}

	// 触摸点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_start_btn:
			// The start button's listener stays removed until DrawTask's onPostExecute reattaches
			// it, so repeated taps during a draw start no second task.
			if (!mLuckyPanView.isStart() && mStartBtn.isClickable()) {
				// 将抽奖按钮设为不可点击
				mStartBtn.setOnClickListener(null);
				(new DrawTask()).execute();
			}
			break;
		case R.id.btnRuler:
			final WithDrawDialog dialog = new WithDrawDialog(Showactivity.this);
			dialog.show();
			dialog.initDialog();
			break;
		case R.id.btnHistory:
			(new histroytask()).execute();
			break;
		}
	}

	/**
	 * Returns null for any failure, a String for a server text to show as a toast, or an Integer
	 * prize type after a completed spin.
	 */
	private class DrawTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... arg0) {
			try {
				// 开始抽奖
				String strURL = String.format("http://%s%s",
						"www.sale-service.example:8080/HDSaleService",
						ServiceConstants.ServiceDrawBizStart);
				strURL = String.format("%s?salesId=%s&activityId=%s", strURL,
						ServiceConstants.loginUser.getSalesId(),
						ServiceConstants.ServiceActivityID);

				String response = null;
				try {
					response = HttpClientService.executeHttpGet(strURL);
				} catch (Exception e) {
					e.printStackTrace();
				}

				MessageTO message = JSON.parseObject(response, MessageTO.class);

				String objdrawid;
				// The start call's obj is either a numeric draw id or text. For example, "15"
				// parses and is used as drawId, while any text that is not an integer is returned
				// as is for display. An empty obj, or an unsuccessful reply, ends the draw with
				// null.
				if (message.isSuccess() && message.getObj() != null) {	
					objdrawid = message.getObj().toString();	
					if(objdrawid.equals("")){
						return null;
					}else{
						try{
							Integer.parseInt(objdrawid);
						}catch(Exception e){
							return objdrawid;
						}		
					}		
				}else{
					return null;
				}
												
				
				// 停止抽奖进度
				String strURLGet = String.format("http://%s%s",
						"www.sale-service.example:8080/HDSaleService",
						ServiceConstants.ServiceDrawBizStop);

				strURLGet = String.format("%s?salesId=%s&drawId=%s&activityId=%s",
						strURLGet, ServiceConstants.loginUser.getSalesId(), objdrawid,
						ServiceConstants.ServiceActivityID);

				String stopResponse = null;
				try {
					stopResponse = HttpClientService.executeHttpGet(strURLGet);					

				} catch (Exception e) {
					e.printStackTrace();
				}

				// 解析停止抽奖进度的返回值
				MessageTO messageto = JSON
						.parseObject(stopResponse, MessageTO.class);				
				// The stop reply carries a DrawBizStop serialized as JSON inside obj; its msg is
				// either a numeric prize type or a text message.
				DrawBizStop drawBizStop = JSON.parseObject(messageto.getObj().toString(),DrawBizStop.class);
				if (!drawBizStop.getMsg().equals("")) {
					int returnType = 0;
					
					try{
						// A numeric msg such as "2" spins the wheel toward that type and
						// reattaches the start listener; a non-numeric msg is returned as toast
						// text without spinning.
						returnType = Integer.parseInt(drawBizStop.getMsg());
						// 用于处理礼品类型与按钮转盘转动位置的对应关系
						mLuckyPanView.luckyStart(returnType);
						mStartBtn.setOnClickListener(Showactivity.this);
					}catch(Exception ex){
						return drawBizStop.getMsg();
					}					
				
					try {
						// Keeps the task running for three seconds so the wheel spins before
						// onPostExecute calls luckyEnd.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					return returnType;
				}
			} catch (Exception e) {
			}

			// Reached on an empty msg, or when any step above throws, since the outer catch
			// swallows the exception.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// An Integer result needs no toast. In every case the wheel is stopped, the button
			// re-enabled and the count refetched, so a failed draw does not leave the button
			// without a listener.
			if(result == null)
			{
				Toast.makeText(Showactivity.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
			} 
			else if(result instanceof String){				
				Toast.makeText(Showactivity.this,result.toString(), Toast.LENGTH_LONG).show();
			}
			
			mLuckyPanView.luckyEnd();
			mStartBtn.setOnClickListener(Showactivity.this);
			(new CountTask()).execute();
		}
	}

	// 用于获取剩余抽奖次数
	private class CountTask extends AsyncTask<Void, Void, String> {
		/**
		 * Used only for the request-time logs.
		 */
		private long starttime;
		private long endtime;

		@Override
		protected String doInBackground(Void... arg0) {
			starttime = System.currentTimeMillis();
			Log.d("Request Time", "CountTask\ufffd?\u59cb\u65f6\ufffd?1\ufffd?" + System.currentTimeMillis());

			String strURL = String.format("http://%s%s",
					"www.sale-service.example:8080/HDSaleService",
					ServiceConstants.ServicedrawValidCount);

			strURL = String.format("%s?salesId=%s&activityId=%s", strURL,
					ServiceConstants.loginUser.getSalesId(),
					ServiceConstants.ServiceActivityID);

			String count = null;
			try {
				count = HttpClientService.executeHttpGet(strURL);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			Log.d("Request Time", "CountTask\ufffd?\u59cb\u65f6\ufffd?2\ufffd?" + System.currentTimeMillis());
			MessageTO message = JSON.parseObject(count, MessageTO.class);
			Log.d("Request Time", "CountTask\ufffd?\u59cb\u65f6\ufffd?3\ufffd?" + System.currentTimeMillis());
			// A missing reply yields null, which onPostExecute shows as an error text; otherwise
			// obj, the count as text, is displayed as is.
			if (message == null) {
				return null;
			}
			return (String) message.getObj();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				tv_valid.setText("\u8bf7\u6c42\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u8bf7\u6c42\ufffd?");
			} else {
				tv_valid.setText("剩余次数:" + result);
			}
			endtime = System.currentTimeMillis();
			Log.d("Request Time", "CountTask\u7ed3\u675f\u65f6\u95f4\ufffd?" + System.currentTimeMillis());
			// Integer division reports whole seconds, for example 2500 ms logs as 2.
			Log.d("Request Time", "CountTask\u603b\u4f53\u8017\u65f6\u65f6\u95f4\ufffd?" + (endtime - starttime)/1000 + "\ufffd?");
		}
	}

	// 抽奖历史记录
	private class histroytask extends AsyncTask<Void, Void, MessageTO> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it, whatever the outcome of the
			// request.
			progressDialog = ProgressDialog.show(Showactivity.this, "提示",
					"\u6b63\u5728\u52a0\u8f7d,\u8bf7\u7a0d\ufffd?...");
			progressDialog.show();

		}

		@Override
		protected MessageTO doInBackground(Void... params) {
			String strURL = String.format("http://%s%s?salesId=%s&activityId=%s",
					"www.sale-service.example:8080/HDSaleService", ServiceConstants.ServicedrawRecode,ServiceConstants.loginUser.getSalesId(), ServiceConstants.ServiceActivityID);
			String response = null;

			try {
				response = HttpClientService.executeHttpGet(strURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return JSON.parseObject(response,MessageTO.class);
		}

		@Override
		protected void onPostExecute(MessageTO result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}			
			// A null result means the request or parse gave nothing, and a reply without obj shows
			// the server's msg. Otherwise obj is a JSON array of UserRecodeInfo.
			if (result == null) {
				Toast.makeText(Showactivity.this, "\u5bf9\u4e0d\ufffd?,\u60a8\u6ca1\u6709\u62bd\u5956\u8bb0\ufffd?", Toast.LENGTH_LONG).show();
			} else {
				if(result.getObj() == null){
					Toast.makeText(Showactivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}
				else{
					@SuppressWarnings("unchecked")
					ArrayList<UserRecodeInfo> list = (ArrayList<UserRecodeInfo>) JSON.parseArray(result.getObj().toString(), UserRecodeInfo.class);
					Intent intent = new Intent(Showactivity.this,HistoryActivity.class);
					// The ArrayList type lets the list go through putExtra's Serializable overload
					// under the key "list".
					intent.putExtra("list", list);
					startActivity(intent);
				}
			}
		}
	}
}
