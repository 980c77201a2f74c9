/*
 * Turns a numeric failure code into a localised message from the Context's string resources.
 * getError maps the app's codes and the device SDK's codes through one switch and falls back to a
 * generic unknown-error text; getTalkError gives talk-specific text for two SDK codes and a
 * generic talk failure for the rest.
 */
package com.mm.android.direct.utility;

import android.content.Context;

import com.mm.android.direct.gdmssphone.R;

/**
 * Readable text for a failure code: the device SDK's codes (GetLastError, login errors) and the app's own ones.
 */
public class ErrorHelper {
    /** The app's own codes. */
    public static final int ERROR_PARAM = 20001;
    public static final int ERROR_GET_CONFIG = 20003;
    public static final int ERROR_SET_CONFIG = 20004;

    /** The device SDK's codes. */
    public static final int NET_NETWORK_ERROR = 0x80000002;
    /**
     * The SDK codes are hex literals with the top bit set, so as int they are negative: 0x80000002
     * is -2147483646, and a caller must pass the code as that same signed int.
     */
    public static final int NET_INVALID_HANDLE = 0x80000004;
    public static final int NET_NO_RECORD_FOUND = 0x8000000D;
    public static final int NET_ILLEGAL_PARAM = 0x80000015;
    public static final int NET_NO_RIGHT = 0x80000019;
    public static final int NET_DEVICE_BUSY = 0x80000045;
    public static final int NET_UNSUPPORTED = 0x8000004F;
    public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
    public static final int NET_LOGIN_ERROR_USER = 0x80000065;
    public static final int NET_PLAY_NO_RIGHT = 0x8000017B;

    /**
     * Every branch assigns resId, so getString always gets a defined id; a code not listed,
     * including 0, gives common_msg_unknow_error.
     */
    public static String getError(int code, Context context) {
        int resId;
        switch (code) {
            case ERROR_PARAM:
                resId = R.string.error_param;
                break;
            case ERROR_GET_CONFIG:
                resId = R.string.common_msg_get_cfg_failed;
                break;
            case ERROR_SET_CONFIG:
                resId = R.string.common_msg_save_cfg_failed;
                break;
            case NET_NETWORK_ERROR:
                resId = R.string.common_connect_failed;
                break;
            case NET_INVALID_HANDLE:
                resId = R.string.error_invalid_handle;
                break;
            case NET_NO_RECORD_FOUND:
                resId = R.string.error_not_found;
                break;
            case NET_ILLEGAL_PARAM:
                resId = R.string.error_illegal_data;
                break;
            // Both permission codes fall through to the same no-permission text.
            case NET_NO_RIGHT:
            case NET_PLAY_NO_RIGHT:
                resId = R.string.common_msg_no_permission;
                break;
            case NET_DEVICE_BUSY:
                resId = R.string.error_device_busy;
                break;
            case NET_UNSUPPORTED:
                resId = R.string.error_unsupported;
                break;
            case NET_LOGIN_ERROR_PASSWORD:
                resId = R.string.error_login_password;
                break;
            case NET_LOGIN_ERROR_USER:
                resId = R.string.error_login_user;
                break;
            default:
                resId = R.string.common_msg_unknow_error;
                break;
        }
        return context.getString(resId);
    }

    /** Text for a talk that could not start. */
    public static String getTalkError(int code, Context context) {
        // Only busy and unsupported get their own text here; NET_NETWORK_ERROR, for example,
        // yields preview_talk_failed rather than the connection message getError would give.
        switch (code) {
            case NET_DEVICE_BUSY:
                return context.getString(R.string.error_talk_busy);
            case NET_UNSUPPORTED:
                return context.getString(R.string.error_talk_unsupported);
            default:
                return context.getString(R.string.preview_talk_failed);
        }
    }
}
