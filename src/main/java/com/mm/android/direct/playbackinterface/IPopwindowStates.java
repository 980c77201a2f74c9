package com.mm.android.direct.playbackinterface;

import java.util.Date;

/** Asks the screen to show or close the day and time pickers of a playback search. */
public interface IPopwindowStates {

	void onShowStartCalendar(Date date);

	void onShowEndCalendar(Date date);

	void onDismissCalendar();

	void onShowStartTimepicker(Date date);

	void onShowEndTimepicker(Date date);

	void onDismissTimePicker();
}
