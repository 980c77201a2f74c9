/*
 * Sends a single alarm-bell control command for channel 0 in the background and reports 0, or
 * INetSDK's last error code, to an optional listener.
 */
package com.mm.buss.alarmbox;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ALARMBELL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class CancelMessageAlarm extends BaseTask{

    private OnCancelMessageAlarmListener mListener = null;

    public CancelMessageAlarm(Device dev,OnCancelMessageAlarmListener listener){
        mLoginDevice = dev;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... strings) {
        NET_CTRL_ALARMBELL alarmBellState = new NET_CTRL_ALARMBELL();
        alarmBellState.nChannelID = 0;
        // Command 253 with a 5000 ms timeout. On failure, the error comes from GetLastError, read
        // right after this call.
        boolean ret = INetSDK.ControlDevice(loginHandle.handle,
                253, alarmBellState, 5000);
        if (ret){
            return 0;
        }else {
            return INetSDK.GetLastError();
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        // If the listener is null, the result is dropped.
        if (mListener != null){
            mListener.onCancelMessageAlarmResult(result);
        }
    }

    public interface OnCancelMessageAlarmListener{
        void onCancelMessageAlarmResult(int errCode);
    }
}
