/*
 * Edits the config object passed in under "flashLightInfo" in place: the enable row flips bEnable
 * at once, and the brightness row sends nBrightness to DelaySettingActivity and takes back what
 * comes back. Nothing reaches the device until save, which sends the whole object for channel 0
 * and waits for OnSetNewDevConfigResult while mIsSaving blocks repeat saves. Without that extra,
 * every row except back does nothing.
 */
package com.mm.android.direct.remoteconfig.flashlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * Edits the device's flash light ("FlashLight" of channel 0, fetched by the caller): on or off and
 * its brightness. Save writes it back through ConfigManager.
 */
public class FlashlightConfigActivity extends BaseActivity implements View.OnClickListener,
		ConfigManager.ConfigCallback {
	/**
	 * Top of the range offered in the brightness picker; BRIGHTNESS is the request code for that
	 * picker, equal in value but with a separate role.
	 */
	private static final int MAX_BRIGHTNESS = 100;
	private static final int BRIGHTNESS = 100;

	private Device mDevice;
	/**
	 * Null when the caller passed no config; refreshView and every row but back then do nothing.
	 */
	private CFG_FLASH_LIGHT mFlashLight;
	private boolean mIsSaving = false;

	private ImageView mEnableBtn;
	private TextView mBrightnessText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashlight_config);
		Intent intent = getIntent();
		mDevice = DeviceManager.instance().getDeviceByID(intent.getIntExtra("deviceId", -1));
		mFlashLight = (CFG_FLASH_LIGHT) intent.getSerializableExtra("flashLightInfo");

		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.remote_flashlight);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(this);
		mEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
		mBrightnessText = (TextView) findViewById(R.id.flashlight_brightness_text);
		findViewById(R.id.flashlight_enable_layout).setOnClickListener(this);
		findViewById(R.id.flashlight_brightness_layout).setOnClickListener(this);
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callback slot is taken back on each resume so save results reach this screen.
		ConfigManager.instance().setCallback(this);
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

	private void refreshView() {
		if (mFlashLight == null) {
			return;
		}
		mEnableBtn.setSelected(mFlashLight.bEnable);
		mBrightnessText.setText(String.valueOf(mFlashLight.nBrightness));
	}

	/** The brightness picked in DelaySettingActivity (0-100), as the motion screen picks its levels. */
	private void openBrightness() {
		Intent intent = new Intent();
		// The picker's "delay" extra carries the brightness both ways.
		intent.putExtra("delay", mFlashLight.nBrightness);
		intent.putExtra("min", 0);
		intent.putExtra("max", MAX_BRIGHTNESS);
		intent.putExtra("configTitle", getString(R.string.remote_brightness));
		intent.setClass(this, DelaySettingActivity.class);
		startActivityForResult(intent, BRIGHTNESS);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BRIGHTNESS && resultCode == RESULT_OK && data != null && mFlashLight != null) {
			// A reply without the extra keeps the current brightness.
			mFlashLight.nBrightness = data.getIntExtra("delay", mFlashLight.nBrightness);
			refreshView();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_image) {
			exit();
			return;
		}
		// Back stays usable even with no config.
		if (mFlashLight == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_right_image:
			// A save in flight or an unknown device sends nothing.
			if (mIsSaving || mDevice == null) {
				return;
			}
			mIsSaving = true;
			showProgressDialog(R.string.common_msg_save_cfg, false);
			ConfigManager.instance().setNewDevConfigAsync(mDevice, 0, "FlashLight", mFlashLight);
			break;
		case R.id.flashlight_enable_layout:
			// Only the local copy flips; the device sees it on save.
			mFlashLight.bEnable = !mFlashLight.bEnable;
			refreshView();
			break;
		case R.id.flashlight_brightness_layout:
			openBrightness();
			break;
		default:
			break;
		}
	}

	@Override
	public void OnSetNewDevConfigResult(int result) {
		hindProgressDialog();
		// Cleared before the finishing check, so a late or failed reply does not leave saves
		// blocked.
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
	public void OnQueryIOControlResult(int result, int type, Object states) {

	}

	@Override
	public void OnQueryNewSystemInfoResult(int result, int type, Object info) {

	}

	@Override
	public void onGetNewDevConfigResult(int result, int restart, Object config) {

	}
}
