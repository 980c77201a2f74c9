/*
 * Each queryDiskInfo starts its own task with a fresh SDK_HARDDISK_STATE, filled by the query in
 * doTask and then handed to the callback.
 */
package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/** The disks of a device (state query type 4), answered on the UI thread to the callback registered. */
public class DiskModule {
	private static DiskModule mModule;
	private DiskCallBack mCallback;

	public static synchronized DiskModule instance() {
		if (mModule == null) {
			mModule = new DiskModule();
		}
		return mModule;
	}

	public void setCallback(DiskCallBack callback) {
		mCallback = callback;
	}

	public void queryDiskInfo(final Device device) {
		new BaseTask() {
			// Per-task state, written on the worker and read in onPostExecute.
			private SDK_HARDDISK_STATE mState = new SDK_HARDDISK_STATE();
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				// 5000 ms timeout; true maps to 0, false to the SDK's last error.
				return INetSDK.QueryDevState(loginHandle.handle, 4, mState, 5000) ? 0 : INetSDK.GetLastError();
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					// mState is passed even when result is non-zero, so check result first.
					mCallback.onQueryDiskInfo(result, mState);
				}
			}
		}.execute();
	}

	public interface DiskCallBack {
		void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo);
	}
}
