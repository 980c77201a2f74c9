/*
 * Shows one row per hard disk of a device and lets the user format it. The device id and an
 * SDK_HARDDISK_STATE arrive as intent extras, and initUI inflates a row for each of the first
 * dwDiskNum disks with name, status, free and total space. Any row's format entry opens a shared
 * confirm dialog. Confirming shows a progress dialog and starts FormatSDCardTask with this
 * activity as listener; onFormatSDResult hides the progress and, on success, refreshes the rows.
 */
package com.mm.android.direct.disk;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class DiskStateActivity extends BaseActivity implements FormatSDCardTask.OnFormatSDCardListener {

	private Device mDevice;
	private SDK_HARDDISK_STATE mDiskInfo;
	private LinearLayout mParentLayout;
	private LayoutInflater mInflater;
	private String total;
	private AlertDialog.Builder mDialog;
	private TextView freeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_state);
		mInflater = LayoutInflater.from(this);
		initData();
		initUI();
	}
	
	/**
	 * Nulling mParentLayout makes onFormatSDResult skip the row refresh if a format result arrives
	 * after the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(mParentLayout != null){
			mParentLayout = null;
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Expects the extras "deviceId" as an int (default -1) and "disk_info" as a serialized
	 * SDK_HARDDISK_STATE. mDiskInfo must not be null, because initUI reads it without a check,
	 * while a null mDevice only blanks the title.
	 */
	private void initData() {
		int AddDeviceID = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(AddDeviceID);
		mDiskInfo = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
	}

	private void initUI() {
		TextView centerTitle = (TextView) findViewById(R.id.title_center);
		centerTitle.setText(null == mDevice ? "" : mDevice.getDeviceName());
		ImageView backImage = (ImageView) findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DiskStateActivity.this.finish();
			}
		});
		
        mParentLayout = (LinearLayout) findViewById(R.id.disk_layout_parent);
        View childView;
        int i;
        // The low four bits of dwStatus index this array, so it needs an entry for every value 0
        // to 15 a disk can report; a dwStatus of 0x12 selects entry 2.
        String[] hdd_report_disk_status = getResources().getStringArray(R.array.hdd_report_disk_status);
        // Rows are built for indexes 0 to dwDiskNum-1 of stDisks, so stDisks must hold at least
        // dwDiskNum entries.
        for (i = 0; i < mDiskInfo.dwDiskNum; i++) {
            // Each row's label is the disk label string followed by bDiskNum+1 as two digits, so a
            // bDiskNum of 0 shows as 01.
            childView = mInflater.inflate(R.layout.disk_state_item, null);
            ((TextView) childView.findViewById(R.id.disk_item_name_value)).setText(String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", mDiskInfo.stDisks[i].bDiskNum + 1));
            
            ((TextView) childView.findViewById(R.id.disk_item_status_value)).setText(hdd_report_disk_status[mDiskInfo.stDisks[i].dwStatus & 0xF]);
            
            // 可用空间
            freeView = ((TextView) childView.findViewById(R.id.disk_item_free_value));
            String dwFreeSpace;
            // A value whose quotient after dividing by 1024 is above zero is shown in G with two
            // decimals, so 1536 gives "1.50 G"; any other value is shown unchanged with " M".
            // Total capacity below follows the same rule.
            if ((mDiskInfo.stDisks[i].dwFreeSpace / 1024) > 0) {
                dwFreeSpace = String.format(Locale.US, "%.2f", (float) (mDiskInfo.stDisks[i].dwFreeSpace / 1024.0f));
                dwFreeSpace += " G";
            } else {
                dwFreeSpace = mDiskInfo.stDisks[i].dwFreeSpace + " M";
            }
            freeView.setText(dwFreeSpace);
            
            // 存储上限
            TextView dwTotalSpace = ((TextView) childView.findViewById(R.id.disk_item_total_value));
            if ((mDiskInfo.stDisks[i].dwVolume / 1024) > 0) {
                total = String.format(Locale.US, "%.2f", (float) (mDiskInfo.stDisks[i].dwVolume / 1024.0f));
                total += " G";
            } else {
                total = mDiskInfo.stDisks[i].dwVolume + " M";
            }
            dwTotalSpace.setText(total);
            
            LinearLayout formatSDCardLayout = ((LinearLayout) childView.findViewById(R.id.disk_item_format_sdcard));
            formatSDCardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFormatDialog();
                }
            });
            mParentLayout.addView(childView);
        }
	}

	private void showFormatDialog() {
	    // The builder is made once and reused, so every row's format entry shows the same message
	    // and buttons; none of them passes which disk was tapped.
	    if(mDialog==null){
	    	mDialog=new AlertDialog.Builder(this);
	    	mDialog.setMessage(getResources().getString(R.string.format_sdcard_info));
	    	mDialog.setPositiveButton(R.string.sure_format, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog stays up until onFormatSDResult hides it.
					DiskStateActivity.this.showProgressDialog(R.string.common_msg_wait, false);
					doFormat();
				}
			});
	    	mDialog.setNegativeButton(R.string.cancel_format, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	    }
	    mDialog.show();
	    
    }

	/**
	 * Only the device is handed to the task; the result comes back through onFormatSDResult
	 * because this activity is the listener.
	 */
	private void doFormat() {
		FormatSDCardTask task = new FormatSDCardTask(mDevice, this);
		task.execute(new String[0]);
	}

	/**
	 * On code 0 every row's free-space text is set to its total capacity, since the task formats
	 * every disk and a formatted disk is empty.
	 */
	@Override
	public void onFormatSDResult(int code) {
		hindProgressDialog();
		if (code == 0) {
			showToast(R.string.format_ok);
			for (int i = 0; mParentLayout != null && i < mParentLayout.getChildCount(); i++) {
				View row = mParentLayout.getChildAt(i);
				((TextView) row.findViewById(R.id.disk_item_free_value)).setText(((TextView) row.findViewById(R.id.disk_item_total_value)).getText());
			}
		} else {
			showToast(R.string.format_err);
		}
	}

}
