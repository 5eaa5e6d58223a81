/*
 * Lists prize-draw records passed in the launching intent. onCreate reads the serialized list,
 * falling back to an empty one, makes the back image finish the screen, and binds an inner adapter
 * to the list view. The adapter reads the activity's list field directly. Each row shows a 1-based
 * row number, the prize name and the draw end text, plus the prize image loaded through the shared
 * image loader when the record has one.
 */
package com.raltavel.hdsale.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raltavel.hdsale.constant.ServiceConstants;
import com.raltavel.hdsale.entity.UserRecodeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖历史记录：extra "list" 是抽奖记录列表。
 */
public class HistoryActivity extends Activity {
	private List<UserRecodeInfo> list;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// Unchecked cast: the extra must have been put as a serializable List of UserRecodeInfo. A
		// missing extra yields null, which the next lines replace with an empty list.
		list = (List<UserRecodeInfo>) getIntent().getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<UserRecodeInfo>();
		}
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.lvHistory)).setAdapter(new HistoryAdapter());
	}

	private class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row the list view supplies is reused. Otherwise one is inflated against the parent
			// without being attached to it.
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryActivity.this).inflate(R.layout.activity_listitem, parent, false);
			}
			UserRecodeInfo info = list.get(position);
			((TextView) convertView.findViewById(R.id.tvIndex)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.tvName)).setText(info.getPrizeName());
			((TextView) convertView.findViewById(R.id.tvDate)).setText(info.getDrawEnd());
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			if (info.getPrizeImageUrl() != null) {
				ImageLoader.getInstance().displayImage(String.format("http://%s%s/%s",
						ServiceConstants.HDSaleURL, ServiceConstants.PRIZEIMAGE, info.getPrizeImageUrl()), ivIcon);
			}
			return convertView;
		}
	}
}
