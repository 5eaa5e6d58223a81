/*
 * Shows a product filter screen whose brand, capacity and speed dropdowns are filled from three
 * service lists, then opens a search-results screen with the chosen ids. loadData shows a progress
 * dialog and starts a worker thread that runs getSpeedList, getCapacityList and getBrandList in
 * that order, then posts message 1 to myHandler, which dismisses the dialog and calls
 * SetSpinnerAdapter. A fetch that throws sets its error flag and posts message 3 instead of
 * updating its list. The three lists and error flags are written on the worker thread and read by
 * the handler and click listeners, and the spinners stay disabled until SetSpinnerAdapter first
 * runs.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.Brand;
import com.raltavel.hdsale.entity.Capacity;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Speed;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends Activity{

	private ImageView btnSearch;
	private ImageView btnScan;

	/**
	 * spBrand, spCapacity and spSpeed list fetched entries after a leading "全部" entry, while
	 * spType always has the fixed three-entry typeArray.
	 */
	private Spinner spBrand, spCapacity, spSpeed, spType;
	
	private String[] brandArray;
	private String[] capacityArray;
	private String[] speedArray;
	private String[] typeArray;
	
	private ArrayAdapter mAdapter;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Replaced as a whole by getBrandList; the brand at index i appears at spinner position i + 1.
	 * If a fetch fails, the previous contents stay, so on a first failure the spinner offers only
	 * "全部".
	 */
	private List<Brand> brandList = new ArrayList<Brand>();
	
	private List<Capacity> capacityList  = new ArrayList<Capacity>();

	private List<Speed> speedList   = new ArrayList<Speed>();

	private LinearLayout imgPersonal;

	private ImageView imgRefresh;
	
	/**
	 * Reset to false at the start of each loadData and set when the matching fetch throws;
	 * myHandler reads all three together.
	 */
	private boolean brandError;
	
	private boolean capacityError;
	
	private boolean speedError;
	
	private TextView tvVersion ;
	
	/**
	 * 品牌ＩＤ
	 */
	private String brandId;
	
	/**
	 * 容量ID
	 */
	private String capacityId;
	
	/**
	 * 转速ID
	 */
	private String speedId;
	
	/**
	 * 类型
	 */
	private String type;
	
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
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.productsearch);
		this.spBrand = (Spinner) this.findViewById(R.id.spBrand);
		this.spCapacity = (Spinner) this.findViewById(R.id.spCapacity);
		this.spSpeed = (Spinner) this.findViewById(R.id.spSpeed);
		this.spType = (Spinner) this.findViewById(R.id.spType);
		this.btnSearch = (ImageView) this.findViewById(R.id.btnSearch);
		this.btnScan = (ImageView) this.findViewById(R.id.btnScan);
		this.tvVersion = (TextView) findViewById(R.id.tvVersion);

		try{
			// Puts the installed package's version name in the footer; if the package lookup
			// throws NameNotFoundException, the text is left as the layout set it.
			PackageInfo pkg = this.getPackageManager() .getPackageInfo(this.getApplication().getPackageName(), 0);
			String strVersion = pkg.versionName;
			tvVersion.setText("当前版本号：\tversion" + strVersion);
		}catch(PackageManager.NameNotFoundException e){
			
		}
		
		// Kept disabled until SetSpinnerAdapter gives each spinner an adapter and enables it.
		this.spBrand.setEnabled(false);
		this.spCapacity.setEnabled(false);
		this.spSpeed.setEnabled(false);
		this.spType.setEnabled(false);
		//扫描按钮定义，并跳转到扫描页面
		this.btnScan.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View arg0) 
			{
				Intent openCameraIntent = new Intent(ProductSearchActivity.this,CaptureActivity.class);
				openCameraIntent.putExtra("sell", false);
				openCameraIntent.putExtra("justCheck", true);
				startActivity(openCameraIntent);
			}
		});		

		//搜索按钮定义，产看搜索结果
		this.btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if (spBrand.getSelectedItemPosition() <= 0){
					brandId = "";
				}else{
					// Position 0 is the "全部" entry added in SetSpinnerAdapter, so it sends an
					// empty id, as does a spinner with no list yet (no position), and other
					// positions are shifted down by one to index brandList.
					brandId = brandList.get(spBrand.getSelectedItemPosition()-1).getBrandId();
				}

				// Same position-to-index mapping as brand, using capacityList.
				if (spCapacity.getSelectedItemPosition() <= 0){
					capacityId = "";
				}else{
					capacityId = capacityList.get(spCapacity.getSelectedItemPosition()-1).getCapacityId();
				}

				if (spSpeed.getSelectedItemPosition() <= 0){
					speedId = "";
				}else{
					speedId = speedList.get(spSpeed.getSelectedItemPosition()-1).getSpeedId();
				}
				
				// Position 0 sends an empty type, and positions 1 and 2 send the same label text
				// that typeArray shows; for example position 2 sends "促销".
				if (spType.getSelectedItemPosition() == 1){
					type = "推荐";
				}else if (spType.getSelectedItemPosition() == 2){
					type = "促销";
				}else{
					type = "";
				}
				
				Intent intent = new Intent();
				
				// Each extra is a String, and a field left on "全部" is sent as an empty string.
				intent.putExtra("brandId", brandId);
				intent.putExtra("capacityId", capacityId);
				intent.putExtra("speedId", speedId);
				intent.putExtra("type", type);
				
				intent.setClass(ProductSearchActivity.this, SearchResultActivity.class);
				ProductSearchActivity.this.startActivity(intent);
			}

		});	
		
		imgPersonal = (LinearLayout) findViewById(R.id.imgPersonal);
		imgPersonal.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A null ServiceConstants.loginUser sends the tap to LoginActivity; any other
				// value opens PersonalActivity.
				if(ServiceConstants.loginUser == null){
					Intent intent = new Intent();
					intent.setClass(ProductSearchActivity.this, LoginActivity.class);
					ProductSearchActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(ProductSearchActivity.this, PersonalActivity.class);
					ProductSearchActivity.this.startActivity(intent);
				}
			}
			
		});
		
		
		
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		imgRefresh.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Reruns the whole load: the flags are reset, a new dialog is shown, and all three
				// lists are fetched again.
				loadData();
			}
		});
		
		loadData();
	}
	
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		
		// ProgressDialog.show already displays the dialog; myHandler later dismisses it and clears
		// the field.
		progressDialog = ProgressDialog.show(ProductSearchActivity.this, "提示", "正在加载,请稍后...");
		progressDialog.show();
		// Cleared before the worker starts, so myHandler's check only counts failures from this
		// load.
		brandError = capacityError = speedError = false;

		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				// Message 1 is sent after all three calls return, whether or not any failed, so
				// the spinners are rebuilt from whatever lists are current.
				getSpeedList();
				getCapacityList();
				getBrandList();
				
				sendMsg(1);
			}
		}).start();
	}
	
	/**
	 * 访问网络，获取品牌列表
	 */
	private void getBrandList() {
		
		String strURL = String.format("http://%s%s", "www.sales-api.example:8080/HDSaleService", ServiceConstants.ServiceGetBrand);
		
		try {
			// 调用远程方法，得到返回数据
			String strResult = HttpClientService.executeHttpGet(strURL);

			// The reply is a MessageTO wrapper whose obj, as a string, is parsed as a JSON array
			// of Brand. A null obj or unparsable text throws and is handled below.
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);

			brandList = JSON.parseArray(result.getObj().toString(), Brand.class);

		} catch (Exception e) {
			// brandList keeps its previous value, and message 3 is posted right away, before the
			// worker's later message 1.
			brandError = true;
			sendMsg(3);
			Log.e("ProductSearchActivity", "获取品牌列表错误", e);
		}
	}

	/**
	 * 访问网络，获取容量列表
	 */
	private void getCapacityList() {
		
		// Same request and failure handling as getBrandList, for the capacity path and list.
		String strURL = String.format("http://%s%s", "www.sales-api.example:8080/HDSaleService", ServiceConstants.ServiceGetCapacity);
		
		try {
			// 调用远程方法，得到返回数据
			String strResult = HttpClientService.executeHttpGet(strURL);

			MessageTO result = JSON.parseObject(strResult, MessageTO.class);

			capacityList = JSON.parseArray(result.getObj().toString(), Capacity.class);

		} catch (Exception e) {
			capacityError = true;
			sendMsg(3);
			Log.e("ProductSearchActivity", "获取容量列表错误", e);
		}
	}
	
	/**
	 * 访问网络，获取转速列表
	 */
	private void getSpeedList() {
		
		// Same request and failure handling as getBrandList, for the speed path and list.
		String strURL = String.format("http://%s%s", "www.sales-api.example:8080/HDSaleService", ServiceConstants.ServiceGetSpeed);
		
		try {
			// 调用远程方法，得到返回数据
			String strResult = HttpClientService.executeHttpGet(strURL);

			MessageTO result = JSON.parseObject(strResult, MessageTO.class);

			speedList = JSON.parseArray(result.getObj().toString(), Speed.class);

		} catch (Exception e) {
			speedError = true;
			sendMsg(3);
			Log.e("ProductSearchActivity", "获取转速列表错误", e);
		}
	}
	
	
	/**
	 * 设置下拉框数据源
	 */
	private void SetSpinnerAdapter()
	{
		// One slot longer than the list so "全部" can sit at index 0. With three brands the array
		// has four entries, and picking position 2 reads brandList index 1.
		brandArray = new String[ brandList.size() + 1];
		brandArray[0] = "全部";
		for(int i=0;i<brandList.size();i++){
			brandArray[i + 1] = brandList.get(i).getBrandDesc();
		}
		
		//设置"品牌"
		mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, brandArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spBrand.setEnabled(true);
		this.spBrand.setAdapter(mAdapter);
		
		
		capacityArray = new String[ capacityList.size() + 1];
		capacityArray[0] = "全部";
		for(int i=0;i<capacityList.size();i++){
			capacityArray[i + 1] = capacityList.get(i).getCapacityDesc();
		}
		
		//设置"容量"
		mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, capacityArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spCapacity.setEnabled(true);
		this.spCapacity.setAdapter(mAdapter);
		
		speedArray = new String[ speedList.size() + 1];
		speedArray[0] = "全部";
		for(int i=0;i<speedList.size();i++){
			speedArray[i + 1] = speedList.get(i).getSpeedDesc();
		}
		
		//设置"转速"
		mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, speedArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spSpeed.setEnabled(true);
		this.spSpeed.setAdapter(mAdapter);
		
		
		// Fixed entries whose positions 1 and 2 the search listener maps to a type string.
		typeArray = new String[]{"全部", "推荐","促销"};
		
		//设置"类型"
		mAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, typeArray);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spType.setEnabled(true);
		this.spType.setAdapter(mAdapter);
		
	}
	
	/**
	 * 发送消息
	 * 
	 * @param what
	 */
	private void sendMsg(int what) {
		// Called from the worker thread; myHandler is created when the activity is constructed, so
		// handleMessage runs on that thread's looper rather than on the worker.
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	/**
	 * 响应消息
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The null check is needed because an earlier message 3 may already have dismissed
				// the dialog and cleared the field.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// Rebuilds every spinner adapter from the current lists, which also resets each
				// spinner's selection.
				SetSpinnerAdapter();
				
				break;
				
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				// The toast appears only when brand, capacity and speed fetches all failed; after
				// a partial failure the dialog still closes and the spinners show whatever lists
				// loaded.
				if(brandError && capacityError && speedError){
					ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据",ProductSearchActivity.this);
				}
				break;
				
			default:
				break;
			}
		}
	};	
}
