/*
 * Decides where the app starts after a splash screen while two background threads run. If
 * auto-login is enabled, stored credentials are sent to the login service, and a successful reply
 * sets ServiceConstants.loginUser. Independently, the product type list is fetched into
 * ServiceConstants.typeList. Only the type fetch drives navigation: its outcome is posted to
 * myHandler, and goMain then waits two seconds and opens MainTabActivity if the guide has been
 * seen, else SelectUserTypeActivity.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Sales;
import com.raltavel.hdsale.entity.View_ProductType;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		sp = this.getSharedPreferences("HDSaleAutoLogin", Context.MODE_PRIVATE);
		boolean autoLogin = sp.getBoolean("AutoLogin", false);
		if (autoLogin) {
			autoLogin();
		}

		// From here on sp holds the guide preferences, which goMain later reads for showGuid.
		sp = this.getSharedPreferences("HDSaleShowGuid", Context.MODE_PRIVATE);

		loadData();
	}

	private void autoLogin() {
		// Read here: onCreate points sp at the guide preferences right after this call.
		final String mobile = sp.getString("mobile", "");
		final String password = sp.getString("password", "");
		Thread tLogin = new Thread(new Runnable() {
			@Override
			public void run() {
				// Without stored credentials no request is made and loginUser stays as it was; a
				// failed login only logs.
				if (mobile == null || mobile.isEmpty() || password == null
						|| password.isEmpty()) {
					return;
				}

				String strURL = String.format("http://%s%s?cellPhone=%s&password=%s",
						"www.sale-service.example:8080/HDSaleService",
						ServiceConstants.ServiceLogin, mobile, password);

				try {
					String strResult = HttpClientService.executeHttpGet(strURL);
					MessageTO result = JSON.parseObject(strResult,
							MessageTO.class);

					if (result.isSuccess()) {
						Log.d("LoginActivity", "自动登陆成功");
						ServiceConstants.loginUser = JSON.parseObject(result
								.getObj().toString(), Sales.class);
					} else {
						Log.d("LoginActivity", "自动登录失败 - 手机号或密码错误");
					}
				} catch (Exception e) {
					Log.e("LoginActivity", "自动登陆错误", e);
				}
			}
		});

		tLogin.start();
	}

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

	private void loadData() {
		Thread tLoadData = new Thread(new Runnable() {
			@Override
			public void run() {
				getTypeList();
			}
		});
		tLoadData.start();
	}

	private void getTypeList() {
		String strURL = String.format("http://%s%s?pageSize=99999&pageIndex=1&showIndex=1",
				"www.sale-service.example:8080/HDSaleService",
				ServiceConstants.ServiceGetProductType);

		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// A reply without obj leaves typeList unchanged but still counts as success. Only an
			// exception, such as a failed request, sends 3.
			if (result.getObj() != null) {
				ServiceConstants.typeList = JSON.parseArray(result.getObj()
						.toString(), View_ProductType.class);
			}
			sendMsg(1);
		} catch (Exception e) {
			sendMsg(3);
			Log.e("IndexActivity", "获取类型列表错误", e);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goMain();
				break;
			case 3:
				ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", SplashActivity.this);
				goMain();
				break;
			}
		}
	};

	private void goMain() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The flag is written by ShowGuidActivity.gotoMain once the guide is finished.
				if (sp.getBoolean("showGuid", false)) {
					Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this, SelectUserTypeActivity.class);
					startActivity(intent);
				}
				// finish removes the splash from the back stack, so Back does not return to it.
				finish();
			}
		}, 2000);
	}

	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}
}
