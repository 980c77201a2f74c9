package com.mm.params;

/** A camera a recorder reaches on one of its channels: its type name and the recorder channel it is on. */
public class RemoteDeviceInfo {
	private final String deviceType;
	private final int uniqueChannel;

	public RemoteDeviceInfo(String deviceType, int uniqueChannel) {
		this.deviceType = deviceType;
		this.uniqueChannel = uniqueChannel;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public int getUniqueChannel() {
		return uniqueChannel;
	}
}
