/*
 * Checks for a newer app version away from the main thread. chkVersion fetches a text file and
 * splits it on whitespace into a version and an optional download address. It then posts back to
 * the main thread, where isNewer compares against the running version and either opens the update
 * dialog or, when asked, shows a toast. Network or parsing failures in the worker are only logged.
 */
package com.raltavel.hdsale.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.util.ToastUtil;

/**
 * 检查版本更新：读取服务器上的 /update/version.txt(第一行是最新版本号，第二行可以是下载地址)，
 * 比当前版本新时弹出对话框提示更新。
 */
public class UpdateVersionService {
	private final Context context;
	/**
	 * Bound to the main looper, so the dialog and toast code runs on the UI thread whichever
	 * thread posts to it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateVersionService(Context context) {
		this.context = context;
	}

	/**
	 * @param showLatest true:已是最新版本时也提示
	 */
	public void chkVersion(final boolean showLatest) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Trimming and then splitting on runs of whitespace handles any line ending:
					// "3.3.10\r\n<address>\n" gives the two tokens 3.3.10 and <address>.
					String[] lines = HttpClientService.executeHttpGet(String.format("http://%s%s",
							ServiceConstants.HDSaleURL, ServiceConstants.chkVersionURL)).trim().split("\\s+");
					final String newVersion = lines[0];
					// A file with a single token leaves the address null, and the update button
					// then does nothing.
					final String downloadUrl = lines.length > 1 ? lines[1] : null;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isNewer(newVersion, ServiceConstants.version)) {
								showUpdateDialog(newVersion, downloadUrl);
							} else if (showLatest) {
								ToastUtil.showMsg("当前已是最新版本", context);
							}
						}
					});
				} catch (Exception e) {
					Log.e("UpdateVersionService", "检查版本更新错误", e);
				}
			}
		}).start();
	}

	private void showUpdateDialog(String newVersion, final String downloadUrl) {
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage(String.format("发现新版本%s，是否更新？", newVersion))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The positive button opens a view intent only when an address was
						// supplied.
						if (downloadUrl != null) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
						}
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 按点分隔的数字逐段比较，如 3.3.10 比 3.3.8 新 */
	private static boolean isNewer(String newVersion, String current) {
		// Segments are compared as integers, and missing ones count as 0. Comparing 3.4 with 3.3.9
		// stops at 4 > 3 and returns true, while 3.3 against 3.3.0 finds no difference and returns
		// false.
		String[] a = newVersion.split("\\.");
		String[] b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
