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
}
