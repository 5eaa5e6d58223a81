/*
 * Runs a registration form: it loads province names from the service into one spinner, reloads the
 * city spinner whenever the province changes, sends a verification code request with a 60-second
 * resend countdown, and then posts the validated form. Every network call runs on its own
 * short-lived thread. Each thread reports back by sending an integer code through sendMsg to
 * myHandler, which updates views on the main thread. Worker threads swap in whole new provinceList
 * and cityList objects before they post codes 4 and 5, and the adapter builders read those lists
 * afterwards. count is shared by the countdown and the code-request thread.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.City;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Province;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.StringUtil;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends Activity {
	
	private EditText edtMobile;
	private EditText edtName;
	private EditText edtPassword;
	private EditText edtConfirmPwd;
	private TextView tvProvinceHint;
	private Spinner spProvince;
	private TextView tvCityHint;
	private Spinner spCity;
	private EditText edtValidNumber;
	private ImageView imgRegister;
	private ImageView imgReset;
	private ImageView imgBack;
	private TextView tvGetValidNumber;
	
	/**
	 * Each spinner array has one more slot than its list. Slot 0 holds a blank entry, so spinner
	 * position p maps to list index p-1.
	 */
	private String[] provinceArray;
	private String[] cityArray;
	/**
	 * The province and city builders both reuse this field, so it only ever refers to the adapter
	 * that was built last.
	 */
	private ArrayAdapter mAdapter;
	/**
	 * Number of seconds left before another verification code can be requested. A click resets it
	 * to 60, and a failed request forces it to 0.
	 */
	private int count=60;
	private ProgressDialog progressDialog;
	
	private List<Province> provinceList = new ArrayList<Province>();
	private List<City> cityList = new ArrayList<City>();
	/**
	 * Read by the getCity thread when it builds its query. It is 0 while the blank province entry
	 * is selected.
	 */
	private int provinceId = 0;
	
	//友盟统计
	protected void onResume() {
		super.onResume();
		// MobclickAgent gets the resume and pause calls that match this activity's lifecycle.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		edtMobile = (EditText)findViewById(R.id.edtMobile);
		edtName = (EditText)findViewById(R.id.edtName);
		edtPassword = (EditText)findViewById(R.id.edtPassword);
		edtConfirmPwd = (EditText)findViewById(R.id.edtConfirmPwd);
		tvProvinceHint = (TextView)findViewById(R.id.tvProvinceHint);
		spProvince = (Spinner)findViewById(R.id.spProvince);
		// Both spinners stay disabled until their adapters are filled, which happens when message
		// code 4 or 5 arrives.
		spProvince.setEnabled(false);
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				//切换省份时，还未取到要查询的城市数据，先重置城市列表
				if (position==0) {
					// Position 0 is the blank entry, so no list lookup is made and the hint stays
					// visible.
					provinceId = 0;
					tvProvinceHint.setVisibility(View.VISIBLE);
				} else {
					// The offset of one skips the blank entry. For example, position 3 reads
					// provinceList.get(2).
					provinceId = provinceList.get(position-1).getProvinceId();
					tvProvinceHint.setVisibility(View.GONE);
				}
				// Any province change, including the first selection that a new adapter fires,
				// rebuilds the city spinner with only its blank entry. It then asks for fresh
				// cities, which arrive as message code 5.
				spCity.setSelection(0);
				spCity.setEnabled(false);
				cityList = new ArrayList<City>();
				setCityAdapter();
				tvCityHint.setVisibility(View.VISIBLE);
				//取所在城市列表
				getCity();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		tvCityHint = (TextView)findViewById(R.id.tvCityHint);
		spCity = (Spinner)findViewById(R.id.spCity);
		spCity.setEnabled(false);
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					                    int position, long id) {
				if (position==0) {
					tvCityHint.setVisibility(View.VISIBLE);
				} else {
					tvCityHint.setVisibility(View.GONE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		edtValidNumber = (EditText)findViewById(R.id.edtValidNumber);
		imgRegister = (ImageView)findViewById(R.id.imgRegister);
		imgReset = (ImageView)findViewById(R.id.imgReset);
		tvGetValidNumber = (TextView)findViewById(R.id.tvGetValidNumber);
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		imgRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// register() runs only when every check in chkValid passes. Otherwise chkValid has
				// already shown a toast.
				if (chkValid()) {
					register();
				}
			}
		});
		imgReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				edtMobile.setText("");
				edtName.setText("");
				edtPassword.setText("");
				edtConfirmPwd.setText("");
				edtValidNumber.setText("");
			}
		});
		tvGetValidNumber.setOnClickListener(new getValidNumberOnClick());
		//取省份列表
		getProvince();
	}
	
	//取省份列表
	private void getProvince() {
		// When the response has no obj, no message is sent at all, so the province spinner stays
		// disabled. A thrown exception becomes message code 3.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strURL = String.format("http://%s%s", "www.service-host.example:8080/HDSaleService", ServiceConstants.ServiceGetProvince);				
				try {
					String strResult = HttpClientService.executeHttpGet(strURL);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					
					if (result.getObj()!= null) {
						provinceList = JSON.parseArray(result.getObj().toString(), Province.class);
						sendMsg(4);
					}
				} catch (Exception e) {
					sendMsg(3);
					Log.e("PersonalActivity","获取省份错误",e);
				}
			}
		}).start();
	}
	
	//取所在城市列表
	private void getCity() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query uses whatever provinceId holds when the thread runs, and that can be 0
				// for the blank entry.
				String strURL = String.format("http://%s%s?provinceId=%d", "www.service-host.example:8080/HDSaleService", ServiceConstants.ServiceGetCity, provinceId);				
				try {
					String strResult = HttpClientService.executeHttpGet(strURL);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					
					if (result.getObj()!= null) {
						cityList = JSON.parseArray(result.getObj().toString(), City.class);
						sendMsg(5);
					}
				} catch (Exception e) {
					sendMsg(3);
					Log.e("PersonalActivity","获取城市错误",e);
				}
			}
		}).start();
	}
	
	private void setProvinceAdapter() {
		// For example, 3 provinces give an array of 4 items: the blank entry followed by the names
		// in list order.
		provinceArray = new String[provinceList.size()+1];
		provinceArray[0] = "";
		for (int i=0; i<provinceList.size(); i++) {
			provinceArray[i+1] = provinceList.get(i).getProvinceName();
		}

		mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, provinceArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
		
		// Setting a new adapter selects position 0, and that triggers the province listener, which
		// then starts the first city fetch.
		spProvince.setEnabled(true);
		spProvince.setAdapter(mAdapter);
	}
	
	private void setCityAdapter() {
		cityArray = new String[cityList.size()+1];
		cityArray[0] = "";
		for (int i=0; i<cityList.size(); i++) {
			cityArray[i+1] = cityList.get(i).getCityName();
		}
		
		mAdapter=new ArrayAdapter(this,android.R.layout.simple_spinner_item, cityArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);       
		
		spCity.setEnabled(true);
		spCity.setAdapter(mAdapter);
	}
	
	//提交注册请求
	private void register() {
		// The dialog is dismissed on only three paths: by message code 1, by message code 3, or
		// directly on the worker thread when the service refuses the registration.
		progressDialog =  ProgressDialog.show(this,"提示", "正在注册,请稍后...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String strURL = String.format("http://%s%s", "www.service-host.example:8080/HDSaleService", ServiceConstants.ServiceRegister);				
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("name", edtName.getText().toString());
					params.put("cellPhone", edtMobile.getText().toString());
					params.put("password", edtPassword.getText().toString());
					// Province and city are sent as their displayed names, not as ids. The text
					// fields are sent untrimmed, even though chkValid trimmed them when it checked
					// them.
					params.put("province", spProvince.getSelectedItem().toString());
					params.put("city", spCity.getSelectedItem().toString());
					params.put("validCode", edtValidNumber.getText().toString());
					String strResult = HttpClientService.executeHttpPostWithSession(strURL, params);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					
					// A refusal is handled on this worker thread. It closes the dialog and shows
					// the service's msg as a toast, which is why this thread prepares a Looper.
					if (result.isSuccess()) {
						Log.d("RegisterActivity","注册成功");
						sendMsg(1);
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog=null;
						}
						
						ToastUtil.showMsg(result.getMsg().toString(), RegisterActivity.this);
						Log.d("RegisterActivity",result.getMsg().toString());
					}
				} catch (Exception e) {
					sendMsg(3);
					Log.e("RegisterActivity","注册错误",e);
				}
				// The looper serves only the refusal toast; quit() first lets loop() return, so the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}
	
	//验证字段合法性
	private boolean chkValid() {
		// The checks run in a fixed order, and only the first one that fails shows its toast.
		// valid becomes true only when none of them fail.
		boolean valid = false;
		
		String mobile = edtMobile.getText().toString().trim();
		if (StringUtil.chkNullorEmpty(mobile).isEmpty()) {
			ToastUtil.showMsg("请输入手机号码", RegisterActivity.this);
		} else{
			String name = edtName.getText().toString().trim();
			if (StringUtil.chkNullorEmpty(name).isEmpty()) {
				ToastUtil.showMsg("请输入真实姓名", RegisterActivity.this);
			} else if(name.length()<2){
				ToastUtil.showMsg("请输入真实姓名", RegisterActivity.this);					
			} else {
				String password = edtPassword.getText().toString().trim();
				if (StringUtil.chkNullorEmpty(password).isEmpty()) {
					ToastUtil.showMsg("请输入密码", RegisterActivity.this);
				} else if (StringUtil.chkSpecialString(password)) {
					ToastUtil.showMsg("密码中不能输入特殊字符", RegisterActivity.this);
				} else if (!edtConfirmPwd.getText().toString().trim().equals(password)) {
					ToastUtil.showMsg("两次密码输入不一致", RegisterActivity.this);
				} else if(edtValidNumber.getText().toString().trim().isEmpty()) {
					ToastUtil.showMsg("请输入验证码", RegisterActivity.this);
				} else if(spProvince.getSelectedItem() == null || spProvince.getSelectedItem().toString().isEmpty()) {
					ToastUtil.showMsg("请选择所在省份", RegisterActivity.this);
				} else if(spCity.getSelectedItem() == null || spCity.getSelectedItem().toString().isEmpty()) {
					ToastUtil.showMsg("请选择所在城市", RegisterActivity.this);
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}
	
	//发送请求-获取验证码
	private void getValidNumber() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strURL = String.format("http://%s%s?phone=%s",
						        "www.service-host.example:8080/HDSaleService", ServiceConstants.ServiceGetValidNumber, edtMobile.getText().toString());
				try {
					String result = HttpClientService.executeHttpGetWithSession(strURL);

					// Boolean.valueOf accepts only the text "true", ignoring case. Any other body,
					// including an empty one, counts as a failure.
					if (Boolean.valueOf(result) == true){
						Log.d("RegisterActivity","获取验证码成功");
					} else{
						Log.d("RegisterActivity","获取验证码失败");
						// Setting count to 0 makes the next countdown tick restore the button and
						// stop posting itself. Message code 2 restores the button at once.
						count=0;
						sendMsg(2);
					}
				} catch (Exception e) {
					count=0;
					sendMsg(2);
					Log.e("RegisterActivity","获取验证码错误",e);
				}
			}
		}).start();
	}
	
	//开启计时
	private void countDown() {
		myHandler.postDelayed(new Runnable() {   
			public void run() {   
				// Tick trace: a click sets count to 60, so after 1 s the label shows "60秒", after
				// 60 s it shows "1秒", and at 61 s count is 0 and the button reads "获取" again.
				if (count==0) {
					tvGetValidNumber.setText("获取");
					tvGetValidNumber.setOnClickListener(new getValidNumberOnClick());
				} else{
					tvGetValidNumber.setText(String.format("%s秒",count));
					tvGetValidNumber.setOnClickListener(null);
					count--;
					myHandler.postDelayed(this, 1000);// 秒
				}
			}   
		}, 1000);
	}
	
	//处理Handler信息
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// The handler is created together with the activity on the main thread, so these cases run
		// there no matter which thread called sendMsg.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog=null;
				}
				ToastUtil.showMsg("注册成功", RegisterActivity.this);
				finish();
				break;
			// Code 2 is sent only when a verification code request fails. It shows a warning and
			// re-enables the button without waiting for the countdown.
			case 2:
				ToastUtil.showMsg("您的网络状况可能不佳，如您在一分钟内未收到验证码短信，请尝试重新获取", RegisterActivity.this);
				tvGetValidNumber.setText("获取");
				tvGetValidNumber.setOnClickListener(new getValidNumberOnClick());
				break;
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog=null;
				}
				
				ToastUtil.showMsg("您的网络可能有问题，暂时无法提交数据", RegisterActivity.this);
				break;
			case 4:
				setProvinceAdapter();
				break;
			case 5:
				setCityAdapter();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Each call posts a new Message whose what field is the case code that handleMessage switches
	 * on.
	 */
	private void sendMsg(int i){
		Message msg=new Message();
		msg.what=i;
		myHandler.sendMessage(msg);
	}
	
	/**
	 * The same listener is created again each time the button is re-enabled, so it is removed and
	 * restored rather than toggled.
	 */
	private class getValidNumberOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// count is reset before the number is checked, so a click that is rejected still
			// changes count.
			count=60;
			String mobile = edtMobile.getText().toString();
			if (mobile.isEmpty()) {
				ToastUtil.showMsg("请输入手机号", RegisterActivity.this);
			} else if (mobile.length()!=11) {
				ToastUtil.showMsg("请输入正确的手机号", RegisterActivity.this);
			} else {
				// The listener is removed before the countdown starts, so repeated taps cannot
				// start a second timer or a second request.
				tvGetValidNumber.setOnClickListener(null);
				countDown();
				getValidNumber();
			}
		}
	}
	
	//通过触碰空白区隐藏键盘
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager manager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Touches on empty space reach the activity. Hiding the keyboard only on ACTION_DOWN means
		// this runs once per gesture rather than on every move event.
		if(event.getAction()==MotionEvent.ACTION_DOWN&&getCurrentFocus()!=null){
			if (getCurrentFocus().getWindowToken()!=null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
