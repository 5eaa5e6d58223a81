/*
 * Shows the logged-in sales user's profile and lets them edit their province, city, store address
 * and bank details. onCreate fills the fields from the shared ServiceConstants.loginUser, then
 * background threads fetch provinces, banks and cities over HTTP. Each thread reports back through
 * sendMsg, and myHandler applies the results on the UI thread. Both spinners stay disabled until
 * their lists arrive. Submitting sends the edited values to the server, and only a successful
 * reply copies them back into loginUser and closes the screen.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.raltavel.hdsale.entity.Bank;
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

public class PersonalActivity extends Activity{
	private TextView tvMobile;
	private TextView tvName;
	private Spinner spProvince;
	private Spinner spCity;
	private EditText edtStoreAddress;
	private EditText edtBankCard;
	private EditText edtBank;
	private TextView tvBonus;
	private ImageView imgUpdate;//提交
	private ImageView imgChangePwd;//修改密码
	private ImageView imgExit;
	private ImageView imgBack;
	private ImageView imgFeedback;
	private ProgressDialog progressDialog;//进度条
	private ArrayAdapter<String> mAdapter;
	private String[] provinceArray;
	private String[] cityArray;
	private TextView tvSelectBank;
	private List<Province> provinceList = new ArrayList<Province>();
	private List<City> cityList = new ArrayList<City>();
	private List<Bank> bankList = new ArrayList<Bank>();
	/**
	 * Server id of the province currently chosen; 0 means the blank first entry. getCity reads it
	 * when it builds its request.
	 */
	private int provinceId = 0;
	
	
	/**
	 * Paired with onPause so that MobclickAgent sees each visible period of this screen.
	 */
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal);
        //获取控件
        tvMobile = (TextView)this.findViewById(R.id.tvMobile);
        tvName = (TextView)this.findViewById(R.id.tvName);
        spProvince = (Spinner)this.findViewById(R.id.spProvince);
        spCity = (Spinner)this.findViewById(R.id.spCity);
        edtStoreAddress = (EditText)this.findViewById(R.id.edtStoreAddress);
        edtBankCard = (EditText)this.findViewById(R.id.edtBankCard);
        edtBank = (EditText)this.findViewById(R.id.edtBank);
        tvBonus = (TextView)this.findViewById(R.id.tvBonus);
        imgUpdate = (ImageView)this.findViewById(R.id.imgUpdate);
        imgChangePwd = (ImageView)this.findViewById(R.id.imgChangePwd);
        imgExit = (ImageView)this.findViewById(R.id.imgExit);
        imgBack = (ImageView)this.findViewById(R.id.imgBack);
        imgFeedback = (ImageView)this.findViewById(R.id.imgFeedback);
        imgFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalActivity.this, FeedbackActivity.class);
				PersonalActivity.this.startActivity(intent);
			}
		});
        tvSelectBank = (TextView)this.findViewById(R.id.tvSelectBank);
        
        
        // Kept disabled until setProvinceAdapter or setCityAdapter installs a loaded list.
        spProvince.setEnabled(false);
        spCity.setEnabled(false);
        
        imgChangePwd.setOnClickListener(new View.OnClickListener() {//修改密码
			
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(PersonalActivity.this, ChangePwdActivity.class);
				PersonalActivity.this.startActivity(intent);
			}
		});
        
        imgUpdate.setOnClickListener(new View.OnClickListener() {//提交修改个人信息
			
			public void onClick(View view) {
				submit();
			}
		});
        
        imgExit.setOnClickListener(new View.OnClickListener() {//退出登录
			
			public void onClick(View view) {
				// Clearing the shared user means loadData and the other loginUser reads in this
				// class would fail if this screen were reopened before another login.
				ServiceConstants.loginUser = null;
				PersonalActivity.this.finish();
			}
		});
        
        imgBack.setOnClickListener(new View.OnClickListener() {//退出本页面
			
			public void onClick(View view) {
				PersonalActivity.this.finish();
			}
		});
        
        //spProvince选择事件
        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every spinner array has a blank entry at index 0, so positions are shifted by
				// one. For example, position 3 maps to provinceList.get(2).
				if (position == 0) {
					provinceId = 0;
				} else {
					Province province = provinceList.get(position - 1);
					provinceId = province.getProvinceId();
				}
				//先把城市清空
				spCity.setSelection(0);
				// Shows an empty city list, with only the blank entry, while the new province's
				// cities load. The spinner is disabled again because setCityAdapter enables it.
				cityList = new ArrayList<City>();
				setCityAdapter();
				//禁用城市 
				spCity.setEnabled(false);
				getCity();				
			}

			public void onNothingSelected(AdapterView<?> arg0) {				
			}
        });
        
        // Dismissed by message 2, 3, 4 or 6. A successful province load (message 1) leaves it up
        // until the cities arrive.
        progressDialog = ProgressDialog.show(PersonalActivity.this, "提示", "正在加载,请稍后...");
    	progressDialog.show();
		//加载个人信息
		loadData();
		//获取省份
		getProvince();
	}
	
	/**
	 * 加载基础数据
	 */
	private void loadData(){
		// Needs a logged-in user; a null loginUser throws here.
		tvMobile.setText(ServiceConstants.loginUser.getCellPhone());
		tvName.setText(ServiceConstants.loginUser.getName());
		edtStoreAddress.setText(ServiceConstants.loginUser.getStoreAddress());
		edtBankCard.setText(ServiceConstants.loginUser.getBankCard());
		edtBank.setText(ServiceConstants.loginUser.getBank());
		tvBonus.setText(String.valueOf(ServiceConstants.loginUser.getBonus()));
	}
	
	
	/**
	 * 获取省份
	 */
	private void getProvince(){
		// Runs two requests one after the other, provinces then banks. A missing province payload
		// sends message 6 but still goes on to fetch banks. Any exception skips the bank request.
		new Thread(new Runnable() {		
			public void run() {
				String strURL = String.format("http://%s%s", "www.sales-server.example:8080/HDSaleService", ServiceConstants.ServiceGetProvince);
				try {
					String strResult = HttpClientService.executeHttpGet(strURL);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					if(result.getObj() != null){
						// Assigned from the worker thread and read by setProvinceAdapter only
						// after message 1 is handled on the UI thread.
						provinceList = JSON.parseArray(result.getObj().toString(), Province.class);
						sendMsg(1);
					} else {
						sendMsg(6);
					}
					//获取开户银行
					strURL = String.format("http://%s%s", "www.sales-server.example:8080/HDSaleService", ServiceConstants.ServiceGetBank);
					result = JSON.parseObject(HttpClientService.executeHttpGet(strURL), MessageTO.class);
					if(result.getObj() != null){
						bankList = JSON.parseArray(result.getObj().toString(), Bank.class);
						sendMsg(5);
					}
				} catch (Exception e) {
					sendMsg(6);
					Log.e("PersonalActivity", "获取省份错误", e);
				}
			}
		}).start();
	}
	
	/**
	 * 获取城市列表
	 */
	private void getCity(){
		new Thread(new Runnable() {			
			public void run() {
				// provinceId is read once, when this thread builds the URL, so a later selection
				// starts its own request.
				String strURL = String.format("http://%s%s?provinceId=%d", "www.sales-server.example:8080/HDSaleService", ServiceConstants.ServiceGetCity, provinceId);
				try {
					String strResult = HttpClientService.executeHttpGet(strURL);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					if(result.getObj() != null){
						cityList = JSON.parseArray(result.getObj().toString(), City.class);
						sendMsg(2);
					} else {
						sendMsg(6);
					}
				} catch (Exception e) {
					sendMsg(6);
					Log.e("PersonalActivity", "获取城市错误", e);
				}	
			}
		}).start();
	}
	
	/**
	 * 设置省份Adapter
	 */
	private void setProvinceAdapter(){
		// Sized one larger than the list, so the array is never empty and getSelectedItem always
		// has a value once an adapter is set. For example, 30 provinces give 31 entries with ""
		// first.
		provinceArray= new String[provinceList.size() + 1];
		provinceArray[0] = "";
		for (int i = 0; i < provinceList.size(); i++) {
			provinceArray[i+1] = provinceList.get(i).getProvinceName();
		}
		mAdapter = new ArrayAdapter<String>(PersonalActivity.this, android.R.layout.simple_spinner_item, provinceArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProvince.setEnabled(true);
		spProvince.setAdapter(mAdapter);
		
		// Preselects the user's saved province by a case-insensitive name match. It then loads
		// that province's cities directly instead of waiting for the selection listener.
		if (!StringUtil.chkNullorEmpty(ServiceConstants.loginUser.getProvince()).isEmpty()) {
			//设置省份信息
			for (int i = 0; i < provinceList.size(); i++) {
				if(ServiceConstants.loginUser.getProvince().equalsIgnoreCase(provinceList.get(i).getProvinceName())){
					spProvince.setSelection(i+1);
					provinceId = provinceList.get(i).getProvinceId();
					getCity();
				}
			}
		}
	}
	
	/**
	 * 设置城市列表Adapter
	 */
	private void setCityAdapter(){
		// Same layout as the province array: "" at index 0, then city names shifted by one.
		cityArray = new String[cityList.size() + 1];
		cityArray[0] = "";
		for (int i = 0; i < cityList.size(); i++) {
			cityArray[i+1] = cityList.get(i).getCityName();
		}
		mAdapter = new ArrayAdapter<String>(PersonalActivity.this, android.R.layout.simple_spinner_item, cityArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCity.setEnabled(true);
		spCity.setAdapter(mAdapter);
		
		// Restores the saved city only when the loaded list contains a name matching it
		// case-insensitively; otherwise the blank entry stays selected.
		if (!StringUtil.chkNullorEmpty(ServiceConstants.loginUser.getCity()).isEmpty()) {
			//设置城市信息
			for (int i = 0; i < cityList.size(); i++) {
				if(ServiceConstants.loginUser.getCity().equalsIgnoreCase(cityList.get(i).getCityName())){
					spCity.setSelection(i+1);
				}
			}
		}
	}
	
	/**
	 * 提交个人信息
	 */
	private void submit(){
		// This dialog replaces any earlier one in progressDialog; messages 3 and 4 dismiss it.
		progressDialog = ProgressDialog.show(PersonalActivity.this, "提示", "正在提交,请稍后...");
    	progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				updatePersonal();
			}		
		}).start();
	}
	
	/**
	 * Called on a worker thread from submit. It builds the URL as base, update path and sales id,
	 * and sends the edited fields as request parameters. Any exception is reported as failure
	 * (message 4), the same as a reply that is not successful.
	 */
	private void updatePersonal(){
		String strURL = String.format("http://%s%s/%s", "www.sales-server.example:8080/HDSaleService", ServiceConstants.ServiceUpdateInfo, ServiceConstants.loginUser.getSalesId());
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Sends the spinner text itself, so choosing the blank entry sends an empty province
			// or city name.
			params.put("province", spProvince.getSelectedItem().toString());
			params.put("city", spCity.getSelectedItem().toString());
			params.put("storeAddress", edtStoreAddress.getText().toString());
			params.put("bank", edtBank.getText().toString());
			params.put("bankCard", edtBankCard.getText().toString());
			String strResult = HttpClientService.executeHttpGetWithParam(strURL, params);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			if (result.isSuccess()) {
				//更新成功
				Log.d("PersonalActivity", "更新成功");
				sendMsg(3);
			} else {
				//更新失败
				Log.d("PersonalActivity", "更新失败");
				sendMsg(4);
			}
		} catch (Exception e) {
			sendMsg(4);
			Log.e("PersonalActivity", "更新个人信息错误", e);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//省份
				setProvinceAdapter();
				break;		
			case 2:
				//城市
				if (progressDialog != null) {
					progressDialog.dismiss();//隐藏进度条
					progressDialog = null;
				}
				setCityAdapter();
				break;
			case 3:
				//更新成功
				if (progressDialog != null) {
					progressDialog.dismiss();//隐藏进度条
					progressDialog = null;
				}
				// Copies the submitted values into the shared user only after the server accepts
				// them, so a failed update leaves loginUser unchanged.
				ServiceConstants.loginUser.setProvince(spProvince.getSelectedItem().toString());
				ServiceConstants.loginUser.setCity(spCity.getSelectedItem().toString());
				ServiceConstants.loginUser.setStoreAddress(edtStoreAddress.getText().toString());
				ServiceConstants.loginUser.setBankCard(edtBankCard.getText().toString());
				ServiceConstants.loginUser.setBank(edtBank.getText().toString());
				ToastUtil.showMsg("更新成功", PersonalActivity.this);
				PersonalActivity.this.finish();
				break;
			case 4:
				if (progressDialog != null) {
					progressDialog.dismiss();//隐藏进度条
					progressDialog = null;
				}
				ToastUtil.showMsg("您的网络可能有问题，暂时无法更新", PersonalActivity.this);
				break;
			case 5:
				// The bank picker is wired up only once banks have loaded; until then, tapping
				// tvSelectBank does nothing here.
				tvSelectBank.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						tvSelectBank.showContextMenu();
					}
				});
				tvSelectBank.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("请选择开户银行");
						for (int i = 0; i < bankList.size(); i++) {
							// Each menu item id is its index in bankList, which
							// onContextItemSelected uses to find the bank. For example, the third
							// bank gets id 2.
							menu.add(0, i, 0, bankList.get(i).getBankName());
						}
					}
				});
				break;
			case 6:
				if (progressDialog != null) {
					progressDialog.dismiss();//隐藏进度条
					progressDialog = null;
				}
				break;
			}
		}
	};
	
	/**
	 * The only route from worker threads back to the UI; every background result goes through one
	 * of the six codes above.
	 */
	private void sendMsg(int what){
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}
	
	 @Override     
	 public boolean onContextItemSelected(MenuItem item) { 		
		// Relies on the item id being a bankList index, as set when the menu is built. The bank
		// name goes into the editable field, so the user can still change it.
		edtBank.setText(bankList.get(item.getItemId()).getBankName());
		return true; 	 
	 }
	 
	 //点击空白处，关闭键盘
	 @Override    
	 public boolean onTouchEvent(MotionEvent event) {     
		 InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);        
		 // Hides the soft keyboard on a touch-down anywhere the views do not consume, but only
		 // when some view has focus and is attached to a window.
		 if (event.getAction() == MotionEvent.ACTION_DOWN) {             
			 if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) 
				 imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);         
			 }         
		 	// The touch is still passed on, so hiding the keyboard does not change how the event
		 	// is handled.
		 	return super.onTouchEvent(event);     
	 }
}
