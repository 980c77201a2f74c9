package com.mm.buss.chennelname;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.CommonConfigServer;

import java.util.List;

/**
 * The channel names a device keeps ("ChannelTitle", one config per channel). Synchronous: run it
 * off the UI thread on a logged-in device.
 */
public class ChannelNameModule {
	private static ChannelNameModule mModule;

	public static synchronized ChannelNameModule instance() {
		if (mModule == null) {
			mModule = new ChannelNameModule();
		}
		return mModule;
	}

	/**
	 * Adds the name of channel (-1: of every channel the login reported, in order) to names.
	 * Returns 0, or the SDK's error of the first channel that could not be read.
	 */
	public int getChannelNames(LoginHandle loginHandle, int channel, List<String> names) {
		int first = channel == -1 ? 0 : channel;
		int last = channel == -1 ? loginHandle.channelNumber - 1 : channel;
		for (int i = first; i <= last; i++) {
			AV_CFG_ChannelName title = new AV_CFG_ChannelName();
			int error = CommonConfigServer.instance().getConfig(loginHandle.handle, "ChannelTitle", i, title);
			if (error != 0) {
				return error;
			}
			names.add(title.szName);
		}
		return 0;
	}

	/** Renames a channel on the device; 0 or the SDK's error. */
	public int setChannelName(long loginHandle, int channel, String name) {
		AV_CFG_ChannelName title = new AV_CFG_ChannelName();
		title.szName = name;
		return CommonConfigServer.instance().setConfig(loginHandle, "ChannelTitle", channel, title);
	}
}
