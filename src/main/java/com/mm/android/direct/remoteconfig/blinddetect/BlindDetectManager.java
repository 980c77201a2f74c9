/*
 * Lazily created singleton that routes blind-detect configuration reads and writes for a device
 * channel to BlindDetectModule. It also edits fields of a CFG_SHELTER_INFO in place. Results of
 * the get and set calls arrive through the listeners passed in. Changes made by the setters reach
 * the device only once the edited object is passed to setBlindDetectConfig. Every setter does
 * nothing when the config object is null.
 */
package com.mm.android.direct.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.blinddetect.BlindDetectModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.blinddetect.SetBlindDetectTask;
import com.mm.db.Device;

public class BlindDetectManager {

	private static BlindDetectManager mManager;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static BlindDetectManager instance() {
		if (null == mManager) {
			mManager = new BlindDetectManager();
		}
		return mManager;
	}

	/**
	 * Delegates to BlindDetectModule; the config or failure comes back through the listener, not a
	 * return value.
	 */
	public void getBlindDetectConfig(Device mEditingDevice, int mChannel,
			GetBlindDetectTask.OnGetBlindDetectResultListener listener) {
		BlindDetectModule.instance().getBlindDetectAsync(mEditingDevice,
				mChannel, listener);
	}

	public void setBlindDetectConfig(Device mEditingDevice, int mChannel,
			CFG_SHELTER_INFO mBlindDetect,
			SetBlindDetectTask.OnSetBlindDetectResultListener listener) {
		BlindDetectModule.instance().setBlindDetectAsync(mEditingDevice,
				mChannel, mBlindDetect, listener);
	}

	public void setBlindDetectEnable(CFG_SHELTER_INFO blindDetect, boolean enabled) {
		if (null != blindDetect) {
			blindDetect.bEnable = enabled;
		}
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array also change the
	 * config.
	 */
	public void setTimeSetion(CFG_SHELTER_INFO blindDetect, CFG_TIME_SECTION[][] timeSetion) {
		if (null != blindDetect) {
			blindDetect.stuTimeSection = timeSetion;
		}
		
	}

	/**
	 * Only the config object is null-checked here and in the other event-handler setters, so
	 * stuEventHandler must already be present.
	 */
	public void setDejitterLatch(CFG_SHELTER_INFO blindDetect, int dejitter) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.nEventLatch = dejitter;
		}
	}

	public void setLevel(CFG_SHELTER_INFO blindDetect, int level) {
		if (null != blindDetect) {
			blindDetect.nSenseLevel = level;
		}
	}

	public void setFlashLightEnable(CFG_SHELTER_INFO blindDetect,
			boolean enabled) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.bFlashEnable = enabled;
		}
	}

	public void setFlashLatch(CFG_SHELTER_INFO blindDetect, int duration) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.nFlashLatch = duration;
		}
	}

	public void setRecordEnable(CFG_SHELTER_INFO blindDetect,
			boolean enabled) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.bRecordEnable = enabled;
		}
	}

	/**
	 * Passes the existing dwRecordMask array to StringUtility.intArrayToMask as the target rather
	 * than replacing it, then sets abRecordMask to true.
	 */
	public void setRecordMask(CFG_SHELTER_INFO blindDetect,
			int[] recordMask) {
		if (null != blindDetect) {
			StringUtility.intArrayToMask(recordMask,
					blindDetect.stuEventHandler.dwRecordMask);
			blindDetect.stuEventHandler.abRecordMask = true;
		}
	}

	public void setRecordLatch(CFG_SHELTER_INFO blindDetect, int duration) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.nRecordLatch = duration;
		}
	}

	public void setAlarmEnable(CFG_SHELTER_INFO blindDetect, boolean enabled) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.bAlarmOutEn = enabled;
		}
	}

	/**
	 * Same pattern as setRecordMask, applied to dwAlarmOutMask and its abAlarmOutMask flag.
	 */
	public void setAlarmOutMask(CFG_SHELTER_INFO blindDetect,
			int[] alarmOutMask) {
		if (null != blindDetect) {
			StringUtility.intArrayToMask(alarmOutMask,
					blindDetect.stuEventHandler.dwAlarmOutMask);
			blindDetect.stuEventHandler.abAlarmOutMask = true;
		}
	}

	public void setAlarmOutLatch(CFG_SHELTER_INFO blindDetect, int duration) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.nAlarmOutLatch = duration;
		}
	}

	public void setSnapEnable(CFG_SHELTER_INFO blindDetect, boolean enabled) {
		if (null != blindDetect) {
			blindDetect.stuEventHandler.bSnapshotEn = enabled;
		}
	}

}
