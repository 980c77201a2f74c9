package com.mm.android.direct.remoteconfig.common;

/**
 * One time section of a record plan: from startTime to endTime of the same day.
 */
public class SetTime {
	public Time startTime;
	public Time endTime;

	public SetTime(Time start, Time end) {
		startTime = start;
		endTime = end;
	}
}
