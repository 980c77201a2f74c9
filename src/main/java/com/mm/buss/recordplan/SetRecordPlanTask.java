/*
 * Writes one channel's record plan: doTask passes the login handle, mChannel and the caller's
 * mRecordInfo to RecordPlanModule.setRecordPlan, and onPostExecute hands the code, 0 on success,
 * to the listener when one is set.
 */
package com.mm.buss.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetRecordPlanTask extends BaseTask {
	private OnSetRecordPlanResultListener mListener;
	private int mChannel;
	private CFG_RECORD_INFO mRecordInfo;

	/** The result method's name is the one its implementer (RecordPlanSettingActivity) has. */
	public interface OnSetRecordPlanResultListener {
		public void OnSetMotionDetectResult(int result);
	}

	public SetRecordPlanTask(Device loginDevice, int channel, CFG_RECORD_INFO recordInfo,
			OnSetRecordPlanResultListener listener) {
		mLoginDevice = loginDevice;
		mChannel = channel;
		mRecordInfo = recordInfo;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// mRecordInfo is sent as the channel's whole Record config, so any field the caller left
		// unset is written as it stands.
		return RecordPlanModule.instance().setRecordPlan(loginHandle.handle, mChannel, mRecordInfo);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.OnSetMotionDetectResult(result);
		}
	}
}
