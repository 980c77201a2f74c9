/*
 * Removes one wireless alarm part, identified by serial number, from a device. The serial's bytes
 * are copied into the removal struct and sent with control command 420. The listener receives 0 or
 * the SDK's last error.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_LOWRATEWPAN_REMOVE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class DelAlarmPartTask extends BaseTask {

	private OnDelAlarmPartListener mListener;
	private String mSN = "";

	public DelAlarmPartTask(Device dev, String sn,
			OnDelAlarmPartListener listener) {
		mLoginDevice = dev;
		this.mSN = sn;
		this.mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onDelAlarmPartResult(result);
		}
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... strings) {
		NET_CTRL_LOWRATEWPAN_REMOVE netCtrlLowrateWpanRemove = new NET_CTRL_LOWRATEWPAN_REMOVE();
		// mSN.length() bytes are copied from getBytes() using the default charset. szSerialNumber
		// must hold at least that many bytes, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(mSN.getBytes(), 0, netCtrlLowrateWpanRemove.szSerialNumber,
				0, mSN.length());
		// The removal is given a 10 second timeout, twice what most other commands here use.
		boolean ret = INetSDK.ControlDevice(loginHandle.handle,
				420, netCtrlLowrateWpanRemove,
				10 * 1000);
		if (ret) {
			return 0;
		} else {
			return INetSDK.GetLastError();
		}

	}

	public interface OnDelAlarmPartListener {
		void onDelAlarmPartResult(int errCode);
	}
}
