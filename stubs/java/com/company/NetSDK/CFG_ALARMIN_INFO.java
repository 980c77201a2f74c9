/*
 * Stand-in for the device SDK's CFG_ALARMIN_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * an alarm input's config ("Alarm").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ALARMIN_INFO implements Serializable {
    public CFG_ALARM_MSG_HANDLE stuEventHandler = new CFG_ALARM_MSG_HANDLE();
}
