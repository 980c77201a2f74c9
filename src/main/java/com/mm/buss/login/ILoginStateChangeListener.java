package com.mm.buss.login;

/** Told by LoginModule when a device session is lost or is about to be logged out. */
public interface ILoginStateChangeListener {

	/** The session of the device with this id (the database id as text) was lost; ip and port are where it was. */
	void onDisconnect(String ip, int port, String deviceId);

	/** The device's session is about to be logged out. */
	void onBeforeLogout(String deviceId);
}
