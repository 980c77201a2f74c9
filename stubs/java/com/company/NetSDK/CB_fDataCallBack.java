/*
 * Stand-in for the device SDK's CB_fDataCallBack (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the data callback of a download by time (the downloaded bytes).
 */
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
