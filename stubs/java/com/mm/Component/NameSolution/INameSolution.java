/*
 * Stand-in for the component SDK's P2P name service (com.mm.Component.NameSolution.INameSolution; the component
 * library and its relay servers can't be had). It keeps the pre-login list of P2P devices and maps a local port per
 * serial (a tunnel of the simulated devices), kept in the SharedPreferences "mapport" (serial -> port) where the app
 * reads it. Each link is reported to the monitor as it finishes: a serial's first link (pre-login or login) as soon as
 * the port is mapped, a stream's link (linkFinished, from the player window) when the stream ends. The statistics
 * uploaded are kept per serial and channel (getUploaded).
 */
package com.mm.Component.NameSolution;

import android.app.ActivityThread;
import android.app.Application;

import com.company.NetSDK.DeviceWorld;
import com.mm.Component.Login.LoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class INameSolution {
    private static final INameSolution INSTANCE = new INameSolution();
    private final Map<String, LoginInfo> preLogin = new LinkedHashMap<String, LoginInfo>();
    private final Set<String> linked = new HashSet<String>();
    /** serial + ":" + channel -> the statistics uploaded, in order. */
    private final Map<String, List<String>> uploaded = new HashMap<String, List<String>>();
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

    public synchronized int uploadP2PInfo(String serial, int channel, String json) {
        List<String> list = uploaded.get(serial + ":" + channel);
        if (list == null) {
            list = new ArrayList<String>();
            uploaded.put(serial + ":" + channel, list);
        }
        list.add(json);
        return 0;
    }

    /** The statistics uploaded for the channel of the device with this serial, in order. */
    public synchronized List<String> getUploaded(String serial, int channel) {
        List<String> list = uploaded.get(serial + ":" + channel);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** A stream's link to the device with this serial, begun at start and made at made (ms), has finished. */
    public synchronized void linkFinished(String serial, long start, long made) {
        int port = DeviceWorld.tunnel(serial);
        if (monitor != null) {
            monitor.onP2PFinish(serial, "127.0.0.1", port, "127.0.0.1", port, 1, 1, start, made);
        }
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
