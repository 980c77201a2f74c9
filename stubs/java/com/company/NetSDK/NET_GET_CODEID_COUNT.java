/*
 * Stand-in for the device SDK's NET_GET_CODEID_COUNT (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the part-count query (QueryDevState 5484).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_GET_CODEID_COUNT implements Serializable {
    public int nCodeIDCount;
}
