package com.mm.android.direct.c2dm;

import android.content.Context;

/**
 * One kind of push (CCTV, door, alarm box): takes the push payload, keeps it if it is for one of
 * its devices.
 */
public interface IDataCenter {
	void handleMessage(Context context, String pushMsg);
}
