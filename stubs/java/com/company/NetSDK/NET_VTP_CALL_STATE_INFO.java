/*
 * Stand-in for the device SDK's NET_VTP_CALL_STATE_INFO (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): an intercom call-state report (7: the other side hung up).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_VTP_CALL_STATE_INFO implements Serializable {
    public int emCallState;
}
