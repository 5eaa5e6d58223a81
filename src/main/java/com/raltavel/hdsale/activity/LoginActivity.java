/*
 * Presents a login form that checks the phone number and password on the UI thread, then runs
 * either the login request or the forgotten-password request on a background thread. Each worker
 * thread reports its outcome by posting an integer code through sendMsg to myHandler. The handler
 * runs on the main thread, dismisses the shared progressDialog and shows a toast. A successful
 * login stores the parsed user in ServiceConstants.loginUser and finishes the activity. Depending
 * on the autoLogin toggle, it first writes or clears the saved credentials in the HDSaleAutoLogin
 * preferences.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Sales;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.StringUtil;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录页面
 *
 */
public class LoginActivity extends Activity {
	/**
	 * Preferences file holding the saved login; editor is created once in onCreate and reused by
	 * every saveLogin call.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Reset to true on every onCreate and flipped each time imgAutoLogin is tapped; saveLogin
	 * reads it to decide whether to store or remove the credentials.
	 */
	private boolean autoLogin;
	private EditText txtMobile;
	private EditText txtPassword;

	private ImageView imgAutoLogin;
	private ImageView imgLogin;
	private ImageView imgRegister;
	private ImageView imgCancel;
	private TextView btnForgotPwd;
	/**
	 * Set by sendPwd or goLogin and cleared by myHandler when a result arrives; the handler's null
	 * check covers a result arriving with no dialog open.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics agent records this page's session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Keys written here are mobile, password and AutoLogin, all managed by saveLogin.
		sp = getSharedPreferences("HDSaleAutoLogin", Context.MODE_PRIVATE);
		editor = sp.edit();
		autoLogin = true;

		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		imgAutoLogin = (ImageView) findViewById(R.id.imgAutoLogin);
		imgLogin = (ImageView) findViewById(R.id.imgLogin);
		imgRegister = (ImageView) findViewById(R.id.imgRegister);
		imgCancel = (ImageView) findViewById(R.id.imgCancel);
		btnForgotPwd = (TextView) findViewById(R.id.btnForgotPwd);

		btnForgotPwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = txtMobile.getText().toString();
				// An empty field stops here, before the length test runs.
				if (StringUtil.chkNullorEmpty(mobile).isEmpty()) {
					ToastUtil.showMsg("请输入手机号码", LoginActivity.this);
					return;
				}

				// 判断是否是手机号码
				if (mobile.length() != 11) {
					ToastUtil.showMsg("请输入正确的手机号码", LoginActivity.this);
					return;
				}

				// Starts the request; the result comes back later through myHandler, not from this
				// call.
				sendPwd();
			}
		});

		imgCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 选择是否自动登入
		imgAutoLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable shown always matches the new value of autoLogin, on for true and
				// off for false.
				if (autoLogin) {
					imgAutoLogin.setImageResource(R.drawable.off);
					autoLogin = false;
				} else {
					imgAutoLogin.setImageResource(R.drawable.on);
					autoLogin = true;
				}
			}
		});

		// 登入操作
		imgLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 输入项校验
				if (chkValid()) {
					// 进入登入处理
					goLogin();
				}
			}
		});

		// 注册新员工
		imgRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取密码校验
	 *
	 */
	private void sendPwd() {
		// Modal, indeterminate dialog; because it is cancelable, Back can close it while the
		// worker thread keeps running and still posts its result later.
		progressDialog = ProgressDialog.show(this, "提示",
				"正在验证,请稍后......", true);
		progressDialog.setCancelable(true);

		// The network call runs off the main thread; forgotPwd reports back only through sendMsg.
		new Thread(new Runnable() {
			@Override
			public void run() {
				forgotPwd();
			}
		}).start();
	}

	private void forgotPwd() {
		// The trimmed mobile text becomes the phone query value appended to the service path.
		String strURL = String.format(
				"http://%s%s?phone=%s",
				"app.sales-service.example:8080/HDSaleService",
				ServiceConstants.ServiceForgotPwd,
				txtMobile.getText().toString().trim());

		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			// A null or unparsable response throws inside the try, so it lands in the catch and
			// shows the same message as a server-side failure.
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			if (result.isSuccess()) {
				sendMsg(LOGIN_PWD_SUCESS);
				Log.d(LOGIN_TAG, "获取密码成功");
			} else {
				sendMsg(LOGIN_PWD_ERROR);
				Log.d(LOGIN_TAG, "获取密码失败");
			}
		} catch (Exception e) {
			sendMsg(LOGIN_PWD_ERROR);
			Log.e(LOGIN_TAG, "获取密码错误", e);
		}
	}

	/**
	 * 登入输入项校验
	 *
	 * @return true:正常 false:不正常
	 */
	private boolean chkValid() {
		// Checks run in a fixed order: mobile empty, mobile length, password empty, special
		// characters. Only the first failure is toasted, and rtn stays false.
		boolean rtn = false;
		String mobile = txtMobile.getText().toString();

		// 手机号码校验
		if (StringUtil.chkNullorEmpty(mobile).isEmpty()) {
			ToastUtil.showMsg("请输入手机号码", this);
		} else {
			// 判断是否是手机号码
			if (mobile.length() != 11) {
				ToastUtil.showMsg("请输入正确的手机号码", this);
			} else {
				// 密码校验
				String password = txtPassword.getText().toString();
				if (StringUtil.chkNullorEmpty(password).isEmpty()) {
					ToastUtil.showMsg("请输入密码", this);
				} else {
					if (StringUtil.chkSpecialString(password)) {
						ToastUtil.showMsg("密码中不能包含特殊字符",	this);
					} else {
						rtn = true;
					}
				}
			}
		}

		return rtn;
	}

	/**
	 * 调用登入处理
	 *
	 */
	private void goLogin() {
		// Same pattern as sendPwd: the dialog stays up until myHandler receives one of the login
		// result codes.
		progressDialog = ProgressDialog.show(this, "提示",
				"正在登录,请稍后......", true);
		progressDialog.setCancelable(true);

		new Thread(new Runnable() {
			@Override
			public void run() {
				login();
			}
		}).start();
	}

	/**
	 * 调用登入处理
	 *
	 */
	private void login() {
		// Unlike forgotPwd, the mobile is not trimmed here; both fields go into the cellPhone and
		// password query values as typed.
		String strURL = String.format(
				"http://%s%s?cellPhone=%s&password=%s",
				"app.sales-service.example:8080/HDSaleService",
				ServiceConstants.ServiceLogin,
				txtMobile.getText().toString(),
				txtPassword.getText().toString());

		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// saveLogin runs before loginUser is parsed from obj. If that parse throws, the catch
			// reports LOGIN_ERROR_NET even though the preferences are already written.
			if (result.isSuccess()) {
				saveLogin();

				ServiceConstants.loginUser = JSON.parseObject(result.getObj().toString(),
						Sales.class);
				// finish is only requested from this thread, and the message is still queued to
				// myHandler, which dismisses the dialog afterwards.
				finish();
				sendMsg(LOGIN_SUCESS);
			} else {
				sendMsg(LOGIN_PASSWORD_ERROR);

				Log.d(LOGIN_TAG, "手机号或密码错误");
			}
		} catch (Exception e) {
			sendMsg(LOGIN_ERROR_NET);
			Log.e(LOGIN_TAG, "登陆错误", e);
		}
	}

	/**
	 * Runs on the login worker thread; commit writes synchronously. With autoLogin off, all three
	 * keys are removed, so no saved login remains.
	 */
	private void saveLogin() {
		if (autoLogin) {
			editor.putString("mobile", txtMobile.getText().toString());
			editor.putString("password", txtPassword.getText().toString());
			editor.putBoolean("AutoLogin", true);
		} else {
			editor.remove("mobile");
			editor.remove("password");
			editor.remove("AutoLogin");
		}
		editor.commit();
	}

	/**
	 * Result codes carried in Message.what from the worker threads to myHandler; each value
	 * selects one branch of handleMessage.
	 */
	private static final String LOGIN_TAG = "LoginActivity";
	private final static int LOGIN_SUCESS = 1;
	private final static int LOGIN_PASSWORD_ERROR = 2;
	private final static int LOGIN_ERROR_NET = 3;
	private final static int LOGIN_PWD_SUCESS = 4;
	private final static int LOGIN_PWD_ERROR = 5;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper and
	 * may touch views. Every branch dismisses progressDialog first. LOGIN_SUCESS only logs,
	 * because login has already called finish.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCESS:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				Log.d(LOGIN_TAG, "登陆成功");

				break;
			case LOGIN_PASSWORD_ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtil.showMsg("手机号或密码错误，请重新输入", LoginActivity.this);
				break;
			case LOGIN_ERROR_NET:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtil.showMsg("您的网络可能有问题，请稍后再试", LoginActivity.this);
				break;
			case LOGIN_PWD_SUCESS:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtil.showMsg("密码已发送至您的手机，请注意查收",
						LoginActivity.this);
				break;
			case LOGIN_PWD_ERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtil.showMsg(
						"您的网络状况可能不佳，如果您一分钟内未收到密码提示短信，请重新获取",
						LoginActivity.this);
				break;
			}
		}
	};

	/**
	 * The only route from the worker threads to the UI; a code not listed in the switch is
	 * ignored.
	 */
	private void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	/*
	 * 登入画面中,按下空白处,keyboard自动缩回去
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here. On ACTION_DOWN, the keyboard of
		// the focused view is hidden, and the event still goes to the superclass.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					manager.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
