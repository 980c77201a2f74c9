/*
 * Shows and edits the video encoding settings of one device's first channel, for its main or extra
 * stream, and saves them together with the device's preview stream choice. The config and
 * capabilities come from the EncodeManager singleton at start-up and through its callbacks, which
 * reach this activity once onResume registers it. insertView turns the stored config and the
 * capability entry for the chosen stream into the shown values and pick lists. List choices go to
 * a spinner screen and return through onActivityResult. Encode type, resolution and frame rate
 * changes go through the manager behind a progress dialog; bit-rate control and quality are
 * written straight to the manager. Saving checks the typed bit rate, stores the preview type in
 * the device store, then sends the whole config and waits for onSetEncodeConfigEX.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BitStreamSettingActivity extends BaseActivity implements View.OnClickListener, EncodeManager.EncodeCallback{
	/**
	 * Current positions in the lists that gotoSpinner offers, so the spinner screen opens with the
	 * shown value already selected.
	 */
	private int mCurBitRateTypeIndex;
	private int mCurEncodeTypeIndex;
	private int mCurResolutionIndex;
	private int mCurQualityIndex;
	private int mCurFrameRateIndex;
	private View mBitRateLayout;
	private TextView mBitRateControlText;
	private View mBitRateControlLayout;
	private TextView mEncodeModeText;
	private TextView mQualityText;
	private TextView mFrameRateText;
	private ImageView mVideoCheckBox;
	private ImageView mAudioCheckBux;
	private TextView mResolutionText;
    private EditText mBitRatText;
	private TextView mChannelText;
	private TextView mMainTabView;
	private TextView mSubTabView;
	
	private View mChannelLayout;
	private View mEncodeModeLayout;
	private View mVideoLayout;
	private View mResolutionLayout;
	private View mFrameRateLayout;
	private View mQualityLayout;
	private EditText mChannelNameText;
	
	private Device mDevice;
	private Channel mChannel;
	/**
	 * Config and capabilities for the current channel; a null mEncodeInfo makes most edit and save
	 * actions return without doing anything.
	 */
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;
	
	private Spinner mPreviewSpinner;
	private TextView stream_type_text;
	/**
	 * Indexed by mStreamType, so 0 means main stream and 1 means extra stream.
	 */
	private String[] streamType = { "Main", "Extra" };
	private int mStreamType;
	
	private int mCurChannel = 0;
	/**
	 * Which stream tab is shown and edited; every update call to EncodeManager passes it to pick
	 * the target stream.
	 */
	private boolean mIsMain = false;
	/**
	 * Set while a save is in progress, so a second tap on save is ignored until
	 * onSetEncodeConfigEX clears it.
	 */
	private boolean mIsDialogShow = false;
	
	private List<String> mResolutionList=new ArrayList<String>();; 
	private List<Integer> mFrameRateList=new ArrayList<Integer>(); 
	private List<String> mEncodeTypeList=new ArrayList<String>();; 
	private List<String> mBitRateTypeList=new ArrayList<String>();; 
	private List<String> mQualityList=new ArrayList<String>(); 
	/**
	 * A device that cannot be resolved from the intent ends the activity before any view is bound,
	 * because getViewElement reads mDevice right away.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bit_stream_setting_layout);
		
		initData();
		if (mDevice == null) {
			finish();
			return;
		}
		getViewElement();
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	exit();
        	return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that config results are delivered to this activity.
		EncodeManager.instance().setCallback(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the channel chooser started by choseChannel; on success the config for
		// mCurChannel is fetched again, and the reply arrives in onGetEncodeConfig.
		if(requestCode == 100 && resultCode == RESULT_OK)
		{
			showProgressDialog(R.string.common_msg_get_cfg, false);
			EncodeManager.instance().getEncodeConfig(mDevice, mCurChannel);
		}else if (requestCode == 118 && resultCode == RESULT_OK) {
			// Request 118 is the spinner screen started by gotoSpinner; eventId tells which field
			// was being chosen, and only the first selected index is used.
			int eventId = data.getIntExtra("eventId", 0);
			int selectId = data.getIntegerArrayListExtra(
					"item_selected_ids").get(0);
			switch (eventId) {
			case 108:
				updateEncodeType(selectId);
				break;
			case 110:
				updateResolution(selectId);
				break;
			case 112:
				updateFramerate(selectId);
				break;
			case 114:
				updateBitRateControl(selectId);				
				break;
			case 116:
				updateQuality(selectId);
				break;
			default: break;
			
			}
		}
	}
	
	private void exit()
	{	
		// Releases the manager's state before leaving; the result is always cancelled, because
		// saving happens on this screen and does not depend on how it is closed.
		EncodeManager.instance().unInit();
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}
	private void initData()
	{
		Intent intent = getIntent();
		int deviceId = intent.getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
		if(mDevice == null)
		{
			return;
		}
		List<Channel> channelList = ChannelManager.instance().getChannelsByDid(deviceId);
		// Only the device's first channel is edited, and its play number is the channel index sent
		// to EncodeManager.
		mChannel = channelList.get(0);
		mCurChannel = mChannel.getPlayNum();
		
		mStreamType = mDevice.getPreviewType();
		Log.e("mStreamType=", "" + mStreamType);
		// Preview type 0 selects the main tab and 1 selects the extra tab; any other value leaves
		// mIsMain at its default of false.
		if (mStreamType == 0) {
			mIsMain = true;
		}
		if (mStreamType == 1) {
			mIsMain = false;
		}
		
		// Takes whatever config and capabilities the manager holds right now; if it has none,
		// insertView clears the view.
		mEncodeInfo = EncodeManager.instance().getEncodeInfo();
		mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
		// The full list of bit-rate control types; insertView may later cut it down to its first
		// entry for MJPEG.
		mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
		mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
		
	}
	private void getViewElement()
	{
		TextView centerTitle = (TextView)findViewById(R.id.title_center);
		centerTitle.setText(mDevice.getDeviceName());
		
		ImageView leftBtn = (ImageView)findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_btn_back);
		leftBtn.setOnClickListener(this);
		
		ImageView rightBtn = (ImageView)findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_save_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		mChannelLayout = findViewById(R.id.channel_lable);
		mChannelText = (TextView)findViewById(R.id.channel_text);
		mChannelNameText = (EditText)findViewById(R.id.channel_name_text);
		mChannelNameText.clearFocus();
		mMainTabView = (TextView)findViewById(R.id.tab_main);
		mSubTabView = (TextView)findViewById(R.id.tab_sub);
		
		mEncodeModeLayout = findViewById(R.id.encode_mode_lable);
		mEncodeModeText = (TextView)findViewById(R.id.encode_mode_text);
		mVideoCheckBox = (ImageView)findViewById(R.id.video_enable_btn);
		mAudioCheckBux = (ImageView)findViewById(R.id.audio_enable_btn);
		
		mResolutionLayout = findViewById(R.id.resolution_lable);
		mResolutionText = (TextView)findViewById(R.id.resolution_text);
		
		mFrameRateLayout = findViewById(R.id.framerate_lable);
		mFrameRateText = (TextView)findViewById(R.id.framerate_text);
		
		mBitRateControlLayout = findViewById(R.id.bitrate_control_lable);
		mBitRateControlText = (TextView)findViewById(R.id.bitrate_control_text);
		
		mQualityLayout = findViewById(R.id.quality_lable);
		mQualityText = (TextView)findViewById(R.id.quality_text);
		
		mBitRateLayout = findViewById(R.id.bitrate_lable);
		mBitRatText = (EditText)findViewById(R.id.bitrate_text);
		mVideoLayout = findViewById(R.id.video_enable_lable);
		
		stream_type_text = (TextView) findViewById(R.id.stream_type_text);
		mPreviewSpinner = (Spinner) findViewById(R.id.spinner_stream_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, streamType);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPreviewSpinner.setAdapter(adapter);
		// Spinner and label both start from the device's saved preview type.
		mPreviewSpinner.setSelection(mStreamType);
		
		stream_type_text.setText(streamType[mStreamType]);
		
		RelativeLayout rlstream_type = (RelativeLayout) findViewById(R.id.stream_type);
		
		rlstream_type.setOnClickListener(this);
		
		mChannelLayout.setOnClickListener(this);
		mMainTabView.setOnClickListener(this);
		mSubTabView.setOnClickListener(this);
		mEncodeModeLayout.setOnClickListener(this);
		mVideoCheckBox.setOnClickListener(this);
		mAudioCheckBux.setOnClickListener(this);
		mResolutionLayout.setOnClickListener(this);
		mFrameRateLayout.setOnClickListener(this);
		mBitRateControlLayout.setOnClickListener(this);
		mQualityLayout.setOnClickListener(this);
		// The first draw uses channel 0; insertView ignores its channel argument and always reads
		// entry 0 of the stream arrays.
		insertView(mIsMain, 0);
	
	}
	/**
	 * Called when there is no usable config. Nulling mEncodeInfo turns the later edit, tab and
	 * save handlers into no-ops. The quality and bit-rate type lists are left unchanged.
	 */
	private void clesrView()
	{
		mEncodeInfo = null;
		mEncodeTypeList.clear();
		mEncodeModeText.setText("");
		mVideoCheckBox.setSelected(false);
		mAudioCheckBux.setSelected(false);
		mResolutionList.clear();
		mResolutionText.setText("");
		mFrameRateList.clear();
		mFrameRateText.setText("");
		mBitRatText.setText("");;
		
		Toast.makeText(this, getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Fills every field from the stream option and capability entry of the chosen stream, and
	 * resets the index of each list so the spinners open on the current value.
	 */
	private void insertView(boolean isMain, int channel) {
		if (mEncodeInfo == null) {
			clesrView();
			return;
		}

		CFG_VIDEOENC_OPT encodeOption;
		EncodeCapOption encodeCapOption;

		if (isMain) {
			// The video enable row is hidden for the main stream and shown only for the extra
			// stream.
			mVideoLayout.setVisibility(View.GONE);

			encodeOption = mEncodeInfo.stuMainStream[0];
			encodeCapOption = mEncodeCapabilities.mainFormat[0];

			mMainTabView.setSelected(true);
			mSubTabView.setSelected(false);

			mIsMain = true;

		} else {
			mVideoLayout.setVisibility(View.VISIBLE);
			encodeOption = mEncodeInfo.stuExtraStream[0];
			encodeCapOption = mEncodeCapabilities.extraFormat[0];

			mMainTabView.setSelected(false);
			mSubTabView.setSelected(true);
			mIsMain = false;

		}

		// 2 编码方式
		mEncodeTypeList = encodeCapOption.VideoCompressionTypes;
		// The encode name is looked up by the compression enum in the capability list; if it is
		// not found, the text stays empty and mCurEncodeTypeIndex keeps its old value.
		String encode1 = "";
		if (mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[encodeOption.stuVideoFormat.emCompression])) {
			int int1 = mEncodeTypeList
					.indexOf(LocalConfigCapUtil.ECNAME[encodeOption.stuVideoFormat.emCompression]);
			encode1 = mEncodeTypeList.get(int1);
			mCurEncodeTypeIndex = int1;
		}
		// For H.264 (or no match), prefer the profile-specific name when the profile is set
		if ((encode1.equals("") || encode1.equals("H.264"))
				&& encodeOption.stuVideoFormat.abProfile) {
			// emProfile is one-based, so a profile of 1 looks up MODEPROFILE[0]; when found, the
			// profile name replaces plain H.264 as the shown encode type.
			if (mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[encodeOption.stuVideoFormat.emProfile - 1])) {
				int int1 = mEncodeTypeList
						.indexOf(LocalConfigCapUtil.MODEPROFILE[encodeOption.stuVideoFormat.emProfile - 1]);
				encode1 = mEncodeTypeList.get(int1);
				mCurEncodeTypeIndex = int1;

			}
		}
		// Audio can only be on when video is on, so turning off video also clears and locks the
		// audio toggle.
		mEncodeModeText.setText(encode1);

		// 3 视频
		mVideoCheckBox.setSelected(encodeOption.bVideoEnable);

		// 4音频
		if (encodeOption.bVideoEnable == false) {
			mAudioCheckBux.setSelected(false);
			mAudioCheckBux.setEnabled(false);
		} else {
			mAudioCheckBux.setSelected(encodeOption.bAudioEnable);
			mAudioCheckBux.setEnabled(true);
		}

		// 5分辨率
		mResolutionList = encodeCapOption.VideoResolutionTypes;
		// The device's width and height become a resolution label; if no capability entry matches
		// that label, the first entry is shown.
		String resolution = ResolutionTransform.getImageSizeStr(encodeOption.stuVideoFormat.nWidth,
				encodeOption.stuVideoFormat.nHeight);

		mCurResolutionIndex = 0;
		for (int i = 0; i < mResolutionList.size(); i++) {
			if (mResolutionList.get(i).equals(resolution)) {
				mCurResolutionIndex = i;
				break;
			}
		}
		mResolutionText.setText(mResolutionList.get(mCurResolutionIndex));

		// 6帧率
		mFrameRateList.clear();

		// Offers frame rates from 1 up to FPSMax. A stored rate above the maximum is shown as the
		// maximum, for example 30 with FPSMax 25 shows 25 at index 24.
		int tFrame = encodeCapOption.FPSMax;
		for (int i = 1; i <= tFrame; i++) {
			mFrameRateList.add(i);
		}

		int curFrameInt = (int) encodeOption.stuVideoFormat.nFrameRate;
		if (curFrameInt > tFrame) {
			curFrameInt = tFrame;
		}
		mCurFrameRateIndex = curFrameInt - 1;
		mFrameRateText.setText(String.valueOf(curFrameInt));

		// 7位率类型
		

		mCurBitRateTypeIndex = encodeOption.stuVideoFormat.emBitRateControl;

		// MJPEG offers only the first bit-rate control type and forces index 0, whatever the
		// device stored.
		if (encode1.equals("MJPEG")) {
			setQualiyEnable(false);
			mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type)[0]);
			mCurBitRateTypeIndex = 0;
		}else {
			setQualiyEnable(true);
			mBitRateTypeList = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
		}

		// Index 0 hides the quality row; it is checked after the MJPEG branch, which may have
		// shown it again.
		if (mCurBitRateTypeIndex == 0) {
			setQualiyEnable(false);
		} 
		mBitRateControlText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));

		// 8画质
		mCurQualityIndex = encodeOption.stuVideoFormat.emImageQuality - 1;
		// emImageQuality is one-based and is clamped into the quality list, so a stored 0 gives
		// index -1, which is raised to 0.
		int curQualityInt = mCurQualityIndex;
		if (curQualityInt > (mQualityList.size() - 1)) {
			curQualityInt = mQualityList.size() - 1;
		}
		if (curQualityInt < 0) {
			curQualityInt = 0;
		}
		mCurQualityIndex = curQualityInt;
		mQualityText.setText(mQualityList.get(mCurQualityIndex));
		// The device's bit rate is clamped into the capability range only for display, for example
		// 10000 with a maximum of 8192 shows 8192; the stored config is changed only when
		// validBitRate succeeds.
		int bitInt = encodeOption.stuVideoFormat.nBitRate;

		int min = encodeCapOption.BitRateMin;
		int max = encodeCapOption.BitRateMax;

		if (bitInt < min) {
			bitInt = min;
		}
		if (bitInt > max) {
			bitInt = max;
		}

		mBitRatText.setText(String.valueOf(bitInt));
	}
	
	private void setQualiyEnable(boolean enable)
	{
		if(enable == false)
		{
			mQualityLayout.setVisibility(View.GONE);
		}else if (enable == true)
		{
			mQualityLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Shows a progress dialog and passes the chosen name to the manager; the dialog stays up until
	 * a callback into this activity hides it.
	 */
	private void updateEncodeType(int curId)
	{
		showProgressDialog(R.string.common_msg_get_cfg, false);
		String encodeType = mEncodeTypeList.get(curId);
		EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, encodeType);
	}
	private void updateResolution(int curId)
	{
		showProgressDialog(R.string.common_msg_get_cfg, false);
		String resolution = mResolutionList.get(curId);
		EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, resolution);
	}
	private void updateFramerate(int curId)
	{
		showProgressDialog(R.string.common_msg_get_cfg, false);
		int framerate = mFrameRateList.get(curId);
		EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain, framerate);
		
	}
	/**
	 * Applied locally with no dialog: the manager stores the index, the label updates, and the
	 * quality row is shown only for indices other than 0, the same rule insertView uses.
	 */
	private void updateBitRateControl(int curId) {
		mCurBitRateTypeIndex = curId;
		EncodeManager.instance().updateBitRateControl(mIsMain, curId);
		mBitRateControlText.setText(mBitRateTypeList.get(curId));

		if (curId == 0) {
			setQualiyEnable(false);
		} else {
			setQualiyEnable(true);
		}
	}
	
	private void updateQuality(int curId) {
		mCurQualityIndex = curId;
		EncodeManager.instance().updateQuality(mIsMain, curId);
		mQualityText.setText(mQualityList.get(curId));
	}
	
	
	/**
	 * Opens the channel chooser with the current channel marked; its result is handled under
	 * request code 100.
	 */
	private void choseChannel()
	{
		Intent intent = new Intent();
		intent.putExtra("type", 100);
		int[] channelIds = {mCurChannel};
		intent.putExtra("usefulChannel", channelIds);
		intent.setClass(BitStreamSettingActivity.this, ChannelChooseActivity.class);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}
	/**
	 * Before switching, the typed bit rate is checked and stored for the stream being left, so an
	 * out-of-range value keeps the user on the current tab.
	 */
	private void setTabChanged()
	{
		if(mEncodeInfo == null)
		{
			return;
		}
		if (!validBitRate(mIsMain)) {
			return;
		} else {
			validBitRate(mIsMain);
		}
		mIsMain = !mIsMain;
		insertView(mIsMain, mCurChannel);
	}
	
	/**
	 * Returns false with a hint and focus on the field when the text is blank, not a number, or
	 * outside BitRateMin..BitRateMax. It also returns false, with no message, when the config or
	 * capabilities are missing. On success it writes the value into the manager's config for
	 * mIsMain.
	 */
	private boolean validBitRate(Boolean isMain) {
		
		if (mBitRatText.getText().toString() == null || mBitRatText.getText().toString().trim().length() <= 0 ) {
			showToast(getString(R.string.remote_chn_bit_rate_not_null));
			mBitRatText.requestFocus();
			return false;
		}
		
		if (mEncodeCapabilities == null || mEncodeInfo == null) {
			return  false;
		}
		EncodeCapOption encodeCapOption;
		if(isMain)
		{
			encodeCapOption = mEncodeCapabilities.mainFormat[0];
		}else 
		{
			encodeCapOption = mEncodeCapabilities.extraFormat[0];
		}
		if (mBitRateLayout.getVisibility() == View.GONE) {
			return true;
		}

		int curBitRate = 0;
		try {
			curBitRate = Integer.valueOf(mBitRatText.getText().toString().trim());
		} catch (Exception e) {
			showToast(ErrorHelper.getError(20001, this));
			mBitRatText.requestFocus();
			return false;
		}
		int min = encodeCapOption.BitRateMin;
		int max = encodeCapOption.BitRateMax;

		// With a range of 32 to 8192 and 10000 typed, the toast reads the range text followed by
		// "32~8192".
		String bitNotice = getString(R.string.remote_chn_bit_rate_range) + " "
				+ min + "~" + max;
		if (curBitRate > max || curBitRate < min) {
			showToast(bitNotice);
			mBitRatText.requestFocus();
			return false;
		}
		EncodeManager.instance().updateBitRate(mIsMain, curBitRate);
		return true;
	}
	/**
	 * Rejects a blank name, a name that UIUtility.stringFilter refuses, or a trimmed name longer
	 * than 64 bytes in UTF-8, which multi-byte characters reach with fewer than 64 characters.
	 */
	private boolean validChannelName()
	{
		if(mChannelNameText.getText().toString() == null || mChannelNameText.getText().toString().trim().length() <= 0)
		{
			showToast(R.string.remote_chn_chn_name_null);
			mChannelNameText.requestFocus();
			return false;
		}
		
		  try {
			if(!UIUtility.stringFilter(mChannelNameText.getText().toString())) {
					showToast(R.string.common_name_invalid);
					mChannelNameText.requestFocus();
					return false;
				}
			if (mChannelNameText.getText().toString().trim()
					.getBytes("utf-8").length > 64) {
				showToast(R.string.remote_chn_chn_name_too_long);
				mChannelNameText.requestFocus();
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}
	private void updateVideoEnable()
	{
		if(mEncodeInfo == null)
		{
			return;
		}
		// Toggles the shown state and sends it to the manager. Turning video back on re-enables
		// the audio toggle but leaves it off.
		boolean enable = !mVideoCheckBox.isSelected();
		mVideoCheckBox.setSelected(enable);
		if(!enable)
		{
			mAudioCheckBux.setSelected(false);
			mAudioCheckBux.setEnabled(false);
		}else 
		{
			mAudioCheckBux.setEnabled(true);
		}
		EncodeManager.instance().updateVideoEnable(mIsMain, enable);
	}
	private void updateAudioEnable()
	{
		if(mEncodeInfo == null)
		{
			return;
		}
		boolean enable = !mAudioCheckBux.isSelected();
		mAudioCheckBux.setSelected(enable);
		EncodeManager.instance().updateAudioEnable(mIsMain, enable);
	}
	
	/**
	 * Builds the titles and the one pre-selected index for the tapped field, tags them with an
	 * event id from 108 to 116, and starts the spinner screen; the pick comes back under request
	 * 118.
	 */
	private void gotoSpinner(int id)
	{
		if(mEncodeInfo == null)
		{
			return;
		}
		 int event_type=0;  
		ArrayList<String> list=new ArrayList<String>(); 
		 ArrayList<Integer> selectedIds=new ArrayList<Integer>();
		 
		switch (id) {
		case R.id.encode_mode_lable:
			selectedIds.add(Integer.valueOf(mCurEncodeTypeIndex));
            list.addAll(mEncodeTypeList);
            event_type=108;	
			break;
		case R.id.resolution_lable:
			selectedIds.add(Integer.valueOf(mCurResolutionIndex));
            list.addAll(mResolutionList);
            event_type=110;
            break;
		case R.id.framerate_lable:
			selectedIds.add(Integer.valueOf(mCurFrameRateIndex));
			List<String> frameList = new ArrayList<String>();
			// Frame rates are held as integers, but the spinner screen takes strings, so they are
			// converted here.
			for (Integer string : mFrameRateList) {
				frameList.add(String.valueOf(string));
			}
            list.addAll(frameList);
            event_type=112;
            break;
            
		case  R.id.bitrate_control_lable :
			selectedIds.add(mCurBitRateTypeIndex);
            list.addAll(mBitRateTypeList);
            event_type=114;	
			break;
		case  R.id.quality_lable :
			selectedIds.add(mCurQualityIndex);
            list.addAll(mQualityList);
            event_type=116;	
			break;

		default:
			break;
		}
		
		Intent intent = new Intent();
		intent.putStringArrayListExtra(
				"item_titles", list);
		intent.putIntegerArrayListExtra(
				"item_selected_ids", selectedIds);
		intent.putExtra("eventId", event_type);
		intent.setClass(this, CommonSpinnerActivity.class);
		startActivityForResult(intent, 118);
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exit();
			break;
			
		case R.id.title_right_image:
			// Ignores further taps on save while one save is still waiting for its callback.
			if(mIsDialogShow)//如果被弹出，就直接返回，不在执行保存参数
			{
				return;
			}
			if(mEncodeInfo == null)
			{
				return;
			}
			// The bit rate must pass validation first, because the check also writes the value
			// into the config that is about to be sent.
			if (!validBitRate(mIsMain)) {
				return;
			} else {
				validBitRate(mIsMain);
			}
			mIsDialogShow = true;
			showProgressDialog(R.string.common_msg_save_cfg, false);
			// The preview stream chosen in the dialog is saved only here, to the local device
			// record, before the encode config goes to the device.
			mDevice.setPreviewType(mStreamType);
			boolean uDeivce =  DeviceManager.instance().updateDevice(mDevice);
			Log.e("保存 mStreamType=", "" + mStreamType + uDeivce);
			// Sends the whole config held in mEncodeInfo, with the channel's play number and its
			// trimmed name; onSetEncodeConfigEX reports the result.
			EncodeManager.instance().setEncodeConfigEX(mDevice, mChannel.getPlayNum(), mChannel.getName().trim(), mEncodeInfo);
			break;
		case R.id.stream_type:
			showStreamType();
			break;
		case R.id.channel_lable:
			choseChannel();
			break;
		case R.id.tab_main:
			// A tab tap only acts when it selects the other stream.
			if (!mIsMain) {
				setTabChanged();
			}
			break;
			
		case R.id.tab_sub:
			if (mIsMain) {
				setTabChanged();
			}
			break;
			
		case R.id.encode_mode_lable:
		case R.id.resolution_lable:
        case R.id.framerate_lable:
        case R.id.bitrate_control_lable :
        case R.id.quality_lable :
        	gotoSpinner(v.getId());
			break;
		case R.id.video_enable_btn:
			updateVideoEnable();
			break;
		case R.id.audio_enable_btn:
			updateAudioEnable();
		    break;
		default:
			break;
		}
	}
	private AlertDialog streamTypeDialog;
	/**
	 * The dialog is built once and reused. A choice changes only mStreamType and its label; it is
	 * saved later by the save button.
	 */
	private void showStreamType() {
		if (streamTypeDialog == null) {
			streamTypeDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.fun_preview)
					.setSingleChoiceItems(streamType, mStreamType,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mStreamType = which;
									stream_type_text.setText(streamType[which]);
									dialog.dismiss();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).show();
		} else {
			streamTypeDialog.show();
		}
	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCapability, VideoStandar videoStandar) {
		
		// Once the activity is finishing, only the progress dialog is closed and the result is
		// dropped.
		if (isFinishing()) {
			hindProgressDialog();
			return;
		}
		// The returned config is kept even on failure, but clesrView nulls mEncodeInfo right
		// after, so edits stay disabled until a fetch succeeds.
		mEncodeInfo = encodeInfo;
		mEncodeCapabilities = encodeCapability;
		if(result == 0)
		{
			insertView(mIsMain, mCurChannel);
		}else 
		{
			clesrView();
			showToast(ErrorHelper.getError(20003, this));
		}
		hindProgressDialog();
	}

	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo,
			EncodeCapabilities encodeCapability,
			VideoStandar videoStandar, ArrayList<String> analogAlart) {
		
	}

	@Override
	public void onSetEncodeConfig(int result) {
		
	}

	@Override
	public void onSetEncodeConfigEX(int result) {
		// The dialog is hidden before the finishing check so that it never stays open.
		// mIsDialogShow is reset only when the activity is still active.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}
		if(result == 0)
		{
			showToast(R.string.common_msg_save_cfg_success);
			
		}else
		{
			// This one result code gets a no-permission message; every other non-zero result gets
			// the generic save error.
			if( result == -2147483623)
			{
				showToast(getString(R.string.common_msg_no_permission)+"," +ErrorHelper.getError(20003, this));
			}else 
			{
				showToast(ErrorHelper.getError(20004, this));
			}
		}
		mIsDialogShow = false;//保存完毕，执行完毕，置回false
	}
}
