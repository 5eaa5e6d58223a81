/*
 * Robolectric tests that drive the account screens end to end against a stubbed service. They
 * cover splash routing, the user-type choice and guides, the main tabs, login, password reminders,
 * registration, personal data, password change and feedback. Local helpers type into fields, click
 * views and pick spinner items. The inherited open, login, waitFor, waitForToast and text helpers,
 * and the PHONE and PASSWORD constants of the seeded seller, do the rest. Assertions read the
 * stub's JSON store and sessions, shared preferences, the started intents and ServiceConstants.
 */
package com.raltavel.hdsale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raltavel.hdsale.activity.ChangePwdActivity;
import com.raltavel.hdsale.activity.FeedbackActivity;
import com.raltavel.hdsale.activity.IndexActivity;
import com.raltavel.hdsale.activity.LoginActivity;
import com.raltavel.hdsale.activity.MainTabActivity;
import com.raltavel.hdsale.activity.PersonalActivity;
import com.raltavel.hdsale.activity.PosterActivity;
import com.raltavel.hdsale.activity.ProductCheckActivity;
import com.raltavel.hdsale.activity.ProductSearchActivity;
import com.raltavel.hdsale.activity.ProductSellActivity;
import com.raltavel.hdsale.activity.R;
import com.raltavel.hdsale.activity.RegisterActivity;
import com.raltavel.hdsale.activity.SelectUserTypeActivity;
import com.raltavel.hdsale.activity.ShowGuidActivity;
import com.raltavel.hdsale.activity.SplashActivity;
import com.raltavel.hdsale.activity.SplashNewActivity;
import com.raltavel.hdsale.constant.ServiceConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.HDSaleServiceStub;

public class AccountJobsTest extends AppTestBase {
	/**
	 * Opens the app's private preference file by name, the same files the screens write.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Finds a seller in the stub's sales array by phone. Null means no such seller, which the
	 * tests use to prove nothing was registered.
	 */
	private static JSONObject seller(String phone) {
		for (Object o : HDSaleServiceStub.store.getJSONArray("sales")) {
			if (phone.equals(((JSONObject) o).getString("cellPhone"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Screens leave after timed delays, so each poll moves the main looper on by 500 ms and stops
	 * at the first started intent. The one-slot array lets the lambda hand that intent back.
	 */
	private static Intent nextAfterDelays(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Spinner items may arrive from a background request. It waits until the item is present and
	 * selected, then until the spinner reports it as the selected item.
	 */
	private static void select(Activity activity, int spinnerId, String item) {
		Spinner spinner = activity.findViewById(spinnerId);
		waitFor(() -> {
			for (int i = 0; i < spinner.getCount(); i++) {
				if (item.equals(spinner.getItemAtPosition(i))) {
					spinner.setSelection(i);
					return true;
				}
			}
			return false;
		});
		waitFor(() -> item.equals(spinner.getSelectedItem()));
	}

	@Test
	public void splashPreloadsTypesAndGoesToTheUserTypeChoiceOnAFirstRun() {
		SplashActivity splash = open(SplashActivity.class);
		// Waits until the splash has filled the shared type list with five entries.
		waitFor(() -> ServiceConstants.typeList.size() == 5);
		assertEquals(SelectUserTypeActivity.class.getName(), nextAfterDelays(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashUsesTheSavedLoginAndGoesToTheTabsOnLaterRuns() {
		// Marking the guide as seen and saving an auto-login account is what sends the splash to
		// the tabs instead of the type choice.
		prefs("HDSaleShowGuid").edit().putBoolean("showGuid", true).commit();
		prefs("HDSaleAutoLogin").edit().putBoolean("AutoLogin", true).putString("mobile", PHONE).putString("password", PASSWORD).commit();
		SplashActivity splash = open(SplashActivity.class);
		waitFor(() -> ServiceConstants.loginUser != null);
		assertEquals("S0001", ServiceConstants.loginUser.getSalesId());
		// The saved credentials must log in as the seeded seller, whose id the stub returns.
		assertEquals(MainTabActivity.class.getName(), nextAfterDelays(splash).getComponent().getClassName());
	}

	@Test
	public void countdownSplashCountsDownThenLeaves() {
		SplashNewActivity splash = open(SplashNewActivity.class);
		// After one second the countdown text reads as asserted. Nothing starts for the next three
		// seconds, and the type choice opens in the fifth.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4秒", text(splash, R.id.tvTime));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(SelectUserTypeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A second splash left with Back and then destroyed must start nothing, even after its
		// countdown would have ended.
		ActivityController<SplashNewActivity> left = Robolectric.buildActivity(SplashNewActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void userTypeChoiceIsRememberedAndOpensItsGuide() {
		SelectUserTypeActivity choice = open(SelectUserTypeActivity.class);
		// Choosing customer opens the guide with that type and stores it under UserType in the
		// config preferences.
		click(choice, R.id.imgCustomer);
		Intent guide = shadowOf(choice).getNextStartedActivity();
		assertEquals(ShowGuidActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("customer", guide.getStringExtra("userType"));
		assertEquals("customer", prefs("config").getString("UserType", ""));
	}

	@Test
	public void salesGuideHasSixStepsAndCustomerGuideOne() {
		ShowGuidActivity sales = open(ShowGuidActivity.class, new Intent().putExtra("userType", "sales"));
		// The first five taps only move the sales guide on; the sixth opens the tabs.
		for (int step = 1; step < 6; step++) {
			click(sales, R.id.imgGuid);
			assertNull(shadowOf(sales).getNextStartedActivity());
		}
		click(sales, R.id.imgGuid);
		assertEquals(MainTabActivity.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
		// Finishing the guide records that it was shown, which later splash runs check.
		assertTrue(prefs("HDSaleShowGuid").getBoolean("showGuid", false));

		ShowGuidActivity customer = open(ShowGuidActivity.class, new Intent().putExtra("userType", "customer"));
		click(customer, R.id.imgGuid);
		assertEquals(MainTabActivity.class.getName(), shadowOf(customer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainTabsShowEachTabsScreenByRadioButtonsAndBackAsksToQuit() {
		MainTabActivity main = open(MainTabActivity.class);
		assertEquals(PosterActivity.class, main.getCurrentActivity().getClass());
		// Button 4 maps to the check screen and button 3 to the sell screen, so the two arrays are
		// paired in this order.
		int[] ids = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button4, R.id.radio_button3};
		Class<?>[] screens = {IndexActivity.class, ProductSearchActivity.class, ProductCheckActivity.class, ProductSellActivity.class};
		for (int i = 0; i < ids.length; i++) {
			((RadioButton) main.findViewById(ids[i])).setChecked(true);
			assertEquals(screens[i], main.getCurrentActivity().getClass());
			if (i == 0) {
				// The index screen loads its brief from the stub asynchronously, so the test waits
				// for the stub's first product text.
				waitFor(() -> "西部数据 蓝盘 1TB".equals(text(main.getCurrentActivity(), R.id.txtBrief1)));
			}
		}
		// Opening the tabs registers exactly one device token, with device type Android.
		waitFor(() -> HDSaleServiceStub.store.getJSONArray("tokens").size() == 1);
		assertEquals("Android", HDSaleServiceStub.store.getJSONArray("tokens").getJSONObject(0).getString("deviceType"));

		// Back opens a confirmation dialog, and its positive button finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出应用吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(main::isFinishing);
	}

	@Test
	public void loginChecksItsInputAndTheService() {
		LoginActivity login = open(LoginActivity.class);
		// Checks run in this order: phone format, then special characters in the password, then
		// the service's answer. Each failing case shows its own toast.
		type(login, R.id.txtMobile, "1380000");
		click(login, R.id.imgLogin);
		waitForToast("请输入正确的手机号码");
		type(login, R.id.txtMobile, PHONE);
		type(login, R.id.txtPassword, "abc_123");
		click(login, R.id.imgLogin);
		waitForToast("密码中不能包含特殊字符");
		type(login, R.id.txtPassword, "wrong1");
		click(login, R.id.imgLogin);
		waitForToast("手机号或密码错误，请重新输入");
		// No failed attempt may leave a logged-in user behind.
		assertNull(ServiceConstants.loginUser);
	}

	@Test
	public void loginSucceedsAndSavesTheAutoLogin() {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.txtMobile, PHONE);
		type(login, R.id.txtPassword, PASSWORD);
		click(login, R.id.imgLogin);
		// Success finishes the screen, sets the logged-in user and saves the auto-login flag and
		// phone.
		waitFor(login::isFinishing);
		assertEquals("张三", ServiceConstants.loginUser.getName());
		assertTrue(prefs("HDSaleAutoLogin").getBoolean("AutoLogin", false));
		assertEquals(PHONE, prefs("HDSaleAutoLogin").getString("mobile", ""));
	}

	@Test
	public void loginWithTheAutoLoginSwitchedOffSavesNothing() {
		// With an account already saved, switching the toggle off must remove both keys on a
		// successful login, not merely skip writing them.
		prefs("HDSaleAutoLogin").edit().putBoolean("AutoLogin", true).putString("mobile", PHONE).commit();
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.imgAutoLogin);
		// The toggle's state can only be seen through the drawable resource it was set from.
		assertEquals(R.drawable.off, shadowOf(((android.widget.ImageView) login.findViewById(R.id.imgAutoLogin)).getDrawable()).getCreatedFromResId());
		type(login, R.id.txtMobile, PHONE);
		type(login, R.id.txtPassword, PASSWORD);
		click(login, R.id.imgLogin);
		waitFor(login::isFinishing);
		assertFalse(prefs("HDSaleAutoLogin").contains("AutoLogin"));
		assertFalse(prefs("HDSaleAutoLogin").contains("mobile"));
	}

	@Test
	public void forgottenPasswordIsSentOnlyToARegisteredPhone() {
		LoginActivity login = open(LoginActivity.class);
		// An empty phone is refused locally. A registered phone gets the sent message, and an
		// unknown one gets the poor-network message.
		click(login, R.id.btnForgotPwd);
		waitForToast("请输入手机号码");
		type(login, R.id.txtMobile, PHONE);
		click(login, R.id.btnForgotPwd);
		waitForToast("密码已发送至您的手机，请注意查收");
		type(login, R.id.txtMobile, "13900000000");
		click(login, R.id.btnForgotPwd);
		waitForToast("您的网络状况可能不佳，如果您一分钟内未收到密码提示短信，请重新获取");
	}

	/**
	 * Fills every registration field except the code. The city is picked after the province, once
	 * it appears in the city spinner.
	 */
	private static RegisterActivity fillRegistration(String phone) {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.edtMobile, phone);
		type(register, R.id.edtName, "李四");
		type(register, R.id.edtPassword, "pass1");
		type(register, R.id.edtConfirmPwd, "pass1");
		select(register, R.id.spProvince, "广东");
		select(register, R.id.spCity, "深圳");
		return register;
	}

	private static void requestCode(RegisterActivity register) {
		// Clearing the stub's sessions means exactly one new session shows that a code was sent.
		// Its second slot holds the code, which is typed in as a user would.
		HDSaleServiceStub.sessions.clear();
		click(register, R.id.tvGetValidNumber);
		waitFor(() -> HDSaleServiceStub.sessions.size() == 1);
		type(register, R.id.edtValidNumber, HDSaleServiceStub.sessions.values().iterator().next()[1]);
	}

	@Test
	public void registerChecksItsInputAndTheCode() {
		RegisterActivity register = fillRegistration("13911112222");
		click(register, R.id.imgRegister);
		waitForToast("请输入验证码");
		type(register, R.id.edtValidNumber, "000000");
		type(register, R.id.edtConfirmPwd, "pass2");
		click(register, R.id.imgRegister);
		waitForToast("两次密码输入不一致");
		type(register, R.id.edtConfirmPwd, "pass1");
		type(register, R.id.edtName, "李");
		click(register, R.id.imgRegister);
		waitForToast("请输入真实姓名");
		type(register, R.id.edtName, "李四");
		type(register, R.id.edtMobile, "1391111");
		click(register, R.id.tvGetValidNumber);
		waitForToast("请输入正确的手机号");
		type(register, R.id.edtMobile, "13911112222");
		requestCode(register);
		// Requesting a code starts a countdown on the button, so its text reads as asserted after
		// one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒", text(register, R.id.tvGetValidNumber));
		// Picks a six-digit code that is sure to differ from the one the stub issued.
		String wrong = text(register, R.id.edtValidNumber).equals("000000") ? "000001" : "000000";
		type(register, R.id.edtValidNumber, wrong);
		click(register, R.id.imgRegister);
		waitForToast("验证码错误");
		// None of the rejected attempts may have created a seller with this phone.
		assertNull(seller("13911112222"));
	}

	@Test
	public void registerWithTheCodeCreatesTheSellerOnce() {
		RegisterActivity register = fillRegistration("13911112222");
		requestCode(register);
		click(register, R.id.imgRegister);
		waitForToast("注册成功");
		assertTrue(register.isFinishing());
		JSONObject seller = seller("13911112222");
		assertEquals("深圳", seller.getString("city"));
		// A new seller has the chosen city and starts with zero points.
		assertEquals(0, seller.getIntValue("bonus"));

		// Registering the same phone again is refused, even with a valid code.
		RegisterActivity again = fillRegistration("13911112222");
		requestCode(again);
		click(again, R.id.imgRegister);
		waitForToast("该手机号已注册");
		// Waits until no live thread with a default Thread- name still has a looper, so the test
		// does not end while a request is running.
		waitFor(() -> ShadowLooper.getAllLoopers().stream().noneMatch(l -> l.getThread().getName().startsWith("Thread-") && l.getThread().isAlive()));
	}

	@Test
	public void personalDataShowsTheListsOffersBanksUpdatesAndLogsOut() {
		login();
		PersonalActivity personal = open(PersonalActivity.class);
		// The stored account's city, and then its province, are selected once their lists load.
		waitFor(() -> "北京".equals(((Spinner) personal.findViewById(R.id.spCity)).getSelectedItem()));
		assertEquals("北京", ((Spinner) personal.findViewById(R.id.spProvince)).getSelectedItem());
		TextView selectBank = personal.findViewById(R.id.tvSelectBank);
		// The bank picker becomes clickable only after the bank list arrives. Menu item 2 is then
		// chosen and copied into the bank field.
		waitFor(selectBank::hasOnClickListeners);
		personal.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("招商银行", text(personal, R.id.edtBank));

		select(personal, R.id.spProvince, "广东");
		select(personal, R.id.spCity, "广州");
		type(personal, R.id.edtStoreAddress, "广州市天河路1号");
		click(personal, R.id.imgUpdate);
		waitForToast("更新成功");
		JSONObject seller = seller(PHONE);
		assertEquals("广东", seller.getString("province"));
		assertEquals("广州", seller.getString("city"));
		assertEquals("广州市天河路1号", seller.getString("storeAddress"));
		// The update also saves the bank picked from the menu and refreshes the logged-in user
		// held in ServiceConstants.
		assertEquals("招商银行", seller.getString("bank"));
		assertEquals("广州", ServiceConstants.loginUser.getCity());

		// With the province list removed from the stub, the screen must still close its progress
		// dialog.
		HDSaleServiceStub.store.remove("provinces");
		open(PersonalActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		PersonalActivity again = open(PersonalActivity.class);
		// Exit clears the logged-in user and finishes the screen.
		click(again, R.id.imgExit);
		assertNull(ServiceConstants.loginUser);
		assertTrue(again.isFinishing());
	}

	@Test
	public void changePasswordChecksTheCurrentOneAndTheRepeat() {
		login();
		ChangePwdActivity change = open(ChangePwdActivity.class);
		// A mismatched repeat is caught first. A wrong current password then fails at the service,
		// and the right one stores the new password in the stub.
		type(change, R.id.edtOldPwd, "wrong1");
		type(change, R.id.edtNewPwd, "new123");
		type(change, R.id.edtConfirmPwd, "new124");
		click(change, R.id.btnChangePwd);
		waitForToast("两次密码输入不一致");
		type(change, R.id.edtConfirmPwd, "new123");
		click(change, R.id.btnChangePwd);
		waitForToast("修改失败");
		type(change, R.id.edtOldPwd, PASSWORD);
		click(change, R.id.btnChangePwd);
		waitForToast("修改成功");
		assertEquals("new123", seller(PHONE).getString("password"));
	}

	@Test
	public void feedbackListsRepliesRefusesEmptyTextAndSends() {
		login();
		FeedbackActivity feedback = open(FeedbackActivity.class);
		ListView list = feedback.findViewById(R.id.lvSuggest);
		// The stub holds one answered suggestion, and its row must show the reply text and date.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("感谢您的建议，我们会尽快增加", ((TextView) row.findViewById(R.id.tvReplyContent)).getText().toString());
		assertEquals("2026-03-02 09:30:00", ((TextView) row.findViewById(R.id.tvReplyDate)).getText().toString());

		// Empty text is refused. A sent suggestion appears first in the list, with the placeholder
		// text for no reply.
		click(feedback, R.id.imgSubmit);
		waitForToast("请输入您的建议与反馈内容");
		type(feedback, R.id.edtSuggest, "扫描速度可以再快一些");
		click(feedback, R.id.imgSubmit);
		waitForToast("感谢您提交的宝贵意见，我们将尽快给予您答复");
		waitFor(() -> list.getAdapter().getCount() == 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("扫描速度可以再快一些", ((TextView) newest.findViewById(R.id.tvSuggestContent)).getText().toString());
		assertEquals("暂无回复内容", ((TextView) newest.findViewById(R.id.tvReplyContent)).getText().toString());
	}
}
