/*
 * Stand-in for the device SDK's disk-format control parameter (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): ControlDevice type 2 formats the disk numbered nIndex.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_FORMAT_DISK implements Serializable {
    public int nIndex;
}
