/*
 * Reads and writes string values in the activity's private "config" SharedPreferences file; the
 * three constants are key names for that store.
 */
package com.raltavel.hdsale.Tool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferenceUtil {
	public static final String UserType = "UserType";
	public static final String SerialNumber = "SerialNumber";
	public static final String ProductSerialNumber = "ProductSerialNumber";

	public static String getSharedParameter(Activity activity,
			String ParameterName) {

		SharedPreferences setting = getSharedPreferences(activity);
		// An absent key yields the empty-string default, so an unset value and an empty value look
		// the same to callers.
		return setting.getString(ParameterName, "");
	}

	public static void setSharedParameter(Activity activity,
			String ParameterName, String ParameterValue) {

		SharedPreferences setting = getSharedPreferences(activity);

		SharedPreferences.Editor editor = setting.edit();
		editor.putString(ParameterName, ParameterValue);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences(Activity activity) {

		return activity.getSharedPreferences("config",
				Context.MODE_PRIVATE);
	}
}
