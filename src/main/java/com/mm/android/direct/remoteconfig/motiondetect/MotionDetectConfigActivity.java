/*
 * Lets the user view and edit the motion-detection configuration of one device channel, held as a
 * CFG_MOTION_INFO in mMotionInfo. onCreate reads the device, channel names, alarm-output count,
 * flash flag and initial config from intent extras, binds the rows and fills them through
 * insertView. Each row either toggles a flag directly or opens a chooser, delay, schedule or area
 * screen with startActivityForResult. onActivityResult then writes the returned value into
 * mMotionInfo through MotionDetectManager and refreshes the matching label. Choosing another
 * channel refetches its config through OnGetMotionDetectResult, while the save button sends
 * mMotionInfo back and reports through OnSetMotionDetectResult; with no config loaded, the click
 * handlers that edit it do nothing.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MotionDetectConfigActivity extends BaseActivity implements
        View.OnClickListener,
        GetMotionDetectTask.OnGetMotionDetectResultListener,
        SetMotionDetectTask.OnSetMotionDetectResultListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the channel
     * picker uses the literal 100 instead, which these values stay clear of.
     */
    private static final int RECORD_CHANNEL = 101;
    private static final int ALARMOUT_CHANNEL = 102;
    private static final int TIMESECTION = 103;
    private static final int REGION = 104;
    private static final int OPENDEJITTER = 105;
    private static final int OPENLEVEL = 106;
    private static final int OPENLIGHTDELAY = 107;
    private static final int OPENRECORDDELAY = 108;
    private static final int OPENOUTDELAY = 109;
    /**
     * Device id taken from the intent, -1 when the extra is missing; used to look up mDevice and
     * both channel lists.
     */
    private int deviceId;
    private int mDvrType;
    private int mAlarmOutCount;
    private Device mDevice;
    /**
     * Decides whether the flash rows are shown; initData overwrites this default with the
     * "flashLightInfo" extra, which itself defaults to false.
     */
    private boolean mHasFlash = true;
    private LinearLayout mMorelLayout;
    private RelativeLayout mMoreBtnLayout;
    private ImageView mMoreBtn;
    private ImageView mMotionEnableBtn;
    private ImageView mRecordEnableBtn;
    private ImageView mAlarmOutEnableBtn;
    private ImageView mSnaptBtn;
    private RelativeLayout mMotionEnableLayout;
    private RelativeLayout mChannelNumLayout;
    private TextView mChannelNumTextView;

    private RelativeLayout mTimeSectionLayout;
    private RelativeLayout mDejitterLayout;
    private TextView mDejitterTextView;
    private RelativeLayout mLevelLayout;
    private TextView mLevelTextView;
    private RelativeLayout mRregionLayout;
    private RelativeLayout mFlashlightEnableLayout;
    private RelativeLayout mFlashlightTimeLayout;
    private ImageView mFlashlightEnableBtn;
    private TextView mFlashlightTimeTextView;
    private RelativeLayout mRecordChannelLayout;
    private RelativeLayout mRecordTimeLayout;
    private TextView mRecordChannelTextView;
    private TextView mRecordTimTextView;
    private RelativeLayout mAlarmOutEnableLayout;
    private RelativeLayout mAlarmOutChannelLayout;
    private RelativeLayout mAlarmOutTimeLayout;
    private TextView mAlarmOutChannelTextView;
    private TextView mAlarmOutTimeTextView;
    /**
     * Display names of the device's normal channels; mCurChannel and the record-channel selections
     * are indexes into this array.
     */
    private String[] mChannelNames;
    /**
     * Generated labels, one per alarm output; an empty array makes insertView hide all
     * alarm-output rows.
     */
    private String[] mAlarmOutChannelNames;
    /**
     * Working configuration that every setter call edits in place and that saveConfig sends; null
     * means nothing is loaded, and the guarded handlers then return at once.
     */
    private CFG_MOTION_INFO mMotionInfo;
    /**
     * True while a save is in flight, so repeated taps on save send nothing more;
     * OnSetMotionDetectResult clears it.
     */
    private boolean mIsProgressing = false;
    /**
     * Index into mChannelNames of the channel being edited; used when fetching, when saving and
     * when finding the channel id for the area screen.
     */
    private int mCurChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.motiondetect_config);
        // Order matters: initData fills the fields insertView reads, and initUIView must bind the
        // views before insertView writes into them.
        initData();
        initUIView();
        insertView();
    }

    /**
     * Applies results from the screens this activity launched, and every branch requires
     * RESULT_OK; a null data Intent is ignored entirely, so such a result changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Result of the channel picker: switches mCurChannel and refetches that channel's config,
        // and the progress dialog stays up until OnGetMotionDetectResult hides it. A missing
        // "channelNum" extra selects channel 0.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurChannel = data.getIntExtra("channelNum", 0);
            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
            MotionDetectManager.instance().getMotionDetectConfig(
                    mDevice,
                    mCurChannel,
                    this
            );
        } else if (requestCode == TIMESECTION && resultCode == RESULT_OK) {
            // The schedule screen returns the entries in the rotated order openDetectActivity sent
            // them in, and moving the last six back to the front undoes that. For 42 entries, list
            // positions 36–41 become slots 0–5 and positions 0–35 become slots 6–41.
            ArrayList<String> timeList = data
                    .getStringArrayListExtra("time");
            ArrayList<String> sortedList = new ArrayList<>();
            if (null != timeList) {
                for (int i = timeList.size() - 6; i <= timeList
                        .size() - 1; i++) {
                    sortedList.add(timeList.get(i));
                }
                for (int i = 0; i < timeList.size() - 6; i++) {
                    sortedList.add(timeList.get(i));
                }
            }
            // Slot i*6+j fills row i, section j; for example slot 13 goes to row 2, section 1.
            CFG_TIME_SECTION[][] timeInfo = new CFG_TIME_SECTION[7][6];
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 6; j++) {
                    String temp = sortedList.get(i * 6 + j);
                    CFG_TIME_SECTION time = getTimeByStr(temp);
                    timeInfo[i][j] = time;
                }
            }
            MotionDetectManager.instance().setTimeSetion(
                    mMotionInfo,
                    timeInfo
            );
        } else if (requestCode == REGION && resultCode == RESULT_OK) {
            // The area screen returns its edited copy of the config, and only its region bytes are
            // copied back. They come from stuRegion[0] when the current config has abDetectRegion
            // set, otherwise from the top-level byRegion.
            CFG_MOTION_INFO deviceListTemp = (CFG_MOTION_INFO) data
                    .getSerializableExtra("motionDetect");
            if (mMotionInfo.abDetectRegion) {
                MotionDetectManager.instance().setRegion(
                        mMotionInfo,
                        deviceListTemp.stuRegion[0].byRegion
                );
            } else {
                MotionDetectManager.instance().setRegion(
                        mMotionInfo,
                        deviceListTemp.byRegion
                );
            }
        } else if (requestCode == RECORD_CHANNEL && resultCode == RESULT_OK) {
            // abRecordMask is set to true before the selected indexes are stored, and the label is
            // rebuilt from the same indexes against mChannelNames.
            int[] useFulChannel = data.getIntArrayExtra("usefulChannel");
            mMotionInfo.stuEventHandler.abRecordMask = true;
            MotionDetectManager.instance().setRecordMask(mMotionInfo, useFulChannel);
            mRecordChannelTextView.setText(getChosedChannelNames(useFulChannel, mChannelNames));
        } else if (requestCode == ALARMOUT_CHANNEL && resultCode == RESULT_OK) {
            // Same flow for alarm outputs, but the label is built from mAlarmOutChannelNames.
            int[] useFulChannel = data.getIntArrayExtra("usefulChannel");
            MotionDetectManager.instance().setAlarmOutMask(mMotionInfo, useFulChannel);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(useFulChannel,
                    mAlarmOutChannelNames));
        } else if (resultCode == RESULT_OK) {
            // The remaining request codes come from DelaySettingActivity, which returns the chosen
            // value in "delay" (0 when absent). The request code selects the field it goes into,
            // and unknown codes fall through to default and are ignored.
            String second = getString(R.string.remote_second);
            int delay = 0;
            if (null != data) {
                delay = data.getIntExtra("delay", 0);
            }
            switch (requestCode) {
                case OPENDEJITTER:
                    mDejitterTextView.setText(delay + second);
                    MotionDetectManager.instance().setDejitterLatch(mMotionInfo, delay);
                    break;
                case OPENLEVEL:
                    // Sensitivity is shown as a bare number, while every other delay gets the
                    // seconds suffix.
                    mLevelTextView.setText(String.valueOf(delay));
                    MotionDetectManager.instance().setLevel(mMotionInfo, delay);
                    break;
                case OPENLIGHTDELAY:
                    mFlashlightTimeTextView.setText(delay + second);
                    MotionDetectManager.instance().setFlashLatch(mMotionInfo, delay);
                    break;
                case OPENRECORDDELAY:
                    mRecordTimTextView.setText(delay + second);
                    MotionDetectManager.instance().setRecordLatch(mMotionInfo, delay);
                    break;
                case OPENOUTDELAY:
                    mAlarmOutTimeTextView.setText(delay + second);
                    MotionDetectManager.instance().setAlarmOutLatch(mMotionInfo, delay);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit, so it gets the same slide-out animation as the title back
        // button; returning true consumes the event.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        deviceId = getIntent().getIntExtra("deviceId", -1);
        mDvrType = getIntent().getIntExtra("dvrType", 0);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        // The initial config comes from the caller; if the extra is absent, mMotionInfo stays null
        // and insertView clears the rows.
        mMotionInfo = (CFG_MOTION_INFO) getIntent().getSerializableExtra("motionDetect");
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(deviceId).toArray(
                new String[0]);
        // Alarm-output labels are the remote_chn_num string plus a two-digit index starting at 1.
        // A count of 3 gives suffixes 01, 02 and 03, and the default of 0 leaves the array empty.
        mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        for (int i = 0; i < mAlarmOutCount; i++) {
            String name = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = name;
        }
        mHasFlash = getIntent().getBooleanExtra("flashLightInfo", false);
    }

    /**
     * Binds the title bar's back and save buttons and every row to this activity as click
     * listener, so all taps are routed through onClick by view id. The record-enable and snapshot
     * rows are kept only as locals because nothing else reads them.
     */
    private void initUIView() {
        ((TextView) findViewById(R.id.title_center))
                .setText(R.string.remote_type_video_detect_motion);
        ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(this);
        ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setOnClickListener(this);
        mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);
        mChannelNumLayout = (RelativeLayout) findViewById(
                R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) findViewById(R.id.motion_enable_layout);
        mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);
        mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        mDejitterLayout = (RelativeLayout) findViewById(R.id.dejitter_layout);
        mDejitterTextView = (TextView) findViewById(R.id.dejitter_time);
        mLevelLayout = (RelativeLayout) findViewById(R.id.level_layout);
        mLevelTextView = (TextView) findViewById(R.id.level_text);
        mRregionLayout = (RelativeLayout) findViewById(R.id.region_layout);
        mFlashlightEnableLayout = (RelativeLayout) findViewById(
                R.id.flashlight_enable_layout);
        mFlashlightEnableBtn = (ImageView) findViewById(R.id.flashlight_enable_btn);
        mFlashlightTimeLayout = (RelativeLayout) findViewById(R.id.flashlight_time_layout);
        mFlashlightTimeTextView = (TextView) findViewById(R.id.flashlight_delay_time);

        RelativeLayout recordEnableLayout = (RelativeLayout) findViewById(R.id.record_enable_layout);
        mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
        mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);
        mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);
        mAlarmOutEnableLayout = (RelativeLayout) findViewById(
                R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) findViewById(
                R.id.alarmout_channel_layout);
        mAlarmOutChannelTextView = (TextView) findViewById(R.id.alarmout_channel_text);
        mAlarmOutTimeLayout = (RelativeLayout) findViewById(R.id.alarmout_time_layout);
        mAlarmOutTimeTextView = (TextView) findViewById(R.id.alarmout_time_text);

        View snaptLayout = findViewById(R.id.snapt_layout);
        mSnaptBtn = (ImageView) findViewById(R.id.snapt_enable);

        mChannelNumLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMotionEnableLayout.setOnClickListener(this);
        mMoreBtnLayout.setOnClickListener(this);
        mTimeSectionLayout.setOnClickListener(this);
        mDejitterLayout.setOnClickListener(this);
        mLevelLayout.setOnClickListener(this);
        mRregionLayout.setOnClickListener(this);
        mFlashlightEnableLayout.setOnClickListener(this);
        mFlashlightTimeLayout.setOnClickListener(this);
        recordEnableLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        snaptLayout.setOnClickListener(this);
    }

    /**
     * Finishes with the reverse of the slide animation used when the sub-screens open.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.activity_right_back,
                R.anim.activity_left_back);
    }

    /**
     * Drops the loaded config, which turns every mMotionInfo-guarded handler into a no-op, then
     * blanks the labels and toggles that showed its values.
     */
    private void clesrView() {
        mMotionInfo = null;
        mDejitterTextView.setText("");
        mLevelTextView.setText("");
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }

    /**
     * The channel label is set before the null check, so it still shows when no config is loaded.
     * Everything after it reads mMotionInfo.
     */
    private void insertView() {
        mChannelNumTextView.setText(getChosedChannelNames(new int[]{mCurChannel}, mChannelNames));
        if (mMotionInfo == null) {
            clesrView();
            return;
        }
        if (mMotionInfo.bEnable) {
            mMotionEnableBtn.setSelected(true);
        } else {
            mMotionEnableBtn.setSelected(false);
        }
        String second = getString(R.string.remote_second);
        CFG_ALARM_MSG_HANDLE stuEventHandler = mMotionInfo.stuEventHandler;
        String mEventLatchTime = String.valueOf(stuEventHandler.nEventLatch);
        mDejitterTextView.setText(mEventLatchTime + second);
        // Sensitivity comes from the first region when abDetectRegion is set, otherwise from the
        // top-level nSenseLevel; the level row opens its editor on the same choice.
        if (mMotionInfo.abDetectRegion) {
            mLevelTextView.setText(String.valueOf((mMotionInfo.stuRegion[0].nSenseLevel)));
        } else {
            mLevelTextView.setText(String.valueOf((mMotionInfo.nSenseLevel)));
        }
        // Without a flash both flash rows are hidden; with one they show bFlashEnable and
        // nFlashLatch in seconds.
        if (mHasFlash) {
            mFlashlightEnableBtn.setSelected(stuEventHandler.bFlashEnable);
            mFlashlightTimeTextView.setText(String.valueOf(stuEventHandler.nFlashLatch) + second);
        } else {
            mFlashlightEnableLayout.setVisibility(View.GONE);
            mFlashlightTimeLayout.setVisibility(View.GONE);
        }
        mRecordEnableBtn.setSelected(stuEventHandler.bRecordEnable);
        // The indexes StringUtility.getUseFulChns returns for dwRecordMask become the label, and
        // getChosedChannelNames drops any index beyond mChannelNames.
        mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.
                        getUseFulChns(stuEventHandler.dwRecordMask),
                mChannelNames));
        mRecordTimTextView.setText(String.valueOf(stuEventHandler.nRecordLatch) + second);

        // With no alarm outputs all three alarm-output rows are hidden instead of being filled.
        if (mAlarmOutChannelNames.length == 0) {
            mAlarmOutEnableLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout.setVisibility(View.GONE);
            mAlarmOutChannelLayout.setVisibility(View.GONE);
        } else {
            mAlarmOutEnableBtn.setSelected(stuEventHandler.bAlarmOutEn);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.
                            getUseFulChns(stuEventHandler.dwAlarmOutMask),
                    mAlarmOutChannelNames));
            mAlarmOutTimeTextView.setText(String.valueOf(
                    stuEventHandler.nAlarmOutLatch) + second);
        }

        mSnaptBtn.setSelected(stuEventHandler.bSnapshotEn);
        // With a single channel, the channel chooser and the per-event channel pickers are hidden.
        // The rows next to them switch to the single-item and last-item backgrounds so the table
        // still looks closed.
        if (mChannelNames.length == 1) {
            mChannelNumLayout.setVisibility(View.GONE);
            mMotionEnableLayout.setBackgroundResource(R.drawable.table_single_item);

            mRecordChannelLayout.setVisibility(View.GONE);
            mRecordTimeLayout.setBackgroundResource(R.drawable.table_last_item);

            mAlarmOutChannelLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout.setBackgroundResource(R.drawable.table_last_item);
        }
    }

    /**
     * 根据选中 channelcheck，返回相应的 name 字 符串
     *
     * @param chns        useful channels
     * @param channelName the name array
     * @return String
     */
    private String getChosedChannelNames(int[] chns, String[] channelName) {
        // Indexes that are not below the name count are skipped before joining, so separators only
        // fall between names that exist. For example chns {0,2,5} with four names gives names 0
        // and 2 joined by the common_title_comma string; an empty chns gives "".
        List<Integer> useFulChn = new ArrayList<>();
        for (int i = 0; i < chns.length; i++) {
            if (chns[i] < channelName.length) {
                useFulChn.add(chns[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < useFulChn.size(); i++) {
            int ch = useFulChn.get(i);
            if (i == useFulChn.size() - 1) {
                sb.append(channelName[ch]);
            } else {
                sb.append(channelName[ch] + getString(R.string.common_title_comma));
            }
        }
        return sb.toString();
    }

    /**
     * 将字符串变成时间对象
     *
     * @param str the string will be <br>
     *            parse
     * @return CFG_TIME_SECTION
     */
    private CFG_TIME_SECTION getTimeByStr(String str) {
        // Parses the text openDetectActivity produces, "mask HH:MM:SS-HH:MM:SS"; "1
        // 08:00:00-17:30:00" gives mask 1, begin 8:0:0 and end 17:30:0. A missing space, dash or
        // colon raises ArrayIndexOutOfBoundsException, and a non-numeric field raises
        // NumberFormatException.
        CFG_TIME_SECTION time = new CFG_TIME_SECTION();
        String[] arr = str.split(" ");
        int dwRecordMask = Integer.valueOf(arr[0]);
        time.dwRecordMask = dwRecordMask;
        String arr1 = arr[1];
        String[] arr2 = arr1.split("-");
        String starTime = arr2[0];
        String[] startTime = starTime.split(":");
        String stopTime = arr2[1];
        String[] endTime = stopTime.split(":");
        time.nBeginHour = Integer.parseInt(startTime[0]);
        time.nBeginMin = Integer.parseInt(startTime[1]);
        time.nBeginSec = Integer.parseInt(startTime[2]);
        time.nEndHour = Integer.parseInt(endTime[0]);
        time.nEndMin = Integer.parseInt(endTime[1]);
        time.nEndSec = Integer.parseInt(endTime[2]);
        return time;
    }

    /**
     * @param type         channelType
     * @param channelNames channels name
     * @param useFulChn    useful channels
     * @param requestCode  request code
     */
    private void choseChannel(
            int type,
            String[] channelNames,
            int[] useFulChn,
            int requestCode) {
        // Opens ChannelChooseActivity with the names and the currently selected indexes.
        // onActivityResult reads the pick from "channelNum" for request code 100 and from
        // "usefulChannel" for the mask pickers; type is 100 for the channel picker and -1 for both
        // mask pickers.
        Intent commomIntent = new Intent();
        commomIntent.putExtra("type", type);
        commomIntent.putExtra("channelNames", channelNames);
        commomIntent.putExtra("usefulChannel", useFulChn);
        commomIntent.setClass(MotionDetectConfigActivity.this, ChannelChooseActivity.class);
        startActivityForResult(commomIntent, requestCode);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    /**
     * @param channel    requestCode
     * @param delayTime  the time need return<br>
     *                   for display
     * @param minTime    the min value
     * @param maxTime    the max value
     * @param configName configTitle
     */
    private void openDelayActivity(
            int channel,
            int delayTime,
            int minTime,
            int maxTime,
            String configName) {
        // The parameter named channel is used as the request code, which onActivityResult uses to
        // route the returned "delay". The editor is prefilled with delayTime and limited to min
        // and max, and nothing opens without a loaded config.
        if (null == mMotionInfo) {
            return;
        }
        Intent commomIntent = new Intent();
        commomIntent.setClass(MotionDetectConfigActivity.this, DelaySettingActivity.class);
        commomIntent.putExtra("delay", delayTime);
        commomIntent.putExtra("min", minTime);
        commomIntent.putExtra("max", maxTime);
        commomIntent.putExtra("configTitle", configName);
        startActivityForResult(commomIntent, channel);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    private void setEnable() {
        if (null == mMotionInfo) {
            return;
        }
        // The new state is the inverse of the button's current selection, and that same value goes
        // into mMotionInfo, so the button and the config stay in step. The flash, record,
        // alarm-out and snapshot toggles below follow this pattern.
        boolean isSelect = mMotionEnableBtn.isSelected();
        isSelect = !isSelect;
        mMotionEnableBtn.setSelected(isSelect);
        MotionDetectManager.instance().setMotionDetectEnable(mMotionInfo, isSelect);
    }

    /**
     * Only shows or hides the extra settings panel without touching the config, but it still needs
     * a loaded config before it opens.
     */
    private void setMoreEnable() {
        if (null == mMotionInfo) {
            return;
        }
        boolean isSelect = mMoreBtn.isSelected();
        if (isSelect) {
            mMoreBtn.setSelected(false);
            mMorelLayout.setVisibility(View.GONE);
        } else {
            mMoreBtn.setSelected(true);
            mMorelLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openDetectActivity() {
        if (null == mMotionInfo) {
            return;
        }
        // Formats each of the 7×6 time sections as "mask HH:MM:SS-HH:MM:SS"; Locale.US keeps the
        // digits ASCII so getTimeByStr can parse them back after editing.
        ArrayList<String> strList = new ArrayList<>();
        String mDayStr = null;
        CFG_TIME_SECTION[][] timeArray = mMotionInfo.stuTimeSection;
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 6; j++) {
                mDayStr = String.format(
                        Locale.US,
                        "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeArray[i][j].dwRecordMask,
                        timeArray[i][j].nBeginHour,
                        timeArray[i][j].nBeginMin,
                        timeArray[i][j].nBeginSec,
                        timeArray[i][j].nEndHour,
                        timeArray[i][j].nEndMin,
                        timeArray[i][j].nEndSec);
                strList.add(mDayStr);
            }
        }
        // The first six entries are moved to the end before sending, and the TIMESECTION branch of
        // onActivityResult reverses this. For example strList entries 0–5 land at positions 36–41.
        ArrayList<String> sortedList = new ArrayList<>();
        for (int i = 6; i < strList.size(); i++) {
            sortedList.add(strList.get(i));
        }
        for (int i = 0; i < 6; i++) {
            sortedList.add(strList.get(i));
        }
        Intent detectIntent = new Intent();
        detectIntent.setClass(MotionDetectConfigActivity.this, DetectShowActivity.class);
        detectIntent.putStringArrayListExtra("time", sortedList);
        startActivityForResult(detectIntent,
                TIMESECTION);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    private void openDetectAreaActivity() {
        if (null == mMotionInfo) {
            return;
        }
        // The area screen gets the whole config plus the id of the channel at position mCurChannel
        // in ChannelManager's list for this device; its edited copy comes back under REGION.
        List<Channel> channels = ChannelManager.instance().getChannelsByDid(deviceId);
        Intent intent = new Intent();
        intent.putExtra("motionDetect", mMotionInfo);
        intent.putExtra("channel_id", channels.get(mCurChannel).getId());
        intent.setClass(MotionDetectConfigActivity.this, DetectAreaActivity.class);
        startActivityForResult(intent, REGION);
        overridePendingTransition(R.anim.activity_right,
                R.anim.activity_left);
    }

    private void setFlashLightEnable() {
        if (null == mMotionInfo) {
            return;
        }
        // Toggles the flash flag the same way setEnable toggles motion detection.
        boolean isSelect = mFlashlightEnableBtn.isSelected();
        isSelect = !isSelect;
        mFlashlightEnableBtn.setSelected(isSelect);
        MotionDetectManager.instance().setFlashLightEnable(mMotionInfo, isSelect);
    }

    private void setRecordEnable() {
        if (null == mMotionInfo) {
            return;
        }
        // Toggles the record flag the same way setEnable toggles motion detection.
        boolean isSelect = mRecordEnableBtn.isSelected();
        isSelect = !isSelect;
        mRecordEnableBtn.setSelected(isSelect);
        MotionDetectManager.instance().setRecordEnable(mMotionInfo, isSelect);
    }

    private void setAlarmOutEnable() {
        if (null == mMotionInfo) {
            return;
        }
        // Toggles the alarm-output flag the same way setEnable toggles motion detection.
        boolean isSelect = mAlarmOutEnableBtn.isSelected();
        isSelect = !isSelect;
        mAlarmOutEnableBtn.setSelected(isSelect);
        MotionDetectManager.instance().setAlarmEnable(mMotionInfo, isSelect);
    }

    private void setSnapEnable() {
        if (null == mMotionInfo) {
            return;
        }
        // Toggles the snapshot flag the same way setEnable toggles motion detection.
        boolean isSelect = mSnaptBtn.isSelected();
        isSelect = !isSelect;
        mSnaptBtn.setSelected(isSelect);
        MotionDetectManager.instance().setSnapEnable(mMotionInfo, isSelect);
    }

    /**
     * Sends the whole edited config for mCurChannel. Nothing is sent without a config or while a
     * previous save is pending, and OnSetMotionDetectResult dismisses the dialog.
     */
    private void saveConfig() {
        if (null == mMotionInfo) {
            return;
        }
        if (mIsProgressing) {
            return;
        } else {
            mIsProgressing = true;
        }
        showProgressDialog(R.string.common_msg_save_cfg, false);
        MotionDetectManager.instance().setMotionDetectConfig(mDevice, mCurChannel, mMotionInfo,
                this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the cases that open an editor check mMotionInfo first because
        // they read its fields to prefill it.
        switch (v.getId()) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // Channel picker seeded with the current channel; request code 100 makes
                // onActivityResult refetch the config for the channel picked.
                choseChannel(100, mChannelNames, new int[]{mCurChannel}, 100);
                break;
            case R.id.more_config_btn_layout:
                setMoreEnable();
                break;
            case R.id.detect_time_layout:
                openDetectActivity();
                break;
            case R.id.record_time_layout:
                if (null == mMotionInfo) {
                    return;
                }
                // Record delay editor, prefilled with nRecordLatch and limited to 10–300.
                openDelayActivity(OPENRECORDDELAY,
                        mMotionInfo.stuEventHandler.nRecordLatch,
                        10,
                        300,
                        getString(R.string.remote_delay)
                );
                break;
            case R.id.record_channel_layout:
                if (null == mMotionInfo) {
                    return;
                }
                // The record picker starts from the channels set in dwRecordMask.
                int[] useFulRecordChannel =
                        StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwRecordMask);
                choseChannel(-1, mChannelNames, useFulRecordChannel, RECORD_CHANNEL);
                break;
            case R.id.alarmout_enable_layout:
                setAlarmOutEnable();
                break;
            case R.id.alarmout_time_layout:
                if (null == mMotionInfo) {
                    return;
                }
                // Alarm-output delay editor, prefilled with nAlarmOutLatch and limited to 0–300.
                openDelayActivity(OPENOUTDELAY,
                        mMotionInfo.stuEventHandler.nAlarmOutLatch,
                        0,
                        300,
                        getString(R.string.remote_delay)
                );
                break;
            case R.id.alarmout_channel_layout:
                if (null == mMotionInfo) {
                    return;
                }
                int[] useFulAlarmOutChannel =
                        StringUtility.getUseFulChns(mMotionInfo.stuEventHandler.dwAlarmOutMask);
                choseChannel(-1, mAlarmOutChannelNames, useFulAlarmOutChannel, ALARMOUT_CHANNEL);
                break;
            case R.id.snapt_layout:
                setSnapEnable();
                break;
            case R.id.motion_enable_layout:
                setEnable();
                break;
            case R.id.dejitter_layout:
                if (null == mMotionInfo) {
                    return;
                }
                // The dejitter editor allows up to 600, or up to 100 when mDvrType is 20.
                int maxTime = 600;
                if (20 == mDvrType) {
                    maxTime = 100;
                }
                openDelayActivity(OPENDEJITTER,
                        mMotionInfo.stuEventHandler.nEventLatch,
                        0,
                        maxTime,
                        getString(R.string.remote_dejitter)
                );
                break;
            case R.id.level_layout:
                if (null == mMotionInfo) {
                    return;
                }
                int delayTime;
                int min = 0;
                int max = 100;
                // With abDetectRegion, sensitivity comes from the first region and ranges 0–100;
                // otherwise the top-level level ranges 1–6. For example a config without regions
                // and level 3 opens the editor at 3 within 1–6.
                if (mMotionInfo.abDetectRegion) {
                    delayTime = mMotionInfo.stuRegion[0].nSenseLevel;
                } else {
                    delayTime = mMotionInfo.nSenseLevel;
                    min = 1;
                    max = 6;
                }
                openDelayActivity(OPENLEVEL,
                        delayTime,
                        min,
                        max,
                        getString(R.string.remote_sensitivity)
                );
                break;
            case R.id.region_layout:
                openDetectAreaActivity();
                break;
            case R.id.flashlight_enable_layout:
                setFlashLightEnable();
                break;
            case R.id.flashlight_time_layout:
                if (null == mMotionInfo) {
                    return;
                }
                // Flash delay editor, prefilled with nFlashLatch and limited to 10–300.
                openDelayActivity(OPENLIGHTDELAY,
                        mMotionInfo.stuEventHandler.nFlashLatch,
                        10,
                        300,
                        getString(R.string.remote_delay)
                );
                break;
            case R.id.record_enable_layout:
                setRecordEnable();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnSetMotionDetectResult(int msgId) {
        // A 0 result is reported as success, and the one other code checked gets a no-permission
        // prefix before the generic save error. Any other code shows the generic save error alone,
        // and in every case the dialog is hidden and mIsProgressing cleared so the next save can
        // proceed.
        if (0 == msgId) {
            showToast(R.string.common_msg_save_cfg_success);
        } else if (-2147483623 == msgId) {
            showToast(
                    getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(
                            20004, this));
        } else {
            showToast(ErrorHelper.getError(20004, this));
        }
        hindProgressDialog();
        mIsProgressing = false;
    }

    @Override
    public void OnGetMotionDetectResult(int result, LoginHandle mLoginHandle, int alarmOutNum,
                                        CFG_MOTION_INFO info) {
        // If the activity is closing, only the dialog is dismissed and no state is touched.
        if (isFinishing()) {
            hindProgressDialog();
            return;
        }
        // The returned config and alarm-output count replace the current ones, and the labels are
        // rebuilt even when the fetch failed; alarmOutNum 2 gives suffixes 01 and 02.
        mMotionInfo = info;
        mAlarmOutCount = alarmOutNum;
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for (int i = 0; i < mAlarmOutCount; i++) {
            String Name = getString(R.string.remote_chn_num) + " " + String.format("%02d", i + 1);
            mAlarmOutChannelNames[i] = Name;
        }
        // On failure clesrView nulls mMotionInfo again, so the screen stays uneditable until a
        // later fetch succeeds.
        if (result == 0) {
            insertView();
        } else {
            clesrView();
            showToast(ErrorHelper.getError(20003, this));
        }
        hindProgressDialog();
    }
}
