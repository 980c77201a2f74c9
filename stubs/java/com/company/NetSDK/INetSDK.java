/*
 * Stand-in for the device SDK's entry class (com.company.NetSDK.INetSDK, JNI to a native library that can't be had).
 * It answers from the simulated devices of DeviceWorld and changes their state: logins check address and
 * credentials, configs are kept per device, command and channel as JSON text (PacketData / ParseData), controls
 * and queries work on the device's state, downloads write a file and report on the SDK's callback thread.
 * The members are the ones the app calls, plus Logout (for the LoginManager stand-in) and StartTalkEx/StopTalkEx
 * (the talk the app's talk module starts); Init takes the callback told when a device drops its logins
 * (DeviceWorld.disconnect). Each call that can fail sets GetLastError (0 on success), per thread.
 */
package com.company.NetSDK;

import com.company.NetSDK.DeviceWorld.Dev;
import com.company.NetSDK.DeviceWorld.Part;
import com.company.NetSDK.DeviceWorld.Rec;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class INetSDK {
    private static final ThreadLocal<Integer> LAST_ERROR = new ThreadLocal<Integer>();
    /** A 1 x 1 PNG: the content of a downloaded picture. */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static long nextHandle = 0x1000;
    private static final Map<Long, Dev> sessions = new HashMap<Long, Dev>();
    private static final Set<Long> downloads = new HashSet<Long>();
    private static final Set<Long> searches = new HashSet<Long>();
    private static final Map<Long, List<Rec>> finds = new HashMap<Long, List<Rec>>();
    private static final Map<Long, Talk> talks = new HashMap<Long, Talk>();
    private static CB_fMessageCallBack messageCallBack;
    private static CB_fDisConnect disConnectCallBack;

    private static final class Talk {
        long loginId;
        Dev dev;
        boolean vto;
        CB_fVTPCallStateCallBack callState;
    }

    public static int GetLastError() {
        Integer e = LAST_ERROR.get();
        return e == null ? 0 : e;
    }

    private static boolean ok() {
        LAST_ERROR.set(0);
        return true;
    }

    private static boolean fail(int error) {
        LAST_ERROR.set(error);
        return false;
    }

    private static Dev session(long loginId) {
        Dev d = sessions.get(loginId);
        if (d == null) {
            fail(DeviceWorld.ERR_HANDLE);
        }
        return d;
    }

    private static Dev kind(long loginId, int kind) {
        Dev d = session(loginId);
        if (d != null && d.kind != kind) {
            fail(DeviceWorld.ERR_NOT_SUPPORTED);
            return null;
        }
        return d;
    }

    public static synchronized void Cleanup() {
        sessions.clear();
        downloads.clear();
        searches.clear();
        finds.clear();
        talks.clear();
        messageCallBack = null;
        DeviceWorld.reset();
        ok();
    }

    /** Sets the callback told, on the SDK's thread, of each login a device drops. Cleanup keeps it. */
    public static synchronized boolean Init(CB_fDisConnect cb) {
        disConnectCallBack = cb;
        return ok();
    }

    /** The device's logins end, as when its network goes; the disconnect callback is told of each. */
    static synchronized void drop(final Dev d) {
        for (Long loginId : new ArrayList<Long>(sessions.keySet())) {
            if (sessions.get(loginId) != d) {
                continue;
            }
            Logout(loginId);
            final CB_fDisConnect cb = disConnectCallBack;
            final long id = loginId;
            if (cb != null) {
                DeviceWorld.post(new Runnable() {
                    public void run() {
                        cb.invoke(id, d.address, d.port);
                    }
                });
            }
        }
    }

    public static synchronized void SetDVRMessCallBack(CB_fMessageCallBack cb) {
        messageCallBack = cb;
    }

    /**
     * The mode and param are ignored and the call only reports success, while the native library
     * applies the chosen optimization.
     */
    public static boolean SetOptimizeMode(int mode, Object param) {
        return ok();
    }

    /**
     * The NET_PARAM values (wait and connect times and the like) are ignored here, while the
     * native library applies them to later logins and calls.
     */
    public static boolean SetNetworkParam(NET_PARAM param) {
        return ok();
    }

    public static synchronized long LoginEx2(String ip, int port, String user, String pwd, int spec, Object capParam,
            Object devInfo, Integer error) {
        Dev d = DeviceWorld.find(ip, port);
        int e = d == null ? DeviceWorld.ERR_CONNECT : !d.user.equals(user) ? DeviceWorld.ERR_USER
                : !d.password.equals(pwd) ? DeviceWorld.ERR_PASSWORD : 0;
        DeviceWorld.out(error, e);
        if (e != 0) {
            fail(e);
            return 0;
        }
        if (devInfo instanceof NET_DEVICEINFO) {
            ((NET_DEVICEINFO) devInfo).nChanNum = d.channels;
            ((NET_DEVICEINFO) devInfo).nDVRType = d.dvrType;
        }
        long handle = ++nextHandle;
        sessions.put(handle, d);
        ok();
        return handle;
    }

    /** Ends a login and its talks. */
    public static synchronized boolean Logout(long loginId) {
        if (sessions.remove(loginId) == null) {
            return fail(DeviceWorld.ERR_HANDLE);
        }
        for (Iterator<Talk> i = talks.values().iterator(); i.hasNext();) {
            if (i.next().loginId == loginId) {
                i.remove();
            }
        }
        return ok();
    }

    /**
     * The waitTime is ignored because the answer comes at once from the simulated device's stored
     * text, while the native call waits up to waitTime for the device to reply.
     */
    public static synchronized boolean GetNewDevConfig(long loginId, String command, int channel, char[] outBuffer,
            int outBufferSize, Integer error, int waitTime) {
        Dev d = session(loginId);
        boolean done = d != null && put(stored(d, command, channel).toString(), outBuffer, outBufferSize);
        DeviceWorld.out(error, GetLastError());
        return done;
    }

    public static synchronized boolean SetNewDevConfig(long loginId, String command, int channel, char[] inBuffer,
            long inBufferSize, Integer error, Integer restart, int waitTime) {
        Dev d = session(loginId);
        boolean done = false;
        if (d != null) {
            try {
                JsonObject json = JsonParser.parseString(DeviceWorld.text(inBuffer, inBufferSize)).getAsJsonObject();
                d.cfg.put(command + ":" + channel, json.toString());
                done = ok();
            } catch (RuntimeException e) {
                fail(DeviceWorld.ERR_DATA);
            }
        }
        DeviceWorld.out(error, GetLastError());
        // The restart out-parameter is always set to 0 here, while the native library reports
        // through it whether the device must reboot for the change to apply.
        DeviceWorld.out(restart, 0);
        return done;
    }

    /**
     * The command is ignored, and the JSON keys are matched to the struct's public field names by
     * reflection, so any command parses any text. The native library picks the layout by command.
     */
    public static boolean ParseData(String command, char[] inBuffer, Object outStruct, Integer retLength) {
        try {
            String text = DeviceWorld.text(inBuffer);
            DeviceWorld.fill(JsonParser.parseString(text), outStruct);
            DeviceWorld.out(retLength, text.length());
            return ok();
        } catch (RuntimeException | IllegalAccessException e) {
            return fail(DeviceWorld.ERR_DATA);
        }
    }

    /**
     * The command is ignored, and the output is the struct's fields as Gson writes them. It is not
     * the device config format the native library produces for that command.
     */
    public static boolean PacketData(String command, Object inStruct, char[] outBuffer, int outBufferSize) {
        return put(DeviceWorld.GSON.toJson(inStruct), outBuffer, outBufferSize);
    }

    private static boolean put(String text, char[] buffer, int size) {
        if (text.length() >= Math.min(size, buffer.length)) {
            return fail(DeviceWorld.ERR_DATA);
        }
        text.getChars(0, text.length(), buffer, 0);
        buffer[text.length()] = 0;
        return ok();
    }

    /** A capability query (such as "alarm.getAlarmCaps", the app's config module), answered like a config. */
    public static synchronized boolean QueryNewSystemInfo(long loginId, String command, int channel, char[] outBuffer,
            int outBufferSize, Integer error, int waitTime) {
        return GetNewDevConfig(loginId, command, channel, outBuffer, outBufferSize, error, waitTime);
    }

    /** The config as kept on the device; a config never written is empty, so parsing it keeps the struct's defaults. */
    private static JsonObject stored(Dev d, String command, int channel) {
        String text = d.cfg.get(command + ":" + channel);
        return text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public static synchronized boolean ControlDevice(long loginId, int type, Object param, int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        switch (type) {
        case 2: // format a disk
            int disk = ((NET_CTRL_FORMAT_DISK) param).nIndex;
            if (disk < 0 || disk >= d.disks.size()) {
                return fail(DeviceWorld.ERR_NOT_FOUND);
            }
            d.disks.get(disk).free = d.disks.get(disk).volume;
            d.log.add("format " + disk);
            return ok();
        case 253: // alarm bell off
            d.log.add("bell off " + ((NET_CTRL_ALARMBELL) param).nChannelID);
            return ok();
        case 254: // open the door; a door station in an intercom call hangs up once the door is open
            if (d.kind == 2) {
                return fail(DeviceWorld.ERR_NOT_SUPPORTED);
            }
            NET_CTRL_ACCESS_OPEN open = (NET_CTRL_ACCESS_OPEN) param;
            d.log.add("door open " + open.nChannelID);
            for (Iterator<Talk> i = talks.values().iterator(); i.hasNext();) {
                Talk t = i.next();
                if (t.dev == d && t.vto) {
                    i.remove();
                    callState(t, 7);
                    message(12291, t.loginId, d);
                }
            }
            return ok();
        case 265: // arm or disarm: kept in the panel's "CommGlobal" config (the control's custom scene 6 is its 8)
            CTRL_ARM_DISARM_PARAM_EX_IN in = ((CTRL_ARM_DISARM_PARAM_EX) param).stuIn;
            if (d.kind != 2) {
                return fail(DeviceWorld.ERR_NOT_SUPPORTED);
            }
            if (!d.password.equals(in.szDevPwd)) {
                return fail(DeviceWorld.ERR_PASSWORD);
            }
            JsonObject global = stored(d, "CommGlobal", -1);
            global.addProperty("bEnable", in.emState != 0);
            if (in.emState != 0) {
                global.addProperty("emCurrentScene", in.emSceneMode == 6 ? 8 : in.emSceneMode);
            }
            d.cfg.put("CommGlobal:-1", global.toString());
            return ok();
        case 420: // remove a wireless part
            String sn = DeviceWorld.text(((NET_CTRL_LOWRATEWPAN_REMOVE) param).szSerialNumber);
            for (Iterator<Part> i = d.parts.iterator(); i.hasNext();) {
                if (i.next().sn.equals(sn)) {
                    i.remove();
                    return ok();
                }
            }
            return fail(DeviceWorld.ERR_NOT_FOUND);
        case 435: // restore every config to its defaults except the named ones
            String names = DeviceWorld.text(((NET_CTRL_RESTORE_EXCEPT) param).szCfgName);
            List<String> keep = Arrays.asList(names.split("&&"));
            for (Iterator<String> i = d.cfg.keySet().iterator(); i.hasNext();) {
                String key = i.next();
                if (!keep.contains(key.substring(0, key.lastIndexOf(':')))) {
                    i.remove();
                }
            }
            return ok();
        default:
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
    }

    public static synchronized boolean QueryDevState(long loginId, int type, Object out, int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        if (type == 4) {
            SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) out;
            state.dwDiskNum = d.disks.size();
            for (int i = 0; i < Math.min(d.disks.size(), state.stDisks.length); i++) {
                state.stDisks[i].bDiskNum = i;
                state.stDisks[i].dwStatus = d.disks.get(i).status;
                state.stDisks[i].dwVolume = d.disks.get(i).volume;
                state.stDisks[i].dwFreeSpace = d.disks.get(i).free;
            }
            return ok();
        }
        if (d.kind != 2 || type != 5484 && type != 5485 && type != 5497) {
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
        if (type == 5484) {
            ((NET_GET_CODEID_COUNT) out).nCodeIDCount = d.parts.size();
        } else if (type == 5485) {
            NET_CODEID_INFO[] list = ((NET_GET_CODEID_LIST) out).pstuCodeIDInfo;
            for (int i = 0; i < Math.min(list.length, d.parts.size()); i++) {
                Part p = d.parts.get(i);
                serial(p.sn, list[i].szSerialNumber);
                list[i].nChannel = p.channel;
                list[i].emType = p.type;
                list[i].emSenseMethod = p.sense;
                list[i].bEnable = p.enable;
            }
        } else {
            NET_GET_WIRELESS_DEVICE_STATE state = (NET_GET_WIRELESS_DEVICE_STATE) out;
            int n = 0;
            int max = Math.min(state.nQueryNum, state.pstuDeviceInfo.length);
            for (int i = state.nStartIndex; i < d.parts.size() && n < max; i++, n++) {
                Part p = d.parts.get(i);
                serial(p.sn, state.pstuDeviceInfo[n].szSerialNumber);
                state.pstuDeviceInfo[n].emOnlineState = p.online;
                state.pstuDeviceInfo[n].emPowerState = p.power;
            }
            state.nRetQueryNum = n;
        }
        return ok();
    }

    /** A part's serial into the struct's fixed array, NUL-padded as the native side writes it. */
    private static void serial(String sn, byte[] out) {
        byte[] bytes = sn.getBytes(StandardCharsets.UTF_8);
        Arrays.fill(out, (byte) 0);
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, out.length - 1));
    }

    /** Type 1 alarm inputs, 2 alarm outputs: their count, and index and state (as IOControl set it, else 0) of each. */
    public static synchronized boolean QueryIOControlState(long loginId, int type, Object[] states, Integer count,
            int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        if (type != 1 && type != 2) {
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
        int n = type == 1 ? d.alarmIn : d.alarmOut;
        DeviceWorld.out(count, n);
        for (int i = 0; states != null && i < Math.min(n, states.length); i++) {
            ((ALARM_CONTROL) states[i]).index = (short) i;
            Short on = type == 2 ? d.outputs.get(i) : null;
            ((ALARM_CONTROL) states[i]).state = on == null ? 0 : on;
        }
        return ok();
    }

    /** Type 2 switches the alarm outputs named by each state's index on (1) or off (0): the app's alarm-out module. */
    public static synchronized boolean IOControl(long loginId, int type, Object[] states, int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        if (type != 2) {
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
        for (Object o : states) {
            ALARM_CONTROL c = (ALARM_CONTROL) o;
            if (c.index < 0 || c.index >= d.alarmOut) {
                return fail(DeviceWorld.ERR_NOT_FOUND);
            }
        }
        for (Object o : states) {
            d.outputs.put((int) ((ALARM_CONTROL) o).index, ((ALARM_CONTROL) o).state);
        }
        return ok();
    }

    /** Type 6 changes the password: old carries the user and the current password, new the new password. */
    public static synchronized boolean OperateUserInfoNew(long loginId, int type, Object newInfo, Object oldInfo,
            int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        if (type != 6) {
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
        USER_INFO_NEW old = (USER_INFO_NEW) oldInfo;
        if (!d.user.equals(DeviceWorld.text(old.name))) {
            return fail(DeviceWorld.ERR_USER);
        }
        if (!d.password.equals(DeviceWorld.text(old.passWord))) {
            return fail(DeviceWorld.ERR_PASSWORD);
        }
        d.password = DeviceWorld.text(((USER_INFO_NEW) newInfo).passWord);
        return ok();
    }

    /** Sets the device clock. */
    public static synchronized boolean SetupDeviceTime(long loginId, NET_TIME time) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        // The time is only appended to the device's log and no device clock is kept, while the
        // native call sends it to the device.
        d.log.add(String.format("time %04d-%02d-%02d %02d:%02d:%02d", time.dwYear, time.dwMonth, time.dwDay,
                time.dwHour, time.dwMinute, time.dwSecond));
        return ok();
    }

    public static synchronized boolean SDKPTZControl(long loginId, int channel, int command, byte param1, byte param2,
            byte param3, boolean stop) {
        Dev d = kind(loginId, 0);
        if (d == null) {
            return false;
        }
        // Only param2 and the stop flag are logged, and param1 and param3 are ignored. The native
        // call passes all three to the device.
        d.log.add("ptz " + channel + " " + command + " " + param2 + (stop ? " stop" : " start"));
        return ok();
    }

    public static synchronized boolean MakeKeyFrame(long loginId, int channel, int subType) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        // The request is only logged and subType is ignored, while the native call asks the device
        // for a key frame.
        d.log.add("key frame " + channel);
        return ok();
    }

    public static synchronized boolean SetDeviceMode(long loginId, int type, int value) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        // The request is only logged, while the native call sends the mode to the device.
        d.log.add("mode " + type + " " + value);
        return ok();
    }

    public static synchronized boolean QueryRecordFile(long loginId, int channel, int recordFileType, NET_TIME start,
            NET_TIME end, String cardId, NET_RECORDFILE_INFO[] files, Integer fileCount, int waitTime, boolean byTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        // The cardId, waitTime and byTime arguments are ignored here, and the matches come from
        // the simulated record list.
        int n = 0;
        for (Rec r : d.records) {
            if (n < files.length && r.matches(channel, recordFileType, start, end)) {
                r.into(files[n], n);
                n++;
            }
        }
        DeviceWorld.out(fileCount, n);
        return ok();
    }

    /** Type 6: the face-detection pictures (record type 4) of a channel and time span. */
    public static synchronized long FindFileEx(long loginId, int type, Object condition, int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return 0;
        }
        if (type != 6) {
            fail(DeviceWorld.ERR_NOT_SUPPORTED);
            return 0;
        }
        MEDIAFILE_FACE_DETECTION_PARAM p = (MEDIAFILE_FACE_DETECTION_PARAM) condition;
        List<Rec> found = new ArrayList<Rec>();
        for (Rec r : d.records) {
            if (r.matches(p.nChannelID, 4, p.stuStartTime, p.stuEndTime)) {
                found.add(r);
            }
        }
        long handle = ++nextHandle;
        finds.put(handle, found);
        ok();
        return handle;
    }

    public static synchronized int FindNextFileEx(long findHandle, int count, Object[] files, int waitTime) {
        List<Rec> found = finds.get(findHandle);
        if (found == null) {
            fail(DeviceWorld.ERR_HANDLE);
            return -1;
        }
        int n = 0;
        while (n < Math.min(count, files.length) && !found.isEmpty()) {
            Rec r = found.remove(0);
            MEDIAFILE_FACE_DETECTION_INFO f = (MEDIAFILE_FACE_DETECTION_INFO) files[n];
            f.ch = r.ch;
            f.starttime = DeviceWorld.time(r.start);
            f.endtime = DeviceWorld.time(r.end);
            f.size = r.size;
            f.nPicIndex = n;
            f.szFilePath = r.file().getBytes(StandardCharsets.UTF_8);
            f.nCluster = n;
            n++;
        }
        ok();
        return n;
    }

    public static synchronized boolean FindCloseEx(long findHandle) {
        return finds.remove(findHandle) != null ? ok() : fail(DeviceWorld.ERR_HANDLE);
    }

    /** The record named by file.filename is written to savedFile; then the progress callback, ending with -1. */
    public static synchronized long DownloadByRecordFile(long loginId, NET_RECORDFILE_INFO file, String savedFile,
            final CB_fDownLoadPosCallBack cb) {
        Dev d = session(loginId);
        if (d == null) {
            return 0;
        }
        String name = DeviceWorld.text(file.filename);
        for (Rec r : d.records) {
            if (r.file().equals(name)) {
                final byte[] data = content(d, r);
                if (!write(savedFile, data)) {
                    return 0;
                }
                final long handle = ++nextHandle;
                downloads.add(handle);
                DeviceWorld.post(new Runnable() {
                    public void run() {
                        if (running(handle) && cb != null) {
                            cb.invoke(handle, data.length, data.length);
                            cb.invoke(handle, data.length, -1);
                        }
                    }
                });
                ok();
                return handle;
            }
        }
        fail(DeviceWorld.ERR_NOT_FOUND);
        return 0;
    }

    /** The video records of a channel and time span, written to savedFile one after the other. */
    public static synchronized long DownloadByTimeEx2(long loginId, int channel, int recordFileType, NET_TIME start,
            NET_TIME end, String savedFile, final CB_fTimeDownLoadPosCallBack posCb, final CB_fDataCallBack dataCb,
            int scType, Object param) {
        Dev d = session(loginId);
        if (d == null) {
            return 0;
        }
        final List<Rec> found = new ArrayList<Rec>();
        StringBuilder all = new StringBuilder();
        for (Rec r : d.records) {
            if (r.matches(channel, recordFileType, start, end)) {
                found.add(r);
                all.append(new String(content(d, r), StandardCharsets.UTF_8));
            }
        }
        if (found.isEmpty()) {
            fail(DeviceWorld.ERR_NOT_FOUND);
            return 0;
        }
        final byte[] data = all.toString().getBytes(StandardCharsets.UTF_8);
        if (!write(savedFile, data)) {
            return 0;
        }
        final long handle = ++nextHandle;
        downloads.add(handle);
        DeviceWorld.post(new Runnable() {
            public void run() {
                if (!running(handle)) {
                    return;
                }
                if (dataCb != null) {
                    dataCb.invoke(handle, 0, data, data.length);
                }
                if (posCb != null) {
                    for (int i = 0; i < found.size(); i++) {
                        NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
                        found.get(i).into(info, i);
                        int done = i + 1 < found.size() ? data.length * (i + 1) / found.size() : -1;
                        posCb.invoke(handle, data.length, done, i, info);
                    }
                }
            }
        });
        ok();
        return handle;
    }

    private static synchronized boolean running(long handle) {
        return downloads.contains(handle);
    }

    public static synchronized boolean StopDownload(long handle) {
        return downloads.remove(handle) ? ok() : fail(DeviceWorld.ERR_HANDLE);
    }

    private static byte[] content(Dev d, Rec r) {
        return r.picture() ? PICTURE
                : ("simulated record " + r.file() + " of " + d.address + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static boolean write(String path, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return ok();
        } catch (IOException e) {
            return fail(DeviceWorld.ERR_DATA);
        }
    }

    /** Every simulated device answers the LAN search with its serial. */
    public static synchronized long StartSearchDevices(final CB_fSearchDevicesCB cb) {
        final long handle = ++nextHandle;
        searches.add(handle);
        for (final Dev d : DeviceWorld.devices().values()) {
            DeviceWorld.post(new Runnable() {
                public void run() {
                    if (searching(handle)) {
                        DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
                        info.szSerialNo = d.serial().getBytes(StandardCharsets.UTF_8);
                        cb.invoke(info);
                    }
                }
            });
        }
        ok();
        return handle;
    }

    private static synchronized boolean searching(long handle) {
        return searches.contains(handle);
    }

    public static synchronized boolean StopSearchDevices(long handle) {
        return searches.remove(handle) ? ok() : fail(DeviceWorld.ERR_HANDLE);
    }

    /**
     * The web RPC: "userManager.factory.instance" gives {"result": object id}; "userManager.getUserInfo" with
     * params.name gives {"result": true, "params": {"user": {"Name", "AuthorityList": the device's rights}}}.
     */
    public static synchronized boolean TransmitInfoForWeb(long loginId, byte[] inJson, byte[] outJson, int waitTime) {
        Dev d = session(loginId);
        if (d == null) {
            return false;
        }
        JsonObject in;
        try {
            in = JsonParser.parseString(DeviceWorld.text(inJson)).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(DeviceWorld.ERR_DATA);
        }
        String method = in.has("method") ? in.get("method").getAsString() : "";
        JsonObject answer = new JsonObject();
        if ("userManager.factory.instance".equals(method)) {
            answer.addProperty("result", loginId);
        } else if ("userManager.getUserInfo".equals(method)) {
            JsonObject params = in.getAsJsonObject("params");
            if (params == null || !params.has("name") || !d.user.equals(params.get("name").getAsString())) {
                return fail(DeviceWorld.ERR_USER);
            }
            JsonObject user = new JsonObject();
            user.addProperty("Name", d.user);
            JsonArray rights = new JsonArray();
            for (String r : d.rights) {
                rights.add(r);
            }
            user.add("AuthorityList", rights);
            JsonObject out = new JsonObject();
            out.add("user", user);
            answer.addProperty("result", true);
            answer.add("params", out);
        } else {
            return fail(DeviceWorld.ERR_NOT_SUPPORTED);
        }
        byte[] text = answer.toString().getBytes(StandardCharsets.UTF_8);
        if (text.length >= outJson.length) {
            return fail(DeviceWorld.ERR_DATA);
        }
        Arrays.fill(outJson, (byte) 0);
        System.arraycopy(text, 0, outJson, 0, text.length);
        return ok();
    }

    /**
     * Starts a talk with the device (channel -1) or one of its channels; vto marks an intercom call. A device holds
     * one talk: another one fails busy, and for an intercom call the device also reports 12299 (auto talk failed).
     * Returns the talk handle, or 0.
     */
    public static synchronized long StartTalkEx(long loginId, int channel, boolean vto, CB_fVTPCallStateCallBack cb) {
        Dev d = session(loginId);
        if (d == null) {
            return 0;
        }
        if (d.kind == 2) {
            fail(DeviceWorld.ERR_NOT_SUPPORTED);
            return 0;
        }
        for (Talk t : talks.values()) {
            if (t.dev == d) {
                if (vto) {
                    message(12299, loginId, d);
                }
                fail(DeviceWorld.ERR_BUSY);
                return 0;
            }
        }
        Talk t = new Talk();
        t.loginId = loginId;
        t.dev = d;
        t.vto = vto;
        t.callState = cb;
        long handle = ++nextHandle;
        talks.put(handle, t);
        d.log.add("talk " + channel + (vto ? " call" : ""));
        ok();
        return handle;
    }

    public static synchronized boolean StopTalkEx(long talkHandle) {
        Talk t = talks.remove(talkHandle);
        if (t == null) {
            return fail(DeviceWorld.ERR_HANDLE);
        }
        t.dev.log.add("talk end");
        return ok();
    }

    private static void callState(final Talk t, final int state) {
        if (t.callState == null) {
            return;
        }
        DeviceWorld.post(new Runnable() {
            public void run() {
                NET_VTP_CALL_STATE_INFO info = new NET_VTP_CALL_STATE_INFO();
                info.emCallState = state;
                t.callState.invoke(t.loginId, info);
            }
        });
    }

    private static void message(final int command, final long loginId, final Dev d) {
        final CB_fMessageCallBack cb = messageCallBack;
        if (cb == null) {
            return;
        }
        DeviceWorld.post(new Runnable() {
            public void run() {
                cb.invoke(command, loginId, null, d.address, d.port);
            }
        });
    }
}
