/*
 * Wraps the DatePicker of widgets_calendar_popup in a popup window. setSelectedDate stores a date
 * and moves the picker to its day. OK merges the picked year, month and day into that stored date
 * and hands the result to the listener, while Cancel only dismisses.
 */
package com.mm.android.direct.playbackview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.mm.android.direct.gdmssphone.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a day. The confirmed date is the selected date moved to the picked day, its time of day
 * kept; the screen closes the window.
 */
public class CalendarPopupWindow extends PopupWindow {

	public interface onStatueChanedListener {
		void onCalendarConform(Date date);
	}

	private final DatePicker mDatePicker;
	/**
	 * Starts as now, so confirming before any setSelectedDate keeps the current time of day.
	 */
	private Date mSelectedDate = new Date();
	private onStatueChanedListener mListener;

	public CalendarPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.widgets_calendar_popup, null), width, height);
		View view = getContentView();
		mDatePicker = (DatePicker) view.findViewById(R.id.widgets_date_picker);
		view.findViewById(R.id.widgets_popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener OK does nothing, and OK never dismisses the window itself.
				if (mListener != null) {
					mListener.onCalendarConform(getPickedDate());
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

	public void setOnStatueChangeListener(onStatueChanedListener listener) {
		mListener = listener;
	}

	public void setSelectedDate(Date date) {
		mSelectedDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months are zero-based like DatePicker's, so no offset is needed.
		mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	private Date getPickedDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mSelectedDate);
		// set(year, month, day) leaves the time fields alone. Example: a stored 3 May 14:30 with
		// 10 June picked gives 10 June 14:30.
		calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		return calendar.getTime();
	}
}
