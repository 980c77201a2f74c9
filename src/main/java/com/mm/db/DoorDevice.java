/*
 * Adds the subscribe, soundonly and roomno columns to Device. DeviceManager reads them only for
 * type-1 rows and writes them only for DoorDevice instances.
 */
package com.mm.db;

/** A door station (type 1) with its call settings. */
public class DoorDevice extends Device {

	int subscribe;
	int soundOnly;
	String mRoomNo;

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getSoundOnly() {
		return soundOnly;
	}

	public void setSoundOnly(int soundOnly) {
		this.soundOnly = soundOnly;
	}

	public String getmRoomNo() {
		return mRoomNo;
	}

	public void setmRoomNo(String roomNo) {
		this.mRoomNo = roomNo;
	}
}
