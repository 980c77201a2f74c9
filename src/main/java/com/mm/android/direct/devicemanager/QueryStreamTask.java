/*
 * Fetches the "Encode" configuration for one channel and parses it into CFG_ENCODE_INFO. It copies
 * bit rate, frame rate, width and height of the first main stream and the first extra stream into
 * a StreamValueBean. The result code is 0 or INetSDK's last error, and onPostExecute passes it
 * with the bean to the callback.
 */
package com.mm.android.direct.devicemanager;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryStreamTask extends BaseTask {
	private int channelNum;
	private StreamValueBean stream;
	private OnQueryStreamResult callback;

	public QueryStreamTask(Device device, int channelNum,
			OnQueryStreamResult callback) {
		mLoginDevice = device;
		this.channelNum = channelNum;
		this.callback = callback;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		int intRetValue = -1;
		stream = new StreamValueBean();
		// Set before any SDK call, so the callback gets the device's preview type even when the
		// query fails.
		stream.setStreamType(mLoginDevice.getPreviewType());
		char[] szOutBuffer = new char[1024 * 30];
		if (!INetSDK.GetNewDevConfig(loginHandle.handle, "Encode",
				channelNum, szOutBuffer, szOutBuffer.length, new Integer(0), 5000)) {
			intRetValue = INetSDK.GetLastError();
			return intRetValue;
		} else {
			CFG_ENCODE_INFO mAVCfg = new CFG_ENCODE_INFO();
			if (INetSDK.ParseData("Encode", szOutBuffer, mAVCfg, null)) {

				// Each stream's values are copied only when its video is enabled. A disabled
				// stream leaves that half of the bean at its initial values, and the task still
				// returns 0.
				if (mAVCfg.stuMainStream[0].bVideoEnable) {
					stream.setBitRate_main(mAVCfg.stuMainStream[0].stuVideoFormat.nBitRate);
					stream.setFrameRate_main(mAVCfg.stuMainStream[0].stuVideoFormat.nFrameRate);
					stream.setnHeight_main(mAVCfg.stuMainStream[0].stuVideoFormat.nHeight);
					stream.setnWidth_main(mAVCfg.stuMainStream[0].stuVideoFormat.nWidth);
				}

				if (mAVCfg.stuExtraStream[0].bVideoEnable) {
					stream.setBitRate_sub(mAVCfg.stuExtraStream[0].stuVideoFormat.nBitRate);
					stream.setFrameRate_sub(mAVCfg.stuExtraStream[0].stuVideoFormat.nFrameRate);
					stream.setnHeight_sub(mAVCfg.stuExtraStream[0].stuVideoFormat.nHeight);
					stream.setnWidth_sub(mAVCfg.stuExtraStream[0].stuVideoFormat.nWidth);
				}
				intRetValue = 0;
				return intRetValue;
			} else {
				intRetValue = INetSDK.GetLastError();
				return intRetValue;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (callback != null) {
			callback.onQueryStreamCallback(result, stream);
		}
	}

	public interface OnQueryStreamResult {
		public void onQueryStreamCallback(int errorcode, StreamValueBean value);
	}
}
