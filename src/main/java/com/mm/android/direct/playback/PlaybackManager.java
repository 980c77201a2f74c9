/*
 * Controls multi-window recording playback on top of PlayWindowControl: for a chosen window it
 * runs a record-file query task, turns the returned file list into a PlaybackWinCell timeline,
 * then loads a DirectPBCamera over that time range and starts playback. Pending query tasks are
 * kept in a map keyed by window index and guarded by mTaskLock, because result callbacks and UI
 * calls both touch it. Play, pause, resume and seek go through private helpers that choose async
 * or blocking player calls by source type. Window events from the player are forwarded to a
 * PlaybackCallback after the parent class has handled them.
 */
package com.mm.android.direct.playback;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.LoginParam;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.buss.login.LoginModule;
import com.mm.buss.queryrecord.QueryRecordFileByTypeTask;
import com.mm.buss.queryrecord.QueryRecordFileTask;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Receives query results both directly from query tasks and through the CutDownloadProgress sync
 * hooks, which replay queued queries and camera additions one at a time from the head of their
 * lists.
 */
@SuppressLint("UseSparseArrays")
public class PlaybackManager extends PlayWindowControl
                             implements QueryRecordFileTask.OnQueryRecordResultListener, QueryRecordFileByTypeTask.OnQueryRecordResultByTypeListener, CutDownloadProgress.IAddCameraSync, CutDownloadProgress.IAddQueryTaskSync{

    /**
     * Source types chosen through setType: TYPE_PLAYBACK makes the play helpers use the async
     * player calls, any other value uses blocking calls whose result is passed to onPlayerResult.
     */
    public static final int TYPE_PLAYBACK = 0;
    public static final int TYPE_FILEPLAY = 1;
    
	/**
	 * When true, open-control clicks and the start of window drags are ignored.
	 */
	private boolean mIsPushEvent = false;
	/**
	 * Set when the device list is opened from an empty window, and blocks further opens until
	 * setShowDevList(false) is called.
	 */
	private boolean mIsShowDeviceList = false;
	private boolean mIsFishMode = false;
    private int     mSourceType = TYPE_PLAYBACK;
    
	private PlaybackCallback mCallback;
	/**
	 * Upper bound for setSpeed and setSpeedEX; doubling past it either keeps the old speed or
	 * wraps back to 1x.
	 */
	private static final float MAX_SPEED = 8f;
	
	/**
	 * Record type filters passed on to the query task as recordType.
	 */
	public static final int    RECORD_FILE_TYPE_ALL    = -1;
	public static final int    RECORD_FILE_TYPE_NORMAL = 0;
	public static final int    RECORD_FILE_TYPE_ALARM  = 1;
	public static final int    RECORD_FILE_TYPE_MOTION = 2;
	
	public static int   mQueryCount = 0;
	/**
	 * Shared static queue of pending queries; onAddQueryTaskSync sends its head through addChannel
	 * and then removes it.
	 */
	public static List<PlaybackQuerys> mPlaybackQuerys = new ArrayList<PlaybackQuerys>();
	/**
	 * Queue of query results waiting to be loaded as cameras; onAddCameraSync reads its head and
	 * addCameraSync removes it.
	 */
	private List<PlaybackCameras> mPlaybackCameras = new ArrayList<PlaybackCameras>();
	/**
	 * One running query task per window index; a later put for the same window replaces the
	 * earlier entry. Entries leave the map when a result arrives, when the window closes or in
	 * cleanQueryTask.
	 */
	private Map<Integer, QueryRecordFileByTypeTask> mQueryRecordTaskMap = new HashMap<Integer, QueryRecordFileByTypeTask>();
	/**
	 * Zero-length array used only as the monitor for every access to mQueryRecordTaskMap.
	 */
	private byte[] mTaskLock = new byte[0];


	public PlaybackManager(){
	}
	
	public void setType(int type) {
		this.mSourceType = type;
	}
	
	/**
	 * Cancels queries before closing the windows, and drops the callback before the parent tears
	 * down, so later parent events reach no listener here.
	 */
	@Override
	public void unInit() {
		cleanQueryTask();
		closeAll();
		mCallback = null;
		super.unInit();
	}
	
	/**
	 * Keeps its own typed reference, since this class calls PlaybackCallback methods that the
	 * parent's callback field does not expose.
	 */
	public void setCallBack(PlaybackCallback mCallback) {
		super.setCallBack(mCallback);
		this.mCallback = mCallback;
	}
	
	public void setShowDevList(boolean isShow) {
		this.mIsShowDeviceList = isShow;
	}
	
	public void  setIsFishMode(boolean isFishMode) {
		this.mIsFishMode = isFishMode;
	}
	
	public boolean isFishMode() {
		return mIsFishMode;
	}
	
	/**
	 * True while a query for this window is still running, which lets move handlers treat such a
	 * window as occupied even though no camera is loaded yet.
	 */
	public boolean isQueryRecord(int windowIndex) {
		synchronized (mTaskLock) {
			return mQueryRecordTaskMap.containsKey(windowIndex);
		}
	}
	
	/**
	 * Cancels every pending task with interruption and empties the map in one locked block, so no
	 * new result can slip in between the two steps.
	 */
	public void cleanQueryTask() {
		synchronized (mTaskLock) {
			for(Iterator<Entry<Integer, QueryRecordFileByTypeTask>> it = mQueryRecordTaskMap.entrySet().iterator(); it.hasNext();){
				Map.Entry<Integer, QueryRecordFileByTypeTask> entry = it.next();
				entry.getValue().cancel(true);
			}
			mQueryRecordTaskMap.clear();
		}
	}
	
	
	   /**
	    * Starts a record query for a channel and window; 20001 is reported when the channel or its
	    * device cannot be found. Both sync hooks are pointed at this object first, so queued work
	    * is replayed here.
	    */
	   public void addChannel(int win, int channelId, NET_TIME startTime, NET_TIME endTime, int recordType, boolean queryType) {

		   LogHelper.d("playback", "time:"+startTime.toString()+","+endTime.toString(), null);
			Channel channel = ChannelManager.instance().getChannelByID(channelId);
			if (channel == null && mCallback != null) {
			    mCallback.onQueryReordFaild(win, 20001);
				return;
			}
			
			Device dev = DeviceManager.instance().getDeviceByChannelID(channelId);
			if (dev == null && mCallback != null) {
			    mCallback.onQueryReordFaild(win, 20001);
				return;
			}
			
			CutDownloadProgress.setAddCameraSyncListener(this);//同步响应函数
			CutDownloadProgress.setAddQueryTaskSyncListener(this);

			// The task is stored under the lock before execute, so isQueryRecord is already true
			// for the window when the task starts running.
			QueryRecordFileByTypeTask task = new QueryRecordFileByTypeTask(win, dev, channel, startTime, endTime, recordType, this, queryType);
			synchronized (mTaskLock) {
				mQueryRecordTaskMap.put(win, task);	
			}
			task.execute();

		}
	   

	
	  /**
	   * Loads a time-bounded camera into a window and starts it; without a play window it reports
	   * result -1 with action code 0 and loads nothing.
	   */
	  public void addCamera(int windowIndex,  Device dev, int channelNumber, NET_TIME startDate, NET_TIME endDate, int streamType){
	  	
	        if (mPlayWindow == null) {
	            if (mCallback != null) {
	                mCallback.onPlayerResult(windowIndex, -1, 0);
	            }
	            return;
	        }
	        
	        LoginParam param = LoginModule.instance().getLoginParam(dev);
	        DirectPBCamera camera = new DirectPBCamera();
	        camera.loginParam = param;
	        camera.channel = channelNumber;
	        camera.streamType = streamType;
	        // Start and end are converted to seconds by TimeUtils, the unit the camera's time
	        // range uses.
	        camera.beginTime = TimeUtils.NetTimeToSecode(startDate);
	        camera.endTime = TimeUtils.NetTimeToSecode(endDate);
	        mPlayWindow.addCamera(windowIndex, camera);
	        play(windowIndex);
	    }
	
    // 播放器状态：0 播放中，1 已停止，2 已暂停
    public void switchPlayOrPaus(int winIndex) {
        if(mPlayWindow == null) {
            return;
        }
        if(mPlayWindow.getCamera(winIndex) == null) {
        	return;
        } 

        int result = mPlayWindow.getPlayerStatus(winIndex);
        // The framePlay flag may never have been set for this window, so null counts as false
        // before the cast.
        boolean isFramePlay = 
                mPlayWindow.getFlag(winIndex, "framePlay")==null ? 
                false : (Boolean)mPlayWindow.getFlag(winIndex, "framePlay");
        int status = 0;
        if(isFramePlay) {
            stopPlayOneFrame(winIndex);
            if(result == 1) {
                play(winIndex);
                if(mIsSoundOn) {
                    mPlayWindow.playAudio(winIndex);
                }
            }
            
        } else {
            if(result == 2){
                resume(winIndex);
                status = 0;
            } else if(result == 0) {
                pause(winIndex);
                status = 2;
            } else if(result == 1) {
                play(winIndex);
                // Audio is started again after a fresh play whenever sound is switched on, since
                // play does not restore it.
                if(mIsSoundOn) {
                    mPlayWindow.playAudio(winIndex);
                }
                status = 0;
            } else {
                status = 1;
            }
        }
        if(mCallback != null) {
            mCallback.onPlayStatusChanged(winIndex, status);
        }
        return;
    }
    
    /**
     * Steps one frame forward on a window that is playing or paused. The framePlay flag marks
     * frame mode for the later calls that check it, and status 2 is reported because the picture
     * is frozen between steps.
     */
    public void playOneFrame(int windowIndex) {
        if (mPlayWindow == null) {
            return;
        }
        if (!mPlayWindow.isCameraExist(windowIndex)) {
            return;
        }
        int playerStatus = mPlayWindow.getPlayerStatus(windowIndex);
        if(playerStatus == 1) {
            return;
        }
        mPlayWindow.playNextFrame(windowIndex);
        mPlayWindow.addFlag(windowIndex, "framePlay", true);
        // Speed 1 hides the speed icon in toolbar slot 2.
        upDateSpeedIcon(windowIndex, 2, 1f);
        if(mCallback != null) {
            mCallback.onPlayStatusChanged(windowIndex, 2);
        }
    }
    
    /**
     * Returns the window to continuous playback if it is in frame-step mode, and clears the flag.
     * mPlayWindow must be non-null; every caller checks this first.
     */
    private void stopPlayOneFrame(int windowIndex) {
        if(mPlayWindow.getFlag(windowIndex, "framePlay") == null) {
            return;
        }
        if ((Boolean) mPlayWindow.getFlag(windowIndex, "framePlay")) {
            mPlayWindow.playContinuousFrame(windowIndex);
            mPlayWindow.addFlag(windowIndex, "framePlay", false);
        }
    }

    /**
     * Toggles fish-eye view on a window whose stream is playing. Turning it on disables electronic
     * zoom, resets the view and maximizes the window. If enableFishEye fails, the mode stays off
     * and notifyFishBtn still reports false.
     */
    public void onFishEyeClick(int windowIndex) {
    	if(mPlayWindow == null) {
    		return;
    	}
    	if(!mPlayWindow.isStreamPlayed(windowIndex)) {
    		return;
    	}
    	int curWindow = windowIndex;
        if(mIsFishMode) {
            mPlayWindow.disableFishEye(curWindow);
            mPlayWindow.enableEZoom(curWindow);
            mPlayWindow.resumeWindow(curWindow);
            mIsFishMode = false;
        } else {
        	boolean isFishOpen = mPlayWindow.enableFishEye(curWindow);
        	if(isFishOpen) {
        	    mPlayWindow.setIdentity(windowIndex);
                mPlayWindow.disableEZoom(curWindow);
                mPlayWindow.maximizeWindow(curWindow);
                mIsFishMode = true;
        	}
        }
        if (mCallback != null) {
            mCallback.notifyFishBtn(mIsFishMode);
        }
    }
    
    /**
     * Leaves fish-eye mode on the currently selected window, not on a given index. redraw=false
     * skips restoring the window layout, which closeAll uses because the windows are about to
     * close.
     */
    public void exitFishMode(boolean redraw) {
        int curWindow = mPlayWindow.getSelectedWindowIndex();
        if(mIsFishMode) {
            mPlayWindow.disableFishEye(curWindow);
            mPlayWindow.enableEZoom(curWindow);
            if(redraw)
                mPlayWindow.resumeWindow(curWindow);
            mIsFishMode = false;
            if (mCallback != null) {
                mCallback.notifyFishBtn(mIsFishMode);
            }
        }
    }
	    
    /**
     * Doubles or halves the playback speed within 1/8x..8x and keeps the current speed at either
     * limit. Example: 4x faster gives 8x; 8x faster gives 16x, which exceeds the limit, so the
     * speed stays 8x; 0.125x slower gives 0.0625x, so it stays 0.125x.
     */
    public void setSpeed(int windowIndex, boolean faster, String hifText) {
        if(mPlayWindow == null) {
	    	return;
	    }
        
		if(!mPlayWindow.isCameraExist(windowIndex)) {
			return;
		}
		// Frame stepping is ended before the stream and status checks, so it ends even when the
		// speed is then left unchanged.
		stopPlayOneFrame(windowIndex);
		if(!mPlayWindow.isStreamPlayed(windowIndex)) {
			return;
		}
		
		if(mPlayWindow.getPlayerStatus(windowIndex) == 1) {
			return;
		}

		float curSpeed = mPlayWindow.getPlaySpeed(windowIndex);
        float destSpeed = curSpeed;
        if(faster) {
            destSpeed = curSpeed*2;
            if(destSpeed > MAX_SPEED){
	        	destSpeed = curSpeed;
	      
	        }
        } else {
            destSpeed = curSpeed/2;
            if(destSpeed < 0.125f) {
            	destSpeed = curSpeed;
             
            }
        }
        mPlayWindow.setPlaySpeed(windowIndex, destSpeed);
        
        // Builds the toolbar label from the new speed. For 0.25x, v is 4 and the label is "1/4X ".
        // For 4x the label is "4X ". At 1x, v is 1 and the speed is not above 1, so the label is
        // empty and only hifText shows.
        float v = 1f/destSpeed;
        String speedStr = "";
        if(v>1) {
            speedStr = "1/"+(int)v+"X ";
        } else if(destSpeed > 1) {
            speedStr = (int)destSpeed+"X ";
        } else {
            speedStr = "";
        }
        mPlayWindow.setToolbarText(windowIndex, speedStr+hifText);
        upDateSpeedIcon(windowIndex, 2, destSpeed);
        
        // A speed change always reports playing, and a paused window is resumed, so changing speed
        // also unpauses.
        if(mCallback != null) {
            mCallback.onPlayStatusChanged(windowIndex, 0);
        }
        if(mPlayWindow.getPlayerStatus(windowIndex) == 2) {
            resume(windowIndex);
        }
    }
    
    /**
     * Same as setSpeed except that at either limit the speed wraps back to 1x instead of staying
     * put. Example: 8x faster gives 16x, which becomes 1x; 0.125x slower gives 0.0625x, which
     * becomes 1x. Here the toolbar text is set before the player speed.
     */
    public void setSpeedEX(int windowIndex, boolean faster, String hifText) {
        if(mPlayWindow == null) {
	    	return;
	    }
        
		if(!mPlayWindow.isCameraExist(windowIndex)) {
			return;
		}
		stopPlayOneFrame(windowIndex);
		if(!mPlayWindow.isStreamPlayed(windowIndex)) {
			return;
		}
		if(mPlayWindow.getPlayerStatus(windowIndex) == 1) {
			return;
		}

		float curSpeed = mPlayWindow.getPlaySpeed(windowIndex);
        float destSpeed = curSpeed;
        if(faster) {
            destSpeed = curSpeed*2;
            if(destSpeed > MAX_SPEED){
            	destSpeed = 1f;
            }
        } else {
            destSpeed = curSpeed/2;
            if(destSpeed < 0.125f) {
            	destSpeed = 1f;
            }
        }
        
        float v = 1f/destSpeed;
        String speedStr = "";
        if(v>1) {
            speedStr = "1/"+(int)v+"X ";
        } else if(destSpeed > 1) {
            speedStr = (int)destSpeed+"X ";
        } else {
            speedStr = "";
        }
        mPlayWindow.setToolbarText(windowIndex, speedStr+hifText);
        
        mPlayWindow.setPlaySpeed(windowIndex, destSpeed);

        upDateSpeedIcon(windowIndex, 2, destSpeed);

        if(mCallback != null) {
            mCallback.onPlayStatusChanged(windowIndex, 0);
        }
        if(mPlayWindow.getPlayerStatus(windowIndex) == 2) {
            resume(windowIndex);
        }
    }
    
    /**
     * Shows the speed image in toolbar slot curIndex for the exact speeds 1/8, 1/4, 1/2, 2, 4 and
     * 8, and hides the slot at 1. Any other value leaves the slot visible with whatever image it
     * had. The float equality matches because these values are exact powers of two.
     */
    public void upDateSpeedIcon(int winIndex,int curIndex,float destSpeed) {
    mPlayWindow.setToolbarImageVisible(winIndex, curIndex, View.VISIBLE);
	if(destSpeed == 1) {
		mPlayWindow.setToolbarImageVisible(winIndex, curIndex, View.GONE);
	} else if (destSpeed == 0.5) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_1_2x_h", R.drawable.playback_1_2x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_1_2x_h");
	} else if (destSpeed == 0.25) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_1_4x_h", R.drawable.playback_1_4x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_1_4x_h");
	} else if (destSpeed == 0.125) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_1_8x_h", R.drawable.playback_1_8x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_1_8x_h");
	} else if (destSpeed == 2) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_2x_h", R.drawable.playback_2x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_2x_h");
	} else if (destSpeed == 4) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_4x_h", R.drawable.playback_4x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_4x_h");
	} else if (destSpeed == 8) {
		 mPlayWindow.setToolbarImage("R.drawable.playback_8x_h", R.drawable.playback_8x_h);
		 mPlayWindow.showToolbarImage(winIndex, curIndex, "R.drawable.playback_8x_h");
	}
}
    
    /**
     * Seeks a window to seekTime. A stopped window is played first, and the seek is applied only
     * for TYPE_PLAYBACK, so file playback simply starts again from the beginning. A paused window
     * is seeked and then resumed. Either way, status 0 is reported.
     */
    public void seek(int curWindow, long seekTime) {
        Log.e("seekTime : ", "" + seekTime);
        if(mPlayWindow == null) {
	    	return;
	    }
        
        if(mPlayWindow.getCamera(curWindow) == null) {
        	return;
        }
        stopPlayOneFrame(curWindow);
        int status = mPlayWindow.getPlayerStatus(curWindow);
        
        if(status == 1) {
        	play(curWindow);
            if(mIsSoundOn) {
                mPlayWindow.playAudio(curWindow);
            }
            if(mSourceType==TYPE_PLAYBACK) {
                Time t = new Time(seekTime);
                seek(curWindow, t);
            }
        } else {

            Time t = new Time(seekTime);
            seek(curWindow, t);
        }
        if(status == 2) {
            resume(curWindow);
        }
        if(mCallback != null) {
            mCallback.onPlayStatusChanged(curWindow, 0);
        }
    }
    
    /**
     * Maps a requested time onto the window's ordered record files, all times in seconds. Example
     * files 100–200 and 300–400: 50 gives 100, 150 gives 150, 250 falls in the gap and gives 300,
     * and 450 gives -1. A null cell or an empty file list also gives -1.
     */
    public long getSeekTime(long seekDate, PlaybackWinCell winCell) {
        if(winCell == null) {
            return -1;
        }
        List<NET_RECORDFILE_INFO> files = winCell.getRecordfiles();
        if(files == null || files.size()==0) {
            return -1;
        }
        if(seekDate < TimeUtils.NetTimeToSecode(files.get(0).starttime)) {
            return TimeUtils.NetTimeToSecode(files.get(0).starttime);
        }
        if(seekDate > TimeUtils.NetTimeToSecode(files.get(files.size()-1).endtime)) {
            return -1;
        }
        
        for(int i=0; i<files.size(); i++) {
            NET_RECORDFILE_INFO f = files.get(i);
            if(seekDate >= TimeUtils.NetTimeToSecode(f.starttime) && seekDate <= TimeUtils.NetTimeToSecode(f.endtime)) {
                return seekDate;
            }
            // 落在两段录像之间时，跳到下一段的开始
            if(i < (files.size()-1)) {
                NET_RECORDFILE_INFO next = files.get(i+1);
                if( seekDate > TimeUtils.NetTimeToSecode(f.endtime)
                    && seekDate < TimeUtils.NetTimeToSecode(next.starttime)) {
                    return TimeUtils.NetTimeToSecode(next.starttime);
                }
            }
        }
        return -1;
    }
    
    /**
     * Collects channel ids for windows 0 to 15 that hold a camera, then adds the channels of
     * still-running queries. Duplicates are not removed, so the list may contain the same id more
     * than once.
     */
    public ArrayList<Integer> getOpenedChannels() {
    	ArrayList<Integer> chls = new ArrayList<Integer>();
    	for(int i=0;i<16;i++){
    		if(mPlayWindow.getCamera(i)!=null){
    	     chls.add(getChannelByWindowIndex(i).getId());
    		}
    	}
    	synchronized (mTaskLock) {
			for(Iterator<Entry<Integer, QueryRecordFileByTypeTask>> it = mQueryRecordTaskMap.entrySet().iterator(); it.hasNext();){
				Map.Entry<Integer, QueryRecordFileByTypeTask> entry = it.next();
				chls.add(entry.getValue().mChannel.getId());
			}
		}
    	
        return chls;
    }
    
    /**
     * 播放
     */
    private void play(int winIndex){
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.playAsync(winIndex);
        } else {
            int result = mPlayWindow.play(winIndex);
            if (mCallback != null) {
                mCallback.onPlayerResult(winIndex, result, 0);
            }
        }
    }
    
    /**
     * 暂停
     */
    public void pause(int winIndex){
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.pauseAsync(winIndex);
        } else {
            int result = mPlayWindow.pause(winIndex);
            if (mCallback != null) {
                mCallback.onPlayerResult(winIndex, result, 2);
            }
        }
    }
    
    /**
     * 继续播放
     */
    private void resume(int winIndex){
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.resumeAsync(winIndex);
        } else {
            int result = mPlayWindow.resume(winIndex);
            if (mCallback != null) {
                mCallback.onPlayerResult(winIndex, result, 3);
            }
        }
    }
    
    /**
     * 定位到指定时间
     */
    private void seek(int winIndex, Time time){
        Log.e("seek time:",time.toString()); 
        if (mSourceType == TYPE_PLAYBACK) {
            mPlayWindow.seekAsync(winIndex, time);
        } else {
            int result = mPlayWindow.seek(winIndex, time);
            if (mCallback != null){
                mCallback.onPlayerResult(winIndex, result, 4);
            }
        }
    }
    
    @Override
    public void closeWindow(int winIndex, String host) {
    	
    	synchronized (mTaskLock) {
    		if (mQueryRecordTaskMap.containsKey(winIndex)) {
    			mQueryRecordTaskMap.get(winIndex).cancel(true);
    			mQueryRecordTaskMap.remove(winIndex);
    		}
    	}
    	
        super.closeWindow(winIndex, host);
        
        upDateSpeedIcon(winIndex, 2, 1f);
        
        if(mCallback != null) {
            mCallback.onClearTimeBar(winIndex);
            mCallback.onPlayStatusChanged(winIndex, 1);
        }
    }
    
    @Override
    public void closeAll() {
    	cleanQueryTask();
    	if(mIsFishMode) {
            exitFishMode(false);
        }
        super.closeAll();
        int first = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
        for(int i=first; i< mPlayWindow.getPageCellNumber() + first; i++) {
            upDateSpeedIcon(i, 2, 1f);
        }
        
        if(mCallback != null) {
            mCallback.onClearTimeBar(-1);
            mCallback.onPlayStatusChanged(-1, 1);
        }
    }
    
    @Override
    public void onControlClick(int winIndex, IWindowListener.ControlType type) {
        if(type == IWindowListener.ControlType.Control_Open) {
            if(mIsPushEvent) {
                return;
            }
            if (mIsShowDeviceList) {
                return;
            }
                
            mIsShowDeviceList = true;
            if(mCallback != null) {
                mCallback.onOpenDeviceList(winIndex);
            }
        } else if(type == IWindowListener.ControlType.Control_Reflash) {
            if(mCallback != null) {
                mCallback.onReflash(winIndex);
            }
        } else if(type == IWindowListener.ControlType.Control_Replay) {
            switchPlayOrPaus(winIndex);
        }
    }
    
    
    @Override
    public void onEZooming(int winIndex, float curScale) {

        super.onEZooming(winIndex, curScale);
        if(mPlayWindow == null) {
            return;
        }
        if(curScale <= 1) {
	        mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
        } else {
            mPlayWindow.startToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
        }
    }
        
    @Override
    public void onMoveWindowBegin(int winIndex) {
        super.onMoveWindowBegin(winIndex);
        if(mIsFishMode || mIsPushEvent) {
            return;
        }
        // 空窗口且没有查询任务时不通知
		if (mPlayWindow.getCamera(winIndex) == null && !isQueryRecord(winIndex)){
            return;
        }
        if(mCallback != null) {
            mCallback.onMoveWindowBegin(winIndex);
        }
    }

    @Override
    public void onMovingWindow(int winIndex, float x, float y) {
        
        super.onMovingWindow(winIndex, x, y);
        if(mCallback != null) {
            mCallback.onMovingWindow(winIndex, x, y);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int winIndex, float x, float y) {
        
        super.onMoveWindowEnd(winIndex, x, y);
        if(mPlayWindow.getCamera(winIndex) == null && !isQueryRecord(winIndex)) {
            return super.onMoveWindowEnd(winIndex, x, y);
        }
        if(mCallback != null) {
            return mCallback.onMoveWindowEnd(winIndex, x, y);
        }
        return super.onMoveWindowEnd(winIndex, x, y);
    }
    
    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        super.onSelectWinIndexChange(newIndex, oldIndex);
        if(mCallback != null) {
            mCallback.onSelectWinIndexChange(newIndex, oldIndex);
        }
    }
    
    @Override
    public void onWindowSelected(int windowIndex) {
        super.onWindowSelected(windowIndex);
        if(mCallback != null) {
            mCallback.onWindowSelected(windowIndex);
        }
    }
    
    @Override
    public void onPlayFinished(int winIndex) {
        super.onPlayFinished(winIndex);
        if(mCallback != null) {
            mCallback.onPlayFinished(winIndex);
        }
    }
    
    @Override
    public void onPlayerTime(int winIndex, Time time) {
        super.onPlayerTime(winIndex, time);
        if(mCallback != null) {
            mCallback.onPlayerTime(winIndex, time);
            Log.e("playerTime",time.toString());
        }
    }
    
    @Override
    public boolean onWindowDBClick(int winIndex, int clickCount) {
        float curScale = mPlayWindow.getScale(winIndex);
        if(curScale > 1) {
            mPlayWindow.setIdentity(winIndex);
            mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }
        if(clickCount == 1 && mIsFishMode) {
            exitFishMode(false);
        }
        if(mCurrentSnapshot != winIndex) {
        	stopSnapShoting();
        }
        
        return false;
    }

	@Override
	public void onQueryRecordResult(int result, int windowIndex,Device device, int recordType, int channel, List<NET_RECORDFILE_INFO> files, int streamType) {
		if(result == 0 && files!=null && files.size()>0) {
        	NET_TIME startNetTime = files.get(0).starttime;
        	NET_TIME endNetTime = files.get(files.size()-1).endtime;
        	Date startDate = TimeUtils.NetTimeToData(startNetTime);
        	Date endDate = TimeUtils.NetTimeToData(endNetTime);
        	PlaybackWinCell winCell = new PlaybackWinCell();
            winCell.setStartDate(TimeUtils.NetTimeToDataEX(startNetTime));
            winCell.setRecordfiles(files);
            // curPos is the offset in seconds between the plain and the EX conversion of the same
            // start time.
            winCell.setCurPos((startDate.getTime() - winCell.getStartDate().getTime())/1000);
            // The span in seconds sets the bar scale as DateSeekBar.MAX divided by the span; a
            // zero span is raised to 1 so the division stays defined.
            long scale = (endDate.getTime()-startDate.getTime())/1000;
            scale = scale==0? 1 : scale;
            winCell.setmCurScale(DateSeekBar.MAX/scale);
            mPlayWindow.addFlag(windowIndex, "winCell", winCell);
            addCamera(windowIndex, device, channel, startNetTime, endNetTime, streamType);

        } else {
            if (mCallback != null){
                mCallback.onQueryReordFaild(windowIndex, result);
            }
        }
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(windowIndex);
		}
	}

	@Override
	public void onQueryRecordResultByType(int result, int windowIndex, Device device, Channel channel, List<NET_RECORDFILE_INFO> files, int streamType, int recordType,  boolean queryType) {
		if (result == 0) {
			NET_TIME startNetTime = files.get(0).starttime;
			NET_TIME endNetTime = files.get(files.size() - 1).endtime;
			Date startDate = TimeUtils.NetTimeToData(startNetTime);
			Date endDate = TimeUtils.NetTimeToData(endNetTime);
			PlaybackWinCell winCell = new PlaybackWinCell();
			winCell.setStartDate(TimeUtils.NetTimeToDataEX(startNetTime));
			winCell.setRecordfiles(files);
			winCell.setCurPos((startDate.getTime() - winCell.getStartDate().getTime()) / 1000);
			long scale = (endDate.getTime() - startDate.getTime()) / 1000;
			scale = scale == 0 ? 1 : scale;
			winCell.setmCurScale(DateSeekBar.MAX / scale);
			mPlayWindow.addFlag(windowIndex, "winCell", winCell);
			addCamera(windowIndex, device, channel.getNum(), startNetTime, endNetTime, streamType);
			
		} else {
			if (mCallback != null) {
				mCallback.onQueryReordFaild(windowIndex, result);}
		}
		synchronized (mTaskLock) {
			mQueryRecordTaskMap.remove(windowIndex);
		}
	}
	
	      /**
	       * Loads one queued query result as a camera. The caller has already read the head's
	       * fields, so the head is removed first, before the camera is added.
	       */
	      private void addCameraSync(int result, int windowIndex,Device device, Channel channel, List<NET_RECORDFILE_INFO> files, int streamType, int recordType) {
		//移除已取出的队首
		  	mPlaybackCameras.remove(0);

			if (result == 0) {
				NET_TIME startNetTime = files.get(0).starttime;
				NET_TIME endNetTime = files.get(files.size() - 1).endtime;
				Date startDate = TimeUtils.NetTimeToData(startNetTime);
				Date endDate = TimeUtils.NetTimeToData(endNetTime);
				PlaybackWinCell winCell = new PlaybackWinCell();
				winCell.setStartDate(TimeUtils.NetTimeToDataEX(startNetTime));
				winCell.setRecordfiles(files);
				winCell.setCurPos((startDate.getTime() - winCell.getStartDate().getTime()) / 1000);
				long scale = (endDate.getTime() - startDate.getTime()) / 1000;
				scale = scale == 0 ? 1 : scale;
				winCell.setmCurScale(DateSeekBar.MAX / scale);
				mPlayWindow.addFlag(windowIndex, "winCell", winCell);
				addCamera(windowIndex, device, channel.getNum(), startNetTime, endNetTime, streamType);

			} else {
				if (mCallback != null){
					mCallback.onQueryReordFaild(windowIndex, result);}
			}
		  	
		  	
		  	
	      }

		  @Override
		  public void onAddCameraSync() {
			  //添加摄像头的回调函数，队列为空，取消同步
			  if(mPlaybackCameras.size() == 0){
			  	CutDownloadProgress.clearAddCameraSyncListener();
			  }else{
				  //添加摄像头时
			  	addCameraSync(mPlaybackCameras.get(0).mResult,mPlaybackCameras.get(0).mWindowIndex,mPlaybackCameras.get(0).mLoginDevice,
				  		        mPlaybackCameras.get(0).mChannel,mPlaybackCameras.get(0).mRecorsFiles,mPlaybackCameras.get(0).mPlaybackType,
				  		        mPlaybackCameras.get(0).mRecordType);
			  		}
		  	}
	
		 @Override
		 public void onAddQueryTaskSync() {
			//添加查询任务的回调函数，队列为空，取消同步

			  if(mPlaybackQuerys.size() == 0){
			  	CutDownloadProgress.clearAddQueryTaskSyncListener();
			  }else{
				//发送队列中的下一个查询请求
				  	addChannel(mPlaybackQuerys.get(0).mWinIndex,mPlaybackQuerys.get(0).mChannelId,
					  		        mPlaybackQuerys.get(0).mStartTime,mPlaybackQuerys.get(0).mEndTime,
					  		        mPlaybackQuerys.get(0).mRecordType,mPlaybackQuerys.get(0).mQueryType);
				  // The head is read for this log before it is removed on the next line.
				  Log.e("设备回调","mStartTime :" +mPlaybackQuerys.get(0).mStartTime + "mEndTime :" +mPlaybackQuerys.get(0).mEndTime 
						  + "mQueryType:" +mPlaybackQuerys.get(0).mQueryType +"mRecordType :"+mPlaybackQuerys.get(0).mRecordType 
						  );
				  mPlaybackQuerys.remove(0);
			  	}
			}

}
