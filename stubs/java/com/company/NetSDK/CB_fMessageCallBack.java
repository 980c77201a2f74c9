/*
 * Stand-in for the device SDK's CB_fMessageCallBack (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): the device message callback (12291 intercom hung up, 12299 auto talk failed, 12295/12296 play result).
 */
package com.company.NetSDK;

public interface CB_fMessageCallBack {
    boolean invoke(int lCommand, long lLoginID, Object pBuf, String pchDVRIP, int nDVRPort);
}
