/*
 * Stand-in for the device SDK's TRIGGER_MODE_CONTROL (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): one alarm output's trigger mode.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class TRIGGER_MODE_CONTROL implements Serializable {
    public short index;
    public short mode;
}
