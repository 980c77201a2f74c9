/*
 * Stand-in for the device SDK's CB_fTimeDownLoadPosCallBack (com.company.NetSDK; the SDK is a JNI library that
 * can't be had): the progress callback of a download by time; dwDownLoadSize -1 means finished.
 */
package com.company.NetSDK;

public interface CB_fTimeDownLoadPosCallBack {
    void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int index, NET_RECORDFILE_INFO recordFileInfo);
}
