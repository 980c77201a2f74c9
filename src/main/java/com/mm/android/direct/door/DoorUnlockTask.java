/*
 * Opens a door on a background thread. doInBackground gets the device's login handle and, if it is
 * non-zero, sends the access-open control with the type number as channel and a 5000 ms timeout.
 * It yields 0 on success, the SDK's last error on failure, or the handle's error code when there
 * is no login. onPostExecute passes that code to IUnlockTask on the main thread.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.DoorDevice;

public class DoorUnlockTask extends AsyncTask<String, Integer, Integer> {
	private DoorDevice mDevice;
	private int mTypeNumber;
    private IUnlockTask mCallback;
    public DoorUnlockTask(DoorDevice device, int typeNumber,IUnlockTask callback) {
        mDevice = device;
        mCallback = callback;
        mTypeNumber = typeNumber;
    }
	@Override
	protected void onCancelled(Integer result)
    {
        Log.d("apptest", "cannel");
    }

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle handle=LoginModule.instance().getLoginHandle(mDevice);
		if(handle.handle!=0){
			NET_CTRL_ACCESS_OPEN param=new NET_CTRL_ACCESS_OPEN();
			param.nChannelID=mTypeNumber;
			param.szTargetID=null;
			// 254: access-open control command
			if(INetSDK.ControlDevice(handle.handle, 254, param, 5000)){
				return 0;
			}else return INetSDK.GetLastError();
		}
		return handle.errorCode;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if(mCallback!=null)
			mCallback.onUnlockResult(result);
	}
	
	public interface IUnlockTask {
		public void onUnlockResult(int errorCode);
	}
}
