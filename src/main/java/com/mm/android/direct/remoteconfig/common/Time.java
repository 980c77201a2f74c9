package com.mm.android.direct.remoteconfig.common;

/**
 * A time of day, as the record plan's sections give it (hour, minute, second).
 */
public class Time {
	private int mHour;
	private int mMinute;
	private int mSecond;

	public Time(int hour, int minute, int second) {
		mHour = hour;
		mMinute = minute;
		mSecond = second;
	}

	/**
	 * Seconds since midnight; a section that ends at 24:00:00 gives 86400, the bottom of the
	 * schedule view.
	 */
	public int getSeconds() {
		return mHour * 3600 + mMinute * 60 + mSecond;
	}
}
