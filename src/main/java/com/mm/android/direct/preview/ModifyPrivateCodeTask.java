/*
 * Changes the device's privacy code after checking the old one. doTask rejects null codes, fetches
 * and parses the "SecurityAlarmsPrivacy" config, and compares the supplied old code with the
 * stored one. Only on a match does it write the new code back. onPostExecute sends the two local
 * sentinel results to their own callbacks and passes any other result, 0 or an SDK error, to
 * onModifyPrivateCodeResult.
 */
package com.mm.android.direct.preview;

import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

public class ModifyPrivateCodeTask extends BaseTask {

	public interface ModifyPrivateCodeResult {
		public void onModifyPrivateCodeResult(int result);

		public void onCodeEmptyErr();

		public void onOldCodeErr();
	}

	/**
	 * These sentinels are told apart from SDK error codes only by value in onPostExecute.
	 */
	private int codeEmptyErr = -22;
	private int oldCodeErr = -33;

	private String oldCode;

	private String newCode;

	private ModifyPrivateCodeResult callback;

	public ModifyPrivateCodeTask(Device device, String oldCode, String newCode, ModifyPrivateCodeResult callback) {
		this.mLoginDevice = device;
		this.oldCode = oldCode;
		this.newCode = newCode;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle handle, String... param) {
		if (oldCode == null || newCode == null) {
			return codeEmptyErr;
		}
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

		String verifyOldCode = StringUtility.byteArray2String(stCFG_SECURITY_ALARMS_PRIVACY.szCode).trim();
		// Only the stored code is trimmed before comparing, so a supplied "1234 " does not match a
		// stored "1234".
		if (oldCode.equals(verifyOldCode)) {
			// The new code is trimmed and converted with UTF-8 and a length of 64 before the
			// structure is packed.
			stCFG_SECURITY_ALARMS_PRIVACY.szCode = StringUtility.StringToByteArray(newCode.trim(), "UTF-8", 64);
			if (!INetSDK.PacketData("SecurityAlarmsPrivacy", stCFG_SECURITY_ALARMS_PRIVACY, szJsonBuf, 1024)) {
				nerror = INetSDK.GetLastError();
				return nerror;
			}

			if (!INetSDK.SetNewDevConfig(handle.handle, "SecurityAlarmsPrivacy", -1, szJsonBuf, 1024L, nerror, new Integer(0), 5000)) {
				nerror = INetSDK.GetLastError();
				return nerror;
			}
		} else {
			return oldCodeErr;
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			if (result.intValue() == codeEmptyErr) {
				callback.onCodeEmptyErr();
			} else if (result.intValue() == oldCodeErr) {
				callback.onOldCodeErr();
			} else {
				callback.onModifyPrivateCodeResult(result);
			}

		}
	}

}
