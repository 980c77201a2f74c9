package com.mm.buss.commonconfig;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;
import com.mm.params.OUT_SetNewDevConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Synchronous config calls on a logged-in device; run them off the UI thread. A config travels as
 * text: read with GetNewDevConfig and parsed into the caller's struct in place, or packed from the
 * struct and written with SetNewDevConfig. On failure the SDK's last error is put in nErrorCode.
 */
public class CommonConfigServer {
	/** queryRights's nErrorCode when the user's rights could not be read at all. */
	public static final int RIGHTS_QUERY_FAILED = -7777;

	private static final int BUFFER_SIZE = 64 * 1024;
	private static final int WAIT_TIME = 5000;

	private static CommonConfigServer mServer;

	public static synchronized CommonConfigServer instance() {
		if (mServer == null) {
			mServer = new CommonConfigServer();
		}
		return mServer;
	}

	/** Reads config in.nStrCommand of channel in.nChannelID into out.outData. */
	public boolean getNewDevConfig(long loginHandle, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
		out.nErrorCode = getConfig(loginHandle, in.nStrCommand, in.nChannelID, out.outData);
		return out.nErrorCode == 0;
	}

	/** Writes in.nCommandObject as config in.nCommand of channel in.nChannelID. */
	public boolean setNewDevConfig(long loginHandle, IN_SetNewDevConfig in, OUT_SetNewDevConfig out) {
		out.nErrorCode = setConfig(loginHandle, in.nCommand, in.nChannelID, in.nCommandObject);
		return out.nErrorCode == 0;
	}

	/** Reads a config into the struct config; 0 or the SDK's error. */
	public int getConfig(long loginHandle, String command, int channel, Object config) {
		char[] buffer = new char[BUFFER_SIZE];
		if (INetSDK.GetNewDevConfig(loginHandle, command, channel, buffer, BUFFER_SIZE, new Integer(0), WAIT_TIME)
				&& INetSDK.ParseData(command, buffer, config, null)) {
			return 0;
		}
		return INetSDK.GetLastError();
	}

	/** Writes the struct config as a config; 0 or the SDK's error. */
	public int setConfig(long loginHandle, String command, int channel, Object config) {
		char[] buffer = new char[BUFFER_SIZE];
		if (INetSDK.PacketData(command, config, buffer, BUFFER_SIZE)
				&& INetSDK.SetNewDevConfig(loginHandle, command, channel, buffer, BUFFER_SIZE, new Integer(0),
						new Integer(0), WAIT_TIME)) {
			return 0;
		}
		return INetSDK.GetLastError();
	}

	/** Answers a capability query (such as "alarm.getAlarmCaps") into out.outData. */
	public boolean queryNewSystemInfo(long loginHandle, IN_GetNewDevConfig in, OUT_GetNewDevConfig out) {
		char[] buffer = new char[BUFFER_SIZE];
		out.nErrorCode = INetSDK.QueryNewSystemInfo(loginHandle, in.nStrCommand, in.nChannelID, buffer, BUFFER_SIZE,
				new Integer(0), WAIT_TIME) && INetSDK.ParseData(in.nStrCommand, buffer, out.outData, null) ? 0
						: INetSDK.GetLastError();
		return out.nErrorCode == 0;
	}

	/** The number of IO ports of type in.nEmType (1 alarm inputs, 2 alarm outputs). */
	public boolean queryIOStatus(long loginHandle, IN_QueryIOControlState in, OUT_QueryIOControl out) {
		Integer count = new Integer(0);
		if (!INetSDK.QueryIOControlState(loginHandle, in.nEmType, in.objects, count, WAIT_TIME)) {
			return false;
		}
		out.nIOCount = count;
		return true;
	}

	/**
	 * Whether user in.nUserName holds a right whose name contains in.right, as the device's user
	 * manager reports it. When the rights can't be read, nErrorCode is RIGHTS_QUERY_FAILED.
	 */
	public boolean queryRights(long loginHandle, IN_QueryRights in, OUT_QueryRights out) {
		out.nErrorCode = RIGHTS_QUERY_FAILED;
		try {
			JSONObject request = new JSONObject();
			request.put("method", "userManager.factory.instance");
			JSONObject answer = call(loginHandle, request);
			if (answer == null) {
				return false;
			}
			request = new JSONObject();
			request.put("object", answer.getLong("result"));
			request.put("method", "userManager.getUserInfo");
			request.put("params", new JSONObject().put("name", in.nUserName));
			answer = call(loginHandle, request);
			if (answer == null) {
				return false;
			}
			JSONArray rights = answer.getJSONObject("params").getJSONObject("user").getJSONArray("AuthorityList");
			out.nErrorCode = 0;
			for (int i = 0; i < rights.length(); i++) {
				if (rights.getString(i).contains(in.right)) {
					return true;
				}
			}
			return false;
		} catch (JSONException e) {
			return false;
		}
	}

	private JSONObject call(long loginHandle, JSONObject request) throws JSONException {
		byte[] result = new byte[10240];
		if (!INetSDK.TransmitInfoForWeb(loginHandle, request.toString().getBytes(StandardCharsets.UTF_8), result,
				WAIT_TIME)) {
			return null;
		}
		int n = 0;
		while (n < result.length && result[n] != 0) {
			n++;
		}
		return new JSONObject(new String(result, 0, n, StandardCharsets.UTF_8));
	}
}
