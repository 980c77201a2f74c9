/*
 * Stand-in for the device SDK's NET_CTRL_LOWRATEWPAN_REMOVE (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the remove-part control (ControlDevice 420).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_LOWRATEWPAN_REMOVE implements Serializable {
    public byte[] szSerialNumber = new byte[32];
}
