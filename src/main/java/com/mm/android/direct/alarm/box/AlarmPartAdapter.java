/*
 * Binds a list of AlarmPart records into RecyclerView rows, inflating either a grid or a list row
 * layout depending on the mode set before holders are created. setData copies the given parts into
 * the adapter's own list and refreshes every row. onBindViewHolder then derives each row's icon,
 * selected state, online/offline label and status badge from the part's type, enable flag, state
 * flag and power flag. Taps on a row are forwarded, with the bound part, to the listener
 * registered through setListener, if there is one.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.AlarmPart;

import java.util.ArrayList;
import java.util.List;

class AlarmPartAdapter extends RecyclerView.Adapter<AlarmPartAdapter.AlarmPartHolder>{

	private LayoutInflater mInflater;
	/**
	 * The adapter owns this list, and setData empties and refills it, so later changes to the
	 * caller's list do not alter the rows shown.
	 */
	private List<AlarmPart> mData = new ArrayList<AlarmPart>();
	/**
	 * 0 selects the grid row layout and any other value selects the list layout; see
	 * onCreateViewHolder.
	 */
	private int mMode = 0;
	private Context mContext;
	private Resources mResources;
	public AlarmPartAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mResources = mContext.getResources();
	}
	
	private OnItemClickListener mListener;
	public void setListener(OnItemClickListener listener){
		mListener = listener;
	}
    public static interface OnItemClickListener{
    	void onItemClick(AlarmPart part);
    }
	
	public void setData(List<AlarmPart> list){
		mData.clear();
		mData.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * The mode is only read when a holder is created, and nothing is refreshed here, so rows that
	 * already have holders keep their old layout.
	 */
	public void setMode(int mode){
		mMode = mode;
	}
	
	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public void onBindViewHolder(AlarmPartHolder holder, int position) {
		// The part type decides both the icon and which flags count; types 5, 3 and 7 are judged
		// by the enable flag alone.
		final AlarmPart part = mData.get(position);
		// These null checks let one binding serve both row layouts, because a view missing from
		// the inflated layout leaves its holder field null.
		if(holder.stateImg != null){
			if(part.getPartType() == 5){
				holder.stateImg.setImageResource(R.drawable.alarm_body_siren);
				if(part.isEnable()){
					holder.stateImg.setSelected(true);
				}else {
					holder.stateImg.setSelected(false);
				}
			}else if(part.getPartType() == 3){
				holder.stateImg.setImageResource(R.drawable.alarm_body_control);
				if(part.isEnable()){
					holder.stateImg.setSelected(true);
				}else {
					holder.stateImg.setSelected(false);
				}
			}else if(part.getPartType() == 7){
				holder.stateImg.setImageResource(R.drawable.alarm_body_panicbtn_selector);
				if(part.isEnable()){
					holder.stateImg.setSelected(true);
				}else {
					holder.stateImg.setSelected(false);
				}
			}else {
				if(part.getPartType() == 4){
					holder.stateImg.setImageResource(R.drawable.alarm_body_door);
				}else if(part.getPartType() == 6){
					holder.stateImg.setImageResource(R.drawable.alarm_body_infra_red);
				}else{
					holder.stateImg.setImageResource(R.drawable.alarm_body_pir);
				}
				if(part.isEnable() && part.getState()){
					holder.stateImg.setSelected(true);
				}else{
					holder.stateImg.setSelected(false);
				}
			}
		}
		if(holder.locationText != null){
			holder.locationText.setText(part.getName());
		}
		// The label follows the same rules as the icon's selected state, so a selected icon always
		// pairs with the online text and its colour.
		if(holder.defendText != null){
			if(part.getPartType() == 5){
				if(part.isEnable()){
					holder.defendText.setText(mResources.getString(R.string.part_state_online));
					holder.defendText.setTextColor(Color.parseColor("#8B8B8B"));
				}else{
					holder.defendText.setText(mResources.getString(R.string.part_state_offline));
					holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
				}
			}else if(part.getPartType() == 3){
				if(part.isEnable()){
					holder.defendText.setText(mResources.getString(R.string.part_state_online));
					holder.defendText.setTextColor(Color.parseColor("#8B8B8B"));
				}else{
					holder.defendText.setText(mResources.getString(R.string.part_state_offline));
					holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
				}
			}else if(part.getPartType() == 7){
				if(part.isEnable()){
					holder.defendText.setText(mResources.getString(R.string.part_state_online));
					holder.defendText.setTextColor(Color.parseColor("#8B8B8B"));
				}else{
					holder.defendText.setText(mResources.getString(R.string.part_state_offline));
					holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
				}
			}else {
				if(part.isEnable() && part.getState()){
					holder.defendText.setText(mResources.getString(R.string.part_state_online));
					holder.defendText.setTextColor(Color.parseColor("#8B8B8B"));
				}else{
					holder.defendText.setText(mResources.getString(R.string.part_state_offline));
					holder.defendText.setTextColor(Color.parseColor("#FF7C73"));
				}
			}
		}
		// A disabled part shows the offline badge. An enabled part shows the low-power badge only
		// when its power flag is set; otherwise the badge is hidden but still takes up its space.
		if(holder.stateTagImg != null){
			if(part.isEnable()){
				if(part.getPowerState()){
					holder.stateTagImg.setImageResource(R.drawable.alarmlist_body_lowpower);
					holder.stateTagImg.setVisibility(View.VISIBLE);
				}else{
					holder.stateTagImg.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.stateTagImg.setImageResource(R.drawable.alarmlist_body_offline);
				holder.stateTagImg.setVisibility(View.VISIBLE);
			}
		}
		// This is the same badge logic for the second tag view, except that a hidden badge is GONE
		// and frees its space in the layout.
		if(holder.stateTagImg1 != null){
			if(part.isEnable()){
				if(part.getPowerState()){
					holder.stateTagImg1.setImageResource(R.drawable.alarmlist_body_lowpower);
					holder.stateTagImg1.setVisibility(View.VISIBLE);
				}else{
					holder.stateTagImg1.setVisibility(View.GONE);
				}
			}else {
				holder.stateTagImg1.setImageResource(R.drawable.alarmlist_body_offline);
				holder.stateTagImg1.setVisibility(View.VISIBLE);
			}
		}
		// The click listener is set on every bind and captures this position's part, so a recycled
		// row reports the item it currently shows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onItemClick(part);
				}
			}
		});
	}

	@Override
	public AlarmPartHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		if(mMode == 0){
			view = mInflater.inflate(R.layout.alarm_gridview_item, parent, false);
		}else{
			view = mInflater.inflate(R.layout.alarm_listview_item, parent, false);
		}
		AlarmPartHolder holder = new AlarmPartHolder(view);
		return holder;
	}
	
	/**
	 * Views are looked up once per inflated row; ids absent from the chosen layout stay null and
	 * are skipped during binding.
	 */
	class AlarmPartHolder extends RecyclerView.ViewHolder{
		ImageView stateImg;
		TextView locationText;
		TextView defendText;
		ImageView stateTagImg;
		ImageView stateTagImg1;

		public AlarmPartHolder(View itemView) {
			super(itemView);
			stateImg = itemView.findViewById(R.id.state_img);
			locationText = itemView.findViewById(R.id.location_text);
			defendText = itemView.findViewById(R.id.defend_text);
			stateTagImg = itemView.findViewById(R.id.state_tagimg);
			stateTagImg1 = itemView.findViewById(R.id.state_tagimg1);
		}
	}

	
}
