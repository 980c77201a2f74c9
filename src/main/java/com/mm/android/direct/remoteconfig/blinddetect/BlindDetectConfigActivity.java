/*
 * Shows and edits one channel's alarm-detection settings, held in a CFG_SHELTER_INFO. The config
 * comes in with the launching intent, or is fetched again through BlindDetectManager when the user
 * picks another channel; the fetch result arrives in OnGetBlindDetectResult. Clicks either flip a
 * flag in place or open a sub-screen (channel chooser, delay setter, weekly schedule). Each
 * sub-screen's result comes back through onActivityResult and is written into mBlindInfo. Nothing
 * reaches the device until save, which sends the whole mBlindInfo and reports back through
 * OnSetBlindDetectResult. mBlindInfo is the shared state, and almost every edit does nothing while
 * it is null.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARM_MSG_HANDLE;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.DelaySettingActivity;
import com.mm.android.direct.gdmssphone.DetectShowActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BlindDetectConfigActivity extends BaseActivity implements View.OnClickListener, GetBlindDetectTask.OnGetBlindDetectResultListener, SetBlindDetectTask.OnSetBlindDetectResultListener {
    /**
     * Request codes for sub-screens. onClick passes the literals 101 and 102, which equal
     * RECORD_CHANNEL and ALARMOUT_CHANNEL. The channel chooser for the current channel uses the
     * bare code 100. The two delay codes are told apart in onActivityResult's final branch.
     */
    private static final int RECORD_CHANNEL = 101;
    
    private static final int ALARMOUT_CHANNEL = 102;
    
    private static final int TIMESECTION = 103;

    private static final int OPENRECORDDELAY = 108;

    private static final int OPENOUTDELAY = 109;

    private RelativeLayout mChannelNumLayout;

    private RelativeLayout mMotionEnableLayout;

    private RelativeLayout mMoreBtnLayout;

    private LinearLayout mMorelLayout;

    private RelativeLayout mTimeSectionLayout;
    
    private RelativeLayout mRecordChannelLayout;
    
    private RelativeLayout mRecordTimeLayout;
    
    private RelativeLayout mAlarmOutEnableLayout;
    
    private RelativeLayout mAlarmOutChannelLayout;
    
    private RelativeLayout mAlarmOutTimeLayout;

    private TextView mChannelNumTextView;

    private TextView mRecordChannelTextView;

    private TextView mRecordTimTextView;

    private TextView mAlarmOutChannelTextView;

    private TextView mAlarmOutTimeTextView;

    private ImageView mMoreBtn;

    private ImageView mMotionEnableBtn;

    private ImageView mRecordEnableBtn;

    private ImageView mAlarmOutEnableBtn;

    private ImageView mSnaptBtn;

    /**
     * Names of the device's normal channels. They are indexed both by mCurChannel and by the
     * channel numbers taken from record masks. getChosedChannelNames drops any index past the end.
     */
    private String[] mChannelNames;

    /**
     * Generated alarm-output labels, one per output, so the length equals mAlarmOutCount. When
     * empty, insertView hides the alarm-output rows.
     */
    private String[] mAlarmOutChannelNames;

    /**
     * Index into mChannelNames of the channel being edited. It is sent with every fetch and save.
     */
    private int mCurChannel;

    private Device mDevice;

    /**
     * Blocks a second save while one is pending. saveConfig sets it and OnSetBlindDetectResult
     * clears it.
     */
    private boolean mIsProgressing = false;

    /**
     * The config being edited, changed in place by the BlindDetectManager setters. Null means
     * nothing is loaded or the last fetch failed.
     */
    private CFG_SHELTER_INFO mBlindInfo;

    private int mAlarmOutCount;
    
    /**
     * initData must run before initUIView and insertView, because insertView reads both the data
     * fields and the bound views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        UIUtility.checkInit(this);
        setContentView(R.layout.blinddetect_config);
        initData();
        initUIView();
        insertView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sub-screen that returns without an intent changes nothing.
        if(null == data)
        {
            return;
        }
        
        // Result of choosing another channel. The progress dialog shown here is hidden in
        // OnGetBlindDetectResult once the asynchronous fetch answers. The channel index defaults
        // to 0 when the extra is absent.
        if(requestCode == 100 && resultCode == RESULT_OK)
        {
            showProgressDialog(R.string.common_msg_get_cfg, false);
            mCurChannel = data.getIntExtra("channelNum", 0);
            mChannelNumTextView.setText(mChannelNames[mCurChannel]);
            BlindDetectManager.instance().getBlindDetectConfig(mDevice, mCurChannel, this);
        }
        else if(requestCode == TIMESECTION && resultCode == RESULT_OK)
        {
            // The list must hold exactly 42 entries, 7 days of 6 slots each, Monday first as
            // openDetectActivity wrote them. Slot j of device day i (Sunday 0) is at index
            // ((i+6)%7)*6+j, so Sunday, slot 3 is entry 39.
            ArrayList<String> timeList = data.getStringArrayListExtra("time");
            CFG_TIME_SECTION[][] stuTimeSection = new CFG_TIME_SECTION[7][6];
            if(null != timeList)
            {
                for(int i=0 ; i<7 ; i++)
                {
                    for(int j=0 ; j<6 ; j++)
                    {
                        String curTime = timeList.get(((i + 6) % 7) * 6 + j);
                        stuTimeSection[i][j] = getTimeByStr(curTime);
                    }
                }
            }
            // Only the local copy gets the new schedule; it goes to the device on the next save.
            BlindDetectManager.instance().setTimeSetion(mBlindInfo, stuTimeSection);
        }
        else if(requestCode == RECORD_CHANNEL && resultCode == RESULT_OK)
        {
            // The chooser returns the picked channel indices. The manager stores them as the
            // record mask, and the row text is rebuilt from the same indices.
            int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
            BlindDetectManager.instance().setRecordMask(mBlindInfo, usefulChannel);
            mRecordChannelTextView.setText(getChosedChannelNames(usefulChannel, mChannelNames));
        }
        else if(requestCode == ALARMOUT_CHANNEL && resultCode == RESULT_OK)
        {
            int[] usefulChannel = data.getIntArrayExtra("usefulChannel");
            BlindDetectManager.instance().setAlarmOutMask(mBlindInfo, usefulChannel);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(usefulChannel, mAlarmOutChannelNames));
        }
        else if(resultCode == RESULT_OK)
        {
            String str = getString(R.string.remote_second);
            int value = 0;
            if(null != data)
            {
                value = data.getIntExtra("delay", 0);
            }
            
            switch (requestCode)
            {
                case OPENOUTDELAY:
                    mAlarmOutTimeTextView.setText(value + str);
                    BlindDetectManager.instance().setAlarmOutLatch(mBlindInfo, value);
                    break;
                case OPENRECORDDELAY:
                    mRecordTimTextView.setText(value + str);
                    BlindDetectManager.instance().setRecordLatch(mBlindInfo, value);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key acts like the title back button: it leaves without saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                exit();
                break;
            case R.id.title_right_image:
                saveConfig();
                break;
            case R.id.channel_choose_layout:
                // The current channel is preselected as a one-element array. Request code 100
                // routes the answer to onActivityResult's first branch.
                choseChannel(100, mChannelNames, new int[] { mCurChannel }, 100);
                break;
            case R.id.blind_enable_layout:
                setEnable();
                break;
            case R.id.more_config_btn_layout:
                setMoreEnable();
                break;
            case R.id.detect_time_layout:
                openDetectActivity();
                break;
            case R.id.record_layout:
                setRecordEnable();
                break;
            case R.id.record_time_layout:
                if(null == mBlindInfo)
                {
                    return;
                }
                // The record delay may be 10 to 300. Those bounds go to DelaySettingActivity as
                // min and max.
                openDelayActivity(OPENRECORDDELAY, mBlindInfo.stuEventHandler.nRecordLatch, 10, 300, getString(R.string.remote_delay));
                break;
            case R.id.record_channel_layout:
                if(null == mBlindInfo)
                {
                    return;
                }
                // The stored record mask becomes the int array the chooser preselects. insertView
                // uses the same conversion for the row text.
                int[] usefulChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwRecordMask);
                choseChannel(-1, mChannelNames, usefulChannel, 101);
                break;
            case R.id.alarmout_enable_layout:
                setAlarmOutEnable();
                break;
            case R.id.alarmout_time_layout:
                if(null == mBlindInfo)
                {
                    return;
                }
                // The alarm-output delay allows 0 to 300, unlike the record delay's lower bound of
                // 10.
                openDelayActivity(OPENOUTDELAY, mBlindInfo.stuEventHandler.nAlarmOutLatch, 0, 300, getString(R.string.remote_delay));
                break;
            case R.id.alarmout_channel_layout:
                if(null == mBlindInfo)
                {
                    return;
                }
                // Same flow as the record channels, but uses the alarm-output mask and labels, and
                // request code 102.
                int[] usefulAlarmOutChannel = StringUtility.getUseFulChns(mBlindInfo.stuEventHandler.dwAlarmOutMask);
                choseChannel(-1, mAlarmOutChannelNames, usefulAlarmOutChannel, 102);
                break;
            case R.id.snapt_layout:
                setSnapEnable();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnGetBlindDetectResult(int errorCode, LoginHandle handle, int alarmOutSize, CFG_SHELTER_INFO blindInfo) {
        // If the screen is closing, the result is dropped and only the dialog is hidden, so no
        // views of a finishing activity are touched.
        if(isFinishing())
        {
            hindProgressDialog();
            return ;
        }
        // Stored before the error check. On failure, clesrView sets it back to null, which
        // disables every edit handler until a fetch succeeds.
        this.mBlindInfo = blindInfo;
        this.mAlarmOutCount = alarmOutSize;
        // Labels are rebuilt from the output count reported with the fetch. A count of 2 gives the
        // remote_chn_num string followed by " 01" and " 02".
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        for(int i=0 ; i<mAlarmOutCount ; i++)
        {
            String curChannel = getString(R.string.remote_chn_num) + " " + String.format("%02d", i+1);
            mAlarmOutChannelNames[i] = curChannel;
        }
        if (0 == errorCode) {
            insertView();
        } else {
            clesrView();
            // The toast shows ErrorHelper's message for a fixed code, not the errorCode received
            // here.
            showToast(ErrorHelper.getError(20003, this));
        }
        hindProgressDialog();
    }

    private void initData() {
        // The device id defaults to -1 when the extra is absent. The device found here is the one
        // used for every later fetch and save.
        int did = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(did);
        // The caller may pass no config. insertView then clears the views, and edits stay disabled
        // until a channel fetch succeeds.
        mBlindInfo = (CFG_SHELTER_INFO) getIntent().getSerializableExtra("motionDetect");
        mChannelNames = ChannelManager.instance().getNormalChannelNamesByDid(did).toArray(new String[0]);
        // Initial alarm-output count comes from the intent. OnGetBlindDetectResult replaces it
        // after each fetch.
        mAlarmOutCount = getIntent().getIntExtra("alarmout_channel", 0);
        mAlarmOutChannelNames = new String[mAlarmOutCount];
        mCurChannel = 0;
        for(int i=0 ; i<mAlarmOutCount ; i++)
        {
            String curChannel = getString(R.string.remote_chn_num) + " " + String.format("%02d", i+1);
            mAlarmOutChannelNames[i] = curChannel;
        }
    }

    /**
     * Binds views and routes every clickable row to onClick. The row and button ids here must
     * match the cases in onClick's switch.
     */
    private void initUIView() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_type_video_detect_blind);

        ImageView leftBtn = ((ImageView) findViewById(R.id.title_left_image));
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(this);

        ImageView rightBtn = ((ImageView) findViewById(R.id.title_right_image));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.title_save_btn);
        rightBtn.setOnClickListener(this);

        mMorelLayout = (LinearLayout) findViewById(R.id.more_config_layout);

        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mMotionEnableLayout = (RelativeLayout) findViewById(R.id.blind_enable_layout);
        mMotionEnableBtn = (ImageView) findViewById(R.id.enable_btn);
        mMoreBtn = (ImageView) findViewById(R.id.more_config_btn);
        mMoreBtnLayout = (RelativeLayout) findViewById(R.id.more_config_btn_layout);
        mTimeSectionLayout = (RelativeLayout) findViewById(R.id.detect_time_layout);
        // The record-enable row and the snapshot row are kept only as locals, because nothing but
        // their click listeners is needed.
        RelativeLayout enableLayout = (RelativeLayout) findViewById(R.id.record_layout);
        mRecordEnableBtn = (ImageView) findViewById(R.id.record_enable_btn);
        mRecordChannelLayout = (RelativeLayout) findViewById(R.id.record_channel_layout);
        mRecordChannelTextView = (TextView) findViewById(R.id.record_channel_text);
        mRecordTimeLayout = (RelativeLayout) findViewById(R.id.record_time_layout);
        mRecordTimTextView = (TextView) findViewById(R.id.record_time_text);
        mAlarmOutEnableLayout = (RelativeLayout) findViewById(R.id.alarmout_enable_layout);
        mAlarmOutEnableBtn = (ImageView) findViewById(R.id.alarmout_enable_btn);
        mAlarmOutChannelLayout = (RelativeLayout) findViewById(R.id.alarmout_channel_layout);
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
        enableLayout.setOnClickListener(this);
        mRecordChannelLayout.setOnClickListener(this);
        mRecordTimeLayout.setOnClickListener(this);
        mAlarmOutEnableLayout.setOnClickListener(this);
        mAlarmOutChannelLayout.setOnClickListener(this);
        mAlarmOutTimeLayout.setOnClickListener(this);
        snaptLayout.setOnClickListener(this);
    }

    private void exit() {
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Resets the action controls and drops mBlindInfo, so every edit and save returns early
     * afterwards. The main enable button and the channel text are left as they were.
     */
    private void clesrView() {
        mBlindInfo = null;
        mRecordEnableBtn.setSelected(false);
        mRecordChannelTextView.setText("");
        mRecordTimTextView.setText("");
        mAlarmOutEnableBtn.setSelected(false);
        mAlarmOutChannelTextView.setText("");
        mAlarmOutTimeTextView.setText("");
        mSnaptBtn.setSelected(false);
    }

    private void insertView() {
        // The channel name is set even when no config exists, so the chooser row stays meaningful.
        mChannelNumTextView.setText(getChosedChannelNames(new int[]{mCurChannel}, mChannelNames));
        
        if(null == mBlindInfo)
        {
            clesrView();
            return;
        }
        
        // Each control is set from the config, which keeps the toggle handlers consistent: they
        // flip the current selection state.
        if (mBlindInfo.bEnable) {
            mMotionEnableBtn.setSelected(true);
        } else {
            mMotionEnableBtn.setSelected(false);
        }
        
        String secondStr = getString(R.string.remote_second);
        CFG_ALARM_MSG_HANDLE stuEventHandler = mBlindInfo.stuEventHandler;
        
        mRecordEnableBtn.setSelected(stuEventHandler.bRecordEnable);
        mRecordChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(stuEventHandler.dwRecordMask), mChannelNames));
        mRecordTimTextView.setText(stuEventHandler.nRecordLatch + secondStr);

        // A device with no alarm outputs gets the three alarm-output rows hidden instead of
        // filled.
        if(mAlarmOutChannelNames.length == 0)
        {
            mAlarmOutEnableLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout.setVisibility(View.GONE);
            mAlarmOutChannelLayout.setVisibility(View.GONE);
        }
        else
        {
            mAlarmOutEnableBtn.setSelected(stuEventHandler.bAlarmOutEn);
            mAlarmOutChannelTextView.setText(getChosedChannelNames(StringUtility.getUseFulChns(stuEventHandler.dwAlarmOutMask), mAlarmOutChannelNames));
            mAlarmOutTimeTextView.setText(stuEventHandler.nAlarmOutLatch + secondStr);
        }
        mSnaptBtn.setSelected(stuEventHandler.bSnapshotEn);
            
        // With a single channel there is nothing to choose, so the chooser rows go. The
        // neighbouring rows get single or last-item backgrounds so the table still draws closed.
        if(mChannelNames.length == 1)
        {
            mChannelNumLayout.setVisibility(View.GONE);
            mMotionEnableLayout.setBackgroundResource(R.drawable.table_single_item);
            mRecordChannelLayout.setVisibility(View.GONE);
            mRecordTimeLayout.setBackgroundResource(R.drawable.table_last_item);
            mAlarmOutChannelLayout.setVisibility(View.GONE);
            mAlarmOutTimeLayout.setBackgroundResource(R.drawable.table_last_item);
        }
    }

    /**
     * Builds a comma-joined list of names for the given indices. With three names and input
     * {0,2,5}, index 5 is skipped and the result is name 0, the comma string, then name 2. Empty
     * input gives "".
     */
    private String getChosedChannelNames(int[] usefulChannel, String[] channelNames) {
        List<Integer> usefulChannelList = new ArrayList<Integer>();
        for (int i = 0; i < usefulChannel.length; i++) {
            if (usefulChannel[i] < channelNames.length) {
                usefulChannelList.add(usefulChannel[i]);
            }
        }
        StringBuffer usefulChannelList2Str = new StringBuffer();
        for (int i = 0; i < usefulChannelList.size(); i++) {
            Integer tmp = usefulChannelList.get(i);
            // The separator is added after every name but the last, so the result has no trailing
            // comma.
            if (i == usefulChannelList.size() - 1) {
                usefulChannelList2Str.append(channelNames[tmp.intValue()]);
            } else {
                usefulChannelList2Str.append(channelNames[tmp.intValue()] + getString(R.string.common_title_comma));
            }
        }
        return usefulChannelList2Str.toString();
    }

    /**
     * Parses one schedule entry in the format openDetectActivity writes. "1 08:00:00-17:30:00"
     * gives mask 1, begin 8:00:00, end 17:30:00. A string without a space, a dash or three
     * colon-separated parts makes this throw.
     */
    private CFG_TIME_SECTION getTimeByStr(String curWeekTime) {
        CFG_TIME_SECTION timeSection = new CFG_TIME_SECTION();
        String[] weekTimes = curWeekTime.split(" ");
        timeSection.dwRecordMask = Integer.valueOf(weekTimes[0]);
        String tmpTimeStr = weekTimes[1];
        String[] tmpTimeStrList = tmpTimeStr.split("-");
        String[] startTimeList = tmpTimeStrList[0].split(":");
        String[] endTimeList = tmpTimeStrList[1].split(":");
        timeSection.nBeginHour = Integer.parseInt(startTimeList[0]);
        timeSection.nBeginMin = Integer.parseInt(startTimeList[1]);
        timeSection.nBeginSec = Integer.parseInt(startTimeList[2]);
        timeSection.nEndHour = Integer.parseInt(endTimeList[0]);
        timeSection.nEndMin = Integer.parseInt(endTimeList[1]);
        timeSection.nEndSec = Integer.parseInt(endTimeList[2]);
        return timeSection;
    }

    /**
     * Opens the channel chooser with the names to list and the indices to preselect. The result
     * comes back under requestCode carrying the "usefulChannel" extra.
     */
    private void choseChannel(int maskType, String[] channelNames, int[] usefulChannel, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("type", maskType);
        intent.putExtra("channelNames", channelNames);
        intent.putExtra("usefulChannel", usefulChannel);
        intent.setClass(BlindDetectConfigActivity.this, ChannelChooseActivity.class);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);   
    }

    /**
     * Passes the current value and its bounds. The chosen delay returns under requestCode as the
     * "delay" extra.
     */
    private void openDelayActivity(int requestCode, int curDelay, int min, int max, String title)
    {
        if(null == mBlindInfo)
        {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, DelaySettingActivity.class);
        intent.putExtra("delay", curDelay);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        intent.putExtra("configTitle", title);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    /**
     * The new value is the inverse of the button's selection, so the button, set from mBlindInfo
     * in insertView, is what the toggle reads.
     */
    private void setEnable() {
        if(null == mBlindInfo)
        {
            return;
        }
        boolean isEnable = !mMotionEnableBtn.isSelected();
        mMotionEnableBtn.setSelected(isEnable);
        BlindDetectManager.instance().setBlindDetectEnable(mBlindInfo, isEnable);
    }

    /**
     * Shows or hides the extra settings panel, using the button's selection as the open or closed
     * state. It does nothing until a config is loaded.
     */
    private void setMoreEnable()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        if(mMoreBtn.isSelected())
        {
            mMoreBtn.setSelected(false);
            mMorelLayout.setVisibility(View.GONE);
        }
        else
        {
            mMoreBtn.setSelected(true);
            mMorelLayout.setVisibility(View.VISIBLE);
        }
    }
    
    private void openDetectActivity()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        ArrayList<String> weekTimeList = new ArrayList<String>();
        // The loops assume stuTimeSection is at least 7 by 6.
        CFG_TIME_SECTION[][] timeScetion = mBlindInfo.stuTimeSection;
        for(int curWeek=0 ; curWeek<7 ; curWeek++)
        {
            for(int submits=0 ; submits<6 ; submits++)
            {
                // Locale.US keeps the digits ASCII, so getTimeByStr's Integer parsing can read
                // them back when the schedule screen returns them.
                String nsTime = String.format(Locale.US, "%d %02d:%02d:%02d-%02d:%02d:%02d",
                        timeScetion[curWeek][submits].dwRecordMask,
                        timeScetion[curWeek][submits].nBeginHour, timeScetion[curWeek][submits].nBeginMin,
                        timeScetion[curWeek][submits].nBeginSec, timeScetion[curWeek][submits].nEndHour,
                        timeScetion[curWeek][submits].nEndMin, timeScetion[curWeek][submits].nEndSec);
                weekTimeList.add(nsTime);
            }
        }
        // device days start at Sunday, the schedule screen's at Monday: Sunday's six go last
        Collections.rotate(weekTimeList, -6);
        Intent intent = new Intent();
        intent.setClass(this, DetectShowActivity.class);
        intent.putStringArrayListExtra("time", weekTimeList);
        startActivityForResult(intent, TIMESECTION);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * Same toggle pattern as setEnable, for the record flag.
     */
    private void setRecordEnable()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        boolean isEnable = !mRecordEnableBtn.isSelected();
        mRecordEnableBtn.setSelected(isEnable);
        BlindDetectManager.instance().setRecordEnable(mBlindInfo, isEnable);
    }
    
    /**
     * Same toggle pattern, for the alarm-output flag.
     */
    private void setAlarmOutEnable()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        boolean isEnable = !mAlarmOutEnableBtn.isSelected();
        mAlarmOutEnableBtn.setSelected(isEnable);
        BlindDetectManager.instance().setAlarmEnable(mBlindInfo, isEnable);
    }
    
    /**
     * Same toggle pattern, for the snapshot flag.
     */
    private void setSnapEnable()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        boolean isEnable = !mSnaptBtn.isSelected();
        mSnaptBtn.setSelected(isEnable);
        BlindDetectManager.instance().setSnapEnable(mBlindInfo, isEnable);
    }

    /**
     * Sends the whole edited config for the current channel. The progress dialog and the flag stay
     * until OnSetBlindDetectResult runs.
     */
    private void saveConfig()
    {
        if(null == mBlindInfo)
        {
            return;
        }
        if(mIsProgressing)
        {
            return;
        }
        mIsProgressing = true;
        showProgressDialog(R.string.common_msg_save_cfg, false);
        BlindDetectManager.instance().setBlindDetectConfig(mDevice, mCurChannel, mBlindInfo, this);
    }
    
    @Override
    public void OnSetBlindDetectResult(int errorCode) {
        // Zero means success. One specific code adds the no-permission string before the generic
        // save error; any other code shows only the generic save error.
        if (0 == errorCode)
        {
            showToast(R.string.common_msg_save_cfg_success);
        }
        else if (errorCode == -2147483623)
        {
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
        }
        else
        {
            showToast(ErrorHelper.getError(20004, this));
        }
        hindProgressDialog();
        // Cleared last, so another save can start only after this result has been handled.
        mIsProgressing = false;
    }
}
