/*
 * Stand-in for the device SDK's CFG_NTP_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had): the
 * time config ("NTP").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_NTP_INFO implements Serializable {
    public boolean bEnable;
    public int emTimeZoneType;
    public byte[] szTimeZoneDesc = new byte[128];
}
