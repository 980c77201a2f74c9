/*
 * Shows a popup window that lists device names. It is built once in the constructor from a layout
 * whose ListView uses an inner adapter, and that adapter reads the outer mDevices list on every
 * call. Tapping a row closes the popup and reports the row position to the registered
 * EventTitlePopupListener, and dismissal through the window's dismiss listener reports onDismiss.
 * setDeviceList swaps the list and redraws the rows.
 */
package com.mm.android.direct.eventmanager;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.Device;

import java.util.List;

public class EventTitlePopupWindow extends PopupWindow {
	public interface EventTitlePopupListener {
		public void onClick(int position);

		public void onDismiss();
	}

	private EventTitlePopupListener mListener;

	private List<Device> mDevices;
	private Context mContext;
	private ListView mListView;

	public EventTitlePopupWindow(Context context, List<Device> list, int width,
			int height) {
		// mDevices is assigned before the adapter is created because the adapter reads it for its
		// rows.
		this.mContext = context;
		this.mDevices = list;

		initListView();

		this.setWidth(width);// 指定窗格宽
		this.setHeight(height);// 指定窗格高
		// A non-null background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);

		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	public void setEventTitlePopupListener(EventTitlePopupListener listener) {
		this.mListener = listener;
	}

	private void initListView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View CustomView = inflater.inflate(
				R.layout.alarm_devicelist_popupwindow, null);

		mListView = (ListView) CustomView.findViewById(R.id.alarm_devicelist);

		EventTitleAdapter mAdapter = new EventTitleAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismisses first, then reports the position, which is an index into mDevices.
				dismissdialog();
				if (mListener != null) {
					mListener.onClick(position);
				}
			}
		});

		setContentView(CustomView);// 设置View
	}

	/**
	 * The adapter holds no copy of the list, so replacing mDevices and notifying is enough for the
	 * rows to show the new devices.
	 */
	public void setDeviceList(List<Device> list) {
		this.mDevices = list;
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}

	private void dismissdialog() {
		if (this.isShowing()) {
			this.dismiss();
		}
	}

	/**
	 * getItemId returns the position, so item ids do not stay the same when the list changes.
	 */
	class EventTitleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EventTitleAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return mDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated, and its name view cached in a ViewHolder
			// tag, only when convertView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.alarm_devicelist_item, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.alarm_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.deviceName.setText(mDevices.get(position).getDeviceName());

			return convertView;
		}

		class ViewHolder {
			TextView deviceName;
		}
	}
}
