/*
 * Dialog that lists the activity rules. The constructor inflates the layout and wires the close
 * button. initDialog fetches the rules on a worker thread, parses the reply envelope, reads its
 * payload as a string array, and posts to the main thread to fill the list. Any failure, network
 * or parse, is logged and reported with a toast on the main thread.
 */
package com.raltavel.hdsale.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.raltavel.hdsale.activity.R;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.MessageTO;
import com.raltavel.hdsale.service.HttpClientService;
import com.raltavel.hdsale.util.ToastUtil;

import java.util.List;

/**
 * 抽奖规则对话框：规则来自服务器的 /prizeActive。
 */
public class WithDrawDialog extends Dialog {
	/**
	 * Uses the main looper, so list and toast updates never run on the worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ListView lv;

	public WithDrawDialog(Context context) {
		super(context);
		setContentView(R.layout.activity_rules);
		lv = (ListView) findViewById(R.id.lv);
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 加载活动规则
	 */
	public void initDialog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String strURL = String.format("http://%s%s?activityId=%s", ServiceConstants.HDSaleURL,
						ServiceConstants.GetPrizeActive, ServiceConstants.ServiceActivityID);
				try {
					MessageTO result = JSON.parseObject(HttpClientService.executeHttpGet(strURL), MessageTO.class);
					// The payload is turned back into text and parsed as a JSON array of strings.
					// A null payload throws here and takes the error path.
					final List<String> rules = JSON.parseArray(result.getObj().toString(), String.class);
					handler.post(new Runnable() {
						@Override
						public void run() {
							lv.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.ruler_item, R.id.tv, rules));
						}
					});
				} catch (Exception e) {
					Log.e("WithDrawDialog", "获取抽奖规则错误", e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showMsg("网络异常,请稍后再试!", getContext());
						}
					});
				}
			}
		}).start();
	}
}
