/*
 * Holds the settings of one RTSP stream source as a Camera subclass: plain getters and setters
 * over private fields, plus a Gson-based conversion of the whole object to a JSON string.
 */
package com.mm.Api;

import com.google.gson.Gson;

public class RTSPCamera extends Camera {
	public static final String CLASS_NAME = "RTSPCamera";

	private boolean isPlayBack;
	private String rtspURL;
	private boolean isEncrypt;
	private String psk;
	private String deviceID;
	private int channelID;
	private int streamType;

	public RTSPCamera() {
		// Sets the inherited className to CLASS_NAME so every new instance carries this type tag.
		className = CLASS_NAME;
	}

	public boolean isPlayBack() {
		return isPlayBack;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.isPlayBack = isPlayBack;
	}

	public String getRtspURL() {
		return rtspURL;
	}

	public void setRtspURL(String rtspURL) {
		this.rtspURL = rtspURL;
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

	/**
	 * The serial number is stored in the deviceID field, so it appears in the JSON as deviceID,
	 * not sn.
	 */
	public String getSn() {
		return deviceID;
	}

	public void setSn(String sn) {
		deviceID = sn;
	}

    /**
     * The channel number is stored in channelID, which is the key Gson writes for it.
     */
    public int getChannelNum(){
		return channelID;
	}

    public void setChannelNum(int channelID){
		this.channelID=channelID;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	@Override
	public String toString() {
		return "RTSPCamera [isPlayBack=" + isPlayBack + ", rtspURL=" + rtspURL
				+ ", isEncrypt=" + isEncrypt + ", psk=" + psk + ", deviceID="
				+ deviceID + ", channelID=" + channelID + ", streamType="
				+ streamType + "]";
	}


	@Override
	public String toJsonString() {
		Gson gson = new Gson();
		// Gson serializes by the runtime class, writing fields under their field names.
		return gson.toJson(this, getClass());
	}
}
