/*
 * Holds one door event record as plain public fields; the two constants name event-type values,
 * and "call" is the one the list screen checks for.
 */
package com.mm.android.direct.door.eventmassage;

public class DoorMessageBean {

    public static final String EVENT_CALL = "call";
    public static final String EVENT_ALARM = "alarm";

    public String mMessage;
    public String mMessageKey;
    public String mEventType;
    public String mCallID;
    public String mTarget;
    public String mDeviceName;
    public int mDeviceId;
    public String mDateTime;
    public boolean mIsRead;
}
