/*
 * Stand-in for the device SDK's CFG_VIDEO_FORMAT (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one stream's video format.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEO_FORMAT implements Serializable {
    public boolean abProfile;
    public int emBitRateControl;
    public int emCompression;
    public int emImageQuality;
    public int emProfile;
    public int nBitRate;
    public float nFrameRate;
    public int nHeight;
    public int nWidth;
    public int nIFrameInterval;
}
