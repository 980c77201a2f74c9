package com.mm.android.direct.localfile;

import com.mm.Api.Time;
import com.mm.android.direct.playback.PlaybackCallback;

/**
 * What FilePlayManager tells the screen that plays a recording file: the playback events plus the file's time span.
 */
public interface FilePlayCallback extends PlaybackCallback {

	/** The first and last time of the file being played. */
	public void onFileTime(int windowIndex, Time begin, Time end);
}
