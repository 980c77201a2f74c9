/*
 * Writes a caller-supplied motion-detect configuration to one channel through MotionDetectServer
 * and reports the resulting error code to the listener.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetMotionDetectTask extends BaseTask {
	private OnSetMotionDetectResultListener mListener;
	private int mChannelNum;
	private CFG_MOTION_INFO mMotionInfo;
	
	public interface OnSetMotionDetectResultListener {
		public void OnSetMotionDetectResult(int error);
	}
	
	public SetMotionDetectTask(Device loginDevice, int channelNum, CFG_MOTION_INFO motionInfo, OnSetMotionDetectResultListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		// The object is kept by reference, not copied, so any change the caller makes to it before
		// doTask runs is what gets written.
		mMotionInfo = motionInfo;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.OnSetMotionDetectResult(error);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		Integer error = MotionDetectServer.instance().setMotionDetectConfig(loginHandle.handle, mChannelNum, mMotionInfo);
		return error;
	}

}
