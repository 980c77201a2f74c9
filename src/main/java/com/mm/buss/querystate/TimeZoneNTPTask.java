package com.mm.buss.querystate;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.TimeZone;

/**
 * After a device is added: sets its clock to the phone's time, and turns on NTP with the phone's
 * time zone in its "NTP" config (the other fields as the device has them). The listener gets the
 * config's result (0 = time zone set, else the error) and whether the clock was set; a failed
 * login gives its error and false.
 */
public class TimeZoneNTPTask extends BaseTask {
	/** The device's time zone codes in order: code i is the UTC offset (seconds, no DST) at i. */
	private static final int[] ZONE_OFFSETS = { 0, 3600, 7200, 10800, 12600, 14400, 16200, 18000, 19800,
			20700, 21600, 23400, 25200, 28800, 32400, 34200, 36000, 39600, 43200, 46800, -3600, -7200, -10800,
			-12600, -14400, -18000, -21600, -25200, -28800, -32400, -36000, -39600, -43200 };

	private TimeZoneNTPSync mListener;
	private boolean mTimeOk;

	public interface TimeZoneNTPSync {
		public void timeNtpSyncResult(int timeZoneResult, boolean timeSynced);
	}

	public TimeZoneNTPTask(Device loginDevice, TimeZoneNTPSync listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		mTimeOk = TimeSyncTask.syncTime(loginHandle.handle) == 0;
		CFG_NTP_INFO info = new CFG_NTP_INFO();
		int result = GetTimeZoneTask.readNTP(loginHandle.handle, info);
		if (result != 0) {
			return result;
		}
		info.bEnable = true;
		int offset = TimeZone.getDefault().getRawOffset() / 1000;
		for (int i = 0; i < ZONE_OFFSETS.length; i++) {
			if (ZONE_OFFSETS[i] == offset) {
				info.emTimeZoneType = i;
			}
		}
		return GetTimeZoneTask.writeNTP(loginHandle.handle, info);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.timeNtpSyncResult(result, mTimeOk);
		}
	}
}
