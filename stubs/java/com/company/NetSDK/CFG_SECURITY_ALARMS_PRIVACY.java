/*
 * Stand-in for the device SDK's CFG_SECURITY_ALARMS_PRIVACY (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the privacy config ("SecurityAlarmsPrivacy").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_SECURITY_ALARMS_PRIVACY implements Serializable {
    public boolean bEnable;
    public byte[] szCode = new byte[64];
}
