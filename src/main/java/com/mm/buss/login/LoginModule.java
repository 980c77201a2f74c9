package com.mm.buss.login;

import android.content.Context;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.INetSDK;
import com.ddns.account.AccountServer;
import com.mm.Api.LoginParam;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginInfo;
import com.mm.Component.Login.LoginManager;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's logins to its devices, by database id. A device added by serial number (deviceType 0 and 4 P2P, 5 smart
 * config) is reached through the local port the P2P service maps for its serial; any other at its address and port.
 * The session of a device is held (LoginManager counts its users) until logOut or logOutAll; a login made again after
 * logOut uses the device's current values. A session the SDK reports lost is told to the listeners (onDisconnect).
 */
public class LoginModule {

	private static final LoginModule INSTANCE = new LoginModule();

	/** Device id -> the handle of its session. */
	private final Map<String, Long> mLoggedIn = new HashMap<String, Long>();
	private final List<ILoginStateChangeListener> mListeners = new ArrayList<ILoginStateChangeListener>();

	public static LoginModule instance() {
		return INSTANCE;
	}

	/** Registers for the SDK's session losses; the sessions themselves are made on first use. */
	public void init(Context context) {
		INetSDK.Init(new CB_fDisConnect() {
			@Override
			public void invoke(long loginId, String ip, int port) {
				String id = null;
				synchronized (LoginModule.this) {
					for (Map.Entry<String, Long> entry : mLoggedIn.entrySet()) {
						if (entry.getValue() == loginId) {
							id = entry.getKey();
						}
					}
				}
				if (id != null) {
					for (ILoginStateChangeListener listener : listeners()) {
						listener.onDisconnect(ip, port, id);
					}
				}
			}
		});
	}

	/** What the login layer and the P2P service need of the device: its id, address or serial, port and account. */
	public LoginInfo getLoginInfo(Device device) {
		LoginInfo info = new LoginInfo();
		info.deviceId = String.valueOf(device.getId());
		info.address = device.getIp();
		info.userName = device.getUserName();
		info.password = device.getPassWord();
		int type = device.getDeviceType();
		info.p2p = type == 0 || type == 4 || type == 5;
		// A P2P device's stored port is not used (alarm panels store none).
		if (!info.p2p) {
			info.port = Integer.parseInt(device.getPort());
		}
		return info;
	}

	/** How the player logs in to the device's cameras: the same details as getLoginInfo. */
	public LoginParam getLoginParam(Device device) {
		LoginInfo info = getLoginInfo(device);
		LoginParam param = new LoginParam();
		param.deviceID = info.deviceId;
		param.address = info.address;
		param.port = info.port;
		param.userName = info.userName;
		param.password = info.password;
		param.p2p = info.p2p;
		return param;
	}

	/**
	 * The device's session, logging in first if none is held; blocks, so call it off the UI thread. handle is 0 when
	 * the login failed, with the SDK's errorCode. Each call counts one user until LoginManager.release.
	 */
	public LoginHandle getLoginHandle(Device device) {
		LoginHandle loginHandle = LoginManager.instance().getLoginHandle(getLoginInfo(device));
		if (loginHandle.handle != 0) {
			synchronized (this) {
				mLoggedIn.put(loginHandle.deviceId, loginHandle.handle);
			}
		}
		return loginHandle;
	}

	/** Ends the device's session, telling the listeners first; the next getLoginHandle logs in again. */
	public void logOut(int deviceId) {
		String id = String.valueOf(deviceId);
		boolean held;
		synchronized (this) {
			held = mLoggedIn.remove(id) != null;
		}
		if (held) {
			for (ILoginStateChangeListener listener : listeners()) {
				listener.onBeforeLogout(id);
			}
		}
		LoginManager.instance().logout(id);
	}

	public void logOutAll() {
		List<String> ids;
		synchronized (this) {
			ids = new ArrayList<String>(mLoggedIn.keySet());
		}
		for (String id : ids) {
			logOut(Integer.parseInt(id));
		}
		LoginManager.instance().logoutAll();
	}

	/**
	 * Reads the devices of a cloud / DDNS account into deviceList (as video devices, not yet stored). type is the
	 * server: 0 P2P (4: the same with an e-mail account), 1 quick DDNS, 2 the maker's DDNS. Returns 0 with devices,
	 * 1 when the account has none, 2 for a wrong user or password. Blocks, so call it off the UI thread.
	 */
	public int getDeviceListByAccount(String userName, String password, int type, List<Device> deviceList) {
		int server = type == 4 ? 0 : type;
		List<AccountServer.DeviceEntry> entries = AccountServer.getDevices(server, userName, password);
		if (entries == null) {
			return 2;
		}
		for (AccountServer.DeviceEntry entry : entries) {
			Device device = new Device();
			device.setDeviceName(entry.name);
			device.setIp(entry.address);
			device.setPort(String.valueOf(entry.port));
			device.setUserName(entry.user);
			device.setPassWord(entry.password);
			device.setChannelCount(entry.channels);
			// P2P accounts hold devices by serial (deviceType 0), DDNS accounts by domain (deviceType 1 or 2).
			device.setDeviceType(server);
			device.setPlaybackType(1); // main stream, stored 1-based as the add screen stores it
			deviceList.add(device);
		}
		return entries.isEmpty() ? 1 : 0;
	}

	public synchronized void attachLoginStateChangeListener(ILoginStateChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public synchronized void detachLoginStateChangeListener(ILoginStateChangeListener listener) {
		mListeners.remove(listener);
	}

	private synchronized List<ILoginStateChangeListener> listeners() {
		return new ArrayList<ILoginStateChangeListener>(mListeners);
	}
}
