/*
 * Holds one P2P connection's statistics for a single device channel. MyApplication.onP2PFinish
 * creates or reuses one record per channel, fills it through the setters, and passes the JSON text
 * from toString to the upload call. That method never sets stream info or the stream timestamps; a
 * record is uploaded only after they have been set through their setters.
 */
package com.mm.android.direct.gdmssphone;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PStatisticsUpload {

	private String devPublicIP;
	private int devPublicPort;
	private String clientIP;
	private int clientPort;
	private String clientName;
	private String clientOS;
	private String clientNetType;
	private String p2pLibVer;
	private int punchCount;
	/**
	 * Set from the difference between the end and start times given to the callback.
	 */
	private long punchTime;
	/**
	 * This and streamStartTime default to 0, which onP2PFinish reads as not yet recorded.
	 */
	private long streamEndTime;
	private long streamStartTime;
	/**
	 * Derived as streamEndTime minus streamStartTime, and only when both are non-zero.
	 */
	private long streamTime;
	
	/**
	 * Set from the device's preview type.
	 */
	private int streamType;
	/**
	 * Holds the link type reported by the P2P callback.
	 */
	private int p2pResult;
	/**
	 * Stays null until set, and a null value keeps the record from being uploaded.
	 */
	private String streamInfo;
	
	public int getStreamType() {
		return streamType;
	}
	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
	
	public int getP2pResult() {
		return p2pResult;
	}
	public void setP2pResult(int p2pResult) {
		this.p2pResult = p2pResult;
	}
	
	
	


	public String getStreamInfo() {
		return streamInfo;
	}
	public void setStreamInfo(String streamInfo) {
		this.streamInfo = streamInfo;
	}
	public String getDevPublicIP() {
		return devPublicIP;
	}
	public void setDevPublicIP(String devPublicIP) {
		this.devPublicIP = devPublicIP;
	}
	public int getDevPublicPort() {
		return devPublicPort;
	}
	public void setDevPublicPort(int devPublicPort) {
		this.devPublicPort = devPublicPort;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	public int getClientPort() {
		return clientPort;
	}
	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getClientOS() {
		return clientOS;
	}
	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}
	public String getClientNetType() {
		return clientNetType;
	}
	public void setClientNetType(String clientNetType) {
		this.clientNetType = clientNetType;
	}
	public String getP2pLibVer() {
		return p2pLibVer;
	}
	public void setP2pLibVer(String p2pLibVer) {
		this.p2pLibVer = p2pLibVer;
	}
	
	public int getPunchCount() {
		return punchCount;
	}
	public void setPunchCount(int punchCount) {
		this.punchCount = punchCount;
	}
	public long getPunchTime() {
		return punchTime;
	}
	public void setPunchTime(long punchTime) {
		this.punchTime = punchTime;
	}
	public long getStreamStartTime() {
		return streamStartTime;
	}
	public void setStreamStartTime(long streamStartTime) {
		this.streamStartTime = streamStartTime;
	}	
	public long getStreamEndTime() {
		return streamEndTime;
	}
	public void setStreamEndTime(long streamEndTime) {
		this.streamEndTime = streamEndTime;
	}
	public long getStreamTime() {
		return streamTime;
	}
	public void setStreamTime(long streamTime) {
		this.streamTime = streamTime;
	}
	
	/**
	 * SID is always an empty string. PunchCount, PunchTime and StreamTime are first put as empty
	 * strings and then put again with their numbers; put replaces an existing key, so the output
	 * holds the numbers. A null string field, such as streamInfo, makes put remove that key, so it
	 * is left out of the output.
	 */
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("SID", "");
			jsonObject.put("P2PResult", getP2pResult());
			jsonObject.put("ClientName", getClientName());
			jsonObject.put("ClientOS", getClientOS());
			jsonObject.put("ClientNetType", getClientNetType());
			jsonObject.put("P2PLibVer", getP2pLibVer());
			jsonObject.put("PunchCount", "");
			jsonObject.put("PunchTime", "");
			jsonObject.put("StreamTime", "");
			jsonObject.put("StreamInfo", getStreamInfo());
			jsonObject.put("DevIp", getDevPublicIP());
			jsonObject.put("DevPort", getDevPublicPort());
			jsonObject.put("ClientIp", getClientIP());
			jsonObject.put("ClientPort", getClientPort());
			jsonObject.put("PunchCount", getPunchCount());
			jsonObject.put("PunchTime", getPunchTime());
			jsonObject.put("StreamTime", getStreamTime());
			jsonObject.put("StreamType", getStreamType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
