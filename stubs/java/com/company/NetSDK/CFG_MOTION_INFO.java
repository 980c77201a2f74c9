/*
 * Stand-in for the device SDK's CFG_MOTION_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * a channel's motion-detect config ("MotionDetect").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_MOTION_INFO implements Serializable {
    public boolean bEnable;
    public boolean abDetectRegion;
    public byte[][] byRegion = new byte[32][32];
    public int nSenseLevel;
    public CFG_DETECT_REGION[] stuRegion = { new CFG_DETECT_REGION() };
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
