/*
 * Shows a drop-down popup that lists a device's alarm outputs and lets the user change each one on
 * the device. The window is the callback of the shared AlarmOutModule, so the flow is
 * asynchronous. showPopWindow first asks for trigger modes. That answer either builds rows with
 * auto, manual and off choices or, on one return code, starts a plain on/off state query whose
 * answer builds rows with a switch icon. Each click edits a working copy of the values and sends
 * it, and only a success callback copies it into the confirmed values. setDeviceId has to run
 * before showPopWindow, or no query is sent.
 */
package com.mm.android.direct.alarmout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack {

	/**
	 * Values last confirmed by the device, one array for trigger-mode rows and one for on/off
	 * rows; each is replaced by the array that a successful query returns.
	 */
	private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
	private ALARM_CONTROL[] mAlarmControls;
	/**
	 * Working copies that a click edits and sends. They are rebuilt from the confirmed arrays
	 * before each edit, so only the clicked change is sent, and they are copied into the confirmed
	 * arrays when the device accepts the change.
	 */
	private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;
	private ALARM_CONTROL[] mTempAlarmControls;
	
	/**
	 * Switch icon of the latest on/off click; onIOContril flips this icon, so each reply is
	 * applied to the most recently clicked row.
	 */
	private ImageView mCurCheckBox;


	/**
	 * Container in the inflated popup that receives one row per stored alarm channel.
	 */
	private LinearLayout mParent;

	private Context mContext;

	private PopupWindow mPopWindow;

	private int mDeviceId;

	private Device mDevice;
	
	/**
	 * Tells the owner when the popup closes and when a query answer arrives, whether or not it
	 * succeeded.
	 */
	public interface AlarmOutCallBack {
		void onDismiss();
		void onResult();
        
    }
	
	private AlarmOutCallBack mListener;
	
	public void setDismissListener(AlarmOutCallBack mListener) {
		this.mListener = mListener;
	}

	/**
	 * Registers this instance as the callback of the shared AlarmOutModule, so query and set
	 * answers for alarm outputs arrive in the methods below.
	 */
	public AlarmPopWindow(Context ctx) {
		mContext = ctx;
		AlarmOutModule.instance().setCallback(this);
	}
	
	/**
	 * Caches the Device looked up by id; if none is found, showPopWindow returns false.
	 */
	public void setDeviceId(int devid) {
		mDeviceId = devid;
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
	}

	/**
	 * Returns false when there is no context, or when no device was found for the id. In the
	 * second case the empty window is already showing and no query is sent. Rows are added later
	 * by the query callbacks.
	 */
	public boolean showPopWindow(View anchor, int width, int height, int x ,int y) {
		
		if (null == mContext) {
			return false;
		}
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.alarm_list, null);
		
		mParent = (LinearLayout)(view.findViewById(R.id.alarm_layout));
		
		mPopWindow = new PopupWindow(view, width, height);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setFocusable(true);
		mPopWindow.update();
		mPopWindow.showAsDropDown(anchor,x,y);
		
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(mListener != null)
				{
					mListener.onDismiss();
				}
			}
		});
		
		if(mDevice == null) {
			return false;
		}
		// onQueryAlarmTriggerMode either builds the rows from this answer or falls back to
		// queryStates.
		AlarmOutModule.instance().queryAlarmOutMode(mDevice);
		
		return true;
	}
	
	/**
	 * Closes the popup only if it was created and is still showing, so repeated calls do nothing.
	 */
	public void dismiss() {
		if (mPopWindow!= null && mPopWindow.isShowing() ) {
			mPopWindow.dismiss();
		}
	}
	
	/**
	 * Sends an on/off change for one output. The current state is read from the working copy
	 * before that copy is rebuilt from the confirmed values, and then only the clicked entry is
	 * flipped. Example: confirmed states [1, 0] and a click on row 1 send [1, 1]. A state other
	 * than 0 or 1 is sent unchanged.
	 */
	private void checkBoxClick(ImageView imageView,int position) {
		mCurCheckBox = imageView;
		int state = mTempAlarmControls[position].state;
		for (int i = 0; i < mTempAlarmControls.length; i++) {
			mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
		}
		// Toggle the clicked output between off (0) and on (1)
		switch (state) {
			case 0:
				mTempAlarmControls[position].state = 1;
				break;
			case 1:
				mTempAlarmControls[position].state = 0;
				break;
			default:
				break;
		}
		// The icon is not switched here; onIOContril flips it once the device answers.
		AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
	}
	
	/**
	 * Sends a trigger-mode change by rebuilding the working copy from the confirmed modes, setting
	 * the clicked channel to mode (2 auto, 1 manual, 0 off) and sending the whole array. Example:
	 * confirmed [2, 0] and Manual on row 0 send [1, 0].
	 */
	private void checkBoxClick(int position,int mode) {
		for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
			mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
		}
		
		mTempAlarmTriggerModes[position].mode = (short)mode;
		AlarmOutModule.instance().setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
	}

	/**
	 * Modal message dialog; its only button also closes the popup.
	 */
	private void showMyDialog(String message, boolean blockCancel) {

		new AlertDialog.Builder(mContext)
			.setTitle(R.string.common_msg_title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			}).show();
	}

	/**
	 * Builds on/off rows from the state query. A successful but empty answer closes the popup with
	 * a short notice, and any non-zero code shows an error dialog.
	 */
	@Override
	public void onQueryStates(int retCode,ALARM_CONTROL[] alarmControls) {
		// onResult fires before the return code is checked, so the owner also hears of failures.
		if(mListener != null)
		{
			mListener.onResult();
		}
			
		if (retCode == 0) {
			if (!(alarmControls.length > 0)) {
				mPopWindow.dismiss();
				Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
				return;
			}
			List<AlarmChannel> listalarmChannle = new ArrayList<AlarmChannel>();
			mAlarmControls = alarmControls;
			// The working copy starts equal to the confirmed states, so the first click reads the
			// right state.
			mTempAlarmControls = new ALARM_CONTROL[mAlarmControls.length];
			for (int i = 0; i < mAlarmControls.length; i++) {
				mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			}
			for (int i = 0; i < mAlarmControls.length; i++) {
				AlarmChannel alarmChannel = new AlarmChannel();
				alarmChannel.setNum(mAlarmControls[i].index);
				alarmChannel.setState(mAlarmControls[i].state);
				listalarmChannle.add(alarmChannel);
			}
			// Stores the states as channels of this device, then reads them back to get the name
			// shown on each row.
			AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, listalarmChannle, mContext.getString(R.string.remote_alarm_out));
			List<AlarmChannel> AlarmChannelList = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
			if(AlarmChannelList != null)
			{
				for(int i=0;i<AlarmChannelList.size();i++)
				{
					final RelativeLayout item = (RelativeLayout) View.inflate(mContext, R.layout.alarm_item, null);
					// position is the row index in the stored channel list and is used directly as
					// an index into the control arrays, so that list has to follow the order of
					// the array the device returned.
					final int position = i;
					((TextView)item.findViewById(R.id.device_alarm_name)).setText(AlarmChannelList.get(i).getName());
					ImageView imageView = ((ImageView)item.findViewById(R.id.device_push_icon));
					imageView.setVisibility(View.VISIBLE);
					if (AlarmChannelList.get(i).getState() == 1) {
						// The drawable id is kept as the tag so onIOContril can tell which way to
						// flip the icon.
						imageView.setTag(R.drawable.common_body_switchon_n);
						imageView.setImageResource(R.drawable.common_body_switchon_n);
					} else {
						imageView.setTag(R.drawable.common_body_switchoff_n);
						imageView.setImageResource(R.drawable.common_body_switchoff_n);
					}
					imageView.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
							checkBoxClick((ImageView)v,position);
						}
					});
					// Tapping anywhere on the row acts like tapping its icon.
					item.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final ImageView imageView = ((ImageView)item.findViewById(R.id.device_push_icon));
							checkBoxClick(imageView,position);
						}
					});
					
				    if (mParent != null)
				    {
				    	mParent.addView(item);
				    }
				}
			}
		} else {
			showMyDialog(ErrorHelper.getError(20003, mContext), true);
		}
	}

	/**
	 * Answer to ioControl. On failure the working copy is reset to the confirmed states and the
	 * icon stays as it was. On success the last clicked icon is flipped and the working copy
	 * becomes the confirmed state. Answers that arrive after the popup has closed are ignored.
	 */
	@Override
	public void onIOContril(int retCode,ALARM_CONTROL[] alarmControls) {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			if (retCode != 0) {
				/** 恢复数据*/
				Toast.makeText(mContext, ErrorHelper.getError(20004, mContext), Toast.LENGTH_SHORT).show();
				for (int i = 0; i < mAlarmControls.length; i++) {
					mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
				}
				return;
			}
			// The tag set when the row was built, or by an earlier flip, says which image is
			// showing now.
			switch ((Integer)mCurCheckBox.getTag()) {
				case R.drawable.common_body_switchon_n:
					mCurCheckBox.setTag(R.drawable.common_body_switchoff_n);
					mCurCheckBox.setImageResource(R.drawable.common_body_switchoff_n);
					break;
				case R.drawable.common_body_switchoff_n:
					mCurCheckBox.setTag(R.drawable.common_body_switchon_n);
					mCurCheckBox.setImageResource(R.drawable.common_body_switchon_n);
					break;
				default:
					break;
			}
			for (int i = 0; i < mTempAlarmControls.length; i++) {
				mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
			}
		}
	}
	
	/**
	 * When the fallback code is returned, this method exits before onResult, so in that case the
	 * owner hears only from onQueryStates.
	 */
	@Override
	public void onQueryAlarmTriggerMode(int retCode,
			TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
		// On this return code, fall back to querying the plain on/off states
		if (retCode == -2147483569) {
			AlarmOutModule.instance().queryStates(mDevice);
			return;
		}
		if(mListener != null)
		{
			mListener.onResult();
		}

		if (retCode == 0) {
			if (!(alarmTriggerModes.length > 0)) {
				mPopWindow.dismiss();
				Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
				return;
			}
			List<AlarmChannel> listalarmChannle = new ArrayList<AlarmChannel>();
			mAlarmTriggerModes = alarmTriggerModes;
			// The working copy starts equal to the confirmed modes, so each click edits only the
			// channel it belongs to.
			mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmTriggerModes.length];
			for (int i = 0; i < mAlarmTriggerModes.length; i++) {
				mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
			}
			for (int i = 0; i < mAlarmTriggerModes.length; i++) {
				AlarmChannel alarmChannel = new AlarmChannel();
				alarmChannel.setNum(mAlarmTriggerModes[i].index);
				alarmChannel.setState(mAlarmTriggerModes[i].mode);
				listalarmChannle.add(alarmChannel);
			}
			AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, listalarmChannle, mContext.getString(R.string.remote_alarm_out));
			List<AlarmChannel> AlarmChannelList = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
			if(AlarmChannelList != null)
			{
				for(int i=0;i<AlarmChannelList.size();i++)
				{
					final View item = View.inflate(mContext, R.layout.alarm_item, null);
					final int position = i;
					((TextView)item.findViewById(R.id.device_alarm_name)).setText(AlarmChannelList.get(i).getName());
					
					final TextView triggerAutoMode = ((TextView)item.findViewById(R.id.device_alarm_trigger_auto));
					final TextView triggerManualMode = ((TextView)item.findViewById(R.id.device_alarm_trigger_manual));
					final TextView triggerOffMode = ((TextView)item.findViewById(R.id.device_alarm_trigger_off));

					// Both row kinds inflate alarm_item, and each path makes its own controls
					// visible here. A stored state outside 0 to 2 leaves no choice selected.
					triggerOffMode.setVisibility(View.VISIBLE);
					triggerAutoMode.setVisibility(View.VISIBLE);
					triggerManualMode.setVisibility(View.VISIBLE);

					// Trigger modes: 2 = auto, 1 = manual, 0 = off
					if (AlarmChannelList.get(i).getState() == 2) {
						triggerAutoMode.setSelected(true);
						triggerManualMode.setSelected(false);
						triggerOffMode.setSelected(false);
					} else if (AlarmChannelList.get(i).getState() == 1) {
						triggerAutoMode.setSelected(false);
						triggerManualMode.setSelected(true);
						triggerOffMode.setSelected(false);
					} else if (AlarmChannelList.get(i).getState() == 0) {
						triggerAutoMode.setSelected(false);
						triggerManualMode.setSelected(false);
						triggerOffMode.setSelected(true);
					}

					triggerAutoMode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The selection changes before the device answers. A failed set moves
							// it back to the modes the device returned.
							triggerAutoMode.setSelected(true);
							triggerManualMode.setSelected(false);
							triggerOffMode.setSelected(false);
							checkBoxClick(position, 2);
						}
					});
					triggerManualMode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							triggerAutoMode.setSelected(false);
							triggerManualMode.setSelected(true);
							triggerOffMode.setSelected(false);
							checkBoxClick(position, 1);
						}
					});
					triggerOffMode.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							triggerAutoMode.setSelected(false);
							triggerManualMode.setSelected(false);
							triggerOffMode.setSelected(true);
							checkBoxClick(position, 0);
						}
					});

					if (mParent != null) {
						mParent.addView(item);
					}
				}
			}
		} else {
			showMyDialog(ErrorHelper.getError(20003, mContext), true);
		}
	}
	
	/**
	 * Answer to setAlarmTriggerMode. On failure both arrays take the modes carried by the answer
	 * and the rows are redrawn from them. On success the working copy becomes the confirmed modes.
	 * Answers that arrive after the popup has closed are ignored.
	 */
	@Override
	public void onSetAlarmTriggerMode(int retCode, TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
		if (mPopWindow != null && mPopWindow.isShowing()) {
			if (retCode != 0) {
				/** 恢复数据*/
				Toast.makeText(mContext, ErrorHelper.getError(20004, mContext), Toast.LENGTH_SHORT).show();
				for (int i = 0; i < mAlarmTriggerModes.length; i++) {
					// The loop runs over the length of the current array, so the returned array
					// has to be at least that long.
					mAlarmTriggerModes[i] = CloneUtils.clone(alarmTriggerModes[i]);
					mTempAlarmTriggerModes[i] = CloneUtils.clone(alarmTriggerModes[i]);
				}
				refreshTriggerModes();
				return;
			}
			for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
				mAlarmTriggerModes[i] = CloneUtils.clone(mTempAlarmTriggerModes[i]);
			}
		}
	}

	/**
	 * Redraws each row's selection from the confirmed modes, pairing child i of the container with
	 * mode i and stopping at the smaller of the two counts.
	 */
	private void refreshTriggerModes() {
		if (mParent == null) {
			return;
		}
		for (int i = 0; i < mParent.getChildCount() && i < mAlarmTriggerModes.length; i++) {
			View item = mParent.getChildAt(i);
			int mode = mAlarmTriggerModes[i].mode;
			item.findViewById(R.id.device_alarm_trigger_auto).setSelected(mode == 2);
			item.findViewById(R.id.device_alarm_trigger_manual).setSelected(mode == 1);
			item.findViewById(R.id.device_alarm_trigger_off).setSelected(mode == 0);
		}
	}
}
