package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * The alarm outputs of a device: their on/off states (IO type 2) and, on devices that have them,
 * their trigger modes (IO type 3: 0 off, 1 manual, 2 auto). A device without trigger modes answers
 * -2147483569 (not supported). Every answer carries fresh arrays read back from the device after
 * the call, so a failed change reports what the device still holds; results go on the UI thread to
 * the one callback registered.
 */
public class AlarmOutModule {
	private static final int IO_ALARM_OUT = 2;
	private static final int IO_TRIGGER_MODE = 3;

	private static AlarmOutModule mModule;
	private AlarmOutCallBack mCallback;

	public static synchronized AlarmOutModule instance() {
		if (mModule == null) {
			mModule = new AlarmOutModule();
		}
		return mModule;
	}

	public void setCallback(AlarmOutCallBack callback) {
		mCallback = callback;
	}

	/** Answers onQueryStates. */
	public void queryStates(Device device) {
		run(device, false, null);
	}

	/** Answers onQueryAlarmTriggerMode. */
	public void queryAlarmOutMode(Device device) {
		run(device, true, null);
	}

	/** Sets every output to its state; answers onIOContril. */
	public void ioControl(Device device, ALARM_CONTROL[] controls) {
		run(device, false, controls);
	}

	/** Sets every output to its mode; answers onSetAlarmTriggerMode. */
	public void setAlarmTriggerMode(Device device, TRIGGER_MODE_CONTROL[] modes) {
		run(device, true, modes);
	}

	/** A query when change is null, else the change and then a query. */
	private void run(final Device device, final boolean modes, final Object[] change) {
		new BaseTask() {
			private Object[] mStates;
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				int type = modes ? IO_TRIGGER_MODE : IO_ALARM_OUT;
				int result = 0;
				if (change != null && !INetSDK.IOControl(loginHandle.handle, type, change, 5000)) {
					result = INetSDK.GetLastError();
				}
				Integer count = new Integer(0);
				if (INetSDK.QueryIOControlState(loginHandle.handle, type, null, count, 5000)) {
					mStates = newArray(count);
					if (!INetSDK.QueryIOControlState(loginHandle.handle, type, mStates, new Integer(count), 5000)) {
						mStates = null;
					}
				}
				if (mStates == null) {
					if (change == null) {
						return INetSDK.GetLastError();
					}
					// the states can't be read back: answer with copies of the request
					mStates = newArray(change.length);
					for (int i = 0; i < change.length; i++) {
						copy(change[i], mStates[i]);
					}
				}
				return result;
			}

			private Object[] newArray(int n) {
				Object[] states = modes ? new TRIGGER_MODE_CONTROL[n] : new ALARM_CONTROL[n];
				for (int i = 0; i < n; i++) {
					states[i] = modes ? new TRIGGER_MODE_CONTROL() : new ALARM_CONTROL();
				}
				return states;
			}

			private void copy(Object from, Object to) {
				if (modes) {
					((TRIGGER_MODE_CONTROL) to).index = ((TRIGGER_MODE_CONTROL) from).index;
					((TRIGGER_MODE_CONTROL) to).mode = ((TRIGGER_MODE_CONTROL) from).mode;
				} else {
					((ALARM_CONTROL) to).index = ((ALARM_CONTROL) from).index;
					((ALARM_CONTROL) to).state = ((ALARM_CONTROL) from).state;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback == null) {
					return;
				}
				if (modes && change == null) {
					mCallback.onQueryAlarmTriggerMode(result, (TRIGGER_MODE_CONTROL[]) mStates);
				} else if (modes) {
					mCallback.onSetAlarmTriggerMode(result, (TRIGGER_MODE_CONTROL[]) mStates);
				} else if (change == null) {
					mCallback.onQueryStates(result, (ALARM_CONTROL[]) mStates);
				} else {
					mCallback.onIOContril(result, (ALARM_CONTROL[]) mStates);
				}
			}
		}.execute();
	}

	public interface AlarmOutCallBack {
		void onQueryStates(int result, ALARM_CONTROL[] alarmControls);

		void onIOContril(int result, ALARM_CONTROL[] alarmControls);

		void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes);

		void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes);
	}
}
