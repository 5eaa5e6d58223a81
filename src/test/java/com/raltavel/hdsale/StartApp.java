/*
 * Walks the launch chain screen by screen and checks that it ends on SelectUserTypeActivity.
 * follow() gives each screen up to ten seconds of looper time to start the next one,
 * activityClass() loads the class the intent names, and show() prints the screen before the walk
 * moves on.
 */
package com.raltavel.hdsale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.raltavel.hdsale.activity.SelectUserTypeActivity;
import com.raltavel.hdsale.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start: does the device's part under Robolectric. It launches SplashActivity as the launcher
 * would, lets the app run (main looper and its delays), follows each activity that the showing
 * one starts and prints each screen with its visible text.
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		show(screen);
		// The walk stops at the first screen that starts nothing within the window.
		for (Intent next; (next = follow(screen)) != null; ) {
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
			show(screen);
		}
		assertEquals(SelectUserTypeActivity.class, screen.getClass());
	}

	/** The intent of the activity that the screen starts within ten seconds of app time, or null. */
	private static Intent follow(Activity screen) {
		// 40 steps of 250 ms advance the main looper ten seconds in all; the short real sleep
		// gives work on other threads time to post its results.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				// An interrupt ends the walk as if nothing had been started.
				return null;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void show(Activity screen) {
		System.out.println("== Showing " + screen.getClass().getSimpleName() + ": " + visibleText(screen.getWindow().getDecorView()));
	}
}
