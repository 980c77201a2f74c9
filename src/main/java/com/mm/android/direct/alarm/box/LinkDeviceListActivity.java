/*
 * The rows are built once in onCreate into two parallel lists, and nothing changes them
 * afterwards. The adapter draws row i from index i of both lists, and the click handler returns
 * the channel at the tapped position, so the rows' order and the lists' order stay the same.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the channel a part is linked to: every channel of the cameras (type 0) and door stations (type 1), the
 * linked one ("channelID" extra) ticked. A tap answers RESULT_OK with "channelID" and "channelName"; back answers
 * nothing (the part edit screen then clears the link).
 */
public class LinkDeviceListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This is 0 when the extra is absent, so a channel whose id is 0 would then show the tick.
	 */
	private int mChannelID;
	/**
	 * Each entry's device name sits at the same index in mDeviceNames, so the two lists must
	 * always be appended together.
	 */
	private List<Channel> mChannels = new ArrayList<Channel>();
	private List<String> mDeviceNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_link_device_list);
		mChannelID = getIntent().getIntExtra("channelID", 0);

		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.part_detail_select_link_device);

		// Type 0 is read before type 1, so cameras' channels come first, and each device's
		// channels stay together in the order returned.
		for (int type = 0; type <= 1; type++) {
			List<Device> devices = DeviceManager.instance().getAllDevice(type);
			// A type or device with no list returned is skipped, not treated as an error.
			if (devices == null) {
				continue;
			}
			for (Device device : devices) {
				List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(device.getId());
				if (channels == null) {
					continue;
				}
				for (Channel channel : channels) {
					mChannels.add(channel);
					mDeviceNames.add(device.getDeviceName());
				}
			}
		}

		ListView list = (ListView) findViewById(R.id.link_device_list);
		// When no channel was found, the empty view is shown in place of the list.
		list.setEmptyView(findViewById(R.id.link_device_no_info));
		list.setAdapter(new ChannelAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mChannels directly, since the adapter shows that list one
				// row per entry.
				Channel channel = mChannels.get(position);
				Intent data = new Intent();
				data.putExtra("channelID", channel.getId());
				data.putExtra("channelName", channel.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image) {
			finish();
		}
	}

	class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mChannels.size();
		}

		@Override
		public Object getItem(int position) {
			return mChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the channel's own id, not its position.
			return mChannels.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so no old row's text
			// or tick is left over.
			if (convertView == null) {
				convertView = LayoutInflater.from(LinkDeviceListActivity.this).inflate(
						R.layout.alarm_link_device_item, parent, false);
			}
			Channel channel = mChannels.get(position);
			((TextView) convertView.findViewById(R.id.link_device_name)).setText(mDeviceNames.get(position));
			((TextView) convertView.findViewById(R.id.link_channel_name)).setText(channel.getName());
			// INVISIBLE rather than GONE keeps the tick's space, so rows line up whether ticked or
			// not.
			convertView.findViewById(R.id.link_channel_check).setVisibility(
					channel.getId() == mChannelID ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
