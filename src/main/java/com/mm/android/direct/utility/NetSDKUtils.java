/*
 * Formats an SDK time section as zero-padded text, e.g. 8:0:0 to 17:30:0 gives
 * "08:00:00-17:30:00"; Locale.US keeps the digits ASCII.
 */
package com.mm.android.direct.utility;

import com.company.NetSDK.CFG_TIME_SECTION;

import java.util.Locale;

public class NetSDKUtils {
    /** "HH:MM:SS-HH:MM:SS", the form RecordPlanSettingActivity.setTime parses back. */
    public static String sectionTime2Str(CFG_TIME_SECTION s) {
        return String.format(Locale.US, "%02d:%02d:%02d-%02d:%02d:%02d", s.nBeginHour, s.nBeginMin, s.nBeginSec,
                s.nEndHour, s.nEndMin, s.nEndSec);
    }
}
