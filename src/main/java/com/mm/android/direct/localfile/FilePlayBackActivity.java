/*
 * Plays one local recorded file in a single play-window cell, handing playback to FilePlayManager
 * and taking its results back through the FilePlayCallback and seek-bar listener methods. onCreate
 * reads the intent, builds the views, then calls startPlay. startPlay posts message 102 or 103 to
 * mHandler, which runs playSuccess or playFaild on the main thread. onFileTime fixes the seek-bar
 * range, onPlayerTime moves the bar unless the user is dragging it, and releasing a drag seeks the
 * file. Every control exists twice, once for portrait and once for landscape, and both copies are
 * kept in step. In landscape, a background thread hides the overlay menu after five idle seconds.
 */
package com.mm.android.direct.localfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import java.util.List;

public class FilePlayBackActivity extends BaseActivity implements View.OnClickListener, FilePlayCallback, DVRSeekBar.OnDVRSeekBarChangeListener {
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	/**
	 * Message code that mHandler turns into the slide-out animation of the landscape menu; it is
	 * kept apart from 102 (play succeeded) and 103 (play failed).
	 */
	private static final int HIDECONTROLBAR = 200;
	private FilePlayManager mManager;
	private String mFilePath;
	private PlayWindow mPlayWindow;
	/**
	 * Read from the "dss_config" preferences in initData and passed unchanged to mManager.capture.
	 */
	private int mCaptureMode = 0;// 抓图模式
	/**
	 * Popup position and sizes. mPopWindowY is computed when a drag starts and reused while it
	 * moves; mPopWidth stays 0 until the first drag measures the drawables.
	 */
	private int mPopWindowY = 0;
	private int mPopWidth = 0;
	private int mThumbWidth = 40;
	private DVRSeekBar mSeekBar, mSeekBarHor;
	private RelativeLayout mSeekBarPanel, mTitleLayout, mRootView, mFilePlaybackHor;
	private TextView mStartTimeView, mCurrentTimeView, mEndTimeView, mStartTimeViewHor,
			mEndTimeViewHor, mCurrentTimeViewHor;
	private ImageView mPlayPauseView, mPlayPauseViewHor;
	private ImageView mFastView, mFastViewHor;
	private ImageView mFlowView, mFlowViewHor;
	private ImageView mFrameView, mFrameViewHor;
	private RelativeLayout mTwoMenuHor;
	/**
	 * Set by onFileTime and null before then; the seek handlers and onPlayerTime return early
	 * while they are null.
	 */
	private Time mBegineTime, mEndTime;
	private String mToolBarText;
	/**
	 * Written only by the first 102 or 103 message, then passed to speed changes, frame steps and
	 * the finish handler.
	 */
	private String mToolBarDeviceName;
	private PopupWindow mPopupWindow;
	private TextView mPopTimeText;
	private ImageView mMenuSound, mMenuCamera, mMenuSoundHor, mMenuCameraHor, mMenuFishEye,
			mMenuFishEyeHor;
	/**
	 * Idle seconds counted by HideControlBarThread; the menu slides out when the count reaches 5,
	 * and touches or clicks reset it to 0.
	 */
	private int mShowSecond = 0;
	private int[] mLocation = new int[2];
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch, so onPlayerTime does not move the
	 * thumb under the user's finger.
	 */
	private boolean mIsTouchSeekBar = false;
	private LinearLayout mMenuLayut;
	private Animation mAnimation;
    private boolean mIsPortrait = true; // 是否是竖屏
    /**
     * Volatile because the hide thread reads it in its loop while the main thread writes it.
     */
    private volatile boolean mIsHideBar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PlayWindow.isDoorMode is static and so shared by every PlayWindow; it is cleared before
		// any view is inflated.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UIUtility.checkInit(this);
		setContentView(R.layout.file_playback);
		// Order matters: initData creates mManager, initViewElement registers it with the play
		// window, and startPlay needs both.
		initData();
		initViewElement();
		startPlay();
	}
	
	@Override
    protected void onDestroy() {
        // Releases both seek bars and detaches mManager from the play window, so no window events
        // reach the manager during teardown.
        if (mSeekBar != null) {
            mSeekBar.unInit();
            mSeekBar = null;
        }

        if (mSeekBarHor != null) {
            mSeekBarHor.unInit();
            mSeekBarHor = null;
        }

        if (mPlayWindow != null) {
            mPlayWindow.setWindowListener(null);
        }
        mIsHideBar = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exit, which detaches the listener and clears the bar before finish,
        // rather than through the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Fish-eye mode and the hide timer are stopped before mIsPortrait changes, so stopHide
        // still sees the old orientation and acts only if the screen was in landscape. An
        // orientation that is neither landscape nor portrait leaves mIsPortrait as it was.
        mManager.exitFishMode(false);
        this.stopHide();
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mIsPortrait = true;
        }
        setConfiguration();
    }

    private void initData() {
		this.mManager = new FilePlayManager();
		this.mManager.setCallBack(this);
		this.mCaptureMode = this.getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("captureMode", 0);
		MusicTool musicTool = new MusicTool(this);
		musicTool.SetRes(0, R.raw.capture);
		this.mManager.setCaptureMusicTool(musicTool);
		// Alarm-box files use the "alarmbox/" key path in the manager.
		boolean alarmbox = this.getIntent().getBooleanExtra("isAlarmbox", false);
		if (alarmbox) {
			mManager.setKeyPath("alarmbox/");
		}
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int mWidth = display.getWidth();
		int mHeight = display.getHeight();
		// A square display counts as portrait.
		if (mWidth <= mHeight) {
			this.mIsPortrait = true;
		} else {
			this.mIsPortrait = false;
		}
		// Null when the activity is opened by tapping a video file in the system; startPlay then
		// takes the path from the intent data.
		this.mFilePath = this.getIntent().getStringExtra("fileName");
		this.mToolBarText = this.getIntent().getStringExtra("name");
		// When the slide-out animation ends in landscape, the menu is hidden and the hide timer is
		// stopped, so a new tap starts it again.
		mAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_top_to_bottom);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					mTwoMenuHor.setVisibility(View.GONE);
					stopHide();
				}
			}
		});
	}

	private void initViewElement() {
		this.initTitle();
		this.initPlayWindow();
		this.initMenu();
		this.initControlPanel();
		this.setPlayWindowLayout();
		this.setConfiguration();
	}

	private void initTitle() {
		mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
		mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		ImageView titleLeftImageView = (ImageView) findViewById(R.id.title_left_image);
		titleLeftImageView.setBackgroundResource(R.drawable.title_btn_back);
		titleLeftImageView.setOnClickListener(this);
		TextView titleCenterTextView = (TextView) findViewById(R.id.title_center);
		// The title shows the first entry of the push_display_type string array.
		titleCenterTextView.setText(this.getResources().getStringArray(R.array.push_display_type)[0]);
	}

	private void initPlayWindow() {
		this.mPlayWindow = (PlayWindow) this.findViewById(R.id.playwindow);
		// One cell only; mManager serves as both window listener and player event listener. Cell 0
		// is selected, and the button handlers reach it through getSelectedWindowIndex.
		this.mPlayWindow.init(1, 1, 0);
		this.mPlayWindow.setWindowListener(mManager);
		this.mPlayWindow.setPlayerEventListener(mManager);
		this.mPlayWindow.setCellSelected(0);
		this.mPlayWindow.setUIControlMode(0, 1);
		this.mPlayWindow.hideToolbarBitRateText(0);
		this.mManager.setPlayWindow(mPlayWindow);
		this.mManager.setType(1);
	}

	private void initMenu() {
		mMenuLayut = (LinearLayout) this.findViewById(R.id.file_playBack_menu);
		mMenuSound = (ImageView) this.findViewById(R.id.file_hor_menusound);
		mMenuSound.setOnClickListener(this);
		mMenuCamera = (ImageView) this.findViewById(R.id.file_hor_menucamera);
		mMenuCamera.setOnClickListener(this);
		mMenuFishEye = (ImageView) this.findViewById(R.id.file_hor_menufisheye);
		mMenuFishEye.setOnClickListener(this);
		mTwoMenuHor = (RelativeLayout) this.findViewById(R.id.playback_twomenu_hor);
		mMenuSoundHor = (ImageView) this.findViewById(R.id.file_playback_menusound_hor);
		mMenuSoundHor.setOnClickListener(this);
		mMenuCameraHor = (ImageView) this.findViewById(R.id.file_playback_menucamera_hor);
		mMenuCameraHor.setOnClickListener(this);
		mMenuFishEyeHor = (ImageView) this.findViewById(R.id.file_playBackFishEye_hor);
		mMenuFishEyeHor.setOnClickListener(this);
	}

	private void initControlPanel() {
		// 进度条
		mSeekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);
		mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(FilePlayBackActivity.this);

		// 时间
		mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
		mCurrentTimeView = (TextView) findViewById(R.id.file_playBack_currentTime);
		mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);

		mPlayPauseView = (ImageView) findViewById(R.id.file_playback_play);
		mPlayPauseView.setOnClickListener(this);
		mFlowView = (ImageView) findViewById(R.id.file_playback_slow);
		mFlowView.setOnClickListener(this);
		mFastView = (ImageView) findViewById(R.id.file_playback_fast);
		mFastView.setOnClickListener(this);
		mFrameView = (ImageView) findViewById(R.id.file_playback_frame);
		mFrameView.setOnClickListener(this);

		mFilePlaybackHor = (RelativeLayout) this.findViewById(R.id.file_playback_hor);
		mSeekBarHor = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(FilePlayBackActivity.this);

		mStartTimeViewHor = (TextView) this.findViewById(R.id.file_playBackStartTime_hor);
		mEndTimeViewHor = (TextView) this.findViewById(R.id.file_playBackEndTime_hor);
		mCurrentTimeViewHor = (TextView) this.findViewById(R.id.file_playBackCurrentTime_hor);

		mPlayPauseViewHor = (ImageView) this.findViewById(R.id.file_playBackPlay_hor);
		mPlayPauseViewHor.setOnClickListener(this);
		mFrameViewHor = (ImageView) this.findViewById(R.id.file_playBackframe_hor);
		mFrameViewHor.setOnClickListener(this);
		mFastViewHor = (ImageView) this.findViewById(R.id.file_playBackfast_hor);
		mFastViewHor.setOnClickListener(this);
		mFlowViewHor = (ImageView) this.findViewById(R.id.file_playBackslow_hor);
		mFlowViewHor.setOnClickListener(this);
		// Time label shown in the popup while dragging the seek bar; the bottom padding of 20
		// keeps the text off the bubble's lower edge.
		this.mPopTimeText = new TextView(this.getApplicationContext());
		this.mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);

		mPopupWindow = new PopupWindow(mPopTimeText, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);

	}

	/**
	 * Landscape turns on full screen and portrait turns it off; the layout is then sized and the
	 * matching set of controls is shown.
	 */
	private void setConfiguration() {
		if (this.mIsPortrait) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
		this.setPlayWindowLayout();
		this.getSeekBarAndMenuLayout();
	}

	private void setPlayWindowLayout() {
		if (this.mIsPortrait) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		final int width = display.getWidth();
		final int height = display.getHeight();
		int a = 0;
		// Screens under 480x800 in either orientation lose 60 px of window height in portrait. For
		// example, 320x480 gives a 320x260 window, while 480x854 gives a square 480x480 window.
		if ((width < 480 && height < 800) || (width < 800 && height < 480)) {
			a = 60;
		}
		// In portrait the height follows the width, so the window is square minus the small-screen
		// cut; in landscape it fills the display height.
		int windowHeight = this.mIsPortrait ? (width - a) : height;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, windowHeight);
		mPlayWindow.setLayoutParams(param);
	}

	private void getSeekBarAndMenuLayout() {
		// Portrait shows the menu row and the lower seek panel; landscape hides them and shows the
		// overlay panel.
		if (this.mIsPortrait) {
			this.getHeightScreen();
		} else {
			this.getWidthScreen();
		}
	}

	private void getWidthScreen() {
		this.mMenuLayut.setVisibility(View.GONE);
		this.mSeekBarPanel.setVisibility(View.GONE);
		this.mFilePlaybackHor.setVisibility(View.VISIBLE);
	}

	private void getHeightScreen() {
		this.mMenuLayut.setVisibility(View.VISIBLE);
		this.mSeekBarPanel.setVisibility(View.VISIBLE);
		this.mFilePlaybackHor.setVisibility(View.GONE);
	}

	/**
	 * A result of 1 posts 102 with the toolbar text; any other result posts 103 with ErrorHelper's
	 * text. A non-.dav path only shows a toast and leaves result at -1, so the 103 branch still
	 * runs.
	 */
	protected void startPlay() {
		int result = -1;
		if (this.mFilePath != null) {
			result = this.mManager.playFile(this.mFilePath);
		} else {
			// 即从系统中，直接点击视频文件启动
			String path = this.getIntent().getData().getPath();
			if (path.endsWith(".dav")) {
				int start = path.lastIndexOf("/");
				int end = path.lastIndexOf(".");
				// Takes the file name without folder or extension, for example
				// "/sdcard/rec/cam1.dav" becomes "cam1".
				this.mToolBarText = path.substring(start + 1, end);
				result = this.mManager.playFile(path);
			} else {
				Toast toast = Toast.makeText(this, R.string.davplayer_notice, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		// The text is replaced by "" so the 102 message from this path never carries null; only
		// onPlayerResult posts 102 with a null name.
		if (this.mToolBarText == null) {
			this.mToolBarText = "";
		}
		if (result == 1) {
			this.postHandle(0, this.mToolBarText, 102);
		} else {
			String error = ErrorHelper.getError(result, this);
			this.postHandle(0, error, 103);
		}
	}

	private void updatePlayBtn(int cell) {
		// Status 0 shows the pause icon, meaning the file is playing; any other status shows the
		// play icon.
		int screen = this.mPlayWindow.getPlayerStatus(cell);
		if (screen == 0) {
			mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
		} else {
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	private void updatePlayBtnAsync(int status) {
		// Statuses 1 to 4 show the play icon; any other value leaves both icons unchanged.
		switch (status) {
			case 0:
				mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
				mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				mPlayPauseView.setImageResource(R.drawable.playback_play_s);
				mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
				break;
		}
	}

	/**
	 * The seek-bar maximum is the file length in seconds, and all progress values are offsets from
	 * begin. For example, 10:00:00 to 10:05:30 gives a maximum of 330.
	 */
	private void updateTime(Time begin, Time end) {
		long start = begin.toSeconds();
		long endSeconds = end.toSeconds();
		final long endMaxSeconds = endSeconds - start;
		final String beginShort = begin.toShortString();
		final String finalEnd = end.toShortString();
		this.mSeekBar.setMax(endMaxSeconds);
		this.mSeekBarHor.setMax(endMaxSeconds);
		// The maximum is set on the calling thread; the labels and progress reset run on the UI
		// thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setDVR(false);
				mSeekBarHor.setDVR(false);
				mSeekBar.setProgress(0);
				mSeekBarHor.setProgress(0);
				mStartTimeView.setText(beginShort);
				mStartTimeViewHor.setText(beginShort);
				mEndTimeView.setText(finalEnd);
				mEndTimeViewHor.setText(finalEnd);
				mCurrentTimeView.setText(beginShort);
				mCurrentTimeViewHor.setText(beginShort);
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}

	/**
	 * Zeroes and clears both bars but keeps the time labels, unlike clearSeekBar, which also
	 * resets them to 00:00:00. Both post to mHandler, which was created on the main thread.
	 */
	private void resetSeekBar() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setProgress(0);
				mSeekBarHor.setProgress(0);
				mSeekBar.clear();
				mSeekBarHor.clear();
			}
		});
	}

	private void clearSeekBar() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSeekBar.clear();
				mSeekBarHor.clear();

				mStartTimeView.setText("00:00:00");
				mStartTimeViewHor.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mEndTimeViewHor.setText("00:00:00");
				mCurrentTimeView.setText("00:00:00");
				mCurrentTimeViewHor.setText("00:00:00");

				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}

	private void updateProgress(final Time time) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Offset from the file start. For example, begin 10:00:00 and time 10:01:15 give
				// 75, and the single ClipRect from 0 to 75 marks the played part.
				int progress = (int) (time.toSeconds() - mBegineTime.toSeconds());
				ArrayList<ClipRect> list = new ArrayList<ClipRect>();
				ClipRect rect = new ClipRect(0L, progress);
				list.add(rect);
				mSeekBar.setClipRects(list);
				mSeekBarHor.setClipRects(list);
				mSeekBar.setProgress(progress);
				mSeekBarHor.setProgress(progress);
				mCurrentTimeView.setText(time.toShortString());
				mCurrentTimeViewHor.setText(time.toShortString());
			}
		});
	}

	// 退出
	private void exit() {
		// Detaching first stops further window events while the bar is cleared and the activity
		// finishes.
		if(mPlayWindow!=null) {
			mPlayWindow.setWindowListener(null);
		}
		this.clearSeekBar();
		this.finish();
	}

	/**
	 * Codes are 102 (success) and 103 (failure); arg1 carries the cell and obj the name or error
	 * text.
	 */
	private void postHandle(int cell, String error, int handleWhat) {
		Message msg = this.mHandler.obtainMessage();
		msg.what = handleWhat;
		msg.arg1 = cell;
		msg.obj = error;
		this.mHandler.sendMessage(msg);
	}

	/**
	 * Messages from the callbacks and the hide thread are handled here on the main looper; all of
	 * them are dropped once the activity is finishing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 102:
					// 播放成功
					int oneCell = msg.arg1;
					String name = (String) msg.obj;
					// Null only for a 102 posted by onPlayerResult, so the name then comes from
					// the intent extra.
					if (name == null) { // 从本地播放的用这个
						name = getIntent().getStringExtra("name");
					}
					mManager.playSuccess(oneCell, name);
					updatePlayBtn(oneCell);

					// Only the first 102 or 103 message sets this. If a failure arrives first, the
					// file name is the toolbar name used by the speed, frame and finish
					// handlers.
					if (mToolBarDeviceName == null) {
						mToolBarDeviceName = name;
					}
					break;
				case 103:
					// 播放失败
					int otherCell = msg.arg1;
					String error = (String) msg.obj;
					// On failure the manager shows the error in the cell, and the bar and labels
					// are reset because no valid file range remains.
					mManager.playFaild(otherCell, error);
					clearSeekBar();

					if (mToolBarDeviceName == null) {
						mToolBarDeviceName = mToolBarText;
					}
					break;
				case HIDECONTROLBAR:
					// The orientation may have changed since the thread sent the message, so
					// portrait ignores it.
					if (!mIsPortrait) {
						mTwoMenuHor.startAnimation(FilePlayBackActivity.this.mAnimation);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Setting mHideThread to null breaks the running thread's `mHideThread == this` check, so it
	 * exits after its current sleep. Portrait does nothing.
	 */
	private void stopHide() {
		if (!this.mIsPortrait) {
			this.mIsHideBar = false;
			this.mShowSecond = 0;
			mTwoMenuHor.clearAnimation();
			mHideThread = null;
		}
	}

	/**
	 * Shows the landscape menu again and restarts the five-second count; it does not start a
	 * thread, so a stopped timer stays stopped.
	 */
	private void resetHide() {
		if (!this.mIsPortrait) {
			if (mTwoMenuHor.getVisibility() == View.GONE) {
				mTwoMenuHor.setVisibility(View.VISIBLE);
			}
			mAnimation.reset();
			this.mShowSecond = 0;
		}
	}

	private void startHide() {
		if (!this.mIsPortrait) {
			this.mShowSecond = 0;
			mIsHideBar = true;
			// A thread already running only has its count reset, so at most one counter runs
			// through this path.
			if (mHideThread == null) {
				mHideThread = new HideControlBarThread();
				mHideThread.start();
			}
		}
	}

	private class HideControlBarThread extends Thread {
		@Override
		public void run() {
			// Counts one second per pass and sends HIDECONTROLBAR only when the count reaches
			// exactly 5. It keeps counting past 5 without sending again until a reset sets the
			// count back to 0. An interrupt is printed and the loop goes on.
			while (mIsHideBar && mHideThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				if (mShowSecond == 5) {
					mHandler.sendEmptyMessage(HIDECONTROLBAR);
				}
			}
		}
	}

	/**
	 * Volatile so the loop's identity check sees the main thread replace or clear this field.
	 */
	private volatile HideControlBarThread mHideThread;
	
	private void showOrHideHorMenuAtSurfaceClick() {
		if (!this.mIsPortrait) {
			// A tap slides a visible menu out (the animation end hides it), or shows a hidden menu
			// and starts the idle countdown.
			if (mTwoMenuHor.getVisibility() == View.VISIBLE) {
				mTwoMenuHor.startAnimation(mAnimation);
			} else {
				mTwoMenuHor.setVisibility(View.VISIBLE);
				this.startHide();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Any click restarts the landscape idle countdown before the click is handled.
		resetHide();
		switch (view.getId()) {
			case R.id.title_left_image:
				this.exit();
				break;
			case R.id.file_hor_menusound:
			case R.id.file_playback_menusound_hor:
				mManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
				break;
			case R.id.file_playback_play:
			case R.id.file_playBackPlay_hor:
				mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
				break;
			case R.id.file_hor_menucamera:
			case R.id.file_playback_menucamera_hor:
				// A second tap in quick succession is ignored so one press takes only one
				// snapshot.
				if (UIUtility.isFastDoubleClick()) {
					break;
				}
				mManager.capture(this.mCaptureMode, mPlayWindow.getSelectedWindowIndex());
				break;
			case R.id.file_hor_menufisheye:
			case R.id.file_playBackFishEye_hor:
				mManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
				break;
			case R.id.file_playback_frame:
			case R.id.file_playBackframe_hor:
				mManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
				// Restores the device name on the toolbar after stepping a frame.
				mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(), mToolBarDeviceName);
				break;
			case R.id.file_playback_slow:
			case R.id.file_playBackslow_hor:
				mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
				break;
			case R.id.file_playback_fast:
			case R.id.file_playBackfast_hor:
				mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true, mToolBarDeviceName);
				break;
		}
	}
	
	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float lastTouchX, float lastTouchY) {
		// Dragging has no meaning until onFileTime has given the file range.
		if (this.mBegineTime == null) {
			return;
		}

		this.mIsTouchSeekBar = true;
		// The drawables are measured once, on the first drag: mThumbWidth becomes half the
		// time-bubble width and mPopWidth the thumb width.
		if (this.mPopWidth == 0) {
			this.mThumbWidth = this.getResources()
					.getDrawable(R.drawable.playback_body_timebg_n).getIntrinsicWidth() / 2;
			this.mPopWidth = this.getResources().getDrawable(
					R.drawable.thumb).getIntrinsicWidth();
		}
		this.stopHide();
		seekBar.getLocationOnScreen(this.mLocation);
		// Popup x is the touch x on screen minus mThumbWidth, shifted right by half of mPopWidth
		// when shown; y is 26 px plus mPopWidth above the bar's top.
		int x = ((int) lastTouchX) + this.mLocation[0] - this.mThumbWidth;
		this.mPopWindowY = this.mLocation[1] - 26 - this.mPopWidth;
		this.mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, x + mPopWidth
				/ 2, this.mPopWindowY);

	}

	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float lastTouchX, float lastTouchY) {
		if (this.mBegineTime == null) {
			return;
		}
		int x = ((int) lastTouchX) + this.mLocation[0] - this.mThumbWidth;
		long seekTime = (long) seekBar.getProgress();
		// The popup shows the absolute time: the file start plus the thumb offset in seconds.
		long progress = this.mBegineTime.toSeconds() + seekTime;
		String times = new Time(progress).toShortString();
		mPopTimeText.setText(times);
		// -1 keeps the current popup size
		this.mPopupWindow.update(x + this.mPopWidth / 2, this.mPopWindowY, -1, -1);
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		if (this.mBegineTime == null) {
			return;
		}
		long seekTime = (long) seekBar.getProgress();
		long progress = this.mBegineTime.toSeconds() + seekTime;
		// Seeks cell 0 to the absolute second, then resumes auto-hide and closes the popup.
		mManager.seek(0, progress);
		this.mIsTouchSeekBar = false;
		this.startHide();
		this.mPopupWindow.dismiss();
	}

	@Override
	public void onDisConnect(String errorMessage, int errorCode, int funtionType) {

	}

	@Override
	public void onSelectWinIndexChange(int newIndex, int oldIndex) {

	}

	@Override
	public void onQueryReordFaild(int errorCode, int index) {

	}

	@Override
	public void onRecordResult(int errorCode, boolean recode, int index) {

	}

	@Override
	public void onRecordStop(int index, int reason) {
	}

	@Override
	public void onOpenDeviceList(int index) {
	}

	@Override
	public void onPageChange(int oldPage, int newPage, int progress) {
	}

	@Override
	public void onMovingWindow(int index, float lastTouchX, float lastTouchY) {
	}

	@Override
	public void onMoveWindowBegin(int selectIndex) {
	}

	@Override
	public boolean onMoveWindowEnd(int selectIndex, float endMoveX, float endMoveY) {
		return false;
	}

	@Override
	public void onPlayerResult(int cell, int errorCode, int funtionType) {
		// A cell without a FileCamera is reported as a failure. A code of 1 counts as success only
		// for function type 0; success for any other type posts nothing.
		FileCamera fileCamera = (FileCamera) this.mPlayWindow.getCamera(cell);
		if (fileCamera == null) {
			String error = ErrorHelper.getError(errorCode, this);
			this.postHandle(cell, error, 103);
			return;
		}
		if (errorCode == 1) {
			if (funtionType == 0) {
				this.postHandle(cell, null, 102);
			}
		} else {
			String error = ErrorHelper.getError(errorCode, this);
			this.postHandle(cell, error, 103);
		}
	}

	@Override
	public void onSnapResult(boolean snapSuccess, int oneCell) {
		// Only failed snapshots show a toast here.
		if (!snapSuccess) {
			this.showToast(oneCell);
		}
	}

	@Override
	public void onReflash(int selectIndex) {
		// Replays the file in the given cell.
		mPlayWindow.playAsync(selectIndex);
	}

	@Override
	public void onAudioChange(boolean isClose) {
		if (isClose) {
			mMenuSound.setImageResource(R.drawable.liveperview_soundon_s);
			mMenuSoundHor.setSelected(true);
		} else {
			mMenuSound.setImageResource(R.drawable.liveperview_soundoff_s);
			mMenuSoundHor.setSelected(false);
		}
	}

	@Override
	public void onPlayStatusChanged(int oneCell, int status) {
		this.updatePlayBtnAsync(status);
	}

	@Override
	public void onClearTimeBar(int oneCell) {
		this.clearSeekBar();
	}

	@Override
	public void onPlayerTime(int oneCell, Time time) {
		// Time updates are ignored until the file range is known and while the user drags the bar.
		if (mBegineTime == null || mEndTime == null) {
			return;
		}
		if (this.mIsTouchSeekBar) {
			return;
		}
		this.updateProgress(time);
	}

	@Override
	public void onPlayFinished(final int oneCell) {
		if (isFinishing()) {
			return;
		}
		// Zeroes the bar, then on the UI thread stops cell 0, resets the speed icon to 1.0,
		// restores the toolbar name, shows the replay icon and leaves fish-eye mode.
		this.resetSeekBar();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlayWindow.stopAsync(0);
				mPlayWindow.hidePlayRander(0);
				mManager.upDateSpeedIcon(oneCell, 2, 1.0f);
				mPlayWindow.stopToolbarBtnFlash(oneCell, 0, IWindowComponent.FlashMode.Normal);
				mPlayWindow.setToolbarText(oneCell, mToolBarDeviceName);
				updatePlayBtn(oneCell);
				mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, 0, null);
				mManager.exitFishMode(false);
			}
		});

	}

	@Override
	public void onFileTime(int oneCell, Time begin, Time end) {
		// 进度
		this.mBegineTime = begin;
		this.mEndTime = end;
		this.updateTime(begin, end);
	}

	@Override
	public void onWindowSelected(int oneCell) {// 单击选中这个窗口
		this.showOrHideHorMenuAtSurfaceClick();
	}

	@Override
	public void onStreamPlayed(int index) {
	}

	@Override
	public void onStreamStartRequest(int index) {

	}

	@Override
	public void notifyFishBtn(boolean selected) {
		// Both fish-eye buttons take the same selected state.
		this.mMenuFishEye.setSelected(selected);
		this.mMenuFishEyeHor.setSelected(selected);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing a playing file when the activity leaves the foreground; the play icons are set
		// directly instead of waiting for a status callback.
		if (mPlayWindow.getPlayerStatus(mPlayWindow.getSelectedWindowIndex()) == 0) {// 如果正在播放，此时退到后台或者切换到其他窗口会暂停播放
			this.mManager.pause(mPlayWindow.getSelectedWindowIndex());
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}
}
