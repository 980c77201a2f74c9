/*
 * Runs the screen that adds a new device record or edits an existing one, driven by the "type",
 * "deviceType" and "connectedCamera" intent extras. onCreate reads the extras, binds the views,
 * shows only the fields the chosen device type uses, and in edit mode fills them from the stored
 * record. Input is checked by validate and then goes to one of four places: the save path writes
 * the record directly, testDevice inserts it and logs in on a background thread, the Next button
 * hands it to SmartConfigActivity, and the scan button fills the serial field from
 * CaptureActivity. For a device added without a connected camera, testDevice goes on to motion
 * recording, time sync, time-zone selection and the password screen, linked through task callbacks
 * and onActivityResult.
 */
package com.mm.android.direct.devicemanager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.preview.MotionStorageManager;
import com.mm.android.direct.remoteconfig.ForceSelectTimeZoneActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.smartconfig.SmartConfigActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.SetMotionRecordEnableTask;
import com.mm.buss.motiondetect.SetMotionRecordEnableTask.SetMotionRecordEnableResult;
import com.mm.buss.querystate.GetTimeZoneTask;
import com.mm.buss.querystate.GetTimeZoneTask.GetTimeZoneResult;
import com.mm.buss.querystate.TimeZoneNTPTask;
import com.mm.buss.querystate.TimeZoneNTPTask.TimeZoneNTPSync;
import com.mm.buss.remotedevice.QuerySDCardStateTask;
import com.mm.buss.remotedevice.QuerySDCardStateTask.OnQuerySDCardListener;
import com.mm.buss.remotedevice.RemoteDeviceModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.RemoteDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Implements the result interfaces of the SD card, time sync, time-zone and motion-record tasks so
 * each task can report back to this activity.
 */
public class DeviceDetailActivity extends BaseActivity implements OnClickListener, OnQuerySDCardListener,
		TimeZoneNTPSync, GetTimeZoneResult, SetMotionRecordEnableResult {
	private TextView mTitleCenter;
	private View mDevTypwRow;
	private View mPortRow;
	private View mSNRow;
	private View mAddressRow;
	private EditText mNameView;
	private EditText mAddressView;
	private EditText mSNView;
	private EditText mPortView;
	private EditText mUserNameView;
	private EditText mPassWordView;
	private View mCheckVTOFun;
	private TextView mVTOResult;
	private ImageView mTestVTOBtn;
	/**
	 * Either TYPE_ADD or TYPE_EDIT; testDevice switches it to TYPE_EDIT once a login succeeds, so
	 * a later save updates that stored row instead of inserting a second one.
	 */
	private String mType;
	/**
	 * Register-mode code that picks the visible fields: 0 and 4 use the serial field, 1 and 2 the
	 * address field, 3 address plus port, 5 the serial field with the Next button.
	 */
	private int mDeviceType;
	/**
	 * Request code for the time-zone screen; its result in onActivityResult opens the password
	 * screen.
	 */
	private final int SyncTimeZone = 100;
	private Spinner mPreviewSpinner;
	private Spinner mPlayBackSpinner;
	private View mPreviewBtn;
	private ImageView title_left;
	private ImageView title_right;
	private View mSDCardState;
	private View mNextBtn;

	private RelativeLayout username_row;
	private RelativeLayout password_row;

	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	/**
	 * Maximum device name length, counted in characters after trimming.
	 */
	private static final int NAME_LENGHT = 80;
	private static final int PORT_MAX = 65535;
	/**
	 * Suffixes shown as a hint and inserted on focus in an empty address field for types 1 and 2.
	 */
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";

	/**
	 * The "pre" fields hold the stored or last-inserted values; validate runs its duplicate checks
	 * only when the typed name, address or port differs from them.
	 */
	private String mPreAddress;
	private String mPrePort;
	private String mPreUserName;
	private String mPrePassWord;
	private String mPreName;
	/**
	 * Spinner indexes for the stream type; both default to 1, the second entry of mSubTypes.
	 * Playback is stored as index plus one, so index 1 is saved as 2.
	 */
	private int mPreSubTye = 1;
	private int mPbSubType = 1;
	/**
	 * Database id of the record being edited or inserted; -1 means nothing has been stored yet.
	 */
	private int mDeviceId = -1;
	/**
	 * Set the first time exit warns about an unsaved device, so the second back press leaves the
	 * screen.
	 */
	private boolean notifyed = false;
	/**
	 * True while testDevice's progress dialog is up; stops a second test from starting until
	 * dismissDialog clears it.
	 */
	private boolean mIsShowing = false;
	/**
	 * Stops a double tap from opening two stream-type choosers; cleared when an item is picked or
	 * the dialog is cancelled.
	 */
	private boolean mIsAlertShow = false;
	/**
	 * Channel count written to the record; set from the login handle after a successful test.
	 */
	private int mChannelCount = 0;
	private TextView livePreviewText;
	private TextView playBackText;
	private String[] mSubTypes;
	private View livePreviewRow;
	private View mPlaybackTypeRow;
	/**
	 * False means default credentials are filled in and the username and password rows are hidden
	 * behind a hint.
	 */
	private boolean connectedCamera;
	private TextView connectHint;
	private ImageView passwordEye;
	private ProgressDialog mProgressDialog;
	/**
	 * 1 when any channel was found to be an intercom door station, else 0; stored on the device
	 * record.
	 */
	private int mHasVTO = 0;
	/**
	 * One flag per channel (1 or 0), indexed by channel number; its size also sets the channel
	 * count on the add-save path.
	 */
	private ArrayList<Integer> mVTOList = new ArrayList<Integer>();
	private TextView registerModeText;

	/**
	 * 退出设备编辑界面
	 */
	private void exit() {
		// For an unsaved device with name, address or serial, port and username all filled, the
		// first back press only shows a not-saved toast; the next one leaves with RESULT_CANCELED.
		if (mDeviceId == -1) {
			boolean changedName = mNameView.getText().toString().length() > 0;
			boolean changedAddress = getIP(mDeviceType).length() > 0;
			boolean changedPort = mPortView.getText().toString().length() > 0;
			boolean changedUserName = mUserNameView.getText().toString().length() > 0;
			if (changedName && changedAddress && changedPort && changedUserName) {
				if (notifyed == false) {
					notifyed = true;
					showToast(R.string.dev_msg_no_save);
					return;
				}
			}
		}
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	/**
	 * Back is sent to exit so it gets the same unsaved-data warning as the title back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The order matters: views must be bound before setAddressHint and getEdit write into them,
	 * and getEdit must run before the spinners read mPreSubTye and mPbSubType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | //
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initData();
		getViewElement();
		setAddressHint();
		if (mType.equals(TYPE_ADD)) {
			// New devices start with the default username, and also the default password when no
			// camera is connected, because those rows are hidden in that case.
			mUserNameView.setText("admin");
			if (!connectedCamera) {
				mPassWordView.setText("admin");
			}
			mPreName = getIntent().getStringExtra("deviceName");
			mPrePort = getIntent().getStringExtra("port");
			mPreAddress = getIntent().getStringExtra("name");

			// Prefills name, address and port from the caller, then clears the pre-values so
			// validate still checks the prefilled name and address against existing records.
			if (mPreName != null) {
				mNameView.setText(mPreName);
				mAddressView.setText(mPreAddress);
				mPortView.setText(mPrePort);
				mPreName = null;
				mPrePort = null;
				mPreAddress = null;
			}
		} else if (mType.equals(TYPE_EDIT)) {
			mDeviceId = getIntent().getIntExtra("id", -1);
			getEdit(mDeviceId);
		}

		// Save button. In add mode it inserts the record with VTO flags, logs in and starts a time
		// sync. In edit mode it writes the edited fields to the stored record and logs the device
		// out.
		title_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mType.equals(TYPE_ADD)) {
					int index = getIntent().getIntExtra("index", -1);
					if (!validate()) {
						return;
					}

					// Uses the per-channel VTO list from an earlier test when there is one;
					// otherwise the device is saved with a single channel.
					if (!mVTOList.isEmpty()) {
						mChannelCount = mVTOList.size();
					} else {
						mChannelCount = 1;
					}
					insertDevice(mChannelCount);
					// insertDevice leaves mDeviceId at -1 when the insert fails; it has already
					// shown an error dialog that closes the screen.
					if (mDeviceId == -1) {
						return;
					}
					// Written again after the insert, so the stored count matches mChannelCount.
					DeviceManager.instance().updateChnCountById(mDeviceId, mChannelCount);
					if (mDeviceId != -1) { // 当设备被正确添加到数据库时选择
						if (OEMConfig.instance().getEnableVTO().equals("true")) {
							//AV是否支持VTO
							DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
							for (int i = 0; i < mVTOList.size(); i++) {
								Integer VTO = mVTOList.get(i);
								ChannelManager.instance().updateChannelVTO(VTO, mDeviceId, i);
							}
						}
					}

					// Echoes back the caller's "index" extra, when one was given, so the caller
					// can tell which entry was added.
					if (index != -1) {
						final Intent resultData = new Intent();
						resultData.putExtra("index", index);
						setResult(RESULT_OK, resultData);
					} else {
						setResult(RESULT_OK);
					}

					mProgressDialog = ProgressDialog.show(DeviceDetailActivity.this,
							getString(R.string.common_msg_wait),
							getResources().getString(R.string.common_msg_connecting));
					Device device = null;

					// Drops any earlier session so the login below uses the credentials just
					// saved.
					LoginModule.instance().logOut(mDeviceId);
					device = DeviceManager.instance().getDeviceByID(mDeviceId);
					LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
					if (loginHandle.handle == 0) {
						showToast(ErrorHelper.getError(loginHandle.errorCode, DeviceDetailActivity.this));
						dismissDialog();
						return;
					}

					syncDeviceTime(device);
					finish();
				} else {
					if (!validate()) {
						return;
					}

					// Edit path: copies every field back onto the stored record. Playback is
					// stored as spinner index plus one, matching getEdit's minus one.
					Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
					device.setIp(getIP(mDeviceType));
					device.setPort(mPortView.getText().toString().trim());
					device.setUserName(mUserNameView.getText().toString().trim());
					device.setPassWord(mPassWordView.getText().toString().trim());
					device.setDeviceName(mNameView.getText().toString().trim());
					device.setChannelCount(mChannelCount);
					device.setPreviewType(mPreSubTye);
					device.setPlaybackType(mPbSubType + 1);
					device.setDeviceType(mDeviceType);
					DeviceManager.instance().updateDevice(device);
					// Updates the name-resolution pre-login entry and logs out, so the next
					// connection uses the edited address and credentials.
					INameSolution.instance().updatePreLoginDevice(LoginModule.instance().getLoginInfo(device));
					LoginModule.instance().logOut(mDeviceId);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		// Applies the layout for the device type, which getEdit may have replaced with the stored
		// one.
		setUIByDevType(mDeviceType);

		livePreviewText = (TextView) findViewById(R.id.live_preview_text);
		playBackText = (TextView) findViewById(R.id.play_back_text);
		TextView livePreviewTitle = (TextView) findViewById(R.id.text_preview);
		livePreviewTitle.setText(livePreviewTitle.getText() + ":");
		TextView playBackTitle = (TextView) findViewById(R.id.text_playback);
		playBackTitle.setText(playBackTitle.getText() + ":");
		// The two stream names used by both spinners and both chooser dialogs; index 0 is the main
		// stream and index 1 the extra stream.
		mSubTypes = new String[] { getString(R.string.dev_stream_main), getString(R.string.dev_stream_extra) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mSubTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPreviewSpinner.setAdapter(adapter);
		mPreviewSpinner.setSelection(mPreSubTye);
		livePreviewText.setText(mSubTypes[mPreSubTye]);
		mPlayBackSpinner.setAdapter(adapter);
		// The spinner selection and the label text both take mPbSubType as the index into mSubTypes.
		mPlayBackSpinner.setSelection(mPbSubType);
		playBackText.setText(mSubTypes[mPbSubType]);
		initCursorLocation();
	}

	private void initData() {
		// The device type defaults to 3 (address plus port) when the caller gives none.
		mType = getIntent().getStringExtra("type");
		mDeviceType = getIntent().getIntExtra("deviceType", 3);
		connectedCamera = getIntent().getBooleanExtra("connectedCamera", false);
	}

	private void setAddressHint() {
		String hintText = null;
		// Only types 1 and 2 get a suffix hint; every other type clears the hint by passing null.
		switch (mDeviceType) {
		case 0:
		case 4:
			break;
		case 1:
			hintText = QUOCK_DDNS_HINT;
			break;
		case 2:
			hintText = DAHUA_DDNS_HINT;
			break;
		case 3:
			break;
		default:
			break;
		}
		mAddressView.setHint(hintText);
		final String hint = hintText;
		String address = mAddressView.getText().toString().trim();
		// Removes an address that is only a bare suffix, so it is not mistaken for user input.
		if (DAHUA_DDNS_HINT.equals(address) || QUOCK_DDNS_HINT.equals(address)) {
			mAddressView.setText("");
		}
		mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {

			// Puts the suffix into an empty address field when it gains focus and places the
			// cursor at 0, so the user types the host part in front of it.
			public void onFocusChange(View v, boolean hasFocus) {
				if (mAddressView.getText().toString().length() != 0) {
					return;
				}
				if(hasFocus) {
					mAddressView.setText(hint);
					mAddressView.setSelection(0);
				}
			}
		});

	}

	/**
	 * The scanner opens only after the camera permission is granted; its result comes back with
	 * request code 124 and is handled by the generic RESULT_OK branch of onActivityResult.
	 */
	public void onTDCodeClick(View v) {
		HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {

			@Override
			public void onClose() {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onDeny(String permission, int requestCode) {

			}

			@Override
			public void onGuarantee(String permission, int requestCode) {
				Intent intent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
				startActivityForResult(intent, 124);
			}
		});
	}

	/**
	 * Creates the device row, its channel rows and 20 alarm-output rows. It can be called from
	 * testDevice's worker thread, so its error dialog is posted with runOnUiThread.
	 */
	private void insertDevice(int channelCount) {
		try {
			UUID UUID = java.util.UUID.randomUUID();
			Device device = new Device();
			device.setType(0);
			device.setDeviceName(mNameView.getText().toString().trim());
			// The identifier is stored uppercase whatever the device type; validate's duplicate
			// check also uppercases.
			device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
			device.setPort(mPortView.getText().toString().trim());
			device.setUserName(mUserNameView.getText().toString().trim());
			device.setPassWord(mPassWordView.getText().toString().trim());
			device.setChannelCount(channelCount);
			device.setUid(UUID.toString().trim());
			device.setPreviewType(mPreSubTye);
			device.setPlaybackType(mPbSubType + 1);
			device.setDeviceType(mDeviceType);
			DeviceManager.instance().addDevice(device);
			// Reads the last id assigned in the "devices" table to find the new row; channels are
			// created only when an id comes back.
			int deviceId = DBHelper.instance().getSequence("devices");
			if (-1 != deviceId) {
				mDeviceId = deviceId;
				ChannelManager.instance().insertChannelsByDid(deviceId, channelCount, getString(R.string.remote_chn_num));
				AlarmChannelManager.instance().insertAlarmChannelByDev(deviceId, 20, getString(R.string.fun_alarm_out));
			}
			
			// Records the inserted values as the pre-values, so a later validate does not report
			// this same device as a duplicate.
			mPreName = device.getDeviceName();
			mPreAddress = device.getIp();
			mPrePort = device.getPort();
			mPreUserName = device.getUserName();
			mPrePassWord = device.getPassWord();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure shows a dialog whose confirm button closes the screen with
			// RESULT_CANCELED.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(DeviceDetailActivity.this).setMessage(R.string.dev_insert_database_error).setTitle(R.string.common_msg_title)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_CANCELED);
									finish();
								}
							}).show();
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies each field's current error so it is shown again after the configuration
		// change.
		resertError();
		super.onConfigurationChanged(newConfig);
	}

	private void resertError() {
		mNameView.setError(mNameView.getError());
		mAddressView.setError(mAddressView.getError());
		mPortView.setError(mPortView.getError());
		mUserNameView.setError(mUserNameView.getError());
		mPassWordView.setError(mPassWordView.getError());
	}

	/**
	 * Binds the views and their click handlers; must run before anything that writes to the
	 * fields.
	 */
	private void getViewElement() {
		initTitle();

		mDevTypwRow = findViewById(R.id.register_mode_row);
		mPortRow = findViewById(R.id.port_row);
		mSNRow = findViewById(R.id.sn_row);
		mAddressRow = findViewById(R.id.address_row);

		mNameView = (EditText) findViewById(R.id.device_edit_name);
		mAddressView = (EditText) findViewById(R.id.device_edit_address);
		mSNView = (EditText) findViewById(R.id.device_edit_sn);
		mPortView = (EditText) findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) findViewById(R.id.device_edit_password);

		mPreviewSpinner = (Spinner) findViewById(R.id.spinner_preview);
		mPlayBackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
		mPlaybackTypeRow = findViewById(R.id.playback_row);
		mCheckVTOFun = findViewById(R.id.check_vto_fun);
		mVTOResult = (TextView) findViewById(R.id.show_checkvto_result);

		mSDCardState = findViewById(R.id.sdcard_state);

		username_row = (RelativeLayout) findViewById(R.id.username_row);
		password_row = (RelativeLayout) findViewById(R.id.password_row);
		passwordEye = (ImageView) findViewById(R.id.password_eye);
		connectHint = (TextView) findViewById(R.id.security_hint);
		// Without a connected camera the credential rows are hidden and a hint is shown; the
		// default credentials set in onCreate are used instead.
		if (!connectedCamera) {
			username_row.setVisibility(View.GONE);
			password_row.setVisibility(View.GONE);
			connectHint.setVisibility(View.VISIBLE);
		} else {
			connectHint.setVisibility(View.GONE);
		}

		mSDCardState.setOnClickListener(this);
		passwordEye.setOnClickListener(this);
		mSDCardState.setVisibility(View.GONE);
		View view = findViewById(R.id.playback_row);

		// When the VTO feature is off the check row is hidden and the playback row takes the
		// last-row background.
		if (!OEMConfig.instance().getEnableVTO().equals("true")) {
			mCheckVTOFun.setVisibility(View.GONE);
			view.setBackgroundResource(R.drawable.table_last_item);
		}

		view.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mIsAlertShow) {
					return;
				}
				mIsAlertShow = true;
				playBackType();
			}
		});

		registerModeText = (TextView) findViewById(R.id.register_mode_text);

		livePreviewRow = findViewById(R.id.live_preview_row);
		livePreviewRow.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (mIsAlertShow) {
					return;
				}
				mIsAlertShow = true;
				livePreviewType();
			}
		});

		mTestVTOBtn = (ImageView) findViewById(R.id.check_vto_btn);
		// The VTO check button runs the same test as preview but stays on this screen and shows
		// the VTO result.
		mTestVTOBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (validate()) {
					testDevice(false);
				}
			}
		});
	}

	/**
	 * Moves each cursor to the end of its trimmed text on open and again whenever a field gains
	 * focus.
	 */
	private void initCursorLocation() {
		int nameLocation = mNameView.getText().toString().trim().length();
		int addressLocation = mAddressView.getText().toString().trim().length();
		mNameView.setSelection(nameLocation);
		mAddressView.setSelection(addressLocation);
		mNameView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mNameView.setSelection(mNameView.getText().toString().trim().length());
				}
			}
		});
		// Setting this listener on the address field replaces the one added in setAddressHint,
		// since a view keeps only one focus listener.
		mAddressView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAddressView.setSelection(mAddressView.getText().toString().trim().length());
				}
			}
		});
		mSNView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mSNView.setSelection(mSNView.getText().toString().trim().length());
				}
			}
		});
		mPortView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPortView.setSelection(mPortView.getText().toString().trim().length());
				}
			}
		});
		mUserNameView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mUserNameView.setSelection(mUserNameView.getText().toString().trim().length());
				}
			}
		});
		mPassWordView.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mPassWordView.setSelection(mPassWordView.getText().toString().trim().length());
				}
			}
		});
	}

	/**
	 * Sets up the title bar: back goes through exit, the title is the caller's "name" extra or the
	 * register-mode label, and the preview and Next buttons are wired.
	 */
	private void initTitle() {
		title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				exit();
			}
		});

		mTitleCenter = (TextView) findViewById(R.id.title_center);
		String title = getIntent().getStringExtra("name");
		if (title == null) {
			mTitleCenter.setText(getDeviceTypeString());
		} else {
			mTitleCenter.setText(title);
		}

		title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.title_save_btn);
		// 8 is View.GONE, so the save button starts hidden.
		title_right.setVisibility(8);

		mPreviewBtn = findViewById(R.id.preview_btn);
		mPreviewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!validate()) {
					return;
				}
				testDevice(true);
			}
		});

		mNextBtn = findViewById(R.id.next_btn);
		mNextBtn.setOnClickListener(this);
	}

	/**
	 * Shows the rows the given type uses and sets its label; any type not listed leaves the rows
	 * unchanged and clears the label.
	 */
	private void setUIByDevType(int type) {
		String registerMode = null;
		mDeviceType = type;
		switch (type) {
		case 0:
		case 4:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			registerMode = getString(R.string.p_to_p);
			break;
		case 1:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			registerMode = getString(R.string.quick_ddns);
			break;
		case 2:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			registerMode = getString(R.string.dahua_ddns);
			break;
		case 3:
			mPortRow.setVisibility(View.VISIBLE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			registerMode = getString(R.string.ip_domian);
			break;
		// Type 5 hides the mode row and preview button and shows Next, which goes through smart
		// configuration instead of a direct login.
		case 5:
			mDevTypwRow.setVisibility(View.GONE);
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			title_right.setVisibility(View.INVISIBLE);
			mPreviewBtn.setVisibility(View.GONE);
			mNextBtn.setVisibility(View.VISIBLE);
			mCheckVTOFun.setVisibility(View.GONE);
			mPlaybackTypeRow.setBackgroundResource(R.drawable.table_last_item);
			registerMode = getString(R.string.dev_type_smart_cinfig);
			break;
		default:
			break;
		}
		registerModeText.setText(registerMode);
	}

	private String getDeviceTypeString() {
		String type = null;
		switch (mDeviceType) {
		case 0:
		case 4:
			type = getString(R.string.p_to_p);
			break;
		case 1:
			type = getString(R.string.quick_ddns);
			break;
		case 2:
			type = getString(R.string.dahua_ddns);
			break;
		case 3:
			type = getString(R.string.ip_domian);
			break;
		case 5:
			type = getString(R.string.dev_type_smart_cinfig);
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Closes the progress dialog and resets mIsShowing so testDevice can run again; does nothing
	 * when no dialog is showing.
	 */
	private void dismissDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mIsShowing = false;
		}
	}

	/**
	 * Loads the stored record into the pre-values, turning the stored playback type back into a
	 * spinner index (stored 2 becomes index 1), then cancelEdit fills the views.
	 */
	private void getEdit(int deviceId) {
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		mPreAddress = device.getIp();
		mPrePort = device.getPort();
		mPreUserName = device.getUserName();
		mPrePassWord = device.getPassWord();
		mPreName = device.getDeviceName();
		mPreSubTye = device.getPreviewType();
		mPbSubType = device.getPlaybackType() - 1;
		mDeviceType = device.getDeviceType();
		mHasVTO = (device.isHasVTO()) ? 1 : 0;
		mChannelCount = device.getChannelCount();
		cancelEdit();
	}

	/**
	 * Clears field errors and shows the pre-values; setIP puts the identifier into the serial or
	 * address field according to the type.
	 */
	private void cancelEdit() {
		mNameView.setError(null);
		mAddressView.setError(null);
		mPortView.setError(null);
		mUserNameView.setError(null);
		mPassWordView.setError(null);
		setIP(mDeviceType);
		mNameView.setText(mPreName);
		mPortView.setText(mPrePort);
		mUserNameView.setText(mPreUserName);
		// The password field is filled only when no camera is connected, so it keeps the default
		// "admin" set in onCreate.
		if (!connectedCamera) {
			mPassWordView.setText(mPrePassWord);
		}
		if (mHasVTO == 1) {
			mVTOResult.setText(getResources().getString(R.string.contain_VTO));
		} else {
			mVTOResult.setText(getResources().getString(R.string.not_contain_VTO));
		}
	}

	/**
	 * Logs in with the form values on a worker thread, after inserting the record first if it has
	 * none. On success it stores the device and channel names, updates VTO data, and either starts
	 * setup, opens preview or only shows the VTO result.
	 */
	private void testDevice(final boolean isGoToPreview) {
		if (mIsShowing) {
			return;
		} else {
			mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait),
					getString(R.string.common_msg_connecting));
			mProgressDialog.setCancelable(false);
			mIsShowing = true;
		}
		new Thread() {
			@Override
			public void run() {
				Device device = null;
				LoginModule.instance().logOut(mDeviceId);
				boolean newAdd = false;
				if (mDeviceId == -1) {
					// A device that is not yet stored is inserted with one channel; the real count
					// is taken from the login handle below.
					insertDevice(1);
					if (mDeviceId == -1) {
						dismissDialog();
						return;
					}
					newAdd = true;
					device = DeviceManager.instance().getDeviceByID(mDeviceId);
				} else {
					device = DeviceManager.instance().getDeviceByID(mDeviceId);
					device.setDeviceName(mNameView.getText().toString().trim());
					device.setIp(getIP(mDeviceType).toUpperCase(Locale.US));
					device.setPort(mPortView.getText().toString().trim());
					device.setUserName(mUserNameView.getText().toString().trim());
					device.setPassWord(mPassWordView.getText().toString().trim());
					device.setPreviewType(mPreSubTye);
					device.setPlaybackType(mPbSubType + 1);
					device.setDeviceType(mDeviceType);
				}

				// Removes the cached P2P entry for this identifier so the login does not use data
				// kept from an earlier attempt.
				MyApplication.getInstance().getUploadedP2PInfo().remove(device.getIp());
				LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
				if (loginHandle.handle == 0) {
					// A failed login removes a row inserted by this call and resets mDeviceId, so
					// an untested device is not left stored.
					if (newAdd) {
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					showToast(ErrorHelper.getError(loginHandle.errorCode, DeviceDetailActivity.this));
					dismissDialog();
					return;
				}
				// The values the login accepted are stored, so the steps below and the preview use
				// them.
				DeviceManager.instance().updateDevice(device);
				mPreName = device.getDeviceName();
				mPreAddress = device.getIp();
				mPrePort = device.getPort();

				List<String> channelList = new ArrayList<String>();
				int error = ChannelNameModule.instance().getChannelNames(loginHandle, -1, channelList);
				if (error == 0) {
					ChannelManager.instance().updateChannelNames(mDeviceId,
							channelList.toArray(new String[channelList.size()]));
				}
				// From here on the record exists, so a later save takes the edit path.
				mType = TYPE_EDIT;
				mChannelCount = loginHandle.channelNumber;
				// 需要先确定好最新的设备,再去查询VTO，否则当type=TYPE_ADD时,保存到数据库的设备VTO不正确
				Device deviceUpadteVTO = DeviceManager.instance().getDeviceByID(mDeviceId);
				// A stored single-channel device already marked as having a VTO skips the remote
				// camera query.
				if (deviceUpadteVTO.isHasVTO() && mChannelCount == 1) {
					mHasVTO = 1;
				} else {
					mChannelCount = vtoTest(mChannelCount, deviceUpadteVTO);
				}
				// 针对这个新设备，设置简单模式
				if (!connectedCamera) {
					enableMotionRecordPlaning(deviceUpadteVTO);
					syncDeviceTime(device);
					new GetTimeZoneTask(device, DeviceDetailActivity.this).execute();
					return;
				} else {
					if (isGoToPreview) {
						// Preview path: returns result code 101 with the ids of the enabled
						// channels under "gIds" and finishes.
						List<Integer> idList = enableMotionRecordPlaning(deviceUpadteVTO);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("sourceResult", "addDevice");
						bundle.putIntegerArrayList("gIds", (ArrayList<Integer>) idList);
						intent.putExtras(bundle);
						DeviceDetailActivity.this.setResult(101, intent);
						finish();
					} else {
						// 只是在测试通道情况下做刷新处理
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mHasVTO == 1) {
									mVTOResult.setText(getResources().getString(R.string.contain_VTO));
								} else {
									mVTOResult.setText(getResources().getString(R.string.not_contain_VTO));
								}
							}
						});
					}
				}
				dismissDialog();
			}
		}.start();
	}

	/**
	 * For each normal channel it records the id, turns on push, device recording and motion
	 * planning locally, and sends the record-enable setting to the device. Returns the ids in
	 * channel order.
	 */
	private List<Integer> enableMotionRecordPlaning(Device device) {
		List<Integer> idList = new ArrayList<Integer>();
		List<Channel> list = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
		MotionStorageManager motionStorageManage = new MotionStorageManager(DeviceDetailActivity.this);
		for (Channel channel : list) {
			idList.add(channel.getId());
			motionStorageManage.enableDevicePush(device.getId(), channel.getPlayNum(), true);
			motionStorageManage.setDeviceRecord(device.getId(), true);
			motionStorageManage.setMotionPlaning(device.getId(), true);
			new SetMotionRecordEnableTask(device, channel.getPlayNum(), true,
					DeviceDetailActivity.this).execute();
		}
		return idList;
	}
	private void gotoEditDevicePassword(int did) {
		Intent intent = new Intent(DeviceDetailActivity.this, ModifyPasswordActivity.class);
		intent.putExtra("deviceId", did);
		intent.putExtra("source", "addDevice");
		startActivityForResult(intent, 127);
	}

	/**
	 * Starts the NTP and time-zone sync; the outcome comes back through timeNtpSyncResult.
	 */
	private void syncDeviceTime(Device device) {
		new TimeZoneNTPTask(device, this).execute();
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure, putting an error and focus on
	 * that field: name, port, identifier, duplicate address, username, password. The port is
	 * checked for every device type, including those whose port row is hidden.
	 */
	private boolean validate() {
		if (mNameView.getText().toString().trim().length() == 0) {
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(mNameView.getText().toString().trim())) {
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
			return false;
		}
		if (mNameView.getText().toString().trim().length() > NAME_LENGHT) {
			mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
			mNameView.requestFocus();
			return false;
		}
		// Duplicate names are checked only when the name differs from the stored or inserted one,
		// so re-saving an unchanged record passes.
		if (!mNameView.getText().toString().trim().equals(mPreName)) {
			if (DeviceManager.instance().isNameExist(mNameView.getText().toString().trim(), 0)) {
				mNameView.setError(getString(R.string.dev_msg_dev_exsit));
				mNameView.requestFocus();
				return false;
			}
		}
		int portValue = 0;
		if (mPortView.getText().toString().length() == 0) {
			mPortView.setError(getString(R.string.dev_msg_port_null));
			mPortView.requestFocus();
			return false;
		}
		// Accepts ports 1 to 65535: "0" and "70000" fail the range test, and "abc" throws during
		// parsing and is caught with the same error.
		try {
			portValue = Integer.parseInt(mPortView.getText().toString());
			if (portValue > PORT_MAX || portValue <= 0) { // 禁止输入0
				mPortView.setError(getString(R.string.dev_msg_port_invalid));
				mPortView.requestFocus();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPortView.setError(getString(R.string.dev_msg_port_invalid));
			mPortView.requestFocus();
			return false;
		}

		// An empty identifier is reported on the serial field for types 0, 4 and 5 and on the
		// address field for the rest.
		if (getIP(mDeviceType).length() == 0) {
			switch (mDeviceType) {
			case 0:
			case 4:
			case 5:
				mSNView.setError(getString(R.string.dev_msg_sn_null));
				mSNView.requestFocus();
				return false;
			default:
				mAddressView.setError(getString(R.string.dev_msg_ip_null));
				mAddressView.requestFocus();
				return false;
			}
		}

		// Checks for an existing device only when the address or port changed, comparing the
		// uppercased identifier.
		if ((!getIP(mDeviceType).equals(mPreAddress) || !mPortView.getText().toString().trim().equals(mPrePort))
				&& DeviceManager.instance().isDevExist(getIP(mDeviceType).toUpperCase(Locale.US),
						mPortView.getText().toString().trim(), 0)) {
			switch (mDeviceType) {
			case 0:
			case 4:
			case 5:
				mSNView.setError(getString(R.string.dev_msg_dev_exsit));
				mSNView.requestFocus();
				break;
			default:
				mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
				mAddressView.requestFocus();
				break;
			}
			return false;
		}
		if (mUserNameView.getText().toString().trim().length() == 0) {
			mUserNameView.setError(getString(R.string.dev_msg_username_null));
			mUserNameView.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(mUserNameView.getText().toString().trim())) {
			mUserNameView.setError(getString(R.string.dev_msg_username_invalid));
			mUserNameView.requestFocus();
			return false;
		}
		if (!checkPasswordLen()) {
			mPassWordView.setError(getString(R.string.dev_msg_password_invalid));
			mPassWordView.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Only when the VTO feature is enabled: rebuilds mVTOList with one zero per channel, then
	 * marks a channel 1 when its remote camera's type contains "VTO" or matches one of two fixed
	 * names. Results are stored when an id exists. The channel count is returned unchanged.
	 */
	private int vtoTest(int channelCount, Device device) {
		if (OEMConfig.instance().getEnableVTO().equals("true")) {
			mVTOList.clear();
			mHasVTO = 0;
			for (int i = 0; i < channelCount; i++) {
				mVTOList.add(Integer.valueOf(0));
			}

			int error = 0;
			List<RemoteDeviceInfo> cameras = new ArrayList<RemoteDeviceInfo>();
			error = RemoteDeviceModule.instance().getCameras(device, cameras);
			// Reads at most channelCount cameras; each flag goes to the camera's own unique
			// channel index, not its position in the list.
			int size = Math.min(channelCount, cameras.size());
			if (error == 0) {
				RemoteDeviceInfo info = null;
				for (int index = 0; index < size; index++) {
					info = cameras.get(index);
					String deviceType = info.getDeviceType();
					if (deviceType.contains("VTO") || deviceType.equals("IH-C6220")
							|| deviceType.equals("outdoor station")) {
						mVTOList.set(info.getUniqueChannel(), 1);
					} else {
						mVTOList.set(info.getUniqueChannel(), 0);
					}
				}

				for (Integer VTO : mVTOList) {
					if (VTO.intValue() == 1) {
						mHasVTO = 1;
						break;
					}
				}

				if (mDeviceId != -1) {
					DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
					for (int i = 0; i < channelCount; i++) {
						Integer VTO = mVTOList.get(i);
						ChannelManager.instance().updateChannelVTO(VTO, mDeviceId, i);
					}
				}
			} else {
				mHasVTO = 0;
				DeviceManager.instance().updateDeviceAboutVTO(mHasVTO, mDeviceId);
				for (int i = 0; i < channelCount; i++) {
					Integer VTO = mVTOList.get(i);
					ChannelManager.instance().updateChannelVTO(VTO, mDeviceId, i);
				}
			}
		}
		return channelCount;
	}
	/**
	 * Network type 1 is ConnectivityManager.TYPE_WIFI; smart configuration needs a connected Wi-Fi
	 * network, otherwise a toast is shown.
	 */
	private boolean checkWIFI() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		showToast(R.string.smartconfig_msg_no_wifi);
		return false;

	}

	private void setIP(int type) {
		switch (type) {
		case 0:
		case 4:
		case 5:
			mSNView.setText(mPreAddress);
			break;
		case 1:
			mAddressView.setText(mPreAddress);
			break;
		case 2:
			mAddressView.setText(mPreAddress);
			break;
		case 3:
			mAddressView.setText(mPreAddress);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the identifier from the field the type uses. Serial and DDNS values are uppercased;
	 * a type-3 address is only trimmed. Any other type returns null.
	 */
	private String getIP(int type) {
		String ip = null;
		switch (type) {
		case 0:
		case 4:
		case 5:
			ip = mSNView.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 1:
			ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 2:
			ip = mAddressView.getText().toString().trim().toUpperCase(Locale.US);
			break;
		case 3:
			ip = mAddressView.getText().toString().trim();
			break;
		default:
			break;
		}
		return ip;
	}

	/**
	 * Limits the password to 32 UTF-8 bytes, not characters: 32 ASCII letters pass, but 11 CJK
	 * characters (3 bytes each, 33 bytes) fail.
	 */
	private boolean checkPasswordLen() {
		try {
			int rec = mPassWordView.getText().toString().trim().getBytes("utf-8").length;
			if (rec > 32) {
				return false;
			} else {
				return true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Single-choice dialog for the live-preview stream; the choice updates mPreSubTye and the row
	 * label.
	 */
	private void livePreviewType() {
		new AlertDialog.Builder(this).setTitle(R.string.fun_preview)
				.setSingleChoiceItems(mSubTypes, mPreSubTye, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mPreSubTye = which;
						livePreviewText.setText(mSubTypes[which]);
						dialog.dismiss();
						mIsAlertShow = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mIsAlertShow = false;
					}
				}).show();
	}

	/**
	 * Same as livePreviewType but for the playback stream index, which is stored later as index
	 * plus one.
	 */
	private void playBackType() {
		new AlertDialog.Builder(this).setTitle(R.string.fun_playback)
				.setSingleChoiceItems(mSubTypes, mPbSubType, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						mPbSubType = which;
						playBackText.setText(mSubTypes[which]);
						dialog.dismiss();
						mIsAlertShow = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mIsAlertShow = false;
					}
				}).show();
	}

	/**
	 * Routes returning screens. Code 101 from the password screen (127) or smart configuration
	 * (126) is passed up with its extras and closes this screen. A smart configuration RESULT_OK
	 * may carry the new device id. Any other RESULT_OK is taken as a scan result. Any remaining
	 * time-zone result opens the password screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 127 && resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtras(data.getExtras());
			DeviceDetailActivity.this.setResult(101, intent);
			finish();
		} else if (requestCode == 126 && resultCode == 101) {
			Intent intent = new Intent();
			intent.putExtras(data.getExtras());
			DeviceDetailActivity.this.setResult(101, intent);
			finish();
		} else if (requestCode == 126 && resultCode == RESULT_OK) {
			if (data.getExtras().containsKey("deviceId")) {
				mDeviceId = data.getIntExtra("deviceId", -1);
			}
		} else if (resultCode == RESULT_OK) {
			Bundle budle = data.getExtras();
			String id = budle.getString("result");
			// A scanned code always switches the form to type 0 and puts the code in the serial
			// field.
			setUIByDevType(0);
			if (!TextUtils.isEmpty(id)) {
				mSNView.setError(null);
			}
			mSNView.setText(id);
		} else if (requestCode == SyncTimeZone) {
			gotoEditDevicePassword(mDeviceId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Handles the SD card row, the Next button and the password visibility toggle.
		switch (v.getId()) {
		case R.id.sdcard_state:
			showProgressDialog(R.string.common_msg_wait, false);
			Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
			new QuerySDCardStateTask(device, this).execute();
			break;
		case R.id.next_btn:
			if (!validate()) {
				return;
			}
			if (!checkWIFI()) {
				return;
			}
			// On API 27 and later, smart configuration starts only after fine location is granted;
			// otherwise it starts at once with the same bundle.
			if (Build.VERSION.SDK_INT >= 27) {
				HiPermission.create(this).checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION,
						new PermissionCallback() {

							@Override
							public void onClose() {

							}

							@Override
							public void onFinish() {

							}

							@Override
							public void onDeny(String permission, int requestCode) {

							}

							@Override
							public void onGuarantee(String permission, int requestCode) {
								Intent nextIntent = new Intent();
								Bundle budle = new Bundle();
								budle.putString("devName", mNameView.getText().toString().trim());
								budle.putString("devSN", getIP(mDeviceType));
								budle.putString("devUsername", mUserNameView.getText().toString().trim());
								budle.putString("devPassword", mPassWordView.getText().toString().trim());
								budle.putInt("devPreviewType", mPreSubTye);
								budle.putInt("devPlaybackType", mPbSubType + 1);
								nextIntent.putExtras(budle);
								nextIntent.setClass(DeviceDetailActivity.this, SmartConfigActivity.class);
								startActivityForResult(nextIntent, 126);
								overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
							}
						});
			} else {
				Intent nextIntent = new Intent();
				Bundle budle = new Bundle();
				budle.putString("devName", mNameView.getText().toString().trim());
				budle.putString("devSN", getIP(mDeviceType));
				budle.putString("devUsername", mUserNameView.getText().toString().trim());
				budle.putString("devPassword", mPassWordView.getText().toString().trim());
				budle.putInt("devPreviewType", mPreSubTye);
				budle.putInt("devPlaybackType", mPbSubType + 1);
				nextIntent.putExtras(budle);
				nextIntent.setClass(DeviceDetailActivity.this, SmartConfigActivity.class);
				startActivityForResult(nextIntent, 126);
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
			break;
		case R.id.password_eye:
			// The cursor position is saved before changing the transformation method and set again
			// afterwards, so the toggle does not move the cursor.
			int pos = mPassWordView.getSelectionStart(); // 记录游标位置
			if (passwordEye.isSelected()) {
				mPassWordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordEye.setSelected(false);
			} else {
				mPassWordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordEye.setSelected(true);
			}
			Selection.setSelection(mPassWordView.getText(), pos);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Closes a progress dialog left open when another screen was opened from testDevice's
		// setup chain.
		dismissDialog();
	}

	@Override
	public void onQuerySDCardResult(int result, int used, int unUse) {
		if (isFinishing()) {
			return;
		}
		hindProgressDialog();
		// -1 means the query failed and 0 means no card; any other value opens the SD card screen
		// with the used and unused space.
		if (result == -1) {
			showToast(R.string.dev_sdcard_get_faile);
		} else if (result == 0) {
			showToast(R.string.dev_sdcard_nocard);
		} else {
			Intent intent = new Intent();
			intent.putExtra("DeviceId", mDeviceId);
			intent.putExtra("UsedSpace", used);
			intent.putExtra("UnuseSpace", unUse);
			intent.setClass(this, SDCardStateActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void timeNtpSyncResult(int errorTimeSync, boolean errorNTPSync) {
		if (isFinishing()) {
			return;
		}
		// A true errorNTPSync goes with the time-sync-ok messages, and an errorTimeSync of 0 goes
		// with the time-zone-ok messages.
		if (errorNTPSync) {
			if (errorTimeSync == 0) {
				showToast(getResources().getString(R.string.sync_time_all_ok));
			} else {
				showToast(getResources().getString(R.string.sync_time_ok_timezone_err));
			}
		} else {
			if (errorTimeSync == 0) {
				showToast(getResources().getString(R.string.sync_time_err_timezone_ok));
			} else {
				showToast(getResources().getString(R.string.sync_time_all_err));
			}
		}
	}

	@Override
	public void OnGetTimeZoneResult(int timeZoneResult, CFG_NTP_INFO timezone) {
		if (isFinishing()) {
			return;
		}
		hindProgressDialog();
		// On success the current time-zone settings go to a screen the user must pass through; its
		// result continues the chain in onActivityResult.
		if (timeZoneResult == 0) {
			Intent intent = new Intent(this, ForceSelectTimeZoneActivity.class);
			intent.putExtra("TIMEZONE", timezone);
			intent.putExtra("deviceID", mDeviceId);
			startActivityForResult(intent, SyncTimeZone);
		} else {
			showToast(ErrorHelper.getError(timeZoneResult, this));
			dismissDialog();
		}

	}

	@Override
	public void SetMotionRecordEnableCallback(int result, boolean bEnable) {
	}

	/**
	 * Pairs a display label with an id; toString returns the label so it can be shown directly by
	 * an ArrayAdapter.
	 */
	public class DeviceTypeItem {
		public int id;
		public String deviceType;

		public DeviceTypeItem(String deviceType, int id) {
			this.deviceType = deviceType;
			this.id = id;
		}

		public String toString() {
			return deviceType;
		}
	}
}
