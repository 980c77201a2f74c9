/*
 * Starts a channel's blind-detect read or write for a device. Each call builds and executes a new
 * task, so results go to the listener passed with that call rather than to a shared callback.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.db.Device;

public class BlindDetectModule {
	private static BlindDetectModule mModule;

	/**
	 * Lazily created on first use; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized BlindDetectModule instance() {
		if (mModule == null) {
			mModule = new BlindDetectModule();
		}
		return mModule;
	}

	public void getBlindDetectAsync(Device loginDevice, int channelNum, GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
		new GetBlindDetectTask(loginDevice, channelNum, listener).execute();
	}

	public void setBlindDetectAsync(Device loginDevice, int channelNum, CFG_SHELTER_INFO blindInfo, SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
		new SetBlindDetectTask(loginDevice, channelNum, blindInfo, listener).execute();
	}
}
