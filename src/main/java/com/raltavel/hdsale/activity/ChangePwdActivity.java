/*
 * Lets the logged-in user change their password. The confirm button checks the three fields, then
 * submitData shows a progress dialog and starts a worker thread. On that thread, changePwd posts
 * the old and new passwords with the user's cell phone to the service and waits for the reply. The
 * outcome comes back through myHandler as code 1 (success) or 3 (rejected or exception). The
 * handler runs on the main thread, so it can dismiss the shared progressDialog, show a toast and,
 * on success, close the screen.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.StringUtil;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类描述： 修改密码
 *
 */
public class ChangePwdActivity extends Activity {

	private ImageView btnChangePwd;
	private EditText edtOldPwd, edtNewPwd, edtConfirmPwd;
	private ImageView imgBack;
	private ProgressDialog progressDialog;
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
		setContentView(R.layout.changepwd);
		edtOldPwd = (EditText) findViewById(R.id.edtOldPwd);
		edtNewPwd = (EditText) findViewById(R.id.edtNewPwd);
		edtConfirmPwd = (EditText) findViewById(R.id.edtConfirmPwd);
		btnChangePwd = (ImageView)findViewById(R.id.btnChangePwd);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePwdActivity.this.finish();
				
			}
		});
		btnChangePwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first one that fails, so only one toast
				// is shown. submitData is reached only when all four pass.
				if (edtOldPwd.getText().toString().isEmpty()) {
					ToastUtil.showMsg("请输入原密码",
							ChangePwdActivity.this);
				} else if (edtNewPwd.getText().toString().isEmpty()) {
					ToastUtil.showMsg("请输入新密码",
							ChangePwdActivity.this);
				} else if (StringUtil.chkSpecialString(edtNewPwd.getText()
						.toString())) {
					ToastUtil.showMsg("新密码中不能包含特殊字符",
							ChangePwdActivity.this);
				} else if (!edtConfirmPwd.getText().toString()
						.equals(edtNewPwd.getText().toString())) {
					ToastUtil.showMsg("两次密码输入不一致",
							ChangePwdActivity.this);
				} else {
					submitData();
				}
			}
		});
	}
	
	private void submitData(){
		// ProgressDialog.show already displays the dialog. It stays up until myHandler dismisses
		// it for code 1 or 3.
		progressDialog = ProgressDialog.show(ChangePwdActivity.this, "提示", "正在提交,请稍后...");
		progressDialog.show();
		// changePwd waits for the HTTP reply, so it runs on its own thread instead of the UI
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				changePwd();
				
			}
		}).start();
	}
	
	private void changePwd(){
		String strURL = String.format("http://%s%s",
				"www.sales-service.example:8080/HDSaleService", ServiceConstants.ServiceChangePwd);
		try{
			Map<String, String> params = new HashMap<String,String>();
			// The account is identified by loginUser's cell phone, so loginUser must be set before
			// this screen is used.
			params.put("cellPhone", ServiceConstants.loginUser.getCellPhone());
			params.put("currentPwd", edtOldPwd.getText().toString());
			params.put("newPwd", edtNewPwd.getText().toString());
			String strResult = HttpClientService.executeHttpPost(strURL, params);
			// A body that cannot be parsed, or a null result, throws here and ends in the catch
			// block as code 3.
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			if (result.isSuccess()) {
				Log.d("ChangePwdActivity", "修改成功");
				sendMsg(1);
			} else {
				Log.d("ChangePwdActivity", "修改失败");
				sendMsg(3);
			}
		}catch (Exception e) {
			// Every failure also sends code 3, so the dialog opened by submitData is dismissed on
			// every path.
			sendMsg(3);
			Log.e("ChangePwdActivity", "修改密码错误", e);
		}
	}
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak") 
	Handler myHandler = new Handler() {
    	public void handleMessage(Message msg) {   
         	switch (msg.what) {  
         	case 1: 
         		// The reference is cleared after dismissal, so the null check keeps the dialog
         		// from being dismissed twice.
         		if(progressDialog!=null){
         			progressDialog.dismiss();
         			progressDialog = null;
         		}
         		ToastUtil.showMsg("修改成功", ChangePwdActivity.this);
         		ChangePwdActivity.this.finish();
	        	 break;
             case 3:
            	if(progressDialog!=null){
             			progressDialog.dismiss();
             			progressDialog = null;
             	}
 	    		ToastUtil.showMsg("修改失败",ChangePwdActivity.this);
            	 break;

	        }   
      }   
    };
    
    /**
     * Wraps a result code in a Message for myHandler. This is how the worker thread hands its
     * result back.
     */
    private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// onTouchEvent only sees touches that no child view consumed. Tapping a blank area
    	// therefore hides the keyboard of whichever view has focus.
    	InputMethodManager manager = (InputMethodManager)this.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
    	
    	//按下时隐藏软键盘
    	if(event.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null){
    		manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    	return super.onTouchEvent(event);
    }
}
