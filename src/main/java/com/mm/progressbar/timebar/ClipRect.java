package com.mm.progressbar.timebar;

/** A stretch of a time bar that holds something (a record), in seconds from the bar's start. */
public class ClipRect {

	public long start;
	public long end;

	public ClipRect(long start, long end) {
		this.start = start;
		this.end = end;
	}
}
