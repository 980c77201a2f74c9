/*
 * Stand-in for the device SDK's CFG_CAP_ALARM_INFO (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the alarm capabilities answer.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_CAP_ALARM_INFO implements Serializable {
    public boolean bFlashLight;
}
