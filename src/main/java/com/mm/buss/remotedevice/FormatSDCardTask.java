/*
 * doTask first queries the disk state, then formats the cards one by one in the order the device
 * lists them; onPostExecute hands the resulting code to the listener.
 */
package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_FORMAT_DISK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Formats every storage card of the device (disk control 2); 0, or the SDK's error at the first
 * card that fails.
 */
public class FormatSDCardTask extends BaseTask {
	private OnFormatSDCardListener mListener;

	public interface OnFormatSDCardListener {
		public void onFormatSDResult(int result);
	}

	public FormatSDCardTask(Device loginDevice, OnFormatSDCardListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
		if (!INetSDK.QueryDevState(loginHandle.handle, 4, state, 5000)) {
			return INetSDK.GetLastError();
		}
		// With no cards the loop does not run and the result is 0. A failure stops the loop, and
		// the cards before it stay formatted.
		for (int i = 0; i < state.dwDiskNum; i++) {
			NET_CTRL_FORMAT_DISK format = new NET_CTRL_FORMAT_DISK();
			// The card is named by the device's disk number, not by i.
			format.nIndex = state.stDisks[i].bDiskNum;
			if (!INetSDK.ControlDevice(loginHandle.handle, 2, format, 30000)) {
				return INetSDK.GetLastError();
			}
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onFormatSDResult(result);
		}
	}
}
