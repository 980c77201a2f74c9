/*
 * Sets the record-enable flag in the event handler of one channel's "MotionDetect" configuration.
 * doTask reads and parses the configuration and writes it back only when the flag differs from the
 * requested value. It returns an error code, and onPostExecute passes that code and the requested
 * flag to the callback.
 */
package com.mm.buss.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

public class SetMotionRecordEnableTask extends BaseTask {
	private SetMotionRecordEnableResult callback;
	private boolean isEnable;
	private Integer channelNum;
	
	public interface SetMotionRecordEnableResult{
		public void SetMotionRecordEnableCallback(int error, boolean isEnable);
	}
	
	public SetMotionRecordEnableTask(Device loginDevice, int channelNum, boolean isEnable, SetMotionRecordEnableResult callback){
		mLoginDevice = loginDevice;
		this.isEnable = isEnable;
		this.callback = callback;
		this.channelNum = channelNum;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... arg1) {
		CFG_MOTION_INFO motionInfo = new CFG_MOTION_INFO();
		char[] szMotionBuffer = new char[30*1024];
		
		IN_GetNewDevConfig mIn = new IN_GetNewDevConfig();
		mIn.nChannelID = channelNum;
		mIn.nStrCommand = "MotionDetect";
		
		OUT_GetNewDevConfig mOut = new OUT_GetNewDevConfig();
		mOut.outData = motionInfo;
		
		Integer retRealLen = new Integer(0);
		boolean bRet = INetSDK.GetNewDevConfig(loginHandle.handle, "MotionDetect", channelNum, szMotionBuffer, 30 * 1024, retRealLen, 5000);
		if(!bRet)
		{
			return INetSDK.GetLastError();
		}
		
		// mIn.nStrCommand holds the same "MotionDetect" command used for the fetch.
		bRet = INetSDK.ParseData(mIn.nStrCommand, szMotionBuffer, motionInfo, null);
		if(!bRet)
		{
			return INetSDK.GetLastError();
		}
		
		// When the device already has the requested value, nothing is packed or sent.
		if(motionInfo.stuEventHandler.bRecordEnable == isEnable){
			return -2147483646;
		}else{
			motionInfo.stuEventHandler.bRecordEnable = isEnable;
			// Packing reuses szMotionBuffer, so the fetched text is overwritten by the updated
			// configuration before it is sent.
			bRet = INetSDK.PacketData("MotionDetect", motionInfo, szMotionBuffer, 30 * 1024);
			if(!bRet){
				return INetSDK.GetLastError();
			}
			
			bRet = INetSDK.SetNewDevConfig(loginHandle.handle, "MotionDetect", channelNum, szMotionBuffer, 30 * 1024, new Integer(0), new Integer(0), 5000);
			if(!bRet){
				return INetSDK.GetLastError();
			}
		}
		// The same fixed code is returned here and in the unchanged case, so a successful write
		// and a skipped one report identically.
		return -2147483646;
	}

	@Override
	protected void onPostExecute(Integer error) {
		if(callback != null){
			callback.SetMotionRecordEnableCallback(error, isEnable);
		}
	}

}
