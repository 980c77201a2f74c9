/*
 * Keeps one editable encode config (mEncodeInfo) and its capabilities, both taken from
 * EncodeManager's singleton, and redraws every row from them in insertView whenever the tab, the
 * channel or those objects change. Each row remembers its current value as an index into its
 * choice list, so the chooser can preselect it and onChoice can map a picked index back to a
 * value. Requests to EncodeManager answer later through the EncodeCallback methods, which hide the
 * progress dialog first and drop the answer once the screen is finishing. A null mEncodeInfo marks
 * a failed load and blocks editing and saving until a later load succeeds.
 */
package com.mm.android.direct.remoteconfig.encode;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.gdmssphone.ChannelChooseActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edits the encoding of one device channel at a time: its name, and per main or extra stream the
 * compression, resolution, frame rate, bit-rate control, quality, bit rate and video/audio. It
 * starts on what EncodeManager fetched for channel 0 (the caller's getEncodeConfigEx); another
 * channel, chosen in ChannelChooseActivity, is fetched again. The rows' choices come from
 * CommonSpinnerActivity, as in BitStreamSettingActivity. Compression, resolution and frame rate
 * ask EncodeManager for the choices that fit (onGetEncodeConfig); the others change its copies at
 * once. Save writes the streams and the name to the device (setEncodeConfigEX).
 */
public class ChannelConfigActivity extends BaseActivity implements View.OnClickListener, EncodeManager.EncodeCallback {
	/**
	 * Request codes that onActivityResult uses to tell the channel chooser apart from the row
	 * chooser.
	 */
	private static final int CHANNEL_CHOOSE = 100;
	private static final int SPINNER = 118;

	/**
	 * Null when the "deviceId" extra finds no device; save and channel choice then do nothing.
	 */
	private Device mDevice;
	/**
	 * Names indexed by channel number; the list may be shorter than the channel count, and
	 * showChannelName then falls back to a numbered label.
	 */
	private ArrayList<String> mChannelNames;
	/** The device channel edited (0-based), as the caller fetched it first. */
	private int mCurChannel = 0;
	/**
	 * True while the main-stream tab is shown; it picks the stream that getOption and getCapOption
	 * read and that the EncodeManager update calls change.
	 */
	private boolean mIsMain = true;
	/**
	 * Set by save and cleared in onSetEncodeConfigEX, so a second tap on save sends nothing while
	 * a write is pending.
	 */
	private boolean mIsSaving = false;

	/**
	 * Null after a failed load, which turns save, tab switching, the choice rows and the two
	 * switches into no-ops.
	 */
	private CFG_ENCODE_INFO mEncodeInfo;
	private EncodeCapabilities mEncodeCapabilities;

	private TextView mChannelText;
	private EditText mChannelNameText;
	private TextView mMainTabView;
	private TextView mSubTabView;
	private TextView mEncodeModeText;
	private ImageView mVideoCheckBox;
	private ImageView mAudioCheckBox;
	private View mVideoLayout;
	private TextView mResolutionText;
	private TextView mFrameRateText;
	private TextView mBitRateControlText;
	private View mQualityLayout;
	private TextView mQualityText;
	private EditText mBitRateText;

	/**
	 * Position of each row's shown value in its list, passed to CommonSpinnerActivity as the
	 * preselected entry.
	 */
	private int mCurEncodeTypeIndex;
	private int mCurResolutionIndex;
	private int mCurFrameRateIndex;
	private int mCurBitRateTypeIndex;
	private int mCurQualityIndex;

	/**
	 * Lists behind the choice rows; insertView rebuilds all of them except the quality list from
	 * the current stream's capabilities and resources.
	 */
	private List<String> mEncodeTypeList = new ArrayList<String>();
	private List<String> mResolutionList = new ArrayList<String>();
	private List<String> mFrameRateList = new ArrayList<String>();
	private List<String> mBitRateTypeList = new ArrayList<String>();
	private List<String> mQualityList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_config);
		// Data first, because getViewElement ends by drawing the rows from mEncodeInfo and the
		// channel names.
		initData();
		getViewElement();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One callback slot: taken back on every resume, as the other encode screens do.
		EncodeManager.instance().setCallback(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// Unsaved edits are dropped with the manager's copies.
		EncodeManager.instance().unInit();
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	private void initData() {
		Intent intent = getIntent();
		mDevice = DeviceManager.instance().getDeviceByID(intent.getIntExtra("deviceId", -1));
		mChannelNames = intent.getStringArrayListExtra("channelNames");
		if (mChannelNames == null) {
			mChannelNames = new ArrayList<String>();
		}
		// Both are what EncodeManager already holds for channel 0; if either is null, insertView
		// clears the screen instead.
		mEncodeInfo = EncodeManager.instance().getEncodeInfo();
		mEncodeCapabilities = EncodeManager.instance().getEncodeCapabilities();
		// Quality names start at index 0, while the config's emImageQuality counts from 1 (see
		// insertView).
		mQualityList = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));
	}

	private void getViewElement() {
		TextView centerTitle = (TextView) findViewById(R.id.title_center);
		centerTitle.setText(mDevice == null ? "" : mDevice.getDeviceName());
		ImageView leftBtn = (ImageView) findViewById(R.id.title_left_image);
		leftBtn.setBackgroundResource(R.drawable.title_btn_back);
		leftBtn.setOnClickListener(this);
		ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_save_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		mChannelText = (TextView) findViewById(R.id.channel_text);
		mChannelNameText = (EditText) findViewById(R.id.channel_name_text);
		mMainTabView = (TextView) findViewById(R.id.tab_main);
		mSubTabView = (TextView) findViewById(R.id.tab_sub);
		mEncodeModeText = (TextView) findViewById(R.id.encode_mode_text);
		mVideoCheckBox = (ImageView) findViewById(R.id.video_enable_btn);
		mAudioCheckBox = (ImageView) findViewById(R.id.audio_enable_btn);
		mVideoLayout = findViewById(R.id.video_enable_lable);
		mResolutionText = (TextView) findViewById(R.id.resolution_text);
		mFrameRateText = (TextView) findViewById(R.id.framerate_text);
		mBitRateControlText = (TextView) findViewById(R.id.bitrate_control_text);
		mQualityLayout = findViewById(R.id.quality_lable);
		mQualityText = (TextView) findViewById(R.id.quality_text);
		mBitRateText = (EditText) findViewById(R.id.bitrate_text);

		findViewById(R.id.channel_lable).setOnClickListener(this);
		mMainTabView.setOnClickListener(this);
		mSubTabView.setOnClickListener(this);
		findViewById(R.id.encode_mode_lable).setOnClickListener(this);
		findViewById(R.id.resolution_lable).setOnClickListener(this);
		findViewById(R.id.framerate_lable).setOnClickListener(this);
		findViewById(R.id.bitrate_control_lable).setOnClickListener(this);
		mQualityLayout.setOnClickListener(this);
		mVideoCheckBox.setOnClickListener(this);
		mAudioCheckBox.setOnClickListener(this);

		showChannelName();
		insertView();
	}

	private void showChannelName() {
		// A channel past the end of the list counts as unnamed; an empty name shows as the
		// numbered label, e.g. channel index 2 shows the label followed by 3, while the edit box
		// stays empty.
		String name = mCurChannel < mChannelNames.size() ? mChannelNames.get(mCurChannel) : "";
		mChannelText.setText(name.length() > 0 ? name
				: getString(R.string.remote_chn_num) + " " + (mCurChannel + 1));
		mChannelNameText.setText(name);
	}

	/** A failed load leaves nothing to edit or save until a later load succeeds. */
	private void clearView() {
		mEncodeInfo = null;
		mEncodeTypeList.clear();
		mResolutionList.clear();
		mFrameRateList.clear();
		mEncodeModeText.setText("");
		mResolutionText.setText("");
		mFrameRateText.setText("");
		mBitRateControlText.setText("");
		mQualityText.setText("");
		mBitRateText.setText("");
		mVideoCheckBox.setSelected(false);
		mAudioCheckBox.setSelected(false);
	}

	private void insertView() {
		if (mEncodeInfo == null || mEncodeCapabilities == null) {
			clearView();
			return;
		}
		mMainTabView.setSelected(mIsMain);
		mSubTabView.setSelected(!mIsMain);
		// The main stream is always on; only the extra stream's video can be switched off.
		mVideoLayout.setVisibility(mIsMain ? View.GONE : View.VISIBLE);
		// Both read element 0 of their stream arrays, so only the first main and the first extra
		// stream are shown and edited.
		CFG_VIDEOENC_OPT option = getOption();
		EncodeCapOption caps = getCapOption();

		// compression: the profile name (H.264 profiles) wins over the plain one when the device uses one
		mEncodeTypeList = caps.VideoCompressionTypes;
		// If emCompression is out of ECNAME's range or that name is not offered, the index stays 0
		// but the shown text stays empty.
		String encode = "";
		mCurEncodeTypeIndex = 0;
		int compression = option.stuVideoFormat.emCompression;
		if (compression >= 0 && compression < LocalConfigCapUtil.ECNAME.length
				&& mEncodeTypeList.contains(LocalConfigCapUtil.ECNAME[compression])) {
			mCurEncodeTypeIndex = mEncodeTypeList.indexOf(LocalConfigCapUtil.ECNAME[compression]);
			encode = mEncodeTypeList.get(mCurEncodeTypeIndex);
		}
		// emProfile counts from 1, so emProfile 2 looks up MODEPROFILE[1]; the profile name
		// replaces a plain "H.264" or an unmatched compression only when abProfile is set and the
		// device offers that name.
		int profile = option.stuVideoFormat.emProfile - 1;
		if ((encode.equals("") || encode.equals("H.264")) && option.stuVideoFormat.abProfile
				&& profile >= 0 && profile < LocalConfigCapUtil.MODEPROFILE.length
				&& mEncodeTypeList.contains(LocalConfigCapUtil.MODEPROFILE[profile])) {
			mCurEncodeTypeIndex = mEncodeTypeList.indexOf(LocalConfigCapUtil.MODEPROFILE[profile]);
			encode = mEncodeTypeList.get(mCurEncodeTypeIndex);
		}
		mEncodeModeText.setText(encode);

		// Audio can be on only while video is: with video off the audio switch is disabled and
		// shown off, whatever bAudioEnable holds.
		mVideoCheckBox.setSelected(option.bVideoEnable);
		mAudioCheckBox.setEnabled(option.bVideoEnable);
		mAudioCheckBox.setSelected(option.bVideoEnable && option.bAudioEnable);

		// resolution: the first choice when the device's is not among them
		mResolutionList = caps.VideoResolutionTypes;
		String resolution = ResolutionTransform.getImageSizeStr(option.stuVideoFormat.nWidth,
				option.stuVideoFormat.nHeight);
		// An unlisted size gives indexOf -1, and max(0, -1) selects entry 0; an empty list leaves
		// the text blank.
		mCurResolutionIndex = Math.max(0, mResolutionList.indexOf(resolution));
		mResolutionText.setText(mResolutionList.isEmpty() ? "" : mResolutionList.get(mCurResolutionIndex));

		// frame rate: 1..FPSMax, the device's clamped into it
		mFrameRateList = new ArrayList<String>();
		// Entry i-1 holds the text of i, so a picked index maps to a rate of index + 1.
		for (int i = 1; i <= caps.FPSMax; i++) {
			mFrameRateList.add(String.valueOf(i));
		}
		// The device's rate is clamped into 1..FPSMax, e.g. nFrameRate 30 with FPSMax 25 shows 25
		// at index 24.
		int frameRate = Math.max(1, Math.min((int) option.stuVideoFormat.nFrameRate, caps.FPSMax));
		mCurFrameRateIndex = frameRate - 1;
		mFrameRateText.setText(String.valueOf(frameRate));

		// bit-rate control: MJPEG offers the first type only; the first type has no quality
		String[] bitRateTypes = getResources().getStringArray(R.array.remote_chn_bit_rate_type);
		// emBitRateControl is used directly as the index into the type names; an index outside the
		// offered list falls back to 0, so MJPEG always ends at 0 with a one-entry list.
		mCurBitRateTypeIndex = option.stuVideoFormat.emBitRateControl;
		if (encode.equals("MJPEG")) {
			mBitRateTypeList = Arrays.asList(bitRateTypes[0]);
			mCurBitRateTypeIndex = 0;
		} else {
			mBitRateTypeList = Arrays.asList(bitRateTypes);
		}
		if (mCurBitRateTypeIndex < 0 || mCurBitRateTypeIndex >= mBitRateTypeList.size()) {
			mCurBitRateTypeIndex = 0;
		}
		mBitRateControlText.setText(mBitRateTypeList.get(mCurBitRateTypeIndex));
		// Quality applies only to types other than the first, so its row hides at index 0.
		mQualityLayout.setVisibility(mCurBitRateTypeIndex == 0 ? View.GONE : View.VISIBLE);

		// emImageQuality 1 maps to entry 0; values below 1 or past the list clamp to the first or
		// last entry.
		mCurQualityIndex = Math.max(0, Math.min(option.stuVideoFormat.emImageQuality - 1, mQualityList.size() - 1));
		mQualityText.setText(mQualityList.get(mCurQualityIndex));

		// Only the shown text is clamped into BitRateMin..BitRateMax, e.g. 8192 with a max of 6144
		// shows 6144; mEncodeInfo is not changed here, and validBitRate later passes the typed
		// value to EncodeManager.
		int bitRate = Math.max(caps.BitRateMin, Math.min(option.stuVideoFormat.nBitRate, caps.BitRateMax));
		mBitRateText.setText(String.valueOf(bitRate));
	}

	private CFG_VIDEOENC_OPT getOption() {
		return mIsMain ? mEncodeInfo.stuMainStream[0] : mEncodeInfo.stuExtraStream[0];
	}

	private EncodeCapOption getCapOption() {
		return mIsMain ? mEncodeCapabilities.mainFormat[0] : mEncodeCapabilities.extraFormat[0];
	}

	/** Checks the typed bit rate against the stream's range and hands it to EncodeManager. */
	private boolean validBitRate() {
		// Runs on save and before a tab switch; each failure shows a toast, focuses the box and
		// returns false so the caller stops.
		String text = mBitRateText.getText().toString().trim();
		if (text.length() == 0) {
			showToast(getString(R.string.remote_chn_bit_rate_not_null));
			mBitRateText.requestFocus();
			return false;
		}
		int bitRate;
		try {
			// Non-digit text and numbers beyond int range both end in the catch.
			bitRate = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			showToast(ErrorHelper.getError(20001, this));
			mBitRateText.requestFocus();
			return false;
		}
		EncodeCapOption caps = getCapOption();
		// The range is the shown stream's, so this check must run before mIsMain changes.
		if (bitRate < caps.BitRateMin || bitRate > caps.BitRateMax) {
			showToast(getString(R.string.remote_chn_bit_rate_range) + " " + caps.BitRateMin + "~" + caps.BitRateMax);
			mBitRateText.requestFocus();
			return false;
		}
		// Only a value that passed every check reaches EncodeManager, for the stream still
		// selected.
		EncodeManager.instance().updateBitRate(mIsMain, bitRate);
		return true;
	}

	/**
	 * Rejects an empty name, one that UIUtility.stringFilter refuses, and one over 64 UTF-8 bytes,
	 * e.g. 22 three-byte characters make 66 bytes and fail while 21 make 63 and pass.
	 */
	private boolean validChannelName() {
		String name = mChannelNameText.getText().toString().trim();
		if (name.length() == 0) {
			showToast(R.string.remote_chn_chn_name_null);
			mChannelNameText.requestFocus();
			return false;
		}
		if (!UIUtility.stringFilter(name)) {
			showToast(R.string.common_name_invalid);
			mChannelNameText.requestFocus();
			return false;
		}
		try {
			// 64 bytes of UTF-8, as the device keeps it
			if (name.getBytes("utf-8").length > 64) {
				showToast(R.string.remote_chn_chn_name_too_long);
				mChannelNameText.requestFocus();
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void save() {
		// With no loaded config or no device there is nothing to send.
		if (mIsSaving || mEncodeInfo == null || mDevice == null) {
			return;
		}
		// The name is checked first; validBitRate also stores the bit rate, so it has to pass
		// before the config goes out.
		if (!validChannelName() || !validBitRate()) {
			return;
		}
		mIsSaving = true;
		showProgressDialog(R.string.common_msg_save_cfg, false);
		// The trimmed name is sent as checked; the reply arrives in onSetEncodeConfigEX, which
		// clears mIsSaving.
		EncodeManager.instance().setEncodeConfigEX(mDevice, mCurChannel,
				mChannelNameText.getText().toString().trim(), mEncodeInfo);
	}

	private void chooseChannel() {
		// With no names there is nothing to list in the chooser.
		if (mChannelNames.isEmpty() || mDevice == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("type", 100);
		intent.putExtra("channelNames", mChannelNames.toArray(new String[mChannelNames.size()]));
		intent.putExtra("usefulChannel", new int[] { mCurChannel });
		intent.setClass(this, ChannelChooseActivity.class);
		startActivityForResult(intent, CHANNEL_CHOOSE);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	private void changeTab(boolean main) {
		// A tap on the tab already shown does nothing.
		if (mEncodeInfo == null || main == mIsMain) {
			return;
		}
		// The box holds the current stream's bit rate: a valid one is kept before switching.
		if (!validBitRate()) {
			return;
		}
		mIsMain = main;
		insertView();
	}

	/**
	 * A row's choices in CommonSpinnerActivity, the current one preselected; the row's id comes
	 * back as the event id and picks the update in onChoice.
	 */
	private void showChoice(int rowId, List<String> items, int checked) {
		// An empty list, such as no offered compressions, opens no chooser.
		if (mEncodeInfo == null || items.isEmpty()) {
			return;
		}
		ArrayList<Integer> selected = new ArrayList<Integer>();
		selected.add(checked);
		Intent intent = new Intent();
		intent.putStringArrayListExtra("item_titles", new ArrayList<String>(items));
		intent.putIntegerArrayListExtra("item_selected_ids", selected);
		intent.putExtra("eventId", rowId);
		intent.setClass(this, CommonSpinnerActivity.class);
		startActivityForResult(intent, SPINNER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == CHANNEL_CHOOSE) {
			// Picking the channel already shown fetches nothing; another channel gets its name
			// shown at once, and the rest follows in onGetEncodeConfigEX.
			int channel = data.getIntExtra("channelNum", mCurChannel);
			if (channel == mCurChannel) {
				return;
			}
			mCurChannel = channel;
			showChannelName();
			showProgressDialog(R.string.common_msg_get_cfg, false);
			// Unsaved edits of the previous channel are replaced, or cleared on failure, when the
			// answer arrives.
			EncodeManager.instance().getEncodeConfigEx(mDevice, mCurChannel);
		} else if (requestCode == SPINNER) {
			ArrayList<Integer> picked = data.getIntegerArrayListExtra("item_selected_ids");
			if (picked != null && !picked.isEmpty()) {
				// The event id that showChoice sent names the row; only the first selected index
				// is used.
				onChoice(data.getIntExtra("eventId", 0), picked.get(0));
			}
		}
	}

	private void onChoice(int rowId, int index) {
		// The first three rows change what the device can offer, so they wait for
		// onGetEncodeConfig behind a progress dialog; the last two call EncodeManager and redraw
		// only their own row.
		switch (rowId) {
		case R.id.encode_mode_lable:
			showProgressDialog(R.string.common_msg_get_cfg, false);
			EncodeManager.instance().updateEncodeType(mDevice, mCurChannel, mIsMain, mEncodeTypeList.get(index));
			break;
		case R.id.resolution_lable:
			showProgressDialog(R.string.common_msg_get_cfg, false);
			EncodeManager.instance().updateResolution(mDevice, mCurChannel, mIsMain, mResolutionList.get(index));
			break;
		case R.id.framerate_lable:
			showProgressDialog(R.string.common_msg_get_cfg, false);
			EncodeManager.instance().updateFrameRate(mDevice, mCurChannel, mIsMain,
					Integer.parseInt(mFrameRateList.get(index)));
			break;
		case R.id.bitrate_control_lable:
			mCurBitRateTypeIndex = index;
			EncodeManager.instance().updateBitRateControl(mIsMain, index);
			mBitRateControlText.setText(mBitRateTypeList.get(index));
			// Choosing the first type hides the quality row, just as insertView does.
			mQualityLayout.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
			break;
		case R.id.quality_lable:
			mCurQualityIndex = index;
			// The 0-based index is passed as it is.
			EncodeManager.instance().updateQuality(mIsMain, index);
			mQualityText.setText(mQualityList.get(index));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			save();
			break;
		case R.id.channel_lable:
			chooseChannel();
			break;
		case R.id.tab_main:
			changeTab(true);
			break;
		case R.id.tab_sub:
			changeTab(false);
			break;
		case R.id.encode_mode_lable:
			showChoice(v.getId(), mEncodeTypeList, mCurEncodeTypeIndex);
			break;
		case R.id.resolution_lable:
			showChoice(v.getId(), mResolutionList, mCurResolutionIndex);
			break;
		case R.id.framerate_lable:
			showChoice(v.getId(), mFrameRateList, mCurFrameRateIndex);
			break;
		case R.id.bitrate_control_lable:
			showChoice(v.getId(), mBitRateTypeList, mCurBitRateTypeIndex);
			break;
		case R.id.quality_lable:
			showChoice(v.getId(), mQualityList, mCurQualityIndex);
			break;
		case R.id.video_enable_btn:
			if (mEncodeInfo != null) {
				// The new state is the opposite of what the switch shows; turning video off also
				// disables the audio switch and shows it off.
				boolean enable = !mVideoCheckBox.isSelected();
				EncodeManager.instance().updateVideoEnable(mIsMain, enable);
				mVideoCheckBox.setSelected(enable);
				mAudioCheckBox.setEnabled(enable);
				if (!enable) {
					mAudioCheckBox.setSelected(false);
				}
			}
			break;
		case R.id.audio_enable_btn:
			// While video is off the audio switch is disabled and ignores taps.
			if (mEncodeInfo != null && mAudioCheckBox.isEnabled()) {
				boolean enable = !mAudioCheckBox.isSelected();
				EncodeManager.instance().updateAudioEnable(mIsMain, enable);
				mAudioCheckBox.setSelected(enable);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
			VideoStandar videoStandar) {
		// the choices that fit an edited compression, resolution or frame rate
		hindProgressDialog();
		// The dialog is hidden first in every case; a reply that comes after the screen closes is
		// dropped.
		if (isFinishing()) {
			return;
		}
		// Adopted even on failure; if either is null, insertView clears the screen.
		mEncodeInfo = encodeInfo;
		mEncodeCapabilities = encodeCaps;
		if (result != 0) {
			showToast(ErrorHelper.getError(20003, this));
		}
		insertView();
	}

	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
			VideoStandar videoStandar, ArrayList<String> channelNames) {
		// another channel fetched
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}
		// On failure the screen is cleared, so nothing can be saved for the newly chosen channel
		// until a fetch succeeds.
		if (result != 0) {
			clearView();
			showToast(ErrorHelper.getError(20003, this));
			return;
		}
		mEncodeInfo = encodeInfo;
		mEncodeCapabilities = encodeCaps;
		// A null or empty list keeps the names already known.
		if (channelNames != null && !channelNames.isEmpty()) {
			mChannelNames = channelNames;
		}
		showChannelName();
		insertView();
	}

	@Override
	public void onSetEncodeConfigEX(int result) {
		hindProgressDialog();
		// Cleared before the finishing check, so a late reply does not leave saves blocked.
		mIsSaving = false;
		if (isFinishing()) {
			return;
		}
		if (result == 0) {
			if (mCurChannel < mChannelNames.size()) {
				// On success the list keeps the saved name, so the channel row shows it without a
				// new fetch; a channel past the end of the list keeps no name.
				mChannelNames.set(mCurChannel, mChannelNameText.getText().toString().trim());
			}
			showChannelName();
			showToast(R.string.common_msg_save_cfg_success);
		} else if (result == -2147483623) {
			// This result adds the no-permission message in front of the save error.
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20004, this));
		} else {
			showToast(ErrorHelper.getError(20004, this));
		}
	}

	@Override
	public void onSetEncodeConfig(int result) {

	}
}
