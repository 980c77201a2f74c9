package com.mm.logic.utility;

/**
 * Stream types of the device SDK. A device's preview type is 0 (main stream) or 1 (extra stream); live play uses 2 for
 * the main stream and 3 for the extra one; playback uses 1 for the main stream and 2 for the extra one.
 */
public class StreamTypeUtils {
    public static int getRealPlayType(int previewType) {
        return previewType == 1 ? 3 : 2;
    }

    public static int getPlayBackTypeByRealPlayType(int realPlayType) {
        return realPlayType == 3 ? 2 : 1;
    }
}
