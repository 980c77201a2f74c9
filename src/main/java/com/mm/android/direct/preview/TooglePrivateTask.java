/*
 * Toggles the device's privacy switch after checking a user-entered code against the code stored
 * in its "SecurityAlarmsPrivacy" configuration. On a match it flips the enable flag and sets push
 * for the device's channel number 0 to the opposite of the new privacy state. It then packs and
 * uploads the config. A mismatch changes nothing and is reported through onCodeError. Otherwise
 * the callback receives the SDK result, the push result and the new privacy state.
 */
package com.mm.android.direct.preview;

import android.content.Context;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class TooglePrivateTask extends BaseTask {
    private OnTooglePrivateTaskResult callback;
    private String code;
    private Context mContext;
    private boolean isCodeError = false;
    private boolean isOpen;
    /**
     * Remains 0 when no channel number 0 is found, so the callback then gets 0 for the push
     * result.
     */
    private int pushEnableResult;

    public TooglePrivateTask(Context context,Device loginDevice,String code, OnTooglePrivateTaskResult callback) {
        this.mLoginDevice = loginDevice;
        this.code = code;
        this.callback = callback;
        this.mContext = context;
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
        String localPrivacy = StringUtility.byteArray2String(privacy.szCode);
        // The stored code is trimmed but the entered code is not, so trailing spaces in the input
        // cause a mismatch.
        if(!localPrivacy.trim().equals(code)){
            isCodeError = true;
            return 0;
        }
        // The new state is the opposite of the downloaded one and is kept in isOpen for the
        // callback.
        privacy.bEnable = !privacy.bEnable;
        isOpen = privacy.bEnable;

        //开关推送
        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(mLoginDevice.getId(),0);

        if(channel != null){
            MotionStorageManager motionStorageManager = new MotionStorageManager(mContext);

            // Push runs opposite to privacy: if privacy was off and is now on, push is disabled.
            // This happens before the config upload, so an upload error is returned after push has
            // already changed.
            pushEnableResult = motionStorageManager.enableDevicePush(mLoginDevice.getId(),channel.getPlayNum(),!isOpen);
        }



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
            if(isCodeError){
                callback.onCodeError();
            }else {
                // isOpen reports the new privacy state, which the device holds only when result is
                // 0.
                callback.onTooglePrivateTaskCallback(result, pushEnableResult, isOpen);
            }
        }

    }

    public interface OnTooglePrivateTaskResult {
        void onTooglePrivateTaskCallback(int pirvacyResult, int pushResult,boolean isOpen);
        void onCodeError();
    }
}
