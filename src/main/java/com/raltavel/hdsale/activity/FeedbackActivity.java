/*
 * Shows the logged-in salesperson's earlier suggestions with any replies, and lets them submit a
 * new one. onCreate shows a loading dialog and fetches the list with a GET. A successful POST
 * clears the input and fetches the list again, so the list refreshes after every submission. Every
 * success and error listener dismisses and nulls the shared progressDialog. suggestList is
 * replaced on each load, and FeedBackAdatper reads the field on every call, so
 * notifyDataSetChanged must follow the reassignment.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Suggest;
import com.raltavel.hdsale.service.HttpRequestService;
import com.raltavel.hdsale.util.DateUtil;
import com.raltavel.hdsale.util.StringUtil;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述： 意见反馈
 *
 */
public class FeedbackActivity extends  Activity{
	
	/**
	 * Used both as the log tag and as the tag passed to HttpRequestService with each request.
	 */
	private static final String TAG = "FeedbackActivity";
	private ImageView imgBack, imgSubmit;
	private EditText edtSuggest;
	private ListView lvSuggest;
	private ProgressDialog progressDialog;
	/**
	 * Starts empty, so the adapter reports zero rows until the first load completes.
	 */
	private List<Suggest> suggestList = new ArrayList<Suggest>();
	private FeedBackAdatper feedBackAdatper = new FeedBackAdatper();
	/**
	 * Lets the anonymous listeners and the adapter refer to the activity without qualifying this.
	 */
	private final Context context = this;
	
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
	protected void onCreate(Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		setContentView(R.layout.feedback);
		initView();
		// Dismissed by whichever getSuggestList listener runs, on success or error.
		progressDialog = ProgressDialog.show(context, "提示", "正在加载....");
		progressDialog.show();
		getSuggestList();
	}
	
	private void initView(){
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		edtSuggest = (EditText) findViewById(R.id.edtSuggest);
		imgSubmit = (ImageView)findViewById(R.id.imgSubmit);
		imgSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank input is refused before any dialog or request is made.
				if (StringUtil.isEmpty(edtSuggest.getText().toString())) {
					ToastUtil.showMsg("请输入您的建议与反馈内容", context);
				} else {
					progressDialog = ProgressDialog.show(context, "提示", "正在提交....");
					progressDialog.show();
					submitSuggest();
				}
			}
		});
		lvSuggest = (ListView) findViewById(R.id.lvSuggest);
		lvSuggest.setAdapter(feedBackAdatper);
	}
	
	
	private void submitSuggest(){
		String strURL = String.format("http://%s%s", "www.sales-service.example:8080/HDSaleService", ServiceConstants.ServiceSuggest);
		Map<String, String> params = new HashMap<String,String>();
		params.put("suggestContent", edtSuggest.getText().toString());
		// The POST carries the salesperson id, the app version and the fixed terminal name
		// "Android" with the text.
		params.put("salesId", ServiceConstants.loginUser.getSalesId());
		params.put("appVersion", ServiceConstants.version);
		params.put("fromTerminal", "Android");
		Response.Listener<String> response = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// On success the input is cleared and the list reloaded. On a false result the
				// entered text is kept so the user can retry.
				MessageTO result = JSON.parseObject(response, MessageTO.class);
				if (result.isSuccess()) {
					edtSuggest.setText("");
					ToastUtil.showMsg("感谢您提交的宝贵意见，我们将尽快给予您答复", context);
					// This reload runs without its own dialog. The submit dialog is dismissed just
					// below, so the reload listener finds progressDialog null and skips dismissal.
					getSuggestList();
				} else {
					Log.d(TAG, "提交建议与反馈失败");
					ToastUtil.showMsg("您的网络可能有问题，请稍后再试", context);
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "提交建议与反馈错误", error);
				ToastUtil.showMsg("您的网络可能有问题，请稍后再试", context);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		
		HttpRequestService.stringRequestPost(strURL, params, response, error, TAG);
	}
	
	private void getSuggestList(){
		// Same endpoint as the submission, with the salesperson id as a query parameter. GET reads
		// the list, POST adds to it.
		String strURL = String.format("http://%s%s?salesId=%s", "www.sales-service.example:8080/HDSaleService", ServiceConstants.ServiceSuggest,ServiceConstants.loginUser.getSalesId());
		
		Response.Listener<String> response = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				MessageTO result = JSON.parseObject(response, MessageTO.class);
				if (result.isSuccess()) {
					// The obj payload is turned back into text and parsed as an array of Suggest.
					// Assigning a new list is enough because the adapter reads the field on every
					// call.
					suggestList = JSON.parseArray(result.getObj().toString(), Suggest.class);
					feedBackAdatper.notifyDataSetChanged();
				} else {
					ToastUtil.showMsg("您的网络可能有问题，请稍后再试", context);
				}
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "获取建议与反馈错误", error);
				ToastUtil.showMsg("您的网络可能有问题，请稍后再试", context);
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		
		HttpRequestService.stringRequestGet(strURL, response, error, TAG);
	}
	
	private class FeedBackAdatper extends BaseAdapter{

		@Override
		public int getCount() {
			
			// Reads the current field, so it reflects the latest loaded list.
			return suggestList.size();
		}

		@Override
		public Object getItem(int position) {
			return suggestList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no own key, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated only when no recycled view is offered.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.feedback_item, null);
			}
			View_Cache cache = new View_Cache();
			cache.tvSuggestDate = (TextView)convertView.findViewById(R.id.tvSuggestDate);
			cache.tvSuggestContent = (TextView)convertView.findViewById(R.id.tvSuggestContent);
			cache.tvReplyDate = (TextView)convertView.findViewById(R.id.tvReplyDate);
			cache.tvReplyContent = (TextView)convertView.findViewById(R.id.tvReplyContent);
			// Guards against get being called while the list is still empty.
			if(suggestList.size()>0){
				Suggest suggest = suggestList.get(position);
				// The last two characters of the stored date string are cut off before it is
				// formatted as yyyy-MM-dd HH:mm:ss. The reply date below is handled the same way.
				cache.tvSuggestDate.setText(DateUtil.formatDate(suggest.getSuggestDate().substring(0, suggest.getSuggestDate().length()-2), "yyyy-MM-dd HH:mm:ss"));
				cache.tvSuggestContent.setText(suggest.getSuggestContent());
				// A suggestReply of 1 means a reply exists. Both branches set both fields, so a
				// recycled row never keeps the reply text of an earlier suggestion.
				if(suggest.getSuggestReply()==1){
					cache.tvReplyDate.setText(DateUtil.formatDate(suggest.getReplyDate().substring(0, suggest.getReplyDate().length()-2), "yyyy-MM-dd HH:mm:ss"));
					cache.tvReplyContent.setText(suggest.getReplyContent());
				}else{
					cache.tvReplyDate.setText("");
					cache.tvReplyContent.setText("暂无回复内容");
				}
			}
			return convertView;
		}
		
		/**
		 * Holds the four TextViews of one feedback_item row.
		 */
		private class View_Cache{
			private TextView tvSuggestDate,tvSuggestContent,tvReplyDate,tvReplyContent;
		}
		
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Same keyboard hiding as on the password screen: a press on an unconsumed area closes the
    	// soft keyboard of the focused field.
    	InputMethodManager manager = (InputMethodManager)this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
    	
    	//按下时隐藏软键盘
    	if(event.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null){
    		manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	return super.onTouchEvent(event);
    }
}
