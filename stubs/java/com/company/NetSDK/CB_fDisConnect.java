/*
 * Stand-in for the device SDK's CB_fDisConnect (com.company.NetSDK; the SDK is a JNI library that can't be had): the
 * callback told when a login's session to a device is lost.
 */
package com.company.NetSDK;

public interface CB_fDisConnect {
    void invoke(long lLoginID, String pchDVRIP, int nDVRPort);
}
