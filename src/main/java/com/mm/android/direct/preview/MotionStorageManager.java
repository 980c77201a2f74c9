/*
 * Sets up motion-alarm push subscriptions, whole-week recording and motion-detection settings on a
 * device, and reports each outcome as an int code. setMotionDetect checks the locally stored push
 * items, logs in, sends the whole push subscription map with the "VideoMotion" entry added or
 * removed, and then updates the stored items to match. setDeviceRecord, setMotionPlaning and
 * enableDevicePush each get a login handle for the device, read or build a config, write it back
 * through INetSDK or MotionDetectServer, and release the login by device id on their exits after a
 * valid handle.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.util.Log;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.push.PushNode;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.MotionDetectServer;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MotionStorageManager {
	/**
	 * Return codes: positive values are success for open or close, negative values are failures.
	 * setMotionDetect can also return -8, and setMotionPlaning and enableDevicePush return raw SDK
	 * error values instead.
	 */
	public final int Open_OK = 1;
	public final int Close_OK = 2;
	public final int Open_ERR = -1;
	public final int Close_ERR = -2;
	public final int No_RegisterID = -3;
	public final int Login_ERR = -4;
	public final int Query_SD_Card_ERR = -5;
	public final int No_SD_Card_ERR = -6;
	public final int No_Right_ERR = -7;
	
	private PushNode pushMotion;
	/**
	 * Type key shared by the subscription map, the stored PushItems and the title of pushMotion;
	 * the constructor sets it to "VideoMotion".
	 */
	private String PushType;
	private Context mContext;
	
	public MotionStorageManager(Context context){
		mContext = context;
		pushMotion = new PushNode();
		PushType = "VideoMotion";
		pushMotion.setTitle(PushType);
		pushMotion.setType("VideoMotion");
		pushMotion.setId(0);
	}
	
	/**
	 * 获取该设备是否打开移动报警
	 * @param did setting.did
	 * @param channelId
	 * @return
	 */
	public boolean getMotionDetect(int did, int channelId){
		// Returns true on the first stored push item for this device whose type equals PushType.
		// An empty list gives false, and channelId plays no part in the match.
		List<PushItem> ls = new ArrayList<PushItem>();
		ls = PushManager.instance().getPushItemsByDid(did);
		for(PushItem item: ls){
			Log.i("nxw_map", item.toString());
			if(item.getType().equals(PushType)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 设置移动报警
	 * @param did
	 * @param channel
	 * @param bEnable
	 * @return
	 */
	public int setMotionDetect(int did, Channel channel, boolean bEnable){
		/// 检查推送状态
		int channelId = channel.getNum();
		boolean isMotion = getMotionDetect(did, channelId);
		// If the stored state already matches the request, it returns at once without logging in
		// or contacting the device.
		if( (bEnable == true && isMotion == true) ){
			// 已经开启移动报警
			return Open_OK;
		}else if( (bEnable == false && isMotion == false) ){
			// 已经关闭移动报警
			return Close_OK;
		}
		String registerID = PushHelper.instance().getRegisterID(mContext);
		if(registerID == null){
			return No_RegisterID;
		}
		new PushNode(channel.getId(), channel.getName(), "VideoMotion", channel.getId());
		ArrayList<PushNode> ls = new ArrayList<PushNode>();
		pushMotion.setPushItems(ls);
		Device device = DeviceManager.instance().getDeviceByID(did);
		// A handle of 0 means login failed. This return and the two before it happen before any
		// release call.
		long loginHandle = LoginModule.instance().getLoginHandle(device).handle;
		if( loginHandle == 0 ){
			return Login_ERR;
		}
		long timeout = 711573504L;
		HashMap<String,ArrayList<Integer>> arr = new HashMap<String, ArrayList<Integer>>();
		// pushMap holds the device's current subscriptions, keyed by type, each with a list of
		// channel numbers.
		HashMap<String,ArrayList<Integer>> pushMap = PushHelper.instance().getPushMap(did);
		// arr is the whole subscription set sent to the device. Disabling resends every other type
		// from pushMap without "VideoMotion". Enabling resends every type from pushMap and sets
		// "VideoMotion" on channels 0..count-1, for example [0,1,2,3] for four channels.
		if( isMotion )
		{
			if(bEnable == false)
				for (Map.Entry<String, ArrayList<Integer>> entry : pushMap.entrySet()) {
					if(!entry.getKey().equals(PushType))
					{
						ArrayList<Integer> channelfind = entry.getValue();
						arr.put(entry.getKey(), channelfind);
					}
				} 
		}
		else
		{
			if(bEnable == true)
			{
				if(pushMap != null)
					arr.putAll(pushMap);
				ArrayList<Integer> chan = new ArrayList<Integer>();
				for(int i=0;i<device.getChannelCount();i++){
					chan.add(i);
				}
				arr.put(PushType, chan);
			}
		}
		
		// Sends the assembled map with the register ID and timeout. The login is released whether
		// or not the send succeeds.
		boolean bOK = PushHelper.instance().startPushAlarm(loginHandle, registerID, timeout, arr, device.getUid(), device.getDeviceName());
		LoginManager.instance().release(String.valueOf(did));
		if( bOK )
		{
			if( bEnable){
				// Local records change only after the device accepted the map. The stored end time
				// is the current time plus timeout, read here as milliseconds.
				long timeEnd = System.currentTimeMillis()+timeout; // Get the current time in milliseconds
				PushItem p = new PushItem(channel.getId(), did, device.getUid(), PushType, 2, timeEnd);
				if(PushManager.instance().insertPushItem(p)){
					return Open_OK;
				}else {
					// -8 means the device accepted the subscription but the local PushItem insert
					// failed.
					return -8;
				}
			}else{
				Log.i("nxw_del", "del");
				// Removes every stored item of this type for the device, so getMotionDetect
				// reports false afterwards.
				PushManager.instance().delPushByType(did, PushType);
				if(PushManager.instance().isDeviceSubscribed(did) == false)
					Log.e("已经关闭推送", "");
				return Close_OK;
			}
		}else
			if( bEnable )
				return Open_ERR;
			else {
				return Close_ERR;
			}
	}
	
	/**
	 * Stores a "VideoMotion" PushItem for one channel without contacting the device. It returns
	 * the result of the insert.
	 */
	public boolean insetPush(Device device, int channelId){
		// 0x93a80 is 604800 seconds. It is converted to milliseconds and added to the current time
		// for the stored end time, as setMotionDetect does.
		long timeEnd = System.currentTimeMillis() + 0x93a80 * 1000L;
		PushItem p = new PushItem(channelId, device.getId(), device.getUid(), PushType, 2, timeEnd);
		if(PushManager.instance().insertPushItem(p)){
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Set the whole-week record plan
	 * @param did setting.did
	 * @param bEnable if true enable recording for the whole week
	 * @return
	 */
	public int setDeviceRecord(int did, boolean bEnable){ 
		
		Device dev = DeviceManager.instance().getDeviceByID(did);
		LoginHandle handle = LoginModule.instance().getLoginHandle(dev);
		if( handle.handle == 0 ) return Login_ERR;
		
		SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
		// Queries the device's hard-disk state, waiting up to 5000 ms. A failed query or a disk
		// count of zero or less stops here after releasing the login.
		if( !INetSDK.QueryDevState(handle.handle, 4, state, 5000) ){
			LoginManager.instance().release(String.valueOf(did));
			return Query_SD_Card_ERR;
		}
		if( state.dwDiskNum <= 0 ){
			LoginManager.instance().release(String.valueOf(did));
			return No_SD_Card_ERR;
		}
		
		// The array is named after its own type, so inside this method CFG_RECORD_INFO refers to
		// the local array and not to the class.
		CFG_RECORD_INFO[] CFG_RECORD_INFO = new CFG_RECORD_INFO[1];
		char[] szOutBufferTmp = new char[0x4000];
		Integer nErrorCode = new Integer(0);
		Integer nRestart = new Integer(0);
		CFG_RECORD_INFO[0] = new CFG_RECORD_INFO();
		// For each of the 7 days, only section 0 is set, to run from 00:00:00 to 23:59:59. The
		// record mask is 1 to enable recording and 0 to disable it.
		for (int k = 0; k < 7; k++) {
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nBeginHour = 0;
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nBeginMin = 0;
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nBeginSec = 0;
			
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nEndHour = 23;
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nEndMin = 59;
			CFG_RECORD_INFO[0].stuTimeSection[k][0].nEndSec = 59;
			if(bEnable){
				CFG_RECORD_INFO[0].stuTimeSection[k][0].dwRecordMask = 0x00000001;
			}else {
				CFG_RECORD_INFO[0].stuTimeSection[k][0].dwRecordMask = 0;
			}
			
		}
		
		// Packs the config into a 0x4000-char buffer and writes it as the "Record" config on
		// channel 0.
		if (INetSDK.PacketData("Record", CFG_RECORD_INFO[0], szOutBufferTmp, 0x4000)) {
			boolean bRet = INetSDK.SetNewDevConfig(handle.handle, "Record", 0, szOutBufferTmp, 0x4000, nErrorCode, nRestart, 5000);
			LoginManager.instance().release(String.valueOf(did));
			if (bRet) {
				if(bEnable){
					return Open_OK;
				}else{
					return Close_OK;
				}
			}else {
				if(bEnable){
					return Open_ERR;
				}else{
					return Close_ERR;
				}
			}
		}else {
			int error = INetSDK.GetLastError();
			LoginManager.instance().release(String.valueOf(did));
			// If packing failed and the last SDK error is 0, this is reported as No_Right_ERR. Any
			// other error becomes Open_ERR or Close_ERR, depending on bEnable.
			if( error == 0 ){
				return No_Right_ERR;
			}else {
				if(bEnable){
					return Open_ERR;
				}else{
					return Close_ERR;
				}
			}
		}
		
	}
	
	/**
	 * Motion detection enabled time plan
	 * @param did
	 * @param bEnable
	 * @return
	 */
	public int setMotionPlaning(int did, boolean bEnable){
		Device dev = DeviceManager.instance().getDeviceByID(did);
		LoginHandle handle = LoginModule.instance().getLoginHandle(dev);
		if( handle.handle == 0 )
			return Login_ERR;
		Integer nRet = new Integer(0);
		CFG_MOTION_INFO info = new CFG_MOTION_INFO();
		if( !INetSDK.QueryIOControlState(handle.handle, 2, null, nRet, 5000) )
			nRet = 0;
		// The motion config for channel 0 is read first, so only the snapshot flag and the time
		// sections change. A non-zero result returns the SDK's last error.
		if( MotionDetectServer.instance().getMotionDetectConfig(handle.handle, 0, info) != 0 ){
			int error = INetSDK.GetLastError();
			LoginManager.instance().release(String.valueOf(did));
			return error;
		}
		// Snapshots follow bEnable, and all 6 sections of each of the 7 days become whole-day
		// sections (empty 00:00:00 ones when disabling) before the config is written back.
		info.stuEventHandler.bSnapshotEn = bEnable;
		for(int n=0;n<7;n++)
			for(int i=0;i< 6;i++){
				info.stuTimeSection[n][i].nBeginHour = 0;
				info.stuTimeSection[n][i].nBeginMin = 0;
				info.stuTimeSection[n][i].nBeginSec = 0;
				info.stuTimeSection[n][i].nEndHour = bEnable ? 23 : 0;
				info.stuTimeSection[n][i].nEndMin = bEnable ? 59 : 0;
				info.stuTimeSection[n][i].nEndSec = bEnable ? 59 : 0;
			}
		// Returns the config-write result as it is, and releases the login first.
		int ret = MotionDetectServer.instance().setMotionDetectConfig(handle.handle, 0, info);
		LoginManager.instance().release(String.valueOf(did));
		return ret;
	}
	
	/**
	 * Enable or disable motion detection on a channel
	 * @param did
	 * @param channeId
	 * @param bEnable
	 * @return
	 */
	public int enableDevicePush(int did, int channeId, boolean bEnable){
		
		// On login failure it returns the error code from the login handle, and makes no release
		// call.
		Device dev = DeviceManager.instance().getDeviceByID(did);
        LoginHandle handle = LoginModule.instance().getLoginHandle(dev);
        if( handle.handle == 0 ){
            return handle.errorCode;
        }
		Integer nError = new Integer(0);
		char[] szOutBufferTmp = new char[0x7800];
		// The "MotionDetect" config for the channel is fetched as text into a 0x7800-char buffer.
		// It is parsed, only bEnable is changed, and it is packed back into the same buffer before
		// being written. Each step that fails releases the login and returns GetLastError().
		if(!INetSDK.GetNewDevConfig(handle.handle, "MotionDetect", channeId, szOutBufferTmp, szOutBufferTmp.length, nError, 5000)){
			LoginManager.instance().release(String.valueOf(did));
			return INetSDK.GetLastError();
		}
    	CFG_MOTION_INFO data = new CFG_MOTION_INFO();
    	if (INetSDK.ParseData("MotionDetect", szOutBufferTmp, data, null))
    	{
        	data.bEnable = bEnable;
        	
            if (INetSDK.PacketData("MotionDetect", data, szOutBufferTmp, szOutBufferTmp.length)){
            	if(INetSDK.SetNewDevConfig(handle.handle, "MotionDetect", channeId, szOutBufferTmp, szOutBufferTmp.length,
                        new Integer(0), new Integer(0), 5000)){
                    LoginManager.instance().release(String.valueOf(did));
                    return 0;
            	}
                else{
                	LoginManager.instance().release(String.valueOf(did));
                	return INetSDK.GetLastError();
                }
        	}
            else{
            	LoginManager.instance().release(String.valueOf(did));
            	return INetSDK.GetLastError();
            }
    	}
        else{
        	LoginManager.instance().release(String.valueOf(did));
        	return INetSDK.GetLastError();
        }
	}
}
