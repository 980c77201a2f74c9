/*
 * Offers the same four local settings as a fragment, with the same "dss_config" preference keys,
 * string arrays, spinner request code 118 and event ids 132 to 138. onCreate keeps the host
 * activity and runs initData, so the saved values and label arrays are ready when onCreateView
 * inflates the layout and initUI fills it. Row taps go through onClick and gotoSpinner to
 * CommonSpinnerActivity, and onActivityResult saves the returned position and updates the matching
 * label. Unlike the activity, the title button opens the left main menu instead of going back.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalSettingFragment extends BaseFragment implements OnClickListener {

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
	private String[] mCaptureModes;
	private String[] mPushViewTimes;
	private String[] mPrePlaybackViewTimes;
	private Activity mActivity;
	private ProgressDialog mProgressDialog;

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.setRequestedOrientation(false);
		super.onCreate(icicle);
		// mActivity must be set before initData, which reads preferences through it.
		mActivity = getActivity();
		initData();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment framework attaches the returned view itself.
    	View rootView = inflater.inflate(R.layout.setting_layout, container, false);
    	initUI(rootView);
        return rootView;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 118 is the request code gotoSpinner uses, so any other result is ignored, and so is a
		// cancelled spinner (no data).
		if (requestCode != 118 || resultCode != Activity.RESULT_OK) {
			return;
		}
		// Each case writes one key and commits it synchronously before updating its label.
		SharedPreferences.Editor editor = mActivity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE).edit();
		int eventId = data.getIntExtra("eventId", 0);
		// The first element of item_selected_ids is the chosen 0-based position.
		int selectId = data.getIntegerArrayListExtra("item_selected_ids")
				.get(0);
		switch (eventId) {
		case 132:// 云台
			// PTZ is stored 1-based: choosing index 2 saves and shows 3.
			mConfig = selectId + 1;
			editor.putInt("ptz", mConfig);
			editor.commit();
			mPTZText.setText(String.valueOf(mConfig));
			break;
		case 134:// 抓拍模式
			mCaptureMode = selectId;
			editor.putInt("captureMode", mCaptureMode);
			editor.commit();
			// The other settings keep the raw position and show that entry of the matching array,
			// so the position must lie within the array.
			mCaptureText.setText(mCaptureModes[selectId]);
			break;
		case 136:// 推送查看时间
			mPushViewTime = selectId;
			editor.putInt("pushTime", mPushViewTime);
			editor.commit();
			mPushVideoText.setText(mPushViewTimes[selectId]);
			break;
		case 138:// 预录时间
			mPrePlaybackViewTime = selectId;
			editor.putInt("prePlaybackTime", mPrePlaybackViewTime);
			editor.commit();
			mPrePlaybackText.setText(mPrePlaybackViewTimes[selectId]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	// 获取数据
	private void initData() {
		SharedPreferences preference = mActivity.getSharedPreferences(
				"dss_config", Context.MODE_PRIVATE);
		// When a key is absent, the defaults are PTZ 5, capture mode 0, push time 1 and
		// pre-playback 5. These replace the field initializers before initUI reads them.
		mConfig = preference.getInt("ptz", 5);
		mCaptureMode = preference.getInt("captureMode", 0);
		mPushViewTime = preference.getInt("pushTime", 1);
		mPrePlaybackViewTime = preference.getInt("prePlaybackTime", 5);

		mCaptureModes = getResources().getStringArray(
				R.array.local_cfg_capture_mode);
		mPushViewTimes = getResources().getStringArray(
				R.array.local_cfg_push_time);
		mPrePlaybackViewTimes = getResources().getStringArray(
				R.array.local_cfg_preplayback_time);
	}

	/**
	 * 界面控件初始化
	 */
	private void initUI(View rootView) {
		ImageView leftImg = (ImageView) rootView.findViewById(R.id.title_left_image);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title button opens the main menu through UIUtility instead of leaving the
				// screen.
				UIUtility.showLeftMainMenu(LocalSettingFragment.this);
			}
		});
		TextView titleCenter = (TextView) rootView.findViewById(R.id.title_center);
		titleCenter.setText(R.string.fun_local_config);

		// 云台
		mPTZLayout = (LinearLayout) rootView.findViewById(R.id.setting_ptz);
		mPTZText = (TextView) rootView.findViewById(R.id.setting_ptz_value);
		// The PTZ label is the numeric step itself, not an array entry.
		mPTZText.setText(String.valueOf(mConfig));
		mPTZLayout.setOnClickListener(this);
		// 抓拍模式
		mCaptureLayout = (LinearLayout) rootView
				.findViewById(R.id.setting_capture_mode);
		mCaptureText = (TextView) rootView
				.findViewById(R.id.setting_capture_mode_value);
		mCaptureText.setText(mCaptureModes[mCaptureMode]);
		mCaptureLayout.setOnClickListener(this);
		// 云推送查看时间
		String mType = UIUtility.getVersion(mActivity.getApplicationContext());
		mPushVideoLayout = (LinearLayout) rootView
				.findViewById(R.id.setting_push_time);
		mPushVideoText = (TextView) rootView
				.findViewById(R.id.setting_push_time_value);
		mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
		mPushVideoLayout.setOnClickListener(this);
		// The push-time row is hidden unless the app version string is "plus", though its label
		// and listener are still set.
		if (!mType.equals("plus")) {
			mPushVideoLayout.setVisibility(View.GONE);
		}
		// 预录时间
		mPrePlaybackLayout = (LinearLayout) rootView.findViewById(R.id.setting_preplayback_time);
		mPrePlaybackText = (TextView) rootView.findViewById(R.id.setting_preplayback_time_value);
		mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
		mPrePlaybackLayout.setOnClickListener(this);
	}

	// 关闭小菊花
	private void dismissDialog() {
		// Dismisses only a dialog that exists and is showing, then drops the reference.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Packs one row's title, labels, current position and event id into the intent for
	 * CommonSpinnerActivity.
	 */
	private void gotoSpinner(int layoutId) {
		String title = "";
		List<String> items = new ArrayList<String>();
		List<Integer> selectedId = new ArrayList<Integer>();
		int eventId = 0;
		switch (layoutId) {
		case R.id.setting_ptz:
			title = getString(R.string.local_cfg_ptz_step);
			// The labels run from "1" to "8", so a stored step of 5 becomes preselected index 4.
			for (int i = 0; i < 8; i++) {
				items.add(String.valueOf(i + 1));
			}
			selectedId.add(mConfig - 1);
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
		default:
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("title", title);
		// The casts hold because both lists are built as ArrayList above.
		intent.putStringArrayListExtra("item_titles", (ArrayList<String>) items);
		intent.putIntegerArrayListExtra("item_selected_ids",
				(ArrayList<Integer>) selectedId);
		intent.putExtra("eventId", eventId);
		intent.setClass(getActivity(), CommonSpinnerActivity.class);
		// Calling the fragment's own startActivityForResult routes the result to this fragment's
		// onActivityResult.
		startActivityForResult(intent, 118);
	}

	@Override
	public void onClick(View view) {
		// Only the four setting rows open the spinner; clicks on any other view are ignored.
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
