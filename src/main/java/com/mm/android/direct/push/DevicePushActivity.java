/*
 * Builds a three-level tree of PushNode objects from the stored devices, their channels and the
 * push items already saved. It lists device and channel rows from that tree, with three check
 * boxes per channel. Toggling a box updates its type node and marks the device as changed, and
 * saving with nothing changed just closes. Otherwise a background thread subscribes each changed
 * device with the phone's register ID and then replaces that device's stored items. The UI thread
 * then reports success and closes, or names the devices that failed and stays open.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Push settings of the CCTV devices: per channel, which alarms (motion, tampering, alarm input)
 * are pushed to this phone. Saving sends each changed device its subscription through PushHelper
 * (the device's other push types are kept) and stores the push items.
 */
public class DevicePushActivity extends BaseActivity implements View.OnClickListener {
	/** The per-channel push types offered, in the order of the check boxes. */
	private static final String[] PUSH_TYPES = {"VideoMotion", "VideoBlind", "AlarmLocal"};
	/** How long a subscription stays valid on the device, as the motion-detect switch sends it. */
	private static final long PERIOD_OF_VALIDITY = 711573504L;
	/** The event viewer opens pushes of these items with the live view. */
	private static final int PUSH_TYPE_LIVE = 2;

	/** One node per device (id = device id), holding one node per channel (id = channel id,
	 * channelId = channel number), holding one node per push type (checked = pushed). */
	private List<PushNode> mDeviceNodes = new ArrayList<PushNode>();
	/** Device and channel nodes as the list shows them. */
	private List<PushNode> mRows = new ArrayList<PushNode>();
	/**
	 * Database ids of devices with a box toggled since the screen opened. A device toggled back to
	 * its old state is still sent again.
	 */
	private Set<Integer> mChangedDevices = new HashSet<Integer>();
	private PushAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_push_activity);
		initTitle();
		initData();
		ListView list = (ListView) findViewById(R.id.device_push_list);
		// This view is shown when there are no rows, that is, when getAllDevice(0) returns no
		// devices.
		list.setEmptyView(findViewById(R.id.device_push_empty));
		mAdapter = new PushAdapter(this);
		list.setAdapter(mAdapter);
	}

	private void initTitle() {
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setImageResource(R.drawable.title_btn_back);
		left.setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setImageResource(R.drawable.title_save_btn);
		right.setOnClickListener(this);
		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_push_config);
	}

	private void initData() {
		for (Device device : DeviceManager.instance().getAllDevice(0)) {
			// A channel number of -1 marks a device node; its own push items list holds its
			// channel nodes.
			PushNode deviceNode = new PushNode(device.getId(), device.getDeviceName(), null, -1);
			mDeviceNodes.add(deviceNode);
			mRows.add(deviceNode);
			for (Channel channel : ChannelManager.instance().getChannelsByDid(device.getId())) {
				PushNode channelNode = new PushNode(channel.getId(), channel.getName(), null, channel.getNum());
				for (String type : PUSH_TYPES) {
					// Type nodes share the channel's id and number and carry the type string.
					// Their order follows PUSH_TYPES, which subscribe and getView rely on by
					// index.
					PushNode typeNode = new PushNode(channel.getId(), type, type, channel.getNum());
					// A box starts checked when a push item of that type is already stored for the
					// channel.
					typeNode.setChecked(PushManager.instance().getPushItemByChannelIDAndType(channel.getId(), type) != null);
					channelNode.getPushItems().add(typeNode);
				}
				deviceNode.getPushItems().add(channelNode);
				// Each device row is followed by its own channel rows.
				mRows.add(channelNode);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			break;
		case R.id.title_right_image:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		if (mChangedDevices.isEmpty()) {
			finish();
			return;
		}
		// Without a register ID nothing is sent and the screen stays open.
		final String registerID = PushHelper.instance().getRegisterID(this);
		if (registerID == null) {
			showToast(R.string.push_no_register_id);
			return;
		}
		showProgressDialog(R.string.common_msg_wait, false);
		// Devices are handled one after another on this thread, in the order of mDeviceNodes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> failed = new ArrayList<String>();
				for (PushNode deviceNode : mDeviceNodes) {
					// A device fails when it is gone from the database, has no login handle or
					// refuses the subscription; its title is collected for the message.
					if (mChangedDevices.contains(deviceNode.getId()) && !subscribe(deviceNode, registerID)) {
						failed.add(deviceNode.getTitle());
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hindProgressDialog();
						if (failed.isEmpty()) {
							showToast(R.string.push_saved);
							finish();
						} else {
							// The failed names show in list form, e.g. [Front door, Garage]. The
							// screen stays open, and a second save resends every changed device,
							// not only those that failed.
							showToast(getString(R.string.push_save_failed, failed.toString()));
						}
					}
				});
			}
		}).start();
	}

	/** Sends the device its subscription and stores the push items; false when the device refused. */
	private boolean subscribe(PushNode deviceNode, String registerID) {
		int did = deviceNode.getId();
		Device device = DeviceManager.instance().getDeviceByID(did);
		if (device == null) {
			return false;
		}
		long handle = LoginModule.instance().getLoginHandle(device).handle;
		if (handle == 0) {
			return false;
		}
		// the device's other subscriptions (storage, calls) go with the new per-channel ones
		HashMap<String, ArrayList<Integer>> pushMap = PushHelper.instance().getPushMap(did);
		for (int i = 0; i < PUSH_TYPES.length; i++) {
			// Each offered type is removed first, so a type with no checked channel is left out of
			// what is sent.
			pushMap.remove(PUSH_TYPES[i]);
			ArrayList<Integer> channels = new ArrayList<Integer>();
			for (PushNode channelNode : deviceNode.getPushItems()) {
				if (channelNode.getPushItems().get(i).isChecked()) {
					// Channel numbers, not database ids, go to the device: motion checked on
					// channels 0 and 2 puts VideoMotion with [0, 2].
					channels.add(channelNode.getChannelId());
				}
			}
			if (!channels.isEmpty()) {
				pushMap.put(PUSH_TYPES[i], channels);
			}
		}
		boolean ok = PushHelper.instance().startPushAlarm(handle, registerID, PERIOD_OF_VALIDITY, pushMap,
				device.getUid(), device.getDeviceName());
		// The login is released whether or not the subscription succeeded.
		LoginManager.instance().release(String.valueOf(did));
		if (!ok) {
			return false;
		}
		// The expiry stored with each item is the current time plus the validity period.
		long timeEnd = System.currentTimeMillis() + PERIOD_OF_VALIDITY;
		for (int i = 0; i < PUSH_TYPES.length; i++) {
			// Stored items of each type are replaced for the whole device only after the device
			// accepted, so a refusal leaves the stored items as they were.
			PushManager.instance().delPushByType(did, PUSH_TYPES[i]);
			for (PushNode channelNode : deviceNode.getPushItems()) {
				if (channelNode.getPushItems().get(i).isChecked()) {
					// Items store the channel's database id, unlike the channel numbers sent to
					// the device.
					PushManager.instance().insertPushItem(new PushItem(channelNode.getId(), did, device.getUid(),
							PUSH_TYPES[i], PUSH_TYPE_LIVE, timeEnd));
				}
			}
		}
		return true;
	}

	/**
	 * Finds the device a channel node belongs to by scanning every device's children; returns -1
	 * when none holds it.
	 */
	private int deviceIdOf(PushNode channelNode) {
		for (PushNode deviceNode : mDeviceNodes) {
			if (deviceNode.getPushItems().contains(channelNode)) {
				return deviceNode.getId();
			}
		}
		return -1;
	}

	class PushAdapter extends BaseAdapter {
		private static final int TYPE_DEVICE = 0;
		private static final int TYPE_CHANNEL = 1;
		/**
		 * Check box ids in the order of PUSH_TYPES, matched to the type nodes by index.
		 */
		private final int[] CHECK_IDS = {R.id.push_motion, R.id.push_blind, R.id.push_alarm};
		private LayoutInflater mInflater;

		PushAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// A row counts as a device row only when it is one of the device nodes; channel nodes
			// never are.
			return mDeviceNodes.contains(mRows.get(position)) ? TYPE_DEVICE
					: TYPE_CHANNEL;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final PushNode node = mRows.get(position);
			if (getItemViewType(position) == TYPE_DEVICE) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.device_push_group, parent, false);
				}
				((TextView) convertView.findViewById(R.id.device_name)).setText(node.getTitle());
				return convertView;
			}
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.device_push_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.channel_name)).setText(node.getTitle());
			for (int i = 0; i < CHECK_IDS.length; i++) {
				final PushNode typeNode = node.getPushItems().get(i);
				CheckBox check = (CheckBox) convertView.findViewById(CHECK_IDS[i]);
				// The old listener is cleared before setChecked, so rebinding a recycled row
				// neither marks a device changed nor writes into another row's node.
				check.setOnCheckedChangeListener(null);
				check.setChecked(typeNode.isChecked());
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						typeNode.setChecked(isChecked);
						// Changes are marked per device, so saving resends the subscription for
						// every channel of that device.
						mChangedDevices.add(deviceIdOf(node));
					}
				});
			}
			return convertView;
		}
	}
}
