package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.db.Device;

/**
 * A channel's record plan: the device's "Record" config (CFG_RECORD_INFO, days Sunday-first).
 */
public class RecordPlanModule {
	private static RecordPlanModule mModule;

	public static synchronized RecordPlanModule instance() {
		if (mModule == null) {
			mModule = new RecordPlanModule();
		}
		return mModule;
	}

	/** The result comes to the listener on the UI thread. */
	public void getRecordPlanAsync(Device loginDevice, int channel, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		new GetRecordPlanTask(loginDevice, channel, listener).execute();
	}

	public void setRecordPlanAsync(Device loginDevice, int channel, CFG_RECORD_INFO recordInfo,
			SetRecordPlanTask.OnSetRecordPlanResultListener listener) {
		new SetRecordPlanTask(loginDevice, channel, recordInfo, listener).execute();
	}

	/** Fills recordInfo from the channel's "Record" config; 0, or the SDK's error. */
	int getRecordPlan(long handle, int channel, CFG_RECORD_INFO recordInfo) {
		char[] buffer = new char[32 * 1024];
		if (!INetSDK.GetNewDevConfig(handle, "Record", channel, buffer, buffer.length, new Integer(0), 5000)
				|| !INetSDK.ParseData("Record", buffer, recordInfo, null)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}

	/** Writes recordInfo as the channel's "Record" config; 0, or the SDK's error. */
	int setRecordPlan(long handle, int channel, CFG_RECORD_INFO recordInfo) {
		char[] buffer = new char[32 * 1024];
		if (!INetSDK.PacketData("Record", recordInfo, buffer, buffer.length)
				|| !INetSDK.SetNewDevConfig(handle, "Record", channel, buffer, buffer.length, new Integer(0),
						new Integer(0), 5000)) {
			return INetSDK.GetLastError();
		}
		return 0;
	}
}
