/*
 * Turns the device's security-alarms privacy setting on or off by reading, changing and writing
 * back the device's JSON configuration, then reports the outcome. doTask fetches the
 * "SecurityAlarmsPrivacy" config into a 1024-char buffer and parses it into a structure. It
 * overwrites only the enable flag, packs the structure back into the same buffer and sends it. Any
 * failing step returns the SDK's last error code, and onPostExecute hands that code (0 on success)
 * and the requested state to the callback.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class CloseOpenPrivateTask extends BaseTask {

    public interface OnCloseOpenPrivateResult {
        public void onCloseOpenPrivateCallback(int result, boolean isOpen);
    }

    private boolean isOpen;

    private OnCloseOpenPrivateResult callback;

    public CloseOpenPrivateTask(Device device, boolean isOpen, OnCloseOpenPrivateResult callback) {
        this.mLoginDevice = device;
        this.isOpen = isOpen;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... param) {

        Integer nerror = new Integer(0);
        char[] szJsonBuf = new char[1024];
        if (!INetSDK.GetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szJsonBuf, 1024, nerror, 5000)) {
            nerror = INetSDK.GetLastError();
            return nerror;
        }
        CFG_SECURITY_ALARMS_PRIVACY stCFG_SECURITY_ALARMS_PRIVACY = new CFG_SECURITY_ALARMS_PRIVACY();
        if (!INetSDK.ParseData("SecurityAlarmsPrivacy", szJsonBuf, stCFG_SECURITY_ALARMS_PRIVACY, null)) {
            nerror = INetSDK.GetLastError();
            return nerror;
        }
        // Only the enable flag changes, and every other parsed field is written back as read;
        // fetching first is what keeps the device's other privacy settings intact.
        stCFG_SECURITY_ALARMS_PRIVACY.bEnable = isOpen;
        if(!INetSDK.PacketData("SecurityAlarmsPrivacy", stCFG_SECURITY_ALARMS_PRIVACY, szJsonBuf,1024)) {
            nerror = INetSDK.GetLastError();
            return nerror;
        }

        if (!INetSDK.SetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szJsonBuf, 1024L, nerror, new Integer(0), 5000)) {
            nerror = INetSDK.GetLastError();
            return nerror;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onCloseOpenPrivateCallback(result, isOpen);
        }
    }
}
