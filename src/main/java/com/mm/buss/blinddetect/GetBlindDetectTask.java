package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;

/**
 * Reads a channel's "BlindDetect" (video tampering) config and the device's alarm-output count,
 * as GetMotionDetectTask does for motion detection. The login handle reaches the listener only
 * when the login succeeded.
 */
public class GetBlindDetectTask extends BaseTask {
	private OnGetBlindDetectResultListener mListener;
	private CFG_SHELTER_INFO mBlindInfo;
	private int mChannelNum;
	private Integer mAlarmOutCount;
	private LoginHandle mLoginHandle;

	public interface OnGetBlindDetectResultListener {
		public void OnGetBlindDetectResult(int error, LoginHandle loginHandle, int alarmOutCount, CFG_SHELTER_INFO blindInfo);
	}

	public GetBlindDetectTask(Device loginDevice, int channelNum, OnGetBlindDetectResultListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		mBlindInfo = new CFG_SHELTER_INFO();
		mAlarmOutCount = new Integer(0);
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		mLoginHandle = loginHandle;
		// control type 2: alarm outputs; a failed count query leaves 0
		if (!INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount, 5000)) {
			mAlarmOutCount = 0;
		}
		return CommonConfigServer.instance().getConfig(loginHandle.handle, "BlindDetect", mChannelNum, mBlindInfo);
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.OnGetBlindDetectResult(error, mLoginHandle, mAlarmOutCount, mBlindInfo);
		}
	}
}
