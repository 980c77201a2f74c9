/*
 * Stand-in for the device SDK's NET_GET_CODEID_LIST (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the part-list query (QueryDevState 5485).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_CODEID_LIST implements Serializable {
    public NET_CODEID_INFO[] pstuCodeIDInfo;

    public NET_GET_CODEID_LIST(int n) {
        pstuCodeIDInfo = new NET_CODEID_INFO[n];
        for (int i = 0; i < n; i++) {
            pstuCodeIDInfo[i] = new NET_CODEID_INFO();
        }
    }
}
