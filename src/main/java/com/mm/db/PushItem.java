package com.mm.db;

/**
 * One push subscription: the event type ("VideoMotion", ...) on a channel of a device, with the
 * push kind and the time it ends.
 */
public class PushItem {

	int id;
	int channelId;
	int did;
	String uid;
	String type;
	int pushType;
	long timeEnd;

	public PushItem(int channelId, int did, String uid, String type, int pushType, long timeEnd) {
		this.channelId = channelId;
		this.did = did;
		this.uid = uid;
		this.type = type;
		this.pushType = pushType;
		this.timeEnd = timeEnd;
	}

	public int getId() {
		return id;
	}

	public int getChannelId() {
		return channelId;
	}

	public String getType() {
		return type;
	}

	public int getPushType() {
		return pushType;
	}
}
