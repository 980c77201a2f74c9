/*
 * Stand-in for the device SDK's SDK_HARDDISK_STATE (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the disk-state query (QueryDevState 4).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class SDK_HARDDISK_STATE implements Serializable {
    public int dwDiskNum;
    public SDK_DISK_STATE[] stDisks = new SDK_DISK_STATE[32];

    public SDK_HARDDISK_STATE() {
        for (int i = 0; i < stDisks.length; i++) {
            stDisks[i] = new SDK_DISK_STATE();
        }
    }
}
