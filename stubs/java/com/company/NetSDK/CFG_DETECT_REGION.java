/*
 * Stand-in for the device SDK's CFG_DETECT_REGION (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): one motion-detect region (a 32 x 32 grid).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_DETECT_REGION implements Serializable {
    public byte[][] byRegion = new byte[32][32];
    public int nSenseLevel;
}
