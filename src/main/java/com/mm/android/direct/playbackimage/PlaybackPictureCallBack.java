package com.mm.android.direct.playbackimage;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.db.Device;

import java.util.ArrayList;

/**
 * What PlaybackPictureManager tells its screen; it calls from its own threads.
 */
public interface PlaybackPictureCallBack {

	/** code is one of PlaybackPictureManager's ERROR_ constants (or PLAY_FINISH), error the device SDK's. */
	public void notifyError(int code, int error);

	/** The start and end of each picture found, in order. */
	public void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> timeList);

	/** Enough pictures are downloaded: showing starts. */
	public void startShowPicture(Device device, int channelNum);

	/** The file of the picture to show now. */
	public void showPicture(String path);

	public void changeProgress(int index, NET_TIME time);

	public void onFinish();

	public void onplayStateChange(boolean isPlaying);
}
