/*
 * Lets the user add or edit an alarm box record (name, serial, user name, password, alarm switch),
 * checks the fields, saves them through DeviceManager and subscribes or cancels alarm push for the
 * box through PushHelper. Intent extras pick the mode: "action" 0 loads the stored box given by
 * "id", action 1 pre-fills defaults, and "type" 0 shows a preview button while type 5 shows a next
 * button. Preview logs in, stores the alarm parts, sets NTP and opens AlarmActivity; next hands
 * the fields to SmartConfigActivity. Login and push work runs on new threads. mDeviceId,
 * mPreBoxName and mPreSn are shared state: addOrUpdateAlarmBox writes them, and validate and the
 * push checks read them.
 */
package com.mm.android.direct.boxmanager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Screen controller; the title save button, the alarm switch and the preview and next rows all
 * route through onClick.
 */
public class AlarmBoxDetailActivity extends BaseActivity implements
		View.OnClickListener {

	ImageView mTitleLeft;
	ImageView mTitleRight;
	TextView mTitleCenter;

	RelativeLayout mSNLayout;
	ImageView mQRView;
	EditText mBoxName;
	EditText mSN;
	EditText mUserName;
	EditText mPassword;
	ImageView mAlarmSwitch;
	RelativeLayout mNextLayout;
	RelativeLayout mPreviewLayout;

	/**
	 * Id of the record being worked on. It starts as the "id" extra (-1 when adding), takes a
	 * newly inserted row's id, goes back to -1 when a fresh record is deleted after a failed
	 * login, and can be replaced by the id returned from smart config.
	 */
	int mDeviceId;
	/**
	 * Device type from the "type" extra; getIP and getDeviceTypeString only act on 0 and 5.
	 */
	int mType;
	/**
	 * Name and serial as last saved. validate skips the duplicate checks while the fields still
	 * equal them, and the push logic compares against them to detect edits.
	 */
	String mPreBoxName;
	String mPreSn;

	/**
	 * Id passed in by the caller, -1 if absent; unlike mDeviceId it is never reassigned.
	 */
	int mEditDeviceId;

	/**
	 * 0 means edit an existing box, 1 means add one with default credentials.
	 */
	int mAction;

	AlarmBoxDevice mAlarmBoxDevice;

	/**
	 * Package name with dots turned to underscores plus a suffix, e.g. "a.b.c" becomes
	 * "a_b_c_alarmbox"; sent with every push subscribe and cancel call.
	 */
	private String mAppID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_edit);
		initView();
		mAppID = this.getPackageName().replace(".", "_") + "_alarmbox";
	}

	private void initView() {
		mQRView = (ImageView) findViewById(R.id.pic_scan);
		mSNLayout = (RelativeLayout) findViewById(R.id.alarmbox_serial_row);
		mAlarmSwitch = (ImageView) findViewById(R.id.alarmbox_check);
		mBoxName = (EditText) findViewById(R.id.alarmbox_edit_name);
		mSN = (EditText) findViewById(R.id.alarmbox_edit_serial);
		mUserName = (EditText) findViewById(R.id.alarmbox_edit_user_name);
		mPassword = (EditText) findViewById(R.id.alarmbox_edit_password);
		mPreviewLayout = (RelativeLayout) findViewById(R.id.preview_btn);
		mNextLayout = (RelativeLayout) findViewById(R.id.next_btn);
		// The save button, alarm switch, preview and next rows all share this activity's onClick,
		// which dispatches on the view id.
		mNextLayout.setOnClickListener(this);
		mPreviewLayout.setOnClickListener(this);
		mAlarmSwitch.setOnClickListener(this);
		// Must run after the preview and next rows are found, because getDeviceTypeString changes
		// their visibility.
		initTitle();
		// Read before customView, which fills the form according to the action and id.
		mAction = getIntent().getIntExtra("action", 0);
		mEditDeviceId = getIntent().getIntExtra("id",-1);
		mDeviceId = mEditDeviceId;
		customView(mAction);
		initCursorLocation();
	}

	private void initTitle() {
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setBackgroundResource(R.drawable.title_save_btn);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setOnClickListener(this);

		mTitleCenter = (TextView) findViewById(R.id.title_center);
		String deviceName=getIntent().getStringExtra("name");
		mType = getIntent().getIntExtra("type",-1);
		// The type-based title and button visibility are applied only when no name extra is given;
		// otherwise the rows keep the visibility the layout defines.
		if(deviceName == null){
			mTitleCenter.setText(getDeviceTypeString(mType));
		}else{
			mTitleCenter.setText(deviceName);
		}
		
	}
	/**
	 * Returns the title for the type and switches the bottom button as a side effect. Type 0 shows
	 * preview and hides next; type 5 shows next and hides both preview and the save button. Any
	 * other type returns an empty title and changes nothing.
	 */
	private String getDeviceTypeString(int type){
		String title ="";
		switch (type) {
		case 0:
			title = getString(R.string.p_to_p);
			mPreviewLayout.setVisibility(View.VISIBLE);
			mNextLayout.setVisibility(View.GONE);
			break;
		case 5:
			title = getString(R.string.dev_type_smart_cinfig);
			mPreviewLayout.setVisibility(View.GONE);
			mNextLayout.setVisibility(View.VISIBLE);
			mTitleRight.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
		return title;
	}

	private void customView(int action) {
		switch (action) {
		case 0:
			// Edit mode: the serial is kept in the device's ip field, and the previous name and
			// serial come from the intent, not from the stored record.
			mAlarmBoxDevice = getAlarmBoxById(mEditDeviceId);
			mBoxName.setText(mAlarmBoxDevice.getDeviceName());
			mSN.setText(mAlarmBoxDevice.getIp());
			mUserName.setText(mAlarmBoxDevice.getUserName());
			mPassword.setText(mAlarmBoxDevice.getPassWord());
			mPreBoxName = getIntent().getStringExtra("name");
			mPreSn = getIntent().getStringExtra("sn");
			mAlarmSwitch.setSelected(mAlarmBoxDevice.isAlarm());
			break;
		case 1:
			// Add mode starts with preset credentials and the alarm switch on.
			mUserName.setText("admin");
			mPassword.setText("admin");
			mAlarmSwitch.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts the cursor at the end of the trimmed text, now and whenever a field gains focus. With
	 * trailing spaces the cursor lands before them.
	 */
	private void initCursorLocation() {
		mBoxName.setSelection(mBoxName.getText().toString().trim().length());
		mBoxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBoxName.setSelection(mBoxName.getText().toString().trim()
							.length());
				}
			}
		});

		mSN.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSN.setSelection(mSN.getText().toString().trim()
							.toUpperCase(Locale.US).length());
				}
			}
		});

		mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserName.setSelection(mUserName.getText().toString()
							.trim().length());
				}
			}
		});

		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassword.setSelection(mPassword.getText().toString()
							.trim().length());
				}
			}
		});
	}

	private AlarmBoxDevice getAlarmBoxById(int id) {
		return (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(id);
	}

	/**
	 * Opens the QR scanner with request code 124; the scanned serial is applied in
	 * onActivityResult.
	 */
	public void onTDCodeClick(View v) {
		Intent captureIntent = new Intent(AlarmBoxDetailActivity.this,
				CaptureActivity.class);
		startActivityForResult(captureIntent, 124);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Checks run in a fixed order, and the first failure marks and focuses that field and returns
	 * false. Name: non-empty, accepted by stringFilter, at most 80 characters, and unused by
	 * another type-2 device. Serial: non-empty and not already registered. User name: non-empty
	 * and accepted by the filter. Password: at most 32 UTF-8 bytes.
	 */
	private boolean validate() {
		if (mBoxName.getText().toString().trim().length() == 0) {
			mBoxName.setError(getString(R.string.dev_msg_name_null));
			mBoxName.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(mBoxName.getText().toString().trim())) {
			mBoxName.setError(getString(R.string.common_name_invalid));
			mBoxName.requestFocus();
			return false;
		}
		if (mBoxName.getText().toString().trim().length() > 80) {
			mBoxName
					.setError(getString(R.string.remote_chn_chn_name_too_long));
			mBoxName.requestFocus();
			return false;
		}
		// When adding, mPreBoxName is null, so equals fails and the duplicate lookup always runs.
		// When editing, an unchanged name skips it, so the box does not clash with itself.
		if (!mBoxName.getText().toString().trim().equals(mPreBoxName)) {
			if (DeviceManager.instance().isNameExist(
					mBoxName.getText().toString().trim(), 2)) {
				mBoxName.setError(getString(R.string.dev_msg_dev_exsit));
				mBoxName.requestFocus();
				return false;
			}
		}
		// getIP returns null for types other than 0 and 5.
		if (getIP(mType).length() == 0) {
			mSN.setError(getString(R.string.dev_msg_sn_null));
			mSN.requestFocus();
			return false;
		}
		if (!getIP(mType).equals(mPreSn)) {
			if (DeviceManager.instance().isDevExist(getIP(mType),
					"0", 2)) {
				mSN.setError(getString(R.string.dev_msg_dev_exsit));
				mSN.requestFocus();
				return false;
			}
		}
		if (mUserName.getText().toString().trim().length() == 0) {
			mUserName.setError(getString(R.string.dev_msg_username_null));
			mUserName.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(mUserName.getText().toString().trim())) {
			mUserName.setError(getString(R.string.dev_msg_username_invalid));
			mUserName.requestFocus();
			return false;
		}
		if (!checkPasswordLen()) {
			mPassword.setError(getString(R.string.dev_msg_password_invalid));
			mPassword.requestFocus();
			return false;
		}
		return true;
	}
	
	/**
	 * Passes only when the Wi-Fi network is in the CONNECTED state; otherwise it shows a toast and
	 * returns false.
	 */
	private boolean checkWIFI() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = networkInfo.getState();
		if (wifiState == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			showToast(R.string.smartconfig_msg_no_wifi);
			return false;
		}
	}
	
	/**
	 * Counts bytes, not characters: 11 characters of three UTF-8 bytes each make 33 bytes and are
	 * rejected. An empty password passes.
	 */
	private boolean checkPasswordLen() {
		try {
			if (mPassword.getText().toString().trim().getBytes("utf-8").length > 32) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_image:
			// Save runs off the UI thread. On success the device session is logged out, an update
			// message is sent and the screen closes; on failure only the dialog is hidden.
			if (validate()) {
				showProgressDialog(getString(R.string.common_msg_wait), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (startPush(mAlarmSwitch.isSelected())) {
							LoginModule.instance().logOut(mDeviceId);
							AlarmBoxHelper
									.sendUpdateBoxMsg(getBaseContext());
							hindProgressDialog();
							finish();
						} else {
							hindProgressDialog();
						}
					}
				}).start();
			}
			break;
		case R.id.alarmbox_check:
			// In edit mode the switch changes the device at once: it logs in, then cancels push if
			// the switch is on or subscribes if it is off. The switch flips, on the UI thread,
			// only when that call succeeds. In add mode it only flips locally and is read at save
			// time.
			if (mAction == 0) {
				showProgressDialog(R.string.common_msg_connecting, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AlarmBoxDevice box = (AlarmBoxDevice) DeviceManager
								.instance().getDeviceByID(mEditDeviceId);
						LoginHandle loginHandle = LoginModule.instance()
								.getLoginHandle(box);
						// A zero handle means login failed; the error code is turned into a
						// message.
						if (loginHandle.handle == 0) {
							showToast(ErrorHelper.getError(
									loginHandle.errorCode,
									AlarmBoxDetailActivity.this));
							hindProgressDialog();
							return;
						}
						if (mAlarmSwitch.isSelected()) {
							if (stopPush(box, loginHandle.handle)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hindProgressDialog();
										mAlarmSwitch.setSelected(!mAlarmSwitch
												.isSelected());
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hindProgressDialog();
									}
								});
							}

						} else {
							boolean started = startPush(box, loginHandle.handle);
							// This path releases the login itself; stopPush releases its own
							// inside.
							LoginManager.instance().release(String.valueOf(box.getId()));
							if (started) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hindProgressDialog();
										mAlarmSwitch.setSelected(!mAlarmSwitch
												.isSelected());
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hindProgressDialog();
									}
								});
							}
						}
					}
				}).start();

			} else {
				mAlarmSwitch.setSelected(!mAlarmSwitch.isSelected());
			}
			break;
		case R.id.preview_btn:
			// Preview saves and logs in through login(), which ends on the alarm page.
			if (validate()) {
				login();
			}
			break;
		case R.id.next_btn:
			if (validate()) {
				// Smart config needs Wi-Fi, so the flow stops here without it.
				if(!checkWIFI()){
					return;
				}
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putInt("type", 2);// AlarmBox为2
				data.putString("devSN", getIP(mType));
				data.putString("devName", mBoxName.getText().toString().trim());
				data.putString("devUsername", mUserName.getText().toString()
						.trim());
				data.putString("devPassword", mPassword.getText().toString()
						.trim());
				data.putBoolean("alarmBoxAlarmEnable", mAlarmSwitch.isSelected());
				intent.putExtras(data);
				intent.setClass(this, SmartConfigActivity.class);
				// Request code 126; the result codes are handled in onActivityResult.
				startActivityForResult(intent, 126);
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
			
			break;
		default:
			break;
		}
	}

	private void login() {
		showProgressDialog(getString(R.string.common_msg_wait), false);
		new Thread() {
			@Override
			public void run() {
				// Drops any session held for mDeviceId before logging in with the values now in
				// the form.
				LoginModule.instance().logOut(mDeviceId);
				AlarmBoxDevice alarmBoxDevice;
				boolean createNewBox = false;
				// When adding, addOrUpdateAlarmBox(false) inserts the record and sets mDeviceId,
				// mPreBoxName and mPreSn, and the record is then reread by that id.
				if (mDeviceId == -1) {
					// add
					createNewBox = true;
					addOrUpdateAlarmBox(false);
					alarmBoxDevice = (AlarmBoxDevice) DeviceManager.instance()
							.getDeviceByID(mDeviceId);
				} else {
					// edit
					alarmBoxDevice = (AlarmBoxDevice) DeviceManager.instance()
							.getDeviceByID(mDeviceId);
					// In edit mode the form values are set only on the fetched object here;
					// updateDevice is not called in this branch.
					alarmBoxDevice.setDeviceName(mBoxName.getText().toString()
							.trim());
					alarmBoxDevice.setIp(getIP(mType));
					alarmBoxDevice.setUserName(mUserName.getText().toString()
							.trim());
					alarmBoxDevice.setPassWord(mPassword.getText().toString()
							.trim());
					alarmBoxDevice.setDeviceType(mType);
				}
				LoginHandle loginHandle = LoginModule.instance().getLoginHandle(
						alarmBoxDevice);
				// If login fails on a record created just above, it is deleted and mDeviceId reset
				// to -1, so a retry adds it again instead of finding a duplicate.
				if (loginHandle.handle == 0) {
					if(createNewBox){
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					showToast(ErrorHelper.getError(loginHandle.errorCode,
							AlarmBoxDetailActivity.this));
					hindProgressDialog();
					return;
				}
				ArrayList<AlarmPart> arrayList = AlarmBoxHelper
						.getAlarmPartList(AlarmBoxDetailActivity.this,
								loginHandle, alarmBoxDevice);
				// Alarm parts are stored only when the device returned at least one.
				if (arrayList != null && arrayList.size() > 0) {
					AlarmPartManager.instance().insertAlarmPartList(arrayList);
				}

				configNTP(loginHandle);
				AlarmBoxHelper.sendUpdateBoxMsg(getBaseContext());

				// Push is subscribed again when the switch is on but the stored box is not yet
				// alarmed, or when the serial or name differs from the saved values. After an add,
				// addOrUpdateAlarmBox has just set mPreSn and mPreBoxName to the form values, so
				// only the first condition can be true. Otherwise the alarm page opens directly.
				if ((mAlarmSwitch.isSelected() && !DeviceManager.instance()
						.getDeviceByID(mDeviceId).isAlarm())
						|| !mPreSn.equals(getIP(mType))
						|| !mBoxName.getText().toString().trim()
								.equals(mPreBoxName)) {
					if (startPush(alarmBoxDevice, loginHandle.handle)) {
						hindProgressDialog();
						gotoAlarmboxPage();
					} else {
						hindProgressDialog();
					}
				} else {
					hindProgressDialog();
					gotoAlarmboxPage();
				}
			}
		}.start();
	}

	/**
	 * Reads the device's NTP config (channel -1), enables it and sets the phone's time zone index,
	 * then writes it back. Reading first keeps the device's other NTP fields. Either failure is
	 * only logged with the SDK's last error.
	 */
	private void configNTP(LoginHandle loginHandle) {
		CFG_NTP_INFO ntpinfo = new CFG_NTP_INFO();

		IN_GetNewDevConfig inGetNewDevConfig = new IN_GetNewDevConfig();
		inGetNewDevConfig.nChannelID = -1;
		inGetNewDevConfig.nStrCommand = "NTP";
		OUT_GetNewDevConfig outGetNewDevConfig = new OUT_GetNewDevConfig();
		outGetNewDevConfig.outData = ntpinfo;

		if (ConfigManager.instance().getNewDevConfig(loginHandle.handle,
				inGetNewDevConfig, outGetNewDevConfig)) {
			ntpinfo.bEnable = true;
			ntpinfo.emTimeZoneType = getTimeZoneType();

			IN_SetNewDevConfig in = new IN_SetNewDevConfig();
			in.nChannelID = -1;
			in.nCommand = "NTP";
			in.nCommandObject = ntpinfo;
			OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
			if (ConfigManager.instance().setNewDevConfig(loginHandle.handle,
					in, out)) {
				Log.i("info", "ntp ok");
			} else {
				Log.i("info", "error2:" + INetSDK.GetLastError());
			}
		} else {
			Log.i("info", "error1:" + INetSDK.GetLastError());
		}
	}

	// maps the raw UTC offset in seconds to the device's NTP time zone index
	private int getTimeZoneType() {
		// getRawOffset is in milliseconds and excludes daylight saving. For example, +05:30 gives
		// 19800000 ms, so offset is 19800 and the method returns 8. An offset not listed, such as
		// -34200, returns -1.
		int offset = TimeZone.getDefault().getRawOffset() / 1000;
		switch (offset) {
		case -43200:
			return 32;
		case -39600:
			return 31;
		case -36000:
			return 30;
		case -32400:
			return 29;
		case -28800:
			return 28;
		case -25200:
			return 27;
		case -21600:
			return 26;
		case -18000:
			return 25;
		case -14400:
			return 24;
		case -12600:
			return 23;
		case -10800:
			return 22;
		case -7200:
			return 21;
		case -3600:
			return 20;
		case 0:
			return 0;
		case 3600:
			return 1;
		case 7200:
			return 2;
		case 10800:
			return 3;
		case 12600:
			return 4;
		case 14400:
			return 5;
		case 16200:
			return 6;
		case 18000:
			return 7;
		case 19800:
			return 8;
		case 20700:
			return 9;
		case 21600:
			return 10;
		case 23400:
			return 11;
		case 25200:
			return 12;
		case 28800:
			return 13;
		case 32400:
			return 14;
		case 34200:
			return 15;
		case 36000:
			return 16;
		case 39600:
			return 17;
		case 43200:
			return 18;
		case 46800:
			return 19;
		default:
			return -1;
		}
	}

	/**
	 * Types 0 and 5 use the serial field, trimmed and uppercased with Locale.US so that the result
	 * does not depend on the phone's language. Other types give null.
	 */
	private String getIP(int type) {
		switch (type) {
		case 0:
		case 5:
			return mSN.getText().toString().trim().toUpperCase(Locale.US);
		}
		return null;
	}

	/**
	 * With isEdit the record for mEditDeviceId is loaded; otherwise a new one gets a random UUID.
	 * Both are given type 2 and the current form values.
	 */
	private Device addOrUpdateAlarmBox(boolean isEdit) {
		AlarmBoxDevice alarmBoxDevice;
		if (isEdit) {
			alarmBoxDevice = (AlarmBoxDevice) DeviceManager.instance()
					.getDeviceByID(mEditDeviceId);
		} else {
			alarmBoxDevice = new AlarmBoxDevice();
			alarmBoxDevice.setUid(UUID.randomUUID().toString().trim());
		}
		alarmBoxDevice.setType(2);// AlarmBox是2
		alarmBoxDevice.setDeviceName(mBoxName.getText().toString().trim());
		alarmBoxDevice.setIp(mSN.getText().toString().trim().toUpperCase(Locale.US));
		alarmBoxDevice.setDeviceType(mType);
		alarmBoxDevice.setUserName(mUserName.getText().toString().trim());
		alarmBoxDevice.setPassWord(mPassword.getText().toString().trim());
		if (isEdit) {
			DeviceManager.instance().updateDevice(alarmBoxDevice);
		} else {
			// If a box with this serial already exists, its id is reused and that row is
			// overwritten rather than a second row being added.
			if (DeviceManager.instance().isDevExist(alarmBoxDevice.getIp(),
					alarmBoxDevice.getPort(), alarmBoxDevice.getType())) {// 如果重复
				int deviceID = DeviceManager.instance().getDeviceBySN(
						alarmBoxDevice.getIp()).getId();
				alarmBoxDevice.setId(deviceID);
				DeviceManager.instance().updateDevice(alarmBoxDevice);
			} else {
				DeviceManager.instance().addDevice(alarmBoxDevice);
				// The new row's id is read back from the "devices" sequence.
				mDeviceId = DBHelper.instance().getSequence("devices");
				alarmBoxDevice.setId(mDeviceId);
			}
			// Marks these values as saved, so later checks in validate and the push logic treat
			// them as unchanged.
			mPreBoxName = alarmBoxDevice.getDeviceName();
			mPreSn = alarmBoxDevice.getIp();
		}

		return alarmBoxDevice;
	}

	/**
	 * Called from the save thread. When the switch is off, the record is saved with alarm false
	 * and the device is not contacted. When it is on, there is a shortcut and a full path.
	 */
	private boolean startPush(boolean alarmSwitch) {
		// alarm on
		if (alarmSwitch) {
			// 编辑状态
			if (mAction == 0 && DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()
					&& mPreSn.equals(getIP(mType))
					&& mBoxName.getText().toString().trim().equals(mPreBoxName)) {
				// already subscribed, only update the stored state
				Device device = addOrUpdateAlarmBox(mAction == 0);
				// Shortcut: the box is already alarmed and its serial and name are unchanged, so
				// only the stored record is refreshed.
				device.setAlarm(true);
				DeviceManager.instance().updateDevice(device);
				return true;
			} else {
				String pushToken = PushHelper.instance().getRegisterID(this);
				// A null registration id from PushHelper means subscribing cannot proceed.
				if (pushToken == null) {
					LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
					showToast(R.string.push_subscribe_failed);
					return false;
				}
				Device device = addOrUpdateAlarmBox(mAction == 0 ? true : false);
				Log.i("push", "start login");

				LoginHandle loginHandle = LoginModule.instance()
						.getLoginHandle(device);
				// In add mode a failed login deletes the record just written and resets mDeviceId.
				if (loginHandle.handle == 0) {
					if(mAction!=0){
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					showToast(
							ErrorHelper.getError(loginHandle.errorCode, this));
					return false;
				}
				Log.i("push", "start push");
				HashMap<String, ArrayList<Integer>> bindMap = AlarmBoxHelper.getPushMap();
				boolean pushResult = PushHelper.instance().startPushAlarmCfg(
						loginHandle.handle, pushToken, mAppID, 500654080L, bindMap,device.getUid(),device.getDeviceName());
				// The stored alarm flag follows the subscribe result. The login for mDeviceId is
				// released in both cases.
				if (pushResult) {
					device.setAlarm(true);
					DeviceManager.instance().updateDevice(device);
					LoginManager.instance().release(String.valueOf(mDeviceId));
					return true;
				} else {
					device.setAlarm(false);
					DeviceManager.instance().updateDevice(device);
					LoginManager.instance().release(String.valueOf(mDeviceId));
					showToast(R.string.push_push_failed);
				}
				return false;
			}
		}
		// alarm off
		else {
			Device device = addOrUpdateAlarmBox(mAction == 0 ? true : false);
			device.setAlarm(false);
			DeviceManager.instance().updateDevice(device);
			return true;
		}
	}

	/**
	 * Subscribes using a handle the caller already holds and does not release that login. The
	 * stored alarm flag follows the result, and a failure shows a toast.
	 */
	public boolean startPush(AlarmBoxDevice device, long loginHandle) {
		String pushToken = PushHelper.instance().getRegisterID(this);
		if (pushToken == null) {
			LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
			showToast(R.string.push_subscribe_failed);
			return false;
		}
		Log.i("push", "start push");
		HashMap<String, ArrayList<Integer>> bindMap = AlarmBoxHelper.getPushMap();
		boolean pushResult = PushHelper.instance().startPushAlarmCfg(
				loginHandle, pushToken, mAppID, 500654080L, bindMap,device.getUid(),device.getDeviceName());
		if (pushResult) {
			device.setAlarm(true);
			DeviceManager.instance().updateDevice(device);
			return true;
		} else {
			device.setAlarm(false);
			DeviceManager.instance().updateDevice(device);
			showToast(R.string.push_push_failed);
		}
		return false;

	}

	/**
	 * Cancels by sending the same subscribe call with an empty bind map and a different numeric
	 * argument, then releases the login. On failure the stored alarm flag is left unchanged.
	 */
	public boolean stopPush(AlarmBoxDevice device, long loginHandle) {
		String pushToken = PushHelper.instance().getRegisterID(this);
		if (pushToken == null) {
			LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
			showToast(R.string.push_subscribe_failed);
			return false;
		}

		HashMap<String, ArrayList<Integer>> bindMap = new HashMap<String, ArrayList<Integer>>();
		boolean pushResult = PushHelper.instance().startPushAlarmCfg(
				loginHandle, pushToken, mAppID, 1000L, bindMap,device.getUid(),device.getDeviceName());
		LoginManager.instance().release(String.valueOf(device.getId()));
		if (pushResult) {
			device.setAlarm(false);
			DeviceManager.instance().updateDevice(device);
			return true;
		} else {
			showToast(R.string.push_cancel_push_failed);
		}
		return false;
	}

	private void gotoAlarmboxPage() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle data = new Bundle();
		// AlarmActivity receives the current mDeviceId under "box_id".
		data.putInt("box_id", mDeviceId);
		intent.putExtras(data);
		intent.setClass(this, AlarmActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From smart config, result code 101 carries the new device id; the alarm page opens and
		// this screen closes. A plain RESULT_OK only updates mDeviceId when the id is present.
		if (requestCode == 126 && resultCode == 101) {
			mDeviceId = data.getIntExtra("deviceId", -1);
			gotoAlarmboxPage();
			finish();
		}else if(requestCode==126 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			if(bundle.containsKey("deviceId")){
				mDeviceId = data.getIntExtra("deviceId", -1);
			}
		}
		// A scanned code is normalized by AlarmBoxHelper.customSn and put in the serial field. A
		// stale error is cleared only when the result is non-empty.
		if (resultCode == RESULT_OK && requestCode == 124) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			result=AlarmBoxHelper.customSn(result);
			if(!TextUtils.isEmpty(result)){
				mSN.setError(null);
			}
			mSN.setText(result);
		}
	}
}
