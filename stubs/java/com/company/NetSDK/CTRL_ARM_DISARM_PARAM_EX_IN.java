/*
 * Stand-in for the device SDK's CTRL_ARM_DISARM_PARAM_EX_IN (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the arm/disarm request: state 0 disarm, 1 arm; scene 1 away, 2 home, 6 custom.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CTRL_ARM_DISARM_PARAM_EX_IN implements Serializable {
    public String szDevID;
    public String szDevPwd;
    public int emState;
    public int emSceneMode;
}
