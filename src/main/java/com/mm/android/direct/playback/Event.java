package com.mm.android.direct.playback;

/**
 * A manual-reset flag: setEvent raises it and it stays raised until resetEvent. Callers wait and notify on the object
 * themselves (synchronized (event) { event.wait(...) } / { event.setEvent(); event.notify(); }).
 */
public class Event {
	public boolean bSet;

	public Event(boolean set) {
		bSet = set;
	}

	public synchronized void setEvent() {
		bSet = true;
	}

	public synchronized void resetEvent() {
		bSet = false;
	}
}
