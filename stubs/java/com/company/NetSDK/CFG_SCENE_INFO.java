/*
 * Stand-in for the device SDK's CFG_SCENE_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one arming scene: its name and alarm-input channels.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SCENE_INFO implements Serializable {
    public int emName;
    public int nRetAlarmInChannelsCount;
    public int[] pnAlarmInChannels = new int[0];
}
