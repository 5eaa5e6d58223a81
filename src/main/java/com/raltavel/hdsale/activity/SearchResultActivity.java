/*
 * Fetches the product types that match the filters passed in the intent and lists them. loadData
 * shows a cancelable dialog and runs getTypeList on a worker thread. The worker builds the query
 * URL, replaces resultList with the parsed reply, and posts code 1 or 3 to myHandler. On the main
 * thread the handler dismisses the dialog, shows the match count and refreshes the list.
 * ResultAdapter and the item click listener both read resultList directly, so a new list shows up
 * only when notifyDataSetChanged runs. Tapping a row opens ProductDetailActivity with that row's
 * type id.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.View_ProductType;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity {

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
     * These filter ids come from the intent. A null or empty id is left out of the query.
     */
    private String brandId;
    private String capacityId;
    private String speedId;
    /**
     * Compared against two labels to add the recommend or promotion flag. It must be non-null,
     * because equalsIgnoreCase is called on it directly.
     */
    private String type;

    private TextView txtResult;
    private ImageView imgBack;
    private ListView resultListView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private BaseAdapter mAdapter;

    /**
     * Starts empty, so the list shows zero rows before loading. getTypeList replaces the whole
     * list rather than adding to it.
     */
    private List<View_ProductType> resultList = new ArrayList<View_ProductType>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchresult);

        Intent intent = getIntent();
        brandId = intent.getStringExtra("brandId");
        capacityId = intent.getStringExtra("capacityId");
        speedId = intent.getStringExtra("speedId");
        type = intent.getStringExtra("type");

        // Failed or empty image URIs show no image. Images are cached in memory and on disk, and
        // each view is reset before loading so a recycled row does not keep the previous picture.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .resetViewBeforeLoading(true)
                .build();

        mAdapter = new ResultAdapter(this);
        resultListView = (ListView) findViewById(R.id.resultListView);
        resultListView.setAdapter(mAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same resultList the adapter draws from, so a row maps
                // to its product.
                View_ProductType product = resultList.get(position);
                if (product != null) {
                    Intent intent = new Intent();
                    intent.setClass(SearchResultActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productId", product.getTypeId());
                    startActivity(intent);
                }
            }
        });

        txtResult = (TextView) findViewById(R.id.txtResult);

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchResultActivity.this.finish();
            }
        });

        loadData();
    }

    private void loadData() {
        // Cancelling only hides the dialog. The worker still runs and the handler still fills the
        // list.
        progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后......", true);
        progressDialog.setCancelable(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                getTypeList();
            }
        }).start();
    }

    private void getTypeList() {
        // A page size of 99999 at page 1 asks for all matches in one reply. For example,
        // capacityId "3" with the promotion label gives a URL ending in
        // pageSize=99999&pageIndex=1&capacityId=3&isPromotion=1.
        String strURL = String.format("http://%s%s?pageSize=%s&pageIndex=%s",
                "service.example:8080/HDSaleService",
                ServiceConstants.ServiceGetProductType,
                99999,
                1);

        if (capacityId != null && !capacityId.isEmpty()) {
            strURL += String.format("&capacityId=%s", capacityId);
        }
        if (speedId != null && !speedId.isEmpty()) {
            strURL += String.format("&speedId=%s", speedId);
        }
        if (brandId != null && !brandId.isEmpty()) {
            strURL += String.format("&brandId=%s", brandId);
        }
        // The two label checks are independent. A type that matches neither label adds no flag.
        if (type.equalsIgnoreCase("推荐")) {
            strURL += "&isRecommend=1";
        }
        if (type.equalsIgnoreCase("促销")) {
            strURL += "&isPromotion=1";
        }

        try {
            String strResult = HttpClientService.executeHttpGet(strURL);
            MessageTO result = JSON.parseObject(strResult, MessageTO.class);
            // A null obj keeps the current list, which is initially empty, and still sends 1, so
            // the count shows 0.
            if (result.getObj() != null) {
                this.resultList = JSON.parseArray(result.getObj().toString(), View_ProductType.class);
            }
            sendMsg(1);
        } catch (Exception e) {
            // On any failure the list is left unchanged and only a toast is shown.
            sendMsg(3);
            Log.e("SearchResultActivity", "获取搜索列表错误", e);
        }
    }

    private void sendMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        myHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:// 显示获取到的搜索列表
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // The count comes from the list the worker stored. With 5 results the text
                    // reads 共找到5个产品.
                    txtResult.setText(String.format("共找到%d个产品", resultList.size()));
                    mAdapter.notifyDataSetChanged();
                    break;
                // Unlike the scan screen, this one stays open after a network error.
                case 3:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", SearchResultActivity.this);
                    break;
            }
        }
    };

    /**
     * Draws rows from the activity's resultList. The stored context is not used when inflating.
     */
    private class ResultAdapter extends BaseAdapter {
        private Context mContext;

        public ResultAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public Object getItem(int position) {
            return resultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, because types are identified through resultList,
            // not through this value.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when no recycled view is given. Its child views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.searchresultitem, null);
            }

            View_Cache cache = new View_Cache();
            cache.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            cache.txtTypeBrief = (TextView) convertView.findViewById(R.id.txtTypeBrief);

            // Guards against drawing a row when the list is empty.
            if (resultList.size() > 0) {
                final View_ProductType product = resultList.get(position);

                // The image URL is the service base, then GetProductImage, then "/" and the type's
                // image name.
                String imgURL = String.format("http://%s%s/%s",
                        "service.example:8080/HDSaleService",
                        ServiceConstants.GetProductImage,
                        product.getTypeImage());
                imageLoader.displayImage(imgURL, cache.imgType, options);
                cache.txtTypeBrief.setText(product.getTypeBrief());
            }
            return convertView;
        }

        private class View_Cache {
            private ImageView imgType;
            private TextView txtTypeBrief;
        }
    }
}
