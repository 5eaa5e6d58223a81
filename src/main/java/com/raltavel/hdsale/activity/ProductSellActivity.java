/*
 * Shows a logged-in salesperson's name, store address and bonus points, and one list that holds
 * either their product sales for a date range or their redemption history. On creation it uses the
 * current login user or tries a stored phone and password, then attaches click listeners and sets
 * a default one-week range; onResume refreshes the data and checks whether a prize draw is
 * running. Network calls run on plain threads and report back through myHandler with integer
 * codes, and the handler swaps adapters or updates labels on the UI thread. The shared state is
 * sellList, exchangeList, type, beginDate and endDate.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.Tool.SharepreferenceUtil;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.JDCard;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.Sales;
import com.raltavel.hdsale.entity.UserRecodeInfo;
import com.raltavel.hdsale.entity.View_Exchange;
import com.raltavel.hdsale.entity.View_ProductSell;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

public class ProductSellActivity extends Activity {
	private ImageView imgApply;
	private ImageView imgSellAnalysis;
	private RelativeLayout rlSellButton;
	private LinearLayout llSellTitle;
	private LinearLayout llApplyTitle;
	private TextView txtName;
	private TextView txtAddress;
	private TextView txtBonus;
	private ListView listView;
	private ProgressDialog progressDialog;
	private ImageView imgSellNew;
	private ImageView imgApplyHistory;
	/**
	 * Replaced as a whole by getSellList on a worker thread; SellListAdapter reads it only after
	 * message 1 installs a new adapter.
	 */
	private List<View_ProductSell> sellList = new ArrayList<View_ProductSell>();
	/**
	 * Replaced by getExchangeList, then read by ApplyListAdapter and the item-click dialog;
	 * indexes follow the list rows one to one.
	 */
	private List<View_Exchange> exchangeList = new ArrayList<View_Exchange>();
	/**
	 * Used both to build the range parameters and to parse server dates in the adapters;
	 * DateFormat.parse reads only the leading "yyyy-MM-dd" part, so trailing time text is ignored.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ImageView imgWeekly;
	private ImageView imgMonthly;
	private ImageView imgSeason;
	private ImageView imgUdf;
	/**
	 * Both range bounds are "yyyy-MM-dd" strings sent as-is in the sales URL; getWeekDate sets
	 * them before the first load.
	 */
	private String beginDate;
	private String endDate;
	/**
	 * Guards for the custom date dialogs: each is reset to 0 when the custom button is tapped, and
	 * only the first onDateSet after that acts.
	 */
	private int beginCount = 0;
	private int endCount = 0;
	private TextView tvExpiryPoint;
	/**
	 * Either "Sell" or "Apply"; loadData uses it to choose which list to fetch, and the item-click
	 * listener uses it to decide whether rows open a dialog.
	 */
	private String type = "Sell";
	/**
	 * expiryPoint and bonus are written by background threads and shown only when messages 4 and 5
	 * arrive.
	 */
	private int expiryPoint = 0;
	private int bonus = 0;
	private BaseAdapter applyAdapter;
	private BaseAdapter sellAdapter;
	private LinearLayout imgPersonal;
	private Button enter_zhuanpan;
	/**
	 * Message codes: 1 sales list ready, 2 redemption list ready, 3 load failure, 4 expiring
	 * points ready, 5 bonus ready. Codes 1 to 3 also close the loading dialog and clear the
	 * reference, so loadData will not dismiss a dialog twice.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A new adapter is built here, not notified, because getSellList replaced the list
			// object that the old adapter would otherwise be reading.
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				sellAdapter = new SellListAdapter(ProductSellActivity.this);
				listView.setAdapter(sellAdapter);
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				applyAdapter = new ApplyListAdapter(ProductSellActivity.this);
				listView.setAdapter(applyAdapter);
				break;
			// Sent by every fetch failure, including a bonus failure, so it also closes the
			// loading dialog.
			case 3:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", ProductSellActivity.this);
				break;
			// Shows the count in parentheses, e.g. expiryPoint 120 gives "(即将过期:120)".
			case 4:
				tvExpiryPoint.setText(String.format("(即将过期:%d)",
						expiryPoint));
				break;
			case 5:
				txtBonus.setText(bonus+"");
				break;
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Finds the views, hides the draw button until IsInDateTask decides to show it, and hides the
	 * redemption header because the page opens in "Sell" mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productsell);

		txtName = (TextView) findViewById(R.id.txtName);
		txtAddress = (TextView) findViewById(R.id.txtAddress);
		txtBonus = (TextView) findViewById(R.id.txtBonus);
		imgApply = (ImageView) findViewById(R.id.imgApply);
		imgSellAnalysis = (ImageView) findViewById(R.id.imgSellAnalysis);
		imgSellNew = (ImageView) findViewById(R.id.imgSellNew);
		imgApplyHistory = (ImageView) findViewById(R.id.imgApplyHistory);
		imgWeekly = (ImageView) findViewById(R.id.imgWeekly);
		imgMonthly = (ImageView) findViewById(R.id.imgMonthly);
		imgSeason = (ImageView) findViewById(R.id.imgSeason);
		imgUdf = (ImageView) findViewById(R.id.imgUdf);
		rlSellButton = (RelativeLayout) findViewById(R.id.rlSellButton);
		llSellTitle = (LinearLayout) findViewById(R.id.llSellTitle);
		llApplyTitle = (LinearLayout) findViewById(R.id.llApplyTitle);
		listView = (ListView) findViewById(R.id.listView);
		tvExpiryPoint = (TextView) findViewById(R.id.tvExpiryPoint);
		enter_zhuanpan=(Button) findViewById(R.id.enter_zhuanpan);
		enter_zhuanpan.setVisibility(View.GONE);
		llApplyTitle.setVisibility(View.GONE);
		imgPersonal=(LinearLayout) findViewById(R.id.imgPersonal);
		// Runs before onResume, so when it succeeds beginDate and endDate already hold the weekly
		// range for the first load.
		initLoginUser();
		
	}

	// 设置临听
	private void setListener() {
		// The personal area works whether or not anyone is logged in: it opens the login screen
		// when loginUser is null and the personal page otherwise.
		imgPersonal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(ServiceConstants.loginUser == null){
					Intent intent = new Intent();
					intent.setClass(ProductSellActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
				Intent intent = new Intent();
				intent.setClass(ProductSellActivity.this,PersonalActivity.class);
				startActivity(intent);
				}
			}
		});
		// The other buttons work only with a user; onResume calls this method every time, so the
		// listeners are attached or cleared to match the current login state.
		if (ServiceConstants.loginUser != null) {
			imgSellNew.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Setting fromSell stops onResume from sending the user to the login screen
					// again on return.
					ServiceConstants.fromSell = true;
					Intent intent = new Intent();
					intent.setClass(ProductSellActivity.this, SellNewActivity.class);
					startActivity(intent);
				}
			});
			imgApply.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ProductSellActivity.this,ApplyNoteActivity3.class);
					startActivity(intent);
				}
			});
			imgSellAnalysis.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imgSellAnalysis.setImageResource(R.drawable.sales_analysis_cur);
					imgApplyHistory.setImageResource(R.drawable.apply_history);
					llApplyTitle.setVisibility(View.GONE);
					llSellTitle.setVisibility(View.VISIBLE);
					rlSellButton.setVisibility(View.VISIBLE);
					type = "Sell";
					loadData();				
				}
			});
			// 申请历史
			imgApplyHistory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					imgApplyHistory.setImageResource(R.drawable.apply_history_cur);
					imgSellAnalysis.setImageResource(R.drawable.sales_analysis);
					llApplyTitle.setVisibility(View.VISIBLE);
					llSellTitle.setVisibility(View.GONE);
					rlSellButton.setVisibility(View.GONE);
					// Copies the header's current layout params and sets a top margin of -2
					// pixels, pulling the redemption header 2 pixels up once the sales buttons are
					// hidden.
					LayoutParams params = new LayoutParams(
					    llApplyTitle.getLayoutParams());
					params.setMargins(0, -2, 0, 0);
					llApplyTitle.setLayoutParams(params);
					type = "Apply";
					loadData();
				}
			});
			// 销售记录
			sellAdapter = new SellListAdapter(this);		
			this.listView.setAdapter(sellAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Only redemption rows react to taps; in "Sell" mode a tap does nothing.
					if(type=="Apply"){
						final View_Exchange viewExchange = exchangeList.get(position);
						List<JDCard> cardList = viewExchange.getCardList();
						// Collects the card numbers of the tapped redemption as dialog items; an
						// entry with no cards gives a dialog with only the two buttons.
						String[] cards = new String[cardList.size()];
						int i =0;
						for (JDCard jdCard : cardList) {
							cards[i] = jdCard.getCardNo();
							i++;
						}
						new AlertDialog.Builder(ProductSellActivity.this)
						.setTitle("京东卡密码")
						.setItems(cards,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								// Tapping any card item opens the same fixed web address in a
								// browser through ACTION_VIEW, as the positive button does.
								Uri uri = Uri.parse("http://m.jd.com");
								Intent intent = new Intent(Intent.ACTION_VIEW,  uri);
								startActivity(intent);
							}
						}).setPositiveButton("立即消费", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse("http://m.jd.com"); 
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
					}
				}
			});
			// 周销售情况
			imgWeekly.setOnClickListener(new sellButtonOnClick());
			// 月销售情况
			imgMonthly.setOnClickListener(new sellButtonOnClick());
			// 季销售情况
			imgSeason.setOnClickListener(new sellButtonOnClick());
			// 自定义销售情况
			imgUdf.setOnClickListener(new sellButtonOnClick());
		} else {
			// With no user, every data button loses its listener, so none of them can reach
			// loadData, which needs loginUser.
			imgSellNew.setOnClickListener(null);
			imgApply.setOnClickListener(null);
			imgSellAnalysis.setOnClickListener(null);
			imgApplyHistory.setOnClickListener(null);
			imgWeekly.setOnClickListener(null);
			imgMonthly.setOnClickListener(null);
			imgSeason.setOnClickListener(null);
			imgUdf.setOnClickListener(null);
		}
	}
	//向服务器发送服务类型
	private void sendServiceType(){
		// Compares the user type stored in preferences with the salesType on the login user.
		final String userType = SharepreferenceUtil.getSharedParameter(this, SharepreferenceUtil.UserType);
		// Posts only when a user exists and the server-side salesType is null or differs from the
		// stored one; a null stored value also counts as different.
		if(ServiceConstants.loginUser == null || ServiceConstants.loginUser.getSalesType() == null || !ServiceConstants.loginUser.getSalesType().equals(userType)){
			final String path = String.format("http://%s%s", "sales-service.example:8080/HDSaleService",ServiceConstants.SendInfosToServer);
			// The POST runs on its own thread and is fire-and-forget: the response is ignored and
			// failures are only printed.
			if(ServiceConstants.loginUser != null){
				final Map<String, String> map = new HashedMap();
				map.put("salesId", ServiceConstants.loginUser.getSalesId());
				map.put("salesType", userType);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpClientService.executeHttpPost(path, map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Whatever item was chosen, opens the fixed web address and returns true to mark the selection
	 * as handled.
	 */
	public boolean onContextItemSelected(MenuItem item){
		Uri uri = Uri.parse("http://m.jd.com"); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		   startActivity(intent);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With a user, both lists and the draw status are refreshed on every return to the screen.
		if (ServiceConstants.loginUser != null) {
			loadData();
			new IsInDateTask().execute();
		} else {
			txtName.setText("姓名");
			txtAddress.setText("地址");
			txtBonus.setText("0分");
			listView.setAdapter(null);
			ToastUtil.showMsg("请您先登录,再查看消息!", this,true);
			// fromSell makes this redirect happen once: the flag is set before starting
			// LoginActivity, so a later resume with no user shows the placeholder text and the
			// toast but stays on this screen.
			if(!ServiceConstants.fromSell){
				ServiceConstants.fromSell = true;
				Intent intent = new Intent();
				intent.setClass(ProductSellActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		}
		// Called after the branch above so the listeners match the login state found on this
		// resume.
		setListener();
		
	}

	// 加载数据
	private void loadData() {
		// Closes any earlier loading dialog before showing a new one, so repeated loads never
		// stack dialogs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog
				.show(ProductSellActivity.this, "提示", "正在加载,请稍后...");
		progressDialog.show();
		// Requires a non-null loginUser; the header first shows the cached bonus, and getBonus
		// replaces it later through message 5.
		txtName.setText(ServiceConstants.loginUser.getName());
		txtAddress.setText(ServiceConstants.loginUser.getStoreAddress());
		txtBonus.setText(String.valueOf(ServiceConstants.loginUser.getBonus()));
		// The first thread runs in order: expiring points first, then the list picked by type at
		// the moment the thread runs.
		new Thread(new Runnable() {
			public void run() {
				getExpiryPoint();
				if (type.equalsIgnoreCase("Sell")) {
					getSellList();
				} else {
					getExchangeList();
				}
			}
		}).start();
		// The bonus is fetched on a separate thread, so it may finish before or after the list.
		new Thread(new Runnable() {
			public void run() {
				getBonus();
			}
		}).start();
	}
	//获取即将过期积分
	private void getExpiryPoint() {
		// The salesId goes in the query string; the response body is expected to be a bare
		// integer.
		String strURL = String.format("http://%s/%s?salesId=%s",
				"sales-service.example:8080/HDSaleService", ServiceConstants.ServiceGetExpiryPoint,
				ServiceConstants.loginUser.getSalesId());
		try {
			// A body that is not a number throws here and is only logged, so the label keeps its
			// old text and no failure message is sent.
			expiryPoint = Integer.valueOf(HttpClientService.executeHttpGet(strURL));
			sendMsg(4);
		} catch (Exception e) {
			Log.e("ProductSellActivity", "获取即将过期积分错误", e);
		}
	}
	//获取分数
	private void getBonus(){
		// Here the salesId is a path segment after the service constant, not a query parameter.
		String strURL = String.format("http://%s%s/%s",
				"sales-service.example:8080/HDSaleService", ServiceConstants.ServiceGetSales,
				ServiceConstants.loginUser.getSalesId());
		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// A response with a null obj leaves the bonus unchanged and sends nothing.
			if(result.getObj() != null){
				Sales sales = JSON.parseObject(result.getObj().toString(), Sales.class);
				bonus = sales.getBonus();
				sendMsg(5);
			}
		} catch (Exception e) {
			sendMsg(3);
			Log.e("ProductSellActivity", "获取积分错误", e);
		}
	}

	// 获取销售清单
	private void getSellList() {
		// pageSize 99999 with pageIndex 1 asks for the whole range in one page, and the adapter
		// shows every row.
		String strURL = String
				.format("http://%s%s?pageSize=99999&pageIndex=1&salesId=%s&beginDate=%s&endDate=%s",
						"sales-service.example:8080/HDSaleService", ServiceConstants.ServiceProductSell,
						ServiceConstants.loginUser.getSalesId(), beginDate,
						endDate);
		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// A null obj is treated as a failure (message 3) and keeps the previous list, not an
			// empty one.
			if (result.getObj() != null) {
				sellList = JSON.parseArray(result.getObj().toString(), View_ProductSell.class);
				sendMsg(1);
			} else {
				sendMsg(3);
			}
		} catch (Exception e) {
			sendMsg(3);
			Log.e("ProductSellActivity", "获取销售列表错误", e);
		}
	}
	// 获取兑换记录列表
	private void getExchangeList() {
		// The redemption history takes no date range, only the salesId.
		String strURL = String
				.format("http://%s%s?salesId=%s",
						"sales-service.example:8080/HDSaleService", ServiceConstants.ServiceGetExchangeList,
						ServiceConstants.loginUser.getSalesId());
		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			if (result.getObj() != null) {
				exchangeList = JSON.parseArray(result.getObj().toString(), View_Exchange.class);
				sendMsg(2);
			} else {
				sendMsg(3);
			}
		} catch (Exception e) {
			sendMsg(3);
			Log.e("ProductSellActivity", "获取兑换记录列表错误", e);
		}
	}

	// 发送通知消息
	private void sendMsg(int what) {
		// Each call makes a new Message with only what set, which the handler switch reads.
		Message msg = new Message();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	// 设置本周开始日期与截止日期
	private void getWeekDate() {
		Calendar calendar = Calendar.getInstance();
		endDate = dateFormat.format(calendar.getTime());
		// The week range covers the last 7 days including today, both ends formatted as
		// "yyyy-MM-dd".
		calendar.add(Calendar.DATE, -7);
		beginDate = dateFormat.format(calendar.getTime());
	}

	// 设置月度开始日期与截止日期
	private void getMonthDate() {
		Calendar calendar = Calendar.getInstance();
		endDate = dateFormat.format(calendar.getTime());
		// Calendar.add clamps the day of month, so starting on a 31st gives the last day of the
		// shorter earlier month.
		calendar.add(Calendar.MONTH, -1);
		beginDate = dateFormat.format(calendar.getTime());
	}

	// 设置季度开始日期与截止日期
	private void getSeasonDate() {
		Calendar calendar = Calendar.getInstance();
		endDate = dateFormat.format(calendar.getTime());
		// Three calendar months back, with the same day-of-month clamping as the monthly range.
		calendar.add(Calendar.MONTH, -3);
		beginDate = dateFormat.format(calendar.getTime());
	}

	// 设置自定义开始日期与截止日期
	private void getUdfDate() {
		Calendar calendar = Calendar.getInstance();
		// Only opens the start-date dialog, prefilled with today; the range and the load are set
		// later by OnBeginDateSet and OnEndDateSet.
		new CustomDatePickerDialog(ProductSellActivity.this,new OnBeginDateSet(),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH),"请选择开始日期").show();
	}

	// 销售信息月周季udf button
	private class sellButtonOnClick implements OnClickListener {
		public void onClick(View view) {
			// All four range images are reset to their normal state first, so only the tapped one
			// shows as current.
			imgWeekly.setImageResource(R.drawable.sales_weekly);
			imgMonthly.setImageResource(R.drawable.sales_monthly);
			imgSeason.setImageResource(R.drawable.sales_season);
			imgUdf.setImageResource(R.drawable.sales_udf);
			if (view.getId() == R.id.imgWeekly) {
				imgWeekly.setImageResource(R.drawable.sales_weekly_cur);
				getWeekDate();
				loadData();
			}
			if (view.getId() == R.id.imgMonthly) {
				imgMonthly.setImageResource(R.drawable.sales_monthly_cur);
				getMonthDate();
				loadData();
			}
			if (view.getId() == R.id.imgSeason) {
				imgSeason.setImageResource(R.drawable.sales_season_cur);
				getSeasonDate();
				loadData();
			}
			// The custom range does not load yet; counters are reset so the next pair of date
			// callbacks is accepted.
			if (view.getId() == R.id.imgUdf) {
				imgUdf.setImageResource(R.drawable.sales_udf_cur);
				beginCount = 0;
				endCount = 0;
				getUdfDate();
			}
		}
	}

	// 开始日期设置监听,并弹出结束日期选择
	private class OnBeginDateSet implements OnDateSetListener {
		@Override
		public void onDateSet(DatePicker datePicker, int year,
				int monthOfYear, int dayOfMonth) {
			// The counter makes only the first callback after a custom-button tap count; any later
			// call does nothing until the button is tapped again.
			if (beginCount == 0) {
				beginCount = beginCount + 1;
				// monthOfYear is zero-based, so it is shifted and padded: year 2020, monthOfYear
				// 2, day 5 gives "2020-03-05".
				beginDate = String.format("%d-%s-%s", year, String.format(
						"%02d", monthOfYear + 1), String.format("%02d",
						dayOfMonth));
				final Calendar calendar = Calendar.getInstance();
				// Only after the start date is set does the end-date dialog open, again prefilled
				// with today.
				new CustomDatePickerDialog(ProductSellActivity.this,new OnEndDateSet(),
						calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH),"请选择结束日期").show();
			}
		}
	}

	// 结束日期设置监听,并更新列表
	private class OnEndDateSet implements OnDateSetListener {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {
			// The load happens here, once, after both ends of the custom range are set; the end
			// date is not checked against the start date.
			if (endCount == 0) {
				endCount = endCount + 1;
				endDate = String.format("%d-%s-%s", year, String.format("%02d",
						month + 1), String.format("%02d", day));
		      loadData();
			}
		}
	}
	
	//修改textview中的积分
	public void ResetTxtBonus(){
		// Runs the request on the calling thread and writes the bonus straight into txtBonus; a
		// null obj or failed request is caught and only printed.
		final  String salesId=ServiceConstants.loginUser.getSalesId();
		String strURL=String.format("http://%s%s/%s", 
				"sales-service.example:8080/HDSaleService",ServiceConstants.ServiceGetSales,salesId);
		try {
			String strresult=HttpClientService.executeHttpGet(strURL);
			MessageTO messageto=JSON.parseObject(strresult, MessageTO.class);
			Sales sales=JSON.parseObject(messageto.getObj().toString(), Sales.class);
			txtBonus.setText(String.valueOf(sales.getBonus()));			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * A live login user gets the normal setup at once; otherwise stored credentials are tried, and
	 * if either is empty the login screen opens instead.
	 */
	public void initLoginUser(){
		if (ServiceConstants.loginUser != null) {
			setListener();
			getWeekDate();
			sendServiceType();
		} else {
			// Reads the same preference file and keys that saveLogin writes.
			SharedPreferences sp = getSharedPreferences("HDSaleAutoLogin",Activity.MODE_PRIVATE);
			final String telephone = sp.getString("mobile", "");
			final String password = sp.getString("password", "");
			if (TextUtils.isEmpty(telephone) || TextUtils.isEmpty(password)) {
				Intent intent = new Intent();
				intent.setClass(ProductSellActivity.this,LoginActivity.class);
				startActivity(intent);
			} else { 
				Boolean autologin=sp.getBoolean("AutoLogin", false);
				login(telephone, password,autologin);
			}
		}
	}
	
	private void login(String telephone, String password,Boolean autologin ) {
		// Phone and password are sent as query parameters in a GET; the call runs on the calling
		// thread and waits for the result.
		String strURL = String.format("http://%s%s?cellPhone=%s&password=%s",
				"sales-service.example:8080/HDSaleService", ServiceConstants.ServiceLogin, telephone, password);
		try {
			String strResult = HttpClientService.executeHttpGet(strURL);
			MessageTO result = JSON.parseObject(strResult, MessageTO.class);
			// On success the same setup as initLoginUser's logged-in branch runs; on failure
			// loginUser stays null, so onResume shows placeholders.
			if (result.isSuccess()) {
				saveLogin(telephone, password,autologin);
				ServiceConstants.loginUser = JSON.parseObject(result.getObj().toString(), Sales.class);
				setListener();
				getWeekDate();
				sendServiceType();
			} else {
				Log.d("LoginActivity", "手机号或密码错误");
			}
		} catch (Exception e) {
			Log.e("LoginActivity", "登陆错误", e);
		}
	}
	//保存自动登录信息
	private void saveLogin(String telephone, String password,Boolean autologin) {
		SharedPreferences sp = getSharedPreferences("HDSaleAutoLogin",Activity.MODE_PRIVATE);
		SharedPreferences.Editor	editor=sp.edit();
	     // With autologin off, all three keys are removed, so the next start finds empty
	     // credentials and opens the login screen.
	     if(autologin){
	    	 editor.putString("mobile",telephone);
	    	 editor.putString("password",password);	    	
	    	 editor.putBoolean("AutoLogin", true); 
	    	 
	     }else{	    	
	    	 editor.remove("mobile"); 
	    	 editor.remove("password"); 
	    	 editor.remove("AutoLogin"); 
	     } 
	     editor.commit(); 
	}

	/**
	 * Reads exchangeList straight from the activity, so it shows whatever list was there when
	 * message 2 installed it.
	 */
	private class ApplyListAdapter extends BaseAdapter {
		Context mContext;
		public ApplyListAdapter(Context context) {
			mContext = context;
		}
		public int getCount() {
			return exchangeList.size();
		}
		public Object getItem(int position) {
			return exchangeList.get(position);
		}
		public long getItemId(int pos) {
			return pos;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			View view = convertView;
			// Recycled rows are reused; only new rows are inflated from applyitem.
			if (view == null) {
				view = LayoutInflater.from(ProductSellActivity.this).inflate(R.layout.applyitem, null);
			}
			// The holder is rebuilt on every call rather than stored on the view, so every row
			// looks up its three labels again.
			ApplyCache cache = new ApplyCache();
			cache.txtApplyDate = (TextView) view.findViewById(R.id.txtApplyDate);
			cache.txtApplyBonus = (TextView) view.findViewById(R.id.txtApplyBonus);
			cache.txtCardQuantity = (TextView) view.findViewById(R.id.txtCardQuantity);
			if (exchangeList.size() > 0) {
				View_Exchange viewExchange = exchangeList.get(position);
				try {
					// Parses and formats with the same pattern, which keeps only the date part of
					// the server value; parse errors are ignored.
					cache.txtApplyDate.setText(df.format(dateFormat.parse(viewExchange.getExchangeDate())));
				} catch (Exception e) {
				}
				cache.txtApplyBonus.setText(String.valueOf(viewExchange.getExchangeBonus()));
				cache.txtCardQuantity.setText(String.valueOf(viewExchange.getExchangeQuantity()));
			}
			// Rows alternate colors: even positions use item_color2, odd ones item_color1.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.item_color2);
			}else{
				view.setBackgroundResource(R.color.item_color1);
			}
			return view;
		}
		private class ApplyCache {
			TextView txtApplyDate;
			TextView txtApplyBonus;
			TextView txtCardQuantity;
		}
	}

	// 销售清单适配器
	private class SellListAdapter extends BaseAdapter {
		/**
		 * Mirrors ApplyListAdapter over sellList, using the sellitem row layout and five labels.
		 */
		Context mContext;
		public SellListAdapter(Context context) {
			mContext = context;
		}
		public int getCount() {
			return sellList.size();
		}
		public Object getItem(int position) {
			return sellList.get(position);
		}
		public long getItemId(int pos) {
			return pos;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Sell dates are shown without separators: a "yyyy-MM-dd" value becomes eight digits,
			// and if parsing fails the date is left blank.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ProductSellActivity.this).inflate(R.layout.sellitem, null);
			}
			SellCache cache = new SellCache();
			cache.txtSellDate = (TextView) view.findViewById(R.id.txtSellDate);
			cache.txtBrand = (TextView) view.findViewById(R.id.txtBrand);
			cache.txtCapacity = (TextView) view.findViewById(R.id.txtCapacity);
			cache.txtSpeed = (TextView) view.findViewById(R.id.txtSpeed);
			cache.txtBonus = (TextView) view.findViewById(R.id.txtBonus);
			if (sellList.size() > 0) {
				View_ProductSell viewSell = sellList.get(position);
				try {
					cache.txtSellDate.setText(df.format(dateFormat.parse(viewSell.getSellDate())));
				} catch (Exception e) {
					cache.txtSellDate.setText("");
				}
				cache.txtBrand.setText(viewSell.getBrandDesc());
				// Rows whose brand id equals WDBrandID show blank capacity and speed; the other
				// brands show both descriptions.
				cache.txtCapacity.setText(viewSell.getBrandId().equals(ServiceConstants.WDBrandID) ? "" : viewSell.getCapacityDesc());
				cache.txtSpeed.setText(viewSell.getBrandId().equals(ServiceConstants.WDBrandID) ? "" : viewSell.getSpeedDesc());
				cache.txtBonus.setText(String.valueOf(viewSell.getBonus()));
			}
			if (position % 2 == 0) {
				view.setBackgroundResource(R.color.item_color2);
			}else{
				view.setBackgroundResource(R.color.item_color1);
			}
			return view;
		}
		private class SellCache {
			TextView txtSellDate;
			TextView txtBrand;
			TextView txtCapacity;
			TextView txtSpeed;
			TextView txtBonus;
		}
	}

	//定制DataPickerDialog,可以在任何状态更改标题
	public class CustomDatePickerDialog extends DatePickerDialog{  
		/**
		 * Holds the prompt passed to the constructor so it can be applied again after each date
		 * change.
		 */
		private String titleContent;
		
	    public CustomDatePickerDialog(Context context,OnDateSetListener callBack,int year, int monthOfYear, int dayOfMonth,String title) {  
	        super(context, callBack, year, monthOfYear, dayOfMonth);  
	        titleContent = title;
	        this.setTitle(titleContent);
	    }

		@Override
		public void onDateChanged(DatePicker view, int year, int month,
				int day) {
			// super.onDateChanged may replace the title with the picked date, so the custom prompt
			// is set again afterward.
			super.onDateChanged(view, year, month, day);
			this.setTitle( titleContent);
		}
	}
	
	//抽奖判断
	class IsInDateTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Both are wall-clock millis, used only for the timing logs in onPostExecute.
		 */
		private  long starttime,endtime;
		@Override
		      protected Integer doInBackground(Void... arg0) {
		    	// Maps the server's status text to a code: 1 not started, 2 running, 3 ended, 4 no
		    	// activity; other text or any exception gives 0.
		    	starttime=System.currentTimeMillis();
		    	Log.d("Request Time","IsInDateTask开始时间1："+System.currentTimeMillis());  
		    	try {
				     String  strURL = String.format("http://%s%s", "sales-service.example:8080/HDSaleService",ServiceConstants.ServiceActivity);	
							String response = null;
							try {
								response =HttpClientService.executeHttpGet(strURL);
							} catch (Exception e) {
								e.printStackTrace();
							}
						Log.d("Request Time","IsInDateTask开始时间2："+System.currentTimeMillis());
					   MessageTO message=JSON.parseObject(response, MessageTO.class);
					   Log.d("Request Time","IsInDateTask开始时间3："+System.currentTimeMillis());
					   // obj is cast straight to String, so a non-string obj throws and the task
					   // returns 0.
					   String datestr=(String) message.getObj();		
					 if(datestr.equals("抽奖活动还未开始")){
						    return 1;
						}else if(datestr.equals("活动中")){
							return 2;
						}else if(datestr.equals("抽奖活动已经结束")){
							return 3;
						}else if(datestr.equals("暂无任何活动")){
							return 4;
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
		    	return 0;
		      }
		@Override
				protected void onPostExecute(final Integer	result) {
				endtime=System.currentTimeMillis();
				// 0 shows a network toast; 1 and 2 show the same draw button image, 3 shows the
				// history image, and 4 leaves the button hidden.
				if(result==0){
					Toast.makeText(ProductSellActivity.this, "网络异常,请稍后再试!", Toast.LENGTH_SHORT).show();
				}else if(result==1){
					enter_zhuanpan.setBackgroundResource(R.drawable.wo_yao_choujiang);
					enter_zhuanpan.setVisibility(View.VISIBLE);
				}else if(result==2){
					enter_zhuanpan.setBackgroundResource(R.drawable.wo_yao_choujiang);
					enter_zhuanpan.setVisibility(View.VISIBLE);				
				}else if(result==3){
					enter_zhuanpan.setBackgroundResource(R.drawable.choujiang_lishi);
					enter_zhuanpan.setVisibility(View.VISIBLE);										
				}
			// The listener is attached for every code, but a button still hidden (codes 0 and 4)
			// cannot be tapped; code 3 loads the history and the others open Showactivity.
			enter_zhuanpan.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					
					if(result==3){
						new histroytask().execute();
					}else{
					Intent intent=new Intent(ProductSellActivity.this,Showactivity.class);
					startActivity(intent);
					} 
				}
			});			
			Log.d("Request Time","IsInDateTask结束时间："+System.currentTimeMillis());    
			// The duration uses integer division, so 1800 ms is logged as 1 second.
			Log.d("Request Time","IsInDateTask总体耗时时间："+((endtime-starttime)/1000)+"秒");
			Log.d("Request Time","IsInDateTask返回结果："+result); }}
	
	//抽奖历史记录
	private class histroytask extends AsyncTask<Void,Void,MessageTO>{
		@Override
		protected MessageTO doInBackground(Void... arg0) {
			// Needs a login user, since the salesId comes from loginUser.
			String strURL = String.format("http://%s%s?salesId=%s","sales-service.example:8080/HDSaleService", ServiceConstants.ServicedrawRecode,ServiceConstants.loginUser.getSalesId());
			String response = null;
			try {
				response = HttpClientService.executeHttpGet(strURL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Request errors are only printed; parsing continues with whatever response remains,
			// and a null result is handled in onPostExecute.
			MessageTO messageTO = JSON.parseObject(response, MessageTO.class);
			return messageTO;
		}
		
		@Override
		protected void onPostExecute(MessageTO result) {
			// A null result is treated as no draw records, not as a network error.
			if(result ==null){
				Toast.makeText(ProductSellActivity.this, "对不起,您没有抽奖记录", Toast.LENGTH_LONG).show();
			}else{
				// With no obj, the server's own message is shown as the toast.
				if(result.getObj() ==null){
					Toast.makeText(ProductSellActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
				}else{
					// The parsed records go to HistoryActivity as the "list" extra.
					ArrayList<UserRecodeInfo> list = (ArrayList<UserRecodeInfo>) JSON.parseArray(result.getObj().toString(), UserRecodeInfo.class);
					Intent intent = new Intent(ProductSellActivity.this,HistoryActivity.class);
					intent.putExtra("list", list);
					startActivity(intent);
				}
			}
		}
	}
}
