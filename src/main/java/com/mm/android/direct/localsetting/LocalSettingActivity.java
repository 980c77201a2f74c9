/*
 * Shows a local settings screen with four rows (PTZ step, capture mode, push view time,
 * pre-playback time), each backed by an int in the "dss_config" shared preferences. onCreate loads
 * the saved values and label arrays through initData, then initUI writes them into the row labels
 * and attaches click handlers. Tapping a row goes through onClick to gotoSpinner, which starts
 * CommonSpinnerActivity with request code 118 and an event id naming the row. onActivityResult
 * uses that id to save the chosen position and update the matching label. Back, by key or by title
 * button, finishes with RESULT_OK.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSettingActivity extends BaseActivity implements OnClickListener {
    /** 云台 */
    private LinearLayout mPTZLayout;
    private TextView mPTZText;
    /** 抓拍模式 */
    private LinearLayout mCaptureLayout;
    private TextView mCaptureText;
    /** 视频界面查看推送界面时间 */
    private LinearLayout mPushVideoLayout;
    private TextView mPushVideoText;
    /** 预录时间 */
    private LinearLayout mPrePlaybackLayout;
    private TextView mPrePlaybackText;
    /** 数据 */
    private int mConfig = 5;
    private int mCaptureMode = 0;
    private int mPushViewTime = 1;
    private int mPrePlaybackViewTime = 2;
    /**
     * Filled from string-array resources in initData. initUI and onActivityResult index them
     * directly with the saved or selected value, so each such value must be below the array's
     * length.
     */
    private String[] mCaptureModes ;
    private String[] mPushViewTimes ;
    private String[] mPrePlaybackViewTimes ;
    private Activity mActivity;
	private ProgressDialog  mProgressDialog;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.setting_layout);
        // initData must run before initUI, because initUI reads both the saved values and the
        // label arrays.
        initData();
		View rootView = UIUtility.getRootView(this);
        initUI(rootView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the spinner request code set by gotoSpinner are handled. A cancelled
        // spinner returns a code other than RESULT_OK and changes nothing.
        if(requestCode != 118){
            return;
        }
        if(resultCode == RESULT_OK){
            SharedPreferences.Editor editor = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();
            // Reads back the event id that gotoSpinner sent, which says which row was edited, and
            // takes the first element of item_selected_ids as the chosen 0-based position.
            int eventId = data.getIntExtra("eventId", 0);
            int selectId = data.getIntegerArrayListExtra("item_selected_ids").get(0);
            switch (eventId) {
            case 132://云台
            	// Spinner positions are 0-based but the PTZ step is stored 1-based: picking the
            	// fifth item (index 4) stores and shows 5.
            	mConfig = selectId+1;
                editor.putInt("ptz", mConfig);
                // commit writes synchronously, so the value is saved before the label changes.
                editor.commit();
                mPTZText.setText(String.valueOf(mConfig));
                break;
            case 134://抓拍模式
                // The other three settings store the raw position and show the array entry at that
                // position.
                mCaptureMode = selectId;
                editor.putInt("captureMode", mCaptureMode);
                editor.commit();
                mCaptureText.setText(mCaptureModes[selectId]);
                break;
            case 136://推送查看时间
                mPushViewTime = selectId;
                editor.putInt("pushTime", mPushViewTime);
                editor.commit();
                mPushVideoText.setText(mPushViewTimes[selectId]);
                break;
            case 138://预录时间
                mPrePlaybackViewTime = selectId;
                editor.putInt("prePlaybackTime", mPrePlaybackViewTime);
                editor.commit();
                mPrePlaybackText.setText(mPrePlaybackViewTimes[selectId]);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and no data, and returns true so the default back handling
        // does not also run. The event argument is never read here, which lets the title button
        // pass null.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            mActivity.setResult(RESULT_OK, null);
            mActivity.finish();
            // Plays the reverse slide for this exit, so it is called right after finish.
            overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Closes any showing progress dialog before the activity goes away.
        dismissDialog();
        super.onDestroy();
    }

    //获取数据
    private void initData() {
        SharedPreferences preference = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        // If a key is missing, the value falls back to PTZ 5, capture mode 0, push time 1 and
        // pre-playback 5.
        mConfig = preference.getInt("ptz", 5); 
        mCaptureMode = preference.getInt("captureMode", 0);
        mPushViewTime = preference.getInt("pushTime", 1);
        mPrePlaybackViewTime = preference.getInt("prePlaybackTime", 5);
        
        mCaptureModes = getResources().getStringArray(R.array.local_cfg_capture_mode); 
        mPushViewTimes = getResources().getStringArray(R.array.local_cfg_push_time);
        mPrePlaybackViewTimes = getResources().getStringArray(R.array.local_cfg_preplayback_time);
    }

	/**
     * 界面控件初始化
     */
    private void initUI(View rootView) {
    	ImageView leftImg = (ImageView) rootView.findViewById(R.id.title_left_image);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setBackgroundResource(R.drawable.title_back_btn_s);
		// The title button goes through onKeyDown, so it acts the same as the hardware back key.
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		TextView titleCenter = (TextView) rootView.findViewById(R.id.title_center);
		titleCenter.setText(R.string.fun_local_config);

		//云台
        mPTZLayout = (LinearLayout) rootView.findViewById(R.id.setting_ptz);
        mPTZText = (TextView) rootView.findViewById(R.id.setting_ptz_value);
        // The PTZ label shows the stored step as a number, for example 5, not an array entry.
        mPTZText.setText(String.valueOf(mConfig));
        mPTZLayout.setOnClickListener(this);
        //抓拍模式
        mCaptureLayout = (LinearLayout) rootView.findViewById(R.id.setting_capture_mode);
        mCaptureText = (TextView) rootView.findViewById(R.id.setting_capture_mode_value);
        mCaptureText.setText(mCaptureModes[mCaptureMode]);
        mCaptureLayout.setOnClickListener(this);
        //云推送查看时间
        String mType = UIUtility.getVersion(mActivity.getApplicationContext());
        mPushVideoLayout = (LinearLayout) rootView.findViewById(R.id.setting_push_time);
        mPushVideoText = (TextView) rootView.findViewById(R.id.setting_push_time_value);
        mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
        mPushVideoLayout.setOnClickListener(this);
        // The push-time row is fully set up but hidden unless UIUtility.getVersion returns "plus".
        if(!mType.equals("plus")){
        	mPushVideoLayout.setVisibility(View.GONE);
        }
        //预录时间
        mPrePlaybackLayout = (LinearLayout) rootView.findViewById(R.id.setting_preplayback_time);
        mPrePlaybackText = (TextView) rootView.findViewById(R.id.setting_preplayback_time_value);
        mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
        mPrePlaybackLayout.setOnClickListener(this);
    }

    
    
    // 关闭小菊花
    private void dismissDialog() {
        // Dismisses only when a dialog exists and is showing, then clears the reference so that
        // later calls do nothing.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

 

    /**
     * Builds the spinner input for one row: a title, the item labels, the current position as a
     * one-element list, and an event id that onActivityResult uses to find the row again.
     */
    private void gotoSpinner(int layoutId){
        String title = "";
        List<String> items = new ArrayList<String>();
        List<Integer> selectedId = new ArrayList<Integer>();
        int eventId = 0;
        switch (layoutId) {
        case R.id.setting_ptz:
            title = getString(R.string.local_cfg_ptz_step);
            // PTZ choices are the labels "1" to "8". The stored 1-based step becomes the 0-based
            // preselection, so step 5 selects index 4.
            for(int i = 0; i<8; i++){
                items.add(String.valueOf(i+1));
            }
            selectedId.add(mConfig-1);
            eventId = 132;
            break;
        case R.id.setting_capture_mode:
            title = getString(R.string.local_cfg_snapshot_mode);
            selectedId.add(mCaptureMode);
            items.addAll(Arrays.asList(mCaptureModes));
            eventId = 134;
            break;
        case R.id.setting_push_time:
            title = getString(R.string.local_cfg_push_time);
            selectedId.add(mPushViewTime);
            items.addAll(Arrays.asList(mPushViewTimes));
            eventId = 136;
            break;
        case R.id.setting_preplayback_time:
            title = getString(R.string.local_cfg_preplayback_time);
            selectedId.add(mPrePlaybackViewTime);
            items.addAll(Arrays.asList(mPrePlaybackViewTimes));
            eventId = 138;
            break;
        // onClick passes only the four row ids, so the click path never reaches this branch. If it
        // were reached, the title would stay empty and the event id would stay 0.
        default:
            break;
        }
        Intent intent = new Intent();
        intent.putExtra("title", title);
        // These casts hold because both lists were created as ArrayList above.
        intent.putStringArrayListExtra("item_titles", (ArrayList<String>) items);
        intent.putIntegerArrayListExtra("item_selected_ids", (ArrayList<Integer>) selectedId);
        intent.putExtra("eventId", eventId);
        intent.setClass(this, CommonSpinnerActivity.class);
        // Request code 118 must match the check in onActivityResult.
        startActivityForResult(intent, 118);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void onClick(View view) {
        // All four rows share this handler and pass their own view id to gotoSpinner.
        switch (view.getId()) {
            case R.id.setting_ptz:
            case R.id.setting_capture_mode:
            case R.id.setting_push_time:
            case R.id.setting_preplayback_time:
                gotoSpinner(view.getId());
                break;
            default:
                break;
        }
    }

}
