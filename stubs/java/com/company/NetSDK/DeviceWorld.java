/*
 * Stand-in for the devices behind the device SDK (com.company.NetSDK): recorders, cameras, door stations and alarm
 * panels can't be had, so INetSDK talks to this small simulated world instead. The devices are read from every
 * "netsdk-devices.json" on the class path, then from the file named by the system property "netsdk.devices"
 * (an entry with the address of an earlier one replaces it). The file is a JSON list of devices:
 *   {"address": "nvr.sim.invalid" (host, or the serial of a P2P device), "sn": serial (default: address),
 *    "port": 37777, "user": "admin", "password": "...", "kind": 0 video / 1 door / 2 alarm panel,
 *    "channels": 4, "dvrType": 0, "alarmIn": 0, "alarmOut": 0, "rights": ["Private", ...],
 *    "disks": [{"volume": MB, "free": MB, "status": 1}],
 *    "parts": [{"sn": "...", "channel": 0, "type": 2, "sense": 1, "enable": true, "online": 2, "power": 1}],
 *    "records": [{"ch": 0, "type": 0 video / 4 face picture / 9 picture, "start": "yyyy-MM-dd HH:mm:ss",
 *                 "end": "...", "size": KB}],
 *    "config": {"Command:channel": {struct fields as JSON}}}
 * INetSDK.Cleanup returns the devices to the files (read again on next use). The P2P tunnels (tunnel) are kept.
 */
package com.company.NetSDK;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class DeviceWorld {
    // The SDK's error codes (GetLastError)
    static final int ERR_CONNECT = 0x80000002;      // no device at that address, port or serial
    static final int ERR_HANDLE = 0x80000004;       // unknown or closed login, download, search or talk handle
    static final int ERR_NOT_FOUND = 0x8000000D;    // no such record or part
    static final int ERR_DATA = 0x80000015;         // text that is not a config, or that does not fit the buffer
    static final int ERR_BUSY = 0x80000045;         // the device is already in a talk
    static final int ERR_NOT_SUPPORTED = 0x8000004F; // command, query or control this kind of device lacks
    static final int ERR_PASSWORD = 0x80000064;
    static final int ERR_USER = 0x80000065;

    static final Gson GSON = new Gson();
    private static final Map<String, Integer> TUNNELS = new HashMap<String, Integer>();
    private static Map<String, Dev> devices;
    private static ExecutorService callbacks;
    private static Field integerValue;
    private static int calls;

    private DeviceWorld() {
    }

    /** The local port of the P2P relay that leads to the device with this serial (one port per serial). */
    public static synchronized int tunnel(String serial) {
        Integer port = TUNNELS.get(serial);
        if (port == null) {
            port = 40000 + TUNNELS.size();
            TUNNELS.put(serial, port);
        }
        return port;
    }

    static synchronized String serialAt(int port) {
        for (Map.Entry<String, Integer> e : TUNNELS.entrySet()) {
            if (e.getValue() == port) {
                return e.getKey();
            }
        }
        return null;
    }

    static synchronized Map<String, Dev> devices() {
        if (devices == null) {
            devices = new LinkedHashMap<String, Dev>();
            try {
                Enumeration<URL> files = DeviceWorld.class.getClassLoader().getResources("netsdk-devices.json");
                while (files.hasMoreElements()) {
                    read(files.nextElement().openStream());
                }
                String extra = System.getProperty("netsdk.devices");
                if (extra != null) {
                    read(new FileInputStream(extra));
                }
            } catch (IOException e) {
                throw new IllegalStateException("simulated devices: " + e, e);
            }
        }
        return devices;
    }

    private static void read(InputStream in) throws IOException {
        try {
            for (Dev d : GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Dev[].class)) {
                for (Map.Entry<String, JsonElement> e : d.config.entrySet()) {
                    d.cfg.put(e.getKey(), e.getValue().toString());
                }
                devices.put(d.address.toLowerCase(), d);
            }
        } finally {
            in.close();
        }
    }

    static synchronized void reset() {
        devices = null;
    }

    /** The device at ip:port; 127.0.0.1 at a tunnel's port is the device with that tunnel's serial. */
    static Dev find(String ip, int port) {
        String serial = "127.0.0.1".equals(ip) ? serialAt(port) : null;
        for (Dev d : devices().values()) {
            if (serial != null ? serial.equalsIgnoreCase(d.serial())
                    : d.address.equalsIgnoreCase(ip) && d.port == port) {
                return d;
            }
        }
        return null;
    }

    /**
     * A visitor rings at the door station with this serial and nobody answers at the station: for each push
     * subscription the station holds ("PushNotification", channel -1) that asks for unanswered calls, the payload
     * the push service delivers to that phone ("name::devID::room::CallNoAnswered::time::||{EventDetail}").
     */
    public static synchronized List<String> ring(String serial) {
        List<String> pushes = new ArrayList<String>();
        for (Dev d : devices().values()) {
            if (d.kind != 1 || !serial.equalsIgnoreCase(d.serial())) {
                continue;
            }
            String callId = String.valueOf(++calls);
            d.log.add("call " + callId);
            String text = d.cfg.get("PushNotification:-1");
            JsonObject config = text == null ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
            if (!config.has("bEnable") || !config.get("bEnable").getAsBoolean() || !config.has("stuSubscriptions")) {
                continue;
            }
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                    .format(new java.util.Date());
            for (Map.Entry<String, JsonElement> e : config.getAsJsonObject("stuSubscriptions").entrySet()) {
                JsonObject sub = e.getValue().getAsJsonObject();
                JsonObject map = sub.has("mapPushList") ? sub.getAsJsonObject("mapPushList") : new JsonObject();
                if (!map.has("CallNoAnswered")) {
                    continue;
                }
                JsonElement rooms = map.get("CallNoAnswered");
                String room = rooms.isJsonArray() && rooms.getAsJsonArray().size() > 0
                        ? rooms.getAsJsonArray().get(0).getAsString() : "0";
                pushes.add(sub.get("strDevName").getAsString() + "::" + sub.get("strDevID").getAsString() + "::"
                        + room + "::CallNoAnswered::" + time + "::||{\"EventDetail\":{\"CallID\":\"" + callId
                        + "\"}}");
            }
        }
        return pushes;
    }

    /** The device at this address (or with this serial) loses its network for a moment: its logins end. */
    public static void disconnect(String address) {
        for (Dev d : devices().values()) {
            if (d.address.equalsIgnoreCase(address) || address.equalsIgnoreCase(d.serial())) {
                INetSDK.drop(d);
            }
        }
    }

    /** Runs a callback on the SDK's own thread, as the native library calls back from its threads. */
    static synchronized void post(Runnable r) {
        if (callbacks == null) {
            callbacks = Executors.newSingleThreadExecutor(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "NetSDK callbacks");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        callbacks.execute(r);
    }

    /** Sets an Integer out-parameter the way the native side does. Shared cached Integers are left alone. */
    static void out(Integer box, int value) {
        if (box == null || box.intValue() == value || box == Integer.valueOf(box.intValue())) {
            return;
        }
        try {
            if (integerValue == null) {
                Field f = Integer.class.getDeclaredField("value");
                f.setAccessible(true);
                integerValue = f;
            }
            integerValue.setInt(box, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text up to the first NUL (or the length). */
    static String text(char[] buf, long len) {
        int n = 0;
        while (n < buf.length && n < len && buf[n] != 0) {
            n++;
        }
        return new String(buf, 0, n);
    }

    static String text(byte[] buf) {
        int n = 0;
        while (buf != null && n < buf.length && buf[n] != 0) {
            n++;
        }
        return new String(buf == null ? new byte[0] : buf, 0, n, StandardCharsets.UTF_8);
    }

    static String text(char[] buf) {
        return buf == null ? "" : text(buf, buf.length);
    }

    /** Fills the caller's struct in place from JSON: arrays keep the caller's sizes, absent fields their values. */
    static void fill(JsonElement json, Object target) throws IllegalAccessException {
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            Field f;
            try {
                f = target.getClass().getField(e.getKey());
            } catch (NoSuchFieldException x) {
                continue;
            }
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object cur = f.get(target);
            if (cur == null || e.getValue().isJsonNull() || leaf(f.getType())) {
                f.set(target, GSON.fromJson(e.getValue(), f.getGenericType()));
            } else if (cur.getClass().isArray()) {
                fillArray(e.getValue().getAsJsonArray(), cur);
            } else {
                fill(e.getValue(), cur);
            }
        }
    }

    private static void fillArray(JsonArray json, Object array) throws IllegalAccessException {
        Class<?> c = array.getClass().getComponentType();
        for (int i = 0; i < Math.min(json.size(), Array.getLength(array)); i++) {
            Object cur = Array.get(array, i);
            JsonElement el = json.get(i);
            if (cur == null || el.isJsonNull() || leaf(c)) {
                Array.set(array, i, GSON.fromJson(el, c));
            } else if (c.isArray()) {
                fillArray(el.getAsJsonArray(), cur);
            } else {
                fill(el, cur);
            }
        }
    }

    private static boolean leaf(Class<?> c) {
        return c.isPrimitive() || c.getName().startsWith("java.");
    }

    /** Comparable yyyyMMddHHmmss. */
    static long key(NET_TIME t) {
        long day = (t.dwYear * 100L + t.dwMonth) * 100 + t.dwDay;
        return ((day * 100 + t.dwHour) * 100 + t.dwMinute) * 100 + t.dwSecond;
    }

    static NET_TIME time(String s) {
        String[] p = s.split("[- :]");
        NET_TIME t = new NET_TIME();
        t.dwYear = Integer.parseInt(p[0]);
        t.dwMonth = Integer.parseInt(p[1]);
        t.dwDay = Integer.parseInt(p[2]);
        t.dwHour = Integer.parseInt(p[3]);
        t.dwMinute = Integer.parseInt(p[4]);
        t.dwSecond = Integer.parseInt(p[5]);
        return t;
    }

    /** A simulated device: its settings and the state the SDK calls change. */
    static final class Dev {
        String address;
        String sn;
        int port;
        String user;
        String password;
        int kind;
        int channels;
        int dvrType;
        int alarmIn;
        int alarmOut;
        List<String> rights = new ArrayList<String>();
        List<Disk> disks = new ArrayList<Disk>();
        List<Part> parts = new ArrayList<Part>();
        List<Rec> records = new ArrayList<Rec>();
        JsonObject config = new JsonObject();
        /** Config text per "Command:channel". */
        transient Map<String, String> cfg = new HashMap<String, String>();
        /** What the controls did, in order (door opened, bell, PTZ, talk, key frame, device mode). */
        transient List<String> log = new ArrayList<String>();
        /** The alarm outputs switched on (1) or off (0) by IOControl, by index. */
        transient Map<Integer, Short> outputs = new HashMap<Integer, Short>();

        String serial() {
            return sn != null ? sn : address;
        }
    }

    static final class Disk {
        int volume;
        int free;
        int status;
    }

    static final class Part {
        String sn;
        int channel;
        int type;
        int sense;
        boolean enable;
        int online;
        int power;
    }

    static final class Rec {
        int ch;
        int type;
        String start;
        String end;
        int size = 1;

        boolean picture() {
            return type == 4 || type == 9;
        }

        String file() {
            return "/mnt/sd/" + ch + "/" + start.replace(' ', '/').replace(':', '.') + (picture() ? ".jpg" : ".dav");
        }

        /** Type 0 asks for every video record, any other type for that type; the times overlap. */
        boolean matches(int channel, int wanted, NET_TIME from, NET_TIME to) {
            return ch == channel && (wanted == 0 ? !picture() : type == wanted)
                    && key(time(start)) < key(to) && key(time(end)) > key(from);
        }

        void into(NET_RECORDFILE_INFO f, int index) {
            f.ch = ch;
            f.nRecordFileType = type;
            f.starttime = time(start);
            f.endtime = time(end);
            f.size = size;
            f.startcluster = index;
            char[] name = file().toCharArray();
            Arrays.fill(f.filename, (char) 0);
            System.arraycopy(name, 0, f.filename, 0, Math.min(name.length, f.filename.length));
        }
    }
}
