/*
 * Stand-in for the device SDK's CTRL_ARM_DISARM_PARAM_EX (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): the arm/disarm control (ControlDevice 265).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CTRL_ARM_DISARM_PARAM_EX implements Serializable {
    public CTRL_ARM_DISARM_PARAM_EX_IN stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
}
