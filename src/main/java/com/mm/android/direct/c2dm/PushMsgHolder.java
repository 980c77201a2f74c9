package com.mm.android.direct.c2dm;

/**
 * The fields of one parsed push ("name::uid::channel::alarmType::time[::target[::callId]]"), and
 * whether it belongs to the data center that parsed it.
 */
public class PushMsgHolder {
	public boolean mIsBelong;
	public String mStrDevName;
	public String mStrUID;
	public String mStrChnNum;
	public String mStrAlarmType;
	public String mStrDateTime;
	public String mTarget;
	public String mCallID;
	public String mSenseMethod;
	public int mDeviceId;
	public int mMessageID;
}
