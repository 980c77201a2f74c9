/*
 * Shows the alarm output channels of one device and lets the user change them on the device
 * through AlarmOutModule. The "alarmstate" intent extra picks one of two modes: an on/off switch
 * per channel, or a choice of auto, manual or off trigger mode. Each array pair holds the last
 * confirmed values and a working copy. A click clones the confirmed array into the working copy,
 * edits one entry and sends the whole copy. The module answers through the callbacks: on success
 * they store the values in AlarmChannelManager, reload the rows and redraw; on failure they reset
 * the working copy and show an error.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.Activity;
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
	/**
	 * Mode selector: only the exact string "alarmstate" picks switch mode, and any other value
	 * picks trigger-mode editing.
	 */
	private String mAlarmState;
	/**
	 * The adapter reads this field on every call, so replacing the list after a refresh takes
	 * effect without a new adapter.
	 */
	private List<AlarmChannel> mAlarmItems = new ArrayList<AlarmChannel>();
	private myAdapter mAdapter;
	private int mDeviceId;
	/**
	 * Last confirmed switch states, one per row in row order; these are built only in switch mode
	 * and stay null in trigger mode.
	 */
	private ALARM_CONTROL[] mAlarmControls;
	private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
	/**
	 * Working copy sent with ioControl; rebuilt from the confirmed array before every send and
	 * after a failed one.
	 */
	private ALARM_CONTROL[] mTempAlarmControls;
	private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;
	private Device mDevice;
	/**
	 * Blocks a second rename dialog until onActivityResult clears it.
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
		// The module reports to this screen only between onResume and onPause.
		AlarmOutModule.instance().setCallback(this);
	}

	@Override
	protected void onPause() {
		AlarmOutModule.instance().setCallback(null);
		super.onPause();
	}
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cleared for any result, including a cancelled dialog, so the name can be edited again.
		mIsOpenDialog = false;
		// 102 is the rename dialog; on OK the current confirmed values go through refresh, which
		// rewrites them and reloads the rows from AlarmChannelManager.
		if (requestCode == 102) {
			if (resultCode == Activity.RESULT_OK) {
				if (mAlarmState.equals("alarmstate")) {
					refresh(mAlarmControls);
				} else {
					refresh(mAlarmTriggerModes);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Row taps do nothing here; the name, switch and mode views inside each row carry their
		// own listeners.
		super.onListItemClick(l, v, position, id);
	}

	private void InitData() {
        // -1 when the extra is missing.
        mDeviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
        // Requires both the "alarmstate" extra and the serialized channel list, since the equals
        // and size calls below dereference them.
        mAlarmState = getIntent().getStringExtra("alarmstate");
		Bundle bundle = getIntent().getExtras();
        mAlarmItems = (List<AlarmChannel>) bundle
				.getSerializable("alarmout_channel");

		// Each row becomes one control with index set to the channel number and state or mode set
		// to the stored state, narrowed to short. At first both arrays hold the same objects; they
		// diverge once checkBoxClick fills the working array with clones.
		if (mAlarmState.equals("alarmstate")) {
			mAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			mTempAlarmControls = new ALARM_CONTROL[mAlarmItems.size()];
			for (int i = 0; i < mAlarmItems.size(); i++) {
				ALARM_CONTROL control = new ALARM_CONTROL();
				control.index = (short) mAlarmItems.get(i).getNum();
				control.state = (short) mAlarmItems.get(i).getState();
				mAlarmControls[i] = control;
				mTempAlarmControls[i] = control;
			}
		} else {
			mAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems.size()];
			mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[mAlarmItems.size()];
			for (int i = 0; i < mAlarmItems.size(); i++) {
				TRIGGER_MODE_CONTROL control = new TRIGGER_MODE_CONTROL();
				control.index = (short) mAlarmItems.get(i).getNum();
				control.mode = (short) mAlarmItems.get(i).getState();
				mAlarmTriggerModes[i] = control;
				mTempAlarmTriggerModes[i] = control;
			}
		}

	}

	private void InitUI() {
		ImageView leftbutton = (ImageView) findViewById(R.id.title_left_image);
		leftbutton.setBackgroundResource(R.drawable.title_btn_back);
		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView lab_back = (TextView) findViewById(R.id.title_center);
		lab_back.setText(R.string.fun_alarm_out);

		mAdapter = new myAdapter(this, R.layout.alarm_activity_item,
				mAlarmItems);
		setListAdapter(mAdapter);
	}

	/**
	 * Converts each entry to an AlarmChannel (index to number, mode to state), saves them for the
	 * device, then reloads mAlarmItems and redraws.
	 */
	private void refresh(TRIGGER_MODE_CONTROL[] data) {
		List<AlarmChannel> lists = new ArrayList<AlarmChannel>();
		for (int i = 0; i < data.length; i++) {
			AlarmChannel cha = new AlarmChannel();
			cha.setNum(data[i].index);
			cha.setState(data[i].mode);
			lists.add(cha);
		}

        AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, lists, getString(R.string.remote_alarm_out));
		mAlarmTriggerModes = data;
		// Empties the old list object before the field is replaced with the freshly loaded list.
		mAlarmItems.clear();
        mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		mAdapter.notifyDataSetInvalidated();

		// The confirmed entries, now in the array passed as data, end up replaced by clones of the
		// working entries, which after a send are the values sent. The working array sets the loop
		// length, so both arrays need one entry per row.
		for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
			mAlarmTriggerModes[i] = CloneUtils.clone(mTempAlarmTriggerModes[i]);
		}
	}

	/**
	 * Same steps as the trigger-mode refresh, using state instead of mode.
	 */
	private void refresh(ALARM_CONTROL[] data) {
		List<AlarmChannel> lists = new ArrayList<AlarmChannel>();
		for (int i = 0; i < data.length; i++) {
			AlarmChannel cha = new AlarmChannel();
			cha.setNum(data[i].index);
			cha.setState(data[i].state);
			lists.add(cha);
		}

		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, lists, getString(R.string.remote_alarm_out));
		
		mAlarmControls = data;
		mAlarmItems.clear();
        mAlarmItems = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
		mAdapter.notifyDataSetInvalidated();

		for (int i = 0; i < mTempAlarmControls.length; i++) {
			mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
		}
	}

	/**
	 * The row position, not the channel number, goes as channel_id.
	 */
	private void mdyAlarmOutChannelName(int position) {
		if (!mIsOpenDialog) {
			Intent intent = new Intent();
			intent.putExtra("type", 2);
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("channel_id", position);
			intent.setClass(getApplicationContext(), DialogActivity.class);
			startActivityForResult(intent, 102);
			mIsOpenDialog = true;
		}
	}
    
    /**
     * For example, tapping Manual on row 3 clones all confirmed modes, sets copy[3].mode to 1 and
     * sends the full array; mAlarmTriggerModes stays unchanged until onSetAlarmTriggerMode reports
     * success.
     */
    private void checkBoxClick(int channel, int val) {
        for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
            mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
        }

        mTempAlarmTriggerModes[channel].mode = (short) val;

        AlarmOutModule.instance().setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
    }

	private void checkBoxClick(ImageView iv, int position) {
		// State 0 sends 1 and state 1 sends 0; any other value is sent unchanged. The icon changes
		// only when a successful reply refreshes the list.
		int val = mAlarmControls[position].state;

		for (int i = 0; i < mTempAlarmControls.length; i++) {
			mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
		}

		switch (val) {
		case 0:
			mTempAlarmControls[position].state = 1;
			break;

		case 1:
			mTempAlarmControls[position].state = 0;
			break;
		}
		AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
	}

	/**
	 * Binds rows straight from the activity's mAlarmItems; the list passed to the constructor is
	 * not kept.
	 */
	private class myAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int resource,
				List<AlarmChannel> objects) {
			mInflater = LayoutInflater.from(context);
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			View view = convertView;
			// Inflates and caches the row's views on first use; recycled rows reuse the holder
			// stored in the tag.
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(mResouce, null);
				holder.alarmName = (TextView) view
						.findViewById(R.id.device_alarm_name);

				holder.triggerAutoMode = (TextView) view
						.findViewById(R.id.device_alarm_trigger_auto);
				holder.triggerManualMode = (TextView) view
						.findViewById(R.id.device_alarm_trigger_manual);
				holder.triggerOffMode = (TextView) view
						.findViewById(R.id.device_alarm_trigger_off);

				holder.deviceIcon = (ImageView) view
						.findViewById(R.id.device_push_icon);
				view.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.alarmName.setText(mAlarmItems.get(position).getName());
			holder.alarmName.setHint(String.valueOf(mAlarmItems.get(position).getNum()));

			// In switch mode the icon shows state 1 as on and anything else as off, and its tag
			// records which. Listeners are attached again on every bind, so a recycled view acts
			// on its current position.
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
					@Override
					public void onClick(View v) {
						checkBoxClick((ImageView) v, position);
					}
				});
			} else {
				holder.triggerAutoMode.setVisibility(View.VISIBLE);
				holder.triggerManualMode.setVisibility(View.VISIBLE);
				holder.triggerOffMode.setVisibility(View.VISIBLE);
			}

			// States 2, 1 and 0 select auto, manual and off. Other values keep the previous
			// selection, which on a recycled view comes from its last row.
			if (mAlarmItems.get(position).getState() == 2) {
				holder.triggerAutoMode.setSelected(true);
                holder.triggerManualMode.setSelected(false);
                holder.triggerOffMode.setSelected(false);
			}
			else if (mAlarmItems.get(position).getState() == 1) {
				holder.triggerAutoMode.setSelected(false);
                holder.triggerManualMode.setSelected(true);
                holder.triggerOffMode.setSelected(false);
			}
			else if (mAlarmItems.get(position).getState() == 0) {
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
            
            // The mode buttons mark their selection at once, before the device answers; a failed
            // reply redraws from the stored states.
            final ViewHolder tmpHolder = holder;
			holder.triggerAutoMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tmpHolder.triggerAutoMode.setSelected(true);
                    tmpHolder.triggerManualMode.setSelected(false);
                    tmpHolder.triggerOffMode.setSelected(false);
					checkBoxClick(position, 2);
				}
			});

			holder.triggerManualMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tmpHolder.triggerAutoMode.setSelected(false);
                    tmpHolder.triggerManualMode.setSelected(true);
                    tmpHolder.triggerOffMode.setSelected(false);
					checkBoxClick(position, 1);
				}
			});

			holder.triggerOffMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    tmpHolder.triggerAutoMode.setSelected(false);
                    tmpHolder.triggerManualMode.setSelected(false);
                    tmpHolder.triggerOffMode.setSelected(true);
					checkBoxClick(position, 0);
				}
			});

			return view;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is inflated.
		 */
		class ViewHolder {
			TextView alarmName;
			TextView triggerAutoMode;
			TextView triggerManualMode;
			TextView triggerOffMode;
			ImageView deviceIcon;
		}
	}
	
	@Override
	public void onIOContril(int result, ALARM_CONTROL[] data) {
		if (isFinishing()) {
			return;
		}
		if (result != 0) {
			String error = ErrorHelper.getError(20004, this);
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAlarmControls.length; i++) {
				mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
			}
			return;
		}
		refresh(data);
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] data) {
		if (isFinishing()) {
			return;
		}
		if (result != 0) {
			String error = ErrorHelper.getError(20004, this);
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			for (int i = 0; i < mAlarmTriggerModes.length; i++) {
				mTempAlarmTriggerModes[i] = CloneUtils.clone(mAlarmTriggerModes[i]);
			}
			mAdapter.notifyDataSetChanged();
			return;
		}
		refresh(data);
	}

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] data) {
		//do nothing
	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] data) {
		//do nothing
	}
	
	
}
