/*
 * Shows a list of CommonItem rows, each with a title, an optional left icon and a check mark that
 * reflects the item's checked flag. In multi-select mode every row shows the check icon with its
 * selected state; in single-select mode only checked rows show a mark. The methods for toggling,
 * selecting all and reading the selection change the same CommonItem objects the adapter shows,
 * then redraw the list.
 */
package com.mm.android.direct.devicemanager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;

import java.util.ArrayList;
import java.util.List;

public class CommonCheckAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<CommonItem> mDate;

	private boolean mShowLeftIcon;

	private boolean mIsMutSelect;

	public CommonCheckAdapter(List<CommonItem> date, boolean isMutSelect,
			boolean showLeftIcon, Context context) {
		mDate = date;
		mIsMutSelect = isMutSelect;
		mShowLeftIcon = showLeftIcon;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Rebuilds the adapter from a Bundle using the keys "data" and "isMutSelect"; mShowLeftIcon is
	 * not restored and stays false.
	 */
	public CommonCheckAdapter(Bundle savedInstanceState, Context context){
		mDate = (List<CommonItem>) savedInstanceState.getSerializable("data");
		mIsMutSelect = savedInstanceState.getBoolean("isMutSelect", false);
		mInflater = LayoutInflater.from(context);
	}   

	public int getCount() {
		return mDate.size();
	}

	public Object getItem(int position) {
		return mDate.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_item, null);
			holder = new ViewHolder();
			holder.icon = ((ImageView) convertView.findViewById(R.id.device_icon));
			holder.name = ((TextView) convertView
					.findViewById(R.id.device_item_desc));
			holder.checkIcon = ((ImageView) convertView
					.findViewById(R.id.device_arrow));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommonItem item = mDate.get(position);
		// A recycled row may still show the check mark of the item it held before, so the mark is
		// hidden first and shown again only when needed.
		holder.checkIcon.setVisibility(View.GONE);

		if (mShowLeftIcon) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		if (mIsMutSelect) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.checkIcon.setImageResource(R.drawable.localfile_selected_tag_s);
			// The selected state, not a different image, tells checked rows from unchecked ones in
			// multi-select mode.
			holder.checkIcon.setSelected(item.isChecked());
		} else {
			if (item.isChecked()) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.checkIcon.setImageResource(R.drawable.door_palyback_body_choose_h);
			}
		}

		holder.name.setText(item.getTitle());
		return convertView;
	}
	
	public void onSaveInstanceState(Bundle outState){
	}

	class ViewHolder {
		TextView name;
		ImageView icon;
		ImageView checkIcon;
	}
	
	/**
	 * Returns the positions of the checked items in list order, for example [0, 2] when the first
	 * and third items are checked.
	 */
	public ArrayList<Integer> getSeletedList(){
		ArrayList<Integer> seletedList = new ArrayList<Integer>();
		for (int i = 0; i < mDate.size(); i++) {
			if(mDate.get(i).isChecked()){
				seletedList.add(i);
			}
		}
		return seletedList;
	}
	
	/**
	 * Flips one item's checked flag and redraws, so tapping the same row twice returns it to its
	 * first state.
	 */
	public void changeItemSelect(int position){
		CommonItem item  = mDate.get(position);
		item.setChecked(!item.isChecked());
		notifyDataSetChanged();
	}
	
	public boolean isItemSelected(int position){
		CommonItem item  = mDate.get(position);
		return item.isChecked();
	}
	
	public void changeAllSelect(boolean checked){
		for(CommonItem item : mDate){
			item.setChecked(checked);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true for an empty list, since no item is found unchecked.
	 */
	public boolean isAllSelected(){
		boolean isAllSelected = true;
		for(CommonItem item : mDate){
			if(!item.isChecked()){
				isAllSelected = false;
				break;
			}
		}
		return isAllSelected;
	}

}
