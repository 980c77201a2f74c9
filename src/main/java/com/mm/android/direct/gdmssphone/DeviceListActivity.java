package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.view.View;

/**
 * The channel picker of the live view (source "live", type "singleopen"/"multiopen") and of the e-map editor
 * (type and source "emap"). It is the playback picker without the time range and record type, which only playback
 * asks for; results: RESULT_OK {channelId, channelNum, channelName, deviceName} for the tapped channel,
 * RESULT_FIRST_USER {gIds} for the channels started at once (multiopen).
 */
public class DeviceListActivity extends DeviceListPlaybackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.playback_time_layout).setVisibility(View.GONE);
		// One tap picks the channel unless several are opened at once.
		if (!TYPE_MULTI.equals(getIntent().getStringExtra("type"))) {
			findViewById(R.id.start_parent).setVisibility(View.GONE);
		}
	}
}
