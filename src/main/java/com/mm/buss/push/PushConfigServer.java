package com.mm.buss.push;

import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;
import com.mm.params.OUT_GetNewDevConfig;

import java.util.HashMap;

/**
 * Alarm push subscriptions kept on a device ("PushNotification", channel -1): a push switch and
 * the subscriptions by name, the config name of a version 2 request or else the phone's register
 * id. Synchronous: run it off the UI thread on a logged-in device. The int calls return 0 or the
 * SDK's error.
 */
public class PushConfigServer {
	private static final String COMMAND = "PushNotification";

	private static PushConfigServer mServer;

	/** The device's push config. */
	public static class PushConfig {
		public boolean bEnable;
		public HashMap<String, IN_PushAlarm> stuSubscriptions = new HashMap<String, IN_PushAlarm>();
	}

	/** What the device's push service offers ("PushNotification.getCaps"), in getCaps order. */
	public static class PushCaps {
		public boolean bSwitch;
		public boolean bAddNotification;
		public boolean bDelNotification;
		public boolean bServerAddress;
	}

	public static synchronized PushConfigServer instance() {
		if (mServer == null) {
			mServer = new PushConfigServer();
		}
		return mServer;
	}

	/** {push switch, add, delete, own server address}: all false when the caps can't be read. */
	public boolean[] getCaps(long loginHandle) {
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nChannelID = -1;
		in.nStrCommand = COMMAND + ".getCaps";
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		PushCaps caps = new PushCaps();
		out.outData = caps;
		if (!CommonConfigServer.instance().queryNewSystemInfo(loginHandle, in, out)) {
			return new boolean[4];
		}
		return new boolean[] { caps.bSwitch, caps.bAddNotification, caps.bDelNotification, caps.bServerAddress };
	}

	public boolean enablePush(long loginHandle, boolean enable) {
		PushConfig config = new PushConfig();
		if (CommonConfigServer.instance().getConfig(loginHandle, COMMAND, -1, config) != 0) {
			return false;
		}
		config.bEnable = enable;
		return CommonConfigServer.instance().setConfig(loginHandle, COMMAND, -1, config) == 0;
	}

	public boolean addNotification(long loginHandle, IN_PushAlarm in) {
		return startPushAlarm(loginHandle, in) == 0;
	}

	public boolean startNewPushAlarm(long loginHandle, IN_PushAlarm in) {
		return startPushAlarm(loginHandle, in) == 0;
	}

	/** Adds or replaces the subscription and switches push on. */
	public int startPushAlarm(long loginHandle, IN_PushAlarm in) {
		PushConfig config = new PushConfig();
		int error = CommonConfigServer.instance().getConfig(loginHandle, COMMAND, -1, config);
		if (error != 0) {
			return error;
		}
		config.bEnable = true;
		config.stuSubscriptions.put(in.strConfigName != null ? in.strConfigName : in.strRegisterId, in);
		return CommonConfigServer.instance().setConfig(loginHandle, COMMAND, -1, config);
	}

	public boolean delNotification(long loginHandle, IN_PushAlarm in) {
		return remove(loginHandle, in.strConfigName != null ? in.strConfigName : in.strRegisterId) == 0;
	}

	/** Removes the subscription: for version 2 the one named register id + "+" + app id. */
	public int stopPushAlarm(long loginHandle, IN_PushAlarmStop in) {
		return remove(loginHandle, in.nProtocolVersion == 2 ? in.strRegisterID + "+" + in.strAppID : in.strRegisterID);
	}

	private int remove(long loginHandle, String name) {
		PushConfig config = new PushConfig();
		int error = CommonConfigServer.instance().getConfig(loginHandle, COMMAND, -1, config);
		if (error != 0) {
			return error;
		}
		config.stuSubscriptions.remove(name);
		return CommonConfigServer.instance().setConfig(loginHandle, COMMAND, -1, config);
	}
}
