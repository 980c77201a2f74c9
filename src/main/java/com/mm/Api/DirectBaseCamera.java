package com.mm.Api;

/**
 * A channel of a device the app logs in to: the device's login, the channel number and the stream type (for a
 * split-screen stream, 7 or 10, channel is the first channel of the group).
 */
public abstract class DirectBaseCamera extends Camera {
	public LoginParam loginParam;
	public int channel;
	public int streamType;
	private boolean isEncrypt;
	private String psk;

	public LoginParam getLoginParam() {
		return loginParam;
	}

	public int getChannel() {
		return channel;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	@Override
	public boolean isEncrypt() {
		return isEncrypt;
	}

	@Override
	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	@Override
	public String getPsk() {
		return psk;
	}

	@Override
	public void setPsk(String psk) {
		this.psk = psk;
	}
}
