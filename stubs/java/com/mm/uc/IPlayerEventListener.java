/*
 * Stand-in for the player library's player events (com.mm.uc.IPlayerEventListener; the player library can't be
 * had), as the app's play controls implement them. index is the window, or window + 10000 for its playback
 * ("brother") player. onPlayerResult's result is 1 for success or the device SDK's error code; source is 0 play,
 * 1 stop, 2 pause, 3 resume, 4 seek. Times are seconds since the epoch.
 */
package com.mm.uc;

import com.mm.Api.Time;

public interface IPlayerEventListener {
    void onStreamStartRequest(int index);

    void onPlayerResult(int index, int result, int source);

    void onStreamPlayed(int index);

    /** reason 0: the recording was stopped; otherwise the storage is full. */
    void onRecordStop(int index, int reason);

    void onPlayFinished(int index);

    void onPlayerTime(int index, Time time);

    void onFileTime(int index, Time startTime, Time endTime);

    void onResolutionChanged(int index, int width, int height, int lastTime);

    void onNetworkDisconnected(int index);

    void onLoginResult(int index, int errorCode);

    void notifyStop(int index);

    void onReceiveData(int index, int bytes);

    void onBadFile(int index);

    void onFrameLost(int index);

    void onStreamSpeed(int index, int speed);
}
