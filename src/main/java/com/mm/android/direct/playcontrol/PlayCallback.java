package com.mm.android.direct.playcontrol;

/**
 * What PlayWindowControl tells its screen. Window indexes are those of the PlayWindow (+ 10000 for a window's
 * playback player); errorId values are string resources.
 */
public interface PlayCallback {

	/** A snapshot failed (isSnapSuccess false), with the message to show. */
	public void onSnapResult(boolean isSnapSuccess, int errorId);

	/** A recording started (errorId 0) or could not start. */
	public void onRecordResult(int selectIndex, boolean isRecordSuccess, int errorId);

	public void onAudioChange(boolean isOpenAudio);

	public void onPageChange(int currentPage, int pageCount, int pageCellNumber);

	public void onStreamPlayed(int windowIndex);

	/** A recording ended: errorCode 0 when it was stopped, otherwise the storage is full. */
	public void onRecordStop(int windowIndex, int errorCode);

	public void onStreamStartRequest(int windowIndex);

	/** The session of the device with this database id was lost. */
	public void onDisConnect(String ip, int port, int deviceId);

	/** result 1 is success, anything else the device SDK's error; source 0 play, 1 stop, 2 pause, 3 resume, 4 seek. */
	public void onPlayerResult(int windowIndex, int result, int source);

	public void onOpenDeviceList(int windowIndex);

	public void onReflash(int windowIndex);

	public void onMoveWindowBegin(int windowIndex);

	public void onMovingWindow(int windowIndex, float x, float y);

	public boolean onMoveWindowEnd(int windowIndex, float x, float y);

	public void onWindowSelected(int windowIndex);

	/** The newly selected window first, then the one selected before. */
	public void onSelectWinIndexChange(int newIndex, int oldIndex);
}
