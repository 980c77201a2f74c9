/*
 * Stand-in for the device SDK's CFG_VIDEOENC_OPT (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one stream's encode options.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_VIDEOENC_OPT implements Serializable {
    public boolean bAudioEnable;
    public boolean bVideoEnable;
    public CFG_VIDEO_FORMAT stuVideoFormat = new CFG_VIDEO_FORMAT();
}
