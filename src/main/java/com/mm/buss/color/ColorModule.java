package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;

/**
 * A channel's video colour ("VideoColor": brightness, contrast, hue, saturation) for the live
 * preview's colour panel. The caller keeps the config object; a read fills it in place. Results go
 * on the UI thread to the one callback registered.
 */
public class ColorModule {
	private static ColorModule mModule;
	private ColorCallBack mCallback;

	public static synchronized ColorModule instance() {
		if (mModule == null) {
			mModule = new ColorModule();
		}
		return mModule;
	}

	public void setCallback(ColorCallBack callback) {
		mCallback = callback;
	}

	/** Answers onGetColorConfig. */
	public void getColorConfig(Device device, int channel, AV_CFG_ChannelVideoColor color) {
		run(device, channel, color, false);
	}

	/** Answers onSetColorConfig. */
	public void setColorConfig(Device device, int channel, AV_CFG_ChannelVideoColor color) {
		run(device, channel, color, true);
	}

	private void run(final Device device, final int channel, final AV_CFG_ChannelVideoColor color, final boolean set) {
		new BaseTask() {
			{
				mLoginDevice = device;
			}

			@Override
			protected Integer doTask(LoginHandle loginHandle, String... params) {
				CommonConfigServer server = CommonConfigServer.instance();
				return set ? server.setConfig(loginHandle.handle, "VideoColor", channel, color)
						: server.getConfig(loginHandle.handle, "VideoColor", channel, color);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback == null) {
					return;
				}
				if (set) {
					mCallback.onSetColorConfig(result);
				} else {
					mCallback.onGetColorConfig(result);
				}
			}
		}.execute();
	}

	public interface ColorCallBack {
		void onGetColorConfig(int result);

		void onSetColorConfig(int result);
	}
}
