package com.mm.db;

import java.io.Serializable;

/**
 * A stored device. type: 0 video device, 1 door station (DoorDevice), 2 alarm panel
 * (AlarmBoxDevice). ip holds the address, or the serial number for P2P devices and alarm panels.
 * uid identifies the device in push messages.
 */
public class Device implements Serializable {

	int id;
	String uid;
	String deviceName;
	String ip;
	String port;
	String userName;
	String passWord;
	int type;
	int deviceType;
	int channelCount;
	int previewType;
	int playbackType;
	boolean hasVTO;
	boolean alarm;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

	public int getPlaybackType() {
		return playbackType;
	}

	public void setPlaybackType(int playbackType) {
		this.playbackType = playbackType;
	}

	/** Set through DeviceManager.updateDeviceAboutVTO. */
	public boolean isHasVTO() {
		return hasVTO;
	}

	/** Alarm push switched on (alarm panels). */
	public boolean isAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
}
