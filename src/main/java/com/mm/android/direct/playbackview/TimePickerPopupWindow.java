/*
 * Wraps the TimePicker of widgets_timepicker_popup in a popup window. setSelectedDate stores a
 * date and moves the picker to its hour and minute. OK copies the picked hour and minute into that
 * stored date and hands the result to the listener, while Cancel only dismisses.
 */
package com.mm.android.direct.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.gdmssphone.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a time of day (24 hours). The confirmed date is the selected date with the picked hour and
 * minute; the screen closes the window.
 */
public class TimePickerPopupWindow extends PopupWindow {

	public interface onTimeChanedListener {
		void onTimePickerConform(Date date);
	}

	private final TimePicker mTimePicker;
	/**
	 * Starts as now, so confirming before any setSelectedDate gives today's date with the picked
	 * time.
	 */
	private Date mSelectedDate = new Date();
	private onTimeChanedListener mListener;

	public TimePickerPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.widgets_timepicker_popup, null), width, height);
		View view = getContentView();
		mTimePicker = (TimePicker) view.findViewById(R.id.widgets_time_picker);
		// In the 24-hour view getCurrentHour gives 0 to 23, which goes straight into HOUR_OF_DAY.
		mTimePicker.setIs24HourView(true);
		view.findViewById(R.id.widgets_popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onTimePickerConform(getPickedDate());
				}
			}
		});
		view.findViewById(R.id.widgets_popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnStatueChangeListener(onTimeChanedListener listener) {
		mListener = listener;
	}

	public void setSelectedDate(Date date) {
		mSelectedDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Seconds and milliseconds are not shown by the picker and pass unchanged into the
		// confirmed date.
		mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	private Date getPickedDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mSelectedDate);
		// Example: a stored 3 May 14:30:15 with 09:05 picked gives 3 May 09:05:15.
		calendar.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
		calendar.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
		return calendar.getTime();
	}
}
