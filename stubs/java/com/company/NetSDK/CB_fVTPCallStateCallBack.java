/*
 * Stand-in for the device SDK's CB_fVTPCallStateCallBack (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): the intercom call-state callback of a talk.
 */
package com.company.NetSDK;

public interface CB_fVTPCallStateCallBack {
    void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO pCallState);
}
