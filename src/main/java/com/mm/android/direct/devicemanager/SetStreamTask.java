/*
 * Changes one device channel's main and sub stream encoding by read-modify-write of its "Encode"
 * config. doTask fetches the current config text, parses it into CFG_ENCODE_INFO, and overwrites
 * the first main and first extra stream's bit rate, frame rate, size and I-frame interval from a
 * StreamValueBean. It then packs the config and sends it back. doTask returns 0 on success, or the
 * SDK's last error from whichever step failed, and onPostExecute passes its result code to the
 * optional callback.
 */
package com.mm.android.direct.devicemanager;

import android.util.Log;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * 设置主/子码流分辨率
 *
 */
public class SetStreamTask extends BaseTask {
    public interface OnSetStreamResult {
        public void onSetStreamCallback(int code);
    }

    private StreamValueBean stream;
    private int channelNum;
    private OnSetStreamResult callback;

    public SetStreamTask(Device mLoginDevice, int channelNum,
            StreamValueBean value, OnSetStreamResult callback) {
        this.mLoginDevice = mLoginDevice;
        this.channelNum = channelNum;
        this.stream = value;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        // One 80K-char buffer carries the config text both ways: it holds the fetched text for
        // parsing, and PacketData later overwrites it with the text that is sent.
        char[] cs = new char[1024 * 80];
        if (!INetSDK.GetNewDevConfig(handle.handle, "Encode", channelNum, cs,
                1024 * 80, new Integer(0), 5000)) {
            return INetSDK.GetLastError();
        }

        // Parsing the device's current values first means every field not assigned below keeps its
        // present setting when the config is written back.
        CFG_ENCODE_INFO encodeInfo = new CFG_ENCODE_INFO();
        if (!INetSDK.ParseData("Encode", cs, encodeInfo, null))
            return INetSDK.GetLastError();

        encodeInfo.stuMainStream[0].stuVideoFormat.nBitRate = stream.getBitRate_main();
        encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate = stream.getFrameRate_main();
        encodeInfo.stuMainStream[0].stuVideoFormat.nHeight = stream.getnHeight_main();
        encodeInfo.stuMainStream[0].stuVideoFormat.nWidth = stream.getnWidth_main();

        encodeInfo.stuExtraStream[0].stuVideoFormat.nBitRate = stream.getBitRate_sub();
        encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate = stream.getFrameRate_sub();
        encodeInfo.stuExtraStream[0].stuVideoFormat.nHeight = stream.getnHeight_sub();
        encodeInfo.stuExtraStream[0].stuVideoFormat.nWidth = stream.getnWidth_sub();

        // The I-frame interval is set to twice the new frame rate, truncated to int; a frame rate
        // of 25 gives 50.
        encodeInfo.stuMainStream[0].stuVideoFormat.nIFrameInterval = (int) (encodeInfo.stuMainStream[0].stuVideoFormat.nFrameRate * 2f);
        encodeInfo.stuExtraStream[0].stuVideoFormat.nIFrameInterval = (int) (encodeInfo.stuExtraStream[0].stuVideoFormat.nFrameRate * 2f);

        if (!INetSDK.PacketData("Encode", encodeInfo, cs, 1024 * 80))
            return INetSDK.GetLastError();

        if (!INetSDK.SetNewDevConfig(handle.handle, "Encode", channelNum, cs, 1024L * 80, new Integer(0), new Integer(0), 5000)) {
            Log.e("set stream,last error = ", "" + INetSDK.GetLastError());
            return INetSDK.GetLastError();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {

        if (callback != null) {
            callback.onSetStreamCallback(result);
        }
    }

}
