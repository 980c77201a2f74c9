/*
 * Stand-in for the device SDK's NET_TIME (com.company.NetSDK; the SDK is a JNI library that can't be had): a date
 * and time.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_TIME implements Serializable {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;
}
