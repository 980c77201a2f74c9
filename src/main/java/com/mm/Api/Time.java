package com.mm.Api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment the player reports or is asked to seek to, in seconds since the epoch; shown in the phone's time zone.
 */
public class Time {
	private final long seconds;

	public Time(long seconds) {
		this.seconds = seconds;
	}

	public long toSeconds() {
		return seconds;
	}

	/** "HH:mm:ss" */
	public String toShortString() {
		return format("HH:mm:ss");
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000L));
	}
}
