/*
 * Supplies a list view with one row per city, showing its time zone in brackets before its name,
 * with a check image visible only on the selected row. The selection is a single index kept in the
 * adapter. setCurPosition changes it and getCurCity reads the city at it. setCurPosition does not
 * notify the list, so rows keep their old marks until the list redraws.
 */
package com.mm.android.direct.remoteconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

import java.util.List;

public class TimeZoneAdapter extends BaseAdapter {
	
	private List<CityHelper.City> mData;
	private Context mContext;
	/**
	 * Starts at 0, so the first city counts as selected. With an empty list, getCurCity's get(0)
	 * throws for standard List implementations.
	 */
	private int mCurPosition = 0;
	
	public TimeZoneAdapter(Context context, List<CityHelper.City> data) {
		mContext = context;
		mData = data;
	}
	
	public CityHelper.City getCurCity() {
		return mData.get(mCurPosition);
	}
	
	/**
	 * No range check here; an index past the list end only fails later, in getCurCity.
	 */
	public void setCurPosition(int input) {
		mCurPosition = input;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag only
		// when no old row is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.device_settings_timezone_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.timeZoneName = (TextView)convertView.findViewById(R.id.time_zone_name);
			viewHolder.timeZoneSelect = (ImageView)convertView.findViewById(R.id.time_zone_select);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		//  show time zone
		viewHolder.timeZoneName.setText("(" + mData.get(position).getTimeZone() + ")" + mData.get(position).getName());
		
		// Both branches are needed because a recycled row may still show the check image from the
		// position it held before.
		if (position == mCurPosition) {
			viewHolder.timeZoneSelect.setVisibility(View.VISIBLE);
		} else {
			viewHolder.timeZoneSelect.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView timeZoneName;
		ImageView timeZoneSelect;
	}
}
