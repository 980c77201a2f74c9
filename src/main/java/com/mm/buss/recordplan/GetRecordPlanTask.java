/*
 * Reads one channel's record plan: doTask passes the login handle and mChannel to
 * RecordPlanModule.getRecordPlan, which fills mRecordInfo, and onPostExecute hands the code and
 * that object to the listener.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetRecordPlanTask extends BaseTask {
	private OnGetRecordPlanResultListener mListener;
	private int mChannel;
	private CFG_RECORD_INFO mRecordInfo = new CFG_RECORD_INFO();

	public interface OnGetRecordPlanResultListener {
		public void OnGetRecordPlanResult(int result, CFG_RECORD_INFO recordInfo);
	}

	public GetRecordPlanTask(Device loginDevice, int channel, OnGetRecordPlanResultListener listener) {
		mLoginDevice = loginDevice;
		mChannel = channel;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return RecordPlanModule.instance().getRecordPlan(loginHandle.handle, mChannel, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			// mRecordInfo is passed on failure too, so a listener checks result, 0 for success,
			// before using it.
			mListener.OnGetRecordPlanResult(result, mRecordInfo);
		}
	}
}
