/*
 * Looks up one product by serial number and shows whether it was found. onCreate reads the serial
 * number and two flags from the launching intent, binds the views, then calls loadData, which
 * shows a progress dialog and runs getProductBySerialNumber on a worker thread. The worker never
 * touches views. It stores the parsed product and posts code 1 (found), 2 (not found) or 3 (error)
 * to myHandler, which updates the screen on the main thread. For codes 1 and 2 the handler also
 * calls submitProductCheck, which reports the outcome to the server only when productCheck is set.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.Tool.SharepreferenceUtil;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.View_Product;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ScanResultActivity extends Activity {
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

    /**
     * The value being looked up. It is shown at once and replaced by the server's value when a
     * product is found.
     */
    private String serialNumber;

    /**
     * When true, the lookup outcome is posted back to the server by submitProductCheck.
     */
    private boolean productCheck;
    private boolean justCheck;

    private LinearLayout llResult;

    private TextView tvNoResult;
    private TextView tvSerialNumber;
    private TextView tvService;
    private LinearLayout llSellAddress;
    private TextView tvSellAddress;

    private ImageView imgBack;

    private ProgressDialog progressDialog;

    private LinearLayout ll_infos;

    /**
     * Written by the worker thread just before it sends message 1, so the handler's case 1 always
     * sees it set.
     */
    private View_Product product;
    private TextView tv_html;
    private SpannableString msp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myscanresult);

        Intent intent = getIntent();
        // A typed serial number comes as an extra; a scanned one in the shared parameter.
        serialNumber = intent.hasExtra("serialNumber") ? intent.getStringExtra("serialNumber")
                : SharepreferenceUtil.getSharedParameter(this, SharepreferenceUtil.ProductSerialNumber);
        // Missing extras default to false, so no check result is submitted unless the caller asks
        // for it.
        productCheck = intent.getBooleanExtra("productCheck", false);
        justCheck = intent.getBooleanExtra("justCheck", false);


        tvSerialNumber = (TextView) findViewById(R.id.tvSerialNumber);
        tvSerialNumber.setText(serialNumber);
        tvService = (TextView) findViewById(R.id.tvService);
        llSellAddress = (LinearLayout) findViewById(R.id.llSellAddress);
        tvSellAddress = (TextView) findViewById(R.id.tvSellAddress);
        tvNoResult = (TextView) findViewById(R.id.tvNoResult);
        llResult = (LinearLayout) findViewById(R.id.llResult);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        ll_infos = (LinearLayout) findViewById(R.id.ll_infos);
        tv_html = (TextView) findViewById(R.id.scanresult_tv_html);
        // Opens a fixed web page in whichever app handles ACTION_VIEW for http links.
        tv_html.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.repair-service.example/PubServiceProvideAction.do?method=queryRepairService");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanResultActivity.this.finish();
            }
        });

        // Started only after every view is bound, because the handler writes to these views when
        // the reply arrives.
        loadData();
    }

    /**
     * Does nothing unless productCheck is set. Otherwise it posts salesId, serialNumber and
     * checkResult (1 for found, 0 for not found) on its own thread. The reply is only logged and
     * every exception is caught, so the screen never waits on this call.
     */
    private void submitProductCheck(final int result) {
        if (productCheck) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String strURL = String.format("http://%s%s",
                            "service.example:8080/HDSaleService",
                            ServiceConstants.ServiceProductCheck);

                    try {
                        Map<String, String> params = new HashMap<String, String>();
                        // If ServiceConstants.loginUser is null, the exception is thrown inside
                        // the try, so it is only logged and nothing is submitted.
                        params.put("salesId", ServiceConstants.loginUser.getSalesId());
                        params.put("serialNumber", serialNumber);
                        params.put("checkResult", String.valueOf(result));

                        String strResult = HttpClientService.executeHttpPost(strURL, params);
                        MessageTO messageResult = JSON.parseObject(strResult, MessageTO.class);
                        if (messageResult.isSuccess()) {
                            Log.d("ProductDetailActivity", "提交查询成功");
                        } else {
                            Log.d("ProductDetailActivity", "提交查询失败");
                        }

                    } catch (Exception e) {
                        Log.e("ProductDetailActivity", "提交查询错误", e);
                    }
                }
            }).start();
        }
    }

    /**
     * The dialog is created on the main thread before the worker starts, and it is closed only by
     * the handler.
     */
    private void loadData() {
        progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后....");
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getProductBySerialNumber();
            }
        }).start();
    }

    /**
     * The serial number is appended to the query string as is. A reply whose obj is non-null is
     * parsed into product and sends 1. A null obj sends 2. Any exception, whether from the
     * request, the parsing or a null reply, sends 3.
     */
    private void getProductBySerialNumber() {
        String strURL = String.format("http://%s%s?serialNumber=%s",
                "service.example:8080/HDSaleService",
                ServiceConstants.ServiceGetProductBySerialNumber,
                serialNumber);

        try {
            String strResult = HttpClientService.executeHttpGet(strURL);
            MessageTO result = JSON.parseObject(strResult, MessageTO.class);
            if (result.getObj() != null) {
                product = JSON.parseObject(result.getObj().toString(), View_Product.class);
                sendMsg(1);// 成功查询到信息，显示信息提示
            } else {
                sendMsg(2);// 无法查询到结果，显示错误提示
                Log.d("ProductDetailActivity", "未查询到相关的产品信息");
            }
        } catch (Exception e) {
            sendMsg(3);// 网络错误
            Log.e("ProductDetailActivity", "获取产品信息错误", e);
        }

    }

    /**
     * myHandler was created on the main thread, so handleMessage runs there even when this is
     * called from the worker.
     */
    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:// 成功查询出来了相关产品信息
                    // The dialog is nulled after dismissal, so a later message finds no dialog to
                    // dismiss again.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    submitProductCheck(1);
                    ll_infos.setVisibility(View.VISIBLE);
                    tvNoResult.setVisibility(View.GONE);
                    // Shows the server's serial number, which replaces the value that was first
                    // taken from the intent or the preferences.
                    tvSerialNumber.setText(product.getSerialNumber());
                    tvService.setText("此产品享受两年维修换新服务");
                    // The address row stays hidden when the field is null. An empty string shows a
                    // placeholder text. Any other value is trimmed, so " Shop A " shows as "Shop
                    // A".
                    if(product.getSellAddress()!=null) {
                        llSellAddress.setVisibility(View.VISIBLE);
                        tvSellAddress.setText(product.getSellAddress().equals("") ? "暂未获取到销售地址" :product.getSellAddress().toString().trim());
                    }
                    break;
                case 2:// 暂时无法查询出产品信息
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // A result of 0 records the not-found outcome, just as 1 did in the case
                    // above.
                    submitProductCheck(0);
                    ll_infos.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.VISIBLE);
                    break;
                // On a network or parsing error no check result is submitted. The user sees a
                // toast and the screen closes.
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ll_infos.setVisibility(View.GONE);
                    tvNoResult.setVisibility(View.GONE);
                    ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", ScanResultActivity.this);
                    ScanResultActivity.this.finish();
                    break;
            }
        }
    };


}
