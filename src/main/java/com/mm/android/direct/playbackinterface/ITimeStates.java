package com.mm.android.direct.playbackinterface;

import java.util.Date;

/** Changes of the start and end of a playback search, and a refused change (a message string id). */
public interface ITimeStates {

	void onInvalid(int msgId);

	void onStartDateChanged(Date date);

	void onEndDateChanged(Date date);

	void onStartTimeChanged(Date time);

	void onEndTimeChanged(Date time);
}
