/*
 * Stand-in for the device SDK's DEVICE_NET_INFO_EX (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): a device found by the LAN search.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class DEVICE_NET_INFO_EX implements Serializable {
    public byte[] szSerialNo = new byte[0];
}
