/*
 * Stand-in for the device SDK's NET_WIRELESS_DEVICE_INFO (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): one part's online (2 online) and power (2 low) state.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_WIRELESS_DEVICE_INFO implements Serializable {
    public byte[] szSerialNumber = new byte[32];
    public int emOnlineState;
    public int emPowerState;
}
