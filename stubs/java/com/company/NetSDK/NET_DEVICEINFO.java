/*
 * Stand-in for the device SDK's NET_DEVICEINFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the device facts a login returns (LoginEx2's devInfo); read by the LoginManager stand-in.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_DEVICEINFO implements Serializable {
    public int nChanNum;
    public int nDVRType;
}
