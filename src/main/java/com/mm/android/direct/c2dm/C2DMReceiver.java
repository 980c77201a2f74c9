package com.mm.android.direct.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mm.android.dahua.utility.LogHelper;

/**
 * Push intake, registered in the manifest for the push service's "RECEIVE" broadcast. The
 * payload ("name::uid::channel::alarmType::time[::target[::callId]][::||{json}]", extra
 * "message") goes to the three data centers; each keeps only pushes of its own devices.
 */
public class C2DMReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_MESSAGE = "message";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_RECEIVE.equals(intent.getAction())) {
			return;
		}
		String pushMsg = intent.getStringExtra(EXTRA_MESSAGE);
		LogHelper.d("C2DM", "receive : " + pushMsg, null);
		if (pushMsg == null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		CCTVDataCenter.instance().handleMessage(appContext, pushMsg);
		DoorDataCenter.instance().handleMessage(appContext, pushMsg);
		AlarmBoxDataCenter.instance().handleMessage(appContext, pushMsg);
	}
}
