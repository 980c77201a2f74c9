/*
 * Reads a device's "Alarm" configuration for one channel through CommonConfigServer into an object
 * the caller supplies. The listener then receives the error code together with that same object.
 */
package com.mm.buss.alarmbox;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class QueryAlarmStateTask extends BaseTask {

	private Object mOutObject;
	private int mChannelNum;
	private OnQueryAlarmStateListener mListener;

	public QueryAlarmStateTask(Device dev, int channelNum, Object outObject,
			OnQueryAlarmStateListener listener) {
		mChannelNum = channelNum;
		mLoginDevice = dev;
		mOutObject = outObject;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		IN_GetNewDevConfig inGetNewDevConfig = new IN_GetNewDevConfig();
		inGetNewDevConfig.nChannelID = mChannelNum;
		inGetNewDevConfig.nStrCommand = "Alarm";

		OUT_GetNewDevConfig outGetNewDevConfig = new OUT_GetNewDevConfig();
		// outData refers to the caller's own object, the same one later handed to the listener.
		outGetNewDevConfig.outData = mOutObject;

		boolean ret = CommonConfigServer.instance().getNewDevConfig(
				loginHandle.handle, inGetNewDevConfig, outGetNewDevConfig);
		if (ret) {
			return 0;
		} else {
			// On failure, the code comes from the output struct's nErrorCode rather than from
			// GetLastError.
			return outGetNewDevConfig.nErrorCode;
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQueryAlarmStateResult(result, mOutObject);
		}
	}

	public interface OnQueryAlarmStateListener {
		void onQueryAlarmStateResult(int errCode, Object object);
	}

}
