/*
 * Stand-in for the device SDK's ALARM_CONTROL (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * one alarm output's index and state.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class ALARM_CONTROL implements Serializable {
    public short index;
    public short state;
}
