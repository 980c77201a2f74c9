/*
 * Stand-in for the device SDK's NET_CTRL_ACCESS_OPEN (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the door-open control (ControlDevice 254).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ACCESS_OPEN implements Serializable {
    public int nChannelID;
    public String szTargetID;
}
