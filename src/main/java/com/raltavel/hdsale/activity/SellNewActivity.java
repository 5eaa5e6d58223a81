/*
 * Start screen for a new sale: it shows images fetched from the server and a scan button that
 * opens CaptureActivity in sell mode. Each onResume starts a worker that GETs the ProductSellMedia
 * list and posts its JSON to myHandler. The handler parses that JSON into ImageDA entries and adds
 * one ImageView per entry to the scroll layout; a SetPicTask fills each view. onPause removes
 * those views, so each return rebuilds the list instead of adding a second copy. Screens that
 * redirect here pass an Info extra, which is shown as a toast.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.Tool.RepairPicFile;
import com.raltavel.hdsale.Tool.ToastWithTwoText;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.ImageDA;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class SellNewActivity extends Activity {

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 得到大图地址列表
                    String imageDAPaths = msg.getData().getString("ImageDAs");
                    // A missing or empty list string is treated as a network failure and closes
                    // the screen.
                    if (imageDAPaths == null || imageDAPaths.equals("")) {
                        ToastUtil.showMsg("网络异常,请稍后再试!", SellNewActivity.this);
                        finish();
                    } else {
                        List<ImageDA> imageDAs = JSON.parseArray(imageDAPaths, ImageDA.class);
                        // 将大图地址列表图片加进ScrollView
                        for (ImageDA imageDA : imageDAs) {
                            ImageView imageview = new ImageView(
                                    SellNewActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            imageview.setLayoutParams(params);
                            // Position is the child count plus one, read before addView, so images
                            // are numbered from 1. For example, with two views already added the
                            // third image gets position 3. The URL is HDSaleURL, a slash and the
                            // entry's relative url.
                            new SetPicTask(imgSC_LL.getChildCount() + 1, String.format("http://%s%s%s", ServiceConstants.HDSaleURL, "/", imageDA.getUrl()), imageview).execute();
                            LinearLayout.LayoutParams innerparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            innerparams.gravity = Gravity.CENTER;
                            innerparams.setMargins(0, 20, 0, 0);
                            // The params passed to addView replace the ones set on the view above,
                            // so each image is centred with a 20-pixel top margin.
                            imgSC_LL.addView(imageview, innerparams);
                        }
                    }
                    break;
                case 2:
                    ToastUtil.showMsg("网络异常,请稍后再试!", SellNewActivity.this);
                    finish();
                    break;
            }
        }
    };
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView btnScan;
    private ImageView imgBack;
    private ScrollView imgSC;
    private LinearLayout imgSC_LL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sellnew);
        btnScan = (ImageView) findViewById(R.id.btnScan);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSC = (ScrollView) findViewById(R.id.imgSC);
        imgSC_LL = (LinearLayout) findViewById(R.id.imgSC_LL);
        // 点击返回结束该activity
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        //点击扫描
        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 打开扫描界面扫描条形码或二维码
                Intent openCameraIntent = new Intent(SellNewActivity.this,
                        CaptureActivity.class);
                openCameraIntent.putExtra("sell",
                        true);
                startActivity(openCameraIntent);
                // Closing here keeps this screen off the back stack; other screens start a new
                // instance with an Info extra.
                finish();
            }
        });
        // 如果是跳转过来的，就会显示提示信息
        if (getIntent().getStringExtra("Info") != null) {
            String info = getIntent().getStringExtra("Info");
            ToastWithTwoText.createToastConfig(SellNewActivity.this).ToastShow(info, "");
        }
        // 读取大图网址时的配置
        options = new DisplayImageOptions.Builder().build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every resume; this relies on onPause having cleared the old views first.
        LoadBitmap();
    }

    /**
     * @Description 加载大图图片
     */
    private void LoadBitmap() {
        final String url = String.format("http://%s%s", ServiceConstants.HDSaleURL, "/ProductSellMedia");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strResult = HttpClientService.executeHttpGet(url);
                    MessageTO result = JSON.parseObject(strResult, MessageTO.class);
                    // A null obj posts nothing, so the list stays empty and no message is shown.
                    if (result.getObj() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ImageDAs", result.getObj().toString());
                        sendMsg(1, bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, network or JSON, posts code 2, which shows a toast and closes
                    // the screen.
                    sendMsg(2);
                }
            }
        }).start();
    }

    /**
     * @param what
     * @Description Send messages for the main thread
     */
    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    private void sendMsg(int what, Bundle bundle) {
        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        myHandler.sendMessage(msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (imgSC_LL != null && imgSC_LL.getChildCount() != 0) {
            imgSC_LL.removeAllViews();
        }
    }

    /**
     * Loads one image with the shared ImageLoader on the task's background thread. Back on the
     * main thread, it sets the bitmap, saves it to a file named by position, and makes a tap open
     * ImagePagerActivity with a one-item list of that saved path. A null bitmap leaves the view
     * empty and not clickable.
     */
    private class SetPicTask extends AsyncTask<Void, Void, Bitmap> {

        private int position;
        private String url;
        private ImageView view;

        /**
         * @param position 图片位于第几步
         * @param url      图片网址
         * @param view     图片组件
         */
        public SetPicTask(int position, String url, ImageView view) {
            this.position = position;
            this.url = url;
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            // The blocking load is allowed here only because doInBackground runs off the main
            // thread.
            return SellNewActivity.this.imageLoader.loadImageSync(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                view.setImageBitmap(result);
                RepairPicFile rpf = new RepairPicFile(SellNewActivity.this,
                        position + "", result);
                final String imgPath = rpf.savePicFile();
                final ArrayList<String> imgPaths = new ArrayList<String>();
                imgPaths.add(imgPath);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(SellNewActivity.this,
                                ImagePagerActivity.class);
                        intent.putExtra("image_urls", imgPaths);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
