/*
 * Stand-in for the device SDK's NET_GET_WIRELESS_DEVICE_STATE (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the paged part-state query (QueryDevState 5497).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_WIRELESS_DEVICE_STATE implements Serializable {
    public int nStartIndex;
    public int nQueryNum;
    public int nRetQueryNum;
    public NET_WIRELESS_DEVICE_INFO[] pstuDeviceInfo;

    public NET_GET_WIRELESS_DEVICE_STATE(int n) {
        nQueryNum = n;
        pstuDeviceInfo = new NET_WIRELESS_DEVICE_INFO[n];
        for (int i = 0; i < n; i++) {
            pstuDeviceInfo[i] = new NET_WIRELESS_DEVICE_INFO();
        }
    }
}
