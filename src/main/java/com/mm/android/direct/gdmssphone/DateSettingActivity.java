package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.util.Locale;

/**
 * Edits a period of a day, "time" as "HH:MM:SS-HH:MM:SS": hours and minutes are picked, the
 * seconds are kept. OK returns the request's "index" and the new "time"; a start after the end is
 * refused.
 */
public class DateSettingActivity extends BaseActivity {

	private TimePicker mStart;
	private TimePicker mEnd;
	private int mStartSecond;
	private int mEndSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_date_setting);
		final Intent intent = getIntent();
		mStart = (TimePicker) findViewById(R.id.widgets_period_start);
		mEnd = (TimePicker) findViewById(R.id.widgets_period_end);
		mStart.setIs24HourView(true);
		mEnd.setIs24HourView(true);
		String time = intent.getStringExtra("time");
		if (time != null && time.contains("-")) {
			String[] times = time.split("-");
			mStartSecond = setTime(mStart, times[0]);
			mEndSecond = setTime(mEnd, times[1]);
		}
		findViewById(R.id.widgets_period_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int start = (mStart.getCurrentHour() * 60 + mStart.getCurrentMinute()) * 60 + mStartSecond;
				int end = (mEnd.getCurrentHour() * 60 + mEnd.getCurrentMinute()) * 60 + mEndSecond;
				if (start > end) {
					showToast(R.string.widgets_period_invalid);
					return;
				}
				Intent data = new Intent();
				data.putExtra("index", intent.getIntExtra("index", 0));
				data.putExtra("time", format(mStart, mStartSecond) + "-" + format(mEnd, mEndSecond));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** Shows "HH:MM:SS" on the picker and gives back its seconds. */
	private static int setTime(TimePicker picker, String time) {
		String[] parts = time.split(":");
		picker.setCurrentHour(Integer.parseInt(parts[0].trim()));
		picker.setCurrentMinute(Integer.parseInt(parts[1].trim()));
		return parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0;
	}

	private static String format(TimePicker picker, int second) {
		return String.format(Locale.US, "%02d:%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute(), second);
	}
}
