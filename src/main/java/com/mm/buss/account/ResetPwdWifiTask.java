/*
 * Resets a device in one background task. If push is enabled, it first stops alarm push for the
 * given registration id. It then changes the user's password from the stored one to "admin" and
 * asks the device to restore its network configuration. The two outcomes are merged into one code,
 * which the callback receives together with hasPush.
 */
package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_RESTORE_EXCEPT;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_PushAlarmStop;

public class ResetPwdWifiTask extends BaseTask {

	/**
	 * Result codes: 0 when both steps succeed, RESET_PWD_ERR when only the password step fails,
	 * RESET_WIFI_ERR when only the network step fails, and RESET_PWD_WIFI_ERR when both fail.
	 */
	public static final int RESET_PWD_ERR = -10;
	public static final int RESET_WIFI_ERR = -11;
	public static final int RESET_PWD_WIFI_ERR = -20;

	private boolean hasPush;
	private String registerID;

	private OnResetPwdWifiResult callback;

	public ResetPwdWifiTask(Device dev, boolean hasPush, String registerID,
			OnResetPwdWifiResult callback) {
		mLoginDevice = dev;
		this.hasPush = hasPush;
		this.registerID = registerID;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... param) {
		// 如果启动了推送，先停止推送
		if (hasPush) {
			IN_PushAlarmStop pushStop = new IN_PushAlarmStop();
			pushStop.strRegisterID = registerID;
			// The result of stopping push is not checked, so the reset continues either way.
			PushConfigServer.instance().stopPushAlarm(loginHandle.handle,
					pushStop);
		}

		boolean ret = false;
		int resetPwdRet = RESET_PWD_ERR;
		int resetWifiRet = RESET_WIFI_ERR;
		// 重置密码
		USER_INFO_NEW oldPasswordInfo = new USER_INFO_NEW();
		USER_INFO_NEW newPasswordInfo = new USER_INFO_NEW();

		char[] u_oldPassword = StringUtility.StringToCharArray(
				mLoginDevice.getPassWord().trim(), "UTF-8");
		char[] u_newPassword = StringUtility.StringToCharArray("admin", "UTF-8");

		oldPasswordInfo.name = StringUtility.StringToCharArray(
				mLoginDevice.getUserName(), "UTF-8");
		oldPasswordInfo.passWord = u_oldPassword;

		newPasswordInfo.passWord = u_newPassword;
		ret = INetSDK.OperateUserInfoNew(loginHandle.handle, 6,
				newPasswordInfo, oldPasswordInfo, 5000);
		if (ret) {
			resetPwdRet = 0;
		}
		// 重置Wifi
		NET_CTRL_RESTORE_EXCEPT ctl = new NET_CTRL_RESTORE_EXCEPT();
		// The config name selects what the restore applies to; its length is passed as the Java
		// string's char count.
		ctl.szCfgName = StringUtility.StringToByteArray("Network&&IPv6", null,
				"Network&&IPv6".length());
		// This runs even when the password step failed, so both outcomes are known. From here on,
		// ret holds only the network result.
		ret = INetSDK.ControlDevice(loginHandle.handle,
				435, ctl, 3000);
		// Worked cases: password ok and network fails gives -11; password fails and network ok
		// gives -10; both fail gives -20.
		if (resetPwdRet == 0) {
			if (ret) {
				return 0;
			} else {
				return resetWifiRet;
			}
		} else {
			if (ret) {
				return resetPwdRet;
			} else {
				return RESET_PWD_WIFI_ERR;
			}
		}

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onResetPwdWifiCallback(result, hasPush);
		}
	}

	public interface OnResetPwdWifiResult {
		void onResetPwdWifiCallback(int errCode, boolean hasPush);
	}
}
