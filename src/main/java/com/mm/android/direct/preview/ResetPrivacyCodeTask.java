/*
 * Reads the device's "SecurityAlarmsPrivacy" configuration, replaces its code with the given one,
 * switches the feature off and writes it back. doTask runs get, parse, modify, pack and set in
 * that order, and returns the SDK's last error at the first failed step or 0 when all succeed.
 * onPostExecute hands that number to the callback.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ResetPrivacyCodeTask extends BaseTask {
    private OnResetPrivacyResult callback;
    private String privateCode;

    public ResetPrivacyCodeTask(Device loginDevice,String privateCode, OnResetPrivacyResult callback) {
        this.mLoginDevice = loginDevice;
        this.privateCode = privateCode;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        Integer nerror = new Integer(0);
        // One buffer holds the downloaded text and then the packed outgoing text, so the 1024
        // passed to each call must match its length.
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
        // Privacy is always switched off, whatever the device had before.
        privacy.bEnable = false;


        /** 设置CFG_SECURITY_ALARMS_PRIVACY配置 */
        if (!INetSDK.PacketData("SecurityAlarmsPrivacy", privacy, szOut, 1024)) {
            return INetSDK.GetLastError();
        }
        if (!INetSDK.SetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szOut, 1024, nerror, new Integer(0), 5 * 1000)) {
            return INetSDK.GetLastError();
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Without a callback the result is simply dropped.
        if (callback != null)
            callback.onResetPrivacyCallback(result);
    }

    public interface OnResetPrivacyResult {
        void onResetPrivacyCallback(int result);
    }
}
