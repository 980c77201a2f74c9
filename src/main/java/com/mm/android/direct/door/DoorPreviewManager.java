/*
 * Drives a one-cell live preview of a door station and the actions around it. It sets up the
 * PlayWindow, then starts, switches and removes the camera. It saves snapshots and recordings
 * under SD card paths, and it starts and stops two-way talk and audio sampling through TalkModule
 * and TalkServer. Player callbacks are posted as messages to DoorHandle, which updates the cell
 * icons or, during a door call, restarts playback of the calling device. SDK call-state and
 * message callbacks report hang-ups and auto-talk failures to DoorPreviewCallback, and unlock
 * results come back from DoorUnlockTask to the fragment. initManager must run before the other
 * methods because it binds mPlayWindow, mParent and mCallBack.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectRTCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkServer;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.CellWindow;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class DoorPreviewManager implements
		IWindowListener, CB_fVTPCallStateCallBack,
		DoorUnlockTask.IUnlockTask, CB_fMessageCallBack,IPlayerEventListener {

	/* 隐藏双击出现按键消息 */
	private static final int HANDLE_CMD_HIDEALLICON = 1001;
	/* 重播按钮显示消息 */
	private static final int HANDLE_CMD_SHOWREPLAYICON = 1002;
	/* 每种录像一秒刷新一次消息 */
	public static final int RECORDREFRESH = 1003;
	/* 窗口 */
	private PlayWindow mPlayWindow;
	/* 父窗口 */
	private RelativeLayout mPlayWindowParent;
	/**
	 * Fragment that receives unlock, stream-type and window events; every use of the field is
	 * null-checked.
	 */
	private DoorPreviewFragment mParent;
	/**
	 * Cleared by unInitManager, so each call site checks it for null before use.
	 */
	private DoorPreviewCallback mCallBack;
	/*声音*/
	private MusicTool mMusicCapture;
	/**
	 * Created and cancelled only by startFlashRecordBtn and stopFlashRecordBtn, together with
	 * mRecordTimerTask.
	 */
	public Timer mRecordTimer = null;
	public TimerTask mRecordTimerTask = null;

	/* 门口机呼入状态 */
	private static boolean mDoorCallState = false;
	private static int mDeviceID = -1;
	/*报警推送*/
	private boolean mIsAlarmBoxPush;

	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built this manager, not on the SDK or player callback thread.
	 */
	private DoorHandle mHandler = new DoorHandle(this);

	/**
	 * True while microphone sampling should be running; the start and stop methods below keep it
	 * in step with TalkServer.
	 */
	boolean mSendSound = true;

	/**
	 * While state is true, a failed or stopped stream makes DoorHandle replay device ID with
	 * stream type 3 instead of showing the replay button.
	 */
	public void setDoorCallMode(boolean state, int ID) {
		mDoorCallState = state;
		mDeviceID = ID;
	}

	public void setAlarmBoxPushPaht(boolean isAlarmBoxPush) {
		mIsAlarmBoxPush = isAlarmBoxPush;
	}

	/**
	 * Builds a name from the current time, e.g. snapshot/door/<14-digit timestamp>.jpg, or
	 * alarmbox instead of door for alarm-box pushes. Returns 0 and plays capture sound slot 0 (set
	 * in initManager) only when the PlayWindow reports 1; otherwise it returns -1.
	 */
	public int snapshot(int index) {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = "";
		if (mIsAlarmBoxPush) {
			filename = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/"
					+ format.format(date) + ".jpg";
		} else {
			filename = SDCardUtil.getSDCardPath() + "/snapshot/door/"
					+ format.format(date) + ".jpg";
		}
		if(mPlayWindow.snapShot(index, filename)==1){
			 mMusicCapture.playSound(0,0);
			 return 0;
		}
		return -1;
	}
	public void setParent(DoorPreviewFragment parent) {
		mParent = parent;
	}

	public boolean isStreamPlayed(int index) {
		return mPlayWindow.isStreamPlayed(index);
	}

	public boolean isPlaying(int index) {
		return mPlayWindow.getPlayerStatus(0)==0;
	}

	public boolean isRecording(int index) {
		return mPlayWindow.isRecording(index);
	}

	/**
	 * createRecordPath yields two paths: index 1 receives a still frame and index 0 the video,
	 * whose size is capped by the free SD space. On success the start time is stored as a cell
	 * flag so that stopRecord can enforce its minimum length.
	 */
	public boolean startRecord(int index) {
		String[] filename=null;
		if (mIsAlarmBoxPush) {
			filename = SDCardUtil.createRecordPath(SDCardUtil
					.getSDCardPath() + "/snapshot/alarmbox/video/");
		} else{
			filename = SDCardUtil
					.createRecordPath(SDCardUtil.getSDCardPath()
							+ "/snapshot/door/video/");
		}
		mPlayWindow.snapShot(index, filename[1]);
		long maxFlux = SDCardUtil.SDCardLeft();
		int result = mPlayWindow.startRecordEx(index, filename[0], 0, maxFlux);
		mPlayWindow.recordbarGone(index);
		if(result == 1){
			long startTime = System.currentTimeMillis();
			mPlayWindow.addFlag(index, "startTime", startTime);
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Refuses to stop a recording younger than 1000 ms, e.g. a stop 600 ms after start returns
	 * false and recording continues. With no startTime flag it stops at once.
	 */
	public boolean stopRecord(int index) {
		if(mPlayWindow.getFlag(index, "startTime")!=null){
			long time = (Long)mPlayWindow.getFlag(index, "startTime");
			if(System.currentTimeMillis()-time < 1000){
				return false;
			}
		}
		mPlayWindow.stopRecord(index);
		return true;
	}

	@Override
	public void onUnlockResult(int errorCode) {
			if (mParent != null)
				mParent.onUnlockDoorResult(errorCode);
	}

	/**
	 * Recording status is read before removeCamera so the callback can learn whether the removed
	 * camera was recording; freeze mode is then restored as in initManager.
	 */
	public void closeDevice() {
	    boolean wasRecording = isRecording(0);
		mPlayWindow.removeCamera(0);
		if (mCallBack != null) {
		    mCallBack.onRemoveCamera(0, wasRecording);
		}
		mPlayWindow.hidePlayRander(0);
		mPlayWindow.setFreezeMode(true);
	}

	/**
	 * A null device is ignored with no callback. The task runs on the shared thread pool and
	 * reports back through onUnlockResult.
	 */
	public void unlockDoor(DoorDevice device, int typeNumber) {

		if (null == device)
			return;
		new DoorUnlockTask(device, typeNumber, this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Restarts sampling only if it had been stopped and the fragment is still talking; the flag
	 * ends up true either way.
	 */
	public void resetSendSoundState() {
		if (mSendSound == false) {
			if (mParent != null && mParent.isTalking()) {
				TalkServer.instance().startSampleAudio();
			}
		}
		mSendSound = true;
	}

	public boolean isSendSound() {
		return mSendSound;
	}

	public void startSendSound() {
		TalkServer.instance().startSampleAudio();
		mSendSound = true;
	}

	public void stopSendSound() {
		TalkServer.instance().stopSampleAudio();
		mSendSound = false;
	}

	/**
	 * For a door station the call ID is encoded as UTF-8 into a 128-byte array and this object is
	 * registered for call-state callbacks, which reach invoke(long, ...). Other devices get no
	 * callback.
	 */
	public void startTalkToVTO(Device loginDevice, boolean isVTO, String callID) {
		IN_StartTalkParam inParam = new IN_StartTalkParam();
		inParam.mIndex = 0;
		inParam.mLoginDevice = loginDevice;
		if (isVTO) {
			inParam.mIsVTO = true;
			if (callID != null) {
				inParam.mCallID = StringUtility.StringToByteArray(callID,
						"UTF-8", 128);
			}
			inParam.mTalkWithChannel = false;
			inParam.mCallStateCallBack = this;
		} else {
			inParam.mIsVTO = false;
			inParam.mTalkWithChannel = false;
		}
		TalkModule.instance().startTalk(inParam);
	}

	/**
	 * The disconnect flag and call ID are set only for door stations; otherwise only the null
	 * target ID is passed.
	 */
	public void stopTalkToVTO(boolean isDisConnect, boolean isVTO,
			String callID) {
		IN_StopTalkParam inParam = new IN_StopTalkParam();
		inParam.mTargetID = null;
		if (isVTO) {
			inParam.mIsDisConnect = isDisConnect;
			if (callID != null) {
				inParam.mCallId = StringUtility.StringToByteArray(callID,
						"UTF-8", 128);
			}
			inParam.mIsVTO = true;
		}
		TalkModule.instance().stopTalk(inParam);
	}

	/**
	 * Toggles stream type 3 to 2 and any other value to 3. The same camera object is re-added
	 * after removal, so its login parameters and channel are kept and only the stream type
	 * changes.
	 */
	public void changePrevieType() {
		DirectRTCamera camera = (DirectRTCamera) mPlayWindow.getCamera(0);
		if (camera.streamType == 3) {
			camera.streamType = 2;
		} else {
			camera.streamType = 3;
		}
		if (mParent != null)
			mParent.onStreamTypeChanged(camera.streamType);
		boolean wasRecording = isRecording(0);
		mPlayWindow.removeCamera(0);
		if (mCallBack != null) {
		    mCallBack.onRemoveCamera(0, wasRecording);
		}
		mPlayWindow.addCamera(0, camera);
		mPlayWindow.getWindow(0).showWaitProgress();
		mPlayWindow.playAsync(0);
	}

	/**
	 * Shows the refresh button, whose click onControlClick turns into a new playAsync.
	 */
	public void showReplayIcon(final int index) {
		mPlayWindow.showPlayRander(index);
		mPlayWindow.getWindow(index).showRefreshBtn();
		mPlayWindow.getWindow(index).hideWaitProgress();
		mPlayWindow.getWindow(index).hideOpenBtn();
	}

	public void hideAllCellIcon(final int index) {
		mPlayWindow.getWindow(index).hideWaitProgress();
		mPlayWindow.getWindow(index).hideOpenBtn();
		mPlayWindow.getWindow(index).hideReplayBtn();
		mPlayWindow.getWindow(index).hideRefreshBtn();
	}

	public void showWaitIcon(int index) {
		mPlayWindow.getWindow(index).showWaitProgress();
		mPlayWindow.getWindow(index).hideOpenBtn();
		mPlayWindow.getWindow(index).hideReplayBtn();
		mPlayWindow.getWindow(index).hideRefreshBtn();
	}

	/**
	 * Split mode 1 gives one cell and freeze mode stays on until playDoorDevice clears it. Also
	 * registers this object as the global SDK message callback and loads the capture sound into
	 * slot 0 for snapshot.
	 */
	public void initManager(DoorPreviewFragment parent, View v,DoorPreviewCallback callback) {
		mParent = parent;
		mCallBack = callback;
		mPlayWindowParent = (RelativeLayout) v
				.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) v.findViewById(R.id.playwindow);
		mPlayWindow.setSplitMode(1);
		mPlayWindow.setFreezeMode(true);
		mPlayWindow.enableEZoom(0);
		mPlayWindow.setWindowListener(this);
		mPlayWindow.setPlayerEventListener(this);
		INetSDK.SetDVRMessCallBack(this);
		mMusicCapture = new MusicTool(parent.getActivity());
		mMusicCapture.SetRes(0, R.raw.capture);
	}

	public void unInitManager() {
		mPlayWindow.setWindowListener(null);
		mCallBack = null;
		INetSDK.SetDVRMessCallBack(null);
	}

	/**
	 * Three cases: with no camera it plays the device; for the same device it replays only if the
	 * player status is non-zero, ignoring streamType; for another device it removes the camera,
	 * reports the recording state and plays the new one.
	 */
	public void previewPlayByDeviceID(int deviceID, int streamType) {
		if (!mPlayWindow.isCameraExist(0)) {
			playDoorDevice(deviceID, streamType);
			return;
		}
		int id = Integer
				.valueOf(((DirectRTCamera) (mPlayWindow.getCamera(0)))
						.getLoginParam().getDeviceID());
		if (id == deviceID) {
			if (mPlayWindow.getPlayerStatus(0) != 0) {
				mPlayWindow.getWindow(0).showWaitProgress();
				mPlayWindow.playAsync(0);
			}
		} else {
		    boolean wasRecording = isRecording(0);
			mPlayWindow.removeCamera(0);
			if (mCallBack != null) {
			    mCallBack.onRemoveCamera(0, wasRecording);
			}
			playDoorDevice(deviceID, streamType);
		}
	}

	/**
	 * Screens smaller than 480x800 in either orientation lose 45 px of height in full mode. For
	 * example, a 320x480 display gives 320x275 and a 1080x1920 display gives 1080x1080; non-full
	 * mode fills the parent.
	 */
	@SuppressWarnings("deprecation")
	public void setPlayWindowLayout(boolean isFull) {
		if (mParent == null)
			return;
		Display display = mParent.getActivity().getWindowManager()
				.getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		int subH = 0;
		if ((w < 480 && h < 800) || (w < 800 && h < 480))
			subH = 45;
		RelativeLayout.LayoutParams layoutParam = null;
		if (isFull) {
			layoutParam = new RelativeLayout.LayoutParams(w, w - subH);
		} else {
			layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		mPlayWindowParent.setLayoutParams(layoutParam);
	}

	/**
	 * The device is looked up by ID and cast to DoorDevice, then played on cell 0, and freeze mode
	 * is cleared once playback is requested.
	 */
	public void playDoorDevice(int deviceID, int streamType) {
		DoorDevice device = (DoorDevice) DeviceManager.instance()
				.getDeviceByID(deviceID);
		DirectRTCamera camera = createVTOCamera(device, streamType);
		mPlayWindow.addCamera(0, camera);
		mPlayWindow.getWindow(0).showWaitProgress();
		mPlayWindow.playAsync(0);
		mPlayWindow.setFreezeMode(false);
	}

	/**
	 * Always uses channel 0, with login parameters taken from LoginModule for the device.
	 */
	public DirectRTCamera createVTOCamera(DoorDevice device, int streamType) {
		DirectRTCamera camera = new DirectRTCamera();
		camera.loginParam = LoginModule.instance().getLoginParam(device);
		camera.channel = 0;
		camera.streamType = streamType;
		return camera;
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////IWindowListener///////////////////////////////////////////////
	@Override
	public void notifyStop(int index) {
	}

	@Override
	public void onBadFile(int index) {
	}

	@Override
	public boolean onDirectionEvent(Direction direction) {
		return false;
	}

	@Override
	public void onEZoomBegin(int index) {
	}

	@Override
	public void onEZoomEnd(int index) {
	}

	@Override
	public void onEZooming(int index, float factor) {
	}

	@Override
	public boolean onEvent(EventType type, String serialID, String Content) {
		return false;
	}

	@Override
	public void onFileTime(int index, Time startTime, Time endTime) {
	}

	@Override
	public void onFrameLost(int index) {
	}

	@Override
	public void onLoginResult(int index, int errCode) {
	}

	@Override
	public void onMaximineWindowSize(int index, int dx, int dy) {
	}

	@Override
	public void onNetworkDisconnected(int index) {
	}

	@Override
	public void onNoMorePage(boolean isNext) {
	}

	@Override
	public void onPTZZoomBegin(int index) {
	}

	@Override
	public void onPTZZoomEnd(int index, ZoomType type) {
	}

	@Override
	public void onPTZZooming(int index, float factor) {
	}

	@Override
	public void onPageChange(int cur, int total, int result) {
	}

	@Override
	public void onPlayFinished(int index) {
	}

	@Override
	public void onPlayerTime(int index, Time time) {
	}

	@Override
	public void onReceiveData(int index, int bytes) {
	}

	@Override
	public void onResolutionChanged(int index, int w, int h, int fps) {
	}

	@Override
	public void onResumeWindowSize(int index, int dx, int dy) {
	}

	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {
	}

	@Override
	public void onSlideTimeEnd() {
	}

	@Override
	public void onSlideTimeStart() {
	}

	@Override
	public void onSlideTimeing(float value) {
	}

	@Override
	public void onSlippingBegin(Direction direction) {
	}

	@Override
	public void onSlippingEnd(Direction direction) {
	}

	@Override
	public void onSplitNumber(int count, int type, int wndIndex, int speen) {
	}

	@Override
	public void onStreamSpeed(int index, int speed) {
	}

	@Override
	public void onSurfaceChanged(CellWindow cellWindow, int index) {
	}

	@Override
	public void onSurfaceCreated(CellWindow cellWindow, int index) {
	}

	@Override
	public void onSwapCell(int srcIndex, int desIndex) {

	}

	@Override
	public void onTranslate(int index, float dX, float dy) {
	}

	@Override
	public boolean onTranslateBegin(int index) {
		return true;
	}

	@Override
	public boolean onTranslateEnd(int index) {
		return false;
	}

	@Override
	public boolean onWindowDBClick(int index, int mode) {
		// A scale above 1 means the image is zoomed in; at scale 1 the event is left unhandled by
		// returning false.
		float scale = this.mPlayWindow.getScale(index);
		// 双击还原已放大的图像
		if (scale > 1.0f) {
			this.mPlayWindow.setIdentity(index);
			return true;
		}
		return false;
	}

	@Override
	public boolean onWindowLongPressBegin(int index, Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressEnd(int index, Direction direction) {
		return false;
	}

	@Override
	public boolean onWindowLongPressed(int index) {
		return false;
	}

	@Override
	public boolean onWindowLongPressing(int index, Direction direction) {
		return false;
	}

	@Override
	public void onWindowSelected(int index) {
		if (mParent != null)
			mParent.onClickWindow();
	}

	@Override
	public void onWindowUnSelected(int index) {
	}

	/**
	 * Only the refresh control is handled: it shows the wait spinner and plays the cell again.
	 */
	@Override
	public void onControlClick(int index, ControlType type) {
		if (type == ControlType.Control_Reflash) {
			mPlayWindow.getWindow(index).showWaitProgress();
			mPlayWindow.playAsync(index);
		}
	}

	@Override
	public void onMoveWindowBegin(int index) {
		if (mParent != null) {
			mParent.onMoveWindowBegin(index);
		}
	}

	@Override
	public void onMovingWindow(int index, float dx, float dy) {
		if (mParent != null) {
			mParent.onMovingWindow(index, dx, dy);
		}

	}

	@Override
	public boolean onMoveWindowEnd(int index, float dx, float dy) {
		if (mParent != null) {
			mParent.onMoveWindowEnd(index, dx, dy);
		}
		return false;
	}

	/**
	 * Posts the replay-icon message when errorCode is 1 or flag is not 1. For example, flag 1 with
	 * errorCode 0 posts nothing, while flag 0 always posts.
	 */
	@Override
	public void onPlayerResult(int index, int flag, int errorCode) {
		if (errorCode == 1) {
			sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, index, 0);
		} else if(flag != 1) {
			sendMessage(mHandler, HANDLE_CMD_SHOWREPLAYICON, index, 0);
		}
	}

	/**
	 * Routed through mHandler so that the icon changes run on the handler's looper thread.
	 */
	@Override
	public void onStreamPlayed(int index) {
		sendMessage(mHandler, HANDLE_CMD_HIDEALLICON, index, 0);
	}

	@Override
	public void onRecordStop(int index, int reason) {
		if (mCallBack != null)
			mCallBack.onRecordStop(index, reason);
	}


	@Override
	public void onStreamStartRequest(int index) {
		showWaitIcon(index);
	}

	// /////////////////////////////////////消息处理///////////////////////////////////////////////////
	protected void sendMessage(Handler handler, int code, int arg1, int arg2) {
		Message msg = handler.obtainMessage();
		msg.what = code;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the manager
	 * reachable.
	 */
	public static class DoorHandle extends Handler {
		WeakReference<DoorPreviewManager> mMananger;

		DoorHandle(DoorPreviewManager aManager) {
			mMananger = new WeakReference<DoorPreviewManager>(aManager);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_CMD_SHOWREPLAYICON:
				// During a door call the stream is restarted with type 3 for the stored device
				// instead of waiting for the user to press replay.
				if (mDoorCallState) {
					mMananger.get().previewPlayByDeviceID(mDeviceID, 3);
				} else {
					mMananger.get().showReplayIcon(msg.arg1);
				}
				break;
			case HANDLE_CMD_HIDEALLICON:
				mMananger.get().hideAllCellIcon(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Call states 1 and 7 are both reported to the callback as a hang-up; every other state is
	 * ignored.
	 */
	@Override
	public void invoke(long arg0, NET_VTP_CALL_STATE_INFO state) {
		// 对讲呼叫状态回调
		if ((state.emCallState == 1 || state.emCallState == 7)) {
			if (mCallBack != null) {
				mCallBack.vtoHangUp();
			}
		}
	}

	/**
	 * Returns true for the two commands it handles and false for the rest; command 12291 is
	 * reported as a hang-up and 12299 as an auto-talk failure with its login ID.
	 */
	@Override
	public boolean invoke(int lCommand, long lLoginID, Object pBuf,String szGUID,
			int nGUIDLen) {
		if (lCommand == 12291) {
			if (mCallBack != null) {
				mCallBack.vtoHangUp();
			}
			return true;
		}else if(lCommand == 12299){
			if (mCallBack != null) {
				mCallBack.onAutoTalkFalid(lLoginID);
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs on the Timer's own background thread, so onStartFlashBtn is called off the main thread.
	 */
	public class FreshTimerTask extends TimerTask {
		private int taskID;
		public FreshTimerTask(int id){
			taskID = id;
		}
		@Override
		public void run() {
			if(mCallBack!=null){
				mCallBack.onStartFlashBtn(taskID);
			}
		}
	}

	/**
	 * Stops any earlier timer first so that only one runs, then fires immediately and every 1000
	 * ms with RECORDREFRESH as the task ID.
	 */
	public void startFlashRecordBtn(){
		stopFlashRecordBtn();
		mRecordTimer = new Timer();
		mRecordTimerTask = new FreshTimerTask(RECORDREFRESH);
		mRecordTimer.scheduleAtFixedRate(mRecordTimerTask, 0, 1000);
	}

	/**
	 * Cancels both the task and the timer and nulls them, so calling it with nothing running does
	 * nothing.
	 */
	public void stopFlashRecordBtn(){
		if(mRecordTimerTask!=null){
			mRecordTimerTask.cancel();
			mRecordTimerTask = null;
		}
		if(mRecordTimer!=null){
			mRecordTimer.cancel();
			mRecordTimer = null;
		}
	}
}
