/*
 * Shows one row per hard disk of a device named in the launching intent, with each disk's number,
 * status, free space and total space, and lets the user format the device's storage from any row's
 * format area. initData reads the device and the serialized disk state from the intent, and initUI
 * must run after it because it reads both. Confirming the dialog shows a wait indicator and starts
 * FormatSDCardTask. The task reports back through onFormatSDResult, which hides that indicator
 * and, on success, updates every row.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.remotedevice.FormatSDCardTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.Locale;

public class DiskStateActivity extends BaseActivity implements
		FormatSDCardTask.OnFormatSDCardListener {

	/**
	 * Looked up by id, so it may be null; the title in initUI falls back to an empty string in
	 * that case.
	 */
	private Device mDevice;
	private SDK_HARDDISK_STATE mDiskInfo;
	private LayoutInflater mInflater;
	private LinearLayout mParentLayout;
	
	/**
	 * Overwritten on each loop pass, so after initUI it holds the last disk's total text.
	 */
	private String total;
	private TextView freeView;
	
	private AlertDialog.Builder mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_state);
		mInflater = LayoutInflater.from(this);
		initData();
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		// Drops the reference so onFormatSDResult's null check stops it touching the rows after
		// destruction.
		if(mParentLayout != null) {
			mParentLayout = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		Intent intent = getIntent();
		// A missing extra gives -1, which is passed to the lookup unchanged.
		int deviceId = intent.getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		mDiskInfo = (SDK_HARDDISK_STATE)intent.getSerializableExtra("disk_info");
	}

	private void initUI() {
		TextView titleText = (TextView) findViewById(R.id.title_center);
		titleText.setText(mDevice == null ? "" : mDevice.getDeviceName());

		ImageView mTitleLeftImage = (ImageView) this.findViewById(R.id.title_left_image);

		mTitleLeftImage.setBackgroundResource(R.drawable.title_btn_back);

		mTitleLeftImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DiskStateActivity.this.finish();
			}
		});
		
		mParentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent);
		String[] diskStatus = getResources().getStringArray(R.array.hdd_report_disk_status);
		// mDiskInfo must be present in the intent, and stDisks must hold at least dwDiskNum
		// entries.
		for (int i = 0; i < mDiskInfo.dwDiskNum; i++) {
			View containerView = mInflater.inflate(R.layout.disk_state_item, null);
			TextView mTextView = (TextView) containerView.findViewById(R.id.disk_item_name_value);
			// bDiskNum is shown plus one, zero-padded: disk 0 is labelled "01".
			mTextView.setText(String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", mDiskInfo.stDisks[i].bDiskNum+1));
			mTextView = (TextView) containerView.findViewById(R.id.disk_item_status_value);
			// Only the low four bits of dwStatus pick the status string, so 0x12 selects entry 2.
			mTextView.setText(diskStatus[mDiskInfo.stDisks[i].dwStatus&0xf]);
			freeView = (TextView) containerView.findViewById(R.id.disk_item_free_value);
			// Sizes are shown as megabytes below 1024 and gigabytes from 1024 up: 512 gives "512
			// M", and 2560 gives 2560/1024 = 2 > 0, so "2.50 G".
			String free = (mDiskInfo.stDisks[i].dwFreeSpace / 1024) > 0 ? (String.format(Locale.US, "%.2f", mDiskInfo.stDisks[i].dwFreeSpace/1024.f) + " G") : (mDiskInfo.stDisks[i].dwFreeSpace + " M");
			freeView.setText(free);
			mTextView = (TextView) containerView.findViewById(R.id.disk_item_total_value);
			total = (mDiskInfo.stDisks[i].dwVolume / 1024) > 0 ? (String.format(Locale.US, "%.2f", mDiskInfo.stDisks[i].dwVolume/1024.f) + " G") : (mDiskInfo.stDisks[i].dwVolume + " M");
			mTextView.setText(total);
			
			LinearLayout formatLayout = (LinearLayout) containerView.findViewById(R.id.disk_item_format_sdcard);
			formatLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFormatDialog();
				}
			});
			
			mParentLayout.addView(containerView);
		}
	}
	
	private void showFormatDialog(){
		// The builder is created on first use and reused for later taps.
		if(mDialog==null){
			mDialog = new AlertDialog.Builder(this);
			mDialog.setMessage(getResources().getString(R.string.format_sdcard_info)).
			setPositiveButton(R.string.sure_format, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Shown before the task starts, so that onFormatSDResult can hide it whatever
					// the result is.
					showProgressDialog(R.string.common_msg_wait ,false);
					doFormat();
				}
			}).setNegativeButton(R.string.cancel_format, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		mDialog.show();	
	}
	
	private void doFormat(){
		// This activity is the listener, so the result arrives in onFormatSDResult.
		new FormatSDCardTask(mDevice, this).execute(new String[0]);
	}

	@Override
	public void onFormatSDResult(int result) {
		hindProgressDialog();
		// Only 0 counts as success; every other value shows the error toast and leaves the rows as
		// they are.
		if(result == 0){
			showToast(R.string.format_ok);
			// The task formats every disk, so a successful format sets each row's free space to
			// its total.
			for (int i = 0; mParentLayout != null && i < mParentLayout.getChildCount(); i++) {
				// Each row's free text is replaced by the total text of that same row.
				View row = mParentLayout.getChildAt(i);
				((TextView) row.findViewById(R.id.disk_item_free_value)).setText(((TextView) row.findViewById(R.id.disk_item_total_value)).getText());
			}
		}else{
			showToast(R.string.format_err);
		}
	}
}
