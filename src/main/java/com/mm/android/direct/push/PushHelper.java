/*
 * Builds push-subscription requests that tell a connected device where to send alarm notifications
 * for this app. getPushMap turns one device's stored push items and channels into a map from event
 * type to channel numbers, and the VTO and door variants build fixed maps. These maps feed the
 * start methods, which fill an IN_PushAlarm with the register token, configured key, server
 * addresses and validity and hand it to PushConfigServer. The start methods differ in protocol
 * version (1, 2 or 3), in whether they read device caps to pick the server address and the call
 * used, and in how the result is read; the stop methods cancel by register ID, plus app ID for
 * version 2.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.playback.Event;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarm;
import com.mm.params.IN_PushAlarmStop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushHelper {
    /**
     * Lazily created by instance(); the constructor is public, so callers can also build separate
     * instances.
     */
    private static PushHelper pushHelper;
    private static final String PUSH_SERVER_ADDRESS = "https://fcm.googleapis.com/fcm/send";
    private static final String PUSH_SERVER_DAHUA_ADDRESS = "https://push-relay.example/fcm/send";
    private static final String PUSH_SERVER_ADDRESS_MAIN = "https://fcm.googleapis.com/fcm/send";

    /**
     * Read once when the class is initialised and sent in the developer-email field of every start
     * request, while the password field is always set to null.
     */
    private static final String APIKEY = OEMConfig.instance().getApiKey();
    private static final String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
    private static final String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
    private static final String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
    private static final String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
    private static final String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
    public static final String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
    private static final String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
    private static final String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
    private static final String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
    /**
     * Order matters: getPushMap treats indices 0 to 3 as per-channel types and 4 to 6 as the
     * storage types. CallNoAnswered and ProfileAlarmTransmit are not in this table; only the VTO
     * and door maps add them.
     */
    private static final String[] PUSHTYPE = {PUSH_TYPE_VIDEO_MOTION, PUSH_TYPE_VIDEO_BLIND, PUSH_TYPE_ALARM_LOCAL,
                                              PUSH_TYPE_NOANSWER_CALL, PUSH_TYPE_STORAGE_NOT_EXIST,
                                              PUSH_TYPE_STORAGE_LOW_SPACE, PUSH_TYPE_STORAGE_FAILURE};
    private Event mEvent;

    public PushHelper() {
        mEvent = new Event(false);
    }

    /**
     * synchronized so concurrent first calls still create one shared instance.
     */
    public static synchronized PushHelper instance() {
        if (pushHelper == null) {
            pushHelper = new PushHelper();
        }

        return pushHelper;
    }

    public String getRegisterID(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Returns only types that have at least one stored item, so a device with no push items yields
     * an empty map, which startPushAlarm may turn into a delete.
     */
    public HashMap<String, ArrayList<Integer>> getPushMap(int iDevID) {
        List<Channel> listChannel = ChannelManager.instance().getChannelsByDid(iDevID);
        List<PushItem> listPushItem = PushManager.instance().getPushItemsByDid(iDevID);
        HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();

        for (int i = 0; i < PUSHTYPE.length; i++) {
            if (i > 3) {
                // storage types are device-wide and carry no channel list
                for (PushItem pushItem : listPushItem) {
                    // One matching item is enough: the type is stored with a null list and the
                    // scan for that type stops.
                    if (pushItem.getType().equals(PUSHTYPE[i])) {
                        mapPushList.put(PUSHTYPE[i], null);
                        break;
                    }
                }
            } else {
                ArrayList<Integer> arrayChannels = new ArrayList<Integer>();
                for (PushItem pushItem : listPushItem) {
                    if (pushItem.getType().equals(PUSHTYPE[i])) {
                        // Push items hold channel ids, but the map needs channel numbers. Example:
                        // VideoMotion items on channel ids 7 and 9, whose channels have numbers 0
                        // and 2, give VideoMotion -> [0, 2]. Two items on the same channel add its
                        // number twice, and an id that matches no channel adds nothing.
                        for (Channel channel : listChannel) {
                            if (channel.getId() == pushItem.getChannelId()) {
                                arrayChannels.add(channel.getNum());
                            }
                        }
                    }
                }
                // A per-channel type with no resolved channel is left out of the map rather than
                // stored with an empty list.
                if (arrayChannels.size() > 0) {
                    mapPushList.put(PUSHTYPE[i], arrayChannels);
                }
            }
        }

        // print a log line for every push type
        for (Map.Entry<String, ArrayList<Integer>> mapPush : mapPushList.entrySet()) {
            String strType = mapPush.getKey();
            ArrayList<Integer> arrayChannel = mapPush.getValue();

            // Storage types carry a null list, so an empty list is logged in its place; the
            // returned map is not changed.
            if (null == arrayChannel) {
                arrayChannel = new ArrayList<Integer>();
            }

            Log.d("PushHelper", "pushType:" + strType + ":" + arrayChannel.toString());
        }
        return mapPushList;

    }

    /**
     * Returns a fresh map on each call, so getDoorPushMap can add to it without affecting maps
     * handed to other callers.
     */
    public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
        HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> arrayNode = new ArrayList<Integer>();
        arrayNode.add(0);
        mapPushList.put(PUSH_TYPE_CALL_NOANSWERED, arrayNode);
        return mapPushList;

    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap() {
        HashMap<String, ArrayList<Integer>> mapPushList = getVTOPushMap();
        // Stored with a null list, the same shape getPushMap uses for the storage types.
        mapPushList.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);

        return mapPushList;

    }

    public HashMap<String, ArrayList<Integer>> getVTOPushMap(String video_device_no) {
        HashMap<String, ArrayList<Integer>> mapPushList = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> arrayNode = new ArrayList<Integer>();
        // Integer.parseInt throws NumberFormatException on a null or non-numeric value; for
        // example "3" gives CallNoAnswered -> [3].
        arrayNode.add(Integer.parseInt(video_device_no));
        mapPushList.put(PUSH_TYPE_CALL_NOANSWERED, arrayNode);
        return mapPushList;

    }

    public HashMap<String, ArrayList<Integer>> getDoorPushMap(String video_device_no) {
        HashMap<String, ArrayList<Integer>> mapPushList = getVTOPushMap(video_device_no);
        mapPushList.put(PUSH_TYPE_RROFILEALARM_TRANSMIT, null);

        return mapPushList;

    }

    /**
     * Protocol version 1 request that, depending on the device caps, deletes, adds, or falls back
     * to the older start call; returns true only when the chosen path reports success.
     */
    public boolean startPushAlarm(long llUserID, String strRegisterID, long nPeriodOfValidity,
                                  HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
        boolean bReslt = false;
        IN_PushAlarm inPushAlarm = new IN_PushAlarm();
        inPushAlarm.nProtocolVersion = 1;
        inPushAlarm.strRegisterId = strRegisterID;
        inPushAlarm.strDeveloperEmail = APIKEY;
        inPushAlarm.strDeveloperPassword = null;
        inPushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inPushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inPushAlarm.nPeriodOfValidity = nPeriodOfValidity;
        inPushAlarm.mapPushList = mapPushList;
        inPushAlarm.strDevID = strDevID;
        inPushAlarm.strDevName = strDevName;

        // Four capability flags are read for this login handle, and indices 0 to 3 are all used
        // below, so the array must hold at least four entries.
        boolean[] bCapsArray = PushConfigServer.instance().getCaps(llUserID);
        LogHelper.i("PushAlarm",
                    "1-" + bCapsArray[0] + "-" + bCapsArray[1] + "-" + bCapsArray[2] + "-" + bCapsArray[3] + "-" + INetSDK.GetLastError(), null);
        // Without the fourth capability both addresses are switched to the relay address before
        // any branch runs, so every path below sends it.
        if (!bCapsArray[3]) {
            inPushAlarm.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
            inPushAlarm.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
        }

        /**
         *如果数组list为空 对应的点 或者通道的 走删除接口
         */
        if (mapPushList.isEmpty() && bCapsArray[2]) {
            // An empty map without the third capability does not delete here; it falls through to
            // the older start call in the last branch.
            bReslt = PushConfigServer.instance().delNotification(llUserID, inPushAlarm);
            LogHelper.i("PushAlarm", "4-" + bReslt + "-" + INetSDK.GetLastError(), null);
        } else if (!mapPushList.isEmpty() && bCapsArray[0] && bCapsArray[1]) {
            //update push switch is open
            bReslt = PushConfigServer.instance().enablePush(llUserID, true);
            LogHelper.i("PushAlarm", "2-" + bReslt + "-" + INetSDK.GetLastError(), null);
            // addNotification runs only after enablePush succeeds; if enabling fails, its false is
            // returned and nothing is added.
            if (bReslt) {
                bReslt = PushConfigServer.instance().addNotification(llUserID, inPushAlarm);
                LogHelper.i("PushAlarm", "3-" + bReslt + "-" + INetSDK.GetLastError(), null);

            }
        } else {
            //使用老接口上报
            int nRet = PushConfigServer.instance().startPushAlarm(llUserID, inPushAlarm);
            // Only a zero return counts as success; any other code gives false.
            if (nRet == 0) {
                bReslt = true;
            } else {
                bReslt = false;
            }
        }

        return bReslt;
    }

    /**
     * Protocol version 2 keyed by a config name of the register ID and app ID joined with "+".
     * Caps are read only to choose the server address; the call is always startPushAlarm, and only
     * a zero return counts as success.
     */
    public boolean startPushAlarmCfg(long llUserID, String strRegisterID, String strAppID, long nPeriodOfValidity,
                                     HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
        IN_PushAlarm inPushAlarm = new IN_PushAlarm();
        inPushAlarm.strConfigName = strRegisterID + "+" + strAppID;
        inPushAlarm.nProtocolVersion = 2;
        inPushAlarm.strRegisterId = strRegisterID;
        inPushAlarm.strDeveloperEmail = APIKEY;
        inPushAlarm.strDeveloperPassword = null;
        inPushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inPushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inPushAlarm.nPeriodOfValidity = nPeriodOfValidity;
        inPushAlarm.mapPushList = mapPushList;
        inPushAlarm.strDevID = strDevID;
        inPushAlarm.strDevName = strDevName;
        inPushAlarm.strAppID = strAppID;
        inPushAlarm.strNoAnsweredNumbers = "";
        boolean[] bCapsArray = PushConfigServer.instance().getCaps(llUserID);
        LogHelper.i("info",
                    "1-" + bCapsArray[0] + "-" + bCapsArray[1] + "-" + bCapsArray[2] + "-" + bCapsArray[3] + "-" + INetSDK.GetLastError(), null);
        if (!bCapsArray[3]) {
            inPushAlarm.strPushServerAddress = PUSH_SERVER_DAHUA_ADDRESS;
            inPushAlarm.strPushServerAddressMain = PUSH_SERVER_DAHUA_ADDRESS;
        }

        boolean bReslt = false;
        int nRet = PushConfigServer.instance().startPushAlarm(llUserID, inPushAlarm);
        if (nRet == 0) {
            bReslt = true;
        } else {
            bReslt = false;
        }

        return bReslt;
    }

    /**
     * Protocol version 3 with a push address fixed in this method; no caps are read, so the relay
     * switch never applies, and only a zero return counts as success.
     */
    public boolean startJPushAlarm(long llUserID, String strRegisterID, long nPeriodOfValidity,
                                   HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
        IN_PushAlarm inPushAlarm = new IN_PushAlarm();
        inPushAlarm.nProtocolVersion = 3;
        inPushAlarm.strRegisterId = strRegisterID;
        inPushAlarm.strDeveloperEmail = APIKEY;
        inPushAlarm.strDeveloperPassword = null;
        inPushAlarm.strPushServerAddress = "https://api.jpush.cn/v3/push";
        inPushAlarm.strPushServerAddressMain = "https://api.jpush.cn/v3/push";
        inPushAlarm.nPeriodOfValidity = nPeriodOfValidity;
        inPushAlarm.mapPushList = mapPushList;
        inPushAlarm.strDevID = strDevID;
        inPushAlarm.strDevName = strDevName;
        int nRet = PushConfigServer.instance().startPushAlarm(llUserID, inPushAlarm);
        return nRet == 0;
    }

    /**
     * Protocol version 2 under the same config name as startPushAlarmCfg ("r1" and "a2" give
     * "r1+a2"), so stopPushAlarmCfg cancels either. No caps are read, and the SDK's boolean is
     * returned as is.
     */
    public boolean startNewPushAlarmCfg(long llUserID, String strRegisterID, String strAppID, long nPeriodOfValidity,
                                        HashMap<String, ArrayList<Integer>> mapPushList, String strDevID, String strDevName) {
        IN_PushAlarm inPushAlarm = new IN_PushAlarm();
        inPushAlarm.strConfigName = strRegisterID + "+" + strAppID;
        inPushAlarm.nProtocolVersion = 2;
        inPushAlarm.strRegisterId = strRegisterID;
        inPushAlarm.strDeveloperEmail = APIKEY;
        inPushAlarm.strDeveloperPassword = null;
        inPushAlarm.strPushServerAddress = PUSH_SERVER_ADDRESS;
        inPushAlarm.strPushServerAddressMain = PUSH_SERVER_ADDRESS_MAIN;
        inPushAlarm.nPeriodOfValidity = nPeriodOfValidity;
        inPushAlarm.mapPushList = mapPushList;
        inPushAlarm.strDevID = strDevID;
        inPushAlarm.strDevName = strDevName;
        inPushAlarm.strAppID = strAppID;
        inPushAlarm.strNoAnsweredNumbers = "";
        return PushConfigServer.instance().startNewPushAlarm(llUserID, inPushAlarm);
    }

    /**
     * Sends only the register ID, leaving protocol version and app ID unset here; true only for a
     * zero return.
     */
    public boolean stopPushAlarm(long llUserID, String strRegisterID) {
        boolean bRet = false;
        IN_PushAlarmStop inPushAlarmStop = new IN_PushAlarmStop();
        inPushAlarmStop.strRegisterID = strRegisterID;
        int nRet = PushConfigServer.instance().stopPushAlarm(llUserID, inPushAlarmStop);

        if (nRet == 0) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * The parameter order here is app ID then register ID, the reverse of the start methods, so
     * callers must swap the arguments relative to those calls.
     */
    public boolean stopPushAlarmCfg(long llUserID, String strAppID, String strRegisterID) {
        boolean bRet = false;
        IN_PushAlarmStop inPushAlarmStop = new IN_PushAlarmStop();
        inPushAlarmStop.nProtocolVersion = 2;
        inPushAlarmStop.strRegisterID = strRegisterID;
        inPushAlarmStop.strAppID = strAppID;
        int nRet = PushConfigServer.instance().stopPushAlarm(llUserID, inPushAlarmStop);

        if (nRet == 0) {
            bRet = true;
        } else {
            bRet = false;
        }
        return bRet;
    }
}
