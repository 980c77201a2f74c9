/*
 * Stand-in for the device SDK's MEDIAFILE_FACE_DETECTION_INFO (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): one face-detection picture found by FindNextFileEx.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class MEDIAFILE_FACE_DETECTION_INFO implements Serializable {
    public int ch;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int size;
    public int nPicIndex;
    public byte[] szFilePath = new byte[0];
    public byte bDriveNo;
    public int nCluster;
}
