/*
 * Stand-in for the device SDK's CFG_FLASH_LIGHT (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the flash light config ("FlashLight"); the code reads no field of it.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_FLASH_LIGHT implements Serializable {
}
