/*
 * Stand-in for the device SDK's CFG_SHELTER_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * a channel's blind-detect config.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SHELTER_INFO implements Serializable {
    public boolean bEnable;
    public int nSenseLevel;
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
