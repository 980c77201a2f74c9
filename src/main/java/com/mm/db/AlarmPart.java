package com.mm.db;

import java.io.Serializable;

/**
 * A wireless part of an alarm panel, keyed by its own serial (snName) and the panel's serial
 * (alarmboxsn). modeState holds one bit per scene; assDeviceChannelId is the linked channel, 0 for
 * none. powerState is not stored.
 */
public class AlarmPart implements Serializable {

	String snName;
	String alarmboxsn;
	String name;
	int channelID;
	int partType;
	int modeState;
	int assDeviceChannelId;
	boolean state;
	boolean enable;
	private boolean powerState;

	public String getSnName() {
		return snName;
	}

	public void setSnName(String snName) {
		this.snName = snName;
	}

	public String getAlarmboxsn() {
		return alarmboxsn;
	}

	public void setAlarmboxsn(String alarmboxsn) {
		this.alarmboxsn = alarmboxsn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public int getPartType() {
		return partType;
	}

	public void setPartType(int partType) {
		this.partType = partType;
	}

	public int getModeState() {
		return modeState;
	}

	public void setModeState(int modeState) {
		this.modeState = modeState;
	}

	public int getAssDeviceChannelId() {
		return assDeviceChannelId;
	}

	public void setAssDeviceChannelId(int assDeviceChannelId) {
		this.assDeviceChannelId = assDeviceChannelId;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean getPowerState() {
		return powerState;
	}

	public void setPowerState(boolean powerState) {
		this.powerState = powerState;
	}
}
