/*
 * Drives the last step of the smart-config setup, run from the preview button. The button starts
 * TimeZoneNTPTask, then GetTimeZoneTask, then a forced time-zone screen, then
 * ModifyPasswordActivity, in that order, with each step chained through a callback or
 * startActivityForResult. When the password screen returns 101, a worker thread logs in again,
 * registers push where the arguments ask for it and writes the results to the device database. It
 * then hands navigation to the hosting SmartConfigActivity, either to the alarm-box page (argument
 * type 2) or to live preview.
 */
package com.mm.android.direct.smartconfig;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.MotionStorageManager;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.SetMotionRecordEnableTask;
import com.mm.buss.querystate.GetTimeZoneTask;
import com.mm.buss.querystate.TimeZoneNTPTask;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.ArrayList;
import java.util.HashMap;

public class Step3Fragment extends BaseFragment implements View.OnClickListener,
		TimeZoneNTPTask.TimeZoneNTPSync, GetTimeZoneTask.GetTimeZoneResult {

	/**
	 * Loaded in initData and stays null when the fragment has no arguments; the worker threads
	 * replace it with a fresh database copy before logging in.
	 */
	private Device mDevice;

	/**
	 * Request code for the password screen; only its result code 101 lets setup continue.
	 */
	private final int Modify = 11;

	/**
	 * Request code for the forced time-zone screen; any result from it opens the password screen.
	 */
	private final int SyncTimeZone = 100;

	/**
	 * From the "devSubscribe" argument; 1 makes startPreview subscribe door push and requires
	 * mDevice to be a DoorDevice.
	 */
	private int mSubscribe;

	/**
	 * From the "alarmBoxAlarmEnable" argument; passed to startPush to decide whether alarm-box
	 * push is registered.
	 */
	private boolean mIsAlarmboxSub;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.smartconfig_step3, container,
				false);

		// Runs before the click listener is attached, so mDevice is loaded before any click can
		// reach onClick.
		initData();

		getViewElement(root);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FragmentActivity activity = getActivity();
		// A detached fragment has no activity to update, so the step indicator is left alone.
		if (activity == null) {
			return;
		}

		if (activity instanceof SmartConfigActivity) {
			SmartConfigActivity smartConfigActivity = (SmartConfigActivity) activity;
			smartConfigActivity.setStep(3);
			smartConfigActivity.setCancelBtnEnable(true);
		}
	}

	private void initData() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}
		int deviceId = args.getInt("deviceId");
		mSubscribe = args.getInt("devSubscribe");
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		mIsAlarmboxSub = args.getBoolean("alarmBoxAlarmEnable");

	}

	private void getViewElement(View root) {
		// The button label changes only for argument type 2, the same value that sends
		// onActivityResult to the alarm-box page.
		TextView previewBtn = (TextView) root.findViewById(R.id.start_preview);

		previewBtn.setOnClickListener(this);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getInt("type") == 2) {
			previewBtn.setText(getString(R.string.alarmbox_start_preview));
		} 
	}

	private void startPreview() {

		if (mDevice == null) {
			return;
		}

		showProgressDialog(R.string.common_msg_connecting, false);
		new Thread() {
			public void run() {
				// Ends any session for this device before the record is reloaded and a new login
				// handle is taken.
				LoginModule.instance().logOut(mDevice.getId());

				// Reloads the record as gotoAlarmBoxPage does, so the login sees what the password
				// step saved.
				mDevice = DeviceManager.instance().getDeviceByID(
						mDevice.getId());
				Log.i("wifi 同步时间", "start");
				LoginHandle handle = LoginModule.instance().getLoginHandle(
						mDevice);

				// A zero handle marks a failed login, and errorCode is turned into a message; the
				// dialog is hidden before the thread exits.
				if (handle.handle == 0) {
					Log.i("wifi 同步时间", "error");
					showToast(ErrorHelper.getError(handle.errorCode,
							getActivity()));
					hindProgressDialog();
					return;
				}

				MotionStorageManager storage = new MotionStorageManager(
						getContext());
				// Push, recording and motion planning are turned on for channel 0 only.
				storage.enableDevicePush(mDevice.getId(), 0, true);
				storage.setDeviceRecord(mDevice.getId(), true);
				storage.setMotionPlaning(mDevice.getId(), true);

				// No listener is passed, so preview goes ahead without waiting for this task's
				// result.
				new SetMotionRecordEnableTask(mDevice, 0, true, null).execute();

				Log.i("wifi 同步时间", "同步完成");
				if (mSubscribe == 1) {
					// Cast is valid only when the devSubscribe argument is given for a door
					// device; the stored flag records whether subscribe succeeded.
					DoorDevice device = (DoorDevice) mDevice;
					if (!subscribe(mDevice, handle)) {
						device.setSubscribe(0);
					} else {
						device.setSubscribe(1);
					}
					DeviceManager.instance().updateDevice(device);
				}

				ArrayList<Integer> channels = new ArrayList<Integer>();
				for (Channel channel : ChannelManager.instance()
						.getNormalChannelsByDid(mDevice.getId())) {
					channels.add(channel.getId());
				}

				FragmentActivity activity = getActivity();
				// instanceof is false for a null activity, so navigation is skipped but the dialog
				// below is still hidden.
				if (activity instanceof SmartConfigActivity) {
					((SmartConfigActivity) activity)
							.goToPreview(channels);
				}
				hindProgressDialog();
			}
		}.start();

	}

	private boolean subscribe(Device mDevice2, LoginHandle handle) {
		// A null registration id ends the subscription before any device call, with a failure
		// toast.
		String regId = PushHelper.instance().getRegisterID(getActivity());
		if (regId == null) {
			LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
			showToast(R.string.push_subscribe_failed);
			return false;
		}
		String pkgName = getActivity().getPackageName();
		long pushType = 500654080L;
		boolean result = PushHelper.instance().startPushAlarmCfg(handle.handle,
				regId, pkgName, pushType, PushHelper.instance().getDoorPushMap(),
				mDevice2.getUid(), mDevice2.getDeviceName());
		// The login is released after the push config call whatever its result.
		LoginManager.instance().release(String.valueOf(mDevice2.getId()));

		if (!result) {
			showToast(R.string.push_push_failed);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_preview:
			// This dialog stays up through both tasks until OnGetTimeZoneResult hides it.
			showProgressDialog(R.string.common_msg_wait, false);
			TimeZoneNTPTask timeZoneNTPTask = new TimeZoneNTPTask(mDevice, this);
			timeZoneNTPTask.execute();
			break;
		default:
			break;
		}
	}

	private void syncDeviceTime(Device mDevice2) {
		TimeZoneNTPTask timeZoneNTPTask = new TimeZoneNTPTask(mDevice2, this);
		timeZoneNTPTask.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than 101 end setup here; the bundle must be non-null on this path.
		if (requestCode == Modify && resultCode == 101) {
			Bundle bundle = getArguments();
			if (bundle.getInt("type") == 2) {
				gotoAlarmBoxPage();
			} else {
				startPreview();
			}
		}

		// Any result code, cancel included, moves on to the password screen.
		if (requestCode == SyncTimeZone) {
			 Intent intent = new Intent(getContext(),
			 ModifyPasswordActivity.class);
			 intent.putExtra("deviceId", mDevice.getId());
			 intent.putExtra("source", "addDevice");
			
			 startActivityForResult(intent, Modify);
		}

	}

	private void gotoAlarmBoxPage() {
		if (mDevice == null) {
			return;
		}

		// The dialog is hidden on every path the worker thread takes.
		showProgressDialog(getString(R.string.common_msg_wait), false);
		new Thread() {
			public void run() {
				// Re-read from the database so the login uses the password the password step
				// stored, not the copy loaded in initData.
				mDevice = DeviceManager.instance().getDeviceByID(
						mDevice.getId());
				LoginHandle handle = LoginModule.instance().getLoginHandle(
						mDevice);
				// On a failed login the dialog is hidden here and the flow stops.
				if (handle.handle == 0) {
					showToast(ErrorHelper.getError(handle.errorCode,
							getActivity()));
					hindProgressDialog();
					return;
				} else {
					// Parts are fetched with the fresh handle and stored only when the list is
					// non-empty.
					ArrayList<AlarmPart> partList = AlarmBoxHelper
							.getAlarmPartList(getActivity(), handle,
									(AlarmBoxDevice) mDevice);
					if (partList != null && partList.size() > 0) {
						// 同步数据库
						AlarmPartManager.instance().insertAlarmPartList(
								partList);
					}
				}
				// Both outcomes open the alarm-box page; the startPush result only decides the
				// toasts and the stored alarm flag.
				if (startPush(mIsAlarmboxSub, handle)) {
					hindProgressDialog();
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}

					if (activity instanceof SmartConfigActivity) {
						((SmartConfigActivity) activity)
								.goToAlarmBoxPage(mDevice.getId());
					}
				} else {
					hindProgressDialog();
					FragmentActivity activity = getActivity();
					if (activity == null) {
						return;
					}

					if (activity instanceof SmartConfigActivity) {
						((SmartConfigActivity) activity)
								.goToAlarmBoxPage(mDevice.getId());
					}
				}
			}
		}.start();
	}

	private boolean startPush(boolean pushSub, LoginHandle handle) {
		// Example: package "a.b.c" gives "a_b_c_alarmbox" as the push app name.
		String pkgName = getActivity().getPackageName().replace(".", "_")
				+ "_alarmbox";
		if (pushSub) {
			String regId = PushHelper.instance().getRegisterID(getActivity());
			if (regId == null) {
				LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
				showToast(R.string.push_subscribe_failed);
				return false;
			}
			Log.i("push", "start login");
			// Checks the handle again because this method receives it from its caller.
			if (handle.handle == 0) {
				showToast(ErrorHelper.getError(handle.errorCode,
						getActivity()));
				return false;
			}
			Log.i("push", "start push");
			long pushType = 500654080L;
			HashMap<String, ArrayList<Integer>> pushMap = AlarmBoxHelper
					.getPushMap();
			boolean result = PushHelper.instance().startPushAlarmCfg(
					handle.handle, regId, pkgName, pushType, pushMap,
					mDevice.getUid(), mDevice.getDeviceName());
			// The success branch stores alarm true and releases the login; the failure branch
			// stores false and keeps the login.
			if (result) {
				mDevice.setAlarm(true);
				DeviceManager.instance().updateDevice(mDevice);
				LoginManager.instance().release(String.valueOf(mDevice.getId()));
				return true;
			} else {
				mDevice.setAlarm(false);
				DeviceManager.instance().updateDevice(mDevice);
				showToast(R.string.push_push_failed);
				return false;
			}
		} else {
			// Without subscription the alarm flag is cleared and the method still reports success.
			mDevice.setAlarm(false);
			DeviceManager.instance().updateDevice(mDevice);
		}

		return true;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void timeNtpSyncResult(int nLoginResult, boolean bLoginSucceed) {
		// Skips the toast and the time-zone read once the fragment has lost its activity.
		if (getActivity() == null || getContext() == null) {
			return;
		}
		// The two results pick one of four toasts: flag true with 0 gives sync_time_all_ok, and
		// flag false with nonzero gives sync_time_all_err.
		if (bLoginSucceed) {
			if (nLoginResult == 0) {
				showToast(getContext().getResources().getString(
						R.string.sync_time_all_ok));
			} else {
				showToast(getContext().getResources().getString(
						R.string.sync_time_ok_timezone_err));
			}
		} else {
			if (nLoginResult == 0) {
				showToast(getContext().getResources().getString(
						R.string.sync_time_err_timezone_ok));
			} else {
				showToast(getContext().getResources().getString(
						R.string.sync_time_all_err));
			}
		}
		// The time-zone read runs whatever the sync outcome was.
		GetTimeZoneTask getTimeZoneTask = new GetTimeZoneTask(mDevice, this);
		getTimeZoneTask.execute();
	}

	@Override
	public void OnGetTimeZoneResult(int errorId, CFG_NTP_INFO cfgNtpInfo) {

		if (getActivity() == null || getContext() == null) {
			return;
		}
		hindProgressDialog();
		// The time-zone screen opens only with error 0 and a non-null config; otherwise an error
		// toast ends the flow.
		if (errorId == 0 && cfgNtpInfo != null) {
			Intent timezoneIntent = new Intent(getContext(),
					ForceSelectTimeZoneActivity.class);
			timezoneIntent.putExtra("TIMEZONE", cfgNtpInfo);
			timezoneIntent.putExtra("deviceID", mDevice.getId());
			startActivityForResult(timezoneIntent, SyncTimeZone);
		} else {
			showToast(ErrorHelper.getError(errorId, getContext()));
		}
	}
}
