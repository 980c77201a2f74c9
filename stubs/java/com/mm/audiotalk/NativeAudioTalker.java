/*
 * Stand-in for the native half of the audio talker (com.mm.audiotalk.NativeAudioTalker, JNI into the app's audio
 * library, which can't be had). It plays and records no sound: it keeps each session's state by handle (the talk,
 * the sound played, the microphone sampled, the audio sent, the record asked of the other side, the listener).
 * Calls on a session return 1; on an unknown or destroyed handle 0.
 */
package com.mm.audiotalk;

import java.util.HashMap;
import java.util.Map;

public class NativeAudioTalker {
    private static final int TALK = 1, SOUND = 2, SAMPLE = 4, TRANSFER = 8, OTHER_SIDE_RECORD = 16;
    private static long nextHandle = 0;
    private static final Map<Long, Session> sessions = new HashMap<Long, Session>();

    private static final class Session {
        String target;
        Object listener;
        int state;
    }

    private static synchronized int set(long handle, int flags, boolean on) {
        Session s = sessions.get(handle);
        if (s == null) {
            return 0;
        }
        s.state = on ? s.state | flags : s.state & ~flags;
        return 1;
    }

    /** A new session for the target (its JSON form); its handle, never 0. */
    public static synchronized long createAudioTalker(String target) {
        Session s = new Session();
        s.target = target;
        sessions.put(++nextHandle, s);
        return nextHandle;
    }

    public static synchronized int destroyAudioTalker(long handle) {
        return sessions.remove(handle) == null ? 0 : 1;
    }

    /** A talk both ways: the other side's sound is played, the microphone sampled and sent. */
    public static int startTalk(long handle) {
        return set(handle, TALK | SOUND | SAMPLE | TRANSFER, true);
    }

    public static int stopTalk(long handle) {
        return set(handle, TALK | SOUND | SAMPLE | TRANSFER, false);
    }

    public static int playSound(long handle) {
        return set(handle, SOUND, true);
    }

    public static int stopSound(long handle) {
        return set(handle, SOUND, false);
    }

    public static int startSampleAudio(long handle) {
        return set(handle, SAMPLE, true);
    }

    public static int stopSampleAudio(long handle) {
        return set(handle, SAMPLE, false);
    }

    public static int startTransferAudio(long handle) {
        return set(handle, TRANSFER, true);
    }

    public static int stopTransferAudio(long handle) {
        return set(handle, TRANSFER, false);
    }

    public static int requestOtherSideToStartRecord(long handle) {
        return set(handle, OTHER_SIDE_RECORD, true);
    }

    public static int requestOtherSideToStopRecord(long handle) {
        return set(handle, OTHER_SIDE_RECORD, false);
    }

    public static synchronized int setListener(long handle, Object listener) {
        Session s = sessions.get(handle);
        if (s == null) {
            return 0;
        }
        s.listener = listener;
        return 1;
    }
}
