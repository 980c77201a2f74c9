/*
 * Reads the device's security-alarms privacy configuration and reports whether it is enabled,
 * together with its code. doTask fetches the "SecurityAlarmsPrivacy" JSON, parses it into a
 * structure, and stores the enable flag and the trimmed code in fields. onPostExecute passes those
 * fields, the result code, and the caller's action and channel values to the callback.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class GetPrivateStatusTask extends BaseTask {
	
	public interface GetPrivateStatusResult {
		public void onGetPrivateStatusResult(int result, int action, int channelId, boolean isOpen, String code);
	}
	
	private int channelID;
	private int action;
	/**
	 * Starts as true, and privateCode starts as null; if either SDK call fails, these defaults
	 * reach the callback alongside the nonzero error.
	 */
	private boolean isPrivateOpen = true;
	private String privateCode;
	
	private GetPrivateStatusResult callback;

	public GetPrivateStatusTask(Device device, int channel, int action,GetPrivateStatusResult callback) {
		this.mLoginDevice = device;
		this.channelID = channel;
		this.action = action;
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
		isPrivateOpen = stCFG_SECURITY_ALARMS_PRIVACY.bEnable;
		privateCode = StringUtility.byteArray2String(stCFG_SECURITY_ALARMS_PRIVACY.szCode).trim();
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onGetPrivateStatusResult(result, action, channelID, isPrivateOpen, privateCode);
		}
	}
}
