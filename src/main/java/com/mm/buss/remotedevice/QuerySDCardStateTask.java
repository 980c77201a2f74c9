package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads the device's storage cards (disk state query 4). The listener gets -1 when the query fails,
 * else the number of cards (0 = none), with the used and free space of them all in MB.
 */
public class QuerySDCardStateTask extends BaseTask {
	private OnQuerySDCardListener mListener;
	private int mCardCount;
	private int mUsed;
	private int mFree;

	public interface OnQuerySDCardListener {
		public void onQuerySDCardResult(int result, int usedSpace, int freeSpace);
	}

	public QuerySDCardStateTask(Device loginDevice, OnQuerySDCardListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
		if (!INetSDK.QueryDevState(loginHandle.handle, 4, state, 5000)) {
			return INetSDK.GetLastError();
		}
		mCardCount = state.dwDiskNum;
		for (int i = 0; i < state.dwDiskNum; i++) {
			mUsed += state.stDisks[i].dwVolume - state.stDisks[i].dwFreeSpace;
			mFree += state.stDisks[i].dwFreeSpace;
		}
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onQuerySDCardResult(result == 0 ? mCardCount : -1, mUsed, mFree);
		}
	}
}
