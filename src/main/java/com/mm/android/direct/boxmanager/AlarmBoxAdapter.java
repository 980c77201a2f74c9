/*
 * List adapter that shows the alarm boxes held by DeviceManager. When an action listener is given,
 * each row can fold open to show edit and delete buttons. refreshData reloads the boxes and seeds
 * mDataMap, which records for each position whether its row is expanded. getView reads that map to
 * restore each recycled row, and the row click handlers update it. With a listener, tapping a
 * row's top area toggles its action area, folds the previously expanded row and scrolls the new
 * one into view. Without a listener the arrow is hidden and a tap opens AlarmActivity for that
 * box.
 */
package com.mm.android.direct.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmBoxAdapter extends BaseAdapter {

	public interface AlarmboxActionListener {
		void editAlarmbox(int pos);

		void deleteAlarmbox(int pos);
	}

	/**
	 * Position of the row most recently expanded, or -1 before any row has been opened; it is used
	 * to fold that row when another one opens.
	 */
	int mLastExpanPos = -1;
	ArrayList<AlarmBoxDevice> mAlarmBoxs;
	Context mContext;
	int mDrawableId;
	AlarmboxActionListener mListener;
	ListView mListView;
	/**
	 * Expanded flag per list position. getView unboxes it directly, so every position shown must
	 * have an entry, which refreshData provides.
	 */
	HashMap<Integer, Boolean> mDataMap;

	public AlarmBoxAdapter(Context context, AlarmboxActionListener listener,
			ListView listView) {
		mAlarmBoxs = new ArrayList<AlarmBoxDevice>();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDrawableId = R.drawable.alarmboxmanager_bg;
		mListener = listener;
		mListView = listView;
		mDataMap = new HashMap<Integer, Boolean>();
	}

	private LayoutInflater mInflater;

	/**
	 * Existing mDataMap entries are kept, so a row's fold state survives a refresh while its
	 * position stays the same. The cast throws if any device returned by getAllDevice(2) is not an
	 * AlarmBoxDevice.
	 */
	protected void refreshData() {
		mAlarmBoxs.clear();
		List<Device> alarmboxs = DeviceManager.instance().getAllDevice(2);
		if (null != alarmboxs) {
			int position = 0;
			for (Device box : alarmboxs) {
				mAlarmBoxs.add((AlarmBoxDevice) box);
				if (!mDataMap.containsKey(position)) {
					mDataMap.put(position, false);
				}
				position++;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlarmBoxs.size();
	}

	@Override
	public Object getItem(int index) {
		return mAlarmBoxs.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder viewHolder;
		View itemView = null;
		// A new row is inflated and its child views cached in a ViewHolder only when there is no
		// recycled view to reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			itemView = mInflater.inflate(R.layout.alarmbox_item, null);
			viewHolder.alarmBoxImage = (ImageView) itemView
					.findViewById(R.id.alarmbox_icon);
			viewHolder.alarmBoxName = (TextView) itemView
					.findViewById(R.id.alarmbox_item_desc);
			viewHolder.arrowImage = (ImageView) itemView
					.findViewById(R.id.alarmbox_arrow);
			viewHolder.top_content = (View) itemView
					.findViewById(R.id.top_content);
			viewHolder.action_content = (View) itemView
					.findViewById(R.id.action_content);
			viewHolder.editImage = (View) itemView
					.findViewById(R.id.alarmbox_edit);
			viewHolder.delImage = (View) itemView
					.findViewById(R.id.alarmbox_delete);
			itemView.setTag(viewHolder);
		} else {
			itemView = convertView;
			viewHolder = (ViewHolder) itemView.getTag();
		}

		viewHolder.alarmBoxName.setText(mAlarmBoxs.get(position)
				.getDeviceName());
		viewHolder.alarmBoxImage.setImageResource(mDrawableId);
		// Fold state comes from mDataMap rather than from the recycled view, because a reused view
		// may still show another position's state.
		if (!mDataMap.get(position)) {
			viewHolder.action_content.setVisibility(View.GONE);
			viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_n);
		} else {
			viewHolder.action_content.setVisibility(View.VISIBLE);
			viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_up);
		}
		// Final copy so the posted Runnable below can read the row's bottom edge after layout.
		final View itemView2 = itemView;
		itemView2.getHeight();
		viewHolder.top_content.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mListener != null) {
					if (viewHolder.action_content.getVisibility() == View.GONE) {
						viewHolder.action_content.setVisibility(View.VISIBLE);
						viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_up);
						// The previous row is only marked folded in the map and a redraw
						// requested; getView then renders it collapsed.
						if (mLastExpanPos != -1) {
							mDataMap.put(mLastExpanPos, false);
							notifyDataSetChanged();
						}
						mLastExpanPos = position;
						mDataMap.put(position, true);
						// Posting defers the measurement until the newly visible action area has
						// been laid out, so getBottom and getHeight reflect the expanded row.
						// Example: a row bottom of 900, a list bottom of 800 and an action area of
						// 120 give a scroll of 900 - 800 + 120 = 220 pixels over 50 ms.
						viewHolder.action_content.post(new Runnable() {
							public void run() {
								int offSet = itemView2.getBottom();
								if (offSet > mListView.getBottom()) {
									mListView.smoothScrollBy(
											offSet
													- mListView.getBottom()
													+ viewHolder.action_content
															.getHeight(), 50);
								}
							}
						});
					} else {
						viewHolder.action_content.setVisibility(View.GONE);
						viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_n);
						mDataMap.put(position, false);
					}
				} else {
					// Without a listener rows never fold; a tap opens the alarm page for this
					// box's id instead.
					gotoAlarmboxPage(mAlarmBoxs.get(position).getId());
				}

			}
		});
		if (mListener != null) {
			viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The position is handed to the listener first, then its expanded flag is
					// cleared so the row shows folded on the next redraw.
					mListener.deleteAlarmbox(position);
					mDataMap.put(position, false);
				}
			});
			viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mListener.editAlarmbox(position);
				}
			});
		} else {
			viewHolder.arrowImage.setVisibility(View.GONE);
		}
		return itemView;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed for the launch to work when mContext is not an Activity
	 * context.
	 */
	private void gotoAlarmboxPage(int boxId) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bd = new Bundle();
		bd.putInt("box_id", boxId);
		intent.putExtras(bd);
		intent.setClass(mContext, AlarmActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without repeating the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView alarmBoxImage;
		TextView alarmBoxName;
		ImageView arrowImage;
		View editImage;
		View delImage;
		View top_content;
		View action_content;
	}
}
