/*
 * Stand-in for the component SDK's login manager (com.mm.Component.Login.LoginManager; the component library can't
 * be had). It keeps one counted session per device id over INetSDK.LoginEx2: a P2P device is reached at 127.0.0.1 on
 * the local port INameSolution maps for its serial, any other at its address and port.
 */
package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.mm.Component.NameSolution.INameSolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<String, LoginHandle> sessions = new HashMap<String, LoginHandle>();
    private final Map<String, Integer> users = new HashMap<String, Integer>();

    public static LoginManager instance() {
        return INSTANCE;
    }

    /** The device's session, logging in first if it has none; each call counts one user until release. */
    public synchronized LoginHandle getLoginHandle(LoginInfo info) {
        LoginHandle held = sessions.get(info.deviceId);
        if (held != null) {
            users.put(info.deviceId, users.get(info.deviceId) + 1);
            return held;
        }
        LoginHandle h = new LoginHandle();
        h.deviceId = info.deviceId;
        NET_DEVICEINFO device = new NET_DEVICEINFO();
        if (info.p2p) {
            h.handle = INetSDK.LoginEx2("127.0.0.1", INameSolution.instance().getLocalPort(info.address),
                    info.userName, info.password, 19, "", device, null);
        } else {
            h.handle = INetSDK.LoginEx2(info.address, info.port, info.userName, info.password, 20, "", device, null);
        }
        if (h.handle == 0) {
            h.errorCode = INetSDK.GetLastError();
            return h;
        }
        h.channelNumber = device.nChanNum;
        h.dvrType = device.nDVRType;
        sessions.put(info.deviceId, h);
        users.put(info.deviceId, 1);
        return h;
    }

    /** One user of the device's session is done; the session stays for the next one. */
    public synchronized void release(String deviceId) {
        Integer n = users.get(deviceId);
        if (n != null && n > 0) {
            users.put(deviceId, n - 1);
        }
    }

    /** How many users hold the device's session. */
    public synchronized int getUserCount(String deviceId) {
        Integer n = users.get(deviceId);
        return n == null ? 0 : n;
    }

    public synchronized void logout(String deviceId) {
        LoginHandle h = sessions.remove(deviceId);
        users.remove(deviceId);
        if (h != null) {
            INetSDK.Logout(h.handle);
        }
    }

    public synchronized void logoutAll() {
        for (String id : new ArrayList<String>(sessions.keySet())) {
            logout(id);
        }
    }
}
