/*
 * doTask hands the login handle and mInfo to GetTimeZoneTask.writeNTP, which packs mInfo and sends
 * it as the device-wide config; onPostExecute passes that code, 0 on success, to the listener when
 * one is set.
 */
package com.mm.buss.querystate;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Writes the time zone the user picked (emTimeZoneType, szTimeZoneDesc) back as the device's "NTP"
 * config.
 */
public class SetTimeZoneTask extends BaseTask {
	private SetTimeZoneResult mListener;
	private CFG_NTP_INFO mInfo;

	public interface SetTimeZoneResult {
		public void onSetTimeZoneResult(int result);
	}

	public SetTimeZoneTask(Device loginDevice, CFG_NTP_INFO info, SetTimeZoneResult listener) {
		mLoginDevice = loginDevice;
		mInfo = info;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// Every field of mInfo is sent, not only the time zone ones.
		return GetTimeZoneTask.writeNTP(loginHandle.handle, mInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onSetTimeZoneResult(result);
		}
	}
}
