package com.mm.android.direct.playback;

import com.mm.Api.Time;
import com.mm.android.direct.playcontrol.PlayCallback;

/**
 * What PlaybackManager tells its screen, beyond the player events of PlayCallback. Window index -1 stands for all
 * windows.
 */
public interface PlaybackCallback extends PlayCallback {

	/** The record query of the window failed: errorCode is the task's result (20001: channel or device gone). */
	public void onQueryReordFaild(int windowIndex, int errorCode);

	/** status 0 playing, 1 stopped, 2 paused. */
	public void onPlayStatusChanged(int windowIndex, int status);

	public void notifyFishBtn(boolean isFishMode);

	public void onClearTimeBar(int windowIndex);

	public void onPlayFinished(int windowIndex);

	/** The time of the frame being shown. */
	public void onPlayerTime(int windowIndex, Time time);
}
