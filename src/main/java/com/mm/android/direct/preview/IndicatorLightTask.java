/*
 * Switches every indicator light on one channel of a device on or off. doTask reads the
 * "LightGlobal" JSON config for that channel into a 30K-char buffer and parses it. It sets each
 * listed light's enable flag to the requested state, then packs the config and writes it back. The
 * result is 0 on success, the SDK's last error on any failed call, or Device_Not_Support when the
 * parsed config lists no lights; onPostExecute passes it and the requested state to the callback.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_LIGHT_GLOBAL;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class IndicatorLightTask extends BaseTask {
	public static int Device_Not_Support = -1;

	public interface OnIndicatorLightCallback {
		public void onIndicatorLightResult(int result, boolean isOpen);
	}

	private boolean isOpen = false;

	private int channelID;

	private OnIndicatorLightCallback callback;

	public IndicatorLightTask(Device device, int channelID, boolean isOpen, OnIndicatorLightCallback callback) {
		this.mLoginDevice = device;
		this.channelID = channelID;
		this.callback = callback;
		this.isOpen = isOpen;
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... param) {
		CFG_LIGHT_GLOBAL mLightGlobal = new CFG_LIGHT_GLOBAL();
		char[] szTempJson = new char[30 * 1024];
		if (INetSDK.GetNewDevConfig(handle.handle, "LightGlobal", channelID, szTempJson, 30 * 1024,
				new Integer(0), 5000)) {
			if (INetSDK.ParseData("LightGlobal", szTempJson, mLightGlobal, null)) {
				// A count of zero leaves nothing to switch, so control falls through to
				// Device_Not_Support without writing anything.
				if (mLightGlobal.nLightGlobalCount > 0) {
					for (int i = 0; i < mLightGlobal.nLightGlobalCount; i++) {
						mLightGlobal.bLightEnable[i] = isOpen;
					}
					if (INetSDK.PacketData("LightGlobal", mLightGlobal, szTempJson, 30 * 1024)) {
						if (!INetSDK.SetNewDevConfig(handle.handle, "LightGlobal", channelID, szTempJson, 30 * 1024L,
								new Integer(0), new Integer(0), 5000)) {
							return INetSDK.GetLastError();
						} else {
							return 0;
						}
					} else {
						return INetSDK.GetLastError();
					}
				}
			} else {
				return INetSDK.GetLastError();
			}
		} else {
			return INetSDK.GetLastError();
		}
		return Device_Not_Support;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onIndicatorLightResult(result, isOpen);
		}
	}
}
