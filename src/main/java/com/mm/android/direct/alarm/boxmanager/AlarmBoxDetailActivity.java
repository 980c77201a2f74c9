/*
 * Adds or edits an alarm box record and its alarm push subscription. The intent extras "action",
 * "id", "type" and "name" decide whether the fields are loaded from a stored device (action 0) or
 * given defaults (action 1), and which buttons show. Save validates the fields, then on a worker
 * thread stores the record and subscribes or unsubscribes push through startPush(boolean). Preview
 * validates, then login() stores the record, logs in, fetches alarm parts, sets NTP and opens the
 * alarm page. Next hands the fields to the smart config screen. mDeviceId, mPreBoxName and mPreSn
 * are shared by these paths: the current record id and the baseline for detecting name or serial
 * changes.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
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

public class AlarmBoxDetailActivity extends BaseActivity implements View.OnClickListener {

	ImageView mTitleLeft;
	TextView mTitleCenter;
	ImageView mTitleRight;
	ImageView mQRView;
	RelativeLayout mSNLayout;
	RelativeLayout mPreviewLayout;
	RelativeLayout mNextLayout;
	ImageView mAlarmSwitch;
	EditText mBoxName;
	EditText mSN;
	EditText mUserName;
	EditText mPassword;
	
	/**
	 * Taken from the "type" extra; only 0 and 5 are handled, both for the title buttons in
	 * getDeviceTypeString and for reading the serial in getIP.
	 */
	int mType;
	/**
	 * Taken from the "action" extra, default 0; 0 loads the stored device and makes the alarm
	 * switch act on the device at once, 1 pre-fills defaults.
	 */
	int mAction;
	/**
	 * Id of the record currently being worked on, -1 when none exists; it changes when a new
	 * record is inserted or a child screen returns one.
	 */
	int mDeviceId;
	/**
	 * Id from the "id" extra, kept fixed so that updates reload the originally edited record.
	 */
	int mEditDeviceId;
	/**
	 * Baseline name and serial: validate skips duplicate checks when a value is unchanged, and
	 * login/startPush resubscribe only when it differs.
	 */
	String mPreBoxName;
	String mPreSn;
	
	AlarmBoxDevice mAlarmBoxDevice;

	/**
	 * Package name with dots replaced plus a suffix, e.g. "a.b" becomes "a_b_alarmbox"; passed as
	 * the app id in every push configuration call.
	 */
	private String mAppID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_edit);
		initView();
		mAppID = getPackageName().replace(".", "_") + "_alarmbox";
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
		mNextLayout.setOnClickListener(this);
		mPreviewLayout.setOnClickListener(this);
		mAlarmSwitch.setOnClickListener(this);
		// initTitle must run after the preview and next layouts are looked up, because
		// getDeviceTypeString toggles their visibility.
		initTitle();

		// Without an "id" extra the value is -1, meaning no stored record yet.
		mAction = getIntent().getIntExtra("action", 0);
		mEditDeviceId = getIntent().getIntExtra("id", -1);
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
		String name = getIntent().getStringExtra("name");
		mType = getIntent().getIntExtra("type", -1);
		// The type string, and so the button visibility set with it, is applied only when no
		// "name" extra was passed.
		if (name == null) {
			mTitleCenter.setText(getDeviceTypeString(mType));
		} else {
			mTitleCenter.setText(name);
		}
	}

	/**
	 * Any type other than 0 or 5 returns an empty title and leaves the buttons unchanged; type 5
	 * also hides the save icon, so only Next moves forward.
	 */
	private String getDeviceTypeString(int type) {
		String name = "";
		switch (type) {
		case 0:
			name = getString(R.string.p_to_p);
			mPreviewLayout.setVisibility(View.VISIBLE);
			mNextLayout.setVisibility(View.GONE);
			break;
		case 5:
			name = getString(R.string.dev_type_smart_cinfig);
			mPreviewLayout.setVisibility(View.GONE);
			mNextLayout.setVisibility(View.VISIBLE);
			mTitleRight.setVisibility(View.INVISIBLE);
			break;
		}
		return name;
	}

	/**
	 * Action 0 needs mEditDeviceId to map to a stored AlarmBoxDevice, and the serial is kept in
	 * its ip field; any action other than 0 or 1 leaves every field empty.
	 */
	private void customView(int mAction) {
		switch (mAction) {
		case 0:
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
			mUserName.setText("admin");
			mPassword.setText("admin");
            mAlarmSwitch.setSelected(true);
			break;
		}
	}
	
	private void initCursorLocation() {
		// The cursor goes to the trimmed length, so with trailing spaces it lands before them
		// rather than at the true end.
		mBoxName.setSelection(mBoxName.getText().toString().trim().length());
		// 名称编辑，光标定位于末尾
		mBoxName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBoxName.setSelection(mBoxName.getText().toString().trim().length());
				} 
			}
		});
		//sn编辑，光标定位于末尾
		mSN.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSN.setSelection(mSN.getText().toString().trim().toUpperCase(Locale.US).length());
				}
			}
		});
		//用户名编辑，光标定位于末尾
		mUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserName.setSelection(mUserName.getText().toString().trim().length());
				} 
			}
		});
		//密码编辑，光标定位于末尾
		mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassword.setSelection(mPassword.getText().toString().trim().length());
				} 
			}
		});
	}
	
	private AlarmBoxDevice getAlarmBoxById(int deviceId) {
		Device device = DeviceManager.instance().getDeviceByID(deviceId);

		// The cast throws ClassCastException if the id belongs to another kind of Device.
		return (AlarmBoxDevice) device;
	}

	public void onTDCodeClick(View v) {
		// The scanned text comes back in onActivityResult under request code 124, where it is
		// normalized into the serial field.
		startActivityForResult(new Intent(this, CaptureActivity.class), 124);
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
	 * Checks run in order and stop at the first failure, which sets an error on that field and
	 * focuses it: name, then serial, then user name, then password.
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
		// The limit counts characters, unlike the password limit, which counts bytes.
		if (mBoxName.getText().toString().trim().length() > 80) {
			mBoxName.setError(getString(R.string.remote_chn_chn_name_too_long));
			mBoxName.requestFocus();
			return false;
		} else if (!mBoxName.getText().toString().trim().equals(mPreBoxName)
				&& (DeviceManager.instance().isNameExist(
						mBoxName.getText().toString().trim(), 2))) {
			mBoxName.setError(getString(R.string.dev_msg_dev_exsit));
			mBoxName.requestFocus();
			return false;
		}
		
		if (getIP(mType).length() == 0) {
			mSN.setError(getString(R.string.dev_msg_sn_null));
			mSN.requestFocus();
			return false;
		}   else if (!getIP(mType).equals(mPreSn) && DeviceManager.instance().isDevExist(getIP(mType), "0", 2)) {
			mSN.setError(getString(R.string.dev_msg_dev_exsit));
			mSN.requestFocus();
			return false;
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
	private boolean checkWIFI() {
		ConnectivityManager cm = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the CONNECTED state counts; connecting or disconnected Wi-Fi shows a toast and
		// blocks the Next step.
		NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (wifiState == NetworkInfo.State.CONNECTED) {
			return true;
		} else {
			showToast(R.string.smartconfig_msg_no_wifi);
			return false;
		}
	}
	/**
	 * Counts UTF-8 bytes, not characters: 32 ASCII characters pass, but 11 Chinese characters at 3
	 * bytes each give 33 and fail. An empty password passes.
	 */
	private boolean checkPasswordLen() {
		int pwdLen = 0;
		try {
			pwdLen = mPassword.getText().toString().trim().getBytes("utf-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		if (pwdLen > 32) {
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preview_btn:
			if (validate()) {
				login();
			}
			break;
		case R.id.alarmbox_check:
			// When editing, the switch acts on the device straight away on a worker thread;
			// otherwise it only flips the local state, which is applied on save.
			if(mAction == 0){
				showProgressDialog(R.string.common_msg_connecting, false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						AlarmBoxDevice alarmboxDevice = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(mEditDeviceId);
						LoginHandle loginHandle = LoginModule.instance().getLoginHandle(alarmboxDevice);
						// A handle of 0 means login failed; errorCode is turned into the message
						// shown.
						if(loginHandle.handle == 0){
							showToast(ErrorHelper.getError(loginHandle.errorCode, AlarmBoxDetailActivity.this));
							hindProgressDialog();
							return;
						}
						// The current switch state decides the direction: selected means
						// unsubscribe, unselected means subscribe, and the switch flips only after
						// the device call succeeds.
						if(mAlarmSwitch.isSelected()){
							if(stopPush(alarmboxDevice, loginHandle.handle)){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hindProgressDialog();
										mAlarmSwitch.setSelected(!mAlarmSwitch.isSelected());
									}
								});
							}else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hindProgressDialog();
									}
								});
							}
						}else {
							boolean started = startPush(alarmboxDevice, loginHandle.handle);
							// The start path releases the login here; on the stop path stopPush
							// releases it itself.
							LoginManager.instance().release(String.valueOf(alarmboxDevice.getId()));
							if(started){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										hindProgressDialog();
										mAlarmSwitch.setSelected(!mAlarmSwitch.isSelected());
									}
								});
							}else {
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
			}else {
				mAlarmSwitch.setSelected(!mAlarmSwitch.isSelected());
			}
			
			break;
		case R.id.next_btn:
			// Validation runs first; the Wi-Fi check is reached only if it passes, and the result
			// comes back under request code 126.
			if (validate() && checkWIFI()) {
				Intent nextIntent = new Intent();
				Bundle nextBundle = new Bundle();
				nextBundle.putInt("type", 2);
				nextBundle.putString("devSN", getIP(mType));
				nextBundle.putString("devName", mBoxName.getText().toString().trim());
				nextBundle.putString("devUsername", mUserName.getText().toString().trim());
				nextBundle.putString("devPassword", mPassword.getText().toString().trim());
				nextBundle.putBoolean("alarmBoxAlarmEnable", mAlarmSwitch.isSelected());
				nextIntent.putExtras(nextBundle);
				nextIntent.setClass(AlarmBoxDetailActivity.this, SmartConfigActivity.class);
				startActivityForResult(nextIntent, 126);
				overridePendingTransition(R.anim.activity_right,
						R.anim.activity_left);
			}
			break;
		case R.id.title_right_image:
			// On success the device is logged out so later logins use the saved credentials, a box
			// update message is sent, and the screen closes; on failure the dialog just closes.
			if (validate()) {
				showProgressDialog(getString(R.string.common_msg_wait), false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(startPush(mAlarmSwitch.isSelected())){
							  LoginModule.instance().logOut(mDeviceId);
								AlarmBoxHelper.sendUpdateBoxMsg(getBaseContext());
								hindProgressDialog();
								finish();
						}else {
							hindProgressDialog();
						}
					}
				}).start();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on a worker thread: logs out any old session, gets a stored or updated device, logs in,
	 * then loads alarm parts, sets NTP and subscribes push if needed before opening the alarm
	 * page.
	 */
	private void login() {

		showProgressDialog(getString(R.string.common_msg_wait), false);
		new Thread() {

			@Override
			public void run() {
				LoginModule.instance().logOut(mDeviceId);
				boolean isNew = false;
				AlarmBoxDevice alarmBox;
				// A new box is stored first so it has an id to log in with; if login then fails,
				// that record is deleted again and mDeviceId goes back to -1.
				if(mDeviceId == -1) { // Add Alarm Box
					//先入库
					addOrUpdateAlarmBox(false);
					alarmBox = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
					isNew = true;
				} else {    //Edit Alarm Box
					// The edit path changes only the in-memory device; the database is written
					// later, for example by startPush.
					alarmBox = (AlarmBoxDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
					//只修改UI上的属性
					alarmBox.setDeviceName(mBoxName.getText().toString().trim());
					alarmBox.setIp(getIP(mType));
					alarmBox.setUserName(mUserName.getText().toString().trim());
					alarmBox.setPassWord(mPassword.getText().toString().trim());
					alarmBox.setDeviceType(mType);
				}

				LoginHandle loginHandle = LoginModule.instance().getLoginHandle(alarmBox);
				if(loginHandle.handle == 0){
					if(isNew){
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					showToast(ErrorHelper.getError(loginHandle.errorCode, AlarmBoxDetailActivity.this));
					hindProgressDialog();
					return;
				}
				
				ArrayList<AlarmPart> list = AlarmBoxHelper.getAlarmPartList(AlarmBoxDetailActivity.this, loginHandle, alarmBox);
				// Parts are inserted only when the helper returns a non-empty list.
				if(list!=null&&list.size()>0){
					AlarmPartManager.instance().insertAlarmPartList(list);
				}
				configNTP(loginHandle);
				AlarmBoxHelper.sendUpdateBoxMsg(getBaseContext());
				
				// Push is resubscribed when the switch is on but the stored record is not
				// alarm-enabled, or when the serial or name differs from the baseline. For a new
				// box the baseline was just reset to the saved values, so only the first condition
				// can apply.
				if((mAlarmSwitch.isSelected() && !DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm()) ||
						!mPreSn.equals(getIP(mType)) ||
						!mBoxName.getText().toString().trim().equals(mPreBoxName)){
					
					// On subscription failure the user stays on this screen; the alarm page opens
					// only on success.
					if(startPush(alarmBox, loginHandle.handle)){
						hindProgressDialog();
						gotoAlarmboxPage();
					}else {
						hindProgressDialog();
					}
				}else {
					hindProgressDialog();
					gotoAlarmboxPage();
				}
			}
		}.start();

	
	}
	
	/**
	 * Reads the device's NTP configuration first and writes it back with only the enable flag and
	 * time zone changed, so the other fields keep the device's values. Failures are only logged
	 * with the SDK's last error and never shown to the user.
	 */
	private void configNTP(LoginHandle loginHandle) {
		//获取NTP设置
		CFG_NTP_INFO cfgInfo = new CFG_NTP_INFO();
		IN_GetNewDevConfig inGet = new IN_GetNewDevConfig();
		inGet.nChannelID = -1;
		inGet.nStrCommand = "NTP";
		OUT_GetNewDevConfig outGet = new OUT_GetNewDevConfig();
		outGet.outData = cfgInfo;
		if(ConfigManager.instance().getNewDevConfig(loginHandle.handle, inGet, outGet)){
			//设置NTP
			cfgInfo.bEnable = true;
			cfgInfo.emTimeZoneType = getTimeZoneType();
			IN_SetNewDevConfig inSet = new IN_SetNewDevConfig();
			inSet.nChannelID = -1;
			inSet.nCommand = "NTP";
			inSet.nCommandObject = cfgInfo;
			OUT_SetNewDevConfig outSet = new OUT_SetNewDevConfig();
			if(ConfigManager.instance().setNewDevConfig(loginHandle.handle, inSet, outSet)){
				Log.i("info", "ntp ok");
			}else{
				Log.i("info", "error2:"+INetSDK.GetLastError());
			}
		}else{
			Log.i("info", "error1:"+INetSDK.GetLastError());
		}
	}

	
	/**
	 * Uses the raw offset in seconds, so daylight saving is ignored. For UTC+8, 28800000 ms / 1000
	 * = 28800, which gives 13; for UTC+5:30, 19800 gives 8; any offset not listed returns -1.
	 */
	private int getTimeZoneType(){
		int timezonetype = -1;
		int time = TimeZone.getDefault().getRawOffset()/1000;
		switch(time){
		case  -43200 : timezonetype = 32	   ; break;
		case  -39600 : timezonetype = 31	   ; break;
		case  -36000 : timezonetype = 30	   ; break;
		case  -32400 : timezonetype = 29	   ; break;
		case  -28800 : timezonetype = 28	   ; break;
		case  -25200 : timezonetype = 27	   ; break;
		case  -21600 : timezonetype = 26	   ; break;
		case  -18000 : timezonetype = 25	   ; break;
		case  -14400 : timezonetype = 24	   ; break;
		case  -12600 : timezonetype = 23	   ; break;
		case  -10800 : timezonetype = 22	   ; break;
		case   -7200 : timezonetype = 21	   ; break;
		case   -3600 : timezonetype = 20	   ; break;
		case       0 : timezonetype = 0	   ; break;
		case    3600 : timezonetype = 1	   ; break;
		case    7200 : timezonetype = 2	   ; break;
		case   10800 : timezonetype = 3	   ; break;
		case   12600 : timezonetype = 4	   ; break;
		case   14400 : timezonetype = 5	   ; break;
		case   16200 : timezonetype = 6	   ; break;
		case   18000 : timezonetype = 7	   ; break;
		case   19800 : timezonetype = 8	   ; break;
		case   20700 : timezonetype = 9	   ; break;
		case   21600 : timezonetype = 10	   ; break;
		case   23400 : timezonetype = 11	   ; break;
		case   25200 : timezonetype = 12	   ; break;
		case   28800 : timezonetype = 13	   ; break;
		case   32400 : timezonetype = 14	   ; break;
		case   34200 : timezonetype = 15	   ; break;
		case   36000 : timezonetype = 16	   ; break;
		case   39600 : timezonetype = 17	   ; break;
		case   43200 : timezonetype = 18	   ; break;
		case   46800 : timezonetype = 19	   ; break;
		}
		return timezonetype;
	}
	/**
	 * Both supported types give the trimmed, upper-cased serial, e.g. " ab12 " becomes "AB12"; any
	 * other type returns null.
	 */
	private String getIP(int type) {
		String ip = null;
		switch (type) {
		case 0://p2p
			ip = mSN.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 5://smart config
			ip = mSN.getText().toString().trim().toUpperCase(Locale.US);
			break;
		}
		return ip;
	}

	/**
	 * With isUpdate true it reloads the edited record and overwrites its fields. Otherwise it
	 * builds a new box with a random UUID and, if that serial is already stored, takes over the
	 * existing record's id instead of adding a duplicate.
	 */
	private Device addOrUpdateAlarmBox(boolean isUpdate) {
		AlarmBoxDevice alarmBoxDevice;
		if (isUpdate) {
			alarmBoxDevice = (AlarmBoxDevice) DeviceManager.instance()
					.getDeviceByID(mEditDeviceId);
		} else {
			alarmBoxDevice = new AlarmBoxDevice();
			alarmBoxDevice.setUid(UUID.randomUUID().toString().trim());
		}
		alarmBoxDevice.setType(2);
		alarmBoxDevice.setDeviceName(mBoxName.getText().toString().trim());
		alarmBoxDevice.setIp(mSN.getText().toString().trim().toUpperCase(Locale.US));
		alarmBoxDevice.setDeviceType(mType);
		alarmBoxDevice.setUserName(mUserName.getText().toString().trim());
		alarmBoxDevice.setPassWord(mPassword.getText().toString().trim());

		if (isUpdate) {
			DeviceManager.instance().updateDevice(alarmBoxDevice);
		} else {
			if(DeviceManager.instance().isDevExist(alarmBoxDevice.getIp(), alarmBoxDevice.getPort(), alarmBoxDevice.getType())){
				// 序列号已存在时覆盖原有记录
				Device d = DeviceManager.instance().getDeviceBySN(alarmBoxDevice.getIp());
				alarmBoxDevice.setId(d.getId());
				DeviceManager.instance().updateDevice(alarmBoxDevice);
			}else{
				DeviceManager.instance().addDevice(alarmBoxDevice);
				// The new row's id is read from the "devices" sequence right after the insert and
				// kept in mDeviceId for later login and navigation.
				mDeviceId = DBHelper.instance().getSequence("devices");
				alarmBoxDevice.setId(mDeviceId);
			}
			// After storing, the saved name and serial become the new baseline for later change
			// checks.
			mPreBoxName = alarmBoxDevice.getDeviceName();
			mPreSn = alarmBoxDevice.getIp();
		}
		return alarmBoxDevice;
	}
	
	/**
	 * An unselected switch just stores the record with alarm off and returns true without
	 * contacting the device. A selected switch either only saves (editing, already alarm-enabled,
	 * name and serial unchanged) or needs a push registration id, a fresh login and a successful
	 * subscription. Returns true only in those success cases.
	 */
	private boolean startPush(boolean selected) {
		boolean isStartPush = false;

		if(selected){
			if (mAction == 0 && DeviceManager.instance().getDeviceByID(mDeviceId).isAlarm() &&
							mPreSn.equals(getIP(mType)) &&
							mBoxName.getText().toString().trim().equals(mPreBoxName)
					   ) {// 编辑设备后不需要重新订阅
				//更新其它属性：userName,passWord
				AlarmBoxDevice d = (AlarmBoxDevice) addOrUpdateAlarmBox(mAction == 0);
				d.setAlarm(true);
				DeviceManager.instance().updateDevice(d);
				return true;
			} else {
				String regId = PushHelper.instance().getRegisterID(this);
				long classMask = 500654080L;
				if (regId == null) {
					showToast(R.string.push_subscribe_failed);
				} else {
					AlarmBoxDevice boxDevice = (AlarmBoxDevice) addOrUpdateAlarmBox(mAction == 0);

					LoginHandle loginHandle;
					Log.i("push", "start login");
					loginHandle = LoginModule.instance().getLoginHandle(boxDevice);
					if (loginHandle.handle == 0) {
						// Only a record added by this screen is removed on login failure; an
						// edited record stays stored.
						if(mAction != 0) {//add
							DeviceManager.instance().delDeviceById(mDeviceId);
							mDeviceId = -1;
						}
						showToast(ErrorHelper.getError(loginHandle.errorCode, AlarmBoxDetailActivity.this));
					} else {
						Log.i("push", "start push");
						HashMap<String, ArrayList<Integer>> map = AlarmBoxHelper.getPushMap();
						if (PushHelper.instance().startPushAlarmCfg(loginHandle.handle, regId, mAppID, classMask, map, boxDevice.getUid(), boxDevice.getDeviceName())) {
							isStartPush = true;
							boxDevice.setAlarm(true);
							DeviceManager.instance().updateDevice(boxDevice);
							// The login is released on both outcomes, after the alarm flag has
							// been recorded.
							LoginManager.instance().release(String.valueOf(mDeviceId));
						} else {
							boxDevice.setAlarm(false);
							DeviceManager.instance().updateDevice(boxDevice);
							LoginManager.instance().release(String.valueOf(mDeviceId));
							showToast(R.string.push_push_failed);
						}
					}
				}
			}
		}else{
			Device device = addOrUpdateAlarmBox(mAction == 0);
			device.setAlarm(false);
			DeviceManager.instance().updateDevice(device);
			isStartPush = true;
		}
		return isStartPush;
	}
	/**
	 * Uses a login handle owned by the caller and does not release it; the alarm flag is stored to
	 * match the result whether or not the subscription succeeds.
	 */
	public boolean startPush(AlarmBoxDevice device, long loginHandle) {
		boolean isStartPush = false;
		String regId = PushHelper.instance().getRegisterID(this);
		long classMask = 500654080L;
		if (regId == null) {
			showToast(R.string.push_subscribe_failed);
		} else {
			Log.i("push", "start push");
			HashMap<String, ArrayList<Integer>> map = AlarmBoxHelper.getPushMap();
			if (PushHelper.instance().startPushAlarmCfg(loginHandle, regId, mAppID, classMask, map, device.getUid(), device.getDeviceName())) {
				isStartPush = true;
				device.setAlarm(true);
				DeviceManager.instance().updateDevice(device);
			} else {
				device.setAlarm(false);
				DeviceManager.instance().updateDevice(device);
				showToast(R.string.push_push_failed);
			}
		}
		return isStartPush;
	}


	
	/**
	 * Once a registration id exists, the login is released whatever the outcome; the alarm flag is
	 * cleared and true returned only when cancelling succeeds.
	 */
	public boolean stopPush(AlarmBoxDevice device, long loginHandle) {
		boolean isStartPush = false;
		String regId = PushHelper.instance().getRegisterID(this);
		if (regId == null) {
			showToast(R.string.push_subscribe_failed);
		} else {
			// 以空的订阅表重新配置推送，即取消订阅
			boolean isCanceled = PushHelper.instance().startPushAlarmCfg(loginHandle, regId, mAppID, 1000L, new HashMap<String, ArrayList<Integer>>(), device.getUid(), device.getDeviceName());
			LoginManager.instance().release(String.valueOf(device.getId()));
			if (isCanceled) {
				isStartPush = true;
				device.setAlarm(false);
				DeviceManager.instance().updateDevice(device);
			} else {				
				showToast(R.string.push_cancel_push_failed);
			}
		}
		return isStartPush;
	}
	/**
	 * Opens the alarm page for mDeviceId in a new task; this activity is not closed here.
	 */
	private void gotoAlarmboxPage() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("box_id", mDeviceId);
		intent.putExtras(bundle);
		intent.setClass(this, AlarmActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// From the smart config screen, result 101 carries the device id, opens the alarm page and
		// closes this screen; RESULT_OK only takes the id when the extra is present.
		if (requestCode == 126 && resultCode == 101) {
			mDeviceId = data.getIntExtra("deviceId", -1);
			gotoAlarmboxPage();
			finish();
		}
		else if(requestCode == 126 && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			if(bundle.containsKey("deviceId")){
				mDeviceId = data.getIntExtra("deviceId", -1);
			}
		}
		if (resultCode == RESULT_OK && requestCode == 124) {
			String sn = data.getExtras().getString("result");
			// The scanned text is normalized by the helper; the error is cleared only for a
			// non-empty serial, but the field is always overwritten.
			sn = AlarmBoxHelper.customSn(sn);
			if (!TextUtils.isEmpty(sn)) {
				mSN.setError(null);
			}
			mSN.setText(sn);
		}
	}
	
}
