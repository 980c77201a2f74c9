/*
 * Stand-in for the component SDK's P2P name service (com.mm.Component.NameSolution.INameSolution; the component
 * library and its relay servers can't be had). It keeps the pre-login list of P2P devices and maps a local port per
 * serial (a tunnel of the simulated devices), kept in the SharedPreferences "mapport" (serial -> port) where the app
 * reads it; each new link is reported to the monitor. Uploaded statistics are accepted.
 */
package com.mm.Component.NameSolution;

import android.app.ActivityThread;
import android.app.Application;

import com.company.NetSDK.DeviceWorld;
import com.mm.Component.Login.LoginInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class INameSolution {
    private static final INameSolution INSTANCE = new INameSolution();
    private final Map<String, LoginInfo> preLogin = new LinkedHashMap<String, LoginInfo>();
    private final Set<String> linked = new HashSet<String>();
    private boolean running;
    private IDHP2PMonitor monitor;

    public static INameSolution instance() {
        return INSTANCE;
    }

    public synchronized void startPreLoginService(int threads) {
        running = true;
        for (LoginInfo info : preLogin.values()) {
            getLocalPort(info.address);
        }
    }

    public synchronized void stopPreLoginService() {
        running = false;
    }

    public synchronized void setP2PMonitor(IDHP2PMonitor monitor) {
        this.monitor = monitor;
    }

    public int uploadP2PInfo(String serial, int channel, String json) {
        return 0;
    }

    /** Adds or updates a device of the pre-login list (P2P devices only); a running service links it at once. */
    public synchronized void updatePreLoginDevice(LoginInfo info) {
        if (!info.p2p) {
            return;
        }
        preLogin.put(info.deviceId, info);
        if (running) {
            getLocalPort(info.address);
        }
    }

    public synchronized void deletePreLoginDevice(String deviceId) {
        preLogin.remove(deviceId);
    }

    /** The local port that leads to the device with this serial. */
    public synchronized int getLocalPort(String serial) {
        long start = System.currentTimeMillis();
        int port = DeviceWorld.tunnel(serial);
        Application app = ActivityThread.currentApplication();
        if (app != null) {
            app.getSharedPreferences("mapport", 0).edit().putInt(serial, port).apply();
        }
        if (linked.add(serial) && monitor != null) {
            monitor.onP2PFinish(serial, "127.0.0.1", port, "127.0.0.1", port, 1, 1, start, System.currentTimeMillis());
        }
        return port;
    }
}
