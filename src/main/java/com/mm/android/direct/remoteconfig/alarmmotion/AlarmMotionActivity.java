package com.mm.android.direct.remoteconfig.alarmmotion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.List;

/**
 * Edits what an alarm input of the device sets off (the "Alarm" config of one input): dejitter,
 * recording (channels, delay), alarm outputs (outputs, delay), the flash light when the device has
 * one, and snapshots. Input 0 comes fetched by the caller; another input is fetched on choice.
 * Save writes the shown input back (AlarmMotionModule.setAlarmMotionInfoAsync).
 */
public class AlarmMotionActivity extends BaseActivity implements View.OnClickListener,
		AlarmMotionModule.AlarmMotionCallBack {
	private Device mDevice;
	private int mDvrType;
	private int mAlarmInCount;
	private int mAlarmOutCount;
	private boolean mHasFlash;
	private CFG_ALARMIN_INFO mAlarmInfo;
	private int mCurChannel = 0;
	private boolean mIsSaving = false;
	private String[] mChannelNames;
	private String[] mAlarmOutNames;

	private TextView mChannelText;
	private TextView mDejitterText;
	private ImageView mRecordEnableBtn;
	private TextView mRecordChannelText;
	private TextView mRecordTimeText;
	private ImageView mAlarmOutEnableBtn;
	private TextView mAlarmOutChannelText;
	private TextView mAlarmOutTimeText;
	private ImageView mFlashEnableBtn;
	private TextView mFlashTimeText;
	private ImageView mSnapEnableBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_motion_config);
		initData();
		initView();
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmMotionModule.instance().setCallback(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void initData() {
		Intent intent = getIntent();
		int deviceId = intent.getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		mDvrType = intent.getIntExtra("dvrType", 0);
		mAlarmInCount = intent.getIntExtra("alarmInCount", 0);
		mAlarmOutCount = intent.getIntExtra("alarmOutCount", 0);
		mHasFlash = intent.getBooleanExtra("flashLightInfo", false);
		mAlarmInfo = (CFG_ALARMIN_INFO) intent.getSerializableExtra("alarmMotionInfo");
		List<String> names = ChannelManager.instance().getNormalChannelNamesByDid(deviceId);
		mChannelNames = names.toArray(new String[names.size()]);
		mAlarmOutNames = new String[mAlarmOutCount];
		for (int i = 0; i < mAlarmOutCount; i++) {
			mAlarmOutNames[i] = getString(R.string.remote_alarm_out) + " " + (i + 1);
		}
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_alarm_motion);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(this);

		mChannelText = (TextView) findViewById(R.id.channel_choose_text);
		mDejitterText = (TextView) findViewById(R.id.dejitter_time);
		mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
		mRecordChannelText = (TextView) findViewById(R.id.record_channel_text);
		mRecordTimeText = (TextView) findViewById(R.id.record_time_text);
		mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
		mAlarmOutChannelText = (TextView) findViewById(R.id.alarmout_channel_text);
		mAlarmOutTimeText = (TextView) findViewById(R.id.alarmout_time_text);
		mFlashEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
		mFlashTimeText = (TextView) findViewById(R.id.flashlight_delay_time);
		mSnapEnableBtn = (ImageView) findViewById(R.id.snapt_enable);

		int[] rows = { R.id.channel_choose_layout, R.id.dejitter_layout, R.id.record_enable_layout,
				R.id.record_channel_layout, R.id.record_time_layout, R.id.alarmout_enable_layout,
				R.id.alarmout_channel_layout, R.id.alarmout_time_layout, R.id.flashlight_enable_layout,
				R.id.flashlight_time_layout, R.id.snapt_layout };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// no alarm output: its rows go; no flash light: its rows go
		int outVisibility = mAlarmOutCount > 0 ? View.VISIBLE : View.GONE;
		findViewById(R.id.alarmout_enable_layout).setVisibility(outVisibility);
		findViewById(R.id.alarmout_channel_layout).setVisibility(outVisibility);
		findViewById(R.id.alarmout_time_layout).setVisibility(outVisibility);
		int flashVisibility = mHasFlash ? View.VISIBLE : View.GONE;
		findViewById(R.id.flashlight_enable_layout).setVisibility(flashVisibility);
		findViewById(R.id.flashlight_time_layout).setVisibility(flashVisibility);
	}

	private void refreshView() {
		mChannelText.setText(getString(R.string.remote_alarm_in) + " " + (mCurChannel + 1));
		if (mAlarmInfo == null) {
			return;
		}
		String second = getString(R.string.remote_second);
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		mDejitterText.setText(handle.nEventLatch + second);
		mRecordEnableBtn.setSelected(handle.bRecordEnable);
		mRecordChannelText.setText(getChosenNames(StringUtility.getUseFulChns(handle.dwRecordMask), mChannelNames));
		mRecordTimeText.setText(handle.nRecordLatch + second);
		mAlarmOutEnableBtn.setSelected(handle.bAlarmOutEn);
		mAlarmOutChannelText.setText(getChosenNames(StringUtility.getUseFulChns(handle.dwAlarmOutMask), mAlarmOutNames));
		mAlarmOutTimeText.setText(handle.nAlarmOutLatch + second);
		mFlashEnableBtn.setSelected(handle.bFlashEnable);
		mFlashTimeText.setText(handle.nFlashLatch + second);
		mSnapEnableBtn.setSelected(handle.bSnapshotEn);
	}

	/** The names of the chosen channels joined by commas; indexes past the names are left out. */
	private String getChosenNames(int[] chns, String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int ch : chns) {
			if (ch >= names.length) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(getString(R.string.common_title_comma));
			}
			sb.append(names[ch]);
		}
		return sb.toString();
	}

	private void chooseAlarmIn() {
		if (mAlarmInCount <= 1 || mDevice == null) {
			return;
		}
		String[] inputs = new String[mAlarmInCount];
		for (int i = 0; i < mAlarmInCount; i++) {
			inputs[i] = getString(R.string.remote_alarm_in) + " " + (i + 1);
		}
		new AlertDialog.Builder(this).setTitle(R.string.remote_alarm_in)
				.setSingleChoiceItems(inputs, mCurChannel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == mCurChannel) {
							return;
						}
						mCurChannel = which;
						showProgressDialog(R.string.common_msg_get_cfg, false);
						AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, mCurChannel);
					}
				}).show();
	}

	/** Chooses channels of a mask; OK writes the mask in place (and raises its flag). */
	private void chooseMask(final String[] names, final int[] mask, final boolean record) {
		final boolean[] checked = new boolean[names.length];
		for (int ch : StringUtility.getUseFulChns(mask)) {
			if (ch < names.length) {
				checked[ch] = true;
			}
		}
		new AlertDialog.Builder(this)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int count = 0;
						for (boolean c : checked) {
							count += c ? 1 : 0;
						}
						int[] chns = new int[count];
						for (int i = 0, j = 0; i < checked.length; i++) {
							if (checked[i]) {
								chns[j++] = i;
							}
						}
						StringUtility.intArrayToMask(chns, mask);
						if (record) {
							mAlarmInfo.stuEventHandler.abRecordMask = true;
						} else {
							mAlarmInfo.stuEventHandler.abAlarmOutMask = true;
						}
						refreshView();
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}

	/** Asks for a number of seconds in [min, max]; a value outside gets a toast and is dropped. */
	private void inputDelay(final int rowId, int current, final int min, final int max) {
		final EditText edit = new EditText(this);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setText(String.valueOf(current));
		new AlertDialog.Builder(this).setTitle(getString(R.string.remote_delay) + " (" + min + "~" + max + ")")
				.setView(edit).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int value;
						try {
							value = Integer.parseInt(edit.getText().toString().trim());
						} catch (NumberFormatException e) {
							value = -1;
						}
						if (value < min || value > max) {
							showToast(getString(R.string.remote_delay) + " " + min + "~" + max);
							return;
						}
						setDelay(rowId, value);
						refreshView();
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}

	private void setDelay(int rowId, int value) {
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		switch (rowId) {
		case R.id.dejitter_layout:
			handle.nEventLatch = value;
			break;
		case R.id.record_time_layout:
			handle.nRecordLatch = value;
			break;
		case R.id.alarmout_time_layout:
			handle.nAlarmOutLatch = value;
			break;
		case R.id.flashlight_time_layout:
			handle.nFlashLatch = value;
			break;
		default:
			break;
		}
	}

	private void save() {
		if (mIsSaving || mAlarmInfo == null || mDevice == null) {
			return;
		}
		mIsSaving = true;
		showProgressDialog(R.string.common_msg_save_cfg, false);
		AlarmMotionModule.instance().setAlarmMotionInfoAsync(mDevice, mCurChannel, mAlarmInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image) {
			exit();
			return;
		}
		if (v.getId() == R.id.channel_choose_layout) {
			chooseAlarmIn();
			return;
		}
		if (mAlarmInfo == null) {
			return;
		}
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		switch (v.getId()) {
		case R.id.title_right_image:
			save();
			break;
		case R.id.dejitter_layout:
			// as motion detection: up to 600 s, 100 s on dvrType 20
			inputDelay(v.getId(), handle.nEventLatch, 0, mDvrType == 20 ? 100 : 600);
			break;
		case R.id.record_enable_layout:
			handle.bRecordEnable = !handle.bRecordEnable;
			break;
		case R.id.record_channel_layout:
			chooseMask(mChannelNames, handle.dwRecordMask, true);
			break;
		case R.id.record_time_layout:
			inputDelay(v.getId(), handle.nRecordLatch, 10, 300);
			break;
		case R.id.alarmout_enable_layout:
			handle.bAlarmOutEn = !handle.bAlarmOutEn;
			break;
		case R.id.alarmout_channel_layout:
			chooseMask(mAlarmOutNames, handle.dwAlarmOutMask, false);
			break;
		case R.id.alarmout_time_layout:
			inputDelay(v.getId(), handle.nAlarmOutLatch, 0, 300);
			break;
		case R.id.flashlight_enable_layout:
			handle.bFlashEnable = !handle.bFlashEnable;
			break;
		case R.id.flashlight_time_layout:
			inputDelay(v.getId(), handle.nFlashLatch, 10, 300);
			break;
		case R.id.snapt_layout:
			handle.bSnapshotEn = !handle.bSnapshotEn;
			break;
		default:
			break;
		}
		refreshView();
	}

	@Override
	public void onSetAlarmInfoConfig(int result) {
		hindProgressDialog();
		mIsSaving = false;
		if (isFinishing()) {
			return;
		}
		if (result == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
		} else {
			showToast(ErrorHelper.getError(20004, this));
		}
	}

	@Override
	public void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarmInCount, Integer alarmOutCount,
			CFG_ALARMIN_INFO alarmInfo) {
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}
		if (result != 0) {
			// the input shown can't be edited until one loads
			mAlarmInfo = null;
			showToast(ErrorHelper.getError(20003, this));
		} else {
			mAlarmInfo = alarmInfo;
		}
		refreshView();
	}
}
