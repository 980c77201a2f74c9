package com.mm.params;

import java.util.ArrayList;
import java.util.HashMap;

/** An alarm push subscription on a device: push server, this phone's registration and the events per channel. */
public class IN_PushAlarm {
	public int nProtocolVersion;
	public String strRegisterId;
	public String strDeveloperEmail;
	public String strDeveloperPassword;
	public String strPushServerAddress;
	public String strPushServerAddressMain;
	public long nPeriodOfValidity;
	public HashMap<String, ArrayList<Integer>> mapPushList;
	public String strDevID;
	public String strDevName;
	public String strConfigName;
	public String strAppID;
	public String strNoAnsweredNumbers;
}
