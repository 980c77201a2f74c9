package com.mm.android.direct.playbackinterface;

/** Opens the channel picker of the playback screen. */
public interface PlaybackOpenDevicesList {

	void openDevicesList();
}
