/*
 * Checks a user-entered code against the one stored in the device's "SecurityAlarmsPrivacy"
 * configuration. Only on a match does it reset the stored code to "admin" and set the enable flag
 * to isOpen, then write the config back. A mismatch writes nothing and is reported through
 * onCodeError instead of the result callback. SDK failures return the last error code, and success
 * returns 0.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ResetPrivateWithCodeTask extends BaseTask {
    private OnResetPrivateWithCodeResult callback;
    private String privateCode;
    private boolean isOpen;
    /**
     * Set in doTask and read in onPostExecute, because both a mismatch and a successful write
     * return 0 and only this flag tells them apart.
     */
    private boolean isCodeError = false;
    public ResetPrivateWithCodeTask(Device loginDevice,String privateCode, boolean isOpen,OnResetPrivateWithCodeResult callback) {
        this.mLoginDevice = loginDevice;
        this.privateCode = privateCode;
        this.isOpen = isOpen;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... params) {
        Integer nerror = new Integer(0);
        char[] szOut = new char[1024];
        /** 下载CFG_SECURITY_ALARMS_PRIVACY配置 */
        if (!INetSDK.GetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szOut, 1024, nerror, 5*1000)) {
            return INetSDK.GetLastError();
        }
        CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
        if (!INetSDK.ParseData("SecurityAlarmsPrivacy", szOut, privacy, null)){
            return INetSDK.GetLastError();
        }
        String oldPrivacyCode = StringUtility.byteArray2String(privacy.szCode);
        // The stored code is trimmed but the input is not, so input "1234 " fails against a stored
        // "1234".
        if(!privateCode.equals(oldPrivacyCode.trim())){
            isCodeError = true;
            return 0;
        }
        // 设置隐私保护口令
        privacy.szCode = StringUtility.StringToByteArray("admin", "UTF-8", 64);
        privacy.bEnable = isOpen;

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
        if (callback != null){
            // A code mismatch takes priority, so onResetPrivateWithCodeCallback is never called in
            // that case.
            if(isCodeError){
                callback.onCodeError();
            }else{
                callback.onResetPrivateWithCodeCallback(result);
            }
        }

    }

    public interface OnResetPrivateWithCodeResult {
        void onResetPrivateWithCodeCallback(int result);

        void onCodeError();
    }
}
