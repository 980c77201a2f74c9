/*
 * Stand-in for the device SDK's CFG_FLASH_LIGHT (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the flash light config ("FlashLight"): switched on or off, and its brightness (0-100) that FlashlightConfigActivity edits.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_FLASH_LIGHT implements Serializable {
    public boolean bEnable;
    public int nBrightness;
}
