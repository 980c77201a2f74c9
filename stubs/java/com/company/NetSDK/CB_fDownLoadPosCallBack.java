/*
 * Stand-in for the device SDK's CB_fDownLoadPosCallBack (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): the progress callback of a file download; dwDownLoadSize -1 means finished.
 */
package com.company.NetSDK;

public interface CB_fDownLoadPosCallBack {
    void invoke(long lDownLoadHandle, int dwTotalSize, int dwDownLoadSize);
}
