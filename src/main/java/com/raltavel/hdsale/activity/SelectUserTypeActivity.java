/*
 * Shows a one-time choice between sales and customer use. Each image saves its choice in the
 * shared preferences under UserType and passes the same value as the userType extra to
 * ShowGuidActivity. It then finishes this screen, so Back does not return to it.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.raltavel.hdsale.Tool.SharepreferenceUtil;
import com.umeng.analytics.MobclickAgent;

public class SelectUserTypeActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private ImageView imgSales;
    private ImageView imgCustomer;
    /**
     * Held so the anonymous click listeners can build intents without naming the outer class.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_usertype);

        imgSales = (ImageView) findViewById(R.id.imgSales);
        imgSales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowGuidActivity.class);
                intent.putExtra("userType", "sales");
                // The choice is saved before the next activity starts and before this one
                // finishes.
                SharepreferenceUtil.setSharedParameter(SelectUserTypeActivity.this,
                        SharepreferenceUtil.UserType, "sales");
                startActivity(intent);
                finish();
            }
        });

        imgCustomer = (ImageView) findViewById(R.id.imgCustomer);
        imgCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowGuidActivity.class);
                intent.putExtra("userType", "customer");
                SharepreferenceUtil.setSharedParameter(SelectUserTypeActivity.this,
                        SharepreferenceUtil.UserType, "customer");
                startActivity(intent);
                finish();
            }
        });
    }
}
