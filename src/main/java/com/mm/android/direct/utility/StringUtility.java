package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.gdmssphone.R;

import java.util.ArrayList;
import java.util.List;

public class StringUtility {
    /** The readable name of a pushed alarm type ("VideoMotion", ...); an unknown type is shown as it is. */
    public static String getAlarmStringByType(Context context, String type) {
        int resId;
        if ("VideoMotion".equals(type) || "MotionDetect".equals(type)) {
            resId = R.string.push_type_video_motion;
        } else if ("VideoBlind".equals(type)) {
            resId = R.string.push_type_video_blind;
        } else if ("AlarmLocal".equals(type)) {
            resId = R.string.push_type_alarmbox_invade;
        } else if ("RCEmergencyCall".equals(type)) {
            resId = R.string.push_type_alarmbox_emergency_call;
        } else if ("WireLessDevLowPower".equals(type)) {
            resId = R.string.push_type_alarmbox_low_power;
        } else if ("SensorAbnormal".equals(type)) {
            resId = R.string.push_type_alarmbox_sensor_abnormal;
        } else if ("ModuleLost".equals(type)) {
            resId = R.string.push_type_alarmbox_module_lost;
        } else if ("NoAnswerCall".equals(type) || "CallNoAnswered".equals(type)) {
            resId = R.string.push_type_no_answer_call;
        } else if ("ProfileAlarmTransmit".equals(type)) {
            resId = R.string.push_type_profile_alarm;
        } else if ("StorageNotExist".equals(type)) {
            resId = R.string.push_type_storage_not_exist;
        } else if ("StorageLowSpace".equals(type)) {
            resId = R.string.push_type_storage_low_space;
        } else if ("StorageFailure".equals(type)) {
            resId = R.string.push_type_storage_failure;
        } else {
            return type;
        }
        return context.getString(resId);
    }

    /** The channels whose bits are set in a channel mask (bit i of word i / 32 is channel i), in order. */
    public static int[] getUseFulChns(int[] mask) {
        List<Integer> channels = new ArrayList<Integer>();
        for (int i = 0; i < mask.length * 32; i++) {
            if ((mask[i / 32] & (1 << (i % 32))) != 0) {
                channels.add(i);
            }
        }
        int[] out = new int[channels.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = channels.get(i);
        }
        return out;
    }

    /** Writes the channels into mask in place: only their bits are set afterwards. */
    public static void intArrayToMask(int[] chns, int[] mask) {
        for (int i = 0; i < mask.length; i++) {
            mask[i] = 0;
        }
        for (int ch : chns) {
            mask[ch / 32] |= 1 << (ch % 32);
        }
    }
}
