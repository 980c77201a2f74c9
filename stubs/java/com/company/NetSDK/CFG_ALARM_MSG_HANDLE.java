/*
 * Stand-in for the device SDK's CFG_ALARM_MSG_HANDLE (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the linked actions of an alarm event (channel masks: 32 channels an int).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARM_MSG_HANDLE implements Serializable {
    public boolean bAlarmOutEn;
    public boolean bFlashEnable;
    public boolean bRecordEnable;
    public boolean bSnapshotEn;
    public boolean bAlarmBellEn;
    public boolean abRecordMask;
    public boolean abAlarmOutMask;
    public int[] dwAlarmOutMask = new int[8];
    public int[] dwRecordMask = new int[8];
    public int nAlarmOutLatch;
    public int nEventLatch;
    public int nFlashLatch;
    public int nRecordLatch;
}
