/*
 * Shows the product behind a scanned sale code and lets the salesperson confirm the sale. onCreate
 * reads the sale code and product serial number from shared preferences, then loadData fetches the
 * product on a worker thread. When both the isChecked and IsWD extras are set, a second worker
 * checks whether that serial number was already sold. Workers never touch views: they post numeric
 * codes to myHandler, or error codes in a Bundle to myErrorHandler, and those handlers update the
 * screen, redirect to SellNewActivity or CaptureActivity, or close it. Confirming opens a dialog,
 * then sellProduct posts the sale.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.Tool.SharepreferenceUtil;
import com.raltavel.hdsale.Tool.ToastWithTwoText;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.View_Product;
import com.raltavel.hdsale.entity.View_ProductSerialNumber;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.StringUtil;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class SellConfirmActivity extends Activity {

    private ImageView imgBack;
    /**
     * Sale code read from the SerialNumber preference in onCreate; it is the query value for
     * getProduct and the serialNumber field of the sale request.
     */
    private String serialNumber;
    /**
     * Read once in onCreate; only the serial-number check and the on-screen row use this copy,
     * because sellProduct reads the preference again when it sends.
     */
    private String productSerialNumber;
    private TextView tvBrand;
    private TextView tvCapacity;
    private TextView tvSpeed;
    private TextView tvBonus;
    private TextView tvStatus;
    private TextView tvProductSellNumber;
    private TextView tvSerialNumber;
    private LinearLayout llSerialNumber;
    private ImageView btnConfirm;
    private ImageView btnCancel;
    /**
     * Assigned by the getProduct worker before it posts code 1, so the handler cases that read it
     * run only after a successful load.
     */
    private View_Product product;
    private View_ProductSerialNumber viewProductSerialNumber;
    /**
     * Set by sellProduct before it posts code 5, so that case can show the server's message.
     */
    private MessageTO submitResult;
    /**
     * Intent extra, false when absent; true when the scanner reopens this screen after a
     * serial-number scan.
     */
    private boolean IsWD;
    /**
     * Intent extra, false when absent; when true, the serial-number row is shown and the brand
     * check below no longer sends the user back to scan.
     */
    private boolean isChecked;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A product that needs a product serial number, reached without the IsWD flow,
                    // is sent back to the start screen with a prompt to scan first.
                    if ("true".equalsIgnoreCase(product.getIsProductSerialNumber()) && IsWD == false) {
                        Intent intent = new Intent(SellConfirmActivity.this, SellNewActivity.class);
                        intent.putExtra("Info", "请您先扫描销售注册码!");
                        startActivity(intent);
                        finish();
                    } else {
                        tvBrand.setText(product.getBrandDesc());
                        tvCapacity.setText(product.getCapacityDesc());
                        tvSpeed.setText(product.getSpeedDesc());
                        tvBonus.setText(String.valueOf(product.getBonus()));
                        // An empty value from chkNullorEmpty for the sell id is treated as not yet
                        // sold; any other value means sold, and the confirm button stays disabled.
                        if (StringUtil.chkNullorEmpty(product.getSellId()).isEmpty()) {
                            // For an unsold product whose brand id or type id matches one of the
                            // three ServiceConstants ids, and with no serial scanned yet, the
                            // screen hands over to the scanner with sell and IsWD set and closes
                            // itself, so the scanner has to bring up a new instance.
                            if ((product.getBrandId() != null && (product.getBrandId().equals(ServiceConstants.WDBrandID) || product.getTypeId().equals(ServiceConstants.SeagateLowSideBrandID) || product.getTypeId().equals(ServiceConstants.SeagateHighEndBrandID)))&& isChecked == false) {
                                btnConfirm.setVisibility(View.GONE);
                                ToastWithTwoText.createToastConfig(SellConfirmActivity.this).ToastShow("销售码:" + product.getSerialNumber(), "请扫描序列号");
                                Intent intent = new Intent(SellConfirmActivity.this,
                                        CaptureActivity.class);
                                intent.putExtra("sell",
                                        true);
                                intent.putExtra("IsWD",
                                        true);
                                startActivity(intent);
                                finish();
                            } else {

                                // Only when the flag ends with "false" is the server's sale code
                                // written back to the SerialNumber preference.
                                if (product.getIsProductSerialNumber() != null && product.getIsProductSerialNumber().endsWith("false")) {
                                    SharepreferenceUtil.setSharedParameter(SellConfirmActivity.this, SharepreferenceUtil.SerialNumber, product.getSerialNumber());
                                }
                                tvStatus.setText("未销售");
                                // This is the only place that enables confirm, so the sale dialog
                                // is reachable only after an unsold product has loaded.
                                btnConfirm.setEnabled(true);
                            }

                        } else {
                            tvStatus.setText("已销售");
                            btnConfirm.setEnabled(false);
                        }
                        tvProductSellNumber.setText(product.getSerialNumber());
                    }
                    break;
                case 2:
                    // Adds the product bonus to the in-memory logged-in user; the user record is
                    // not fetched again from the server.
                    ServiceConstants.loginUser.setBonus(ServiceConstants.loginUser.getBonus() + product.getBonus());
                    Intent intent = new Intent(SellConfirmActivity.this, SellNewActivity.class);
                    intent.putExtra("Info", "销售成功!");
                    startActivity(intent);
                    finish();
                    break;

                case 3:
                    ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", SellConfirmActivity.this);
                    finish();
                    break;
                case 4:
                    ToastUtil.showMsg("您的网络可能有问题，暂时无法销售", SellConfirmActivity.this);
                    break;
                case 5:
                    ToastUtil.showMsg(submitResult.getMsg().toString(), SellConfirmActivity.this);
                    break;
                case 6:
                    ToastUtil.showMsg("未查询到相关的产品信息", SellConfirmActivity.this);
                    finish();
                    break;
            }
        }
    };


    Handler myErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reads the code from the data bundle, not from what, to match sendErrorMessage; 1
            // means no product found and 2 means the lookup failed.
            int what = msg.getData().getInt("ErrorCode");
            switch (what) {
                case 1:
                    ToastWithTwoText.createToastConfig(SellConfirmActivity.this).ToastShow("对不起", "未查询到相关的产品信息");
                    break;
                case 2:
                    ToastWithTwoText.createToastConfig(SellConfirmActivity.this).ToastShow("对不起", "获取产品信息错误");
                    break;
                case 3:
                    ToastWithTwoText.createToastConfig(SellConfirmActivity.this).ToastShow("扫描完销售码后", "请扫描序列号");
                    break;
            }
        }
    };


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
        setContentView(R.layout.sellconfirm);
        Intent intent = getIntent();
        serialNumber = SharepreferenceUtil.getSharedParameter(SellConfirmActivity.this, SharepreferenceUtil.SerialNumber);
        productSerialNumber = SharepreferenceUtil.getSharedParameter(SellConfirmActivity.this, SharepreferenceUtil.ProductSerialNumber);
        IsWD = intent.getBooleanExtra("IsWD", false);
        isChecked = intent.getBooleanExtra("isChecked", false);
        tvBrand = (TextView) findViewById(R.id.tvBrand);
        tvCapacity = (TextView) findViewById(R.id.tvCapacity);
        tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        tvBonus = (TextView) findViewById(R.id.tvBonus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvProductSellNumber = (TextView) findViewById(R.id.tvProductSellNumber);
        tvSerialNumber = (TextView) findViewById(R.id.tvSerialNumber);
        llSerialNumber = (LinearLayout) findViewById(R.id.llSerialNumber);
        btnConfirm = (ImageView) findViewById(R.id.btnConfirm);
        btnCancel = (ImageView) findViewById(R.id.btnCancel);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // Confirm is visible but disabled until handler case 1 enables it for an unsold product.
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
        if (isChecked) {
            llSerialNumber.setVisibility(View.VISIBLE);
            // An empty stored serial shows a placeholder text in its place.
            tvSerialNumber.setText(productSerialNumber.equals("") ? "暂未获取到序列号" : productSerialNumber);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the positive button starts submitData; the negative one just closes the
                // dialog.
                new AlertDialog.Builder(SellConfirmActivity.this)
                        .setMessage("确定销售吗?")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });
        // Both lookups run on separate threads with no order between them, so the serial check may
        // close the screen before or after the product shows.
        loadData();
        if (isChecked && IsWD) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getProductBySerialNumber();
                }
            }).start();
        }
    }

    /**
     * Runs getProduct off the main thread, because Android forbids network calls on it.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getProduct();
            }
        }).start();
    }

    private void submitData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sellProduct();
            }
        }).start();
    }

    /**
     * POSTs the sale code, the product serial number read fresh from preferences, and the
     * logged-in user's sales id. Success posts 2; a rejection posts 5 with the server message; any
     * exception, network or parse, posts 4 and leaves the screen open.
     */
    private void sellProduct() {
        String strURL = String.format("http://%s%s", ServiceConstants.HDSaleURL2, ServiceConstants.ServiceProductSell);
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("serialNumber", serialNumber);
            params.put("productSerialNumber", SharepreferenceUtil.getSharedParameter(SellConfirmActivity.this, SharepreferenceUtil.ProductSerialNumber));
            params.put("salesId", ServiceConstants.loginUser.getSalesId());
            String strResult = HttpClientService.executeHttpPost(strURL, params);
            submitResult = JSON.parseObject(strResult, MessageTO.class);
            if (submitResult.isSuccess()) {
                Log.d("SellConfirmActivity", "销售成功");
                sendMsg(2);
            } else {
                Log.d("SellConfirmActivity", "销售失败");
                sendMsg(5);
            }
        } catch (Exception e) {
            sendMsg(4);
            Log.e("SellConfirmActivity", "销售产品错误", e);
        }
    }

    private void getProduct() {
        // The sale code is appended as the serialNumber query parameter of a GET.
        String strURL = String.format("http://%s%s?serialNumber=%s", ServiceConstants.HDSaleURL2, ServiceConstants.ServiceSearchBySerialNumber, serialNumber);
        try {
            String strResult = HttpClientService.executeHttpGet(strURL);
            MessageTO result = JSON.parseObject(strResult, MessageTO.class);
            // A null obj sends error code 1 and closes the screen; an exception posts 3, whose
            // handler also closes it.
            if (result.getObj() != null) {
                // The obj payload is turned back into a string and parsed a second time as
                // View_Product.
                product = JSON.parseObject(result.getObj().toString(), View_Product.class);
                sendMsg(1);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("ErrorCode", 1);
                sendErrorMessage(bundle);
                finish();
                Log.e("SellConfirmActivity", "未查询到相关产品信息");
            }
        } catch (Exception e) {
            sendMsg(3);
            Log.e("SellConfirmActivity", "获取产品信息错误", e);
        }
    }

    /**
     * Wraps only a code in what; the handler reads shared fields for any data it needs.
     */
    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    /**
     * Looks up the scanned product serial number. A non-blank sell id means it was already used,
     * so the user goes back to the start screen with that message. A null obj sends error 1 and an
     * exception sends error 2; both close the screen.
     */
    private void getProductBySerialNumber() {
        String strURL = String.format("http://%s%s?serialNumber=%s", ServiceConstants.HDSaleURL2, ServiceConstants.ServiceGetProductBySerialNumber, productSerialNumber);
        try {
            String strResult = HttpClientService.executeHttpGet(strURL);
            MessageTO result = JSON.parseObject(strResult, MessageTO.class);
            if (result.getObj() != null) {
                viewProductSerialNumber = JSON.parseObject(result.getObj().toString(), View_ProductSerialNumber.class);
                String sellID = viewProductSerialNumber.getSellId();
                if (sellID != null && !sellID.equals("")) {
                    Intent intent = new Intent(SellConfirmActivity.this, SellNewActivity.class);
                    intent.putExtra("Info", "该序列号已被使用!");
                    startActivity(intent);
                    finish();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("ErrorCode", 1);
                sendErrorMessage(bundle);
                finish();
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "获取产品信息错误", e);
            Bundle bundle = new Bundle();
            bundle.putInt("ErrorCode", 2);
            sendErrorMessage(bundle);
            finish();
        }
    }

    /**
     * Error codes travel in the bundle with what left at 0, which is why myErrorHandler reads them
     * from getData.
     */
    private void sendErrorMessage(Bundle bundle) {
        Message message = new Message();
        message.setData(bundle);
        myErrorHandler.sendMessage(message);
    }
}
