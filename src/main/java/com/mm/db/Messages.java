/*
 * Carries one row of the messages table. id has no setter, so it stays 0 on beans built in code
 * and is only set when MessagesManager reads a row back.
 */
package com.mm.db;

import java.io.Serializable;

/** An alarm-panel event message; checked means read. */
public class Messages implements Serializable {

	int id;
	String deviceSN;
	String uid;
	String deviceName;
	int channelNum;
	String alarmType;
	String alarmTime;
	/**
	 * alarmEnable and checked are stored as 1 or 0. They read back as true only for 1.
	 */
	boolean alarmEnable;
	boolean checked;

	public int getId() {
		return id;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public boolean isAlarmEnable() {
		return alarmEnable;
	}

	public void setAlarmEnable(boolean alarmEnable) {
		this.alarmEnable = alarmEnable;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
