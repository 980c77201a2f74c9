package com.mm.db;

import java.util.ArrayList;

/**
 * An alarm panel (type 2). Its ip is the serial number and its port is always "0", which is what
 * the duplicate checks pass. The parts are kept in memory only; AlarmPartManager stores them.
 */
public class AlarmBoxDevice extends Device {

	private ArrayList<AlarmPart> childDevices;

	public AlarmBoxDevice() {
		port = "0";
	}

	public ArrayList<AlarmPart> getChildDevices() {
		return childDevices;
	}

	public void setChildDevices(ArrayList<AlarmPart> childDevices) {
		this.childDevices = childDevices;
	}
}
