/*
 * Stand-in for the device SDK's DEV_PLAY_RESULT (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * the play-result message (12295, 12296).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class DEV_PLAY_RESULT implements Serializable {
    public int dwResultCode;
    public long lPlayHandle;
}
