/*
 * Shows a five-second countdown and then opens MainTabActivity if the guide has been seen
 * (showGuid in HDSaleShowGuid), else SelectUserTypeActivity. A single runnable reposts itself
 * every second through handler until the count reaches zero.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class SplashNewActivity extends Activity {
    private SharedPreferences sp;
    private TextView tvTime;

    private int second = 5;

    Handler handler;
    Runnable runnable;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashnew);

        sp = getSharedPreferences("HDSaleShowGuid", Context.MODE_PRIVATE);

        tvTime = (TextView)findViewById(R.id.tvTime);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick runs one second after the last. second goes 5 to 4, 3, 2 and 1 with
                // the text updated, and the fifth tick reaches 0 and navigates, about five seconds
                // after onCreate.
                second--;
                if(second == 0) {
                    if (sp.getBoolean("showGuid", false)) {
                        Intent intent = new Intent(SplashNewActivity.this, MainTabActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashNewActivity.this, SelectUserTypeActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    tvTime.setText(String.format("%d秒", second));
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending tick so the countdown cannot navigate after the activity is gone.
        handler.removeCallbacks(runnable);
    }
}
