/*
 * Keeps one shared instance that passes motion-detection config reads and writes for a device
 * channel on to MotionDetectModule's async calls, handing the caller's listener straight through.
 * The remaining methods each edit one part of a CFG_MOTION_INFO in place and return without change
 * when the config is null. Region grid and sense level are written either to the first stuRegion
 * entry or to the top-level fields, chosen by abDetectRegion. The setters only assign fields of
 * the object they are given and make no device call themselves.
 */
package com.mm.android.direct.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.android.direct.utility.StringUtility;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.motiondetect.MotionDetectModule;
import com.mm.buss.motiondetect.SetMotionDetectTask;
import com.mm.db.Device;

public class MotionDetectManager {

	/**
	 * Created on the first instance() call and returned unchanged by every later one.
	 */
	private static MotionDetectManager mManager = null;

	private MotionDetectManager() {

	}

	public static MotionDetectManager instance() {
		if (mManager == null) {
			mManager = new MotionDetectManager();
		}
		return mManager;
	}

	public void getMotionDetectConfig(Device device,int channelNum,GetMotionDetectTask.OnGetMotionDetectResultListener listener){
		MotionDetectModule.instance().getMotionDetectAsync(device,channelNum,listener);
	}

	public void getAndSetMotionDetectConfig(Device device,int channelNum,boolean edit,GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener listener){
		MotionDetectModule.instance().getAndSetMotionDetectConfigAsync(device,channelNum,edit,listener);
	}

	public void setMotionDetectConfig(Device device,int channelNum,CFG_MOTION_INFO cfg_motion,SetMotionDetectTask.OnSetMotionDetectResultListener listener){
		MotionDetectModule.instance().setMotionDetectAsync(device,channelNum,cfg_motion,listener);
	}

	public void setMotionDetectEnable(CFG_MOTION_INFO cfg_motion,boolean enable) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.bEnable = enable;
		}
	}
	
	public void setTimeSetion(CFG_MOTION_INFO cfg_motion,CFG_TIME_SECTION[][] time) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuTimeSection = time;
		}
	}

	/**
	 * Copies newRegion into the existing 32 by 32 grid cell by cell, writing 0 wherever newRegion
	 * has no row or column, and ignores any rows or columns beyond 32. Example: a 2-row input
	 * whose rows hold 3 values each fills cells [0][0..2] and [1][0..2], and the other 1018 cells
	 * become 0. newRegion must be non-null and the target grid at least 32 by 32.
	 */
	public void setRegion(CFG_MOTION_INFO cfg, byte[][] newRegion) {
		if (cfg == null) {
			return;
		} 
		byte[][] byRegion = null;
		// With abDetectRegion set, the grid of the first stuRegion entry is written, otherwise the
		// top-level byRegion; setLevel picks its target the same way.
		if (cfg.abDetectRegion) {
			byRegion = cfg.stuRegion[0].byRegion;
		}else {
			byRegion = cfg.byRegion;
		}
	    for (int i = 0; i < 32; i++) {
	        if (i < newRegion.length) {
	            for (int j = 0; j < 32; j++) {
	                if (j < newRegion[i].length) {
	                	byRegion[i][j] = newRegion[i][j];
	                } else {
	                	byRegion[i][j] = 0;
	                }
	            }
	        } else {
	            for (int j = 0; j < 32; j++) {
	                byRegion[i][j] = 0;
	            }
	        }
	    }
	}

	/**
	 * Like the other event-handler setters, this assumes stuEventHandler is non-null; only the
	 * config itself is null-checked.
	 */
	public void setDejitterLatch(CFG_MOTION_INFO cfg_motion,int Dejitter) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.nEventLatch = Dejitter;
		}
	}
	
	public void setLevel(CFG_MOTION_INFO cfg_motion,int level) {
		if (cfg_motion == null) {
			return;
		} else {
			if (cfg_motion.abDetectRegion) {
				cfg_motion.stuRegion[0].nSenseLevel = level;
			}else {
				cfg_motion.nSenseLevel = level;
			}
		}
	}
	
	public void setFlashLightEnable(CFG_MOTION_INFO cfg_motion,boolean enable) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.bFlashEnable = enable;
		}
	}
	
	public void setFlashLatch(CFG_MOTION_INFO cfg_motion,int latch) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.nFlashLatch = latch;
		}
	}
	
	public void setRecordEnable(CFG_MOTION_INFO cfg_motion,boolean enable) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.bRecordEnable = enable;
		}
	}
	
	/**
	 * Converts values through StringUtility.intArrayToMask into the existing dwRecordMask array,
	 * then sets abRecordMask to true; setAlarmOutMask does the same for the alarm-out mask.
	 */
	public void setRecordMask(CFG_MOTION_INFO cfg_motion,int[] values) {
		if (cfg_motion == null) {
			return;
		} else {
			StringUtility.intArrayToMask(values, cfg_motion.stuEventHandler.dwRecordMask);
			cfg_motion.stuEventHandler.abRecordMask = true;
		}
	}
	
	public void setRecordLatch(CFG_MOTION_INFO cfg_motion,int latch) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.nRecordLatch = latch;
		}
	}
	
	public void setAlarmEnable(CFG_MOTION_INFO cfg_motion,boolean enable) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.bAlarmOutEn = enable;
		}
	}
	
	public void setAlarmOutMask(CFG_MOTION_INFO cfg_motion,int[] values) {
		if (cfg_motion == null) {
			return;
		} else {
			StringUtility.intArrayToMask(values, cfg_motion.stuEventHandler.dwAlarmOutMask);
			cfg_motion.stuEventHandler.abAlarmOutMask = true;
		}
	}
	
	public void setAlarmOutLatch(CFG_MOTION_INFO cfg_motion,int latch) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.nAlarmOutLatch = latch;
		}
	}
	
	public void setSnapEnable(CFG_MOTION_INFO cfg_motion,boolean enable) {
		if (cfg_motion == null) {
			return;
		} else {
			cfg_motion.stuEventHandler.bSnapshotEn = enable;
		}
	}
	
	
	
}
