/*
 * Barcode and QR scanner. The camera is opened in onResume and released in onPause, and every
 * preview frame is decoded with zxing. The first successful result is stored in shared preferences
 * under a key chosen from the launching intent; then the next screen starts and this one finishes.
 * The handled flag makes sure only one result is acted on, even though frames keep arriving until
 * the camera is released.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.raltavel.hdsale.Tool.SharepreferenceUtil;
import com.raltavel.hdsale.activity.R;
import com.raltavel.hdsale.activity.ScanResultActivity;
import com.raltavel.hdsale.activity.SellConfirmActivity;

/**
 * 扫描条形码/二维码：打开相机，用zxing解码每一帧预览画面，把结果交给调用者需要的画面。
 * 带extra "sell"时是销售扫描(带"IsWD"时扫的是产品序列号)，否则是产品查询。
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	private static final String TAG = "CaptureActivity";
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private SurfaceView previewView;
	/**
	 * Set once a code is decoded and never reset, so later frames are ignored.
	 */
	private boolean handled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opening fails if the camera is busy or absent. The error is only logged, and the
			// screen stays without a preview.
			camera = Camera.open();
			camera.setPreviewDisplay(previewView.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "打开相机错误", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches this activity after the
			// camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (handled) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole preview frame is the luminance region. Only the Y plane at the start of the
		// buffer is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			handled = true;
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 这一帧中没有可识别的码，等待下一帧
		} finally {
			// reset sits in finally because the reader keeps state between decodes, whether or not
			// a code was found.
			reader.reset();
		}
	}

	private void handleDecode(String code) {
		Intent caller = getIntent();
		Intent intent;
		if (caller.getBooleanExtra("sell", false)) {
			boolean isWD = caller.getBooleanExtra("IsWD", false);
			// In sell mode the IsWD flag decides which preference key receives the code.
			SharepreferenceUtil.setSharedParameter(this,
					isWD ? SharepreferenceUtil.ProductSerialNumber : SharepreferenceUtil.SerialNumber, code);
			intent = new Intent(this, SellConfirmActivity.class);
			if (isWD) {
				intent.putExtra("IsWD", true);
				intent.putExtra("isChecked", true);
			}
		} else {
			SharepreferenceUtil.setSharedParameter(this, SharepreferenceUtil.ProductSerialNumber, code);
			intent = new Intent(this, ScanResultActivity.class);
			// Query mode passes on the caller's two flags unchanged, each defaulting to false.
			intent.putExtra("productCheck", caller.getBooleanExtra("productCheck", false));
			intent.putExtra("justCheck", caller.getBooleanExtra("justCheck", false));
		}
		startActivity(intent);
		// Finishing takes the scanner off the back stack, so going back does not reopen the
		// camera.
		finish();
	}
}
