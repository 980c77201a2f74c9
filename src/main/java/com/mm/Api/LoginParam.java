package com.mm.Api;

/**
 * How the player logs in to a camera's device (LoginModule.getLoginParam fills it). deviceID is the device's id in
 * the app's database, as text; address is the host, or the serial of a P2P device, whose port is not used.
 */
public class LoginParam {
	public String deviceID;
	public String address;
	public int port;
	public String userName;
	public String password;
	public boolean p2p;

	public String getDeviceID() {
		return deviceID;
	}
}
