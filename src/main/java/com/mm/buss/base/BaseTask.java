package com.mm.buss.base;

import android.os.AsyncTask;

import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;

/**
 * A device job run off the UI thread: logs in to mLoginDevice (or takes its held session), runs doTask with the
 * handle and releases the session again. The result is doTask's, or the login error when the login failed; the
 * subclasses hand it on in onPostExecute.
 */
public abstract class BaseTask extends AsyncTask<String, Integer, Integer> {

	protected Device mLoginDevice;

	protected abstract Integer doTask(LoginHandle loginHandle, String... params);

	@Override
	protected Integer doInBackground(String... params) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mLoginDevice);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		Integer result = doTask(loginHandle, params);
		LoginManager.instance().release(String.valueOf(mLoginDevice.getId()));
		return result;
	}
}
