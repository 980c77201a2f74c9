/*
 * Writes a new privacy code to the device's "SecurityAlarmsPrivacy" configuration and sets its
 * enable flag to a caller-chosen value. doTask downloads and parses the current config, changes
 * those two fields, then packs and uploads it. The first failing SDK call returns its last error,
 * and success returns 0. onPostExecute passes that number to the callback.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ResetPrivateTask extends BaseTask {
    private OnResetPrivateResult callback;
    private String privateCode;
    /**
     * Target state for the privacy switch: true turns the feature on, false turns it off.
     */
    private boolean isOpen;

    public ResetPrivateTask(Device loginDevice,String privateCode, boolean isOpen,OnResetPrivateResult callback) {
        this.mLoginDevice = loginDevice;
        this.privateCode = privateCode;
        this.isOpen = isOpen;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        Integer nerror = new Integer(0);
        // Shared buffer for the downloaded config and the packed config that is sent back.
        char[] szOut = new char[1024];
        /** 下载CFG_SECURITY_ALARMS_PRIVACY配置 */
        if (!INetSDK.GetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szOut, 1024, nerror, 5*1000)) {
            return INetSDK.GetLastError();
        }
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        if (!INetSDK.ParseData("SecurityAlarmsPrivacy", szOut, privacy, null)){
            return INetSDK.GetLastError();
        }
        // 设置隐私保护口令
        privacy.szCode = StringUtility.StringToByteArray(privateCode.trim(), "UTF-8", 64);
        privacy.bEnable = isOpen;

        /** 设置CFG_SECURITY_ALARMS_PRIVACY配置 */
        if (!INetSDK.PacketData("SecurityAlarmsPrivacy", privacy, szOut, 1024)) {
            return INetSDK.GetLastError();
        }
        if (!INetSDK.SetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szOut, 1024, nerror, new Integer(0), 5 * 1000)) {
            return INetSDK.GetLastError();
        }

        // Zero signals that all four SDK steps succeeded.
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null)
            callback.onResetPrivateCallback(result);
    }

    public interface OnResetPrivateResult {
        void onResetPrivateCallback(int result);
    }
}
