/*
 * Two synchronous calls pass straight through to CommonConfigServer, and the two async ones build
 * the IN/OUT params inside a BaseTask whose doTask calls those same methods. The error code left
 * in the OUT object becomes the task's result. mCallback is read only in onPostExecute, so
 * whichever callback is set when the result arrives is the one answered.
 */
package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Reads and writes any config of a device by command name. The async calls log in, run on a
 * worker and answer on the UI thread to the one callback registered at that moment; the config
 * object the caller passed comes back filled in place.
 */
public class ConfigManager {
	/**
	 * Created lazily by instance() and shared by every caller.
	 */
	private static ConfigManager mManager;
	/**
	 * One callback for all async calls, so a later setCallback replaces the listener for results
	 * still pending.
	 */
	private ConfigCallback mCallback;

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized ConfigManager instance() {
		if (mManager == null) {
			mManager = new ConfigManager();
		}
		return mManager;
	}

	public void setCallback(ConfigCallback callback) {
		mCallback = callback;
	}

	/**
	 * The async callers ignore this boolean and read out.nErrorCode instead.
	 */
	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
		return CommonConfigServer.instance().getNewDevConfig(loginHandle, in, out);
	}

	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig in, OUT_SetNewDevConfig out) {
		return CommonConfigServer.instance().setNewDevConfig(loginHandle, in, out);
	}

	/** Answers onGetNewDevConfigResult(error, 0, config). */
	public void getNewDevConfigAsync(final Device device, final int channel, final String command, final Object config) {
		new BaseTask() {
			{
				// Instance initializer: BaseTask's mLoginDevice is set before execute().
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				IN_GetNewDevConfig in = new IN_GetNewDevConfig();
				in.nChannelID = channel;
				in.nStrCommand = command;
				OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
				// The caller's object is the one filled, which is why onPostExecute hands back
				// config itself rather than a copy.
				out.outData = config;
				getNewDevConfig(loginHandle.handle, in, out);
				return out.nErrorCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					// The restart argument is always 0 from this path.
					mCallback.onGetNewDevConfigResult(result, 0, config);
				}
			}
		}.execute();
	}

	/** Answers OnSetNewDevConfigResult(error). */
	public void setNewDevConfigAsync(final Device device, final int channel, final String command, final Object config) {
		new BaseTask() {
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				IN_SetNewDevConfig in = new IN_SetNewDevConfig();
				in.nChannelID = channel;
				in.nCommand = command;
				// The caller's object is sent as it stands; nothing is copied or checked here.
				in.nCommandObject = config;
				OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
				setNewDevConfig(loginHandle.handle, in, out);
				return out.nErrorCode;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					// Only the error code comes back; nothing is read back from the device.
					mCallback.OnSetNewDevConfigResult(result);
				}
			}
		}.execute();
	}

	/**
	 * Only the last two methods are called from this class.
	 */
	public interface ConfigCallback {
		void OnQueryIOControlResult(int result, int type, Object states);

		void OnQueryNewSystemInfoResult(int result, int type, Object info);

		void OnSetNewDevConfigResult(int result);

		void onGetNewDevConfigResult(int result, int restart, Object config);
	}
}
