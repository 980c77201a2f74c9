package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;

/**
 * The local alarm inputs of a device: a channel's "Alarm" config with the device's alarm-input
 * and alarm-output counts. Results go on the UI thread to the one callback registered.
 */
public class AlarmMotionModule {
	private static AlarmMotionModule mModule;
	private AlarmMotionCallBack mCallback;

	public static synchronized AlarmMotionModule instance() {
		if (mModule == null) {
			mModule = new AlarmMotionModule();
		}
		return mModule;
	}

	public void setCallback(AlarmMotionCallBack callback) {
		mCallback = callback;
	}

	/** Answers onGetAlarmInfoConfig; the login handle is null when the login failed. */
	public void getAlarmMotionInfoAsync(final Device device, final int channel) {
		new BaseTask() {
			private LoginHandle mHandle;
			private Integer mAlarmInCount = new Integer(0);
			private Integer mAlarmOutCount = new Integer(0);
			private CFG_ALARMIN_INFO mInfo = new CFG_ALARMIN_INFO();
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				mHandle = loginHandle;
				// types 1 and 2: alarm inputs and outputs; a failed count query leaves 0
				if (!INetSDK.QueryIOControlState(loginHandle.handle, 1, null, mAlarmInCount, 5000)) {
					mAlarmInCount = 0;
				}
				if (!INetSDK.QueryIOControlState(loginHandle.handle, 2, null, mAlarmOutCount, 5000)) {
					mAlarmOutCount = 0;
				}
				return CommonConfigServer.instance().getConfig(loginHandle.handle, "Alarm", channel, mInfo);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					mCallback.onGetAlarmInfoConfig(result, mHandle, mAlarmInCount, mAlarmOutCount, mInfo);
				}
			}
		}.execute();
	}

	/** Answers onSetAlarmInfoConfig. */
	public void setAlarmMotionInfoAsync(final Device device, final int channel, final CFG_ALARMIN_INFO info) {
		new BaseTask() {
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				return CommonConfigServer.instance().setConfig(loginHandle.handle, "Alarm", channel, info);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					mCallback.onSetAlarmInfoConfig(result);
				}
			}
		}.execute();
	}

	public interface AlarmMotionCallBack {
		void onSetAlarmInfoConfig(int result);

		void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
				CFG_ALARMIN_INFO alarmInfo);
	}
}
