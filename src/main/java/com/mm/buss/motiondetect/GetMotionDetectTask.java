/*
 * Reads the motion-detect configuration of one channel together with the device's alarm output
 * count. doTask keeps the login handle, fills the count and the config object, and returns the
 * server's error code. onPostExecute hands all of them to the listener.
 */
package com.mm.buss.motiondetect;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

@SuppressLint("UseValueOf")
public class GetMotionDetectTask extends BaseTask {
	private OnGetMotionDetectResultListener mListener;
	private CFG_MOTION_INFO mMotionInfo;
	private int mChannelNum;
	private Integer mAlarmOutCount;
	
	private LoginHandle mLoginHandle;
	
	public interface OnGetMotionDetectResultListener {
		public void OnGetMotionDetectResult(int error, LoginHandle loginHandle, int alarmOutCount, CFG_MOTION_INFO motionInfo);
	}
	
	public GetMotionDetectTask(Device loginDevice, int channelNum, OnGetMotionDetectResultListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		mListener = listener;
		mMotionInfo = new CFG_MOTION_INFO();
		mAlarmOutCount = new Integer(0);
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.OnGetMotionDetectResult(error, mLoginHandle, mAlarmOutCount, mMotionInfo);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		// The handle is stored so the listener receives the same login handle the task actually
		// used.
		mLoginHandle = loginHandle;

		// control type 2: alarm outputs
		if(!INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount, 5000))
		{
			// A failed query does not fail the task: the count falls back to 0 and reading the
			// configuration still goes ahead.
			mAlarmOutCount = 0;
		}
		
		Integer error = MotionDetectServer.instance().getMotionDetectConfig(loginHandle.handle, mChannelNum, mMotionInfo);
		return error;
	}

}
