/*
 * Lazily created singleton that holds one password-change callback and starts a new
 * ModifyPasswordTask with it for each modifyPW request.
 */
package com.mm.buss.account;

import com.mm.db.Device;

public class AccountModule {

    private static AccountModule mManager;
    /**
     * Each task copies this value when modifyPW is called, so setCallback must come first for the
     * result to arrive; if it is null, the result is dropped.
     */
    private AccountCallBack mCallBack = null;

    public static synchronized AccountModule instance() {
        if (mManager == null) {
            mManager = new AccountModule();
        }

        return mManager;
    }

    public void setCallback(AccountCallBack callback) {
        this.mCallBack = callback;
    }

    public void modifyPW(Device dev,String oldPW,String newPW){
        new ModifyPasswordTask(dev,oldPW,newPW,mCallBack).execute();
    }

    public interface AccountCallBack{
        void onModifyPW(int ret);
    }
}
