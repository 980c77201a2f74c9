/*
 * Queries a logged-in device in the background for how many alarm inputs it has and whether it
 * reports a flash light, then hands both values to a listener on the UI thread. doInBackground
 * takes the login handle, runs an IO-state query and then an alarm-capability config query, and
 * stores the answers in fields. onPostExecute releases the login and reads those fields.
 */
package com.mm.android.direct.remoteconfig;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_CAP_ALARM_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;

public class QueryAlarmCapsTask extends AsyncTask<String, Integer, Integer> {
	public interface OnQueryAlarmCapsResultListener {
		void OnQueryAlarmCapsResult(int errorCode, int alarmInCount, boolean hasFlash);
	}

	private Device mLoginDevice;
	private OnQueryAlarmCapsResultListener mListener;
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask makes background
	 * writes visible to onPostExecute.
	 */
	private int mAlarmInCount = 0;
	private boolean mHasFlash = false;

	public QueryAlarmCapsTask(Device loginDevice, OnQueryAlarmCapsResultListener listener) {
		mLoginDevice = loginDevice;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle lh = LoginModule.instance().getLoginHandle(mLoginDevice);
		long loginHandle = lh.handle;
		// A zero handle means no login. Its error code becomes the result, and the listener still
		// gets count 0 and flash false because no query ran.
		if (loginHandle == 0) {
			return lh.errorCode;
		}

		IN_QueryIOControlState in = new IN_QueryIOControlState();
        in.nEmType = 1;
        in.objects = null;
        OUT_QueryIOControl out = new OUT_QueryIOControl();
        if (CommonConfigServer.instance().queryIOStatus(loginHandle, in, out)) {
        	mAlarmInCount = out.nIOCount;
        } else {
        	// A failed IO query reports zero alarm inputs rather than keeping an earlier value.
        	mAlarmInCount = 0;
        }
		
		IN_GetNewDevConfig inConfig = new IN_GetNewDevConfig();
		inConfig.nChannelID = 0;
		inConfig.nStrCommand = "alarm.getAlarmCaps";
		OUT_GetNewDevConfig outConfig = new OUT_GetNewDevConfig();
		outConfig.outData = new CFG_CAP_ALARM_INFO();
		// If this query fails, mHasFlash keeps its initial false.
		if (CommonConfigServer.instance().queryNewSystemInfo(loginHandle, inConfig, outConfig)) {
			mHasFlash = ((CFG_CAP_ALARM_INFO)outConfig.outData).bFlashLight;
		}
		
		// The result is 0 even when one or both queries failed; only a failed login yields a
		// nonzero code.
		return 0;
	}

	@Override
    protected void onPostExecute(Integer result) {
		// The login is released for every result, including a failed login, keyed by the device id
		// as a string, before the listener is told.
		LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
		
		if (mListener != null) {
			mListener.OnQueryAlarmCapsResult(result, mAlarmInCount, mHasFlash);
		}
	}
}
