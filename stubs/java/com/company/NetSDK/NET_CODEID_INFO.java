/*
 * Stand-in for the device SDK's NET_CODEID_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one wireless part of an alarm panel.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CODEID_INFO implements Serializable {
    public boolean bEnable;
    public int emSenseMethod;
    public int emType;
    public int nChannel;
    public byte[] szSerialNumber = new byte[32];
}
