/*
 * Changes a device user's password through INetSDK as a BaseTask. The constructor records the old
 * password on the device object. doTask then sends the user name with the old and new passwords
 * and, on success, logs the device out through LoginModule. onPostExecute passes 0 or the SDK's
 * last error code to the callback.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ModifyPasswordTask extends BaseTask{

    private String mOldPassword = "";
    private String mNewPassword = "";
    private AccountModule.AccountCallBack mCallBack;

    public ModifyPasswordTask(Device dev, String oldPW, String newPW,AccountModule.AccountCallBack callback){
        mLoginDevice = dev;
        // This changes the caller's Device object in place, replacing its stored password with the
        // old one.
        mLoginDevice.setPassWord(oldPW);
        this.mOldPassword = oldPW;
        this.mNewPassword = newPW;
        this.mCallBack = callback;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mCallBack != null){
            mCallBack.onModifyPW(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... strings) {
        USER_INFO_NEW oldPasswordInfo = new USER_INFO_NEW();
        USER_INFO_NEW newPasswordInfo = new USER_INFO_NEW();

        char[] u_oldPassword = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
        char[] u_newPassword = StringUtility.StringToCharArray(mNewPassword, "UTF-8");

        oldPasswordInfo.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(), "UTF-8");
        oldPasswordInfo.passWord = u_oldPassword;

        newPasswordInfo.passWord = u_newPassword;
        // Operation 6 is sent with a 5000 ms timeout. The new info carries only the password,
        // while the user name travels with the old info.
        boolean result = INetSDK.OperateUserInfoNew(loginHandle.handle, 6,
                newPasswordInfo, oldPasswordInfo, 5000);
        if (!result){
            // GetLastError is read right after the failed call and becomes the result the callback
            // receives.
            return INetSDK.GetLastError();
        }else {
            //退出登录
            LoginModule.instance().logOut(mLoginDevice.getId());
            return 0;
        }
    }

    public interface ModifyPWListener{
        void onModifyPW(int result);
    }
}
