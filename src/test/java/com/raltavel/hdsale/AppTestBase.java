/*
 * Base for the app's Robolectric tests. Before each test it starts the stubbed service and resets
 * the static session fields in ServiceConstants and HDSaleApplication. It also installs a fake
 * feature-flag object. After each test it joins worker threads. The nested shadows let Android's
 * real TabHost and real parent-activity lookup run, so the app's tabbed screens work. The static
 * helpers open activities, log in from the stub's stored sales and read views. They poll the main
 * looper through waitFor until a condition holds, and subclasses use this to wait for results
 * posted from background work.
 */
package com.raltavel.hdsale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.raltavel.hdsale.activity.HDSaleApplication;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.Sales;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.HDSaleServiceStub;

/** Starts the HDSaleService replacement, clears the app's shared state and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class, AppTestBase.RealParentActivity.class,
		AppTestBase.RealTabActivity.class, AppTestBase.RealActivityGroup.class})
public abstract class AppTestBase {
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "abc123";

	@Before
	public void startService() throws Exception {
		// The static fields below outlive a single test in the same JVM, so they are reset here
		// before any activity reads them; a leftover loginUser or sessionId would make the next
		// test start logged in.
		HDSaleServiceStub.start();
		ServiceConstants.loginUser = null;
		ServiceConstants.typeList = new ArrayList<>();
		ServiceConstants.fromSell = false;
		ServiceConstants.sessionId = null;
		HDSaleApplication.myTabHost = null;
		// Android 15 checks a tab's activity against the SDK sandbox, which Robolectric can't answer.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		// With this flag off, the tab host skips the sandbox check that Robolectric cannot answer.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replacing the static FEATURE_FLAGS field makes every Flags query read this fake instead
		// of the real flag source.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Lets the app's workers end, so that what they post reaches no later test. */
	@After
	public void letWorkersEnd() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only plain Thread objects with default names are joined, since unnamed threads get
			// names like Thread-3; pool threads, subclasses and Robolectric's own named threads
			// are left running.
			if (thread.getClass() == Thread.class && thread.getName().startsWith("Thread-")) {
				// Each join waits at most 5 s, so a stuck worker slows teardown but never hangs
				// it.
				thread.join(5000);
			}
		}
	}

	/* These shadows, with the flag above, let Android's own tab host run under Robolectric in place of its fakes. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
		@RealObject
		private TabHost tabHost;

		@Implementation
		protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			// Calls TabHost's real four-argument constructor on the real object, so it builds its
			// own internal state as on a device.
			Shadow.invokeConstructor(TabHost.class, tabHost, ClassParameter.from(Context.class, context),
					ClassParameter.from(AttributeSet.class, attrs), ClassParameter.from(int.class, defStyleAttr),
					ClassParameter.from(int.class, defStyleRes));
		}
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			// Returns the real mParent field, so a tab's child activity sees the TabActivity or
			// ActivityGroup that hosts it.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealParentActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {
	}

	/** Runs the main looper, and lets the workers and the service answer, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// Deadline of 15 s of wall time; each round idles the looper, tests the condition, then
		// sleeps 20 ms so workers can post.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first runs whatever workers have posted, so the condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// An AssertionError makes JUnit report the timeout as a test failure rather than
				// an error.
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
		// The component is set on the caller's intent, so extras already put on it reach the
		// activity.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready when returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs the demo seller in as the login screen would. */
	protected static Sales login() {
		// Parses the stub's first sales entry into a new Sales through its JSON text, then stores
		// it where the app keeps the logged-in user.
		Sales sales = JSON.parseObject(HDSaleServiceStub.store.getJSONArray("sales").getJSONObject(0).toJSONString(), Sales.class);
		ServiceConstants.loginUser = sales;
		return sales;
	}

	/** The intent of the next activity the given one started, waiting for it. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so the first non-null one is kept
		// in the array for the caller.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so a matching toast followed by another does not
		// count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view tree, in order. */
	public static String visibleText(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		// trim drops only the final space: texts A and B give "A | B | " and then "A | B |".
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden group returns here before its children, so its whole subtree is left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped so they add no separator; buttons count, being TextViews.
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
