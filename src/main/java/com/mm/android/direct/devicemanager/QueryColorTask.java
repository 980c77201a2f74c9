/*
 * Reads a channel's "VideoColor" configuration from a logged-in device through INetSDK. It copies
 * brightness, contrast, hue and saturation of the first color entry into a ColorBean. doTask
 * returns 0 or the SDK's last error code, and onPostExecute passes that code with the bean to the
 * callback.
 */
package com.mm.android.direct.devicemanager;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryColorTask extends BaseTask {
	private int channelID;
	private ColorBean color;
	private OnQueryColorResult callback;

	public QueryColorTask(Device device, int channelID,
			OnQueryColorResult callback) {
		mLoginDevice = device;
		this.channelID = channelID;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int ret = -1;
		color = new ColorBean();
		// 30 × 1024 = 30720 chars hold the raw configuration text that ParseData then decodes.
		char[] szOutBuffer = new char[1024 * 30];
		if (!INetSDK.GetNewDevConfig(loginHandle.handle,
				"VideoColor", channelID, szOutBuffer, szOutBuffer.length,
				new Integer(0), 5000)){
			ret = INetSDK.GetLastError();
			return ret;
		}else{
			AV_CFG_ChannelVideoColor mAVCfg = new AV_CFG_ChannelVideoColor();
			if (INetSDK.ParseData("VideoColor", szOutBuffer,
					mAVCfg, null)) {
				color.setBrightness(mAVCfg.stuColor[0].nBrightness);
				color.setContras(mAVCfg.stuColor[0].nContrast);
				// The device's hue value is stored in the bean's chroma field.
				color.setChroma(mAVCfg.stuColor[0].nHue);
				color.setSaturation(mAVCfg.stuColor[0].nSaturation);
				ret = 0;
				return ret;
			}else{
				ret = INetSDK.GetLastError();
				return ret;
			}
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			// On failure the bean still holds a fresh ColorBean's initial values, so callers must
			// check errorCode first.
			callback.OnQueryColorCallback(result, color);
		}
	}

	public interface OnQueryColorResult {
		public void OnQueryColorCallback(int errorCode, ColorBean color);
	}
}
