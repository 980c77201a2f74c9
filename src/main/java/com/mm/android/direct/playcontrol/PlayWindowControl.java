/*
 * Connects a grid of video cells to an owner that implements PlayCallback. It listens for window,
 * player and login events, sets each cell's overlay controls (open, refresh and replay buttons,
 * wait progress, render background) and passes results on to the owner. setPlayWindow must run
 * first: most public methods return early while no window is set, but the stream handlers and the
 * channel lookups use it directly. capture starts either one snapshot or a timer-driven burst; the
 * two share mIsSnapShoting and the timer fields under the instance lock. For device types 0 and 4,
 * stream start, play and resolution events record times and stream details in an application-wide
 * map keyed by device IP and channel number.
 */
package com.mm.android.direct.playcontrol;

import android.os.Environment;

import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.P2PStatisticsUpload;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public  class PlayWindowControl 
        implements IWindowListener, ILoginStateChangeListener, PlayCallback,
        IPlayerEventListener{

	/**
	 * The message codes run from 101 to 108, each BASECOUNT plus an offset of 1 to 8.
	 */
	public static final int BASECOUNT = 100;
	public static final int MSG_DISCONNECT = 105;
	public static final int MSG_OTHER_PLAY_FAIL = 107;
	public static final int MSG_PLAY_FAIL = 103;
	public static final int MSG_PLAY_FINISH = 104;
	public static final int MSG_PLAY_SUCCUSS = 102;
	public static final int MSG_PRIVATE_OPEN = 108;
	public static final int MSG_RECORD_STOP = 106;
	public static final int MSG_START_OPEN = 101;

	/*
	 * 窗口显示状态类型
	 */
	public enum WIN_STATES {
	    
		/*
		 * 无连接,显示OPENDEVICE按钮
		 */
		NORMAL,
		
		/*
		 * 有连接
		 */
		PROGRESS,
		
		/*
		 * 点击按钮或禁用状态
		 */
		REFRESH,
		
		/**
		 * Shows only the replay button. The render area stays visible and the toolbar text is left
		 * as it was.
		 */
		REPLAY,
		
		/**
		 * Hides every overlay control but keeps the render area visible, so the video shows
		 * without obstruction.
		 */
		PLAYING,
		
		/*
		 * 私有状态
		 */
		PRIVATE,
		
		/**
		 * Hides every overlay control and the render background. NORMAL differs by still showing
		 * the open button.
		 */
		NONE
	}
	
	/**
	 * Stays null until setPlayWindow is called. Most public methods check for that and return
	 * early.
	 */
	protected  PlayWindow mPlayWindow; 
	/**
	 * Receives snapshot, record, audio, page, player and stream results. It is checked for null
	 * before each use and cleared by unInit.
	 */
	private PlayCallback mCallback;
	
	/**
     * snapshot path
     */
    private String mKeyPath = "";
    
    /**
     * Volatile because capture reads it on the caller's thread while the timer thread clears it.
     * While it is true, every new capture request is dropped, whether single or burst.
     */
    private volatile boolean mIsSnapShoting = false;
    
    /**
     * Non-null only while a burst is running. It is created together with mCaptureTimerTask and
     * cancelled together with it.
     */
    private Timer mCaptureTimer;

    /**
     * multiCapture treats a null task as "no burst running". Clearing it under the lock is what
     * allows the next burst to start.
     */
    private TimerTask mCaptureTimerTask;

    /**
     * Audio follows the selected window: when this is set, playSuccess and onSelectWinIndexChange
     * open audio only for the selected index.
     */
    protected  boolean mIsSoundOn = false;
    
    /**
     * Optional. When present, it plays a sound after each successful snapshot; that sound is the
     * only sign of success.
     */
    private MusicTool mMusicCapture;
    
    /**
     * Registers with LoginModule at construction. Each instance must later call unInit, or it
     * stays attached as a login listener.
     */
    protected PlayWindowControl() {
    	LoginModule.instance().attachLoginStateChangeListener(this);
    };
    
    /**
     * Detaches from LoginModule and drops the callback and sound tool. After this, results are no
     * longer forwarded.
     */
    protected void unInit(){
    	mCallback = null;
    	mMusicCapture = null;
    	LoginModule.instance().detachLoginStateChangeListener(this);
    };
    
    public void setPlayWindow(PlayWindow playWindow){
    	mPlayWindow = playWindow;
    }
    
    public void setCallBack(PlayCallback callBack){
    	mCallback = callBack;
    }
    
    public void setKeyPath(String keyPath){
    	mKeyPath = keyPath;
    }
    
    public void setCaptureMusicTool(MusicTool music){
        mMusicCapture = music;
    }
    
    /**
	 * 
	 * @param states
	 * @param winIndex
	 * @param str
	 * @category 功能：设置窗口模式
	 */
	public void setIconMode(final WIN_STATES states, int winIndex, String str) {
		
		// 从预览播放中的登录参数判断是否是私有的
        WIN_STATES tempStates = states;
        // The device's stored private flag overrides the requested state, so a private device
        // always gets the PRIVATE look.
        boolean isPrivate = false;
        // instanceof is false for a null camera, so an empty cell keeps the requested state.
        if (mPlayWindow.getCamera(winIndex) instanceof DirectBaseCamera) {
            DirectBaseCamera  stream = (DirectBaseCamera)mPlayWindow.getCamera(winIndex);
            if (stream != null) {
                // deviceID is kept as a string and parsed here. A non-numeric ID would throw
                // NumberFormatException.
                int deviceInfo = Integer.valueOf(stream.loginParam.deviceID);
                isPrivate =SharedPreferUtility.getDevicePrivate(MyApplication.getInstance(),deviceInfo);
            }
        }
        
        // The override applies to every requested state, including NORMAL and REFRESH.
        if(isPrivate) {
            tempStates =WIN_STATES.PRIVATE;
        }
        
		// Each case sets the wait progress, refresh, open and replay controls, and the render
		// background visibility, for the cell.
		switch (tempStates) {
		// No connection: only the open button is shown and the render background is hidden.
		case NORMAL:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
			mPlayWindow.getWindow(winIndex).hideReplayBtn();
			mPlayWindow.getWindow(winIndex).showOpenBtn();
			// A null str leaves the current toolbar text unchanged instead of clearing it.
			if (null != str) {
				mPlayWindow
						.setToolbarText(winIndex, str);
			}
			// /hideo渲染背景
			mPlayWindow.hidePlayRander(winIndex);
			break;
			
		// After a failure or stop, shows only the refresh button so the user can restart the
		// stream.
		case REFRESH:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideOpenBtn();
			mPlayWindow.getWindow(winIndex).hideReplayBtn();
			mPlayWindow.getWindow(winIndex).showRefreshBtn();
			if (null != str) {
				mPlayWindow
						.setToolbarText(winIndex, str);
			}
			mPlayWindow.showPlayRander(winIndex);
			break;

		// Clears the toolbar text and ignores str while the stream is connecting.
		case PROGRESS:
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
			mPlayWindow.getWindow(winIndex).hideOpenBtn();
			mPlayWindow.getWindow(winIndex).hideReplayBtn();
			mPlayWindow.getWindow(winIndex).showWaitProgress();
			mPlayWindow.cleanToolbarText(winIndex);//去除多余的图标
			mPlayWindow.showPlayRander(winIndex);
			break;
			
		// Ignores str, so the toolbar text stays as it was.
		case REPLAY:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
			mPlayWindow.getWindow(winIndex).hideOpenBtn();
			mPlayWindow.getWindow(winIndex).showReplayBtn();
			mPlayWindow.showPlayRander(winIndex);
			break;
		
		case PLAYING:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
            mPlayWindow.getWindow(winIndex).hideOpenBtn();
            mPlayWindow.getWindow(winIndex).hideReplayBtn();
            if (null != str) {
                mPlayWindow
                        .setToolbarText(winIndex, str);
            }			
       		mPlayWindow.showPlayRander(winIndex);
			break;
			
		// Hides every overlay control and the render background.
		case NONE:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
			mPlayWindow.getWindow(winIndex).hideReplayBtn();
			mPlayWindow.getWindow(winIndex).hideOpenBtn();
			if (null != str) {
				mPlayWindow
						.setToolbarText(winIndex, str);
			}
            // /hideo渲染背景
            mPlayWindow.hidePlayRander(winIndex);
			break;
		// Same visible controls as PLAYING. Only the state value differs.
		case PRIVATE:
            mPlayWindow.getWindow(winIndex).hideWaitProgress();
            mPlayWindow.getWindow(winIndex).hideRefreshBtn();
            mPlayWindow.getWindow(winIndex).hideOpenBtn();
            mPlayWindow.getWindow(winIndex).hideReplayBtn();
            if (null != str) {
                mPlayWindow
                        .setToolbarText(winIndex, str);
            }
            mPlayWindow.showPlayRander(winIndex);
            break;

		// Every WIN_STATES constant has its own case. This branch matches NORMAL.
		default:
			mPlayWindow.getWindow(winIndex).hideWaitProgress();
			mPlayWindow.getWindow(winIndex).hideRefreshBtn();
			mPlayWindow.getWindow(winIndex).hideReplayBtn();
			mPlayWindow.getWindow(winIndex).showOpenBtn();
			if (null != str) {
				mPlayWindow
						.setToolbarText(winIndex, str);
			}
			// /hideo渲染背景
			mPlayWindow.hidePlayRander(winIndex);
			break;
		}
	}
	
	/**
	 * 
	 * @param selectIndex
	 * @param str
	 * @category 功能：视频播放状态改变
	 */
	public void playSuccess(int selectIndex, String str) {
		// Ignored until a play window is set.
		if (null == mPlayWindow) 
			return;
		
		// Audio starts only when sound is on and the window that just started playing is the
		// selected one.
		if (mIsSoundOn && selectIndex == mPlayWindow.getSelectedWindowIndex()) {
			mPlayWindow.playAudio(selectIndex);
		}
		
		// PLAYING may still become PRIVATE inside setIconMode.
		setIconMode(WIN_STATES.PLAYING, selectIndex, str);
		// Electronic zoom is enabled only once playback has succeeded.
		mPlayWindow.enableEZoom(selectIndex); 
	}
    
	/**
	 * Moves the cell to REFRESH so the user can retry.
	 */
	public void playFaild(int selectIndex,String str){
	    if (null == mPlayWindow) 
            return;
	    setIconMode(WIN_STATES.REFRESH, selectIndex, str);
	}
	
	public void privateOpend(int selectIndex,String str){
        if (null == mPlayWindow) 
            return;
        
        setIconMode(WIN_STATES.PRIVATE, selectIndex, str);
    }
	
	/**
	 * Stops the stream, any recording and the audio, and unbinds the camera, then shows the open
	 * button. The cell then has no camera to restart.
	 */
	public void closeWindow(int selectIndex,String str){
		if (null == mPlayWindow) 
			return;
		mPlayWindow.stopAsync(selectIndex);
		mPlayWindow.stopRecord(selectIndex);	
		mPlayWindow.removeCamera(selectIndex);
		mPlayWindow.stopAudio(selectIndex);
		setIconMode(WIN_STATES.NORMAL, selectIndex, str);
	}
	
	/**
	 * Unlike closeWindow, the camera stays bound, so the refresh button can restart it. An empty
	 * cell is left untouched.
	 */
	public void stopWindow(int selectIndex,String str){
		if (null == mPlayWindow) 
			return;
		if (mPlayWindow.getCamera(selectIndex) == null) 
		    return;
		
		mPlayWindow.stopAsync(selectIndex);
		mPlayWindow.stopRecord(selectIndex);	
	    mPlayWindow.stopAudio(selectIndex);
		setIconMode(WIN_STATES.REFRESH, selectIndex, str);
	}
	
	/**
	 * Closes audio and clears all cameras, but does not reset any cell's overlay controls.
	 */
	public void closeAll(){
		if (null == mPlayWindow) 
			return;
		mPlayWindow.closeAllAudio();
		mPlayWindow.clearCameras();
	}
	
	/**
	 * multi 1 gives 3 shots and multi 2 gives 5, one per second. Zero or less takes one shot. Any
	 * other positive value gives a count of 0, so the timer stops on its first tick without a
	 * shot. Example: capture(2, 3) takes 5 snapshots of window 3 at 0 to 4 s.
	 */
	public void capture(int multi, int selectIndex){
		if (mIsSnapShoting) 
			return;
		
		if (multi > 0) {
			multiCapture(multi, selectIndex);
		} else {
			snapShot(selectIndex);
		}
	}
	
	/** 
	 * @param selectIndex 
	 * @category 功能：抓拍单张图片
	 */
	private void snapShot(int selectIndex) {
		// Does nothing when the stream is not playing, and tells no one.
		if (null == mPlayWindow) 
			return;
				
		if (mPlayWindow.isStreamPlayed(selectIndex)){
			// Both failure branches report through the callback with a string resource ID.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Date date = new Date();
				// Second resolution, which matches the one-second burst interval. Two shots within
				// the same second would get the same name.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				// The path is the SD root, then /snapshot/, then mKeyPath, then a 14-digit
				// timestamp and .jpg. mKeyPath has no separator before the timestamp.
				String strFile = SDCardUtil.getSDCardPath()
						+ "/snapshot/"
						+ mKeyPath
						+ sdf.format(date) + ".jpg";
				// A return of 1 means success. Any other value is reported as a snapshot failure.
				int isSucceed = mPlayWindow.snapShot(selectIndex, strFile);
				if (1 == isSucceed) {
				    if (null != mMusicCapture) {
				        mMusicCapture.playSound(0,0);
				    }
				} else {
					if (null != mCallback) {
						mCallback.onSnapResult(false, R.string.preview_snapshot_failed);
					}
				}	
			} else {
				if (null != mCallback) {
					mCallback.onSnapResult(false, R.string.common_msg_no_sdcard);
				}
			}
		} 
	}

	/**
	 * @param multi
	 * @category 功能：连续抓拍多张图片
	 */
	private synchronized void multiCapture(final int multi, final int curindex) {
		// Synchronized on the same lock as stopSnapShoting and CaptureTimerTask.run, so starting
		// and stopping cannot interleave.
		if (null == mPlayWindow) 
			return;
				
		if (mPlayWindow.isStreamPlayed(curindex)) {
			// If a burst is already scheduled, this request is ignored.
			if (mCaptureTimerTask == null) {
				mIsSnapShoting = true;
				mCaptureTimer = new Timer();
				mCaptureTimerTask = new CaptureTimerTask(multi, curindex);
				// With a delay of 0 the first shot is immediate, then one every 1000 ms at a fixed
				// rate.
				mCaptureTimer.scheduleAtFixedRate(mCaptureTimerTask, 0, 1000);
			}
		}
	}
	
	/**
	 * Clears the flag and cancels both timer fields. Holding the lock means a tick is never
	 * running at the same moment.
	 */
	public synchronized void stopSnapShoting(){
		mIsSnapShoting = false;
	 	if (mCaptureTimerTask != null) {
            mCaptureTimerTask.cancel();
            mCaptureTimerTask = null;
        }

        if (mCaptureTimer != null) {
            mCaptureTimer.cancel();
            mCaptureTimer = null;
        }
	}
	
	
	/**
	 * Returns -1 when the window is missing or the SD card is unusable or full. Otherwise it
	 * returns startRecordEx's result, where 1 means recording started.
	 */
	public int startRecord(int selectIndex, String index, int toolbarIndex){
		int nRet = -1; 
		if (null == mPlayWindow) 
				return nRet;
				
		// Each failure is reported to the callback when one is set. The return value alone says
		// nothing about why it failed.
		if (!SDCardUtil.isSDCardUseable()) {
			if(null == mCallback){
				return nRet;
			}
			mCallback.onRecordResult(selectIndex, false,
					R.string.common_msg_no_sdcard);
			return nRet;
		}
		if (!SDCardUtil.checkSDCard()) {
			if(null == mCallback){
				return nRet;
			}
			mCallback.onRecordResult(selectIndex, false,
					R.string.common_msg_sdcard_full);
			return nRet;
		}
		
	    // createRecordPath returns the video file path at index 0 and the thumbnail path at index
	    // 1.
	    String[] FilePath = SDCardUtil.createRecordPath(index);
		String recordFile = FilePath[0];
		String iconFile = FilePath[1];
		// Saves a thumbnail from the current frame before recording. Its result is not checked.
		mPlayWindow.snapShot(selectIndex, iconFile);
		
		mPlayWindow.reLoadReocordResource(selectIndex);
		// The remaining free space is passed to startRecordEx with the file path.
		long sdCardLeft = SDCardUtil.SDCardLeft();
		nRet = mPlayWindow.startRecordEx(selectIndex,
				recordFile, 0, sdCardLeft);
		// Any result other than 1 is reported as a full SD card.
		if (nRet != 1) {
			if(null == mCallback){
				return nRet;
			}
			mCallback.onRecordResult(selectIndex, false,
					R.string.common_msg_sdcard_full);
			return nRet;
		} else {
			// The toolbar button flashes while recording runs.
			mPlayWindow.startToolbarBtnFlash(selectIndex, toolbarIndex,
					IWindowComponent.FlashMode.Normal);
			if(null == mCallback){
				return nRet;
			}
			mCallback.onRecordResult(selectIndex, true, 0);
		}
		
		return nRet;
	}
	
	public void stopRecord(int selectIndex, int btnIndex){
		if (null == mPlayWindow) 
			return;
		mPlayWindow.stopRecord(selectIndex);
	}
	
	/**
	 * Closing all audio first means at most one window plays sound. The flag then toggles, and
	 * audio opens only for selectIndex.
	 */
	public void switchAudio(int selectIndex){
		if (null == mPlayWindow) 
			return;
		
		mPlayWindow.closeAllAudio();
		if (mIsSoundOn) {
			mIsSoundOn = false;
		} else {
			mIsSoundOn = true;
			mPlayWindow.playAudio(selectIndex);
		}
		
		if (null != mCallback) {
			mCallback.onAudioChange(mIsSoundOn);
		}
	}
	
    /**
     * A camera that is not a DirectBaseCamera would throw ClassCastException at this cast. An
     * empty cell returns null.
     */
    public Channel getChannelByWindowIndex(int windowIndex){
    	DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
    	if(null == camera)
    		return null;
    	
    	return cameraToChannel(camera);

    }
	
    public Channel getChannelByCurWindow(){
    	return getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
    }
	/**
	 * 
	 * @param camera
	 * @return
	 * @category 功能：跟据camera获取Channel
	 */
	public Channel cameraToChannel(DirectBaseCamera camera){
		
		// stream types 7 and 10 map to negative group numbers (groups of 4 and 16 channels)
		int chlNum = camera.channel;
		// Example: channel 5 with stream type 7 gives -(5/4+1) = -2, and channel 20 with stream
		// type 10 gives -(20/16+1) = -2. Other stream types keep the channel number.
		if (7 == camera.streamType) {
			chlNum = 0 - (chlNum / 4 + 1);
		} else if (10 == camera.streamType){
			chlNum = 0 - (chlNum / 16 + 1);
		}
		
		// The result may be null when the channel manager has no match. Callers check for that.
		int deviceID = Integer.parseInt(camera.loginParam.deviceID);
		return ChannelManager.instance().getChannelByDIDAndNum(deviceID, chlNum);
	}

	@Override
	public void onWindowSelected(int index) {}

	@Override
	public void onWindowUnSelected(int index) {}

	/**
	 * Moves the audio to the newly selected window when sound is on. Selecting the same index does
	 * nothing.
	 */
	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
		if (oldIndex == newIndex) 
			return;
		
		if (null == mPlayWindow) 
			return;
		
		if (mIsSoundOn) {
			mPlayWindow.closeAllAudio();
			mPlayWindow.playAudio(newIndex);
		}
	}

	@Override
	public void onSlippingBegin(Direction direction) {}

	@Override
	public void onSlippingEnd(Direction direction) {}

	@Override
	public void onControlClick(int windowIndex, ControlType control) {}

	/**
	 * Forwarded to the callback as it is.
	 */
	@Override
	public void onPageChange(int isNextPage, int oldPageCount, int newPageCount) {
		if (null != mCallback) {
			mCallback.onPageChange(isNextPage, oldPageCount, newPageCount);
		}
	}

	@Override
	public void onNoMorePage(boolean isNextPage) {}

	@Override
	public boolean onEvent(EventType eventType, String arg1, String arg2) {
		return false;
	}

	@Override
	public void onOpenDeviceList(int level) {}

	@Override
	public boolean onDirectionEvent(Direction direction) {
		return false;
	}

	/**
	 * Returns true, unlike every other boolean handler here, which all return false.
	 */
	@Override
	public boolean onTranslateBegin(int windowIndex) {
		return true;
	}

	@Override
	public void onTranslate(int index, float dx, float dy) {}

	@Override
	public boolean onTranslateEnd(int windowIndex) {
		return false;
	}

	@Override
	public void onMoveWindowBegin(int oldIndex) {
		if (null == mPlayWindow) 
			return;
	}

	@Override
	public void onMovingWindow(int newIndex, float dx, float dy) {}

	@Override
	public boolean onMoveWindowEnd(int oldIndex, float dx, float dy) {
		return false;
	}

	@Override
	public boolean onWindowDBClick(int windowIndex, int handler) {
		return false;
	}

	@Override
	public void onEZoomBegin(int windowIndex) {}

	@Override
	public void onEZooming(int windowIndex, float scale) {}

	@Override
	public void onEZoomEnd(int windowIndex) {}

	@Override
	public void onPTZZoomBegin(int windowIndex) {}

	@Override
	public void onPTZZooming(int windowIndex, float scale) {}

	@Override
	public void onPTZZoomEnd(int windowIndex, ZoomType type) {}

	@Override
	public boolean onWindowLongPressBegin(int windowIndex,
			Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int windowIndex,
			Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int windowIndex,
			Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressed(int windowIndex) {
		return false;
	}

	@Override
	public void onMaximineWindowSize(int windowIndex, int width, int height) {}

	@Override
	public void onResumeWindowSize(int windowIndex, int width, int height){}

	@Override
	public void onSplitNumber(int splitBeforeCount, int splitAfterCount, int nRow, int nCol) {
	}
	
	@Override
	public void onSwapCell(int fromId, int toId) {}
	
	@Override
	public void onSurfaceCreated(CellWindow viewInstance, int windowIndex) {
	}
	
	@Override
	public void onSurfaceChanged(CellWindow viewInstance, int windowIndex) {
	}

	@Override
	public void onSlideTimeStart() {}

	@Override
	public void onSlideTimeing(float offset) {}

	@Override
	public void onSlideTimeEnd() {}

	@Override
	public void onLoginResult(int errorId, int winIndex) {
	}
	
	/**
	 * Runs on the Timer thread. Each tick takes one snapshot of the same window until count is
	 * reached.
	 */
	private class CaptureTimerTask extends TimerTask {
		/**
		 * Number of snapshots taken so far in this burst.
		 */
		int index = 0;

		/**
		 * Number of snapshots wanted. It stays 0 when multi is neither 1 nor 2.
		 */
		int count = 0;
		/**
		 * The window captured by this burst, fixed at creation even if the selection changes.
		 */
		int current = 0;

		public CaptureTimerTask(int multi, int curindex) {
			current = curindex;
			// The outer field is updated at creation. No code here reads it.
			mCurrentSnapshot = curindex;
			switch (multi) {
			case 1:
				count = 3;
				break;
			case 2:
				count = 5;
				break;
			default:
				break;
			}
		}

		@Override
		public void run() {
			// Locks the outer instance so this tick cannot interleave with multiCapture or
			// stopSnapShoting.
			synchronized (PlayWindowControl.this) {
			// An external stop cleared the flag, so the burst is ended and any remaining shots are
			// dropped.
			if (mIsSnapShoting == false) {
				index = 0;
				count = 0;
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}

				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
				mIsSnapShoting = false;
				return;
			}

			// Example with count 3: the ticks at 0, 1 and 2 s take shots, and the tick at 3 s
			// lands here. It cancels the timer and clears the flag so a new capture is accepted.
			if (index >= count) {
				index = 0;
				count = 0;
				if (mCaptureTimerTask != null) {
					mCaptureTimerTask.cancel();
					mCaptureTimerTask = null;
				}

				if (mCaptureTimer != null) {
					mCaptureTimer.cancel();
					mCaptureTimer = null;
				}
				mIsSnapShoting = false;
				return;
			}

			// Goes through the same checks as a single shot, so a stream that has stopped skips
			// the shot but still uses up a tick.
			snapShot(current);
			index++;
			}
		}
	}
	
	/**
	 * Public and set by each new burst. No code here reads it.
	 */
	public int mCurrentSnapshot = 0;

	/**
	 * Player results are passed on only when a callback is set.
	 */
	@Override
	public void onPlayerResult(int windowIndex, int resutlCode,
			int resutlParam) {
        if (null == mCallback){
            return;
        }
        mCallback.onPlayerResult(windowIndex, resutlCode, resutlParam);
	}

	@Override
	public void onNetworkDisconnected(int index) {
	}

	@Override
	public void onStreamPlayed(int windowIndex) {
	    // Cells without a DirectBaseCamera skip both the statistics and the callback.
	    if (!(mPlayWindow.getCamera(windowIndex) instanceof DirectBaseCamera)) {
	        return;
	    }
	    DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(windowIndex);
	    if(null == camera) 
	        return;
	         
	    int deviceInfo = Integer.valueOf(camera.loginParam.deviceID);
		
	    Channel channel = cameraToChannel(camera);
	    Device mDevice = DeviceManager.instance().getDeviceByID(deviceInfo);
	    if (null == channel || null == mDevice){
	        return;
	    }
	    int deviceType = mDevice.getDeviceType();
	    // Statistics are kept only for device types 0 and 4. Other types go straight to the
	    // callback.
	    if (deviceType == 0
	            || deviceType == 4) {

	        // A two-level map from device IP to channel number to statistics record. Missing
	        // levels are created on demand.
	        HashMap<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = MyApplication.getInstance()
	                .getP2pinfo();
	        HashMap<Integer, P2PStatisticsUpload> deviceMap = null;
	        if (uploadedP2PInfo.get(mDevice.getIp()) == null) {
	            deviceMap = new HashMap<Integer, P2PStatisticsUpload>();
	        } else {
	            deviceMap = uploadedP2PInfo.get(mDevice.getIp());
	        }

	        P2PStatisticsUpload upload = null;
	        if (deviceMap.get(channel.getNum()) == null) {
	            upload = new P2PStatisticsUpload();
	        } else {
	            upload = deviceMap.get(channel.getNum());
	        }

	        upload.setStreamEndTime(System.currentTimeMillis());

	        deviceMap.put(channel.getNum(), upload);
	        // Putting the map back registers a newly created device map. For an existing one it
	        // has no further effect.
	        uploadedP2PInfo.put(mDevice.getIp(), deviceMap);
	    }
	    if(null == mCallback){
	        return;
	    }
	    mCallback.onStreamPlayed(windowIndex);
	}
	
	@Override
	public void onRecordStop(int windowIndex, int errorCode) {

		if (null == mCallback) {
			return;
		}
		mCallback.onRecordStop(windowIndex, errorCode);
	}

	@Override
	public void onAudioChange(boolean isOpenAudio) {
	}

	@Override
	public void onRecordResult(int selectIndex, boolean isRecordSuccess,
			int errorId) {
	}

	@Override
	public void onSnapResult(boolean isSnapSuccess, int errorId) {
	}

	@Override
	public void onStreamStartRequest(int index) {
        // These early returns also skip the PROGRESS state and the callback, so such a cell keeps
        // its previous overlay.
        if (!(mPlayWindow.getCamera(index) instanceof DirectBaseCamera)) {
            return;
        }
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        if(null == camera) {
            return;
        }
        
        int deviceInfo = Integer.valueOf(camera.loginParam.deviceID);
		Channel channel = cameraToChannel(camera);
        Device mDevice = DeviceManager.instance().getDeviceByID(deviceInfo);
		if (null == channel || null == mDevice){
			return;
		}			
		int deviceType = mDevice.getDeviceType();

		if (deviceType == 0
				|| deviceType == 4) {

			HashMap<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = MyApplication.getInstance()
					.getP2pinfo();
			HashMap<Integer, P2PStatisticsUpload> deviceMap = null;
			if (uploadedP2PInfo.get(mDevice.getIp()) == null) {
				deviceMap = new HashMap<Integer, P2PStatisticsUpload>();
			} else {
				deviceMap = uploadedP2PInfo.get(mDevice.getIp());
			}

			P2PStatisticsUpload upload = null;
			if (deviceMap.get(channel.getNum()) == null) {
				upload = new P2PStatisticsUpload();
			} else {
				upload = deviceMap.get(channel.getNum());
			}

			// Only the start time is written here. onStreamPlayed later writes the end time on the
			// same record.
			upload.setStreamStartTime(System.currentTimeMillis());
			deviceMap.put(channel.getNum(), upload);
			uploadedP2PInfo.put(mDevice.getIp(), deviceMap);
		}
		// Sets PROGRESS without toolbar text. It applies to every device type that reaches this
		// point.
		setIconMode(WIN_STATES.PROGRESS, index, null);
		if(null == mCallback){
			return;
		}
		mCallback.onStreamStartRequest(index);
	}

	@Override
	public void onDisconnect(String deviceId, int channelId, String reason) {
		if (null != mCallback) {
			// The reason string is parsed to an int. A non-numeric reason would throw
			// NumberFormatException.
			mCallback.onDisConnect(deviceId, channelId, Integer.parseInt(reason));
		}
	}
	

    @Override
    public void onResolutionChanged(int index, int width, int height, int lastTime) {
        
        if (!(mPlayWindow.getCamera(index) instanceof DirectBaseCamera)) {
            return;
        }
        DirectBaseCamera camera = (DirectBaseCamera)mPlayWindow.getCamera(index);
        if(null == camera) {
            return;
        }
        
        int deviceInfo = Integer.valueOf(camera.loginParam.deviceID);
        Channel channel = cameraToChannel(camera);
        Device mDevice = DeviceManager.instance().getDeviceByID(deviceInfo);
        if (null == channel || null == mDevice){
            return;
        }            
        int deviceType = mDevice.getDeviceType();

        if (deviceType == 0
                || deviceType == 4) {

            HashMap<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = MyApplication.getInstance()
                    .getP2pinfo();
            HashMap<Integer, P2PStatisticsUpload> deviceMap = null;
            if (uploadedP2PInfo.get(mDevice.getIp()) == null) {
                deviceMap = new HashMap<Integer, P2PStatisticsUpload>();
            } else {
                deviceMap = uploadedP2PInfo.get(mDevice.getIp());
            }

            P2PStatisticsUpload upload = null;
            if (deviceMap.get(channel.getNum()) == null) {
                upload = new P2PStatisticsUpload();
            } else {
                upload = deviceMap.get(channel.getNum());
            }

            // Example: width 1920, height 1080 and lastTime 35 are stored as "1920*1080_35".
            upload.setStreamInfo(width+"*"+height+"_"+lastTime);
            deviceMap.put(channel.getNum(), upload);
            uploadedP2PInfo.put(mDevice.getIp(), deviceMap);
        }
    }
	
	/**
	 * Removes the receiver's entry from the map returned by getUploadedP2PInfo. That accessor is
	 * separate from the getP2pinfo used by the stream handlers.
	 */
	@Override
	public void onDisConnect(String receiverAddress, int receiverPort, int arg) {
	    System.out.println("devIp" + receiverAddress);
	    MyApplication.getInstance().getUploadedP2PInfo().remove(receiverAddress);
	}	
	
	@Override
	public void onFileTime(int curplayIndex, Time startTime, Time endTime) {
	}

	@Override
	public void onPlayFinished(int windowIndex) {
	}

	@Override
	public void notifyStop(int index) {
	}

	@Override
	public void onPlayerTime(int curplayIndex, Time playTime) {
	}
	
	@Override
	public void onReceiveData(int index, int date) {
	}
	
	@Override
	public void onBeforeLogout(String userName) {
	}

	@Override
	public void onBadFile(int index) {
	}

    @Override
    public void onReflash(int index) {}

    @Override
    public void onFrameLost(int frameIndex) {}

    @Override
    public void onStreamSpeed(int index, int speed) {}

}
