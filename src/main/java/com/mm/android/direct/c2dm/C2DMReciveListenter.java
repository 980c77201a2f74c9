package com.mm.android.direct.c2dm;

/**
 * Told by a data center (BaseDataCenter.setReciveListener) after it has stored a push and posted
 * its notification, so that an open message list can reload.
 */
public interface C2DMReciveListenter {
	void onReceive();
}
