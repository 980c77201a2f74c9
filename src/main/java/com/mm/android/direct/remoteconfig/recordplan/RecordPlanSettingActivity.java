/*
 * Edits the weekly recording schedule of one device channel and hands the edited plan back to the
 * caller. A day is picked, and its six time sections are shown, each with a time range and normal,
 * motion and alarm toggles. Each toggle or time change writes straight into mRecordPlan for the
 * current day, and copyDate then mirrors that day onto any days chosen for copying. Day, copy-day
 * and time choices come from other activities, matched in onActivityResult by request code. Saving
 * reorders the week into a new record sent through RecordPlanModule, whose result arrives in
 * OnSetMotionDetectResult.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.gdmssphone.DateSettingActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.NetSDKUtils;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.buss.recordplan.SetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class RecordPlanSettingActivity extends BaseActivity implements
		SetRecordPlanTask.OnSetRecordPlanResultListener {
	/**
	 * Tag values stored on each toggle view; setRecordType and channgeCheck read the tag, not the
	 * drawable, to learn a toggle's state.
	 */
	private static final String ON = "on";
	private static final String OFF = "off";
	/**
	 * Request codes for the three sub-activities, told apart in onActivityResult.
	 */
	private static final int OPENDAY = 100;
	private static final int OPENCOPY = 101;
	private static final int OPENTIME = 102;
	/**
	 * Sections per day; every per-section view array and ID table below is indexed 0 to
	 * TIMECOUNT-1 in the same order.
	 */
	private static final int TIMECOUNT = 6;

	private ProgressDialog mProgressDialog;
	private String[] mWeek;
	/**
	 * Day index into both mWeek and mRecordPlan.stuTimeSection; every edit writes to this day.
	 */
	private int mCurrentIndex;
	private RelativeLayout mDateLayout;
	private TextView mDateText;
	private TextView mCopyText;
	private View mCopyLayout;
	private View[] mTimeLayout = new View[TIMECOUNT];
	/**
	 * Days that mirror the current day; null until a copy choice returns, and emptied when another
	 * day is picked.
	 */
	private ArrayList<Integer> mCopyList;
	private TextView[] mTimeText = new TextView[TIMECOUNT];
	private TextView[] mTimeLabel = new TextView[TIMECOUNT];
	private TextView[] mNormalViews = new TextView[TIMECOUNT];
	private TextView[] mMotionViews = new TextView[TIMECOUNT];
	private TextView[] mAlarmViews = new TextView[TIMECOUNT];

	/**
	 * These six ID tables are parallel, so entry i of each belongs to the same section row.
	 */
	private static final int[] layoutId = { R.id.detect_time1_layout,
			R.id.detect_time2_layout, R.id.detect_time3_layout,
			R.id.detect_time4_layout, R.id.detect_time5_layout,
			R.id.detect_time6_layout };
	private static final int[] textId = { R.id.detect_time1,
			R.id.detect_time2, R.id.detect_time3, R.id.detect_time4,
			R.id.detect_time5, R.id.detect_time6 };
	private static final int[] labelId = { R.id.detect_time1_text,
			R.id.detect_time2_text, R.id.detect_time3_text,
			R.id.detect_time4_text, R.id.detect_time5_text,
			R.id.detect_time6_text };
	private static final int[] normalId = { R.id.time1_normal,
			R.id.time2_normal, R.id.time3_normal, R.id.time4_normal,
			R.id.time5_normal, R.id.time6_normal };
	private static final int[] motionId = { R.id.time1_motion,
			R.id.time2_motion, R.id.time3_motion, R.id.time4_motion,
			R.id.time5_motion, R.id.time6_motion };
	private static final int[] alarmId = { R.id.time1_alarm, R.id.time2_alarm,
			R.id.time3_alarm, R.id.time4_alarm, R.id.time5_alarm,
			R.id.time6_alarm };

	/**
	 * Plan being edited, indexed by local day where index 0 is the first entry of mWeek; it must
	 * be non-null before insertView runs.
	 */
	private CFG_RECORD_INFO mRecordPlan;

	private Device mDevice;
	private int mCurrentChannelId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIUtility.checkInit(this);
		setContentView(R.layout.record_plan_setting);
		initUI();
		initData();
	}

	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int index;
		String str;
		// A cancelled or empty result leaves the plan and views unchanged.
		if ((resultCode != RESULT_OK) || (data == null)) {
			return;
		}
		switch (requestCode) {
		case OPENDAY:
			// The day picker returns the chosen day under "channelNum"; the copy list is cleared
			// so later edits stop overwriting days copied for the previous day.
			mCurrentIndex = data.getIntExtra("channelNum", 0);
			mDateText.setText(mWeek[mCurrentIndex]);
			mCopyText.setText("");
			insertView(mCurrentIndex);
			if (mCopyList != null) {
				mCopyList.clear();
			}
			break;
		case OPENCOPY:
			// Each returned index is a day index into mWeek, so {1, 3} shows the second and fourth
			// day names; copyDate then overwrites those days at once.
			mCopyList = data.getIntegerArrayListExtra("usefulDays");
			StringBuffer sb = new StringBuffer();
			for (int i : mCopyList) {
				sb.append(mWeek[i] + " ");
			}
			mCopyText.setText(sb.toString());
			copyDate();
			break;
		case OPENTIME:
			// The picker echoes back the section index sent by openDateActivity, so the new time
			// goes to that section of the current day.
			index = data.getIntExtra("index", 0);
			str = data.getStringExtra("time");
			mTimeText[index].setText(str);
			setTime(index, str);
			copyDate();
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result of the save started in saveRecordPlan; code 0 means success, and the progress dialog
	 * is hidden in every case.
	 */
	public void OnSetMotionDetectResult(int code) {
		if (code == 0) {
			showToast(R.string.common_msg_save_cfg_success);
		} else if (-2147483623 == code) {
			showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(20003, this));
		} else {
			showToast(ErrorHelper.getError(20004, this));
		}
		hindProgressDialog();
	}

	private void initUI() {
		((TextView) findViewById(R.id.title_center))
				.setText(R.string.remote_record);
		ImageView titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
		titleLeftImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
		ImageView titleRightImage = (ImageView) findViewById(R.id.title_right_image);
		titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
		titleRightImage.setVisibility(View.VISIBLE);
		titleRightImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveRecordPlan();
			}
		});
		mDateText = ((TextView) findViewById(R.id.detect_date));
		mDateLayout = ((RelativeLayout) findViewById(R.id.detect_date_layout));
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordPlanSettingActivity.this.openDayActivity(mCurrentIndex);
			}
		});
		mCopyText = ((TextView) findViewById(R.id.detect_copy));
		mCopyLayout = findViewById(R.id.detect_copy_layout);
		mCopyLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RecordPlanSettingActivity.this
						.openDayActivityByCopy(mCurrentIndex);
			}
		});
		for (int i = 0; i < TIMECOUNT; ++i) {
			mTimeLayout[i] = findViewById(layoutId[i]);
			mTimeText[i] = ((TextView) findViewById(textId[i]));
			mTimeLabel[i] = ((TextView) findViewById(labelId[i]));
			mNormalViews[i] = ((TextView) findViewById(normalId[i]));
			mMotionViews[i] = ((TextView) findViewById(motionId[i]));
			mAlarmViews[i] = ((TextView) findViewById(alarmId[i]));
			// Copied into a final local so each row's listeners keep their own section number
			// rather than the loop variable.
			final int index = i;
			mNormalViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Order matters: the tag is flipped first, setRecordType then rebuilds the
					// mask from all three tags, and copyDate spreads it to copy days.
					RecordPlanSettingActivity.this.channgeCheck((TextView) v);
					RecordPlanSettingActivity.this.setRecordType(index);
					RecordPlanSettingActivity.this.copyDate();
				}
			});
			mMotionViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordPlanSettingActivity.this.channgeCheck((TextView) v);
					RecordPlanSettingActivity.this.setRecordType(index);
					RecordPlanSettingActivity.this.copyDate();
				}
			});
			mAlarmViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RecordPlanSettingActivity.this.channgeCheck((TextView) v);
					RecordPlanSettingActivity.this.setRecordType(index);
					RecordPlanSettingActivity.this.copyDate();
				}
			});

			// Each label keeps its layout text and gains its 1-based row number, so row 0 reads
			// with " 1".
			this.mTimeLabel[i].setText(mTimeLabel[i].getText() + " " + (i + 1));
			this.mTimeLayout[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String time = mTimeText[index].getText().toString();
					RecordPlanSettingActivity.this.openDateActivity(index, time);
					copyDate();
				}
			});
		}
	}

	private void initData() {
		// The device is looked up by the id passed in; -1 is used when the extra is missing.
		int deviceId = getIntent().getIntExtra("deviceId", -1);
		this.mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		this.mCurrentChannelId = getIntent().getIntExtra("channelNum", 0);
		// The plan comes from the caller under "time", the same key onBack uses to return it.
		this.mRecordPlan = ((CFG_RECORD_INFO) getIntent()
				.getSerializableExtra("time"));
		this.mWeek = getResources().getStringArray(R.array.week_short);
		this.mCurrentIndex = 0;
		insertView(this.mCurrentIndex);
	}

	private void onBack() {
		Intent data = new Intent();
		data.putExtra("time", this.mRecordPlan);
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void saveRecordPlan() {
		this.showProgressDialog(R.string.common_msg_save_cfg, false);
		// A new record is built so mRecordPlan keeps its local day order; the holiday section
		// entries assigned here are the same objects as in mRecordPlan.
		CFG_RECORD_INFO record = new CFG_RECORD_INFO();
		record.nChannelID = this.mRecordPlan.nChannelID;
		record.nPreRecTime = this.mRecordPlan.nPreRecTime;
		record.bRedundancyEn = this.mRecordPlan.bRedundancyEn;
		record.nStreamType = this.mRecordPlan.nStreamType;
		record.nProtocolVer = this.mRecordPlan.nProtocolVer;
		record.abHolidaySchedule = this.mRecordPlan.abHolidaySchedule;
		record.bHolidayEn = this.mRecordPlan.bHolidayEn;
		for (int i = 0; i < TIMECOUNT; ++i) {
			record.stuHolTimeSection[i] = this.mRecordPlan.stuHolTimeSection[i];
		}
		// The device expects the week to start on Sunday, the local plan on Monday
		for (int i = 1; i < 7; ++i) {
			for (int j = 0; j < TIMECOUNT; ++j) {
				record.stuTimeSection[i][j] = this.mRecordPlan.stuTimeSection[i - 1][j];
			}
		}
		// Local day 6, the last of the week, becomes device day 0; for example local day 0 lands
		// at device day 1 through the loop above.
		for (int i = 0; i < TIMECOUNT; ++i) {
			record.stuTimeSection[0][i] = this.mRecordPlan.stuTimeSection[6][i];
		}
		RecordPlanModule.instance().setRecordPlanAsync(this.mDevice,
				this.mCurrentChannelId, record, this);
	}

	/**
	 * Fills the day label, toggles and time texts from one local day; it also sets the tags that
	 * the toggle listeners later read.
	 */
	private void insertView(int position) {
		this.mDateText.setText(mWeek[position]);
		CFG_TIME_SECTION[] sections = this.mRecordPlan.stuTimeSection[position];
		for (int i = 0; i < TIMECOUNT; ++i) {
			setCheck(i, sections[i]);
			this.mTimeText[i].setText(NetSDKUtils.sectionTime2Str(sections[i]));
		}
	}

	/**
	 * Decodes the mask into three toggles; for example mask 5 (0x4 plus 0x1) turns normal and
	 * motion on and alarm off.
	 */
	private void setCheck(int index, CFG_TIME_SECTION time) {
		setSingleCheck(this.mNormalViews[index], (time.dwRecordMask & 0x4) != 0);
		setSingleCheck(this.mMotionViews[index], (time.dwRecordMask & 0x1) != 0);
		setSingleCheck(this.mAlarmViews[index], (time.dwRecordMask & 0x2) != 0);
	}

	/**
	 * Only the normal toggle has its own drawables, found by matching the view's ID against
	 * normalId; motion and alarm toggles share one pair.
	 */
	private void setSingleCheck(TextView view, boolean flag) {
		view.setTag(flag ? ON : OFF);
		boolean isNormal = false;
		for (int i : normalId) {
			if (view.getId() == i) {
				isNormal = true;
			}
		}
		if (isNormal) {
			view.setCompoundDrawablesWithIntrinsicBounds(flag ? R.drawable.devicemanager_check_on_normal : R.drawable.devicemanager_check_off_normal, 0, 0, 0);
		} else {
			view.setCompoundDrawablesWithIntrinsicBounds(flag ? R.drawable.devicemanager_check_on_motion : R.drawable.devicemanager_check_off_moton, 0, 0, 0);
		}
	}

	/**
	 * Flips the toggle: a tag of OFF becomes on and ON becomes off, so a tag must have been set by
	 * setCheck first.
	 */
	private void channgeCheck(TextView textView) {
		setSingleCheck(textView, textView.getTag().equals(OFF));
	}

	/**
	 * Expects "h:m:s-h:m:s", so "08:00:00-17:30:00" sets begin 8, 0, 0 and end 17, 30, 0; a
	 * missing part or non-numeric field throws.
	 */
	private void setTime(int position, String time) {
		String[] times = time.split("-");
		String[] start = times[0].split(":");
		String[] end = times[1].split(":");
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nBeginHour = Integer
				.valueOf(start[0]).intValue();
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nBeginMin = Integer
				.valueOf(start[1]).intValue();
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nBeginSec = Integer
				.valueOf(start[2]).intValue();
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nEndHour = Integer
				.valueOf(end[0]).intValue();
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nEndMin = Integer
				.valueOf(end[1]).intValue();
		this.mRecordPlan.stuTimeSection[this.mCurrentIndex][position].nEndSec = Integer
				.valueOf(end[2]).intValue();
	}

	private void setRecordType(int index) {
		// The motion tag decides bit 0x1, the alarm tag 0x2, the normal tag 0x4. The tag is ON or OFF as last set by setSingleCheck.
		boolean isMotion = this.mMotionViews[index].getTag().equals(ON);
		if (isMotion) {
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask |= 0x1;

		} else {
			// Each clearing mask removes one bit and keeps the others; for example mask 0x7 with
			// motion off becomes 0x6.
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask &= 0xFFFFFFFE;
		}
		if (this.mAlarmViews[index].getTag().equals(ON)) {
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask |= 0x2;
		} else {
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask &= 0xFFFFFFFD;
		}
		if (this.mNormalViews[index].getTag().equals(ON)) {
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask |= 0x4;
		} else {
			this.mRecordPlan.stuTimeSection[this.mCurrentIndex][index].dwRecordMask &= 0xFFFFFFFB;
		}
	}

	/**
	 * Copies each section's mask and begin and end fields field by field from the current day, so
	 * copy days get equal values but keep their own section objects.
	 */
	private void copyDate() {
		if (this.mCopyList == null) {
			return;
		}
		for (int m = 0; m < this.mCopyList.size(); ++m) {
			// The current day is skipped, since copying it onto itself would change nothing.
			if (this.mCopyList.get(m).intValue() != this.mCurrentIndex) {
				for (int i = 0; i < TIMECOUNT; ++i) {
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].dwRecordMask = mRecordPlan.stuTimeSection[mCurrentIndex][i].dwRecordMask;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nBeginHour = mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginHour;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nBeginMin = mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginMin;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nBeginSec = mRecordPlan.stuTimeSection[mCurrentIndex][i].nBeginSec;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nEndHour = mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndHour;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nEndMin = mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndMin;
					mRecordPlan.stuTimeSection[mCopyList.get(m)][i].nEndSec = mRecordPlan.stuTimeSection[mCurrentIndex][i].nEndSec;
				}
			}
		}
	}

	/**
	 * Sends type 1 with the current day as a one-item list under "usefulDays"; the reply arrives
	 * under OPENDAY.
	 */
	private void openDayActivity(int index) {
		Intent intent = new Intent();
		intent.setClass(this, WeekdayChooseActivity.class);
		ArrayList<Integer> data = new ArrayList<Integer>();
		data.add(index);
		intent.putIntegerArrayListExtra("usefulDays", data);
		intent.putExtra("type", 1);
		startActivityForResult(intent, OPENDAY);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Sends type 3 with the current day under "index"; the chosen copy days come back as
	 * "usefulDays" under OPENCOPY.
	 */
	private void openDayActivityByCopy(int index) {
		Intent intent = new Intent();
		intent.setClass(this, WeekdayChooseActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("type", 3);
		startActivityForResult(intent, OPENCOPY);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Passes the section index and its shown time text; the picker returns both "index" and "time"
	 * for OPENTIME.
	 */
	private void openDateActivity(int index, String time) {
		Intent intent = new Intent();
		intent.setClass(this, DateSettingActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("time", time);
		startActivityForResult(intent, OPENTIME);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	private void dismissDialog() {
		if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}
	}
}
