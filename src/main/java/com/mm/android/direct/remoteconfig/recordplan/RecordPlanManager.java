package com.mm.android.direct.remoteconfig.recordplan;

import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.Device;

public class RecordPlanManager {

	private static RecordPlanManager mManager = null;

	private RecordPlanManager() {

	}

	/**
	 * Created lazily on the first call, and every caller then shares this one instance.
	 */
	public static RecordPlanManager instance() {
		if (mManager == null) {
			mManager = new RecordPlanManager();
		}
		return mManager;
	}

	/** The plan comes to the listener on the UI thread, days Sunday-first as the device keeps them. */
	public void getRecordPlanConfig(Device device, int channelNum, GetRecordPlanTask.OnGetRecordPlanResultListener listener) {
		RecordPlanModule.instance().getRecordPlanAsync(device, channelNum, listener);
	}
}
