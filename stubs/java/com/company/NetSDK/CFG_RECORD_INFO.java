/*
 * Stand-in for the device SDK's CFG_RECORD_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * a channel's record plan ("Record").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_RECORD_INFO implements Serializable {
    public int nChannelID;
    public int nPreRecTime;
    public boolean bRedundancyEn;
    public int nStreamType;
    public int nProtocolVer;
    public boolean abHolidaySchedule;
    public boolean bHolidayEn;
    public CFG_TIME_SECTION[] stuHolTimeSection = CFG_TIME_SECTION.week()[0];
    public CFG_TIME_SECTION[][] stuTimeSection = CFG_TIME_SECTION.week();
}
