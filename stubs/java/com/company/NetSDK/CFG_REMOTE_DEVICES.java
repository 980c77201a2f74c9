/*
 * Stand-in for the device SDK's list of the cameras a recorder is connected to (com.company.NetSDK; the SDK is a JNI
 * library that can't be had): the "RemoteDevice" config, nCount entries of stuDevices.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_REMOTE_DEVICES implements Serializable {
    public int nCount;
    public CFG_REMOTE_DEVICE[] stuDevices = new CFG_REMOTE_DEVICE[64];

    public CFG_REMOTE_DEVICES() {
        for (int i = 0; i < stuDevices.length; i++) {
            stuDevices[i] = new CFG_REMOTE_DEVICE();
        }
    }
}
