/*
 * Starts motion-detect tasks. Each method builds a new task from the given device, channel and
 * listener and executes it, so results arrive only through that listener.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.db.Device;

public class MotionDetectModule {
	private static MotionDetectModule mModule;

	public static MotionDetectModule instance() {
    	// The single instance is created on the first call and reused by every later call.
    	if (mModule == null) {
    		mModule = new MotionDetectModule();
    	}
    	
    	return mModule;
    }
	
	public void getMotionDetectAsync(Device loginDevice, int channelNum, GetMotionDetectTask.OnGetMotionDetectResultListener listener) {
		new GetMotionDetectTask(loginDevice, channelNum, listener).execute();
	}
	
	public void setMotionDetectAsync(Device loginDevice, int channelNum, CFG_MOTION_INFO motionInfo, SetMotionDetectTask.OnSetMotionDetectResultListener listener) {
		new SetMotionDetectTask(loginDevice, channelNum, motionInfo, listener).execute();
	}
	
	public void getAndSetMotionDetectConfigAsync(Device loginDevice, int channelID, boolean isEnable, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener listener) {
		new GetAndSetMotionDetectTask(loginDevice, channelID, isEnable, listener).execute();
	}
}
