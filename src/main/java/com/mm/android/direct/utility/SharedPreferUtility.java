package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the "dss_config" preferences file.
 */
public class SharedPreferUtility {
    public static final String CONFIG = "dss_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
    }

    /** The user-experience (analytics) switch; UserExperienceActivity writes "flurryEnable" itself. */
    public static boolean enableFlurry(Context context) {
        return prefs(context).getBoolean("flurryEnable", true);
    }

    /** Whether the start-up password was entered in this run (MyApplication clears it at each start). */
    public static boolean getPwdProtectIsChecked(Context context) {
        return prefs(context).getBoolean("pwdProtectIsChecked", false);
    }

    public static void setPwdProtectIsChecked(Context context, boolean checked) {
        prefs(context).edit().putBoolean("pwdProtectIsChecked", checked).commit();
    }

    /** Whether the user must be told to subscribe to push again. */
    public static boolean getNeedReSubscribe(Context context) {
        return prefs(context).getBoolean("needReSubscribe", false);
    }

    public static void setNeedReSubscribe(Context context, boolean need) {
        prefs(context).edit().putBoolean("needReSubscribe", need).commit();
    }

    /** The part of the app in front: "MAIN", "CCTV" or "DOOR". */
    public static void setInMemoryPosition(Context context, String position) {
        prefs(context).edit().putString("inMemoryPosition", position).commit();
    }

    /** Whether the device's master (privacy) code was changed from the default. */
    public static boolean masterCodeModified(Context context, int deviceId) {
        return prefs(context).getBoolean("masterCodeModified_" + deviceId, false);
    }

    public static void setMasterCodeModified(Context context, int deviceId, boolean modified) {
        prefs(context).edit().putBoolean("masterCodeModified_" + deviceId, modified).commit();
    }

    /** Whether the device's privacy mode is on (its video is not shown). */
    public static boolean getDevicePrivate(Context context, int deviceId) {
        return prefs(context).getBoolean("devicePrivate_" + deviceId, false);
    }

    /** Whether the offer to push the devices' alarm subscriptions again is still to be shown (once). */
    public static boolean showRePush(Context context) {
        return prefs(context).getBoolean("showRePush", true);
    }

    public static void setRePush(Context context) {
        prefs(context).edit().putBoolean("showRePush", false).commit();
    }
}
