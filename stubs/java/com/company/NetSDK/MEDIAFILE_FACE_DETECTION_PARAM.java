/*
 * Stand-in for the device SDK's MEDIAFILE_FACE_DETECTION_PARAM (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the face-detection picture search (FindFileEx type 6).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class MEDIAFILE_FACE_DETECTION_PARAM implements Serializable {
    public NET_TIME stuStartTime = new NET_TIME();
    public NET_TIME stuEndTime = new NET_TIME();
    public int nChannelID;
    public int emPicType;
    public boolean bDetailEnable;
}
