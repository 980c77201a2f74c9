/*
 * Shows a pick list of the strings in the "DATA" extra, titled with the "title" extra, with the
 * row at the "position" extra marked as checked. Tapping a row marks it, returns its index in a
 * "position" extra with RESULT_FIRST_USER, and closes. The back icon closes with no result set and
 * plays a reverse slide.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

import java.util.ArrayList;

public class DataSelector extends Activity {
	private ListView mListView;
	private DataSelectorAdapter	mAdapter;
	private ArrayList<String> data;
	private String titleString;
	private int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		initData();
		initTitle();
		initView();
	}
	
	private void initData() {
		data = new ArrayList<String>();
		// Replaces the empty list just created. It is null when the extra is absent, and the
		// adapter then reports no rows.
		data = getIntent().getStringArrayListExtra("DATA");
		titleString = getIntent().getStringExtra("title");
		// -1 when absent, so no row matches it and none starts checked.
		currentPosition = getIntent().getIntExtra("position", -1);
	}
	
	private void initTitle() {
		View title = findViewById(R.id.title_layout);
		ImageView icon = (ImageView) title.findViewById(R.id.title_left_image);
		icon.setBackgroundResource(R.drawable.title_btn_back);
		icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DataSelector.this.finish();
				DataSelector.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});
		TextView text = (TextView) title.findViewById(R.id.title_center);
		text.setText(titleString);

	}
	
	private void initView() {
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new DataSelectorAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentPosition = position;
				// Redraws the marks before finishing so the new choice shows during the exit.
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// Callers must test for RESULT_FIRST_USER, not RESULT_OK, to read the chosen
				// index.
				DataSelector.this.setResult(Activity.RESULT_FIRST_USER, intent);
				DataSelector.this.finish();
			}
		});
	}
	
	/**
	 * Reuses row views through ViewHolder. Each bind hides the device icon, sets the text and
	 * padding, and shows the checked background only on the row equal to currentPosition.
	 */
	public class DataSelectorAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			if (data == null) {
				return 0;
			}
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			if (data == null) {
				return null;
			}
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, matching the index sent back in the result.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DataSelector.this).inflate(
						R.layout.device_item, null);
				holder = new ViewHolder();
				
				holder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
				holder.name = (TextView) convertView.findViewById(R.id.device_item_desc);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.VISIBLE);
			
			holder.name.setText(data.get(position));
			
			int top = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
			int left = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
			convertView.setPadding(left, top, left, top);
			
			if (position == currentPosition) {
				holder.arrowIcon.setBackgroundResource(R.drawable.cameralist_body_check_h);
			} else {
				holder.arrowIcon.setBackgroundResource(R.drawable.common_checkbox);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView 			icon;
			TextView 			name;
			ImageView 			arrowIcon;
		}
		
	}

}
