package com.raltavel.hdsale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.activity.HDSaleApplication;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.Sales;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.HDSaleServiceStub;

/** Starts the HDSaleService replacement, clears the app's shared state and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "abc123";

	@Before
	public void startService() throws Exception {
		HDSaleServiceStub.start();
		ServiceConstants.loginUser = null;
		ServiceConstants.typeList = new ArrayList<>();
		ServiceConstants.fromSell = false;
		ServiceConstants.sessionId = null;
		HDSaleApplication.myTabHost = null;
	}

	/** Runs the main looper, and lets the workers and the service answer, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent());
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the demo seller in as the login screen would. */
	protected static Sales login() {
		Sales sales = JSON.parseObject(HDSaleServiceStub.store.getJSONArray("sales").getJSONObject(0).toJSONString(), Sales.class);
		ServiceConstants.loginUser = sales;
		return sales;
	}

	/** The intent of the next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view tree, in order. */
	public static String visibleText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
