package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.buss.commonconfig.CommonConfigServer;

/**
 * Synchronous access to a channel's "MotionDetect" config. Both calls return 0 on success, else
 * the SDK's error.
 */
public class MotionDetectServer {
	private static MotionDetectServer mServer;

	public static synchronized MotionDetectServer instance() {
		if (mServer == null) {
			mServer = new MotionDetectServer();
		}
		return mServer;
	}

	/** Fills motionInfo in place. */
	public int getMotionDetectConfig(long loginHandle, int channel, CFG_MOTION_INFO motionInfo) {
		return CommonConfigServer.instance().getConfig(loginHandle, "MotionDetect", channel, motionInfo);
	}

	public int setMotionDetectConfig(long loginHandle, int channel, CFG_MOTION_INFO motionInfo) {
		return CommonConfigServer.instance().setConfig(loginHandle, "MotionDetect", channel, motionInfo);
	}
}
