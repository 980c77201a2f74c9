/*
 * Shows a device's used and free SD card space and offers refresh and format actions. Initial
 * sizes come from the "UsedSpace" and "UnuseSpace" extras, and the device from "DeviceId". Refresh
 * runs QuerySDCardStateTask, and format runs FormatSDCardTask after a confirmation dialog. This
 * activity is the listener for both tasks, and each callback hides the progress dialog shown
 * before its task started.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.remotedevice.FormatSDCardTask;
import com.mm.buss.remotedevice.QuerySDCardStateTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.Locale;

public class SDCardStateActivity extends BaseActivity implements
		View.OnClickListener, QuerySDCardStateTask.OnQuerySDCardListener,
		FormatSDCardTask.OnFormatSDCardListener {
	private ImageView mTitleLeftBtn;
	private TextView mTitleCenterBtn;
	private View mRefresh;
	private TextView mUsedCapacity;
	private TextView mUnUseCapacity;
	private View mSDCardFormat;
	/**
	 * Used and free space, divided by 1024 for display in GB.
	 */
	private int mUsedSpace;
	private int mUnuseSpace;
	private int mDeviceID;
	private Device mDevice;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sdcard_state);
		initData();
		initView();
	}

	private void initView() {
		initTitle();

		mRefresh = findViewById(R.id.device_sdcard_save_state);
		mUsedCapacity = (TextView) findViewById(R.id.device_sdcard_used_text);
		mUnUseCapacity = (TextView) findViewById(R.id.device_sdcard_unuse_text);
		mSDCardFormat = findViewById(R.id.device_sdcard_format);

		mRefresh.setOnClickListener(this);
		mSDCardFormat.setOnClickListener(this);

		setUseAndUnuseState();
	}

	private void initTitle() {
		mTitleLeftBtn = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeftBtn
				.setBackgroundResource(R.drawable.title_manage_back_btn);
		mTitleLeftBtn.setOnClickListener(this);
		mTitleCenterBtn = (TextView) findViewById(R.id.title_center);
		mTitleCenterBtn.setVisibility(View.VISIBLE);
		mTitleCenterBtn.setText(R.string.dev_sdcard_state);
	}

	/**
	 * Divides by 1024 in float and prints two decimals with Locale.US, so the separator is a
	 * period; e.g. 1536 shows "1.50 GB" and the default 0 shows "0.00 GB".
	 */
	private void setUseAndUnuseState() {
		String mUsedText = String.format(Locale.US, "%.2f",
				new Object[] { Float.valueOf(this.mUsedSpace / 1024.0F) })
				+ " GB";
		String mUnuseText = String.format(Locale.US, "%.2f",
				new Object[] { Float.valueOf(this.mUnuseSpace / 1024.0F) })
				+ " GB";
		this.mUsedCapacity.setText(mUsedText);
		this.mUnUseCapacity.setText(mUnuseText);
	}

	private void initData() {
		mDeviceID = getIntent().getIntExtra("DeviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceID);
		// Missing extras default to 0, so the screen shows zero until a refresh succeeds.
		mUsedSpace = getIntent().getIntExtra("UsedSpace", 0);
		mUnuseSpace = getIntent().getIntExtra("UnuseSpace", 0);
	}

	private void refrehSDCard() {
		showProgressDialog(R.string.common_msg_wait, false);
		new QuerySDCardStateTask(this.mDevice, this).execute(new String[0]);
	}

	private void formatSDCard() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setTitle(R.string.common_msg_title)
				.setMessage(R.string.dev_sdcard_format_confirm)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// With no device loaded, confirming just closes the dialog without
								// starting a format.
								if (SDCardStateActivity.this.mDevice != null) {
									SDCardStateActivity.this.showProgressDialog(
											R.string.common_msg_wait, false);
									new FormatSDCardTask(
											SDCardStateActivity.this.mDevice,
											SDCardStateActivity.this)
											.execute(new String[0]);
								}
							}
						})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.device_sdcard_save_state:
			refrehSDCard();
			break;
		case R.id.device_sdcard_format:
			formatSDCard();
			break;
		}
	}

	public void onFormatSDResult(int errorCode) {
		hindProgressDialog();
		// A successful format only shows a toast; the displayed sizes stay until the next refresh.
		if (errorCode != 0) {
			showToast(ErrorHelper.getError(errorCode, this));
		} else {
			showToast(R.string.dev_sdcard_format_success);
		}
	}

	public void onQuerySDCardResult(int errorCode, int usedSpace, int unuseSpace) {
		hindProgressDialog();

		// Here -1 means the query failed and 0 means there is no card. Any other code counts as
		// success, and the stored sizes are replaced and redrawn. On failure the previous sizes
		// stay on screen.
		if (errorCode == -1)
			showToast(R.string.dev_sdcard_get_faile);
		else if (errorCode == 0)
			showToast(R.string.dev_sdcard_nocard);
		else {
			this.mUsedSpace = usedSpace;
			this.mUnuseSpace = unuseSpace;
			setUseAndUnuseState();
		}
	}
}
