/*
 * Runs a multi-window playback screen for recorded video. It builds a PlayWindow grid, passes
 * window and player events to a PlaybackManager, and gets results back through the
 * PlaybackCallback methods, which post UI changes onto mHandler. Channels picked in
 * DeviceListPlaybackActivity return through onActivityResult and are opened with openChannel or
 * openChannels; the playback type and channel id of each window are kept in two 16-slot arrays.
 * The cut feature marks a start and stop on the seek bar, logs in to the device separately through
 * INetSDK and downloads that time range, tracking each download in maps guarded by mDownloadName.
 * Portrait and landscape controls live in one inflated view: setConfiguration switches between
 * them, and a background thread hides the landscape menu when left alone.
 */
package com.mm.android.direct.playback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.CB_fDataCallBack;
import com.company.NetSDK.CB_fMessageCallBack;
import com.company.NetSDK.CB_fTimeDownLoadPosCallBack;
import com.company.NetSDK.DEV_PLAY_RESULT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for clicks, seek bar changes, manager callbacks, the exit and
 * open-list hooks, and three NetSDK callbacks: download position, data and device messages.
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener,
		DateSeekBar.OnDateSeekBarChangeListener, PlaybackCallback, CCTVMainActivity.OnExitListener,
		PlaybackOpenDevicesList, CB_fTimeDownLoadPosCallBack, CB_fDataCallBack, CB_fMessageCallBack {
	/**
	 * Key of the preview_guide preference that stays true until the cut guide overlay is
	 * dismissed; the code reads and writes the same literal directly.
	 */
	private static final String IS_FIRST_CUT_PLAYBACK = "first_cut_playback";
	/**
	 * Matches the 16 slots of mPlaybackType and mPlaybackChannelID and the 16 windows passed to
	 * PlayWindow.init.
	 */
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Toolbar button positions inside a window, passed to stopToolbarBtnFlash and upDateSpeedIcon.
	 */
	public static final int TOOLBAR_EPTZ_INDEX = 0;
	public static final int TOOLBAR_RECORD_INDEX = 1;
	public static final int TOOLBAR_SPEED_INDEX = 2;
	/**
	 * Overwritten in initData by the "Split" argument (default 4 there) and used as the visible
	 * cell count when the window grid is not in push mode.
	 */
	public int DEFAULT_WIN_COUNT = 16;
	private PlaybackManager mPlaybackManager;
	private PlayWindow mPlayWindow;
	private DateSeekBar mSeekBar;
	private ImageView mPlayButton;
	private ImageView mSoundBtn;
	private ImageView mRecordBtn;
	private ImageView mSeekFrame;
	private ImageView mSeekFast;
	private ImageView mSeekSlow;
	private PopupWindow mDeleteWindow;
	private ImageView mCloseBtn;
	private ImageView mCameraBtn;
	private ImageView mFishEyeBtn;
	private ImageView mCutBtn;
	private ImageView mCutStartBtn;
	private ImageView mCutStopBtn;
	private View mGuideCutLayout;
	private Button mTitleRight;
	private Button mTitleLeft;
	private Button mTitleLeftEx;
	private LinearLayout mMenuLayout;
	private LinearLayout mControlLayout;
	/**
	 * Read from the dss_config preferences in initData and handed to PlaybackManager.capture on
	 * every snapshot click.
	 */
	private int mCaptureMode = 0;
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private LinearLayout mMenumain;
	private LinearLayout mMenuCut;
	/**
	 * SDK times of the marked cut range, passed to DownloadByTimeEx2 in startDownCutRecord.
	 */
	private NET_TIME mCutStartDate;
	private NET_TIME mCutStopDate;
	/**
	 * Seek-bar positions in seconds from the bar's start date; stop must be greater than start for
	 * a cut to go ahead.
	 */
	private float mStartCurPos;
	private float mStopCurPos;
	private Date mStartDate;
	private Date mStopDate;
	/**
	 * True when the display height is at least its width; onConfigurationChanged keeps it current.
	 */
	private boolean mIsPortrait = true;
	private View mPlaybackHor;
	private ImageView mSoundBtnHor;
	private ImageView mRecordBtnHor;
	private ImageView mCameraBtnHor;
	private ImageView mPlayButtonHor;
	private ImageView mSeekFrameHor;
	private ImageView mSeekFastHor;
	private ImageView mSeekSlowHor;
	private ImageView mCloseBtnHor;
	private ImageView mFishEyeBtnHor;
	private ImageView mCutBtnHor;
	private DateSeekBar mSeekBarHor;
	private RelativeLayout mMenuLayoutHor;
	private RelativeLayout mControlLayoutHor;
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;
	/**
	 * Loop flag of HideHorMenuThread; clearing it ends the loop after the current one-second
	 * sleep.
	 */
	private boolean mbHideHorMenu;
	/**
	 * Seconds since the landscape menu was last shown or touched; the hide thread fires at exactly
	 * 5 and user input resets it to 0.
	 */
	private int mShowSecond = 0;
	/**
	 * Cleared by stopHideHorMenuThread so the next startHideHorMenuThread creates a fresh thread.
	 */
	private Thread mHideMenuThread;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPush;
	private boolean mIsDestroy;
	/**
	 * Per-window playback type; -100 means nothing has been opened there yet, and upDateTimeBar
	 * leaves the bar colour unchanged for it because it only handles 0, 1, 2 and -1.
	 */
	private int[] mPlaybackType = { -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			-100, -100 };
	/**
	 * Per-window channel id; startDownCutRecord uses it to find the device and channel number for
	 * the cut download.
	 */
	private int[] mPlaybackChannelID = { -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100, -100,
			-100, -100, -100 };
	/**
	 * Download handle to the file base name (directory and extension removed), looked up by the
	 * progress callback; the lock on this map also guards mDownloadLogin.
	 */
	private HashMap<Long, String> mDownloadName = new HashMap<Long, String>();
	/**
	 * Maps a download handle to the login handle it uses, so the login is released when the
	 * download completes. Guarded by mDownloadName.
	 */
	private HashMap<Long, Long> mDownloadLogin = new HashMap<Long, Long>();
	/**
	 * Device-channel label of each window, stored on play success or failure and shown by the
	 * speed and frame buttons.
	 */
	private SparseArray<String> mToolBarDeviceNames = new SparseArray<String>();
	/**
	 * Label from the most recent play result on any window; the frame button does nothing while
	 * window 0 is selected and no label has arrived yet.
	 */
	private String mToolBarDeviceName;
	/**
	 * Built with the no-argument constructor, so it delivers on the thread that creates the
	 * fragment; postHandle and the SDK callbacks use it to reach the UI.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			// Results that arrive while the fragment is hidden are dropped, not queued.
			if (!isVisible()) {
				return;
			}
			switch (message.what) {
			// Play success posted by onPlayerResult: marks the window as playing, refreshes the
			// play button and time bar, and stores the label.
			case 102: {
				int win = message.arg1;
				String deviceName = (String) message.obj;
				mPlaybackManager.playSuccess(win, deviceName);
				updatePlayBtn(win);
				upDateTimeBar(win);
				mToolBarDeviceNames.put(win, deviceName);
				mToolBarDeviceName = deviceName;
				// The static listener on CutDownloadProgress, if one is set, is notified on
				// success and on failure alike, so it hears about every open that finishes.
				if (CutDownloadProgress.addQueryTaskSyncListener != null) {
					CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
				}
				break;
			}
			// Play failure posted by onPlayerResult; obj carries the error text or label shown for
			// the window.
			case 103: {
				int win = message.arg1;
				String deviceName = (String) message.obj;
				mPlaybackManager.playFaild(win, deviceName);
				mToolBarDeviceName = deviceName;
				mToolBarDeviceNames.put(win, deviceName);
				Log.e("回放失败", "true");
				if (CutDownloadProgress.addQueryTaskSyncListener != null) {
					CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
				}
				break;
			}
			// Recording stopped, posted by onRecordStop: stops the record button flash, shows the
			// reason, and gives back seek bar touch that onRecordResult took away.
			case 106: {
				int win = message.arg1;
				String deviceName = (String) message.obj;
				mPlayWindow.stopToolbarBtnFlash(win, TOOLBAR_RECORD_INDEX, IWindowComponent.FlashMode.Normal);
				showToast(deviceName);
				if (win == mPlayWindow.getSelectedWindowIndex()) {
					mSeekBar.setCanTouch(true);
					mSeekBarHor.setCanTouch(true);
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Does nothing; the fragment's own messages go through mHandler instead.
	 */
	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * initData must run before doPlayEvent because checkPush reads mIsAlarmBoxPush, which initData
	 * sets.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		doPlayEvent();
		// Registers this fragment as the global device message callback; clearAllListeners removes
		// it.
		INetSDK.SetDVRMessCallBack(this);
		super.setRequestedOrientation(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		PlayWindow.isDoorMode = false;
		View view = inflater.inflate(R.layout.playback_layout, container, false);
		initViewElement(view);
		Display m_display = getActivity().getWindowManager().getDefaultDisplay();
		// Portrait is true when the height is at least the width; in landscape the layout is
		// switched again after initViewElement has run.
		mIsPortrait = m_display.getWidth() > m_display.getHeight() ? false : true;
		if (!mIsPortrait)
			setConfiguration();
		return view;
	}

	/**
	 * Each return to the screen resets the selected window's speed icon to normal speed, 1.0.
	 */
	public void onResume() {
		super.onResume();
		mPlaybackManager.setShowDevList(false);
		mPlaybackManager.upDateSpeedIcon(mPlayWindow.getSelectedWindowIndex(), TOOLBAR_SPEED_INDEX, 1.0F);
	}

	/**
	 * Only cells on the current page are handled: for example page 1 with 4 cells per page covers
	 * cells 4 to 7. Windows still querying records are closed, and the others are stopped.
	 */
	public void onStop() {
		mPlaybackManager.stopSnapShoting();
		mPlaybackManager.exitFishMode(false);
		int startCellIndex = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
		int endCellIndex = startCellIndex + mPlayWindow.getPageCellNumber();
		for (int cellIndex = startCellIndex; cellIndex < endCellIndex; cellIndex++) {
			int windowIndex = mPlayWindow.getWinIndex(cellIndex);
			if (mPlaybackManager.isQueryRecord(windowIndex)) {
				mPlaybackManager.closeWindow(windowIndex, "");
				// Push screens show a refresh icon so onReflash can reopen the pushed channel;
				// other screens go back to the empty state.
				if ((mIsPushEvent) || (mIsAlarmBoxPush)) {
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, cellIndex, "");
				} else {
					mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.NORMAL, cellIndex, "");
				}
			} else {
				mPlayWindow.stopToolbarBtnFlash(windowIndex, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
				mPlaybackManager.stopWindow(windowIndex, "");
				// Status 1 makes updatePlayBtnAsync show the play icon.
				updatePlayBtnAsync(1);
			}
		}
		super.onStop();
	}

	/**
	 * Same teardown as onDestroy, run when the main activity exits, except that the static query
	 * queue is left as it is.
	 */
	public void onExit() {
		mIsDestroy = true;
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
	}

	public void onDetach() {
		super.onDetach();
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onDestroy() {
		mIsDestroy = true;
		LogHelper.d("PlaybackFragment", "onDestroy", null);
		clearAllListeners();
		mPlaybackManager.closeAll();
		mPlaybackManager.unInit();
		// The queue is static: what a half-done multi-open left must not open windows of the next screen.
		PlaybackManager.mPlaybackQuerys.clear();
		super.onDestroy();
	}

	/**
	 * Request 120 is the device list started by openDeviceList and openDevicesList. Result -1
	 * (RESULT_OK) opens one channel into the selected window; result 1 opens a group of channels
	 * starting at window 0.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 120) && (resultCode == -1) && (data != null)) {
			Bundle bundle = data.getExtras();
			mPlaybackType[mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("playbackType");

			// The channel id is stored before the empty-bundle check, so even an empty result
			// overwrites the slot, with -1.
			mPlaybackChannelID[mPlayWindow.getSelectedWindowIndex()] = bundle.getInt("channelId", -1);
			if ((bundle != null) && (!bundle.isEmpty())) {
				openChannel(bundle);
			}
		}
		if ((requestCode == 120) && (resultCode == 1) && (data != null)) {
			Bundle bundle = data.getExtras();
			// Audio and cameras of every window are cleared first, so the group replaces whatever
			// was open.
			mPlayWindow.closeAllAudio();
			mPlayWindow.clearCameras();
			// Every slot gets the type. gIds may hold at most 16 ids, the length of
			// mPlaybackChannelID.
			for (int i = 0; i < mPlaybackType.length; i++)
				mPlaybackType[i] = bundle.getInt("playbackType");
			List<Integer> channelIds = bundle.getIntegerArrayList("gIds");
			int i = 0;
			while (i < channelIds.size()) {
				mPlaybackChannelID[i] = channelIds.get(i).intValue();
				i++;
			}
			if ((bundle != null) && (!bundle.isEmpty())) {
				openChannels(bundle);
			}
		}
	}

	/**
	 * Orientation 2 is landscape, where the left main menu is closed; orientation 1 is portrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == 2) {
			mIsPortrait = false;
			if (UIUtility.getLeftMainMenuState(this))
				UIUtility.setLeftMainMenuState(this, false);
		} else if (newConfig.orientation == 1) {
			mIsPortrait = true;
		}
		setConfiguration();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Detaches listeners and callbacks so that late events from views, animations or the SDK do
	 * not reach a fragment being torn down. The main activity reference is cleared only where
	 * initData set it, which is the non-alarm-box case.
	 */
	private void clearAllListeners() {
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		if (mSeekBar != null) {
			mSeekBar.setOnSeekBarChangeListener(null);
		}
		if (mSeekBarHor != null) {
			mSeekBarHor.setOnSeekBarChangeListener(null);
		}
		if (mDeleteWindow != null) {
			mDeleteWindow.setOnDismissListener(null);
		}

		if (mHideHorMenuAnimation != null)
			mHideHorMenuAnimation.setAnimationListener(null);
		stopHideHorMenuThread();
		INetSDK.SetDVRMessCallBack(null);
		if (!mIsAlarmBoxPush) {
			CCTVMainActivity.instance.setFlagment(null);
		}
	}

	/**
	 * Reads the launch arguments, creates and wires the PlaybackManager, registers this fragment
	 * with the main activity or the tab, and loads preferences, the capture sound and the menu
	 * animations.
	 */
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsAlarmBoxPush = bundle.getBoolean("isAlarmBoxPushEvent", false);
			DEFAULT_WIN_COUNT = bundle.getInt("Split", 4);
			Log.e("DEFAULT_WIN_COUNT", DEFAULT_WIN_COUNT + "");
		}

		mPlaybackManager = new PlaybackManager();
		mPlaybackManager.setCallBack(this);
		if (!mIsAlarmBoxPush) {
			CCTVMainActivity.instance.setFlagment(this);
		} else {
			// Alarm box playback uses its own key path and is not registered with the main
			// activity.
			mPlaybackManager.setKeyPath("alarmbox/");
		}
		PlayBackTabFragment.setOpenDeviceListListener(this);
		SharedPreferences sp = getActivity().getSharedPreferences("dss_config", 0);
		mCaptureMode = sp.getInt("captureMode", 0);
		mGuidConfig = getActivity().getSharedPreferences("preview_guide", 0);
		mGuidEditor = mGuidConfig.edit();
		MusicTool tool = new MusicTool(getActivity());
		tool.SetRes(0, R.raw.capture);
		mPlaybackManager.setCaptureMusicTool(tool);
		Display m_display = getActivity().getWindowManager().getDefaultDisplay();
		// Computed here as well as in onCreateView because onCreateView runs later and the layout
		// code needs the value.
		mIsPortrait = m_display.getWidth() > m_display.getHeight() ? false : true;

		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
				R.anim.slide_top_to_bottom);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
	}

	private void doPlayEvent() {
		final Bundle bundle = getArguments();
		if (bundle != null)
			checkPush(bundle);
	}

	/**
	 * Each flag that is set posts an open of the pushed channel; the posted runnable checks
	 * mIsDestroy so an open queued before teardown does nothing. openChannel needs mPlayWindow,
	 * which only exists once onCreateView has run.
	 */
	private void checkPush(final Bundle bundle) {
		mIsPushEvent = bundle.getBoolean("isPushEvent", false);
		if (mIsPushEvent) {
			mHandler.post(new Runnable() {
				public void run() {
					if (!mIsDestroy) {
						LogHelper.d("PlaybackFragment", "open push", null);
						openChannel(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
		if (mIsAlarmBoxPush) {
			mHandler.post(new Runnable() {
				public void run() {
					if (!mIsDestroy) {
						LogHelper.d("PlaybackFragment", "open alarmbox push", null);
						openChannel(bundle);
					} else {
						LogHelper.d("PlaybackFragment", "already destroyed", null);
					}
				}
			});
		}
	}

	/**
	 * Order matters: the landscape views must exist before setConfiguration toggles them, and
	 * setCenterBarHeight reads layout params that setConfiguration has just set on the play
	 * window.
	 */
	private void initViewElement(View view) {
		initTitle(view);
		initPlayView(view);
		initDeletePopWindow();
		initControlPanel(view);
		initMenu(view);
		initLandscapeView(view);
		setConfiguration();
		// The guide overlay and title buttons live in the parent fragment's view, so they are set
		// up only when this fragment is nested; the cut flow uses them.
		if (getParentFragment() != null) {
			mGuideCutLayout = getParentFragment().getView().findViewById(R.id.guide_cut_playback);
			mGuideCutLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mGuidEditor.putBoolean("first_cut_playback", false);
					mGuidEditor.commit();
					mGuideCutLayout.setVisibility(8);
				}
			});
		}
		// When the hide animation ends in landscape the menu becomes GONE and the hide thread
		// stops; showOrHideHorMenuAtSurfaceClick starts it again.
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					mMenuLayoutHor.setVisibility(8);
					stopHideHorMenuThread();
				}
			}
		});
		setCenterBarHeight();
	}

	/**
	 * Gives the portrait control bar the height left under the play window and menu. For example,
	 * display height 1920, window 1080 and menu 150 give 1920 - 1080 - 150 - 96 = 594.
	 */
	private void setCenterBarHeight() {
		int playWindowHeight = mPlayWindow.getLayoutParams().height;
		int topMenuHeight = mMenuLayout.getLayoutParams().height;
		int realHeight = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay().getHeight();
		int centerBarHeight = realHeight - playWindowHeight - topMenuHeight - 96;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mControlLayout.getLayoutParams();
		params.height = centerBarHeight;
		mControlLayout.setLayoutParams(params);
	}

	/**
	 * Takes the title buttons from the parent view; the cut mode hides the normal pair and shows
	 * mTitleLeftEx as its back button.
	 */
	private void initTitle(View view) {
		if (getParentFragment() != null) {
			mTitleRight = (Button) getParentFragment().getView().findViewById(R.id.manage);

			mTitleLeft = ((Button) getParentFragment().getView().findViewById(R.id.title_back));
			mTitleLeftEx = ((Button) getParentFragment().getView().findViewById(R.id.title_select));
			mTitleLeftEx.setBackgroundResource(R.drawable.title_btn_back);
			mTitleLeftEx.setOnClickListener(this);
		}
	}

	/**
	 * Push screens get a single frozen cell; otherwise 16 windows are created with
	 * DEFAULT_WIN_COUNT cells visible. The manager receives both window and player events.
	 */
	private void initPlayView(View view) {
		mPlayWindow = ((PlayWindow) view.findViewById(R.id.playwindow));
		if ((!mIsPushEvent) && (!mIsAlarmBoxPush)) {
			mPlayWindow.init(16, DEFAULT_WIN_COUNT, 0);
		} else {
			mPlayWindow.init(1, 1, 0);
			mPlayWindow.setFreezeMode(true);
		}
		mPlayWindow.setWindowListener(mPlaybackManager);

		mPlayWindow.setPlayerEventListener(mPlaybackManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(3, 1);
		// The bit-rate text is hidden on all 16 windows, including those not yet visible.
		for (int i = 0; i < 16; i++) {
			mPlayWindow.hideToolbarBitRateText(i);
		}
		// The third arguments are the same codes that mHandler handles: 102, 106 and 103.
		mPlayWindow.addStrategy(1002, 0, 102);
		mPlayWindow.addStrategy(1002, 1, 106);
		mPlayWindow.addStrategy(1003, 0, 103);
		mPlaybackManager.setPlayWindow(mPlayWindow);
		mPlaybackManager.setType(0);
	}

	/**
	 * Drop target for dragging a window to close it. It is full width and as tall as its content,
	 * and its selected state means "drop here"; dismissing it clears that state.
	 */
	private void initDeletePopWindow() {
		View deleteView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteView, -1, -2);

		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	private void initControlPanel(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
		mSeekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setWinIndex(0);
		// The portrait bar starts at midnight two days back: 172800000 ms is 48 hours, and the
		// time of day is then zeroed.
		Date date = new Date(System.currentTimeMillis() - 172800000L);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBar.setStartDate(date);
		mSeekBar.setOnSeekBarChangeListener(this);

		mPlayButton = ((ImageView) view.findViewById(R.id.playBackPlay));
		mPlayButton.setOnClickListener(this);
		mSeekFrame = ((ImageView) view.findViewById(R.id.playBackframe));
		mSeekFrame.setOnClickListener(this);
		mSeekFast = ((ImageView) view.findViewById(R.id.playBackfast));
		mSeekFast.setOnClickListener(this);
		mSeekSlow = ((ImageView) view.findViewById(R.id.playBackslow));
		mSeekSlow.setOnClickListener(this);
	}

	/**
	 * The tag on mCutStartBtn records whether a cut start has been marked (0 or 1); the stop
	 * button stays disabled until it has.
	 */
	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.playBackMenu);
		mMenumain = ((LinearLayout) view.findViewById(R.id.playBackMenu_main));
		mMenuCut = ((LinearLayout) view.findViewById(R.id.playBackMenu_cut));
		mCloseBtn = ((ImageView) view.findViewById(R.id.playback_menuclose));
		mCloseBtn.setOnClickListener(this);
		if ((mIsPushEvent) || (mIsAlarmBoxPush)) {
			mCloseBtn.setEnabled(false);
			// An alpha of 76 out of 255 dims the disabled close button on push screens.
			mCloseBtn.setAlpha(76);
		}
		mCameraBtn = ((ImageView) view.findViewById(R.id.playback_menucamera));
		mCameraBtn.setOnClickListener(this);
		mRecordBtn = ((ImageView) view.findViewById(R.id.playback_menurecord));
		mRecordBtn.setOnClickListener(this);
		mSoundBtn = ((ImageView) view.findViewById(R.id.playback_menusound));
		mSoundBtn.setOnClickListener(this);
		mFishEyeBtn = ((ImageView) view.findViewById(R.id.playback_menufisheye));
		mFishEyeBtn.setOnClickListener(this);
		mCutBtn = ((ImageView) view.findViewById(R.id.playback_menucut));
		mCutBtn.setOnClickListener(this);
		if ((mIsPushEvent) || (mIsAlarmBoxPush)) {
			mCutBtn.setVisibility(8);
		}
		mCutStartBtn = ((ImageView) view.findViewById(R.id.cut_start));
		mCutStartBtn.setTag(Integer.valueOf(0));
		mCutStartBtn.setOnClickListener(this);
		mCutStopBtn = ((ImageView) view.findViewById(R.id.cut_stop));
		mCutStopBtn.setOnClickListener(this);
		mCutStopBtn.setEnabled(false);
	}

	/**
	 * Mirrors the portrait controls for landscape. The landscape bar starts at midnight today, and
	 * cutting is hidden here, so a cut is only possible in portrait.
	 */
	private void initLandscapeView(View view) {
		mPlaybackHor = view.findViewById(R.id.playback_hor);
		mMenuLayoutHor = ((RelativeLayout) view.findViewById(R.id.playback_twomenu_hor));
		mControlLayoutHor = ((RelativeLayout) view.findViewById(R.id.playBackControl_hor));
		mCameraBtnHor = ((ImageView) view.findViewById(R.id.playback_menucamera_hor));
		mCameraBtnHor.setOnClickListener(this);
		mPlayButtonHor = ((ImageView) view.findViewById(R.id.playBackPlay_hor));
		mPlayButtonHor.setOnClickListener(this);
		mSeekFrameHor = ((ImageView) view.findViewById(R.id.playBackframe_hor));
		mSeekFrameHor.setOnClickListener(this);
		mSeekFastHor = ((ImageView) view.findViewById(R.id.playBackfast_hor));
		mSeekFastHor.setOnClickListener(this);
		mSeekSlowHor = ((ImageView) view.findViewById(R.id.playBackslow_hor));
		mSeekSlowHor.setOnClickListener(this);
		mCloseBtnHor = ((ImageView) view.findViewById(R.id.playback_menuclose_hor));
		mCloseBtnHor.setOnClickListener(this);
		mFishEyeBtnHor = ((ImageView) view.findViewById(R.id.playback_menufisheye_hor));
		mFishEyeBtnHor.setOnClickListener(this);
		mCutBtnHor = ((ImageView) view.findViewById(R.id.playback_menucut_hor));
		mCutBtnHor.setOnClickListener(this);
		mCutBtnHor.setVisibility(8);
		mSoundBtnHor = ((ImageView) view.findViewById(R.id.playback_menusound_hor));
		mSoundBtnHor.setOnClickListener(this);
		mRecordBtnHor = ((ImageView) view.findViewById(R.id.playback_menurecord_hor));
		mRecordBtnHor.setOnClickListener(this);
		mSeekBarHor = ((DateSeekBar) view.findViewById(R.id.playBackSeekBar_hor));
		mSeekBarHor.setWinIndex(0);
		Date date = new Date(System.currentTimeMillis());
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		mSeekBarHor.setStartDate(date);
		mSeekBarHor.setOnSeekBarChangeListener(this);
		if ((mIsPushEvent) || (mIsAlarmBoxPush)) {
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(76);
		}
	}

	/**
	 * Flag 1024 is FLAG_FULLSCREEN: it is set in landscape and cleared in portrait, then the
	 * window is resized and the time bar redrawn for the selected window.
	 */
	private void setConfiguration() {
		if (mIsPortrait) {
			stopHideHorMenuThread();
			getActivity().getWindow().clearFlags(1024);
			getHeightScreen();
		} else {
			getActivity().getWindow().setFlags(1024, 1024);
			getWidthScreen();
		}
		setPlayWindowLayout(mIsPortrait);
		upDateTimeBar(mPlayWindow.getSelectedWindowIndex());
	}

	/**
	 * In portrait the window takes the height left after the title, control bar and menu, capped
	 * at the width. For example, width 1080, height 1920 and dimensions summing to 650 give 1270,
	 * which is capped to 1080.
	 */
	private void setPlayWindowLayout(boolean portrait) {
		Display m_display = getActivity().getWindowManager().getDefaultDisplay();
		int width = m_display.getWidth();
		int height = m_display.getHeight();
		RelativeLayout.LayoutParams param;
		if (portrait) {
			int playWindowHeight = height - getResources().getDimensionPixelOffset(R.dimen.common_title_height)
					- getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height)
					- getResources().getDimensionPixelOffset(R.dimen.common_menu_height);
			if (playWindowHeight > width) {
				playWindowHeight = width;
			}
			param = new RelativeLayout.LayoutParams(width, playWindowHeight);
		} else {
			param = new RelativeLayout.LayoutParams(-1, -1);
		}
		mPlayWindow.setLayoutParams(param);
	}

	/**
	 * Landscape: the portrait menu and controls become GONE, the overlay menu slides in, and the
	 * auto-hide countdown starts.
	 */
	private void getWidthScreen() {
		mPlaybackHor.setVisibility(0);
		mMenuLayout.setVisibility(8);
		mControlLayout.setVisibility(8);

		mControlLayoutHor.setVisibility(0);
		mMenuLayoutHor.setVisibility(0);

		mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
		startHideHorMenuThread();
	}

	/**
	 * Portrait: the landscape overlay becomes GONE and the auto-hide countdown stops.
	 */
	private void getHeightScreen() {
		mPlaybackHor.setVisibility(8);
		mMenuLayout.setVisibility(0);
		mControlLayout.setVisibility(0);

		mControlLayoutHor.setVisibility(8);
		mMenuLayoutHor.setVisibility(8);
		stopHideHorMenuThread();
	}

	/**
	 * Restarting only resets the counter when a thread is already referenced; a new thread is
	 * created only when the reference is null.
	 */
	private void startHideHorMenuThread() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	/**
	 * Clearing the flag lets a running thread leave its loop; nulling the reference lets the next
	 * start create a new one.
	 */
	private void stopHideHorMenuThread() {
		mbHideHorMenu = false;
		mShowSecond = 0;
		if (mMenuLayoutHor != null)
			mMenuLayoutHor.clearAnimation();
		mHideMenuThread = null;
	}

	/**
	 * Called on every click and seek-bar touch so that the menu stays visible while in use.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}

	/**
	 * A tap on a window toggles the landscape menu: if it is visible it slides out, otherwise it
	 * slides in and the countdown starts.
	 */
	private void showOrHideHorMenuAtSurfaceClick() {
		if (!mIsPortrait)
			if (mMenuLayoutHor.getVisibility() == 0) {
				mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
			} else {
				mMenuLayoutHor.setVisibility(0);
				mMenuLayoutHor.startAnimation(mShowHorMenuAnimation);
				startHideHorMenuThread();
			}
	}

	/**
	 * Opens the device list for a single channel, passing the channels already open. When nested,
	 * the parent starts it, so the parent receives the result for request 120.
	 */
	private void openDeviceList() {
		Intent intent = new Intent();
		intent.putExtra("type", "singleopen");
		intent.putExtra("source", "playback");
		intent.putIntegerArrayListExtra("openChannels", mPlaybackManager.getOpenedChannels());
		intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null)
			startActivityForResult(intent, 120);
		else
			getParentFragment().startActivityForResult(intent, 120);
	}

	/**
	 * Same as openDeviceList but asks for several channels at once.
	 */
	public void openDevicesList() {
		Intent intent = new Intent();
		intent.putExtra("type", "multiopen");
		intent.putExtra("source", "playback");
		intent.putIntegerArrayListExtra("openChannels", mPlaybackManager.getOpenedChannels());
		intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
		if (getParentFragment() == null)
			startActivityForResult(intent, 120);
		else
			getParentFragment().startActivityForResult(intent, 120);
	}

	/**
	 * Shows a progress icon on the selected window, builds the start and end time, and hands them
	 * to the manager. The time comes from the Date extras when startTime is present, or otherwise
	 * from separate year, month, day, hour, minute and second ints that all default to 0.
	 */
	private void openChannel(Bundle bundle) {
		mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, mPlayWindow.getSelectedWindowIndex(),
				null);
		int channelId = bundle.getInt("channelId", -1);
		int playbackType = bundle.getInt("playbackType");
		Date startDate = (Date) bundle.getSerializable("startTime");
		Date endDate = (Date) bundle.getSerializable("endTime");
		NET_TIME startTime;
		NET_TIME endTime;
		if (startDate == null) {
			int year = bundle.getInt("year", 0);
			int month = bundle.getInt("month", 0);
			int day = bundle.getInt("day", 0);
			int startHour = bundle.getInt("startHour", 0);
			int startMinute = bundle.getInt("startMinute", 0);
			int startSecond = bundle.getInt("startSecond", 0);
			int endHour = bundle.getInt("endHour", 0);
			int endMinute = bundle.getInt("endMinute", 0);
			int endSecond = bundle.getInt("endSecond", 0);

			startTime = TimeUtils.toNetTime(year, month, day, startHour, startMinute, startSecond);
			endTime = TimeUtils.toNetTime(year, month, day, endHour, endMinute, endSecond);
		} else {
			startTime = TimeUtils.Date2NetTime(startDate);
			endTime = TimeUtils.Date2NetTime(endDate);
		}
		mPlaybackManager.addChannel(mPlayWindow.getSelectedWindowIndex(), channelId, startTime, endTime, playbackType,
				false);
	}

	/**
	 * Needs at least one id in gIds. For ids {a, b, c} it sets mQueryCount to 3 and queues entries
	 * for windows 0, 1 and 2. It then opens a in window 0 directly and removes the queue head,
	 * which is window 0's entry, leaving windows 1 and 2 queued for the manager.
	 */
	private void openChannels(Bundle bundle) {
		Date startDate = (Date) bundle.getSerializable("startTime");
		Date endDate = (Date) bundle.getSerializable("endTime");
		NET_TIME startTime = TimeUtils.Date2NetTime(startDate);
		NET_TIME endTime = TimeUtils.Date2NetTime(endDate);
		int playbackType = bundle.getInt("playbackType");
		List<Integer> channelIds = bundle.getIntegerArrayList("gIds");

		PlaybackManager.mQueryCount = channelIds.size();
		for (int i = 0; i < channelIds.size(); i++) {
			PlaybackManager.mPlaybackQuerys.add(new PlaybackQuerys(i, channelIds.get(i).intValue(),
					startTime, endTime, playbackType, true));
			mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, i, null);
		}
		mPlaybackManager.addChannel(0, channelIds.get(0).intValue(), startTime, endTime, playbackType, true);
		PlaybackManager.mPlaybackQuerys.remove(0);
	}

	private void deletePic(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Runs off the UI thread. It first saves a snapshot of the selected window (path[1]) and
	 * aborts if that fails, then logs in to the device with its own session and downloads the
	 * marked range to path[0]. When the device type is 0 it connects to the loopback address on a
	 * port stored in the "mapport" preferences under the device IP; otherwise it uses the device's
	 * own IP and port.
	 */
	private void startDownCutRecord() {
		showProgressDialog(R.string.common_msg_wait, false);
		new Thread(new Runnable() {
			public void run() {
				String[] path = SDCardUtil.createRecordPath(SDCardUtil.getSDCardPath() + "/snapshot/video/");
				int windowIndex = mPlayWindow.getSelectedWindowIndex();
				int ret = mPlayWindow.snapShot(windowIndex, path[1]);
				if (ret != 1) {
					showToast(R.string.local_file_clould_download_failed);
					hindProgressDialog();
					return;
				}
				Device device = DeviceManager.instance().getDeviceByChannelID(mPlaybackChannelID[windowIndex]);
				int netType = device.getDeviceType() == 0 ? 1 : 0;
				String IP;
				int PORT;
				int TYPE;
				if (netType != 0) {
					IP = "127.0.0.1";
					PORT = getActivity().getSharedPreferences("mapport", 0).getInt(device.getIp(), -1);
					TYPE = 19;
				} else {
					IP = device.getIp();
					PORT = Integer.valueOf(device.getPort()).intValue();
					TYPE = 20;
				}
				Log.e("剪切", "ip=" + IP + " ,port=" + PORT + " userName = " + device.getUserName() + "cap = " + TYPE);
				long handle = INetSDK.LoginEx2(IP, PORT, device.getUserName(), device.getPassWord(), TYPE, "", null,
						null);
				// A failed login leaves nothing to track, so the snapshot is deleted and the error
				// shown.
				if (handle == 0L) {
					hindProgressDialog();
					showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
					deletePic(path[1]);
					return;
				}
				// The download is started while holding the lock, so the progress callback cannot
				// look up the handle before its name and login are stored.
				synchronized (mDownloadName) {
					long lFileHandle = INetSDK.DownloadByTimeEx2(handle,
							ChannelManager.instance().getChannelByID(mPlaybackChannelID[windowIndex]).getNum(),
							mPlaybackType[windowIndex] == -1 ? 0 : mPlaybackType[windowIndex], mCutStartDate,
							mCutStopDate, path[0], PlaybackFragment.this, PlaybackFragment.this, -1, null);
					if (lFileHandle != 0L) {
						// The stored name is the file name without directory or extension; for
						// example ".../video/clip.ext" becomes "clip".
						mDownloadName.put(Long.valueOf(lFileHandle), path[0].substring(
								path[0].lastIndexOf("/") + 1, path[0].lastIndexOf(".")));
						mDownloadLogin.put(Long.valueOf(lFileHandle), Long.valueOf(handle));
						System.out.println(mDownloadName.toString());
						showToast(R.string.pb_start_download_record);
					} else {
						// When the download cannot start, the snapshot is deleted and the login
						// just made is released here, because no completion callback will release
						// it.
						deletePic(path[1]);
						showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
						INetSDK.Logout(handle);
					}
				}
				hindProgressDialog();
			}
		}).start();
	}

	/**
	 * Enters cut mode only when the selected window is playing and not recording. The guide
	 * overlay appears until it is dismissed once, and the cut menu replaces the main menu only in
	 * portrait.
	 */
	private void onCutRecordClick() {
		int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
		if ((!mPlayWindow.isRecording(selectedWindowIndex)) && (mPlayWindow.isStreamPlayed(selectedWindowIndex))) {
			if (mGuidConfig.getBoolean("first_cut_playback", true))
				mGuideCutLayout.setVisibility(0);
			else {
				mGuideCutLayout.setVisibility(8);
			}
			if (mIsPortrait) {
				mMenumain.setVisibility(8);
				mMenuCut.setVisibility(0);
				mTitleRight.setVisibility(8);
				mTitleLeft.setVisibility(8);
				mTitleLeftEx.setVisibility(0);
				mCutStartBtn.setTag(Integer.valueOf(0));
				mCutStopBtn.setEnabled(false);
				mCutStopBtn.setAlpha(76);
			}
		}
	}

	/**
	 * Marks the cut start at the current bar position, draws it on the bar, and enables the stop
	 * button.
	 */
	private void onCutStartClick() {
		mCutStartBtn.setTag(Integer.valueOf(1));
		mStartCurPos = mSeekBar.getProgress();
		mStartDate = mSeekBar.getSeekBarTime(mStartCurPos);
		mSeekBar.setCutStartProgress(mStartCurPos);

		mCutStartDate = TimeUtils.Date2NetTime(mStartDate);
		mCutStopBtn.setEnabled(true);
		mCutStopBtn.setAlpha(255);
	}

	/**
	 * A stop at or before the start cancels cut mode. A range longer than 1800 seconds is rejected
	 * but keeps cut mode, for example start 3600 and stop 5700 give 2100. Otherwise a dialog asks
	 * to confirm, and both answers restore the normal menus.
	 */
	private void onCutStopClick() {
		mStopCurPos = mSeekBar.getProgress();
		if (mStopCurPos <= mStartCurPos) {
			showToast(R.string.pb_starttime_endtime);
			mSeekBar.setClearCutFlag();
			mMenumain.setVisibility(0);
			mMenuCut.setVisibility(8);
			mTitleRight.setVisibility(0);
			mTitleLeft.setVisibility(0);
			mTitleLeftEx.setVisibility(8);
			return;
		}
		mStopDate = mSeekBar.getSeekBarTime(mStopCurPos);
		mSeekBar.setCutStopProgress(mStopCurPos);

		mCutStopDate = TimeUtils.Date2NetTime(mStopDate);
		long totalSeconds = (mStopDate.getTime() - mStartDate.getTime()) / 1000L;
		if (totalSeconds > 1800L) {
			showToast(R.string.playback_cut_time_invalid);
			return;
		}
		new AlertDialog.Builder(getActivity()).setMessage(R.string.pb_download_confirm)
				.setTitle(R.string.common_msg_title).setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mSeekBar.setClearCutFlag();
						mMenumain.setVisibility(0);
						mMenuCut.setVisibility(8);
						mTitleRight.setVisibility(0);
						mTitleLeft.setVisibility(0);
						mTitleLeftEx.setVisibility(8);
						startDownCutRecord();
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mSeekBar.setClearCutFlag();
						mMenumain.setVisibility(0);
						mMenuCut.setVisibility(8);
						mTitleRight.setVisibility(0);
						mTitleLeft.setVisibility(0);
						mTitleLeftEx.setVisibility(8);
					}
				}).show();
	}

	/**
	 * Back button in cut mode: clears the marks and restores the normal menus and title.
	 */
	private void onTitleLeftExClick() {
		mSeekBar.setClearCutFlag();
		mMenumain.setVisibility(0);
		mMenuCut.setVisibility(8);
		mTitleRight.setVisibility(0);
		mTitleLeft.setVisibility(0);
		mTitleLeftEx.setVisibility(8);
	}

	/**
	 * Before toggling, it asks the device for a key frame on the selected camera's channel through
	 * the shared login and releases that login again. It then starts recording into the snapshot
	 * video folder, or stops it; a stop within 1000 ms of the start is ignored.
	 */
	private void onRecordClick() {
		Channel channel = mPlaybackManager.getChannelByWindowIndex(mPlayWindow.getSelectedWindowIndex());
		if (channel != null) {
			Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
			if (device != null) {
				LoginHandle deviceInfo = LoginModule.instance().getLoginHandle(device);
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				INetSDK.MakeKeyFrame(deviceInfo.handle, camera.channel, 0);
				LoginManager.instance().release(String.valueOf(device.getId()));
			}
		}
		int selectedWindowIndex = mPlayWindow.getSelectedWindowIndex();
		if ((!mPlayWindow.isRecording(selectedWindowIndex)) && (mPlayWindow.isStreamPlayed(selectedWindowIndex))) {
			String path;
			if (mIsAlarmBoxPush) {
				path = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/video/";
			} else
				path = SDCardUtil.getSDCardPath() + "/snapshot/video/";
			mPlaybackManager.startRecord(selectedWindowIndex, path, 1);
			long time = System.currentTimeMillis();
			mPlayWindow.addFlag(selectedWindowIndex, "startTime", Long.valueOf(time));
		} else {
			if (mPlayWindow.getFlag(selectedWindowIndex, "startTime") != null) {
				long startTime = ((Long) mPlayWindow.getFlag(selectedWindowIndex, "startTime")).longValue();
				if (System.currentTimeMillis() - startTime < 1000L) {
					return;
				}
			}
			mPlaybackManager.stopRecord(selectedWindowIndex, TOOLBAR_RECORD_INDEX);
		}
	}

	/**
	 * Posted to mHandler so that it can be called from SDK threads; it empties both bars and shows
	 * the play icon.
	 */
	private void clearTimeBar() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mSeekBar != null) {
					mSeekBar.clear();
				}
				if (mSeekBarHor != null) {
					mSeekBarHor.clear();
				}
				if (mPlayButton != null) {
					mPlayButton.setImageResource(R.drawable.playback_play_s);
				}
				if (mPlayButtonHor != null) {
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				}
			}
		});
	}

	/**
	 * Redraws the bars only for the selected window. The fill colour follows its playback type: 0,
	 * 1, and 2 or -1 each get their own colour. Nothing else changes while either bar is being
	 * dragged; an empty window clears the bars, and a window with record data has its clips, scale
	 * and position drawn on the bar for the current orientation.
	 */
	private void upDateTimeBar(final int windowIndex) {
		if (windowIndex != mPlayWindow.getSelectedWindowIndex()) {
			return;
		}
		if (mPlaybackType[windowIndex] == 0) {
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
			mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_seek_bg));
		} else if (mPlaybackType[windowIndex] == 1) {
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
			mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_playback_fillcolor_red));
		} else if (mPlaybackType[windowIndex] == 2) {
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_body_background_h));
			mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_body_background_h));
		} else if (mPlaybackType[windowIndex] == -1) {
			mSeekBar.setFillColoe(getResources().getColor(R.color.colour_body_background_h));
			mSeekBarHor.setFillColoe(getResources().getColor(R.color.colour_body_background_h));
		}
		if ((mSeekBar != null) && (!mSeekBar.isPressed()) && (mSeekBarHor != null) && (!mSeekBarHor.isPressed())) {
			if (!mPlayWindow.isCameraExist(windowIndex)) {
				mSeekBar.setWinIndex(windowIndex);
				mSeekBarHor.setWinIndex(windowIndex);
				clearTimeBar();
				return;
			}
			if (mPlayWindow.getFlag(windowIndex, "winCell") != null) {
				final PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(windowIndex, "winCell");
				if (winCell == null) {
					mSeekBar.setWinIndex(windowIndex);
					mSeekBarHor.setWinIndex(windowIndex);
					clearTimeBar();
				} else {
					mHandler.post(new Runnable() {
						public void run() {
							ArrayList<ClipRect> clips = getTimeSlices(winCell.getRecordfiles(), winCell.getStartDate());
							if (mIsPortrait) {
								mSeekBar.setWinIndex(windowIndex);
								mSeekBar.setStartDate(winCell.getStartDate());
								mSeekBar.setClipRects(clips);
								mSeekBar.setScale(winCell.getmCurScale());
								mSeekBar.setProgress(winCell.getCurPos());
							} else {
								mSeekBarHor.setWinIndex(windowIndex);
								mSeekBarHor.setStartDate(winCell.getStartDate());
								mSeekBarHor.setClipRects(clips);
								mSeekBarHor.setScale(winCell.getmCurScale());
								mSeekBarHor.setProgress(winCell.getCurPos());
							}
						}
					});
				}
			} else {
				clearTimeBar();
			}
		}
	}

	/**
	 * A window in frame-by-frame mode, or with any player status other than 0, shows the play
	 * icon; status 0 shows pause.
	 */
	private void updatePlayBtn(int windowIndex) {
		Object PlayBackFlag = mPlayWindow.getFlag(windowIndex, "framePlay");
		if ((PlayBackFlag != null) && (((Boolean) PlayBackFlag).booleanValue())) {
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		} else if (0 == mPlayWindow.getPlayerStatus(windowIndex)) {
			mPlayButton.setImageResource(R.drawable.playback_pause_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
		} else {
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	/**
	 * Status 0 shows pause, statuses 1 to 4 show play, and any other value leaves the icons
	 * unchanged.
	 */
	private void updatePlayBtnAsync(int status) {
		switch (status) {
		case 0:
			mPlayButton.setImageResource(R.drawable.playback_pause_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayButton.setImageResource(R.drawable.playback_play_s);
			mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	/**
	 * Turns each record file into a span of seconds from the bar's start date. For example, a
	 * start at 00:00 and a file from 01:00 to 01:30 give ClipRect(3600, 5400). A null list gives
	 * null.
	 */
	private ArrayList<ClipRect> getTimeSlices(List<NET_RECORDFILE_INFO> recordFiles, Date startDate) {
		ArrayList<ClipRect> slices = new ArrayList<ClipRect>();
		if (recordFiles == null) {
			return null;
		}
		for (NET_RECORDFILE_INFO s : recordFiles) {
			long start = (TimeUtils.NetTimeToData(s.starttime).getTime() - startDate.getTime()) / 1000L;
			long end = (TimeUtils.NetTimeToData(s.endtime).getTime() - startDate.getTime()) / 1000L;
			slices.add(new ClipRect(start, end));
		}
		return slices;
	}

	/**
	 * Sends a window index and text to mHandler under the given code (102, 103 or 106).
	 */
	private void postHandle(int index, String errorId, int handle) {
		Message message = mHandler.obtainMessage();
		message.what = handle;
		message.arg1 = index;
		message.obj = errorId;
		mHandler.sendMessage(message);
	}

	private void dismissPopWindow(PopupWindow win) {
		if ((win != null) && (win.isShowing())) {
			win.dismiss();
			win.getContentView().setSelected(false);
		}
	}

	public void stopWindow(int windowIndex, String string) {
		mPlaybackManager.stopWindow(windowIndex, string);
		mPlaybackManager.upDateSpeedIcon(windowIndex, 2, 1.0F);
	}

	public void onClick(View v) {
		int id = v.getId();
		// Any click restarts the landscape hide countdown.
		resetHideHorMenu();
		switch (id) {
		case R.id.title_select:
			onTitleLeftExClick();
			break;
		case R.id.playBackPlay:
		case R.id.playBackPlay_hor:
			mPlaybackManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playBackslow:
		case R.id.playBackslow_hor:
			mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false,
					mToolBarDeviceNames.get(mPlayWindow.getSelectedWindowIndex()));
			break;
		case R.id.playBackfast:
		case R.id.playBackfast_hor:
			mPlaybackManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true,
					mToolBarDeviceNames.get(mPlayWindow.getSelectedWindowIndex()));
			break;
		case R.id.playBackframe:
		case R.id.playBackframe_hor:
			// Frame stepping is skipped while window 0 is selected and no play result has arrived
			// yet.
			if ((mPlayWindow.getSelectedWindowIndex() == 0) && (mToolBarDeviceName == null)) {
				return;
			}
			mPlaybackManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
			mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(),
					mToolBarDeviceNames.get(mPlayWindow.getSelectedWindowIndex()));
			break;
		case R.id.playback_menurecord:
		case R.id.playback_menurecord_hor:
			onRecordClick();
			break;
		case R.id.playback_menusound:
		case R.id.playback_menusound_hor:
			mPlaybackManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playback_menufisheye:
		case R.id.playback_menufisheye_hor:
			mPlaybackManager.onFishEyeClick(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.playback_menucamera:
		case R.id.playback_menucamera_hor:
			if (UIUtility.isFastDoubleClick()) {
				return;
			}
			mPlaybackManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.cut_start:
			onCutStartClick();
			break;
		case R.id.cut_stop:
			onCutStopClick();
			break;
		// Closes every window and resets the bar and play icon, then stops recording on windows 0
		// to 3.
		case R.id.playback_menuclose:
		case R.id.playback_menuclose_hor:
			mPlaybackManager.closeAll();
			clearTimeBar();
			updatePlayBtn(0);
			for (int i = 0; i < 4; i++) {
				mPlaybackManager.stopRecord(i, 2);
			}
			break;
		case R.id.playback_menucut:
		case R.id.playback_menucut_hor:
			onCutRecordClick();
			break;
		default:
			break;
		}
	}

	public void onProgressChanged(DateSeekBar seekBar, float progress, float posPercent) {
		resetHideHorMenu();
	}

	/**
	 * Dragging disables the cut stop button and stops any running snapshot sequence;
	 * onStopTrackingTouch decides whether to enable the stop button again.
	 */
	public void onStartTrackingTouch(DateSeekBar seekBar, float progress, float posPercent) {
		mCutStopBtn.setEnabled(false);
		mPlaybackManager.stopSnapShoting();
		resetHideHorMenu();
	}

	/**
	 * The third argument is used as a window index. getSeekTime returning -1 puts the bar back at
	 * the window's current position; otherwise playback seeks, and the cut stop button comes back
	 * only when a start is marked.
	 */
	public void onStopTrackingTouch(DateSeekBar seekBar, long seconds, int centerTime) {
		mCutStopBtn.setEnabled(false);
		if (mPlayWindow.getCamera(centerTime) != null) {
			PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(centerTime, "winCell");
			if (winCell == null) {
				return;
			}
			long time = mPlaybackManager.getSeekTime(seconds, winCell);
			if (time == -1L) {
				seekBar.setProgress(winCell.getCurPos());
				return;
			}
			mPlaybackManager.seek(centerTime, time);
			if ((mCutStartBtn != null) && (((Integer) mCutStartBtn.getTag()).intValue() == 1))
				mCutStopBtn.setEnabled(true);
		}
	}

	/**
	 * Saves the bar's zoom on the window's cell so that upDateTimeBar restores it when the window
	 * is selected again.
	 */
	public void onStopZoom(DateSeekBar mDateSeekBar, float mCurScale) {
		int winIndex = mPlayWindow.getSelectedWindowIndex();
		if (mPlayWindow.getCamera(winIndex) != null) {
			PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
			if (winCell != null)
				winCell.setmCurScale(mCurScale);
		}
	}

	public void onOpenDeviceList(int win) {
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		openDeviceList();
	}

	/**
	 * Restarts the window; push screens also reopen the pushed channel from the launch arguments.
	 */
	public void onReflash(int win) {
		mPlayWindow.playAsync(win);
		if (mIsPushEvent || mIsAlarmBoxPush) {
			openChannel(getArguments());
		}
	}

	public void onStreamPlayed(int win) {
	}

	/**
	 * Closes the window with the error text and, on push screens, shows the refresh icon. The
	 * CutDownloadProgress listener is notified on the UI thread, as it is for play results.
	 */
	public void onQueryReordFaild(final int win, int error) {
		mPlaybackManager.closeWindow(win, ErrorHelper.getError(error, getActivity()));
		if (mIsPushEvent || mIsAlarmBoxPush) {
			mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REFRESH, win, null);
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (CutDownloadProgress.addQueryTaskSyncListener != null) {
					CutDownloadProgress.addQueryTaskSyncListener.onAddQueryTaskSync();
				}
			}
		});
	}

	/**
	 * Result 1 means success, but it is posted as 102 only when playType is 0; any other result is
	 * posted as 103 with the error and the "device-channel" label. A missing camera, channel or
	 * device also ends in 103.
	 */
	public void onPlayerResult(int win, int result, int playType) {
		DirectPBCamera camera = (DirectPBCamera) mPlayWindow.getCamera(win);
		if (camera == null) {
			postHandle(win, ErrorHelper.getError(result, getActivity()), 103);
			return;
		}
		int deviceID = Integer.valueOf(camera.loginParam.deviceID).intValue();
		int channelNum = camera.channel;
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceID, channelNum);
		Device device = DeviceManager.instance().getDeviceByID(deviceID);
		if ((channel == null) || (device == null)) {
			postHandle(win, getString(R.string.push_chn_not_exist), 103);
			return;
		}
		String info = device.getDeviceName() + "-" + channel.getName();
		if (result == 1) {
			if (playType == 0)
				postHandle(win, info, 102);
		} else
			postHandle(win, ErrorHelper.getError(result, getActivity()) + " - " + info, 103);
	}

	public void onSnapResult(boolean bOK, int typeRes) {
		if (!bOK) {
			showToast(typeRes);
		}
	}

	/**
	 * While recording, the selected window's seek bars cannot be dragged; a failed start gives
	 * touch back.
	 */
	public void onRecordResult(int win, boolean bOK, int typeRes) {
		if (!bOK) {
			showToast(typeRes);
			if (win == mPlayWindow.getSelectedWindowIndex()) {
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
		} else if (win == mPlayWindow.getSelectedWindowIndex()) {
			mSeekBar.setCanTouch(false);
			mSeekBarHor.setCanTouch(false);
		}
	}

	public void onAudioChange(boolean isPlaying) {
		if (isPlaying) {
			mSoundBtn.setImageResource(R.drawable.liveperview_soundon_s);
			mSoundBtnHor.setSelected(true);
		} else {
			mSoundBtn.setImageResource(R.drawable.liveperview_soundoff_s);
			mSoundBtnHor.setSelected(false);
		}
	}

	/**
	 * The delete popup is dropped over the top edge of the play window while a window is dragged.
	 */
	public void onMoveWindowBegin(int winIdx) {
		mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
	}

	/**
	 * When the finger is released over the selected popup, the dragged window is closed and true
	 * is returned; otherwise the popup is only dismissed. A finishing activity reports true
	 * without doing anything.
	 */
	public boolean onMoveWindowEnd(int winIdx, float curX, float curY) {
		if (getActivity().isFinishing()) {
			return true;
		}
		if ((mDeleteWindow != null) && (mDeleteWindow.getContentView().isSelected())) {
			mPlaybackManager.closeWindow(winIdx, "");
			dismissPopWindow(mDeleteWindow);
			return true;
		}
		dismissPopWindow(mDeleteWindow);
		return false;
	}

	/**
	 * The popup counts as the target while the finger is at or above the play window's top plus
	 * the popup's height.
	 */
	public void onMovingWindow(int winIdx, float curX, float curY) {
		if (!mDeleteWindow.isShowing()) {
			return;
		}
		int[] winLoc = new int[2];
		mPlayWindow.getLocationOnScreen(winLoc);
		if (curY <= winLoc[1] + mDeleteWindow.getContentView().getHeight())
			mDeleteWindow.getContentView().setSelected(true);
		else
			mDeleteWindow.getContentView().setSelected(false);
	}

	/**
	 * Moves the cell's position back to the first record file's start, for example a file at 08:00
	 * on a bar starting at 00:00 gives 28800. It then stops the window on the UI thread and shows
	 * the replay icon.
	 */
	public void onPlayFinished(int winIndex) {
		PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(winIndex, "winCell");
		if (winCell == null) {
			return;
		}
		float seconds = TimeUtils.NetTimeToSecode(winCell.getRecordfiles().get(0).starttime)
				- winCell.getStartDate().getTime() / 1000L;
		winCell.setCurPos(seconds);
		final int win = winIndex;
		mHandler.post(new Runnable() {
			public void run() {
				mPlayWindow.stopAsync(win);
				mPlaybackManager.upDateSpeedIcon(win, TOOLBAR_SPEED_INDEX, 1.0F);
				updatePlayBtn(win);
				upDateTimeBar(win);
				mPlayWindow.stopToolbarBtnFlash(win, TOOLBAR_EPTZ_INDEX, IWindowComponent.FlashMode.Normal);
				mPlaybackManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, win, null);
			}
		});
	}

	public void notifyFishBtn(boolean isFish) {
		mFishEyeBtn.setSelected(isFish);
		mFishEyeBtnHor.setSelected(isFish);
	}

	/**
	 * Stores the play time as seconds from the bar start, for example 10:30:00 on a bar starting
	 * at 00:00 gives 37800. The bars move only for the selected window and only while neither bar
	 * is being dragged.
	 */
	public void onPlayerTime(int win, Time userTime) {
		Log.e("onPlayerTime", userTime.toString());
		final PlaybackWinCell winCell = (PlaybackWinCell) mPlayWindow.getFlag(win, "winCell");
		if (winCell == null) {
			return;
		}
		final float curPos = userTime.toSeconds() - winCell.getStartDate().getTime() / 1000L;
		winCell.setCurPos(curPos);
		if ((mSeekBar.isPressed()) || (mSeekBarHor.isPressed()) || (win != mPlayWindow.getSelectedWindowIndex())) {
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				mSeekBar.setProgress(curPos);
				mSeekBarHor.setProgress(curPos);
			}
		});
	}

	public void onPlayStatusChanged(int index, int status) {
		updatePlayBtnAsync(status);
	}

	public void onStreamStartRequest(int index) {
	}

	/**
	 * An index of -1 clears the bar no matter which window is selected.
	 */
	public void onClearTimeBar(int index) {
		if ((index == -1) || (index == mPlayWindow.getSelectedWindowIndex()))
			clearTimeBar();
	}

	/**
	 * Switching windows redraws the bar for the new window, and seek touch is blocked while that
	 * window records.
	 */
	public void onSelectWinIndexChange(int windex, int oldIndex) {
		Log.i("info", "onSelectWinIndexChange=" + windex);
		if (mPlayWindow.getCamera(windex) == null) {
			mSeekBar.setWinIndex(windex);
			mSeekBarHor.setWinIndex(windex);
			clearTimeBar();
		} else {
			if (mPlayWindow.isRecording(windex)) {
				mSeekBar.setCanTouch(false);
				mSeekBarHor.setCanTouch(false);
			} else {
				mSeekBar.setCanTouch(true);
				mSeekBarHor.setCanTouch(true);
			}
			upDateTimeBar(windex);
		}
		updatePlayBtn(windex);
	}

	public void onWindowSelected(int windowIndex) {
		showOrHideHorMenuAtSurfaceClick();
	}

	/**
	 * Reason 0 shows the normal finish text; any other reason shows the storage-full text.
	 */
	public void onRecordStop(int win, int reason) {
		String info = getString(R.string.pb_record_finish);
		if (reason == 0)
			info = getString(R.string.pb_record_finish);
		else
			info = getString(R.string.common_msg_sdcard_full);
		postHandle(win, info, 106);
	}

	/**
	 * Runs on the UI thread and looks only at cells on the current page, stopping windows whose
	 * channel is found on the disconnected device, with a message naming the device and channel.
	 */
	public void onDisConnect(String ip, int port, final int deviceID) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				mPlaybackManager.exitFishMode(false);
				int startCellIndex = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
				int endCellIndex = startCellIndex + mPlayWindow.getPageCellNumber();

				for (int cellIndex = startCellIndex; cellIndex < endCellIndex; cellIndex++) {
					int windowIndex = mPlayWindow.getWinIndex(cellIndex);
					DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(windowIndex);
					if (camera != null) {
						Device device = DeviceManager.instance().getDeviceByID(deviceID);

						if ((device == null) || (device.getId() != deviceID)) {
							continue;
						}
						Channel channel = ChannelManager.instance().getChannelByDIDAndNum(deviceID, camera.channel);
						if (channel != null) {
							String errorStr = getActivity().getString(R.string.dev_state_disconnected) + " - "
									+ device.getDeviceName() + " - " + channel.getName();
							mPlaybackManager.stopWindow(windowIndex, errorStr);
						}
					}
				}
			}
		});
	}

	/**
	 * Download progress from the SDK. A size of -1 means the download is done and counts as 100;
	 * otherwise it is a percentage, for example 512000 of 2048000 gives 25. When the download is
	 * done, its login is taken from the map and logged out on a new thread, so this callback does
	 * not wait for the logout.
	 */
	public void invoke(long lPlayHandle, int dwTotalSize, int dwDownLoadSize, int nError,
			NET_RECORDFILE_INFO lpRecordFileInfo) {
		Log.d("DownLoadInfo", "lPlayHandle = " + lPlayHandle + ", dwTotalSize = " + dwTotalSize + ", dwDownLoadSize = "
				+ dwDownLoadSize);

		int progress = dwDownLoadSize == -1 ? 100 : dwDownLoadSize * 100 / dwTotalSize;
		String name;
		Long loginHandle = null;
		synchronized (mDownloadName) {
			name = mDownloadName.get(Long.valueOf(lPlayHandle));
			if (dwDownLoadSize == -1)
				loginHandle = mDownloadLogin.remove(Long.valueOf(lPlayHandle));
		}
		if (loginHandle != null) {
			final long login = loginHandle.longValue();
			new Thread(new Runnable() {
				public void run() {
					INetSDK.Logout(login);
				}
			}).start();
		}
		// The name is null for a handle that was never stored.
		if (CutDownloadProgress.listener != null)
			CutDownloadProgress.listener.onCutDownloadProgress(progress, name);
	}

	/**
	 * Only message 12296 is handled. Results for windows outside the current page are ignored. A
	 * result code of 1 closes the window with an SDK error text; any other code closes it on the
	 * UI thread with the connect-failed text. The return value tells the SDK whether the message
	 * was handled.
	 */
	public boolean invoke(int nMessage, long loginId, Object pStuEvent, String pBuffer, int dwBufLen) {
		switch (nMessage) {
		case 12296:
			DEV_PLAY_RESULT playResult = (DEV_PLAY_RESULT) pStuEvent;
			long lPlayHandle = playResult.lPlayHandle;
			final int winIndex = mPlayWindow.getWinIndexByPlayHandle(lPlayHandle);
			int curCellIndex = mPlayWindow.getWinPosition(winIndex);
			int startCellIndex = mPlayWindow.getCurrentPage() * mPlayWindow.getPageCellNumber();
			int endCellIndex = startCellIndex + mPlayWindow.getPageCellNumber();
			if ((curCellIndex < startCellIndex) || (curCellIndex >= endCellIndex)) {
				return true;
			}
			if (playResult.dwResultCode == 1) {
				mPlaybackManager.closeWindow(winIndex, ErrorHelper.getError(-2147483269, getActivity()));
			} else {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						mPlaybackManager.closeWindow(winIndex, getString(R.string.common_connect_failed));
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * The data callback passed to the download ignores the data and returns 0.
	 */
	public int invoke(long loginId, int dwOutBufSize, byte[] pOutBuf, int dwInBufSize) {
		return 0;
	}

	public void onPageChange(int lastPage, int count, int curPage) {
	}

	/** Hides the landscape menu after five seconds without interaction. */
	private class HideHorMenuThread extends Thread {
		private HideHorMenuThread() {
		}

		/**
		 * Counts one second per pass and posts the hide animation when the count reaches exactly
		 * 5. The count then keeps rising, so the menu is not hidden again until user input resets
		 * it to 0.
		 */
		public void run() {
			while (mbHideHorMenu) {
				mShowSecond += 1;
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mShowSecond == 5) {
					mHandler.post(new Runnable() {
						public void run() {
							if (!mIsPortrait)
								mMenuLayoutHor.startAnimation(mHideHorMenuAnimation);
						}
					});
				}
			}
		}
	}
}
