/*
 * Stand-in for the device SDK's AV_CFG_VideoColor (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): one video colour setting.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_VideoColor implements Serializable {
    public int nBrightness;
    public int nContrast;
    public int nSaturation;
    public int nHue;
}
