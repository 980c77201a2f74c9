/*
 * Account screen for one device, found by the "deviceId" intent extra. Two rows pass the same ID
 * to the password and master-code editing activities. The third row asks for confirmation and then
 * runs ResetPrivacyCodeTask for the device with the user name "admin". The task reports back
 * through onResetPrivacyCallback, which hides the progress dialog shown before the task started;
 * on success it clears the stored master-code-modified flag and closes the screen.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.preview.ResetPrivacyCodeTask;
import com.mm.android.direct.remoteconfig.account.ModifyMasterCodeActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

public class PwdManagerActivity extends BaseActivity implements
		ResetPrivacyCodeTask.OnResetPrivacyResult {
	private RelativeLayout reset_code;
	private RelativeLayout modify_code;
	private RelativeLayout modify_device_password;
	private Device mDevice;
	private int deviceID;
	private String privateCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_manager_layout);
		initData();
		initUI();
	}

	private void initData() {
		// A missing extra gives -1, which is still passed to DeviceManager and to the child
		// activities.
		deviceID = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceID);
	}

	private void initUI() {
		// The back image is searched for inside the R.id.title view rather than the whole layout.
		ImageView title = (ImageView) findViewById(R.id.title)
				.findViewById(R.id.title_left_image);
		title.setBackgroundResource(R.drawable.title_btn_back);

		TextView text = (TextView) findViewById(R.id.title_center);
		text.setText(getResources().getString(R.string.remote_type_account));

		modify_device_password = (RelativeLayout) findViewById(R.id.modify_device_password);
		modify_code = (RelativeLayout) findViewById(R.id.modify_code);
		reset_code = (RelativeLayout) findViewById(R.id.reset_code);

		modify_device_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PwdManagerActivity.this,
						ModifyPasswordActivity.class);
				intent.putExtra("deviceId", deviceID);
				startActivity(intent);
			}
		});
		modify_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PwdManagerActivity.this,
						ModifyMasterCodeActivity.class);
				intent.putExtra("deviceId", deviceID);
				startActivity(intent);
			}
		});
		reset_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PwdManagerActivity.this);
				builder.setMessage(getResources().getString(
						R.string.remove_code_ensure));
				builder.setPositiveButton(
						getResources().getString(R.string.common_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The confirmation dialog is dismissed first; the wait dialog then
								// stays up until the task's callback calls hindProgressDialog.
								dialog.dismiss();
								showProgressDialog(R.string.common_msg_wait,
										false);
								// Passes this activity as the listener, so onResetPrivacyCallback
								// runs with the task's error code.
								new ResetPrivacyCodeTask(mDevice, "admin",
										PwdManagerActivity.this).execute();

							}
						});
				builder.setNegativeButton(
						getResources().getString(R.string.common_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onResetPrivacyCallback(int errorCode) {
		hindProgressDialog();
		// 0 means success; any other code shows the error toast and leaves the screen open for
		// another try.
		if (errorCode == 0) {
			showToast(R.string.enter_master_code_remove_confirmation);
			// Keyed by mDevice.getId(), so the reset applies to the device loaded in initData.
			SharedPreferUtility.setMasterCodeModified(this, mDevice.getId(),
					false);
			finish();
		} else {
			showToast(R.string.enter_master_code_remove_error);
		}
	}
}
