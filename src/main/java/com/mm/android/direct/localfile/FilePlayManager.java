package com.mm.android.direct.localfile;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackManager;

/**
 * Plays one recording file of the phone in window 0 (blocking calls: each result comes back through
 * onPlayerResult), with the controls of PlaybackManager.
 */
public class FilePlayManager extends PlaybackManager {

	private FilePlayCallback mFileCallback;

	public FilePlayManager() {
		setType(TYPE_FILEPLAY);
	}

	public void setCallBack(FilePlayCallback callback) {
		super.setCallBack(callback);
		mFileCallback = callback;
	}

	/** Puts the file in window 0 and plays it: 1 when it plays, otherwise the player's error. */
	public int playFile(String path) {
		if (mPlayWindow == null) {
			return -1;
		}
		FileCamera camera = new FileCamera();
		camera.filePath = path;
		mPlayWindow.addCamera(0, camera);
		return mPlayWindow.play(0);
	}

	@Override
	public void onFileTime(int windowIndex, Time startTime, Time endTime) {
		super.onFileTime(windowIndex, startTime, endTime);
		if (mFileCallback != null) {
			mFileCallback.onFileTime(windowIndex, startTime, endTime);
		}
	}
}
