/*
 * Drives the app's selling screens under Robolectric against the in-memory HDSaleServiceStub. Each
 * test sets up server state by direct HTTP calls (sale, apply, draw start and stop) or by editing
 * HDSaleServiceStub.store, opens an activity and waits for its background loads. It then acts
 * through clicks and dialogs, and checks both the views and the store. The helpers at the top read
 * the store's first seller, write the shared "config" preferences that carry scanned codes between
 * screens, and read list rows and two-line toasts. The asserted numbers assume the seeded values,
 * such as the 300 points the first seller starts with.
 */
package com.raltavel.hdsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.raltavel.hdsale.activity.ApplyActivity;
import com.raltavel.hdsale.activity.HistoryActivity;
import com.raltavel.hdsale.activity.ImagePagerActivity;
import com.raltavel.hdsale.activity.LoginActivity;
import com.raltavel.hdsale.activity.ProductSellActivity;
import com.raltavel.hdsale.activity.R;
import com.raltavel.hdsale.activity.ScanResultActivity;
import com.raltavel.hdsale.activity.SellConfirmActivity;
import com.raltavel.hdsale.activity.SellNewActivity;
import com.raltavel.hdsale.activity.Showactivity;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.Sales;
import com.raltavel.hdsale.entity.UserRecodeInfo;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.service.SendInfosToServerService;
import com.raltavel.hdsale.view.LuckyPanView;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import stubs.HDSaleServiceStub;

public class SalesJobsTest extends AppTestBase {
	/**
	 * Activity id sent with the drawBizStart and drawBizStop calls that record a finished draw
	 * without going through the wheel.
	 */
	private static final String ACTIVITY = "0E7E3283-A3BF-4A28-858B-A755E5787BAA";

	/**
	 * The first seller in the stub's live store, read as the seller whose bonus and type the app's
	 * requests change, so those changes show here at once.
	 */
	private static JSONObject seller() {
		return HDSaleServiceStub.store.getJSONArray("sales").getJSONObject(0);
	}

	/**
	 * Records a sale straight on the stub, bypassing the screens, so a test can start with a sold
	 * code; an empty drive serial suits codes whose type needs none, and the stub's reply is
	 * returned unchecked.
	 */
	private static String sell(String code, String drive) throws Exception {
		return HttpClientService.executeHttpPost("http://www.service.example:9090/HDSaleService/productSell",
				Map.of("serialNumber", code, "productSerialNumber", drive, "salesId", "S0001"));
	}

	/**
	 * Writes to the "config" preferences that the scanner fills and the confirm screen reads;
	 * commit() writes at once, so the value is stored before the next activity opens.
	 */
	private static void setPref(String name, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(name, value).commit();
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Text of the latest toast's custom two-line view as "first/second"; null when no toast was
	 * shown or it has no custom view, so waitFor can poll it before the toast appears.
	 */
	private static String latestTwoTextToast() {
		View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
		return view == null ? null : ((TextView) view.findViewById(R.id.tv_text_one)).getText() + "/"
				+ ((TextView) view.findViewById(R.id.tv_text_two)).getText();
	}

	/**
	 * Presses the positive button of the newest alert dialog, then runs the main looper's queued
	 * work, so whatever the click posts has run before the test looks for the next activity or
	 * toast.
	 */
	private static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Row count, or -1 while no adapter is set, which keeps "not loaded yet" apart from a loaded
	 * empty list when a test waits for 0 rows.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/**
	 * Builds the row view fresh from the adapter, with no recycled view, and reads one TextView in
	 * it; it needs an adapter and a row at that position.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void sellTabAsksToLogInWhenNobodyIs() {
		ProductSellActivity sell = open(ProductSellActivity.class);
		assertEquals("请您先登录,再查看消息!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), className(shadowOf(sell).getNextStartedActivity()));
		assertEquals("0分", text(sell, R.id.txtBonus));
	}

	@Test
	public void sellTabLogsInBySavedLoginShowsTheSellerAndReportsTheUserType() {
		// Saved credentials with AutoLogin on make the tab sign in by itself, with no login()
		// call.
		RuntimeEnvironment.getApplication().getSharedPreferences("HDSaleAutoLogin", Context.MODE_PRIVATE).edit()
				.putString("mobile", PHONE).putString("password", PASSWORD).putBoolean("AutoLogin", true).commit();
		// The user type left in "config" is expected to be reported to the server; the last wait
		// checks that it reached the stub's seller record.
		setPref("UserType", "customer");
		ProductSellActivity sell = open(ProductSellActivity.class);
		assertEquals("S0001", ServiceConstants.loginUser.getSalesId());
		assertEquals("张三", text(sell, R.id.txtName));
		assertEquals("北京市海淀区中关村大街1号", text(sell, R.id.txtAddress));
		// Expiry points come from their own request, hence the wait; the stub sums the bonus of
		// sales whose one-year anniversary falls within the next 30 days.
		waitFor(() -> text(sell, R.id.tvExpiryPoint).equals("(即将过期:30)"));
		assertEquals("300", text(sell, R.id.txtBonus));
		waitFor(() -> "customer".equals(seller().getString("salesType")));
	}

	@Test
	public void sellTabListsTheSalesOfEachPeriod() throws Exception {
		// One sale made today before the tab opens, so the default list holds exactly one row,
		// dated today.
		sell("SC10001", "");
		login();
		ProductSellActivity sell = open(ProductSellActivity.class);
		ListView list = sell.findViewById(R.id.listView);
		waitFor(() -> rows(list) == 1);
		assertEquals("金士顿", row(list, 0, R.id.txtBrand));
		assertEquals("30", row(list, 0, R.id.txtBonus));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), row(list, 0, R.id.txtSellDate));

		// Index 1 is expected to be the sale just made, after the seeded one; 20 days back puts it
		// outside the weekly range but inside the monthly one, and 60 days back inside the season
		// range only.
		HDSaleServiceStub.store.getJSONArray("sells").getJSONObject(1).put("sellDate", daysAgo(20) + " 10:00:00");
		sell.findViewById(R.id.imgWeekly).performClick();
		waitFor(() -> rows(list) == 0);
		sell.findViewById(R.id.imgMonthly).performClick();
		waitFor(() -> rows(list) == 1);
		HDSaleServiceStub.store.getJSONArray("sells").getJSONObject(1).put("sellDate", daysAgo(60) + " 10:00:00");
		// Clicking the same period again reloads it, so the new backdated sale date is picked up.
		sell.findViewById(R.id.imgMonthly).performClick();
		waitFor(() -> rows(list) == 0);
		sell.findViewById(R.id.imgSeason).performClick();
		waitFor(() -> rows(list) == 1);

		// A fixed day years back falls outside every preset period and can only be reached through
		// the custom range.
		HDSaleServiceStub.store.getJSONArray("sells").getJSONObject(1).put("sellDate", "2020-06-01 10:00:00");
		sell.findViewById(R.id.imgSeason).performClick();
		waitFor(() -> rows(list) == 0);
		// The custom range opens two date pickers in turn, start then end; months are zero-based,
		// so 0 and 11 span the whole year.
		sell.findViewById(R.id.imgUdf).performClick();
		DatePickerDialog begin = (DatePickerDialog) ShadowDialog.getLatestDialog();
		begin.updateDate(2020, 0, 1);
		begin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the first picker's click post the opening of the second one before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(end != begin);
		end.updateDate(2020, 11, 31);
		end.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(list) == 1);
	}

	/**
	 * Same yyyy-MM-dd form as the stub's day strings, so a backdated sellDate or endDate compares
	 * the way the stub expects.
	 */
	private static String daysAgo(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	@Test
	public void sellTabShowsTheApplyHistoryWithItsCards() throws Exception {
		// 200 is within the seller's 300, so the stub accepts it and issues 200 / 100 = 2 cards
		// for the history row.
		HttpClientService.executeHttpPost("http://www.hdsale.example:8080/HDSaleService/apply",
				Map.of("salesId", "S0001", "bonus", "200", "memo", "", "applyStatus", "0"));
		login();
		ProductSellActivity sell = open(ProductSellActivity.class);
		sell.findViewById(R.id.imgApplyHistory).performClick();
		ListView list = sell.findViewById(R.id.listView);
		// The history reuses the sales list view, so one row alone is not enough: the row must
		// come from the layout that has a card quantity field.
		waitFor(() -> rows(list) == 1 && list.getAdapter().getView(0, null, list).findViewById(R.id.txtCardQuantity) != null);
		assertEquals("200", row(list, 0, R.id.txtApplyBonus));
		assertEquals("2", row(list, 0, R.id.txtCardQuantity));
		assertEquals(View.VISIBLE, sell.findViewById(R.id.llApplyTitle).getVisibility());
		// Clicking the row lists its card numbers in a dialog; the stub makes them at random, so
		// the expected first one is read back from the store.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog cards = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("京东卡密码", shadowOf(cards).getTitle().toString());
		String first = HDSaleServiceStub.store.getJSONArray("exchanges").getJSONObject(0).getJSONArray("cardList").getJSONObject(0).getString("cardNo");
		assertEquals(first, shadowOf(cards).getItems()[0].toString());
		assertEquals(2, shadowOf(cards).getItems().length);
	}

	@Test
	public void drawEntryOpensTheDrawWhileRunningAndTheHistoryWhenEnded() throws Exception {
		login();
		ProductSellActivity running = open(ProductSellActivity.class);
		View entry = running.findViewById(R.id.enter_zhuanpan);
		// The entry is waited for, not assumed visible, before it is clicked.
		waitFor(() -> entry.getVisibility() == View.VISIBLE);
		entry.performClick();
		assertEquals(Showactivity.class.getName(), className(shadowOf(running).getNextStartedActivity()));

		// One sale plus a started and stopped draw give one draw record; moving the end date to
		// yesterday makes a freshly opened tab treat the activity as ended and lead to the history
		// instead.
		sell("SC10001", "");
		HttpClientService.executeHttpGet("http://www.sale-service.example:8080/HDSaleService/drawBizStart?salesId=S0001&activityId=" + ACTIVITY);
		HttpClientService.executeHttpGet("http://www.sale-service.example:8080/HDSaleService/drawBizStop?salesId=S0001&drawId=1&activityId=" + ACTIVITY);
		HDSaleServiceStub.store.getJSONArray("activities").getJSONObject(0).put("endDate", daysAgo(1));
		ProductSellActivity ended = open(ProductSellActivity.class);
		View historyEntry = ended.findViewById(R.id.enter_zhuanpan);
		waitFor(() -> historyEntry.getVisibility() == View.VISIBLE);
		historyEntry.performClick();
		Intent history = nextStarted(ended);
		assertEquals(HistoryActivity.class.getName(), className(history));
		// The draw records travel as a serializable list extra, one per finished draw.
		assertEquals(1, ((ArrayList<?>) history.getSerializableExtra("list")).size());
	}

	@Test
	public void sellNewShowsTheGuideOpensItsImagesAndScansForASale() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		SellNewActivity sellNew = open(SellNewActivity.class);
		android.widget.LinearLayout guide = sellNew.findViewById(R.id.imgSC_LL);
		// The single guide image and its click handler appear only after the guide loads, so both
		// are waited for.
		waitFor(() -> guide.getChildCount() == 1 && guide.getChildAt(0).hasOnClickListeners());
		guide.getChildAt(0).performClick();
		assertEquals(ImagePagerActivity.class.getName(), className(shadowOf(sellNew).getNextStartedActivity()));
		sellNew.findViewById(R.id.btnScan).performClick();
		Intent scan = shadowOf(sellNew).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), className(scan));
		// The scanner is started in sell mode, and the sell screen closes itself when it hands
		// over.
		assertTrue(scan.getBooleanExtra("sell", false));
		assertTrue(sellNew.isFinishing());
	}

	/** The camera's part: a preview frame that shows the code as a barcode. */
	private static Intent scan(Intent caller, String code) throws Exception {
		// Opens the scanner with the caller's extras and feeds it one synthetic preview frame; the
		// scanner is expected to decode it, finish and start whatever activity those extras
		// select.
		CaptureActivity capture = open(CaptureActivity.class, caller);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// This preview size must match the frame built below, 640 by 480.
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		// A 560 by 200 CODE_128 image of the code, centred in the frame with (640 - 560) / 2 = 40
		// columns and (480 - 200) / 2 = 140 rows of white margin.
		BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 560, 200);
		// NV21 layout, Android's default preview format: 640 * 480 = 307200 luma bytes and then
		// half as many chroma bytes, 460800 in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// White luma everywhere, so only the bars drawn below are dark.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 560; x++) {
				// Luma row y + 140, column x + 40; a bar is 0, a space stays 255.
				frame[(y + 140) * 640 + x + 40] = matrix.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Chroma of 128 carries no colour, leaving a plain grey image.
		java.util.Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		return shadowOf(capture).getNextStartedActivity();
	}

	/**
	 * Empty string when the key was never written.
	 */
	private static String pref(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString(name, "");
	}

	@Test
	public void scannerHandsEachCallersCodeOn() throws Exception {
		// A sales code scanned for selling goes to SellConfirmActivity and is saved under
		// SerialNumber.
		Intent confirm = scan(new Intent().putExtra("sell", true), "SC10001");
		assertEquals(SellConfirmActivity.class.getName(), className(confirm));
		assertEquals("SC10001", pref("SerialNumber"));

		// With IsWD the scan is a drive serial: it is saved under its own key and marked checked,
		// and the earlier sales code stays.
		Intent serial = scan(new Intent().putExtra("sell", true).putExtra("IsWD", true), "WD0000002");
		assertEquals(SellConfirmActivity.class.getName(), className(serial));
		assertTrue(serial.getBooleanExtra("IsWD", false) && serial.getBooleanExtra("isChecked", false));
		assertEquals("WD0000002", pref("ProductSerialNumber"));
		assertEquals("SC10001", pref("SerialNumber"));

		// A product check goes to ScanResultActivity, which then looks the serial up and shows its
		// details.
		Intent check = scan(new Intent().putExtra("productCheck", true).putExtra("justCheck", true), "WD0000001");
		assertEquals(ScanResultActivity.class.getName(), className(check));
		assertTrue(check.getBooleanExtra("productCheck", false));
		ScanResultActivity result = open(ScanResultActivity.class, check);
		waitFor(() -> result.findViewById(R.id.ll_infos).getVisibility() == View.VISIBLE);
		assertEquals("WD0000001", text(result, R.id.tvSerialNumber));

		// A lookup that is not a sale still stores the code as ProductSerialNumber but does not
		// flag a product check.
		Intent search = scan(new Intent().putExtra("sell", false).putExtra("justCheck", true), "SG0000001");
		assertFalse(search.getBooleanExtra("productCheck", true));
		assertEquals("SG0000001", pref("ProductSerialNumber"));

		// With no extras, the cancel button only closes the scanner.
		CaptureActivity cancelled = open(CaptureActivity.class);
		cancelled.findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(cancelled.isFinishing());
	}

	/**
	 * Puts the code where the scanner would leave it, opens the confirm screen with the given
	 * extras and waits until it shows a product or closes itself, as it does for refused and
	 * unknown codes.
	 */
	private static SellConfirmActivity confirm(String code, Intent intent) {
		setPref("SerialNumber", code);
		SellConfirmActivity confirm = open(SellConfirmActivity.class, intent);
		waitFor(() -> text(confirm, R.id.tvProductSellNumber).length() > 0 || confirm.isFinishing());
		return confirm;
	}

	@Test
	public void sellConfirmSellsAnUnsoldCodeAndAddsItsPoints() {
		login();
		// SC10002 is unsold in the seed, so its type details show and the sell button stays
		// enabled.
		SellConfirmActivity confirm = confirm("SC10002", new Intent());
		assertEquals("金士顿", text(confirm, R.id.tvBrand));
		assertEquals("2TB", text(confirm, R.id.tvCapacity));
		assertEquals("5400转", text(confirm, R.id.tvSpeed));
		assertEquals("60", text(confirm, R.id.tvBonus));
		assertEquals("未销售", text(confirm, R.id.tvStatus));
		confirm.findViewById(R.id.btnConfirm).performClick();
		confirmDialog();
		Intent back = nextStarted(confirm);
		assertEquals(SellNewActivity.class.getName(), className(back));
		assertEquals("销售成功!", back.getStringExtra("Info"));
		// The seeded 300 plus the type's 60: the stub adds the type bonus to the seller, and the
		// app's copy is expected to match.
		assertEquals(360, ServiceConstants.loginUser.getBonus());
		assertEquals(360, seller().getIntValue("bonus"));

		// The same code now has a sell id in the store, so it shows as sold and the button is
		// disabled.
		SellConfirmActivity sold = confirm("SC10002", new Intent());
		assertEquals("已销售", text(sold, R.id.tvStatus));
		assertFalse(sold.findViewById(R.id.btnConfirm).isEnabled());
	}

	@Test
	public void sellConfirmOfAWdCodeAsksForTheDriveSerialThenSellsBoth() {
		login();
		// SC20001's type needs a drive serial, so without one the screen starts the scanner with
		// IsWD and shows a two-line toast naming the code.
		SellConfirmActivity first = confirm("SC20001", new Intent());
		Intent scan = nextStarted(first);
		assertEquals(CaptureActivity.class.getName(), className(scan));
		assertTrue(scan.getBooleanExtra("IsWD", false));
		assertEquals("销售码:SC20001/请扫描序列号", latestTwoTextToast());

		// Stores the serial as the scanner would, then reopens with the IsWD and isChecked extras
		// of the scanner's hand-over.
		setPref("ProductSerialNumber", "WD0000002");
		SellConfirmActivity second = confirm("SC20001", new Intent().putExtra("IsWD", true).putExtra("isChecked", true));
		assertEquals("WD0000002", text(second, R.id.tvSerialNumber));
		assertEquals("未销售", text(second, R.id.tvStatus));
		second.findViewById(R.id.btnConfirm).performClick();
		confirmDialog();
		assertEquals("销售成功!", nextStarted(second).getStringExtra("Info"));
		// Index 1 is expected to be WD0000002; a sale with a drive links the drive back to its
		// sales code.
		JSONObject drive = HDSaleServiceStub.store.getJSONArray("productSerialNumbers").getJSONObject(1);
		assertEquals("SC20001", drive.getString("sellSerialNumber"));
		// The type's bonus is added once for the pair, so 350 - 300 = 50 is that type's bonus.
		assertEquals(350, seller().getIntValue("bonus"));
	}

	@Test
	public void sellConfirmRefusesASerialFirstAUsedSerialAndAnUnknownCode() throws Exception {
		login();
		// A drive serial given as the sales code is found with isProductSerialNumber true, and the
		// app sends the seller back asking for the sales code first.
		SellConfirmActivity serialFirst = confirm("WD0000002", new Intent());
		assertEquals("请您先扫描销售注册码!", nextStarted(serialFirst).getStringExtra("Info"));

		// WD0000001 is sold with another code first, so the stub refuses it for SC20002 as already
		// used.
		sell("SC20001", "WD0000001");
		setPref("ProductSerialNumber", "WD0000001");
		SellConfirmActivity used = confirm("SC20002", new Intent().putExtra("IsWD", true).putExtra("isChecked", true));
		// One-element array so the lambda can keep the intent it read: lambdas capture only
		// effectively final locals, and getNextStartedActivity hands each intent out only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(used).getNextStartedActivity()) != null && "该序列号已被使用!".equals(next[0].getStringExtra("Info")));

		// An unknown code gets the stub's not-found message, shown as a two-line toast before the
		// screen closes.
		SellConfirmActivity unknown = confirm("NOSUCH", new Intent());
		waitFor(() -> "对不起/未查询到相关的产品信息".equals(latestTwoTextToast()));
		assertTrue(unknown.isFinishing());
	}

	@Test
	public void applyWithdrawsThePointsOrShowsTheRefusal() {
		login();
		ApplyActivity apply = open(ApplyActivity.class);
		assertEquals("300", text(apply, R.id.tvBonus));
		apply.findViewById(R.id.imgApply).performClick();
		confirmDialog();
		waitForToast("提交申请成功");
		assertEquals(0, ServiceConstants.loginUser.getBonus());
		assertEquals(0, seller().getIntValue("bonus"));
		// 300 / 100 = 3 cards in the exchange just made, which is index 0.
		JSONObject exchange = HDSaleServiceStub.store.getJSONArray("exchanges").getJSONObject(0);
		assertEquals(3, exchange.getJSONArray("cardList").size());

		// With 0 points left the stub refuses, since bonus <= 0, and the screen stays open with
		// the refusal toast.
		ApplyActivity again = open(ApplyActivity.class);
		again.findViewById(R.id.imgApply).performClick();
		confirmDialog();
		waitForToast("没有可以提现的积分");
		assertFalse(again.isFinishing());
	}

	@Test
	public void luckyDrawSpinsToTheDrawnPrizeUntilNoDrawIsLeft() throws Exception {
		// One sale today is what the test expects to give the remaining count of 1.
		sell("SC10001", "");
		login();
		Showactivity draw = open(Showactivity.class);
		waitFor(() -> text(draw, R.id.tv_valid).equals("剩余次数:1"));
		draw.findViewById(R.id.id_start_btn).performClick();
		LuckyPanView wheel = draw.findViewById(R.id.id_luckypan);
		waitFor(wheel::isStart);
		waitFor(() -> text(draw, R.id.tv_valid).equals("剩余次数:0"));
		// Each poll advances the main looper 100 ms so the wheel's animation can run on and
		// settle.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !wheel.isStart();
		});
		// The stub stores the drawn prize in its draws list; the wheel must stop with that sector
		// under the pointer.
		int prize = HDSaleServiceStub.store.getJSONArray("draws").getJSONObject(0).getIntValue("resultCode");
		float angle = ReflectionHelpers.getField(wheel, "startAngle");
		// Six sectors of 60 degrees; sector k is centred at 270 - (k + 0.5) * 60, 270 being
		// straight up in Android's clockwise canvas angles. Java's % keeps the sign, so the second
		// % 360 lifts negatives into [0, 360): prize 1 expects 180, a stop at 179.995 gives
		// 359.995, and the min below turns that into 0.005.
		float offset = ((angle - (270 - (prize + 0.5f) * 60)) % 360 + 360) % 360;
		assertEquals(0, Math.min(offset, 360 - offset), 0.01);

		// With no draws left the button shows a toast and keeps its click handler rather than
		// being disabled.
		draw.findViewById(R.id.id_start_btn).performClick();
		waitForToast("您的抽奖次数已用完");
		assertTrue(draw.findViewById(R.id.id_start_btn).hasOnClickListeners());
	}

	@Test
	public void luckyDrawShowsTheRulesAndTheHistory() throws Exception {
		login();
		Showactivity draw = open(Showactivity.class);
		// The rules dialog lists three lines loaded from the stub, and Close dismisses it.
		draw.findViewById(R.id.btnRuler).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		ListView lines = rules.findViewById(R.id.lv);
		waitFor(() -> rows(lines) == 3);
		assertEquals("积分奖品直接计入您的积分", lines.getAdapter().getItem(1));
		rules.findViewById(R.id.btnClose).performClick();
		assertFalse(rules.isShowing());

		// With no draw yet, History only shows a toast; after a started and stopped draw it opens
		// HistoryActivity.
		draw.findViewById(R.id.btnHistory).performClick();
		waitForToast("对不起,您没有抽奖记录");
		sell("SC10001", "");
		HttpClientService.executeHttpGet("http://www.sale-service.example:8080/HDSaleService/drawBizStart?salesId=S0001&activityId=" + ACTIVITY);
		HttpClientService.executeHttpGet("http://www.sale-service.example:8080/HDSaleService/drawBizStop?salesId=S0001&drawId=1&activityId=" + ACTIVITY);
		draw.findViewById(R.id.btnHistory).performClick();
		assertEquals(HistoryActivity.class.getName(), className(nextStarted(draw)));
	}

	@Test
	public void drawHistoryShowsOneRowPerDrawWithItsPrize() {
		// Records built directly, so the list shows exactly these two; each row shows the prize
		// name and the second of the two times.
		ArrayList<UserRecodeInfo> draws = new ArrayList<>();
		draws.add(new UserRecodeInfo("S0001", "2026-12-01 10:00:00", "2026-12-01 10:00:03", "1", "1", "10积分", "prize.png"));
		draws.add(new UserRecodeInfo("S0001", "2026-12-02 10:00:00", "2026-12-02 10:00:03", "2", "4", "耳机", "prize.png"));
		HistoryActivity history = open(HistoryActivity.class, new Intent().putExtra("list", draws));
		ListView list = history.findViewById(R.id.lvHistory);
		assertEquals(2, rows(list));
		assertEquals("耳机", row(list, 1, R.id.tvName));
		assertEquals("2026-12-02 10:00:03", row(list, 1, R.id.tvDate));
	}

	@Test
	public void sendInfosToServerServiceSendsTheSellersData() {
		// The returned seller's type is changed locally and then sent.
		Sales sales = login();
		sales.setSalesType("customer");
		String url = "http://www.sales-service.example:8080/HDSaleService/updsalesType";
		// On success the stub's /updsalesType handler stores the type in the seller record.
		assertEquals("服务器已经收到了!", SendInfosToServerService.sendInfosToServerService(url, true, "", sales));
		assertEquals("customer", seller().getString("salesType"));
		assertEquals("sales对象为空!", SendInfosToServerService.sendInfosToServerService(url, true, "", null));
		// Only ports 8080 and 9090 are opened by the stub, so nothing answers on 8081 and the call
		// fails to connect.
		assertEquals("连接失败,请重新尝试!", SendInfosToServerService.sendInfosToServerService(
				"http://www.sales-service.example:8081/HDSaleService/updsalesType", true, "", sales));
		// Without a sales list the stub's find() loops over a null array and throws; handle()
		// turns that into a 500, which the service reports as a server error.
		HDSaleServiceStub.store.remove("sales");
		assertEquals("服务器异常!", SendInfosToServerService.sendInfosToServerService(url, true, "", sales));
	}
}
