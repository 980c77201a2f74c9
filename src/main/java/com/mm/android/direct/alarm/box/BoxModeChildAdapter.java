/*
 * Supplies ListView rows for an alarm box's parts, each showing the part name and a switch for
 * whether the part is enabled in the current mode. updateData takes the caller's list by
 * reference, together with the mode. Tapping a switch flips it and writes the new mode state
 * straight into that part, so the caller sees the edits through the same list or through
 * getChilds.
 */
package com.mm.android.direct.alarm.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.AlarmPart;

import java.util.ArrayList;

public class BoxModeChildAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<AlarmPart> mList;
	private LayoutInflater mInflater;
	AlarmBoxHelper.AlarmBoxMode mMode;
	public BoxModeChildAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	public void updateData(ArrayList<AlarmPart> list, AlarmBoxHelper.AlarmBoxMode mode){
		mList=list;
		// A null list becomes an empty one so that getCount and getView never dereference null.
		if(mList==null){
			mList=new ArrayList<AlarmPart>();
		}
		mMode=mode;
		notifyDataSetChanged();
	}
	public ArrayList<AlarmPart> getChilds(){
		return mList;
	}
	class ViewHolder {
		ImageView swithcImage;
		ImageView frontImage;
		TextView childName;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup paret) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.device_item, null);
			viewHolder.frontImage = (ImageView) convertView
					.findViewById(R.id.device_icon);
			viewHolder.childName = (TextView) convertView
					.findViewById(R.id.device_item_desc);
			viewHolder.swithcImage = (ImageView) convertView
					.findViewById(R.id.device_arrow);
			// Layout params are adjusted only when a row is inflated; recycled rows reuse the
			// tagged holder and skip this step.
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)viewHolder.swithcImage.getLayoutParams();
			params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
			params.rightMargin=mContext.getResources().getDimensionPixelSize(R.dimen.control_view_padding);
			viewHolder.swithcImage.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.childName.setText(mList.get(pos).getName());
		viewHolder.swithcImage.setImageResource(R.drawable.common_body_switch);
		// The switch state is recomputed from the part on each bind, so a recycled row never keeps
		// the previous row's toggle.
		viewHolder.swithcImage.setSelected(AlarmBoxHelper.isAlarmPartEnableInMode(mMode, mList.get(pos)));
		viewHolder.frontImage.setVisibility(View.GONE);
		final ViewHolder holder = viewHolder;
		// The listener is replaced on every bind and captures this pos, so it writes to the part
		// the row now shows.
		viewHolder.swithcImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.swithcImage.setSelected(!holder.swithcImage.isSelected());
				// The stored value is derived by AlarmBoxHelper from the mode, the part and the
				// new switch state.
				mList.get(pos).setModeState(AlarmBoxHelper.convertModeToNum(mMode, mList.get(pos), holder.swithcImage.isSelected()));
				
			}
		});

		return convertView;
	}

}
