/*
 * Lets the logged-in salesperson ask to withdraw the whole cached bonus. The screen shows that
 * bonus, and the apply button asks for confirmation before submitting. Submitting shows a progress
 * dialog and posts the sales id, bonus, memo and status "0" on a worker thread. The result goes to
 * myHandler as code 1 (accepted), 2 (refused by the server) or 3 (exception). The handler runs on
 * the main thread, closes the dialog and shows a toast; on success it also zeroes the cached bonus
 * and closes the screen.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 提现
 *
 */
public class ApplyActivity extends Activity {

    private ImageView imgBack;
    private EditText edtMemo;
    private ImageView imgApply;
    private TextView tvBonus;

    /**
     * Set by submitData and cleared by each handler branch; the null checks keep a branch from
     * dismissing a dialog twice.
     */
    private ProgressDialog progressDialog;//进度框

    /**
     * Written on the worker thread before code 2 is sent, then read by the handler to show the
     * server's message.
     */
    private MessageTO result;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ToastUtil.showMsg("提交申请成功", ApplyActivity.this);

                    // Only the cached user object is zeroed; the displayed amount is not updated
                    // because the activity finishes next.
                    ServiceConstants.loginUser.setBonus(0);
                    ApplyActivity.this.finish();
                    break;
                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ToastUtil.showMsg(result.getMsg().toString(),
                            ApplyActivity.this);
                    break;
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    ToastUtil.showMsg("您的网络可能有问题，暂时无法提交", ApplyActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply);
        tvBonus = (TextView) findViewById(R.id.tvBonus);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        edtMemo = (EditText) findViewById(R.id.edtMemo);
        imgApply = (ImageView) findViewById(R.id.imgApply);

        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ApplyActivity.this.finish();
            }
        });
        // The bonus is read once here and is not refreshed while the screen stays open.
        tvBonus.setText(String.valueOf(ServiceConstants.loginUser.getBonus()));
        imgApply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Submission runs only after the user confirms; cancelling just closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(
                        ApplyActivity.this).setMessage("确定提交申请吗?").setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitData();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                alertDialog.show();
            }
        });
    }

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

    private void submitData() {
        // The dialog must exist before the thread starts, because the handler dismisses it when
        // the result arrives.
        progressDialog = ProgressDialog.show(this, "提示", "正在提交,请稍后...");
        progressDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                apply();
            }
        }).start();
    }

    private void apply() {
        String strURL = String.format("http://%s%s", "www.hdsale.example:8080/HDSaleService",
                ServiceConstants.ServiceApply);
        String strResult = "";
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("salesId", ServiceConstants.loginUser.getSalesId());
            // The amount sent is the full cached bonus, not an amount the user enters; only the
            // memo comes from the screen.
            params.put("bonus",
                    String.valueOf((ServiceConstants.loginUser.getBonus())));
            params.put("memo", edtMemo.getText().toString());
            params.put("applyStatus", "0");
            strResult = HttpClientService.executeHttpPost(strURL, params);
            result = JSON.parseObject(strResult, MessageTO.class);
            // Any exception from the request or the parsing lands in the catch and becomes code 3,
            // including a null parse result reaching isSuccess.
            if (result.isSuccess()) {
                Log.d("ApplyActivity", "提交申请成功");
                sendMsg(1);
            } else {
                Log.d("ApplyActivity", "提交申请失败");
                sendMsg(2);
            }
        } catch (Exception ex) {
            sendMsg(3);
            Log.e("ApplyActivity", "提交申请错误", ex);
        }
    }

    private void sendMsg(int what) {
        // myHandler was created on the main thread, so posting to it moves the dialog and toast
        // work there.
        Message msg = new Message();
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE));
        // Only touches that no child view consumed reach this method. On ACTION_DOWN it hides the
        // keyboard for the focused view, so tapping empty space dismisses it; HIDE_NOT_ALWAYS
        // leaves a keyboard that was shown with SHOW_FORCED.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getCurrentFocus() != null) {
                if (this.getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
