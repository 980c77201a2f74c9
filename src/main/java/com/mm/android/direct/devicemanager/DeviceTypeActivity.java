/*
 * Offers the list of ways to add a device and sends each choice to a child screen. Most rows open
 * DeviceDetailActivity with an integer deviceType and "type" set to "add", the cloud-import row
 * opens DDNSManagerActivity, and the scan path opens CaptureActivity. getViewElement reads the
 * DDNS login state from the "dss_config" preferences into two fields, which later decide whether
 * cloud import opens in account-manager mode. onActivityResult passes a child's RESULT_OK or 101
 * outcome on to this screen's caller and finishes, so this activity is only a pass-through step.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.DeviceModule;

import java.util.List;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {
	private boolean mAutoLogin;
	private boolean mIsLogin;
	/**
	 * Request code for DDNSManagerActivity, though onClick passes the literal 102.
	 * onActivityResult has no branch for it, so a RESULT_OK from that screen is passed back with
	 * an empty intent.
	 */
	private static final int REQUEST_LOGIN_DDNS = 102;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_list_layout);
		getViewElement();
	}

	/**
	 * Request code 121 is the scan started by goToScanDevices: DeviceModule parses the scanned
	 * text, and a non-empty list adds DeviceScan=true and DeviceScanNum, e.g. three parsed entries
	 * give DeviceScanNum=3. Other RESULT_OK requests return an empty intent, result code 101
	 * copies the child's extras through, and any other code leaves this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent();

			if (requestCode == 121) {
				String result = data.getExtras().getString("result");
				List<Integer> deviceList = (DeviceModule.instance()).parseQRResult(result);
				if (!deviceList.isEmpty()) {
					intent.putExtra("DeviceScan", true);
					intent.putExtra("DeviceScanNum", deviceList.size());
				}
			}

			setResult(resultCode, intent);
			finish();
		} else if(resultCode == 101){
			Intent intent = new Intent();
			intent.putExtras(data);
			setResult(101, intent);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here instead of in super, so the activity ends through exit() with
		// RESULT_CANCELED and the reverse slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void getViewElement() {
		initTitle();

		TextView DDNSName = (TextView) findViewById(R.id.device_import_DDNSName);
		SharedPreferences sf = getSharedPreferences("dss_config", 0);
		mAutoLogin = sf.getBoolean("ddnsAutoLogin", false);
		// ddnsLogined defaults to true when it was never saved, while ddnsAutoLogin defaults to
		// false.
		mIsLogin = sf.getBoolean("ddnsLogined", true);
		String userName = sf.getString("ddnsName", "");
		// The saved DDNS name is hidden when it is blank or whitespace, or when both flags are
		// false; e.g. name "abc" with both flags false stays hidden.
		if((userName.trim().length()==0)||(!mIsLogin && !mAutoLogin)){
			DDNSName.setVisibility(View.GONE);
		}else{
			DDNSName.setVisibility(View.VISIBLE);
			DDNSName.setText(userName);
		}
		
		findViewById(R.id.device_type_p2p).setOnClickListener(this);

		findViewById(R.id.device_type_quick_ddns)
				.setOnClickListener(this);

		View dahuaddns = findViewById(R.id.device_type_dahua_ddns);
		dahuaddns.setOnClickListener(this);

		findViewById(R.id.device_type_ip)
				.setOnClickListener(this);
		findViewById(R.id.device_type_smart_config)
				.setOnClickListener(this);
		findViewById(R.id.device_type_import_cloud)
				.setOnClickListener(this);
		findViewById(R.id.device_type_connected_camera)
				.setOnClickListener(this);
		
		// Compared as a string: only the exact value "true" hides the row that sends deviceType 2.
		if(OEMConfig.instance().getIsOSVersion().equals("true")){
			dahuaddns.setVisibility(View.GONE);
		}
	}

	private void initTitle() {
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft
				.setBackgroundResource(R.drawable.title_manage_back_btn);
		titleLeft.setOnClickListener(this);

		ImageView titleRight = (ImageView) findViewById(R.id.title_right_image);
		titleRight.setVisibility(View.INVISIBLE);

		TextView titleCenter = (TextView) findViewById(R.id.title_center);
		titleCenter.setText(R.string.dev_add_device);
	}

	private void exit() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(com.mm.android.direct.gdmssphone.R.anim.activity_right_back,
                com.mm.android.direct.gdmssphone.R.anim.activity_left_back);
	}

	/**
	 * Uses request code 121 so that onActivityResult parses the scan result; onClick calls this
	 * for the right title image, which initTitle makes invisible.
	 */
	private void goToScanDevices(Intent intent) {
		intent.setClass(DeviceTypeActivity.this, CaptureActivity.class);
		intent.putExtra("type", "deviceScan");
		startActivityForResult(intent,
				121);
	}

	/**
	 * Request code 0 falls into the generic branch of onActivityResult, so a successful detail
	 * screen closes this one too.
	 */
	private void goToDeviceDetail(Intent intent) {
		intent.putExtra("type", "add");
		intent.setClass(this, DeviceDetailActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(com.mm.android.direct.gdmssphone.R.anim.activity_right,
                com.mm.android.direct.gdmssphone.R.anim.activity_left);
	}

	public void onClick(View v) {
		int viewId = v.getId();

		Intent intent = new Intent();
		switch (viewId) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			goToScanDevices(intent);
			break;
		case R.id.device_type_p2p:
			intent.putExtra("deviceType",
					0);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_quick_ddns:
			intent.putExtra("deviceType",
					1);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_dahua_ddns:
			intent.putExtra("deviceType",
					2);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_ip:
			intent.putExtra("deviceType", 3);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_smart_config:
			intent.putExtra("deviceType",
					5);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_import_cloud:
			// Either flag alone opens DDNSManagerActivity in account-manager mode; unlike the name
			// label, this check ignores the saved user name.
			if(mAutoLogin||mIsLogin){
				intent.putExtra("accountManger", true);
			}
			intent.setClass(DeviceTypeActivity.this, DDNSManagerActivity.class);
			startActivityForResult(intent, 102);
			break;
		// Reuses deviceType 0 and marks the request with connectedCamera plus a preset name
		// string.
		case R.id.device_type_connected_camera:
			intent.putExtra("deviceType",
					0);
			intent.putExtra("connectedCamera", true);
			intent.putExtra("name", getResources().getString(R.string.dev_import_connected_camera));
			goToDeviceDetail(intent);
			break;
		}
	}
}
