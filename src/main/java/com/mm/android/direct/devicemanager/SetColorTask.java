/*
 * Writes new color settings to one channel by read-modify-write. It fetches and parses the current
 * "VideoColor" configuration, overwrites brightness, contrast, hue and saturation of the first
 * entry from the ColorBean, packs it back into the same buffer and sends it with SetNewDevConfig.
 * Any failing step stops the chain and returns INetSDK's last error. 0 means all four steps
 * succeeded, and onPostExecute passes the code to the callback.
 */
package com.mm.android.direct.devicemanager;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetColorTask extends BaseTask {
	private int channelID;
	private ColorBean mVideoColorInfo;
	private OnSetColorResult callback;

	public SetColorTask(Device mDevice, int channelID,
			ColorBean mVideoColorInfo, OnSetColorResult callback) {
		mLoginDevice = mDevice;
		this.channelID = channelID;
		this.mVideoColorInfo = mVideoColorInfo;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int ret = -1;
		char[] szOutBuffer = new char[1024 * 30];
		AV_CFG_ChannelVideoColor mAVCfg = new AV_CFG_ChannelVideoColor();
		if (INetSDK.GetNewDevConfig(loginHandle.handle,
				"VideoColor", channelID, szOutBuffer, szOutBuffer.length,
				new Integer(0), 5000)) {
			if (INetSDK.ParseData("VideoColor", szOutBuffer,
					mAVCfg, null)) {
				// Starting from the device's own parsed configuration keeps every other field as
				// the device reported it. Only these four are changed, with chroma written to
				// nHue.
				mAVCfg.stuColor[0].nBrightness = mVideoColorInfo.getBrightness();
				mAVCfg.stuColor[0].nContrast = mVideoColorInfo.getContras();
				mAVCfg.stuColor[0].nHue = mVideoColorInfo.getChroma();
				mAVCfg.stuColor[0].nSaturation = mVideoColorInfo.getSaturation();

				if (INetSDK.PacketData("VideoColor", mAVCfg,
						szOutBuffer, 1024 * 30)) {
					if (INetSDK.SetNewDevConfig(loginHandle.handle,
							"VideoColor", channelID, szOutBuffer,
							szOutBuffer.length,new Integer(0), new Integer(0), 5000))
						ret = 0;
					else
						ret = INetSDK.GetLastError();
				}else{
					ret = INetSDK.GetLastError();
				}
			}else{
				ret = INetSDK.GetLastError();
			}
		}else{
			ret = INetSDK.GetLastError();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.OnSetColorCallBack(result);
		}
	}

	public interface OnSetColorResult {
		public void OnSetColorCallBack(int errorCode);
	}

}
