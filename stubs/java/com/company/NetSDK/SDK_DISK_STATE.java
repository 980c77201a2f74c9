/*
 * Stand-in for the device SDK's SDK_DISK_STATE (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one disk of the disk-state query (sizes in MB).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_DISK_STATE implements Serializable {
    public int bDiskNum;
    public int dwStatus;
    public int dwVolume;
    public int dwFreeSpace;
}
