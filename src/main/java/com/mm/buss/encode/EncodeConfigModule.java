/*
 * The four public calls funnel into get and set, where ex, or a non-null channelName, picks both
 * the extra step in doTask and the callback onPostExecute calls. get reads "Encode" into a fresh
 * CFG_ENCODE_INFO, adds the names of all channels when ex, and only then derives the video
 * standard and the choices from what was read. set writes "Encode", then the name, stopping at the
 * first error. getEncodeCaps does no device I/O and computes straight from the caller's info.
 */
package com.mm.buss.encode;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

/**
 * A channel's stream settings ("Encode") with the choices that go with them (LocalConfigCapUtil).
 * The EX calls also read, or write, the channel names ("ChannelTitle"). Results go on the UI
 * thread to the one callback registered.
 */
public class EncodeConfigModule {
	private static EncodeConfigModule mModule;
	/**
	 * One callback shared by all calls; whichever is set when a result is delivered gets it.
	 */
	private EncodeCallback mCallback;

	public static synchronized EncodeConfigModule instance() {
		if (mModule == null) {
			mModule = new EncodeConfigModule();
		}
		return mModule;
	}

	public void setCallback(EncodeCallback callback) {
		mCallback = callback;
	}

	/** Answers onGetEncodeConfigResult. */
	public void getEncodeConfig(Device device, int channel) {
		get(device, channel, false);
	}

	/** Answers onGetEncodeConfigEXResult, with the names of all the device's channels. */
	public void getEncodeConfigEX(Device device, int channel) {
		get(device, channel, true);
	}

	/** Answers onSetEncodeConfigResult. */
	public void setEncodeConfig(Device device, int channel, CFG_ENCODE_INFO info) {
		set(device, channel, info, null);
	}

	/** Writes the streams, then the channel's name; answers onSetEncodeConfigEXResult. */
	public void setEncodeConfigEX(Device device, int channel, CFG_ENCODE_INFO info, String channelName) {
		set(device, channel, info, channelName);
	}

	/** The choices that fit the edited info, answered through onGetEncodeConfigResult with that info. */
	public void getEncodeCaps(Device device, int channel, final CFG_ENCODE_INFO info) {
		// For example, a stream of 704*480 gives standard 1, so each option's FPSMax is 30 rather
		// than 25.
		final VideoStandar standard = new VideoStandar();
		standard.videoStandar = LocalConfigCapUtil.getVideoStandard(info);
		final EncodeCapabilities caps = LocalConfigCapUtil.getEncodeCaps(info, standard.videoStandar);
		// Posted to the main looper so the answer arrives on the UI thread like the task results,
		// and after this call returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					// The result is always 0 here, since nothing can fail.
					mCallback.onGetEncodeConfigResult(0, info, caps, standard);
				}
			}
		});
	}

	private void get(final Device device, final int channel, final boolean ex) {
		new BaseTask() {
			private CFG_ENCODE_INFO mInfo = new CFG_ENCODE_INFO();
			// Stays null when any read fails, so the callback then gets null choices and a null
			// standard.
			private EncodeCapabilities mCaps;
			private VideoStandar mStandard;
			// Stays empty unless ex is set and both reads succeed.
			private ArrayList<String> mNames = new ArrayList<String>();
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				int error = CommonConfigServer.instance().getConfig(loginHandle.handle, "Encode", channel, mInfo);
				if (error == 0 && ex) {
					// Runs only after "Encode" succeeded; -1 asks for every channel's name.
					error = ChannelNameModule.instance().getChannelNames(loginHandle, -1, mNames);
				}
				// The choices are derived only when every read succeeded, from the info just read.
				if (error == 0) {
					mStandard = new VideoStandar();
					mStandard.videoStandar = LocalConfigCapUtil.getVideoStandard(mInfo);
					mCaps = LocalConfigCapUtil.getEncodeCaps(mInfo, mStandard.videoStandar);
				}
				return error;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback == null) {
					return;
				}
				// ex chooses the EX callback, which also carries the names.
				if (ex) {
					mCallback.onGetEncodeConfigEXResult(result, mInfo, mCaps, mStandard, mNames);
				} else {
					mCallback.onGetEncodeConfigResult(result, mInfo, mCaps, mStandard);
				}
			}
		}.execute();
	}

	private void set(final Device device, final int channel, final CFG_ENCODE_INFO info, final String channelName) {
		new BaseTask() {
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				int error = CommonConfigServer.instance().setConfig(loginHandle.handle, "Encode", channel, info);
				// If the name write fails, the "Encode" change already written stays on the
				// device, and the error returned is the name's.
				if (error == 0 && channelName != null) {
					error = ChannelNameModule.instance().setChannelName(loginHandle.handle, channel, channelName);
				}
				return error;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback == null) {
					return;
				}
				// The callback is chosen by whether a name was given, so setEncodeConfigEX with a
				// null name answers onSetEncodeConfigResult.
				if (channelName != null) {
					mCallback.onSetEncodeConfigEXResult(result);
				} else {
					mCallback.onSetEncodeConfigResult(result);
				}
			}
		}.execute();
	}

	public interface EncodeCallback {
		void onGetEncodeConfigResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
				VideoStandar videoStandar);

		void onGetEncodeConfigEXResult(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
				VideoStandar videoStandar, ArrayList<String> channelNames);

		void onSetEncodeConfigResult(int result);

		void onSetEncodeConfigEXResult(int result);
	}
}
