/*
 * Shows the details of one product, looked up either by a product type id or by a serial number
 * passed in the launching Intent. onCreate binds the views and calls loadData, which shows a
 * progress dialog and runs the HTTP lookup on a worker thread. The worker parses the JSON reply
 * into a type or product object, stores it in a field, and posts a numeric code to myHandler,
 * which updates the views on the main thread: 1 and 4 render a type or a serially numbered
 * product, 2 reports no match and 3 a failure, and both of those close the screen. When
 * productCheck is set, codes 2 and 4 also report the lookup outcome to the server on another
 * worker. The description image from code 1 is saved to a file in the background, and its path,
 * kept as the view's tag, lets a tap open it in ImagePagerActivity.
 */
package com.raltavel.hdsale.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.Tool.RepairPicFile;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.entity.View_Product;
import com.raltavel.hdsale.entity.View_ProductType;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only imgDesc registers this activity as its click listener; the back button uses its own
 * anonymous listener.
 */
public class ProductDetailActivity extends Activity implements View.OnClickListener{
	/**
	 * 显示产品图片控件
	 */
	private ImageView imgProduct;
	/**
	 * 显示产品描述图片控件
	 */
	private ImageView imgDesc;

	/**
	 * 返回按钮
	 */
	private ImageView imgBack;

	private TextView tvBrand;

	private TextView tvCapacity;

	private TextView tvSpeed;

	private TextView tvModel;

	private DisplayImageOptions options;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 产品Id
	 */
	private String productId;

	/**
	 * 显示产品序列号控件
	 */
	private LinearLayout llSerialNumber;

	private TextView tvSerialNumber;

	/**
	 * Read from the Intent and possibly null; used as the query value when productId is empty and
	 * as the serial sent in the check report.
	 */
	private String serialNumber;

	/**
	 * 等待提示对话框
	 */
	private ProgressDialog progressDialog;

	/**
	 * 产品信息对象
	 */
	private View_Product product;

	/**
	 * 产品类型数据
	 */
	private View_ProductType productType;

	/**
	 * Read from the Intent with a default of false; while false, submitProductCheck does nothing.
	 */
	private boolean productCheck;

	private LinearLayout ll_capacity;

	private LinearLayout ll_speed;

	/**
	 * Label of the model row; only code 1 switches it between the series and model texts, and code
	 * 4 leaves the layout's label.
	 */
	private TextView tv_model_or_set;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// Comes from the bundle built in getProductById and may be null if the type
					// has no id, which is why it is null-checked below.
					String typeId = msg.getData().getString("TypeId");
					// A type lookup carries no serial number, so that row is hidden.
					llSerialNumber.setVisibility(View.GONE);
					// The first two branches render the same way: the capacity and speed rows are
					// hidden and the model row is relabelled as a series. The first branch matches
					// on brand text, the second only on a type id equal to one of the two Seagate
					// ids. Any other type shows every row with the model label.
					if(productType.getBrandDesc().contains("西部数据")){
						tvBrand.setText(productType.getBrandDesc());
						ll_capacity.setVisibility(View.GONE);
						ll_speed.setVisibility(View.GONE);
						tv_model_or_set.setText("系列:");
						tvModel.setText(productType.getTypeModel());
					}else if(typeId != null && (typeId.equals(ServiceConstants.SeagateLowSideBrandID) || typeId.equals(ServiceConstants.SeagateHighEndBrandID))){
						tvBrand.setText(productType.getBrandDesc());
						ll_capacity.setVisibility(View.GONE);
						ll_speed.setVisibility(View.GONE);
						tv_model_or_set.setText("系列:");
						tvModel.setText(productType.getTypeModel());
					}else {
						tvBrand.setText(productType.getBrandDesc());
						tvCapacity.setText(productType.getCapacityDesc());
						tvSpeed.setText(productType.getSpeedDesc());
						tv_model_or_set.setText("型号:");
						tvModel.setText(productType.getTypeModel());
					}
					// The URL is the scheme, service base, image path constant, a slash and the
					// image name; for an image named a.jpg it ends in the image path constant
					// followed by "/a.jpg".
					String imgURL = String.format("http://%s%s/%s", "service.example:8080/HDSaleService",
							ServiceConstants.GetProductImage, productType.getTypeImage());
					imageLoader.displayImage(imgURL, imgProduct, options);

					String imgDescURL = String.format("http://%s%s/%s", "service.example:8080/HDSaleService",
							ServiceConstants.GetProductImage, productType.getTypeDescImage());
					imageLoader.displayImage(imgDescURL, imgDesc, options);

					// 关闭加载页面
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					//缓存产品描述图片
					// The download, its retries and the saving run on a worker, not on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = null;
							// Up to five attempts, with a one-second sleep after each one, even a
							// successful one. An interrupted sleep does not decrement time, so
							// that attempt does not count. If all five fail, the loop ends after
							// about five seconds with bitmap null and nothing is saved.
							int time = 5;
							while (bitmap == null && time > 0){
								bitmap = imageLoader.loadImageSync(imgDescURL);
								try {
									Thread.sleep(1 * 1000);
									time--;
								}catch (InterruptedException e){
									e.printStackTrace();
								}
							}
							if(bitmap != null){
								// savePicFile returns the path that is stored on the view for the
								// tap handler.
								RepairPicFile rFile = new RepairPicFile(ProductDetailActivity.this, "0", bitmap);
								final String imgPath = rFile.savePicFile();
								// The tag is set on the UI thread through post. Until then it is
								// null, and a tap on imgDesc does nothing.
								imgDesc.post(new Runnable() {
									@Override
									public void run() {
										imgDesc.setTag(imgPath);
									}
								});
							}
						}
					}).start();

					break;
				}
				// Sent by either lookup when the reply has no obj. It reports result 0 when
				// productCheck is set, then toasts and closes the screen.
				case 2:

					// 关闭加载页面
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// 提交产品查询
					submitProductCheck(0);

					ToastUtil.showMsg("未查询到相关的产品信息", ProductDetailActivity.this);
					ProductDetailActivity.this.finish();

					break;
				// Sent when either lookup throws while fetching or parsing. The screen closes
				// without any check report.
				case 3:
					// 关闭加载页面
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					ToastUtil.showMsg("您的网络可能有问题，暂时无法加载数据", ProductDetailActivity.this);

					ProductDetailActivity.this.finish();
					break;
				// Sent only by the serial lookup on success. It reports result 1, shows the serial
				// row and fills every row. Unlike code 1, it starts no caching thread, so imgDesc
				// gets no tag and a tap on it opens nothing.
				case 4: {
					// 关闭加载页面
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					// 提交产品查询
					submitProductCheck(1);

					llSerialNumber.setVisibility(View.VISIBLE);
					tvBrand.setText(product.getBrandDesc());
					tvCapacity.setText(product.getCapacityDesc());
					tvSpeed.setText(product.getSpeedDesc());
					tvModel.setText(product.getTypeModel());
					tvSerialNumber.setText(product.getSerialNumber());
					String imgURL = String.format("http://%s%s/%s", "service.example:8080/HDSaleService",
							ServiceConstants.GetProductImage, product.getTypeImage());
					imageLoader.displayImage(imgURL, imgProduct, options);

					String imgDescURL = String.format("http://%s%s/%s", "service.example:8080/HDSaleService",
							ServiceConstants.GetProductImage, product.getTypeDescImage());
					imageLoader.displayImage(imgDescURL, imgDesc, options);

					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the onPause call below.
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
	      setContentView(R.layout.productdetail);
	      
	      Intent intent = getIntent();
	      // A non-empty productId selects the type lookup; otherwise the serial number is used.
	      productId = intent.getStringExtra("productId");
		  serialNumber = intent.getStringExtra("serialNumber");
		  productCheck = intent.getBooleanExtra("productCheck", false);

		  // A failed load or an empty URI shows no image. Images are cached in memory and on disk,
		  // and the view is cleared before loading so a previous image does not linger.
		  options = new DisplayImageOptions.Builder().showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.build();
	      
	      tvBrand = (TextView) findViewById(R.id.tvBrand);
	      tvCapacity = (TextView) findViewById(R.id.tvCapacity);
	      tvSpeed = (TextView) findViewById(R.id.tvSpeed);
	      tvModel = (TextView) findViewById(R.id.tvModel);
	      imgProduct = (ImageView) findViewById(R.id.imgProduct);
		 imgDesc = (ImageView) findViewById(R.id.imgDesc);
	    
		  // 获取返回图标
		  imgBack = (ImageView) findViewById(R.id.imgBack);

		  llSerialNumber = (LinearLayout) findViewById(R.id.llSerialNumber);
		  tvSerialNumber = (TextView) findViewById(R.id.tvSerialNumber);
		  ll_capacity = (LinearLayout) findViewById(R.id.ll_capacity);
		  ll_speed = (LinearLayout) findViewById(R.id.ll_speed);
		  tv_model_or_set = (TextView) findViewById(R.id.tv_model_or_set);

		  imgBack.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  ProductDetailActivity.this.finish();
			  }
		  });

		  imgDesc.setOnClickListener(this);

		  pic_Path = new ArrayList<>();

	      // Must run after the views and options are set, because every handler case touches them.
	      loadData();
	   }
	   
	  /**
       *  提交产品查询
       */
      private void submitProductCheck(final int result){
    	  // Posts salesId (only when a user is logged in), serialNumber and checkResult. The reply
    	  // is only logged, and any exception, including a parse failure, is caught and logged, so
    	  // the screen is never affected.
    	  if(productCheck) {
    		  new Thread(new Runnable() {
                  @Override
                  public void run() {
                      String strURL = String.format("http://%s%s", "service.example:8080/HDSaleService", ServiceConstants.ServiceProductCheck);
                      try {
                          Map<String, String> params = new HashMap<>();

                          if(ServiceConstants.loginUser != null) {
                              // 设置业务员Id
                              params.put("salesId", ServiceConstants.loginUser.getSalesId());
                          }

                          // 设置序列号
                          params.put("serialNumber", serialNumber);

                          // 设置结果:0-查不到商品;1-查到商品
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
	   
	   private void loadData() {
	      // The dialog stays up until a handler case dismisses it.
	      progressDialog = ProgressDialog.show(this, "提示", "正在加载,请稍后....");
	      progressDialog.show();
	      
	      new Thread(new Runnable() {
	         @Override
	         public void run() {
	        	 if(productId != null && !productId.isEmpty()){
	        		 getProductById();
	        	 }else{
	        		 getProductBySerialNumber();
	        	 }
	         }
	      }).start();
	   }
	   
	   private void getProductById(){
	      // The id is appended as the last path segment; for productId "12" the URL ends in the
	      // type path constant followed by "/12".
	      String strURL = String.format("http://%s%s/%s", "service.example:8080/HDSaleService", ServiceConstants.ServiceGetProductType, productId);
	      try {
	         String strResult = HttpClientService.executeHttpGet(strURL);
	         MessageTO result = JSON.parseObject(strResult, MessageTO.class);
	         if(result.getObj() != null){
	            // The obj is turned back into JSON text with toString and parsed as a
	            // View_ProductType. The field is assigned before sendMsg so the handler reads a
	            // filled object.
	            productType = JSON.parseObject(result.getObj().toString(), View_ProductType.class);
	            Bundle bundle = new Bundle();
				bundle.putString("TypeId", productType.getTypeId());
	            sendMsg(1, bundle);
	         }else{
	            sendMsg(2);
	            Log.d("ProductDetailActivity", "未查询到相关的产品信息");
	         }
	         
	      }catch (Exception e){
	         sendMsg(3);
	         Log.e("ProductDetailActivity", "获取产品信息错误", e);
	      }	
	   }
	   
	   private void getProductBySerialNumber(){
	      // The serial goes into the query string as given; for "ABC" the URL ends in
	      // "?serialNumber=ABC".
	      String strURL = String.format("http://%s%s?serialNumber=%s", "service.example:8080/HDSaleService", ServiceConstants.ServiceGetProductBySerialNumber, serialNumber);
	      try {
	         String strResult = HttpClientService.executeHttpGet(strURL);
	         MessageTO result = JSON.parseObject(strResult, MessageTO.class);
	         if(result.getObj() != null){
	            product = JSON.parseObject(result.getObj().toString(), View_Product.class);
	            sendMsg(4);
	            
	         }else{
	            sendMsg(2);
	            Log.d("ProductDetailActivity", "未查询到相关的产品信息");
	         }
	         
	      }catch (Exception e){
	         sendMsg(3);
	         Log.e("ProductDetailActivity", "获取产品信息错误", e);
	      }		     
	   }
	   
	   /**
	    * Builds a fresh Message per call and queues it, so the handler runs the matching case
	    * later on the main thread.
	    */
	   private void sendMsg(int what){
		  Message msg = new Message();
		  msg.what = what;
		  myHandler.sendMessage(msg);
	   }
	   
	   /**
	    * Same as sendMsg above, but also attaches the bundle; only code 1 uses it, to pass the
	    * type id.
	    */
	   private void sendMsg(int what, Bundle bundle){
		  Message msg = new Message();
		  msg.what = what;
		  msg.setData(bundle);
		  myHandler.sendMessage(msg);
	   }

	private List<String> pic_Path;

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imgDesc:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Only the caching thread started by code 1 sets this tag.
				String imgPath = (String) imgDesc.getTag();
				if(!(imgPath == null || imgPath.equals(""))) {
					ArrayList<String> paths = new ArrayList<>();
					paths.add(imgPath);
					// ImagePagerActivity receives a one-item list of file paths under
					// "image_urls".
					Intent in = new Intent(this, ImagePagerActivity.class);
					in.putExtra("image_urls", paths);
					startActivity(in);
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
