/*
 * Runs one write through BaseTask. The constructor stores the device, channel, struct and
 * listener. The write runs off the UI thread after the login, and its code comes back on the UI
 * thread.
 */
package com.mm.buss.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;

/** Writes a channel's "BlindDetect" config; the listener gets 0 or the SDK's error. */
public class SetBlindDetectTask extends BaseTask {
	private OnSetBlindDetectResultListener mListener;
	private int mChannelNum;
	private CFG_SHELTER_INFO mBlindInfo;

	public interface OnSetBlindDetectResultListener {
		public void OnSetBlindDetectResult(int error);
	}

	public SetBlindDetectTask(Device loginDevice, int channelNum, CFG_SHELTER_INFO blindInfo, OnSetBlindDetectResultListener listener) {
		mLoginDevice = loginDevice;
		mChannelNum = channelNum;
		// The caller's struct itself is kept, so it is packed as it stands when doTask runs.
		mBlindInfo = blindInfo;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// Not reached when the login fails: BaseTask then returns the login error, which the
		// listener gets in the same way.
		return CommonConfigServer.instance().setConfig(loginHandle.handle, "BlindDetect", mChannelNum, mBlindInfo);
	}

	@Override
	protected void onPostExecute(Integer error) {
		// With no listener the result is dropped.
		if (mListener != null) {
			mListener.OnSetBlindDetectResult(error);
		}
	}
}
