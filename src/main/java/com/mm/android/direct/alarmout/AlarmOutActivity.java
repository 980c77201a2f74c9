/*
 * Lists one device's alarm output channels, passed in the intent, in one of two modes. The
 * "alarmstate" mode shows on/off switches; the other mode shows auto/manual/off trigger buttons. A
 * tap clones the confirmed array into its temp twin, changes one entry and sends the whole temp
 * array through AlarmOutModule. The module's reply arrives through the callback, which is set in
 * onResume and cleared in onPause. On failure, a toast is shown and temp is reset from confirmed.
 * On success, refresh stores the values in AlarmChannelManager, reloads the list and redraws it.
 * Tapping a name opens DialogActivity for request 102, and a RESULT_OK reply reloads the list.
 */
package com.mm.android.direct.alarmout;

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
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class AlarmOutActivity extends BaseListActivity implements
		AlarmOutModule.AlarmOutCallBack {
	private int mDeviceId;
	private Device mDevice;
	/**
	 * Equal to "alarmstate" selects the on/off switch mode; any other value selects the
	 * trigger-mode buttons.
	 */
	private String mAlarmState;

	/**
	 * Each temp array holds the request being sent, and its partner holds the last confirmed
	 * values. InitData fills both with the same element objects, and every edit first replaces the
	 * temp entries with clones.
	 */
	private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;
	private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
	private ALARM_CONTROL[] mTempAlarmControls;
	private ALARM_CONTROL[] mAlarmControls;

	private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();
	private myAdapter mAdapter;

	/**
	 * Stops a second rename dialog opening before the first returns; onActivityResult clears it
	 * whatever the result.
	 */
	private boolean mIsOpenDialog = false;
	private boolean mBPreview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree);
		InitData();
		InitUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmOutModule.instance().setCallback(this);
	}

	@Override
	protected void onPause() {
		AlarmOutModule.instance().setCallback(null);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		mIsOpenDialog = false;
		// Request 102 is the rename dialog from mdyAlarmOutChannelName, and -1 is RESULT_OK.
		// Refreshing with the confirmed array rewrites the stored channels and reloads them, so
		// the new name appears.
		if (requestCode == 102 && resultCode == -1) {
			if (mAlarmState.equals("alarmstate")) {
				refresh(mAlarmControls);
			} else {
				refresh(mAlarmTriggerModes);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	private void InitData() {
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		mAlarmState = getIntent().getStringExtra("alarmstate");

		// Both arrays are sized to this list, with each entry's index taken from the channel
		// number and its state or mode from getState.
		mAlarmItems = (List<AlarmChannel>) getIntent().getExtras()
				.getSerializable("alarmout_channel");
		if (mAlarmState.equals("alarmstate")) {
			mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			mTempAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			for (int i = 0; i < mAlarmItems.size(); i++) {
				ALARM_CONTROL tempC = new ALARM_CONTROL();
				tempC.index = (short) mAlarmItems.get(i).getNum();
				tempC.state = (short) mAlarmItems.get(i).getState();
				mAlarmControls[i] = tempC;
				mTempAlarmControls[i] = tempC;
			}
		} else {
			mAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems.size()];
			mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems
					.size()];
			for (int i = 0; i < mAlarmItems.size(); i++) {
				TRIGGER_MODE_CONTROL tempT = new TRIGGER_MODE_CONTROL();
				tempT.index = (short) mAlarmItems.get(i).getNum();
				tempT.mode = (short) mAlarmItems.get(i).getState();
				mAlarmTriggerModes[i] = tempT;
				mTempAlarmTriggerModes[i] = tempT;

			}
		}
	}

	private void InitUI() {
		ImageView AlarmBack = (ImageView) findViewById(R.id.title_left_image);
		AlarmBack.setBackgroundResource(R.drawable.title_btn_back);
		AlarmBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmOutActivity.this.finish();
			}
		});

		TextView AlarmTitle = (TextView) findViewById(R.id.title_center);
		AlarmTitle.setText(R.string.fun_alarm_out);

		mAdapter = new myAdapter(this, R.layout.alarm_activity_item,
				mAlarmItems);
		setListAdapter(mAdapter);
	}

	/**
	 * getCount and getView read the mAlarmItems field, not the devInfo argument, so the list that
	 * refresh reassigns is the one drawn.
	 */
	private class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int resource, List<AlarmChannel> devInfo) {
			this.mInflater = LayoutInflater.from(context);
			mResouce = resource;
		}

		public int getCount() {
			return mAlarmItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			TextView alarmName;
			ImageView deviceIcon;

			TextView triggerAutoMode;
			TextView triggerManualMode;
			TextView triggerOffMode;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;

			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(mResouce, null);
				holder.alarmName = (TextView) v
						.findViewById(R.id.device_alarm_name);
				holder.triggerAutoMode = (TextView) v
						.findViewById(R.id.device_alarm_trigger_auto);
				holder.triggerManualMode = (TextView) v
						.findViewById(R.id.device_alarm_trigger_manual);
				holder.triggerOffMode = (TextView) v
						.findViewById(R.id.device_alarm_trigger_off);
				holder.deviceIcon = (ImageView) v
						.findViewById(R.id.device_push_icon);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			holder.alarmName.setText(mAlarmItems.get(position).getName());
			// The hint carries the channel number, which a TextView shows only when the name text
			// is empty.
			holder.alarmName.setHint(String
					.valueOf(mAlarmItems.get(position).getNum()));
			// In switch mode, state 1 shows "on" and anything else shows "off", and tapping the
			// icon toggles through checkBoxClick(ImageView, int).
			if (mAlarmState.equals("alarmstate")) {
				if (mAlarmItems.get(position).getState() == 1) {
					holder.deviceIcon.setTag("on");
					holder.deviceIcon
							.setImageResource(R.drawable.common_body_switchon_n);
				} else {
					holder.deviceIcon.setTag("off");
					holder.deviceIcon
							.setImageResource(R.drawable.common_body_switchoff_n);
				}
				holder.deviceIcon.setVisibility(View.VISIBLE);
				holder.deviceIcon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						checkBoxClick((ImageView) v, position);
					}
				});
			} else {
				holder.triggerAutoMode.setVisibility(View.VISIBLE);
				holder.triggerManualMode.setVisibility(View.VISIBLE);
				holder.triggerOffMode.setVisibility(View.VISIBLE);
			}

			// Selection follows the stored state: 2 auto, 1 manual, 0 off. Any other value leaves
			// whatever selection a recycled row already had.
			if (mAlarmItems.get(position).getState() == 2) {
				holder.triggerAutoMode.setSelected(true);
				holder.triggerManualMode.setSelected(false);
				holder.triggerOffMode.setSelected(false);
			} else if (mAlarmItems.get(position).getState() == 1) {
				holder.triggerAutoMode.setSelected(false);
				holder.triggerManualMode.setSelected(true);
				holder.triggerOffMode.setSelected(false);
			} else if (mAlarmItems.get(position).getState() == 0) {
				holder.triggerAutoMode.setSelected(false);
				holder.triggerManualMode.setSelected(false);
				holder.triggerOffMode.setSelected(true);
			}

			holder.alarmName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdyAlarmOutChannelName(position);
				}
			});

			holder.triggerAutoMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selection changes at once, before the device replies; the list is
					// redrawn only after a successful refresh.
					holder.triggerAutoMode.setSelected(true);
					holder.triggerManualMode.setSelected(false);
					holder.triggerOffMode.setSelected(false);
					checkBoxClick(position, 2);
				}
			});

			holder.triggerManualMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.triggerAutoMode.setSelected(false);
					holder.triggerManualMode.setSelected(true);
					holder.triggerOffMode.setSelected(false);
					checkBoxClick(position, 1);
				}
			});

			holder.triggerOffMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.triggerAutoMode.setSelected(false);
					holder.triggerManualMode.setSelected(false);
					holder.triggerOffMode.setSelected(true);
					checkBoxClick(position, 0);
				}
			});

			return v;
		}
	}

	/**
	 * Stores the replied modes under the remote alarm out label and makes them the confirmed
	 * array. It reloads mAlarmItems from storage and invalidates the adapter. Last, it overwrites
	 * the confirmed entries with clones of the pending temp entries, so modes needs at least as
	 * many entries as mTempAlarmTriggerModes.
	 */
	private void refresh(final TRIGGER_MODE_CONTROL[] modes) {
		List<AlarmChannel> channels = new ArrayList<AlarmChannel>();
		for (int i = 0; i < modes.length; i++) {
			AlarmChannel channel = new AlarmChannel();
			channel.setNum(modes[i].index);
			channel.setState(modes[i].mode);
			channels.add(channel);
		}

		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId,
				channels, getString(R.string.remote_alarm_out));
		mAlarmTriggerModes = modes;
		// Empties the current list object before the field is pointed at the freshly loaded one.
		mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(
				mDeviceId);
		mAdapter.notifyDataSetInvalidated();
		for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
			mAlarmTriggerModes[i] = CloneUtils.clone(mTempAlarmTriggerModes[i]);
		}

	}

	/**
	 * Same steps as the trigger-mode refresh, applied to the switch states and their confirmed and
	 * temp arrays.
	 */
	private void refresh(final ALARM_CONTROL[] controls) {
		List<AlarmChannel> channels = new ArrayList<AlarmChannel>();
		for (int i = 0; i < controls.length; i++) {
			AlarmChannel channel = new AlarmChannel();
			channel.setNum(controls[i].index);
			channel.setState(controls[i].state);
			channels.add(channel);
		}

		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId,
				channels, getString(R.string.remote_alarm_out));
		mAlarmControls = controls;
		mAlarmItems.clear();
		mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(
				mDeviceId);
		mAdapter.notifyDataSetInvalidated();
		for (int i = 0; i < mTempAlarmControls.length; i++) {
			mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
		}

	}

	private void mdyAlarmOutChannelName(int position) {
		if (!mIsOpenDialog) {
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("deviceId", mDeviceId);
			// The row position, not the channel number, is sent as "channel_id".
			intent.putExtra("channel_id", position);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 102);
			mIsOpenDialog = true;
		}
	}

	/**
	 * Rebuilds the whole request from clones of the confirmed modes and changes only one entry.
	 * For example, confirmed modes [2,1,0] with Off tapped on row 1 send [2,0,0].
	 */
	private void checkBoxClick(int index, int state) {
		for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
			mTempAlarmTriggerModes[i] = CloneUtils
					.clone((mAlarmTriggerModes[i]));
		}
		mTempAlarmTriggerModes[index].mode = (short) state;
		AlarmOutModule.instance()
				.setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
	}

	/**
	 * Toggles one switch on a cloned copy: 0 becomes 1 and 1 becomes 0, and any other state is
	 * sent unchanged. For example, states [1,0] with row 1 tapped send [1,1].
	 */
	private void checkBoxClick(ImageView icon, int position) {
		short state = mAlarmControls[position].state;
		for (int i = 0; i < mTempAlarmControls.length; i++) {
			mTempAlarmControls[i] = CloneUtils.clone((mAlarmControls[i]));
		}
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
		AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
	}

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] states) {
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] states) {

		// A reply arriving after the activity has started finishing is ignored.
		if (this.isFinishing()) {
			return;
		}

		// Any non-zero result shows error 20004 and resets the pending array from the confirmed
		// one, so the next tap starts from the last accepted states.
		if (0 != result) {
			Toast.makeText(this, ErrorHelper.getError(20004, this),
					Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAlarmControls.length; i++) {
				mTempAlarmControls[i] = CloneUtils.clone((mAlarmControls[i]));
			}

		} else {
			// On success, the states returned by the device become the stored and displayed
			// values.
			refresh(states);
		}
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] modes) {

		if (this.isFinishing()) {
			return;
		}
		// Failure handling mirrors onIOContril: an error toast, then the pending modes are reset
		// from the confirmed modes.
		if (0 != result) {
			Toast.makeText(this, ErrorHelper.getError(20004, this),
					Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAlarmTriggerModes.length; i++) {
				mTempAlarmTriggerModes[i] = CloneUtils
						.clone((mAlarmTriggerModes[i]));
			}

		} else {
			refresh(modes);
		}

	}

	@Override
	public void onQueryAlarmTriggerMode(int result,
			TRIGGER_MODE_CONTROL[] modes) {

	}
}
