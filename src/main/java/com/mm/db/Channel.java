package com.mm.db;

/**
 * A channel of a device. num counts from 0 and playNum is the channel the device plays; a zero
 * (split) channel has a negative num and previewNo 4 or 16, a normal channel previewNo -1.
 */
public class Channel {

	int id;
	int dId;
	int num;
	String name;
	int playNum;
	int previewNo;
	boolean vto;

	public int getId() {
		return id;
	}

	public int getdId() {
		return dId;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	public int getPlayNum() {
		return playNum;
	}

	public int getPreviewNo() {
		return previewNo;
	}

	public boolean isVTO() {
		return vto;
	}
}
