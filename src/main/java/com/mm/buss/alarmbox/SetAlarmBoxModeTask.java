/*
 * Sets an alarm box's scene mode. It reads the "CommGlobal" configuration, writes the mode and the
 * channel IDs of the enabled parts into the first scene, and writes the configuration back,
 * reporting success as a boolean to the listener. The static helpers handle the SDK round trips:
 * GetDevConfig fetches the config into a char buffer and parses it into the struct, and
 * SetDevConfig packs the struct into a buffer and sends it.
 */
package com.mm.buss.alarmbox;

import android.os.AsyncTask;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;

import java.util.ArrayList;

public class SetAlarmBoxModeTask extends AsyncTask<Void,Void,Boolean>{

	SetModeFininshListener mListener;

	int mMode;
	ArrayList<AlarmPart> mList;
	AlarmBoxDevice mCurBoxDevice;
	public static interface SetModeFininshListener {
		public void callbackSetMode(boolean result);
	}

	public SetAlarmBoxModeTask(SetModeFininshListener listener,ArrayList<AlarmPart> list,int mode,AlarmBoxDevice curBoxDevice) {
		mListener = listener;
		mList = list;
		mMode = mode;
		mCurBoxDevice = curBoxDevice;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		LoginHandle handle =
				LoginModule.instance().getLoginHandle(mCurBoxDevice);
		// Only enabled parts are kept, and their count is passed to the CFG_COMMGLOBAL_INFO
		// constructor before filling pnAlarmInChannels.
		ArrayList<AlarmPart> chooseList = new ArrayList<AlarmPart>();
		for (AlarmPart alarmPart : mList) {
			if(alarmPart.isEnable()){
				chooseList.add(alarmPart);
			}
		}
		int size = chooseList.size();
		CFG_COMMGLOBAL_INFO cfgInfo= new CFG_COMMGLOBAL_INFO(size);
		// The config is read first, so fields not set here are written back with the values the
		// device returned.
		if (!GetDevConfig("CommGlobal",
				cfgInfo,
				handle.handle,
				0, 4096)) {
			return false;
		}
		// Only the first scene entry is changed.
		CFG_SCENE_INFO mCFG_SCENE_INFO =  cfgInfo.stuScense[0];
		mCFG_SCENE_INFO.emName = mMode;
		// Example: if enabled parts sit on channels 1 and 4, pnAlarmInChannels[0] becomes 1 and
		// pnAlarmInChannels[1] becomes 4.
		for (int i = 0; i < size; i++) {
			mCFG_SCENE_INFO.pnAlarmInChannels[i] = chooseList.get(i).getChannelID();
		}

		//设置配置
		return
				SetDevConfig("CommGlobal",
						cfgInfo,
						handle.handle,
						0, 4096);


	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// The listener is called without a null check.
		mListener.callbackSetMode(result);
	}

	/**
	 * 设置设备相应项配置
	 */
	public static boolean SetDevConfig(String strCommand, CFG_COMMGLOBAL_INFO outData,long loginId,int chanId, int bufsize) {
		boolean bSuccess = false;
		Integer nError = new Integer(0);
		Integer nRestart = new Integer(0);

		////按照大小准备内存
		char[] szOutBuffer = new char[bufsize];
		// Fills the buffer with NUL before PacketData writes into it.
		for(int i=0; i<bufsize; i++) {
			szOutBuffer[i]='\0';
		}
		// Either failing step makes the method return false, without passing on nError or any SDK
		// error code.
		bSuccess = INetSDK.PacketData(strCommand, outData, szOutBuffer, szOutBuffer.length);
		if(!bSuccess) {
			return false;
		}
		bSuccess = INetSDK.SetNewDevConfig(loginId, strCommand, chanId, szOutBuffer, szOutBuffer.length, nError, nRestart, 5000);
		if(!bSuccess) {
			return false;
		}
		return true;
	}



	/**
	 * 获取设备对应项配置
	 */
	public static boolean GetDevConfig(String strCommand, CFG_COMMGLOBAL_INFO outData,long loginId,int chanId, int bufsize) {
		boolean bSuccess = false;
		Integer nError = new Integer(0);

		////按照大小准备内存
		char[] szOutBuffer = new char[bufsize]; 
		// Reading uses a 10000 ms timeout, while SetDevConfig uses 5000 ms.
		bSuccess = INetSDK.GetNewDevConfig(loginId, strCommand, chanId, 
				szOutBuffer, szOutBuffer.length, nError, 10000);
		if(!bSuccess) {
			return false;
		}
		// ParseData fills the caller's struct from the returned buffer, so the caller's object is
		// the output.
		bSuccess = INetSDK.ParseData(strCommand, szOutBuffer, outData, null);
		if(!bSuccess) {
			return false;
		}
		return true;
	}



}
