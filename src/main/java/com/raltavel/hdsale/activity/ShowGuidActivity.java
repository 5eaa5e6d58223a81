/*
 * Shows a tap-through guide chosen by the "userType" intent extra: sales users step through six
 * images, and customer users see one. For sales users, each tap on the image uses the step counter
 * to load the next picture. The final tap, or any tap for a customer, calls gotoMain. gotoMain
 * stores showGuid=true in the HDSaleShowGuid preferences, which the splash screens read to skip
 * the guide next time.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

public class ShowGuidActivity extends Activity {
	private final Context context = ShowGuidActivity.this;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String userType;

	private ImageView imgGuid;

	/**
	 * Number of the sales image currently shown; onCreate loads image 1, so step starts at 1.
	 */
	private int step = 1;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("HDSaleShowGuid", Context.MODE_PRIVATE);
		editor = sp.edit();

		userType = getIntent().getStringExtra("userType");

		setContentView(R.layout.showguid);

		imgGuid = (ImageView) findViewById(R.id.imgGuid);
		// A userType matching neither "sales" nor "customer" (case ignored) loads no image, and
		// taps then do nothing.
		if (userType.equalsIgnoreCase("sales")) {
			Picasso.with(context).load(R.drawable.usertype_sales_image1).fit()
					.into(imgGuid);
		}

		if (userType.equalsIgnoreCase("customer")) {
			Picasso.with(context).load(R.drawable.usertype_customer_image)
					.fit().into(imgGuid);
		}

		imgGuid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userType.equalsIgnoreCase("sales")) {
					// Each case loads the next image and bumps step. For example, a tap at step 1
					// shows image 2 and leaves step at 2, and the tap while image 6 is shown (step
					// 6) leaves the guide.
					switch (step) {
					case 1:
						Picasso.with(context)
								.load(R.drawable.usertype_sales_image2).fit()
								.into(imgGuid);
						step++;
						break;
					case 2:
						Picasso.with(context)
								.load(R.drawable.usertype_sales_image3).fit()
								.into(imgGuid);
						step++;
						break;
					case 3:
						Picasso.with(context)
								.load(R.drawable.usertype_sales_image4).fit()
								.into(imgGuid);
						step++;
						break;
					case 4:
						Picasso.with(context)
								.load(R.drawable.usertype_sales_image5).fit()
								.into(imgGuid);
						step++;
						break;
					case 5:
						Picasso.with(context)
								.load(R.drawable.usertype_sales_image6).fit()
								.into(imgGuid);
						step++;
						break;
					case 6:
						gotoMain();
						break;
					}
				}

				if (userType.equalsIgnoreCase("customer")) {
					gotoMain();
				}
			}
		});
	}

	private void gotoMain() {
		editor.putBoolean("showGuid", true);
		// commit writes synchronously, so the flag is stored before MainTabActivity starts; finish
		// drops the guide from the back stack.
		editor.commit();

		Intent intent = new Intent(context, MainTabActivity.class);
		startActivity(intent);
		finish();
	}
}
