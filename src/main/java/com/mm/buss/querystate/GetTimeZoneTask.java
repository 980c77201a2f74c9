package com.mm.buss.querystate;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads the device's time zone, kept in its "NTP" config (device-wide, channel -1).
 */
public class GetTimeZoneTask extends BaseTask {
	private GetTimeZoneResult mListener;
	private CFG_NTP_INFO mInfo = new CFG_NTP_INFO();

	public interface GetTimeZoneResult {
		public void OnGetTimeZoneResult(int result, CFG_NTP_INFO timeZoneInfo);
	}

	public GetTimeZoneTask(Device loginDevice, GetTimeZoneResult listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return readNTP(loginHandle.handle, mInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnGetTimeZoneResult(result, result == 0 ? mInfo : null);
		}
	}

	/** Fills info from the device's "NTP" config; 0, or the SDK's error. */
	static int readNTP(long handle, CFG_NTP_INFO info) {
		char[] buffer = new char[8 * 1024];
		if (!INetSDK.GetNewDevConfig(handle, "NTP", -1, buffer, buffer.length, new Integer(0), 5000)
				|| !INetSDK.ParseData("NTP", buffer, info, null)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	/** Writes info as the device's "NTP" config; 0, or the SDK's error. */
	static int writeNTP(long handle, CFG_NTP_INFO info) {
		char[] buffer = new char[8 * 1024];
		if (!INetSDK.PacketData("NTP", info, buffer, buffer.length)
				|| !INetSDK.SetNewDevConfig(handle, "NTP", -1, buffer, buffer.length, new Integer(0),
						new Integer(0), 5000)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}
}
