/*
 * Plays one local recorded file in a single play window. The path comes from the "fileName" extra,
 * or else from the intent's data URI, where only ".dav" paths are played. FilePlayManager is the
 * window and player listener and reports back through this activity's callbacks. Those callbacks
 * carry the start result, the file's time range, the current player time and the finish, and they
 * drive the seek bar, the time labels and the play/pause icon. Start results go through mHandler
 * (102 success, 103 failure) so playSuccess/playFaild run on the main thread. Dragging the seek
 * bar shows a popup time and seeks on release.
 */
package com.mm.android.direct.localfile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

// 本地文件播放

public class DoorFilePlayBackActivity extends BaseActivity implements
		View.OnClickListener, FilePlayCallback,
		DVRSeekBar.OnDVRSeekBarChangeListener {
	/**
	 * Passed as the cell index to setUIControlMode and hideToolbarBitRateText; the window holds
	 * only cell 0.
	 */
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mRootView;
	private ImageView mFlowView;
	private ImageView mMenuCamera;
	private ImageView mPlayPauseView;
	private TextView mPopTimeText;

	private PopupWindow mPopupWindow;

	private DVRSeekBar mSeekBar;
	private TextView mStartTimeView;
	private TextView mEndTimeView;

	/**
	 * Set only by onFileTime. Until both are set, the seek-bar listeners return at once and
	 * onPlayerTime ignores times. Seek-bar progress counts seconds from mBegineTime.
	 */
	private Time mBegineTime;
	private Time mEndTime;

	/**
	 * Stays 0 in this class; it is passed unchanged to capture.
	 */
	private int mCaptureMode = 0;
	private FilePlayManager mManager;

	/**
	 * Popup geometry: mPopWindowY is recomputed on each touch start. mPopWidth == 0 means the
	 * drawables have not been measured yet. mThumbWidth starts at 40 and is replaced on the first
	 * drag.
	 */
	private int mPopWindowY = 0;
	private int mPopWidth = 0;
	private int mThumbWidth = 40;
	/**
	 * Screen x/y of the seek bar, filled by getLocationOnScreen in onStartTrackingTouch and reused
	 * while dragging.
	 */
	private int[] mLocation = new int[2];
	/**
	 * True between touch start and stop, so onPlayerTime does not move the bar under the finger.
	 */
	private boolean mIsTouchSeekBar = false;
	/**
	 * mToolBarText is the title from the "name" extra or the file name. mToolBarDeviceName holds
	 * the last string posted through mHandler (the title or an error text) and is restored on the
	 * toolbar when playback finishes.
	 */
	private String mToolBarText;
	private String mToolBarDeviceName;
	private String mFilePath;
	private PlayWindow mPlayWindow;
	/**
	 * Shared by exit and onDestroy so the window is stopped and the manager uninitialized once on
	 * those paths.
	 */
	private boolean mIsReleased = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The static flag is cleared before setContentView inflates the PlayWindow.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UIUtility.checkInit(this);
		setContentView(R.layout.door_file_playback);
		// Order matters: initData creates mManager before initPlayWindow hands it to the window as
		// listener, and startPlay needs both.
		initData();
		initViewElement();
		startPlay();
	}

	@Override
	protected void onDestroy() {
		// exit already sets mIsReleased, so leaving by back or title button does not stop or
		// unInit a second time here.
		if (!mIsReleased) {
			mIsReleased = true;
			if (mPlayWindow != null) {
				mPlayWindow.stop(0);
				mPlayWindow.setWindowListener(null);
			}
			if (mManager != null) {
				mManager.unInit();
			}
		}
		// The seek bar is released on every destroy, whether or not the player was released.
		if (mSeekBar != null) {
			mSeekBar.unInit();
			mSeekBar = null;
		}
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through exit, and returning true skips the default handling.
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initData() {
		mManager = new FilePlayManager();
		// Same "door/" folder that the door image and video fragments return from getFilePath.
		mManager.setKeyPath("door/");
		mManager.setCallBack(this);
		MusicTool mtool = new MusicTool(this);
		// The capture sound is loaded into slot 0 and handed to the manager for snapshots.
		mtool.SetRes(0, R.raw.capture);
		mManager.setCaptureMusicTool(mtool);
		// 传递标题,及其需要播放的数据
		mFilePath = getIntent().getStringExtra("fileName");
		mToolBarText = getIntent().getStringExtra("name");

	}

	private void initViewElement() {
		initTitle();
		initPlayWindow();
		initMenu();
		initControlPanel();
		setPlayWindowLayout();
		setConfiguration();
	}

	private void initTitle() {
		mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
		mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		ImageView leftMenu = (ImageView) findViewById(R.id.title_left_image);
		leftMenu.setBackgroundResource(R.drawable.title_btn_back);
		leftMenu.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(getResources().getStringArray(R.array.push_display_type)[0]);
	}

	private void initPlayWindow() {
		mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
		// One-by-one grid; cell 0 is selected, and the manager receives both window and player
		// events.
		mPlayWindow.init(1, 1, 0);
		mPlayWindow.setWindowListener(mManager);
		mPlayWindow.setPlayerEventListener(mManager);
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(TOOLBAR_EPTZ_INDEX, 1);
		mPlayWindow.hideToolbarBitRateText(TOOLBAR_EPTZ_INDEX);
		mManager.setPlayWindow(mPlayWindow);
		mManager.setType(1);
	}

	private void initMenu() {
		mMenuCamera = (ImageView) findViewById(R.id.menu_capture);
		mMenuCamera.setOnClickListener(this);
	}

	private void initControlPanel() {
		mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
		mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);
		mPlayPauseView = (ImageView) findViewById(R.id.menu_play);
		mPlayPauseView.setOnClickListener(this);

		mFlowView = (ImageView) findViewById(R.id.menu_slow);
		mFlowView.setOnClickListener(this);

		// Built once and reused for every drag; onProgressChanged only moves it and changes its
		// text.
		mPopTimeText = new TextView(getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);

		mPopupWindow = new PopupWindow(mPopTimeText,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
	}

	private void setConfiguration() {
		/** 默认清除全屏模式 */
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setPlayWindowLayout();
	}

	@SuppressWarnings("deprecation")
	private void setPlayWindowLayout() {
		// Square window: width x width, less 60 px on small screens. For example, 320x480 passes
		// the first test, giving 320x260, while 720x1280 gives 720x720.
		Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		int dispWidth = display.getWidth();
		int dispHeight = display.getHeight();
		int viewHeight = 0;
		if ((dispWidth < 480 && dispHeight < 800)
				|| (dispWidth < 800 && dispHeight < 480)) {
			viewHeight = 60;
		}
		RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(dispWidth,
				dispWidth - viewHeight);
		mPlayWindow.setLayoutParams(layoutPar);
	}

	protected void startPlay() {
		// nRet stays -1 when the data path is not ".dav", so after the toast the failure branch
		// posts ErrorHelper's text for -1.
		int nRet = -1;
		if (mFilePath != null) {
			nRet = mManager.playFile(mFilePath);
		} else {

			String filePath = getIntent().getData().getPath();
			if (filePath.endsWith(".dav")) {
				// For "/sdcard/rec/door1.dav" the title becomes "door1".
				mToolBarText = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
				nRet = mManager.playFile(filePath);
			} else {
				Toast toast = Toast.makeText(this,
						R.string.davplayer_notice, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// A missing title becomes "" before it is posted to the toolbar.
		mToolBarText = mToolBarText == null ? "" : mToolBarText;
		// 1 is the success code from playFile, as it is for errno in onPlayerResult.
		if (nRet == 1) {
			postHandle(0, mToolBarText, 102);
		} else {
			String errString = ErrorHelper.getError(nRet, this);
			postHandle(0, errString, 103);
		}

	}

	private void updatePlayBtn(int widnowindex) {
		// Player status 0 shows the door stop drawable; any other status shows the play drawable.
		if (mPlayWindow.getPlayerStatus(widnowindex) == 0) {
			mPlayPauseView
					.setBackgroundResource(R.drawable.door_palyback_body_stop_h);
		} else
			mPlayPauseView
					.setBackgroundResource(R.drawable.playback_play_s);
	}

	/**
	 * Same mapping for status codes pushed by onPlayStatusChanged: 0 shows stop, 1 to 4 show play,
	 * and other codes leave the icon unchanged.
	 */
	private void updatePlayBtnAsync(int code) {
		switch (code) {
		case 0:
			mPlayPauseView
					.setBackgroundResource(R.drawable.door_palyback_body_stop_h);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayPauseView
					.setBackgroundResource(R.drawable.playback_play_s);
			break;

		default:
			break;
		}
	}

	private void updateTime(final Time start, final Time end) {
		final long startTime = start.toSeconds();
		final long endTime = end.toSeconds();
		// The bar range is the file length in seconds. For example, 10:00:00 to 10:05:30 gives max
		// 330, and progress is then reset to 0 on the UI thread.
		long max = endTime - startTime;
		final String sTime = start.toShortString();
		final String eTime = end.toShortString();
		mSeekBar.setMax(max);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setDVR(false);
				mSeekBar.setProgress(0);
				mStartTimeView.setText(sTime);
				mEndTimeView.setText(eTime);
				mSeekBar.invalidate();
			}
		});

	}

	private void resetSeekBar() {

		// Rewinds and clears the bar but keeps the time labels, unlike clearSeekBar, which also
		// zeroes both labels.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setProgress(0);
				mSeekBar.clear();
			}
		});

	}

	private void clearSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.clear();
				mStartTimeView.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mSeekBar.invalidate();
			}
		});
	}

	private void updateProgress(final Time time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Progress is the number of seconds since the file start. A player time of
				// 10:01:15 with start 10:00:00 gives 75. A single clip rect from 0 to 75 marks the
				// played part.
				int progress = (int) (time.toSeconds() - mBegineTime
						.toSeconds());
				ArrayList<ClipRect> list = new ArrayList<ClipRect>();
				list.add(new ClipRect(0, progress));
				mSeekBar.setClipRects(list);
				mSeekBar.setProgress(progress);
			}
		});
	}

	private void exit() {
		// Order: stop the window, detach its listener, clear the bar, unInit the manager, then
		// mark released so onDestroy skips the same work.
		mPlayWindow.stop(0);
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		clearSeekBar();
		mManager.unInit();
		mIsReleased = true;
		finish();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages still queued after exit or finish are dropped.
			if (isFinishing())
				return;
			switch (msg.what) {
			case 102:
				// 播放成功
				int suwindowid = msg.arg1;
				String suTitle = (String) msg.obj;
				mManager.playSuccess(suwindowid, suTitle);
				updatePlayBtn(suwindowid);
				mToolBarDeviceName = suTitle;
				break;
			case 103:
				// 播放失败
				int fawindowid = msg.arg1;
				String faTitle = (String) msg.obj;
				mManager.playFaild(fawindowid, faTitle);
				clearSeekBar();
				mToolBarDeviceName = faTitle;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * what carries the result code (102/103), arg1 the window and obj the title or error text.
	 */
	private void postHandle(int windowId, String title, int arg1) {
		Message msg = mHandler.obtainMessage();
		msg.what = arg1;
		msg.arg1 = windowId;
		msg.obj = title;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.menu_capture:
			// Rapid repeat taps are ignored so a single press yields one snapshot.
			if (UIUtility.isFastDoubleClick()) {
				return;
			}
			mManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_play:
			mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.menu_slow:
			// The current toolbar title is passed along with the speed change.
			mManager.setSpeedEX(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
			break;
		default:
			break;
		}

	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
		if (mBegineTime == null)
			return;

		// Popup x = touch x + bar screen x - mThumbWidth, then shifted by mPopWidth/2. With x=100,
		// bar x=20, mThumbWidth=40 and mPopWidth=30, the popup sits at 95.
		int popWindowX = (int) x + mLocation[0] - mThumbWidth;
		long Count = (long) seekBar.getProgress();
		// The absolute time shown is the file start plus the progress in seconds.
		long time = mBegineTime.toSeconds() + Count;

		String popTime = new Time(time).toShortString();
		mPopTimeText.setText(popTime);

		// A size of -1, -1 keeps the popup's current width and height.
		mPopupWindow.update(popWindowX + mPopWidth / 2, mPopWindowY, -1, -1);
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
		if (mBegineTime == null)
			return;

		mIsTouchSeekBar = true;
		// mThumbWidth becomes half the popup background's intrinsic width, and mPopWidth the thumb
		// drawable's width. Both are measured only on the first drag.
		if (mPopWidth == 0) {
			mThumbWidth = getResources()
					.getDrawable(R.drawable.playback_body_timebg_n)
					.getIntrinsicWidth() / 2;
			mPopWidth = getResources().getDrawable(R.drawable.thumb)
					.getIntrinsicWidth();
		}

		seekBar.getLocationOnScreen(mLocation);
		int popWindowX = (int) x + mLocation[0] - mThumbWidth;
		// The popup sits above the bar: bar top minus 26 minus mPopWidth.
		mPopWindowY = mLocation[1] - 26 - mPopWidth;

		mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP,
				(int) (popWindowX + mPopWidth / 2), mPopWindowY);

	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		if (mBegineTime == null)
			return;

		long Count = (long) seekBar.getProgress();

		long time = mBegineTime.toSeconds() + Count;
		// Seeks window 0 to start seconds + progress, then re-enables progress updates and hides
		// the popup.
		mManager.seek(0, time);
		mIsTouchSeekBar = false;
		mPopupWindow.dismiss();
	}

	@Override
	public void onPlayerResult(int windowIndex, int errno, int type) {
		FileCamera mCamera = (FileCamera) mPlayWindow
				.getCamera(windowIndex);
		// No camera in the window counts as failure, whatever errno says.
		if (mCamera == null) {
			// 播放失败，提示
			String error = ErrorHelper.getError(errno, this);
			postHandle(windowIndex, error, 103);
			return;
		}
		if (errno == 1) {
			// Only errno 1 with type 0 posts success; other types with errno 1 are ignored.
			switch (type) {
			case 0:
				postHandle(windowIndex, mToolBarText, 102);

				break;

			default:
				break;
			}
		} else {
			// 播放失败，提示
			String error = ErrorHelper.getError(errno, this);
			postHandle(windowIndex, error, 103);
		}
	}

	@Override
	public void onSnapResult(boolean isSuc, int errno) {
		// Only a failed snapshot is reported, as a toast of errno.
		if (!isSuc)
			showToast(errno);
	}

	@Override
	public void onPlayStatusChanged(int windwo, int status) {
		updatePlayBtnAsync(status);
	}

	/**
	 * The callbacks with empty bodies accept the event and do nothing.
	 */
	@Override
	public void notifyFishBtn(boolean isShow) {

	}

	@Override
	public void onWindowSelected(int windowID) {

	}

	@Override
	public void onStreamStartRequest(int windowID) {

	}

	@Override
	public void onStreamPlayed(int windowID) {

	}

	@Override
	public void onMovingWindow(int windowID, float x, float y) {

	}

	@Override
	public void onMoveWindowBegin(int windowID) {

	}

	@Override
	public boolean onMoveWindowEnd(int windowID, float x, float y) {

		return false;
	}

	@Override
	public void onOpenDeviceList(int windID) {

	}

	@Override
	public void onQueryReordFaild(int windowIndex, int errorId) {

	}

	@Override
	public void onSelectWinIndexChange(int newWindex, int oldWindex) {

	}

	@Override
	public void onReflash(int paramInt) {

	}

	@Override
	public void onClearTimeBar(int winIndex) {
		clearSeekBar();
	}

	@Override
	public void onPlayerTime(int arg0, Time arg1) {
		// Times are ignored until the file range is known and while the user drags.
		if (mBegineTime != null && mEndTime != null) {
			if (mIsTouchSeekBar)
				return;
			updateProgress(arg1);
		}
	}

	@Override
	public void onPlayFinished(final int winIndex) {
		if (isFinishing())
			return;
		// The bar is rewound, then on the UI thread the render is hidden, speed resets to 1.0, the
		// toolbar flash stops, the button is refreshed, the window switches to the replay icon and
		// the last title is restored.
		resetSeekBar();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPlayWindow.hidePlayRander(0);
				mManager.upDateSpeedIcon(winIndex, 2, 1.0f);
				mPlayWindow.stopToolbarBtnFlash(winIndex, 0,
						IWindowComponent.FlashMode.Normal);
				updatePlayBtn(winIndex);
				mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY,0,null);
				if (mToolBarDeviceName != null)
					mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(), mToolBarDeviceName);
			}
		});

	}

	@Override
	public void onAudioChange(boolean isopen) {

	}

	@Override
	public void onFileTime(int windowIndex, Time firstTime, Time lastTime) {
		// Storing the range here enables the seek and progress code that checks mBegineTime and
		// mEndTime.
		mBegineTime = firstTime;
		mEndTime = lastTime;
		updateTime(firstTime, lastTime);
	}

	@Override
	public void onDisConnect(String did, int chn, int errno) {

	}

	@Override
	public void onPageChange(int nCurPageIndex, int nTotal, int nPageCount) {

	}

	@Override
	public void onRecordResult(int winIndex, boolean isRecord, int errId) {

	}

	@Override
	public void onRecordStop(int winIndex, int errId) {

	}
}
