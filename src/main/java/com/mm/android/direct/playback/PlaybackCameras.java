package com.mm.android.direct.playback;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.db.Channel;
import com.mm.db.Device;

import java.util.List;

/**
 * One queued query result waiting to be added as a camera (PlaybackManager.onAddCameraSync).
 */
public class PlaybackCameras {
	public int mResult;
	public int mWindowIndex;
	public Device mLoginDevice;
	public Channel mChannel;
	public List<NET_RECORDFILE_INFO> mRecorsFiles;
	public int mPlaybackType;
	public int mRecordType;
}
