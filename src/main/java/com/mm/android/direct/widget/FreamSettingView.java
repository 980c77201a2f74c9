package com.mm.android.direct.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.gdmssphone.R;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.db.Device;
import com.mm.params.EncodeCapOption;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

/**
 * The frame rate of a live stream, set from the preview: fills the popup's view with a frame-rate
 * wheel and a save button. subType 2 is the main stream, 3 the extra stream. getEncodeInfo reads
 * the channel's encode config; a failure is reported through onGetConfigResult, a save through
 * onSetConfigResult.
 */
public class FreamSettingView implements EncodeConfigModule.EncodeCallback {

	public interface FrameSettingCallback {
		void onSetConfigResult(int result);

		void onGetConfigResult(int result);
	}

	/** The stream type of the extra stream; any other is the main stream. */
	private static final int SUB_TYPE_EXTRA = 3;

	private final Device mDevice;
	private final int mChannel;
	private final int mSubType;
	private final NumberPicker mFrameRate;
	private final View mSave;
	private FrameSettingCallback mCallback;
	private CFG_ENCODE_INFO mInfo;

	public FreamSettingView(Context context, Device device, int channel, int subType, View contView) {
		mDevice = device;
		mChannel = channel;
		mSubType = subType;
		ViewGroup group = (ViewGroup) contView;
		group.removeAllViews();
		View view = LayoutInflater.from(context).inflate(R.layout.widgets_fream_setting, group, true);
		mFrameRate = (NumberPicker) view.findViewById(R.id.widgets_fream_rate);
		mFrameRate.setMinValue(1);
		mFrameRate.setMaxValue(1);
		mSave = view.findViewById(R.id.widgets_fream_save);
		mSave.setEnabled(false);
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfo == null) {
					return;
				}
				getStream(mInfo).stuVideoFormat.nFrameRate = mFrameRate.getValue();
				EncodeConfigModule.instance().setCallback(FreamSettingView.this);
				EncodeConfigModule.instance().setEncodeConfig(mDevice, mChannel, mInfo);
			}
		});
	}

	public void setCallback(FrameSettingCallback callback) {
		mCallback = callback;
	}

	/** Reads the channel's encode config; the wheel shows the stream's frame rate when it comes. */
	public void getEncodeInfo() {
		EncodeConfigModule.instance().setCallback(this);
		EncodeConfigModule.instance().getEncodeConfig(mDevice, mChannel);
	}

	private CFG_VIDEOENC_OPT getStream(CFG_ENCODE_INFO info) {
		return mSubType == SUB_TYPE_EXTRA ? info.stuExtraStream[0] : info.stuMainStream[0];
	}

	@Override
	public void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
			VideoStandar videoStandar) {
		if (result != 0) {
			if (mCallback != null) {
				mCallback.onGetConfigResult(result);
			}
			return;
		}
		mInfo = encodeInfo;
		int frameRate = Math.max(1, (int) getStream(encodeInfo).stuVideoFormat.nFrameRate);
		int max = frameRate;
		EncodeCapOption[] options = encodeCaps == null ? null
				: mSubType == SUB_TYPE_EXTRA ? encodeCaps.extraFormat : encodeCaps.mainFormat;
		if (options != null && options.length > 0 && options[0] != null) {
			max = Math.max(max, options[0].FPSMax);
		}
		mFrameRate.setMaxValue(max);
		mFrameRate.setValue(frameRate);
		mSave.setEnabled(true);
	}

	@Override
	public void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
			VideoStandar videoStandar, ArrayList<String> channelNames) {
	}

	@Override
	public void onSetEncodeConfigResult(int result) {
		if (mCallback != null) {
			mCallback.onSetConfigResult(result);
		}
	}

	@Override
	public void onSetEncodeConfigEXResult(int result) {
	}
}
