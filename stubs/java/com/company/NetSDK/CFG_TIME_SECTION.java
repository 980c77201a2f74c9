/*
 * Stand-in for the device SDK's CFG_TIME_SECTION (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one time section of a day plan.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_TIME_SECTION implements Serializable {
    public int dwRecordMask;
    public int nBeginHour;
    public int nBeginMin;
    public int nBeginSec;
    public int nEndHour;
    public int nEndMin;
    public int nEndSec;

    /** 7 days of 6 sections each. */
    static CFG_TIME_SECTION[][] week() {
        CFG_TIME_SECTION[][] w = new CFG_TIME_SECTION[7][6];
        for (CFG_TIME_SECTION[] day : w) {
            for (int i = 0; i < day.length; i++) {
                day[i] = new CFG_TIME_SECTION();
            }
        }
        return w;
    }
}
