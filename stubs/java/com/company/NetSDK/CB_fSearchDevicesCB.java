/*
 * Stand-in for the device SDK's CB_fSearchDevicesCB (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the LAN device search callback.
 */
package com.company.NetSDK;

public interface CB_fSearchDevicesCB {
    void invoke(DEVICE_NET_INFO_EX pDevNetInfo);
}
