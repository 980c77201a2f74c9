/*
 * Stand-in for the device SDK's NET_CTRL_ALARMBELL (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the alarm-bell control (ControlDevice 253).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_ALARMBELL implements Serializable {
    public int nChannelID;
}
