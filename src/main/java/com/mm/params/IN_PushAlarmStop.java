package com.mm.params;

/** Ends this phone's alarm push subscription on a device. */
public class IN_PushAlarmStop {
	public int nProtocolVersion;
	public String strRegisterID;
	public String strAppID;
}
