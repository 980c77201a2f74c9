/*
 * Stand-in for the device SDK's CFG_LIGHT_GLOBAL (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the indicator light config ("LightGlobal").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_LIGHT_GLOBAL implements Serializable {
    public int nLightGlobalCount;
    public boolean[] bLightEnable = new boolean[8];
}
