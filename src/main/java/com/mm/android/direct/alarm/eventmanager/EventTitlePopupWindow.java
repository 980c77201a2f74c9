/*
 * Pop-up window that lists devices by name; tapping one closes the window and reports its position
 * to an EventTitlePopupListener. The inner adapter reads the outer mDevices field on every call,
 * so setDeviceList only has to swap the list and notify the adapter. Closing the window by any
 * means forwards onDismiss to the listener, and because a tap dismisses first, the listener
 * receives onDismiss before onClick.
 */
package com.mm.android.direct.alarm.eventmanager;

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
	
	private Context mContext;
	private ListView mListView;
	private List<Device> mDevices;
	
	public EventTitlePopupWindow(Context context,List<Device> devices,int width,int height){
		mContext = context;
		mDevices = devices;
		
		initListView();
		
		setWidth(width);
		setHeight(height);
		// A background is set so that outside touches and the Back key can dismiss the popup;
		// older Android versions ignore them without one.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(mListener != null){
					mListener.onDismiss();
				}
			}
		});
	}
	
	/**
	 * Reads mDevices of the enclosing window rather than a copy, so the count and rows follow
	 * whatever list was set last.
	 */
	class EventTitleAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public EventTitleAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item IDs are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the TextView cached in their tag instead of looking it up again.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.alarm_devicelist_item, null);
				holder = new ViewHolder();
				holder.deviceName = (TextView) convertView.findViewById(R.id.alarm_item_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.deviceName.setText(mDevices.get(position).getDeviceName());
			return convertView;
		}
		
		class ViewHolder{
			TextView deviceName;
		}
	}
	
	/**
	 * May be set at any time; both callbacks check for a null listener.
	 */
	public void setEventTitlePopupListener(EventTitlePopupListener listener){
		mListener = listener;
	}
	
	private EventTitlePopupListener mListener;
	
	public interface EventTitlePopupListener{
		void onClick(int position);
		void onDismiss();
	}
	
	private void initListView(){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.alarm_devicelist_popupwindow, null);
		
		mListView = (ListView) v.findViewById(R.id.alarm_devicelist);
		EventTitleAdapter adapter = new EventTitleAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissing first fires the OnDismissListener, so the listener's onDismiss runs
				// before onClick with the tapped position.
				dismissdialog();
				if(mListener != null){
					mListener.onClick(position);
				}
			}
		});
		
		setContentView(v);
	}
	
	public void setDeviceList(List<Device> list){
		mDevices = list;
		((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
	}
	
	private void dismissdialog(){
		if(isShowing()){
			dismiss();
		}
	}
}
