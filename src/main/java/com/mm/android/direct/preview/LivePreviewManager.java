/*
 * Drives a paged grid of video windows on top of PlayWindowControl. It turns stored channels into
 * real-time camera descriptors, starts and stops them per window or per page, and can switch the
 * selected window between live view and a recorded-playback "brother" camera. It also sends device
 * requests through INetSDK: PTZ moves, door opening, rights and privacy queries. Each request
 * borrows a login handle from LoginModule and later releases it through LoginManager by device id.
 * Window-component events and SDK messages are forwarded to the PreviewCallback set in setCallBack
 * and to the Handler set in setHandler. onPlayFinished posts to that Handler, so setHandler must
 * run before any playback can finish.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CFG_SECURITY_ALARMS_PRIVACY;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.logic.utility.StreamTypeUtils;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base class for mPlayWindow, mIsSoundOn, setIconMode and stopSnapShoting, and
 * overrides its window listener hooks so each event also reaches mCallback.
 */
public class LivePreviewManager extends PlayWindowControl implements CB_fMessageCallBack
{
    private static final String TAG = "LivePreviewManager";
    /**
     * Toolbar button positions passed to start/stopToolbarBtnFlash; the three show* methods set
     * all of them together so their flashing matches the window state.
     */
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    public static final int TOOLBAR_TALK_INDEX = 1;
    public static final int TOOLBAR_RECORD_INDEX = 2;
    /**
     * Sixteen density-independent units scaled once at class load, e.g. a screen density of 2.0
     * gives 32 pixels; later changes to Configure.screenDensity are not picked up.
     */
    public static final int TEXTHEIGHT = (int)(16 * Configure.screenDensity);
    private Handler mhandler;
    private PreviewCallback mCallback;
    /**
     * When true, saveAllPlayer skips persisting and onControlClick ignores taps on the open
     * control.
     */
    private boolean mIsPushEvent = false;
    /**
     * Set to true when a window opens the device list; further open taps are ignored until
     * setShowDevList(false) clears it.
     */
    private boolean mIsShowDeviceList = false;
    /**
     * True while the selected window shows its playback brother camera instead of live video;
     * onRealTimeClick, stopPlaybackAndStartPreView and onPlayFinished read and reset it.
     */
    private boolean mIsPlayback = false;
    /**
     * Used only by the tap PTZ command, so its sleep does not block the calling thread.
     */
    private ExecutorService mExecutorService = null;
    private int mPlaybackIndex = -1;
    /**
     * Return values of hasPTZPermission: HAS and NO mirror the query result, ERROR covers the
     * special error code from the query.
     */
    public static final int PTZ_PERMISSION_ERROR = 5;
    public static final int PTZ_PERMISSION_HAS = 3;
    public static final int PTZ_PERMISSION_NO = 4;

    /**
     * Key under which the playback camera is stored next to a live window; getRealIndex subtracts
     * it, so 10003 maps back to window 3.
     */
    public static final int BASE_BROTHER_INDEX = 10000;

    /**
     * Results of hasPrivateRight; AUTH_ADMIN and AUTH_ADMIN_OPEN are both 0, so callers cannot
     * tell them apart by value.
     */
    public static final int AUTH_ERROR = -1;
    public static final int AUTH_ADMIN = 0;
    public static final int AUTH_VISITOR = 1;
    
    public static final int PULL_FLOW_QUERY_ERROR = -1;    
    public static final int PULL_FLOW_ALLOW = 0;   
    public static final int PULL_FLOW_FORBID = 1;    

    public static final int AUTH_ADMIN_OPEN = 0;
    public static final int AUTH_ADMIN_CLOSE = 1;

    /**
     * Result of canPullFlow: errorCode 0 means the privacy config was read and parsed, and only
     * then does IsPrivate hold the device's flag.
     */
    public class PrivateInfo
    {
    	public int errorCode = 0;
    	public boolean IsPrivate = false;
    }
    
    public LivePreviewManager()
    {
        // Pool size scales with cores, e.g. 4 cores give 12 threads, so several tap commands can
        // run at the same time.
        mExecutorService = Executors.newFixedThreadPool(AppDefine.CPU_NUMS * 3);
        // Registers this object with the SDK, so device messages arrive in invoke() from
        // construction on.
        INetSDK.SetDVRMessCallBack(this); 
    }
  
    public void setHandler(Handler handler)
    {
    	mhandler = handler;
    }
    
    public void unInit()
    {
        // Cleared before the base teardown, so any overridden event raised during super.unInit()
        // is not forwarded.
        mCallback = null;
        super.unInit();
    }
    
    public void setCallBack(PreviewCallback callBack)
    {
        // Kept in both places: the base class uses its copy, and this class calls the
        // preview-specific callbacks through mCallback.
        super.setCallBack(callBack);
        mCallback = callBack;
    }

    public void setShowDevList(boolean show)
    {
    	mIsShowDeviceList = show;
    }

    public void setPushEvent(boolean isPushEvent)
    {
        mIsPushEvent = isPushEvent;
    }
    
    public boolean isPlayback() {
        return mIsPlayback;
    }

    public void setIsPlayback(boolean isPlayback) {
        this.mIsPlayback = isPlayback;
    }

    public int getPlaybackIndex() {
        return mPlaybackIndex;
    }

    public void setPlaybackIndex(int mPlaybackIndex) {
        this.mPlaybackIndex = mPlaybackIndex;
    }
    
    public boolean playChannel(int winIndex, int channelId)
    {
        // An unknown channel id returns false before the window is touched.
        Channel channel = ChannelManager.instance().getChannelByID(channelId);
        if (channel == null)
        {
            return false;
        }
        DirectRTCamera diCamera = transferDirCamera(channel);
        mPlayWindow.addCamera(winIndex, diCamera);
        //Set Cell Object data
        PreviewWinCell winCell = new PreviewWinCell();
        // getPreviewWinCell and isTalking read this cell back under the same "winCell" key.
        mPlayWindow.addFlag(winIndex, "winCell", winCell);
        // Playback starts asynchronously, so true only means the request was queued; the outcome
        // arrives later through onPlayerResult and invoke.
        mPlayWindow.playAsync(winIndex);
        if (mCallback != null)
        {
            mCallback.onOpenEvent();
        }
        return true;
    }
    
    public void playChannels(List<Integer> channelIds)
    {
    	// Leaves playback mode without restarting live video (isPlay false), because the whole
    	// page is replaced right after.
    	stopPlaybackAndStartPreView(mPlaybackIndex, false);
        mPlayWindow.stopCurPageAsync();
        mPlayWindow.clearCameras(channelIds.size());
        // Window i takes list position i, so an id with no channel leaves that window empty rather
        // than shifting later channels forward.
        for(int i = 0; i < channelIds.size(); i++)
        {
        	Channel channel = ChannelManager.instance().getChannelByID(channelIds.get(i));
            if (channel == null)
            {
                continue;
            }
            DirectRTCamera diCamera = transferDirCamera(channel);
            mPlayWindow.addCamera(i, diCamera);
            PreviewWinCell winCell = new PreviewWinCell();
            mPlayWindow.addFlag(i, "winCell", winCell);
            
        }
        
        mPlayWindow.playCurPageAsync();
        if (mCallback != null)
        {
            mCallback.onOpenEvent();
        }
    }
    
    /**
     * Binds the camera only: nothing is played and no PreviewWinCell is attached, so isTalking
     * reports false for this window.
     */
    public boolean addCamera(int winIndex, int channelId)
    {
    	Channel channel = ChannelManager.instance().getChannelByID(channelId);
        if (channel == null)
        {
            return false;
        }
        DirectRTCamera diCamera = transferDirCamera(channel);
        mPlayWindow.addCamera(winIndex, diCamera);
        return true;
    }
    
    /**
     * Returns 0 when the door control succeeds, the login error code when no handle could be
     * obtained, and otherwise the SDK's last error.
     */
    public int unLock(Device device, String szTargetID, int nChannelID)
    {
    	LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        // A zero handle means login failed; the method returns here without the release call
        // below.
        if (loginHandle.handle == 0L)
        {
            return loginHandle.errorCode;
        }
    	
        LogHelper.d("door", "" + szTargetID + ",channelNum:"+ nChannelID, null);
		NET_CTRL_ACCESS_OPEN paramDoorOpen = new NET_CTRL_ACCESS_OPEN();
		paramDoorOpen.nChannelID = nChannelID;
		paramDoorOpen.szTargetID = szTargetID;
		final int CTRL_TYPE = 254;
		int waittime = 5000;// 开门远程等待时间
		// The call waits up to waittime milliseconds for the device, so this method should not run
		// on the UI thread.
		boolean bOpenFlag = INetSDK.ControlDevice(loginHandle.handle, CTRL_TYPE, paramDoorOpen, waittime);
		
    	// Releasing before the result branch makes both success and failure give the handle back.
    	LoginManager.instance().release(String.valueOf(device.getId()));
    	
    	if (bOpenFlag)
        {
        	LogHelper.d("door", "", null);
            return 0;
        }
        else
        {
        	LogHelper.d("door", "", null);
        	return INetSDK.GetLastError();
        }
    }
    
    /**
     * Returns null for windows that were filled by addCamera or playChannels skipped, since no
     * cell was stored for them.
     */
    public PreviewWinCell getPreviewWinCell(int winIndex)
    {
        return (PreviewWinCell)mPlayWindow.getFlag(winIndex, "winCell");
        
    }
    public void setCenterIcon(int winIndex)
    {
        // Player status codes map to icons: 0 playing, 1 normal, 3 progress, 4 refresh; any other
        // value falls back to normal.
        switch (mPlayWindow.getPlayerStatus(winIndex))
        {
            case 0:
                setIconMode(WIN_STATES.PLAYING, winIndex, null);
                break;
            case 1:
                setIconMode(WIN_STATES.NORMAL, winIndex, null);
                break;
            case 3:
                setIconMode(WIN_STATES.PROGRESS, winIndex, null);
                break;
            case 4:
                setIconMode(WIN_STATES.REFRESH, winIndex, null);
                break;
            default:
                setIconMode(WIN_STATES.NORMAL, winIndex, null);
                break;
        }
    }
    // 未连接状态
    public void showOpenWindow(int winIndex)
    {
        setIconMode(WIN_STATES.NORMAL, winIndex, null);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    // 连接状态
    public void showPlayingWindow(int winIndex)
    {
        setIconMode(WIN_STATES.PLAYING, winIndex, null);
        if (mPlayWindow.isRecording(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isTalking(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (isEPTZing(winIndex))
        {
            mPlayWindow.startToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }

    // 连接中状态
    public void showWaitingWindow(int winIndex)
    {
        setIconMode(WIN_STATES.PROGRESS, winIndex, null);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }

    // 重连状态
    public void showRefreshingWindow(int winIndex)
    {
        setIconMode(WIN_STATES.REFRESH, winIndex, null);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_TALK_INDEX, IWindowComponent.FlashMode.Normal);
        mPlayWindow.stopToolbarBtnFlash(winIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
    }
    
    /**
     * Builds a real-time camera from a stored channel and takes the login parameters from the
     * channel's device, which is assumed to exist.
     */
    private DirectRTCamera transferDirCamera(Channel channel)
    {
        DirectRTCamera diCamera = new DirectRTCamera();
        Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
        LogHelper.d(TAG, "" + device.getId(), null);
        diCamera.loginParam = LoginModule.instance().getLoginParam(device);
        //对分割的通道特殊处理
        if (channel.getNum() < 0)
        {
            if (channel.getPreviewNo() == 4)
            {
                diCamera.streamType = 7;
                diCamera.channel = (-(channel.getNum()) - 1) * 4;
            }
            else
            {
                diCamera.streamType =  10;
                diCamera.channel = (-(channel.getNum()) - 1) * 16;
            }
        }
        else
        {
            diCamera.channel = channel.getNum();
            // Ordinary channels use their own number and the device's preferred preview type,
            // converted to a real-play stream type.
            diCamera.streamType = StreamTypeUtils.getRealPlayType(device.getPreviewType());
        }
        return diCamera;
    }
    
    /**
     * Toggles the selected window: in playback it returns to live view, otherwise it plays the
     * last timeOffset seconds as recorded video.
     */
    public void onRealTimeClick(final int timeOffset)
    {
        final int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
        final DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(curWindowIndex);
        if (camera == null)
        {
            return;
        }
        if (isEPTZing(curWindowIndex))
        {
            mPlayWindow.stopToolbarBtnFlash(curWindowIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
        if (mIsPlayback)
        {
        	LogHelper.d("playback", "", null);
            stopPlaybackAndStartPreView(curWindowIndex, true);
        }
        else
        {

            // A window without a playing stream has no current time to count back from, so the
            // switch is not made.
            if (!mPlayWindow.isStreamPlayed(curWindowIndex)) { return; }
            
            LogHelper.d("playback", "", null);
            // The mode flag is set before the asynchronous play, so later calls see playback mode
            // right away.
            mIsPlayback = true;
            mPlaybackIndex = -1;
            
            if(mCallback != null){
                mCallback.onChangeMenuState(true, curWindowIndex);
            }

            Camera brotherCamera = mPlayWindow.getBrotherCamera(curWindowIndex);
            // Times are in seconds (Date gets them times 1000), e.g. curTime 1,000,000 and
            // timeOffset 30 give a range from 999,970 to 1,000,000.
            long curTime = mPlayWindow.getCurTime(curWindowIndex);
            if (brotherCamera == null)
            {
                LogHelper.d("playback", "", null);
                DirectPBCamera playbackCamera = new DirectPBCamera();
                playbackCamera.loginParam = camera.loginParam;
                playbackCamera.channel = camera.channel;
                // The live stream type is converted to the matching playback type so the recording
                // uses the same quality.
                playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());
                long begintime = curTime - timeOffset;
                playbackCamera.beginTime = begintime;
                playbackCamera.endTime = curTime;
                Date beginTimeDate = new Date(begintime * 1000);
                Date endTimeDate = new Date(curTime * 1000);
                LogHelper.d("playback", "" + beginTimeDate.toGMTString() + "----" + endTimeDate.toGMTString(), null);
                // Stored at BASE_BROTHER_INDEX beside the live camera; getRealIndex later maps
                // events for it back to this window.
                mPlayWindow.addBrotherCamera(curWindowIndex, BASE_BROTHER_INDEX, playbackCamera);
            }
            else
            {
                LogHelper.d("playback", "", null);
                // An existing brother camera is reused, with its range and stream type updated to
                // the current time and the live stream type.
                DirectPBCamera playbackCamera =
                    (DirectPBCamera)brotherCamera;
                playbackCamera.beginTime = (long)(mPlayWindow.getCurTime(curWindowIndex) - timeOffset);
                Time beginTimeDate = new Time((long)(mPlayWindow.getCurTime(curWindowIndex) - timeOffset));
                Time endTimeDate = new Time((long)(mPlayWindow.getCurTime(curWindowIndex)));
                playbackCamera.endTime = mPlayWindow.getCurTime(curWindowIndex);
                playbackCamera.streamType = StreamTypeUtils.getPlayBackTypeByRealPlayType(camera.getStreamType());
                LogHelper.d("playback", "" + beginTimeDate.toString() + "----" + endTimeDate.toString() + "" + playbackCamera.streamType, null);
                mPlayWindow.addBrotherCamera(curWindowIndex, BASE_BROTHER_INDEX, playbackCamera);
            }

            // Switches the window to its other player and starts it; stopPlaybackAndStartPreView
            // makes the same pair of calls to switch back.
            mPlayWindow.switchPlayer(curWindowIndex, true);
            mPlayWindow.playAsync(curWindowIndex);
        }
    }
    
    /**
     * Does nothing unless playback mode is on, so callers can invoke it on every page change or
     * finish event.
     */
    public void stopPlaybackAndStartPreView(final int curWindowIndex, boolean isPlay)
    {
    	if (mIsPlayback)
        {
        	LogHelper.d("playback", "", null);
        	if (mCallback != null){
                mCallback.onChangeMenuState(false, curWindowIndex);
            }
            
            // Resetting both fields first means the window counts as live again even when isPlay
            // is false and nothing is restarted.
            mIsPlayback = false;
            mPlaybackIndex = -1;
            stopSnapShoting();
            if (isPlay)
            {
            	mPlayWindow.switchPlayer(curWindowIndex, true);
            	mPlayWindow.playAsync(curWindowIndex);
            }
        }
    }
    
    /* 测试权限失败发送此错误值， 特此说明 */
    public int hasPTZPermission()
    {
        // Uses the selected window's device, which must exist, and queries rights for its user
        // with an empty right name.
        Device device = getDevcieByCurWindow();
        IN_QueryRights inQyery = new IN_QueryRights();
        inQyery.nUserName = device.getUserName();
        inQyery.right = new String("");
        OUT_QueryRights out = new OUT_QueryRights();
        long handle = LoginModule.instance().getLoginHandle(device).handle;
        boolean ret = CommonConfigServer.instance().queryRights(handle, inQyery, out);
        // The login handle is released before the output is examined; the error code -7777 takes
        // priority over the boolean result.
        LoginManager.instance().release(String.valueOf(device.getId()));
        if(out.nErrorCode == -7777)
        {
            return PTZ_PERMISSION_ERROR;
        }
        return ret ? PTZ_PERMISSION_HAS :PTZ_PERMISSION_NO;
    }
    /**
     * TP方向云台使用(点动)
     * 
     * @param index
     * @param operation
     * @param param1
     * @param param2
     */
    public void onPTZControl(final int index, final int operation, final byte param1, final byte param2)
    {
        // Performs a short step: a start command, 200 ms of motion, then the same command with the
        // stop flag, all on the executor thread.
        Runnable orderCommand = new Runnable() {
            public void run() {
                DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
                if (camera == null)
                {
                    return;
                }
                
                // Skips windows that have no camera or no playing stream, and skips when no login
                // handle is available.
                if (!mPlayWindow.isStreamPlayed(index)) { return; }

                LoginHandle loginHandle = getLoginHandleByIndex(index);
                if (loginHandle == null || loginHandle.handle == 0L) { return; }
                
                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, operation, param1, param2, (byte) 0, false);

                try {
                    // If the sleep is interrupted, the stop command is still sent right away, so
                    // the motion only gets shorter.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, operation, param1, param2, (byte) 0, true);

                // Released only after both commands, so one handle covers the start and the stop.
                LoginManager.instance().release(loginHandle.deviceId);
            }
        };

        LogHelper.i(TAG, "executorService.submit ret:" + mExecutorService.submit(orderCommand), null);
    }

    /**
     * TP方向云台使用(长按)
     * 
     * @param index
     * @param operation
     * @param param1
     * @param param2
     * @param bStop
     */
    public void onPTZControl(int index, int operation, byte param1, byte param2, boolean bStop)
    {
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        if (camera == null)
        {
            return;
        }
        
        if (!mPlayWindow.isStreamPlayed(index)) { return; }
        
        LoginHandle loginHandle = getLoginHandleByIndex(index);
        if (loginHandle == null || loginHandle.handle == 0L) { return; }
        INetSDK.SDKPTZControl(loginHandle.handle, camera.channel, operation, param1, param2, (byte) 0, bStop);
        
        LoginManager.instance().release(loginHandle.deviceId);
        
    }

    // 私有权限
    public int hasPrivateRight(int id, boolean IsChannel)
    {
    	long loginHandle = -1;
    	Device device = null;
    	if(!IsChannel)
    	{
    		loginHandle = checkCamera(id);
    		if (loginHandle != -1)
            {
            	DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(id);
                device = DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.loginParam.deviceID));
            }
    	}
    	else
    	{
    		loginHandle = loginDevice(id);
    		if (loginHandle != -1)
            {
            	device = DeviceManager.instance().getDeviceByChannelID(id);
            }
    	}

        if (loginHandle == -1)
        {
            return AUTH_ERROR;
        }
        
        // The object id from the first request addresses the second one; -1 means that request or
        // its parsing failed.
        long objectId = getObject(loginHandle);
        if (objectId == -1)
        {
            return AUTH_ERROR;
        }
        
        // The raw map lets a Long and a JSONObject pass through Serialize's Map<String, String>
        // parameter, and JSONObject.put keeps them as a number and a nested object.
        Map sMapTemp = new HashMap();
        sMapTemp.put("object", objectId);
        sMapTemp.put("method", "userManager.getUserInfo");

        JSONObject params = new JSONObject();
        try {
			params.put("name", device.getUserName());
		} catch (JSONException e) {
			e.printStackTrace();
			return AUTH_ERROR;
		}
        sMapTemp.put("params", params);
        
        // Stays AUTH_VISITOR when the transmit call fails, since only a parsed reply can raise it.
        int result = AUTH_VISITOR;
        
        // The reply must fit in 10240 bytes and is converted to a string before JSON parsing.
        byte[] jsonResult = new byte[10240];
        
        if (INetSDK.TransmitInfoForWeb(loginHandle, Serialize(sMapTemp), jsonResult, 5000))
        {
        	try {
	        	JSONObject param = new JSONObject(StringUtility.byteArray2String(jsonResult));
	        	param = param.getJSONObject("params");
	        	JSONObject user = param.getJSONObject("user");
	        	// The params object is searched as text split on commas, so any chunk containing
	        	// "Private", inside a key or a value, makes the result AUTH_ADMIN_OPEN.
	        	String permission = param.toString();
	        	String[] permissionArray = permission.split(",");
	        	for(String permissionItem: permissionArray)
	        	{
	        		if (permissionItem.contains("Private"))
	        		{
	        			result = AUTH_ADMIN_OPEN;
	        		}
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
				return AUTH_ERROR;
			}
        }
        
        return result;
    }
    
    /**
     * Reads the device's SecurityAlarmsPrivacy config; a login failure, fetch failure or parse
     * failure each puts its error code into the result, with IsPrivate left false.
     */
    public PrivateInfo canPullFlow(int channelId)
    {
    	PrivateInfo info = new PrivateInfo();
    	Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle.handle == 0L) { 
        	info.errorCode = loginHandle.errorCode;   	
        	return info; 
        }
    
        Integer nRetLen = new Integer(0);
		char[] szBuffer = new char[1024]; // 保存配置信息文件，输出型参数
		int waittime = 5000;
		// The raw config is fetched into a 1024-char buffer with a 5000 ms wait, then parsed into
		// the typed structure below.
		boolean flag = INetSDK.GetNewDevConfig(loginHandle.handle, "SecurityAlarmsPrivacy", -1,
				szBuffer, 1024, nRetLen, waittime);
    	
		if(!flag){
			info.errorCode = INetSDK.GetLastError();
			return info;
		}
		
		CFG_SECURITY_ALARMS_PRIVACY privacy = new CFG_SECURITY_ALARMS_PRIVACY();
		flag = INetSDK.ParseData("SecurityAlarmsPrivacy", szBuffer, privacy, null);
		if(!flag){
			info.errorCode = INetSDK.GetLastError();
			return info;
		}  	
		boolean bEnable = privacy.bEnable;
		info.IsPrivate = privacy.bEnable;
		info.errorCode = 0;
    	
    	LoginManager.instance().release(String.valueOf(device.getId()));
    	
		return info;
    }
    
    /**
     * Returns the login handle for a channel's device, or -1 when the channel is unknown or login
     * fails.
     */
    private long loginDevice(int id)
    {
    	Channel channel = ChannelManager.instance().getChannelByID(id);
        if (channel == null)
        {
            return -1;
        }
        
        Device device = DeviceManager.instance().getDeviceByChannelID(id);
        
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        if (loginHandle == null || loginHandle.handle == 0L) {
        	return -1; 
        	}
    	
    	return loginHandle.handle;
    }
    
    /**
     * Returns -1 when a window has no camera, no playing stream, or no login handle, and otherwise
     * the handle in use.
     */
    private long checkCamera(int winIndex)
    {
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
        // 没有添加通道
        if (camera == null) { return -1; }
        
        // 此窗口没有播放通道
        if (!mPlayWindow.isStreamPlayed(winIndex)) { return -1; }
        
        // 获取登录句柄
        LoginHandle loginHandle = getLoginHandleByIndex(winIndex);
        if (loginHandle == null || loginHandle.handle == 0L) { return -1; }
        
        return loginHandle.handle;
    }
    
    /**
     * Sends userManager.factory.instance and reads the numeric "result" field of the reply; a
     * failed call or unparsable reply gives -1.
     */
    private long getObject(long loginHandle)
    {
        byte[] jsonResult = new byte[10240];
    
        Map<String, String> sMapTemp = new HashMap<String, String>();
        sMapTemp.put("method", "userManager.factory.instance");
        // JSONObject.put with a null value removes the key, so the serialized request carries only
        // "method".
        sMapTemp.put("params", null);
        
        if (INetSDK.TransmitInfoForWeb(loginHandle, Serialize(sMapTemp), jsonResult, 5000))
        {
        	try {
				JSONObject result = new JSONObject(StringUtility.byteArray2String(jsonResult));
				long objectId = result.getLong("result"); 
				return objectId;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        
        return -1;
    }

    /**
     * Builds a JSON object from the map and encodes it as UTF-8 bytes; either failure returns
     * null, which the transmit calls above receive as their request.
     */
    public byte[] Serialize(Map<String, String> value)
    {
	    JSONObject o = new JSONObject();
	    try {
		    for (String e : value.keySet())
	    	{
	    		o.put(e, value.get(e));
	    	}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		
	    byte[] jsonResult = null;
		try {
			jsonResult = o.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return jsonResult;
    }
    
    /**
     * Stores the current split count and the channel ids of all bound cameras as the single memory
     * record. With isAllNeed true an empty grid is not saved; with false an empty list is saved.
     */
    public void saveAllPlayer(boolean isAllNeed)
    {
        if (isAllNeed && mPlayWindow.isCameraMapEmpty())
        {
            return;
        }
        if (mIsPushEvent)
        {
            return;
        }
        MemoryChannel memoryChannel = new MemoryChannel();
        memoryChannel.setSplite(mPlayWindow.getPageCellNumber());
        List<Integer> arrangeChannel = new ArrayList<Integer>();
        Map<Integer, Camera> mapCamera = mPlayWindow.getAllCameras();
        // Ids follow the iteration order of the returned map, and cameras with no stored channel
        // are left out.
        for (Integer num : mapCamera.keySet())
        {
            DirectBaseCamera diCamera = (DirectBaseCamera)mapCamera.get(num);
            Channel channel = cameraToChannel(diCamera);
            if (channel == null)
            {
                continue;
            }
            arrangeChannel.add(channel.getId());
        }
        memoryChannel.setChannelIds(arrangeChannel);
        // Only one memory record is kept: the first save adds it and later saves overwrite it.
        if (MemoryChannelManager.instance().getMemoryChannel() == null)
        {
            MemoryChannelManager.instance().addMemoryChannel(memoryChannel);
        }
        else
        {
            MemoryChannelManager.instance().upDateMemoryChannel(memoryChannel);
        }
    }
    
    public void saveAndcloseAll()
    {
        // Saving first captures the cameras that are still bound, before closeAll tears the
        // windows down.
        saveAllPlayer(true);
        super.closeAll();
        if(mCallback != null){
            mCallback.onCloseAll();
        }
    }
    
    /**
     * Acts as a toggle: an empty grid restores the saved channels, and a filled grid is saved and
     * closed.
     */
    public void onMemorySwitchClick()
    {
        if (mPlayWindow.getAllCameras().size() == 0)
        {
            MemoryChannel memoryChannel = MemoryChannelManager.instance().getMemoryChannel();
            if (memoryChannel == null)
            {
                return;
            }
            int split = memoryChannel.getSplite();
            List<Integer> channelIdArray = memoryChannel.getChannelIds();
            // The ids are filtered in a background task, because checking each channel makes
            // network requests.
            CountMemoryTask countTask = new CountMemoryTask(channelIdArray, split, true);
            countTask.execute();
        }
        else
        {
            saveAndcloseAll();
        }
    }
    
    /**
     * Keeps only the saved channels whose privacy config could be read and is not private, then
     * replays them with the saved split.
     */
    public class CountMemoryTask extends AsyncTask<Void, Integer, List<Integer>>
    {
        private List<Integer> params;
        private int split;
        private boolean isChannelID;
        private List<Integer> errorCode;
        
        public CountMemoryTask(final List<Integer> params, final int split, final boolean isChannelID)
        {
            // Copies the list so later changes to the caller's list do not affect the background
            // loop.
            this.params = new ArrayList<Integer>(params);
            this.split = split;
            this.isChannelID = isChannelID;
        }
        
        protected List<Integer> doInBackground(Void... arg0)
        {
            List<Integer> countResult = new ArrayList<Integer>();
            if (params.size() <= 0)
            {
                return countResult;
            }
            for (int channelId : params)
            {
            	// Channels are checked one at a time, each taking its own login and config
            	// requests.
            	PrivateInfo info = canPullFlow(channelId);
            	if (info.errorCode == 0 && !info.IsPrivate)
            	{
            		countResult.add(channelId);
            	}
            	else
            	{
            		// A private channel is dropped silently, while a failed query also records its
            		// error code; errorCode stays null until the first failure.
            		if(info.errorCode != 0)
            		{
	            		if(errorCode == null)
	            		{
	            			errorCode = new ArrayList<Integer>();
	            		}
	            		errorCode.add(info.errorCode);
            		}
            	}
            }
            return countResult;
        }
        
        /**
         * Runs on the UI thread after the background filtering, so it can notify the handler and
         * start playback.
         */
        protected void onPostExecute(final List<Integer> countResult)
        {
            if(mCallback != null){
                mCallback.onMemoryDisplay();
            }
        	
        	if(mhandler != null)
        	{
        		// Messages are sent only when some channels were dropped. For example, 5 saved, 2
        		// kept and 1 error send -22222 carrying that error, and since 3 > 1 also 108; with
        		// no errors only 108 is sent.
        		if(countResult.size() != params.size())
        		{
        			if(errorCode != null)
        			{
        				Message message = mhandler.obtainMessage();
        	    		message.what = -22222;
        	    		message.arg1 = errorCode.get(0);
        	    		mhandler.sendMessage(message);

        	    		if(params.size() - countResult.size() > errorCode.size())
        	    		{
        	    			Message message2 = mhandler.obtainMessage();
        	    			message2.what = 108;
        	    			mhandler.sendMessage(message2);
        	    		}
        			}
        			else
        			{
        				Message message = mhandler.obtainMessage();
	    				message.what = 108;
	    				mhandler.sendMessage(message);
        			}
        		}
        	}
            
            // With nothing left to play, the callback is told and the grid is not changed.
            if (countResult.size() == 0)
            {
                if (mCallback != null)
                {
                    mCallback.onAutoTalkStop(0);
                }
                return;
            }
            if (mCallback != null)
            {
                mCallback.onChangeSplit(split);
            }
            playChannels(countResult);
        }
    }

    /**
     * Looks up the window camera's device by its numeric deviceID and returns its login handle;
     * callers release it through loginHandle.deviceId.
     */
    private LoginHandle getLoginHandleByIndex(int winIndex)
    {
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
        if (camera == null) { return null; }
        Device device = DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.loginParam.deviceID));
        LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
        return loginHandle;
    }

    /**
     * 判断当前窗口是否在显示在当前页
     */
    public boolean checkInCurrentPage(int winIndex)
    {
        // Brother indexes are mapped back first. A window is on screen when its position falls
        // within the current page, e.g. 4 cells on page 1 cover positions 4 to 7.
        winIndex = getRealIndex(winIndex);
        Camera camera = mPlayWindow.getCamera(winIndex);
        if (camera == null) { return false; }
        int curwinPosition = mPlayWindow.getWinPosition(winIndex);
        int curPage = mPlayWindow.getCurrentPage();
        int pageNum = mPlayWindow.getPageCellNumber();
        return curwinPosition >= pageNum * curPage
               && curwinPosition < pageNum * (curPage + 1);
    }
    
    public int getRealIndex(int winIndex)
    {
        return winIndex >= BASE_BROTHER_INDEX ? winIndex - BASE_BROTHER_INDEX : winIndex;
    }
    
    /**
     * Plays nothing while sound is off. Closing all audio first keeps at most one window audible.
     */
    public void openAudio(int winIndex)
    {
        if (!mIsSoundOn)
        {
            return;
        }
        mPlayWindow.closeAllAudio();
        mPlayWindow.playAudio(winIndex);
    }
    
    /**
     * Tells the callback only when the state actually changes from on to off.
     */
    public void stopAudio()
    {
        if (mIsSoundOn)
        {
            mPlayWindow.closeAllAudio();
            mIsSoundOn = false;
            if(mCallback != null){
                mCallback.onAudioChange(mIsSoundOn);
            }
        }
    }
    
    /**
     * Toggles sound: turning it on plays this window's audio, and turning it off leaves all audio
     * closed.
     */
    public void switchAudio(int winIndex)
    {
        if (mPlayWindow == null)
        {
            return;
        }
        mPlayWindow.closeAllAudio();
        if (mIsSoundOn)
        {
            mIsSoundOn = false;
        }
        else
        {
            mIsSoundOn = true;
            mPlayWindow.playAudio(winIndex);
        }
        if(mCallback != null){
            mCallback.onAudioChange(mIsSoundOn);
        }
    }
    
    public boolean isPlaying()
    {
        int curWinIndex = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.isStreamPlayed(curWinIndex))
        {
        	return true;
        }
        return false;
    }
    
    /**
     * A channel whose previewNo is anything but -1 counts as a zero window; an empty window counts
     * as not a zero window.
     */
    public boolean isZeroWindow()
    {
        Channel channel = getChannelByCurWindow();
        if (channel != null && channel.getPreviewNo() != -1)
        {
            return true;
        }
        return false;
    }
    
    public boolean isRecording()
    {
        int curWinIndex = mPlayWindow.getSelectedWindowIndex();
        if (mPlayWindow.isRecording(curWinIndex))
        {
            return true;
        }
        return false;
    }
    
    public boolean isTalking(int winIndex)
    {
        PreviewWinCell winCell = getPreviewWinCell(winIndex);
        if (winCell == null) { return false; }
        return winCell.isTalking();
    }
    
    /**
     * Any digital zoom above 1.0 counts as an active EPTZ.
     */
    public boolean isEPTZing(int winIndex)
    {
        float scale = mPlayWindow.getScale(winIndex);
        return scale > 1.0f;
    }
    
    public Device getDevcieByCurWindow()
    {
        return getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }
    
    /**
     * Returns null for an empty window; the deviceID string must be numeric or Integer.valueOf
     * throws NumberFormatException.
     */
    public Device getDevcieByWindowIndex(int windowIndex)
    {
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(windowIndex);
        if (camera == null) { return null; }
        String deviceID = camera.loginParam.deviceID;
        int id = Integer.valueOf(deviceID);
        return DeviceManager.instance().getDeviceByID(id);
    }

    /**
     * Checks only the windows on the current page. Each window showing the given device is stopped
     * and reported with error 105 and a "disconnected - device-channel" text; a window whose
     * channel is gone gets the not-exist text instead and is not stopped.
     */
    public void disconnect(int deviceID, Activity activity)
    {
        int nCurPage = mPlayWindow.getCurrentPage();
        int nPageCellNumber = mPlayWindow.getPageCellNumber();
        int startIndex = nCurPage * nPageCellNumber;
        int endIndex = (nCurPage + 1) * nPageCellNumber;

        for (int j = startIndex; j < endIndex; j++)
        {
            // Converts a page position into the window index that owns it, since windows can be
            // swapped between cells.
            int windowIndex = mPlayWindow.getWinIndex(j);
            DirectBaseCamera dirCamera = (DirectBaseCamera)mPlayWindow.getCamera(windowIndex);
            
            if (dirCamera == null || deviceID != Integer.parseInt(dirCamera.loginParam.deviceID))
            {
                // skip empty windows and windows of other devices
               continue;
            }
            Channel channel = getChannelByWindowIndex(windowIndex);

            if (channel == null)
            {
            	Bundle bundle = new Bundle();
                bundle.putInt("num", windowIndex);
                bundle.putString("textName", activity.getString(R.string.push_chn_not_exist));
                if(mCallback != null){
                    mCallback.onError(105, bundle);
                }
                continue;
            }
            mPlayWindow.stopAsync(windowIndex);
            Device dev = DeviceManager.instance().getDeviceByID(channel.getdId());
            String chnName = dev.getDeviceName() + "-"+ channel.getName();
            Bundle bundle = new Bundle();
            bundle.putInt("num", windowIndex);
            bundle.putString("textName", activity.getString(R.string.dev_state_disconnected)
                                         + " - " + chnName);
            if(mCallback != null){
                mCallback.onError(105, bundle);
            }
        }
    }
    
    public void onControlClick(int windowIndex, IWindowListener.ControlType controlType)
    {
        // Rapid repeat taps are dropped before either control type is handled.
        if (UIUtility.isFastDoubleClick())
        {
            return;
        }
        if (controlType == IWindowListener.ControlType.Control_Open)
        {
            if (mIsPushEvent)
            {
                return;
            }
            if (mIsShowDeviceList)
            {
                return;
            }
            
            // The flag is set before the callback, so a second tap arriving while the list opens
            // is ignored.
            mIsShowDeviceList = true;
            if(mCallback != null){
                mCallback.onOpenDeviceList(windowIndex);
            }
        }
        else if(controlType == IWindowListener.ControlType.Control_Reflash){
            if(mCallback != null)
            {
                mCallback.onReflash(windowIndex);
            }
        }
    }

    /**
     * Passes the result code and type to the callback unchanged; the base handler is not called
     * here.
     */
    @Override
    public void onPlayerResult(int windowIndex, int result, int type) {
    	LogHelper.d(TAG, "onPlayerResult:" + windowIndex + ",type:" + type, null);
    	if (mCallback != null)
        {
            mCallback.onPlayerResult(windowIndex, result, type);
        }
    }
    
    @Override
    public void onSlippingBegin(IWindowListener.Direction direction)
    {
        super.onSlippingBegin(direction);
        if(mCallback != null)
        {
            mCallback.onSlippingBegin(direction);
        }
    }
    
    @Override
    public void onSlippingEnd(IWindowListener.Direction direction)
    {
        super.onSlippingEnd(direction);
        if(mCallback != null)
        {
            mCallback.onSlippingEnd(direction);
        }
    }
    
    @Override
    public void onPTZZoomBegin(int nWindowIndex)
    {
        super.onPTZZoomBegin(nWindowIndex);
        if(mCallback != null)
        {
            mCallback.onPTZZoomBegin(nWindowIndex);
        }
    }
    
    @Override
    public void onPTZZoomEnd(int nWindowIndex, IWindowListener.ZoomType zoomType)
    {
        super.onPTZZoomEnd(nWindowIndex, zoomType);
        if(mCallback != null)
        {
            mCallback.onPTZZoomEnd(nWindowIndex, zoomType);
        }
    }
    
    @Override
    public void onWindowSelected(int windowIndex)
    {
        super.onWindowSelected(windowIndex);
        if(mCallback != null){
            mCallback.onWindowSelected(windowIndex);
        }
    }
    
    @Override
    public void onSelectWinIndexChange(int newIndex, int lastIndex)
    {
        super.onSelectWinIndexChange(newIndex, lastIndex);
        if(mCallback != null){
            mCallback.onSelectWinIndexChange(newIndex, lastIndex);
        }
    }

    @Override
    public void onRecordStop(int winIndex,int recordMode){
        super.onRecordStop(winIndex, recordMode);
        if(mCallback != null){
            mCallback.onRecordStop(winIndex, recordMode);
        }
    }

    /**
     * Move events for empty windows still reach the base class but are not forwarded to the
     * callback.
     */
    @Override
    public void onMoveWindowBegin(int nWindowIndex) {
        super.onMoveWindowBegin(nWindowIndex);
        Camera camera = mPlayWindow.getCamera(nWindowIndex);
        if (camera == null)
        {
            return;
        }
        if(mCallback != null){
            mCallback.onMoveWindowBegin(nWindowIndex);
        }
    }

    @Override
    public void onMovingWindow(int nWindowIndex, float deltaX, float deltaY) {
        super.onMovingWindow(nWindowIndex, deltaX, deltaY);
        Camera camera = mPlayWindow.getCamera(nWindowIndex);
        if (camera == null)
        {
            return;
        }
        if(mCallback != null)
        {
            mCallback.onMovingWindow(nWindowIndex, deltaX, deltaY);
        }
    }
    
    /**
     * The base handler's return value is returned in both branches; here the callback runs before
     * the base handler, unlike the other move hooks.
     */
    @Override
    public boolean onMoveWindowEnd(int nWindowIndex, float deltaX, float deltaY)
    {
        Camera camera = mPlayWindow.getCamera(nWindowIndex);
        if (camera == null)
        {
            return super.onMoveWindowEnd(nWindowIndex, deltaX, deltaY);
        }
        if(mCallback != null)
        {
            mCallback.onMoveWindowEnd(nWindowIndex, deltaX, deltaY);
        }
        return super.onMoveWindowEnd(nWindowIndex, deltaX, deltaY);
    }

    @Override
    public void onMaximineWindowSize(int nWindowIndex, int nWidth, int nHeight) {
        super.onMaximineWindowSize(nWindowIndex, nWidth, nHeight);
        if(mCallback != null){
            mCallback.onMaximineWindowSize(nWindowIndex, nWidth, nHeight);
        }
    }

    @Override
    public void onResumeWindowSize(int nWindowIndex, int nWidth, int nHeight) {
        super.onResumeWindowSize(nWindowIndex, nWidth, nHeight);
        if(mCallback != null){
            mCallback.onResumeWindowSize(nWindowIndex, nWidth, nHeight);
        }
    }

    /**
     * The callback decides whether the double click was consumed; with no callback it is not.
     */
    @Override
    public boolean onWindowDBClick(int nWindowIndex, int msgId) {
        if(mCallback != null){
            return mCallback.onWindowDBClick(nWindowIndex, msgId);
        }
        return false;
    }

    @Override
    public void onSwapCell(final int srcIndex, final int destIndex)
    {
        super.onSwapCell(srcIndex, destIndex);
        if (mCallback != null)
        {
            mCallback.onSwapCell(srcIndex, destIndex);
        }
    }

    @Override
    public boolean onWindowLongPressBegin(int nWindowIndex, IWindowListener.Direction direction) {
        if(mCallback != null){
            return mCallback.onWindowLongPressBegin(nWindowIndex, direction);
        }
        return false;
    }
    
    
    /**
     * Moves to the handler's thread, maps a brother index back to its window, and switches that
     * window back to live video.
     */
    @Override
    public void onPlayFinished(final int winIndex)
    {
        super.onPlayFinished(winIndex);
        mhandler.post(new Runnable()
        {
            public void run()
            {
                int curWinIndex = getRealIndex(winIndex);
                LogHelper.d("playback", "", null);
                stopPlaybackAndStartPreView(curWinIndex, true);
            }
        });
    }

    @Override
    public void onSplitNumber(int splitNumber, int spriteRow, int spriteColumn,
            int ZeroChannelSeq) {
        if(mCallback != null)
        {
            mCallback.onSplitNumber(splitNumber, spriteRow, spriteColumn, ZeroChannelSeq);
        }
    }

    /**
     * The flash follows the zoom level, but the check uses the selected window's stream rather
     * than windowIndex's.
     */
    @Override
    public void onEZooming(int windowIndex, float scale)
    {
        if (!isPlaying())
        {
            return;
        }
        if (scale <= 1.0)
        {
            mPlayWindow.stopToolbarBtnFlash(windowIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
        else
        {
            mPlayWindow.startToolbarBtnFlash(windowIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
        }
    }

    @Override
    public void onEZoomEnd(int windowIndex){
        super.onEZoomEnd(windowIndex);
    }

    /**
     * SDK messages 12291 and 12299 are forwarded with the login id and return true. Message 12295
     * carries a DEV_PLAY_RESULT and is reported only for streams on the current page, and that
     * path returns false.
     */
    @Override
    public boolean invoke(int nMessage, long nLoginID, Object pStuEvent,
            String pchDVRIP, int nDVRPort)
    {
        LogHelper.d("door", "" + nMessage, null);
        if (nMessage == 12291)
        {
            if (mCallback != null)
            {
                mCallback.onAutoTalkStop(nLoginID);
            }
            return true;
        }
        else if (nMessage == 12299)
        {
            if (mCallback != null)
            {
                mCallback.onAutoTalkFalid(nLoginID);
            }
            return true;
        }
        else if (nMessage == 12295)
        {
            DEV_PLAY_RESULT devPlayResult = (DEV_PLAY_RESULT)pStuEvent;
            long playHandle = devPlayResult.lPlayHandle;
            int curWindowIndex = mPlayWindow.getWinIndexByPlayHandle(playHandle);
            int realIndex = mPlayWindow.getWinIndex(curWindowIndex);
            // The current page's range, e.g. page 2 with 4 cells per page accepts values 8 to 11.
            int streamSize =
                mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
            int streamSizeEnd = streamSize + mPlayWindow.getPageCellNumber();
            if(realIndex >= streamSize && realIndex < streamSizeEnd) //如果不再当前页播放的流，那么不需要进行提示
            {
                DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(curWindowIndex);
                if (camera == null)
                {
                    return false;
                }
                int deviceid =
                    Integer.parseInt(camera.loginParam.deviceID);
                Device device = DeviceManager.instance().getDeviceByID(deviceid);
                if(device == null){
                    return false;
                }
                // The channel is found by device id and camera channel number, so the error text
                // names the same device and channel the window shows.
                Channel channel =
                    ChannelManager.instance().getChannelByDIDAndNum(deviceid,
                        camera.channel);
                if (channel == null)
                {
                    return false;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("num", curWindowIndex);
                bundle.putString("textName",
                    device.getDeviceName() + "-" + channel.getName());
                
                // Result code 1 is reported with its own error code, code 20 is not reported at
                // all, and any other code is reported as 107.
                if (devPlayResult.dwResultCode == 1)
                {
                    if (mCallback != null)
                    {
                        mCallback.onError(-2147483269, bundle);
                    }
                }
                else
                {
                    if (devPlayResult.dwResultCode == 20)// 出现提示太多路播放时不做提示
                    {
                        
                    }
                    else
                    {
                        if (mCallback != null)
                        {
                            mCallback.onError(107, bundle);
                        }
                    }
                }

            }
        }
        return false;
    }
}
