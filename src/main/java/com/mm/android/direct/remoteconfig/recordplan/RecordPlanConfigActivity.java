/*
 * Shows the weekly record plan of one device channel in a RecordScheduleView and lets the user
 * switch channel or open an editor. The starting plan comes from the launching intent. Picking a
 * channel in ChannelChooseActivity (request 100) starts an async fetch through RecordPlanModule,
 * whose result comes back to OnGetRecordPlanResult, while a plan returned from
 * RecordPlanSettingActivity replaces the current one directly. Each time the plan changes,
 * refreshUIReture turns its 7 days of 6 time sections into a day-labelled map of RecordTime
 * entries built from the record-mask bits. mRecordPlan is the state these paths share; while it is
 * null, editing is blocked.
 */
package com.mm.android.direct.remoteconfig.recordplan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.common.SetTime;
import com.mm.android.direct.remoteconfig.common.Time;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.buss.recordplan.RecordPlanModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordPlanConfigActivity extends BaseActivity implements GetRecordPlanTask.OnGetRecordPlanResultListener {
    private TextView mChannelNumTextView;
    private ProgressDialog mProgressDialog;
    private RelativeLayout mChannelNumLayout;

    private RecordScheduleView mRecordScheduleView;
    /**
     * Index into mChannelNames and the channel number sent with fetches and to the editor; starts
     * at 0.
     */
    private int mCurrentChannelId;

    private String[] mChannelNames; 
    private int mChannelSize;
    private Device mDevice;
    private CFG_RECORD_INFO mRecordPlan;
    /**
     * Rebuilt from scratch on every refresh; its keys are the week_short labels in insertion
     * order.
     */
    private Map<String, List<RecordTime>> mTimeMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtility.checkInit(this);
        setContentView(R.layout.record_plan_config);
        initUIView();
        initData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("disconnect");
    }

    @Override
    protected void onDestroy()
    {
        clear();
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the channel chooser. Any other request ending with RESULT_OK is taken as
        // the editor's returned plan, since the editor is started with request 0.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            // Falls back to channel 0 when the chooser sends no channelNum.
            onChannelChanged(data.getIntExtra("channelNum", 0));
        }
        else if(resultCode == Activity.RESULT_OK)
        {
            onPlanChanged((CFG_RECORD_INFO) data.getSerializableExtra("time"));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back goes through exit so the dialog is dismissed and the reverse slide animation plays;
        // returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * ret 0 means success. On failure mRecordPlan keeps its previous value. In either case the
     * dialog is hidden and the view is redrawn from mRecordPlan.
     */
    public void OnGetRecordPlanResult(int ret, CFG_RECORD_INFO plan) {
        if ( ret == 0) {
            // device days start at Sunday; kept Monday first, as the menu hands the plan on and the editor takes it
            CFG_TIME_SECTION[] sunday = plan.stuTimeSection[0];
            // System.arraycopy copies overlapping ranges as if through a temporary buffer, so days
            // 1..6 move correctly to 0..5. Example: Sun,Mon,Tue,Wed,Thu,Fri,Sat becomes
            // Mon,Tue,Wed,Thu,Fri,Sat, and the saved Sunday is then put at index 6.
            System.arraycopy(plan.stuTimeSection, 1, plan.stuTimeSection, 0, 6);
            plan.stuTimeSection[6] = sunday;
            this.mRecordPlan = plan;
        } else 
        {
            showToast(ErrorHelper.getError(20004, RecordPlanConfigActivity.this));
        }
        hindProgressDialog();
        refreshUIReture();
    }

    /**
     * The channel is set before the request, so the label refresh after the result already shows
     * the new channel name.
     */
    private void onChannelChanged(int channel) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        mCurrentChannelId = channel;
        RecordPlanModule.instance().getRecordPlanAsync(mDevice, mCurrentChannelId, this);
    }

    private void onPlanChanged(CFG_RECORD_INFO plan) {
        this.mRecordPlan = plan;
        refreshUIReture();
    }

    private void onPlanEditClick() {
        // Editing does nothing until a plan has been loaded from the intent, a fetch or the
        // editor.
        if (mRecordPlan == null) {
            return;
        }
        Intent i = new Intent();
        i.setClass(RecordPlanConfigActivity.this, RecordPlanSettingActivity.class);
        i.putExtra("deviceId", mDevice.getId());
        i.putExtra("time", mRecordPlan);
        i.putExtra("channelNum", mCurrentChannelId);
        // Request code 0 sends the edited plan back through the else branch of onActivityResult.
        startActivityForResult(i, 0);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void onChannelClick() {
        Intent intent = new Intent();
        // Type 100 and the current channel in usefulChannel go to the chooser; the matching
        // request code 100 is what onActivityResult checks for.
        intent.putExtra("type", 100);
        intent.putExtra("channelNames", mChannelNames);
        int[] ids = { mCurrentChannelId };
        intent.putExtra("usefulChannel", ids);
        intent.setClass(RecordPlanConfigActivity.this, ChannelChooseActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void initUIView() {
        TextView textView = (TextView) findViewById(R.id.title_center);
        textView.setText(R.string.remote_type_storage_time);
        ImageView leftView = (ImageView) findViewById(R.id.title_left_image);
        leftView.setBackgroundResource(R.drawable.title_btn_back);
        leftView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exit();
            }
        });
        
        ImageView rightView = (ImageView) findViewById(R.id.title_right_image);
        rightView.setVisibility(View.VISIBLE);
        rightView.setBackgroundResource(R.drawable.title_btn_modify);
        rightView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPlanEditClick();
            }
        });
        mChannelNumLayout = (RelativeLayout) findViewById(R.id.channel_choose_layout);
        mChannelNumLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onChannelClick();
            }
        });
        mChannelNumTextView = (TextView) findViewById(R.id.channel_choose_text);
        mRecordScheduleView = (RecordScheduleView) findViewById(R.id.record_plan_view);
    }

    private void initData() {
        // Defaults to -1 when the launching intent carries no deviceId.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        mDevice = DeviceManager.instance().getDeviceByID(deviceId);
        List<String> names = ChannelManager.instance().getNormalChannelNamesByDid(deviceId);
        mChannelNames = names.toArray(new String[0]);
        mChannelSize = mChannelNames.length;
        // Both refresh methods read mChannelNames[mCurrentChannelId], so the device needs at least
        // one normal channel name or the first refresh throws.
        mCurrentChannelId = 0;
        // This plan is shown as received, without the Sunday rotation applied to fetched plans.
        mRecordPlan = (CFG_RECORD_INFO) getIntent().getSerializableExtra("recordPlan");
        refreshUIReture();
    }

    private RecordTime getTimeByStr(CFG_TIME_SECTION timeSection) {
        SetTime setTime = new SetTime(new Time(timeSection.nBeginHour, timeSection.nBeginMin, timeSection.nBeginSec),
                new Time(timeSection.nEndHour, timeSection.nEndMin, timeSection.nEndSec));
        // One SetTime is shared by all three slots, and each slot gets it only when its bit of
        // dwRecordMask is set: 0x4 for the first argument, 0x1 for the second, 0x2 for the third.
        // Example: mask 0x5 fills the first and second slots and leaves the third null. A
        // RecordTime is always returned, so the callers' null checks keep all six sections of each
        // day.
        RecordTime rtime = new RecordTime(
                ((timeSection.dwRecordMask & 0x000004) == 0x000004)?setTime:null ,
                ((timeSection.dwRecordMask & 0x000001) == 0x000001)?setTime:null,
                ((timeSection.dwRecordMask & 0x000002) == 0x000002)?setTime:null);
        return rtime;
    }

    private void refreshUI() {
        mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
        if (mRecordPlan == null) {
            return;
        }
        // week_short needs at least 7 labels, and stuTimeSection at least 7 days of 6 sections
        // each.
        String[] weekDaysShort = getResources().getStringArray(R.array.week_short);
        mTimeMap = new LinkedHashMap<String, List<RecordTime>>();
        for (int i = 0; i < 7; i++) {
            List<RecordTime> rtimeList = new ArrayList<RecordTime>();
            for (int j = 0; j < 6; j++) {
            	RecordTime time = getTimeByStr( mRecordPlan.stuTimeSection[i][j]);
                if (time != null) {
                	rtimeList.add(time);
                }
            	
            }
            mTimeMap.put(weekDaysShort[i], rtimeList);
        }
        
        
        // Re-keys the days so index 1 comes first and index 0 moves last, giving the order
        // 1,2,3,4,5,6,0. refreshUIReture, used for the intent, the editor and fetched plans, keeps order 0..6.
        Map<String, List<RecordTime>> map = new LinkedHashMap<String, List<RecordTime>>();
        if (mTimeMap != null) {
            for (int i = 0; i < 6; i++) {
                map.put(weekDaysShort[i], mTimeMap.get(weekDaysShort[i + 1]));
            }
            map.put(weekDaysShort[6], mTimeMap.get(weekDaysShort[0]));
        }
        mRecordScheduleView.setTimes(map);

        // With a single channel the chooser row is hidden, and nothing here shows it again.
        if (mChannelSize == 1) {
            mChannelNumLayout.setVisibility(View.GONE);
        }
    }

    private void refreshUIReture() {

        // The channel label is set before the null check, so it updates even when no plan is
        // loaded.
        mChannelNumTextView.setText(mChannelNames[mCurrentChannelId]);
        if (mRecordPlan == null) {
            return;
        }
        
        String[] weekDaysShort = getResources().getStringArray(R.array.week_short);
        // LinkedHashMap keeps insertion order, so the view receives the days in plan index order
        // 0..6, each under label weekDaysShort[i].
        mTimeMap = new LinkedHashMap<String, List<RecordTime>>();
        for (int i = 0; i < 7; i++) {
            List<RecordTime> rtimeList = new ArrayList<RecordTime>();
            for (int j = 0; j < 6; j++) {
            	RecordTime time = getTimeByStr( mRecordPlan.stuTimeSection[i][j]);
                if (time != null) {
                	rtimeList.add(time);
                }
            	
            }
            mTimeMap.put(weekDaysShort[i], rtimeList);
        }
        mRecordScheduleView.setTimes(mTimeMap);

        if (mChannelSize == 1) {
            mChannelNumLayout.setVisibility(View.GONE);
        }
    }

    private void clear() 
    {
        // Shared by onDestroy and exit. dismissDialog nulls the field after dismissing, so a
        // second call does nothing.
        dismissDialog();
    }

    private void exit() {
    	clear();
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
    
    private void dismissDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
   
}
