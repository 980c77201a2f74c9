/*
 * Stand-in for the device SDK's entry of the "RemoteDevice" config (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): a connected camera's type name and the recorder channel it is shown on.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_REMOTE_DEVICE implements Serializable {
    public String szDeviceType;
    public int nChannel;
}
