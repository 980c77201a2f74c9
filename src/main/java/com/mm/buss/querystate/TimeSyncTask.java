/*
 * doTask passes the login handle to syncTime, and onPostExecute gives its code, 0 on success, to
 * the listener when one is set; syncTime is package-level so TimeZoneNTPTask runs the same sync.
 */
package com.mm.buss.querystate;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

/**
 * Sets the device clock to the phone's current local time.
 */
public class TimeSyncTask extends BaseTask {
	private TimeSyncResult mListener;

	public interface TimeSyncResult {
		public void timeSyncCallback(int result);
	}

	public TimeSyncTask(Device loginDevice, TimeSyncResult listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return syncTime(loginHandle.handle);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.timeSyncCallback(result);
		}
	}

	/** 0, or the SDK's error. */
	static int syncTime(long handle) {
		// The phone's time is taken when doTask runs, not when the task is built, and
		// TimeUtils.Date2NetTime turns it into the SDK's time type.
		return INetSDK.SetupDeviceTime(handle, TimeUtils.Date2NetTime(new Date())) ? 0 : INetSDK.GetLastError();
	}
}
