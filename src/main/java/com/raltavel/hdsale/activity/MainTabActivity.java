/*
 * Hosts the app's five main screens as tabs, switched by tag from a row of radio buttons. At start
 * it asks the sales service, on a background thread, to register a push device token. onCreate
 * must build the intents before setupIntent adds the tabs, since each TabSpec uses its intent as
 * content. onResume publishes the TabHost through HDSaleApplication.myTabHost, and Back asks for
 * confirmation before finishing. onDestroy removes the cached picture folder on external storage.
 */
package com.raltavel.hdsale.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.service.UpdateVersionService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统主页
 *
 */
public class MainTabActivity extends TabActivity implements OnCheckedChangeListener {
	/**
	 * Null until setupIntent runs at the end of onCreate; onCheckedChanged switches tabs through
	 * it.
	 */
	private TabHost mTabHost;
	private Intent indexIntent;
	private Intent productSearchIntent;
	private Intent productSellIntent;
	private Intent productCheckIntent;
	private Intent posterIntent;
	private RadioButton radio_button3;
	private RadioButton radio_button5;
	/**
	 * Read by the startup log line and by addToken, which sends it as the tokenId parameter.
	 */
	private String devTokenId;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab);

		// 检查更新
		new UpdateVersionService(MainTabActivity.this).chkVersion(false);

		// 画面
		indexIntent = new Intent(this, IndexActivity.class);
		productSearchIntent = new Intent(this, ProductSearchActivity.class);
		productSellIntent = new Intent(this, ProductSellActivity.class);
		productCheckIntent = new Intent(this, ProductCheckActivity.class);
		posterIntent = new Intent(this, PosterActivity.class);

		Log.d(MAINTAB_TAG, String.format("推送设备号:%s", devTokenId));

		// 添加设备号
		addToken();

		// 菜单
		radio_button3 = (RadioButton) findViewById(R.id.radio_button3);
		radio_button5 = (RadioButton) findViewById(R.id.radio_button5);
		radio_button5.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button1))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button2))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button3))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_button4))
				.setOnCheckedChangeListener(this);
		setupIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshed on every resume so other screens reach the current host through the static
		// field.
		HDSaleApplication.myTabHost = mTabHost;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after the superclass teardown and removes the picture folder built in
		// deletePicFile.
		deletePicFile();
	}

	/**
	 * 添加推送设备号
	 *
	 */
	private void addToken() {
		// Every outcome, including an exception, is only logged, so the user never sees whether
		// registration worked.
		new Thread( new Runnable() {
			@Override
			public void run() {
				String strURL = String.format(
								"http://%s%s",
								"app.sales-service.example:8080/HDSaleService",
								ServiceConstants.ServiceAddToken);

				try {
					Map<String, String> params=new HashMap<String, String>();
					params.put("tokenId", devTokenId);

					// salesId is added only when a user is logged in; tokenId and deviceType are
					// always sent.
					if(ServiceConstants.loginUser!=null)
					{
						params.put("salesId", ServiceConstants.loginUser.getSalesId());
					}
					params.put("deviceType", "Android");
					String strResult = HttpClientService.executeHttpPost(strURL, params);
					MessageTO result = JSON.parseObject(strResult, MessageTO.class);
					if (result.isSuccess()) {
						Log.d(MAINTAB_TAG, "添加设备成功");
					} else {
						Log.d(MAINTAB_TAG, "添加设备失败");
					}
				} catch (Exception e) {
					Log.e(MAINTAB_TAG, "添加设备号错误", e);
				}
			};
		}).start();
	}

	/*
	 * 选中事件
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly checked button switches the
		// tab.
		if (isChecked) {
			// Button mapping: 1 index, 2 search, 3 sell, 4 check, 5 poster. The tag strings must
			// match those given to buildTabSpec in setupIntent.
			switch (buttonView.getId()) {
				case R.id.radio_button1:
					mTabHost.setCurrentTabByTag("INDEX_TAB");
					break;
				case R.id.radio_button5:
					mTabHost.setCurrentTabByTag("POSTER_TAB");
					break;
				case R.id.radio_button4:
					mTabHost.setCurrentTabByTag("CHECK_TAB");
					break;
				case R.id.radio_button3:
					mTabHost.setCurrentTabByTag("SELL_TAB");
					break;
				case R.id.radio_button2:
					mTabHost.setCurrentTabByTag("SEARCH_TAB");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 菜单添加
	 */
	private void setupIntent() {
		// The poster tab is added first, so it is the tab TabHost shows at start.
		mTabHost = getTabHost();

		mTabHost.addTab(buildTabSpec("POSTER_TAB",
				R.string.tab_poster,
				R.drawable.bg_icon_menu_5, posterIntent));

		mTabHost.addTab(buildTabSpec(
				"INDEX_TAB",
				R.string.tab_index,
				R.drawable.bg_icon_menu_1, indexIntent));

		mTabHost.addTab(buildTabSpec(
				"SEARCH_TAB",
				R.string.tab_search,
				R.drawable.bg_icon_menu_2, productSearchIntent));

		mTabHost.addTab(buildTabSpec(
				"SELL_TAB",
				R.string.tab_sell,
				R.drawable.bg_icon_menu_3, productSellIntent));

		mTabHost.addTab(buildTabSpec(
				"CHECK_TAB",
				R.string.tab_check,
				R.drawable.bg_icon_menu_4, productCheckIntent));
	}

	/**
	 * 菜单添加
	 *
	 */
	private TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// Label comes from a string resource and the icon from a drawable resource; the intent
		// launches the tab's activity as its content.
		return mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon)).setContent(content);
	}

	/*
	 * 推出系统
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back key-down never reaches the superclass; only the dialog's confirm button calls
		// finish, and cancel just closes the dialog.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确定退出应用吗？")
					.setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).setPositiveButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 删除存储卡中的图片文件
	 * */
	public void deletePicFile(){
		// The path is built as /sdcard/<app label>/<package name>.Pic, using the label shown for
		// the app.
		PackageManager pm = getPackageManager();
		String progectName = getApplicationInfo().loadLabel(pm).toString();
		String packageName = this.getPackageName();
		String picFile_Path = "/sdcard/"+progectName+"/"+packageName+".Pic";
		File file = new File(picFile_Path);

		// A plain file at that path is deleted directly; if nothing exists there, neither branch
		// runs.
		if(file.isFile()){
			file.delete();
		}
		else if(file.isDirectory()){
			// Only direct children are deleted. File.delete leaves a non-empty subfolder in place,
			// and in that case the folder itself also remains.
			File[] childFile = file.listFiles();

			// listFiles can return null as well as an empty array; both go straight to deleting
			// the folder.
			if(childFile==null || childFile.length==0){
				file.delete();
				return;
			}

			for(File f : childFile){
				f.delete();
			}

			file.delete();
		}
	}

	private static final String MAINTAB_TAG = "MainTabActivity";
}
