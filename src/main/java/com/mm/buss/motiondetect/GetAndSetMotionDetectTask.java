/*
 * Turns motion detection on or off for one channel. It reads the device's "MotionDetect"
 * configuration, changes only its enable flag and writes it back. doTask fetches, parses, packs
 * and sends in that order and stops at the first step that fails, returning its error code.
 * onPostExecute passes that code and the requested flag to the listener.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class GetAndSetMotionDetectTask extends BaseTask {
	private OnGetAndSetMotionDetectResultListener mListener;
	private LoginHandle mLoginHandle;
	private int mChannelID;
	private CFG_MOTION_INFO mMotionInfo;
	private boolean mIsEnable;
	public interface OnGetAndSetMotionDetectResultListener {
		public void OnGetAndSetMotionDetectResult(int error, boolean isEnable);
	}
	
	public GetAndSetMotionDetectTask(Device loginDevice, int channelID, boolean isEnable, OnGetAndSetMotionDetectResultListener listener) {
		mLoginDevice = loginDevice;
		mChannelID = channelID;
		mMotionInfo = new CFG_MOTION_INFO();
		mListener = listener;
		mIsEnable = isEnable;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		Integer error = 0;
		
		// GetNewDevConfig
		Integer retRealLen = new Integer(0);
		char[] szMotionBuffer = new char[30*1024];
		// The raw configuration text lands in szMotionBuffer, and the same buffer is later reused
		// for the packed output.
		boolean bRet = INetSDK.GetNewDevConfig(loginHandle.handle, "MotionDetect", mChannelID, szMotionBuffer, 30 * 1024, retRealLen, 5000);
		if(!bRet)
		{
			error = INetSDK.GetLastError();
			return error;
		}
		
		bRet = INetSDK.ParseData("MotionDetect", szMotionBuffer, mMotionInfo, null);
		if(!bRet)
		{
			error = INetSDK.GetLastError();
			return error;
		}

		// All other fields keep the values just read from the device, so only the enable state
		// changes.
		mMotionInfo.bEnable = mIsEnable;
		bRet = INetSDK.PacketData("MotionDetect", mMotionInfo, szMotionBuffer, 30 * 1024);
		if(!bRet)
		{
			error = INetSDK.GetLastError();
			return error;
		}
		
		bRet = INetSDK.SetNewDevConfig(loginHandle.handle, "MotionDetect", mChannelID, szMotionBuffer, 30 * 1024, new Integer(0), new Integer(0), 5000);
		if(!bRet)
		{
			error = INetSDK.GetLastError();
			return error;
		}
		
		// This is reached only when every step succeeded, so error is still 0.
		return error;

	}

	@Override
	protected void onPostExecute(Integer error) {
		if (mListener != null) {
			mListener.OnGetAndSetMotionDetectResult(error, mIsEnable);
		}
	}

}
