/*
 * Stand-in for the device SDK's NET_PARAM (com.company.NetSDK; the SDK is a JNI library that can't be had): the
 * SDK's network timings.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_PARAM implements Serializable {
    public int nWaittime;
    public int nConnectTime;
    public int nSubConnectSpaceTime;
    public int nGetConnInfoTime;
    public int byNetType;
}
