/*
 * Shows and edits the alarm-linkage settings of one alarm input, held in mAlarmInfo: the
 * CFG_ALARMIN_INFO passed in by the caller, or one fetched later for another input. A row tap
 * either flips a flag in its stuEventHandler at once or starts ChannelChooseActivity or
 * DelaySettingActivity. Their results come back to onActivityResult by request code and are
 * written into the same handler. refreshView redraws every row from that handler after each
 * change. AlarmMotionModule reports fetches and saves through the callbacks registered in
 * onResume, and nothing reaches the device until save.
 */
package com.mm.android.direct.remoteconfig.alarmmotion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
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
	/**
	 * Request codes that onActivityResult tells apart; DEJITTER through FLASH_DELAY all go through
	 * its default branch to setDelay.
	 */
	private static final int ALARM_IN = 100;
	private static final int RECORD_CHANNEL = 101;
	private static final int ALARMOUT_CHANNEL = 102;
	private static final int DEJITTER = 103;
	private static final int RECORD_DELAY = 104;
	private static final int ALARMOUT_DELAY = 105;
	private static final int FLASH_DELAY = 106;
	private Device mDevice;
	private int mDvrType;
	private int mAlarmInCount;
	private int mAlarmOutCount;
	private boolean mHasFlash;
	/**
	 * Config of the shown input; null when none came with the intent or a fetch failed, and then
	 * every editing path returns early.
	 */
	private CFG_ALARMIN_INFO mAlarmInfo;
	/**
	 * Zero-based index of the shown alarm input, displayed plus one.
	 */
	private int mCurChannel = 0;
	/**
	 * Set by save and cleared in onSetAlarmInfoConfig, so a second save tap while one is pending
	 * sends nothing.
	 */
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
		// The module is a shared instance, so the callback is set on each resume to route fetch
		// and save results to this activity.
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
		// With no deviceId extra, -1 is looked up; mDevice is checked for null before an input
		// fetch or a save.
		int deviceId = intent.getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		mDvrType = intent.getIntExtra("dvrType", 0);
		mAlarmInCount = intent.getIntExtra("alarmInCount", 0);
		mAlarmOutCount = intent.getIntExtra("alarmOutCount", 0);
		mHasFlash = intent.getBooleanExtra("flashLightInfo", false);
		mAlarmInfo = (CFG_ALARMIN_INFO) intent.getSerializableExtra("alarmMotionInfo");
		List<String> names = ChannelManager.instance().getNormalChannelNamesByDid(deviceId);
		mChannelNames = names.toArray(new String[names.size()]);
		// One label per output: a count of 2 gives the alarm-out label followed by " 1" and " 2".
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
		// Whole rows take the click, so onClick dispatches on the row id.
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
		// Set before the null check so the chosen input number shows while its config loads or
		// after a fetch fails; input 0 shows as 1.
		mChannelText.setText(getString(R.string.remote_alarm_in) + " " + (mCurChannel + 1));
		if (mAlarmInfo == null) {
			return;
		}
		String second = getString(R.string.remote_second);
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		mDejitterText.setText(handle.nEventLatch + second);
		mRecordEnableBtn.setSelected(handle.bRecordEnable);
		// getUseFulChns turns the mask into channel indexes, which getChosenNames maps to names.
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
			// Example: indexes {0, 2, 5} with four names give names[0], a comma, then names[2]; 5
			// is skipped.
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
		// With one input or none there is nothing to switch to.
		if (mAlarmInCount <= 1 || mDevice == null) {
			return;
		}
		String[] inputs = new String[mAlarmInCount];
		for (int i = 0; i < mAlarmInCount; i++) {
			inputs[i] = getString(R.string.remote_alarm_in) + " " + (i + 1);
		}
		// Type 100 asks for a single pick, with the current input preselected.
		choseChannel(100, inputs, new int[] { mCurChannel }, ALARM_IN);
	}

	/** ChannelChooseActivity: type 100 picks one ("channelNum"), -1 a set ("usefulChannel"). */
	private void choseChannel(int type, String[] names, int[] chosen, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("channelNames", names);
		intent.putExtra("usefulChannel", chosen);
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/** DelaySettingActivity: a number of seconds in [min, max], coming back as "delay". */
	private void openDelayActivity(int requestCode, int delay, int min, int max, String title) {
		Intent intent = new Intent();
		intent.putExtra("delay", delay);
		intent.putExtra("min", min);
		intent.putExtra("max", max);
		intent.putExtra("configTitle", title);
		intent.setClass(this, DelaySettingActivity.class);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Handled before the null check, so another input can still be loaded after a failed
		// fetch.
		if (requestCode == ALARM_IN) {
			int channel = data.getIntExtra("channelNum", mCurChannel);
			// Picking the same input again fetches nothing; otherwise the new config arrives in
			// onGetAlarmInfoConfig.
			if (channel != mCurChannel) {
				mCurChannel = channel;
				showProgressDialog(R.string.common_msg_get_cfg, false);
				AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, mCurChannel);
			}
			return;
		}
		if (mAlarmInfo == null) {
			return;
		}
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
		case RECORD_CHANNEL:
			// The picked indexes go into the handler's existing mask array, and the ab flag beside
			// that mask is set.
			StringUtility.intArrayToMask(data.getIntArrayExtra("usefulChannel"), handle.dwRecordMask);
			handle.abRecordMask = true;
			break;
		case ALARMOUT_CHANNEL:
			StringUtility.intArrayToMask(data.getIntArrayExtra("usefulChannel"), handle.dwAlarmOutMask);
			handle.abAlarmOutMask = true;
			break;
		default:
			// Only delay codes reach here; a missing "delay" extra gives 0.
			setDelay(requestCode, data.getIntExtra("delay", 0));
			break;
		}
		refreshView();
	}

	/**
	 * Request codes without a case leave the handler unchanged.
	 */
	private void setDelay(int requestCode, int value) {
		CFG_ALARM_MSG_HANDLE handle = mAlarmInfo.stuEventHandler;
		switch (requestCode) {
		case DEJITTER:
			handle.nEventLatch = value;
			break;
		case RECORD_DELAY:
			handle.nRecordLatch = value;
			break;
		case ALARMOUT_DELAY:
			handle.nAlarmOutLatch = value;
			break;
		case FLASH_DELAY:
			handle.nFlashLatch = value;
			break;
		default:
			break;
		}
	}

	private void save() {
		// Needs a loaded config and a device, and no save already pending.
		if (mIsSaving || mAlarmInfo == null || mDevice == null) {
			return;
		}
		mIsSaving = true;
		showProgressDialog(R.string.common_msg_save_cfg, false);
		// Writes to the input in mCurChannel; the outcome comes back in onSetAlarmInfoConfig.
		AlarmMotionModule.instance().setAlarmMotionInfoAsync(mDevice, mCurChannel, mAlarmInfo);
	}

	@Override
	public void onClick(View v) {
		// Back and input choice come before the null check, so they work without a loaded config.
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
			openDelayActivity(DEJITTER, handle.nEventLatch, 0, mDvrType == 20 ? 100 : 600,
					getString(R.string.remote_dejitter));
			break;
		case R.id.record_enable_layout:
			// Toggles change only the in-memory config; refreshView shows the new state, and
			// nothing is sent until save.
			handle.bRecordEnable = !handle.bRecordEnable;
			break;
		case R.id.record_channel_layout:
			choseChannel(-1, mChannelNames, StringUtility.getUseFulChns(handle.dwRecordMask), RECORD_CHANNEL);
			break;
		case R.id.record_time_layout:
			// Record delay runs 10 to 300 seconds; the alarm-out delay below allows 0 to 300 and
			// the flash delay 10 to 300.
			openDelayActivity(RECORD_DELAY, handle.nRecordLatch, 10, 300, getString(R.string.remote_delay));
			break;
		case R.id.alarmout_enable_layout:
			handle.bAlarmOutEn = !handle.bAlarmOutEn;
			break;
		case R.id.alarmout_channel_layout:
			choseChannel(-1, mAlarmOutNames, StringUtility.getUseFulChns(handle.dwAlarmOutMask), ALARMOUT_CHANNEL);
			break;
		case R.id.alarmout_time_layout:
			openDelayActivity(ALARMOUT_DELAY, handle.nAlarmOutLatch, 0, 300, getString(R.string.remote_delay));
			break;
		case R.id.flashlight_enable_layout:
			handle.bFlashEnable = !handle.bFlashEnable;
			break;
		case R.id.flashlight_time_layout:
			openDelayActivity(FLASH_DELAY, handle.nFlashLatch, 10, 300, getString(R.string.remote_delay));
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
		// The progress dialog and saving flag are reset before the isFinishing check, so both are
		// cleared even when no toast is shown.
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
		// Closes the progress dialog shown when the input was chosen in onActivityResult.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}
		if (result != 0) {
			// the input shown can't be edited until one loads
			mAlarmInfo = null;
			showToast(ErrorHelper.getError(20003, this));
		} else {
			// The fetched config replaces the shown one, so later edits and save apply to the
			// newly chosen input.
			mAlarmInfo = alarmInfo;
		}
		refreshView();
	}
}
