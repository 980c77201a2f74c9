/*
 * Runs the live-preview screen: a PlayWindow grid of camera cells, a portrait bottom menu whose
 * second-level panels swap in and out, and a landscape overlay menu that hides itself after five
 * seconds without a tap. Most taps reach onClick or small listener classes. These route them to
 * feature handlers that call LivePreviewManager, TalkModule, ColorModule, the private-status tasks
 * or helper activities. Results come back through the implemented callback interfaces and are
 * either posted to mHandler as numbered messages or run with runOnUiThread. Menu state is shared
 * through mCurrentMenuView, mIsCloudMode, mIsFishMode, mIsTalking and mTalkIndex, and the exit
 * helpers reset these together. onCreate builds the manager and reads the launch arguments before
 * any view exists, so playback requested by the arguments is posted to mHandler instead of run
 * inline, because mPlayWindow is only created in onCreateView.
 */
package com.mm.android.direct.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.devicemanager.ChooseAlertDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.push.DevicePushActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.BitmapUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.db.PushManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * Implements each callback it consumes itself: window and player events from LivePreviewManager
 * (PreviewCallback), color and talk results, call-state events, favorite-group playback,
 * motion-detect and private-mode task results, and the main activity's exit hook. Several of these
 * bodies hand their work to mHandler or runOnUiThread before touching views, so they can be
 * invoked from worker threads.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		PreviewCallback, ColorModule.ColorCallBack,
		TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
		FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
		IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
		CloseOpenPrivateTask.OnCloseOpenPrivateResult  {

	/**
	 * Message code for login failures: the handler shows the ErrorHelper text for the error code
	 * in arg1, outside the numbered switch.
	 */
	public static final int LONNIN_ERR = -22222;

	public static final String TAG = "LivePreviewFragment";
	/**
	 * Starting cells per page for a normal preview; it only seeds the static mWindowNum, which
	 * afterwards tracks the last split chosen.
	 */
	public static final int DEFAULT_WIN_COUNT = 4;
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Points at the live fragment from onCreate until onDestroy or onExit; clearAllListeners
	 * compares against it before clearing the shared module callbacks.
	 */
	public static LivePreviewFragment instance;
	/**
	 * Result codes with the same values as the cases switched on in showMotionRecordToast (1, 2
	 * and -1 to -7), which turns them into user messages.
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

	/**
	 * Handler message codes for live and playback outcomes. onPlayerResult and onStreamPlayed post
	 * the literal values 1001, 1002 and 1003, so these constants must keep those values for the
	 * handler's switch to match them.
	 */
	private static final int STREAM_PLAYED = 1001;
	private static final int PLAYBACK_SUCCUSS = 1002;
	private static final int PLAYBACK_FAIL = 1003;
	private static final int BASECOUNT = 1000;
	/**
	 * Step values accepted by ShowCloudControlListener (1 zoom, 2 focus, 3 aperture); the
	 * listeners are built with the literal numbers, so the two must stay in step.
	 */
	private static final int PTZ_ZOOM = 1;
	private static final int PTZ_FOCUS = 2;
	private static final int PTZ_APERTURE = 3;
	/**
	 * Control types used by ShowColorControlListener and ColorClickListener: 4 brightness, 5
	 * contrast, 6 hue, 7 saturation, 8 reset. The listeners are also built with these as literal
	 * numbers.
	 */
	private static final int COLOR_BRIGHTNESS = 4;
	private static final int COLOR_CONTRAST = 5;
	private static final int COLOR_CHROMA = 6;
	private static final int COLOR_SATURATION = 7;
	private static final int COLOR_RESET = 8;
	
	/**
	 * Preference keys in the preview_guide file marking whether each PTZ gesture guide still has
	 * to be shown; setGuideListener and onFishEyeClick use the same strings as literals.
	 */
	private static final String IS_FIRST_PTZ_GUESTURE1 = "first_ptz_guesture1";
	private static final String IS_FIRST_PTZ_GUESTURE2 = "first_ptz_guesture2";
	private static final String IS_FIRST_PTZ_GUESTURE3 = "first_ptz_guesture3";
	private ImageView PTZminus;
	private ImageView PTZplus;
	private View guidePtzGesture1;
	private View guidePtzGesture2;
	private View guidePtzGesture3;
	private Activity mActivity;
	private AlarmPopWindow mAlarmPopwindow;
	private ImageView mColorBri;
	private ImageView mColorCon;
	private View mColorControlView;
	private ImageView mColorHue;
	private ImageView mColorSat;
	private View mContralView;
	/**
	 * Read from the control_view_width dimension in initData.
	 */
	private int mControlViewWidrh;
	private PopupWindow mDeleteWindow;
	private FavoriteListAdapter mFavAdapter;
	private FlashPopWindow mFlashPopWindow;
	private RelativeLayout mFunctionLayout;
	/**
	 * The guide flags live in their own preview_guide preferences file; the editor is created once
	 * in initData and committed after each guide step.
	 */
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private RelativeLayout mHeightScreenMenu;
	private Animation mHideHorMenuAnimation;
	/**
	 * Volatile because the countdown thread compares itself with this field on every loop;
	 * stopHideHorMenu sets it to null so a running thread leaves its loop after the current
	 * one-second sleep.
	 */
	private volatile Thread mHideMenuThread;
	private ImageView mHomeDetect;
	private ImageView mHomeFavorit;
	private LinearLayout mHorCloudFunctionyout;
	private ImageView mMemorySwitch;
	private ImageView mMenuAlarm;
	private ImageView mMenuCloud;
	private ImageView mMenuColor;
	private ImageView mMenuFishEye;
	private ImageView mMenuHorAlarm;
	private ImageView mMenuHorCapture;
	private ImageView mMenuHorCloud;
	private ImageView mMenuHorFavorite;
	private ImageView mMenuHorFishEye;
	private ImageView mMenuHorRecord;
	private ImageView mMenuHorSound;
	private ImageView mMenuHorTalk;
	private ImageView mMenuHorWindowMode;
	private ImageView mMenuPlayback;
	private ImageView mMenuPrivate;
	private ImageView mMenuRecord;
	private View mMenuSecondCloud;
	private View mMenuSecondColor;
	private PopupWindow mMenuSecondFavorite;
	private View mMenuSecondFlashlight;
	private View mMenuSecondHome;
	private View mMenuSecondStream;
	private ImageView mMenuSnap;
	private ImageView mMenuSound;
	private ImageView mMenuSplit;
	private ImageView mMenuSplit16;
	private ImageView mMenuSplit4;
	private ImageView mMenuSplit6;
	private ImageView mMenuSplit9;
	private ImageView mMenuStream;
	private ImageView mMenuTalk;
	private PopupWindow mPTZView;
	private PageTips mPageTips;
	private RelativeLayout mParentFunctionLayout;
	private ImageView mRightButton;
	private View mRootView;
	private Animation mShowHorMenuAnimation;
	private LinearLayout mStreamHD;
	private LinearLayout mStreamSD;
	private PopupWindow mStreamSettingView;
	private RelativeLayout mTitleLayout;
	private LinearLayout mWidthMenu;
	private RelativeLayout mWidthScreenLayout;
	private RelativeLayout mWidthScreenMenu;
	/**
	 * One color helper per window index, 256 slots filled in initColorPanel; getColorState and
	 * ColorClickListener index it by the selected window.
	 */
	private Color_module[] mColors = new Color_module[256];
	private String mPushMsg = null;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsAlarmBox = false;
	/**
	 * True when the display width does not exceed its height; computed in initData and
	 * onCreateView and set from the new orientation in onConfigurationChanged. Most layout,
	 * popup-placement and hide-menu code branches on it.
	 */
	private boolean mIsPortrait = true;
	/**
	 * Set when a failed playback is retried with the other stream type, so a second failure of the
	 * same kind is reported instead of retried again; cleared by the playback success and failure
	 * messages.
	 */
	private boolean mIsSecPlaybackReq = false;
	/**
	 * Assigned only in onStartTalkResult and onStopTalkResult, so it reflects a confirmed talk
	 * state, not a pending start or stop request.
	 */
	private boolean mIsTalking = false;
	/**
	 * Guards against opening a second dialog or helper activity while one is pending; set by
	 * onLongTalkClick, onAddGroupClick and onAlarmOutClick and cleared by onActivityResult or the
	 * alarm popup's dismiss callback.
	 */
	private boolean mIsOpenDialog = false;
	private ChooseAlertDialog mRePushDialog;
	/**
	 * Set when the sound button ends an active talk; onStopTalkResult then switches audio on for
	 * the selected window and clears it.
	 */
	private boolean mIsOpenAudio = false;
	/**
	 * Icon of the first-level menu whose second panel is open; null means the home panel.
	 * clearPreMenuIcon only deselects it, while resetCurrentMenuView and showSecondHomePanel also
	 * set it to null.
	 */
	private ImageView mCurrentMenuView;
	private PopupWindow mPopSplitView;
	/**
	 * setPageTips sets this to true when the page count is not 1 and false when it is 1;
	 * gotoPlayBackFragment passes a split of 1 while it is true.
	 */
	private boolean isOneWindow = false;
	/**
	 * Keeps HideHorMenuThread looping; cleared by stopHideHorMenu and at the start of onDestroy.
	 */
	private boolean mbHideHorMenu = false;
	/**
	 * True while the selected window is in PTZ mode, where gestures steer the camera instead of
	 * using electronic zoom; exitCloudMode reverses it.
	 */
	private boolean mIsCloudMode = false;
	private boolean mIsFishMode = false;
	/**
	 * Records that the grid already had one cell when PTZ or fish-eye mode began, so leaving the
	 * mode does not resume the window from maximized.
	 */
	private boolean mIsMaxWhenPTZ = false;
	/**
	 * Set before the code maximizes or resumes a window and on a double tap;
	 * onSelectWinIndexChange consumes it and returns early, so the resulting selection callback is
	 * not treated as a tap that toggles the landscape menu or resets panels.
	 */
	private boolean mIsBecomeMaxOrMin = false;
	
	/**
	 * Lets onStart skip the first start, when onCreateView and the launch arguments start
	 * playback, and replay the page on later starts after onStop stopped it.
	 */
	private boolean mIsFirst = true;

	/**
	 * Set first in onDestroy; the runnables posted by checkPush and checkAlarmBoxPush check it so
	 * they do not start playback after teardown has begun.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Same list instance the favorite adapter is built with, so it is refreshed in place with
	 * clear and addAll followed by notifyDataSetChanged rather than replaced.
	 */
	private List<Group> mGroupList = new ArrayList<Group>();
	/**
	 * Static so a recreated fragment restores the last split chosen by setSplitMode or
	 * onHorWindowModeClick when initPlayView builds the grid.
	 */
	private static int mWindowNum = DEFAULT_WIN_COUNT;
	private RelativeLayout mPlayWindowParent;
	private PlayWindow mPlayWindow;

	private Handler mHandler;
	/**
	 * Window index of the last selection reported by onSelectWinIndexChange; push and alarm-box
	 * playback use it as the target window.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Capture mode and PTZ step are read from the dss_config preferences in initData; the step is
	 * sent as the speed byte of the PTZ commands.
	 */
	private int mCaptureMode = 0;
	private int mPTZStep = 5;
	/**
	 * Value handed to LivePreviewManager.onRealTimeClick; initData maps a stored option index to
	 * it in steps of five.
	 */
	private int mPrePlaybackTime = 30;
	/**
	 * Window whose talk button flashes, or -1 when none; onStartTalkResult stores the type it
	 * receives here and the index as mTalkDeviceId, and both fall back to -1 after a stop or
	 * failure.
	 */
	private int mTalkIndex = -1;
	private int mTalkDeviceId = -1;
	/**
	 * Seconds counted by HideHorMenuThread since the landscape menu was last shown or tapped; the
	 * menu hides when it reaches 5. Start, stop and reset all put it back to 0.
	 */
	private int mShowSecond = 0;
	/**
	 * Cached by getHorScrollWith once it is positive.
	 */
	private int mScrollRightEdg = 0;
    /**
     * Set when the push type is 3; with the OEM flag it enables the VTO talk path in isShowVTOFun.
     * mTarget and mCallID are taken from fields 8 and 9 of the push message.
     */
    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID =  null;
	/**
	 * Set by onWindowDBClick so the page change that follows keeps the record bars; onPageChange
	 * consumes it.
	 */
	private  boolean mOnWindowDBClick = false;
	private final int ACTION_STREAM = 1;
	private final int ACTION_QUERY_BUTTON_STATUS = 3;
	/**
	 * Alpha values applied by setPrivateBtnEnable to the dimmed and active capture and record
	 * buttons.
	 */
	int alphaUnEnable = 50;
	int alphaEnable = 255;

	/**
	 * Owns playback, recording, audio and window persistence for the grid; created in initData and
	 * released in onDestroy or onExit.
	 */
	private LivePreviewManager mPreviewManager;

    /**
     * Enablement presets for enableMenuByMode; onCreateView applies PUSH_WINDOW when the preview
     * was opened by a push or an alarm box.
     */
    private static enum MenuMode{
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW,
    }

	/**
	 * The handler is created in the constructor so it exists before onCreate, where doPlayEvent
	 * posts to it and initPlayView later hands it to the manager. It uses the looper of the
	 * constructing thread and turns the numbered messages posted from callbacks into window texts
	 * and menu changes there.
	 */
	public LivePreviewFragment() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Every message is ignored unless the fragment is visible, including playback
				// success and failure, so none of the branches below run for a hidden fragment.
				if (!isVisible()) {
					return;
				}
				int what = message.what;
				// A message whose data bundle carries num and textName; the window num is stopped
				// and shows the no-permission text followed by the channel name.
				if (what == -2147483269) {
					// no permission for this channel
					Bundle data = message.getData();
					int num = data.getInt("num");
					String textName = data.getString("textName");
					String text = getString(R.string.common_msg_no_permission) + " - " + textName;
					mPreviewManager.stopWindow(num, text);
				} else if (what == LONNIN_ERR) {
					// arg1 holds the error code that ErrorHelper converts to text.
					showToast(ErrorHelper.getError(message.arg1, getContext()));
				} else {
					switch (what) {
						// Posted by onPlayerResult after a live stream opens. The device's private
						// flag stored in preferences is checked first: if set, the window is
						// stopped and shows the deny text, and the break leaves the switch before
						// the steps below.
						case 102: {
							int index = message.arg1;
							DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
							if (camera != null) {
								int deviceId = Integer.valueOf(camera.loginParam.deviceID);
								if (SharedPreferUtility.getDevicePrivate(MyApplication.getInstance(), deviceId)) {
									mPlayWindow.stopAsync(index);
									mPreviewManager.privateOpend(index, getResources().getString(R.string.pull_deny));
									break;
								}
								// Refreshes the detection bell and talk icon for this channel in a
								// background task.
								Channel channel = mPreviewManager.cameraToChannel(camera);
								if (channel != null) {
									new checkBtnStatus(channel.getId()).execute(new Void[0]);
								}
							}
							// The remaining steps only apply to windows on the visible page.
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							// While PTZ mode is on, the freshly opened window takes PTZ gestures
							// instead of electronic zoom, the same setup onPorCloudClick applies
							// when entering the mode.
							if (mIsCloudMode) {
								mPlayWindow.disableEZoom(index);
								mPlayWindow.enablePTZ(index);
							}
							break;
						}
						// Generic failure: arg1 is the window and obj the full display text, as
						// built by the three-argument postHandle.
						case 103: {
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPreviewManager.playFaild(index, text);
							break;
						}
						// Failure sent with a bundle; the textName entry is shown as it is.
						case 105: {
							int num = message.getData().getInt("num");
							if (!mPreviewManager.checkInCurrentPage(num)) {
								break;
							}
							String textName = message.getData().getString("textName");
							mPreviewManager.playFaild(num, textName);
							break;
						}
						// Posted by onRecordStop: stops flashing toolbar button 2 on the window
						// and shows the tip carried in obj.
						case 106: {
							int index = message.arg1;
							String text = (String) message.obj;
							mPlayWindow.stopToolbarBtnFlash(index, 2, IWindowComponent.FlashMode.Normal);
							showToast(text);
							break;
						}
						// Connection failure; the common connect-failed text is put in front of
						// the channel name.
						case 107: {
							Bundle data = message.getData();
							int num = data.getInt("num");
							String textName = data.getString("textName");
							String text = getString(R.string.common_connect_failed) + " - " + textName;
							mPreviewManager.playFaild(num, text);
							break;
						}
						case 108:
							showToast(R.string.open_private_protection);
							break;
						// Posted by onStreamPlayed with the device-channel name in obj.
						case STREAM_PLAYED: {
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPreviewManager.playSuccess(index, text);
							break;
						}
						// Playback opened. The dialog is hidden before the page check so it closes
						// even for an off-page window. The window gets electronic zoom back,
						// becomes the manager's playback index, the retry flag is cleared and the
						// menus switch to playback state.
						case PLAYBACK_SUCCUSS: {
							hindProgressDialog();
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPlayWindow.enableEZoom(index);
							mPreviewManager.setPlaybackIndex(index);
							mIsSecPlaybackReq = false;
							changleMenuState(true, index);
							mPreviewManager.playSuccess(index, text);
							break;
						}
						// Playback failed: the bundle keys num, error and textName come from the
						// four-argument postHandle. The window shows error plus channel name, a
						// toast repeats the bare error, the retry flag is cleared and
						// stopPlaybackAndStartPreView runs for the window.
						case PLAYBACK_FAIL: {
							hindProgressDialog();
							Bundle data = message.getData();
							int num = data.getInt("num");
							String error = data.getString("error");
							String text = error + " - " + data.getString("textName");
							if (!mPreviewManager.checkInCurrentPage(num)) {
								break;
							}
							mPreviewManager.playFaild(num, text);
							showToast(error);
							mIsSecPlaybackReq = false;
							mPreviewManager.stopPlaybackAndStartPreView(num, true);
							break;
						}
						default:
							break;
					}
				}
				super.handleMessage(message);
			}
		};
	}

	/**
	 * initData must run before doPlayEvent, because doPlayEvent calls the manager that initData
	 * creates; both run before any view exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initData();
		doPlayEvent();
		super.setRequestedOrientation(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PlayWindow.isDoorMode = false;
		LogHelper.d(TAG, this.toString() + ":onCreateView", null);
		
		// initViewElement builds every view and panel; the push-mode menu preset below needs them
		// to exist.
		mRootView = inflater.inflate(R.layout.preview32, container, false);
		initViewElement(mRootView);

        //针对推送特别处理，禁用其他操作菜单
        if(mIsPushEvent || mIsAlarmBoxPushEvent || mIsAlarmBox) {
            enableMenuByMode(MenuMode.PUSH_WINDOW);
        }

        // Takes over the singleton color and talk callbacks; clearAllListeners releases them only
        // while instance is still this fragment.
        ColorModule.instance().setCallback(this);
        TalkModule.instance().setCallback(this);

        // Orientation is measured again from the display; in landscape the layout and page tips
        // are applied once more now that every view exists.
        Display disp = mActivity.getWindowManager().getDefaultDisplay();
		mIsPortrait = disp.getWidth() <= disp.getHeight();
		if(!mIsPortrait)
		{
			setConfiguration();
			setPageTips();
		}

        // Alarm-box mode plays the channel passed as channel_id into the window at mCurrentIndex,
        // which starts at 0.
        if (mIsAlarmBox) {
            int channelId = this.getArguments().getInt("channel_id");
            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }

		// setRePush is called as soon as showRePush returns true, before the prompt appears, and
		// the prompt is only scheduled when at least one device exists, 200 ms later through
		// mHandler.
		if (SharedPreferUtility.showRePush(getContext())) {
			SharedPreferUtility.setRePush(getContext());
			if (DeviceManager.instance().getAllDeviceCount() != 0) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showRePushDialog();
					}
				}, 200);
			}
		}
		// When the memory switch is enabled (the push preset above disables it) and a saved memory
		// channel list exists, the saved windows are restored; onMemoryDisplay later hides the
		// progress dialog. A null or empty list returns the view without restoring.
		if(mMemorySwitch.isEnabled()){
			MemoryChannel memoryChannel = MemoryChannelManager.instance().getMemoryChannel();
			if(memoryChannel == null) {
				return mRootView;
			}
			List<Integer> channels = memoryChannel.getChannelIds();
			if(channels == null || channels.size() == 0) {
				return mRootView;
			}
			showProgressDialog(R.string.common_msg_wait, false);
			mPreviewManager.onMemorySwitchClick();
		}
		return mRootView;
	}
	@Override
	public void onResume() {
		LogHelper.d(TAG, this.toString() + ":onResume", null);
		super.onResume();
		mPreviewManager.setShowDevList(false);
	}

	/**
	 * The first start is skipped because onCreateView and the launch arguments start playback;
	 * later starts replay the current page that onStop stopped. The replay is posted, so it runs
	 * after super.onStart has returned.
	 */
	@Override
	public void onStart() {
		LogHelper.d(TAG, this.toString() + ":onStart", null);
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			// resume playing the current page when returning to the fragment
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayWindow.playCurPageAsync();
				}
			});
		}
		super.onStart();
	}

    /**
     * Handles the results of the helper activities this fragment starts, chosen by request code.
     * mIsOpenDialog is cleared first for all of them so the next dialog can open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogHelper.d("LivePreviewFragment", this.toString() + "onActivityResult", null);
        mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK carries a single "channelId". Result code 1 carries a "gIds" list.
        if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                int channelId = data.getIntExtra("channelId", -1);
                showProgressDialog(R.string.common_msg_wait, false);
                Device dev = DeviceManager.instance().getDeviceByChannelID(channelId);
                // Task type 1 makes onGetPrivateStatusResult either play the channel into the
                // selected window or ask for the code when it is private; the progress dialog
                // shown here is hidden there.
                GetPrivateStatusTask task = new GetPrivateStatusTask(dev, channelId, 1, this);
                task.execute();

            } else if (resultCode == 1) {
                // Talk and any open panel are closed before the windows are refilled with the
                // chosen channels.
                if (mIsTalking) { //对讲停掉
                    showProgressDialog(R.string.common_msg_wait,false);
                    stopTalk(true);
                }

                if (mCurrentMenuView != null) {
                    clearSecondPanel(true);
                    showSecondHomePanel();
                }
                showProgressDialog(R.string.common_msg_wait,false);
                ArrayList<Integer> channelIds = data.getIntegerArrayListExtra("gIds");
                // A missing or empty list only hides the dialog.
                if(channelIds == null || channelIds.size() < 1) {
                    hindProgressDialog();
                    return;
                }
                // Every chosen channel is checked for privacy and the allowed ones fill the windows.
                mPreviewManager.new CountMemoryTask(channelIds, mPlayWindow.getPageCellNumber(), true).execute();
            }

        } else if (requestCode == 5) {// 收藏回调
            mIsOpenDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                // Request 5 comes from onAddGroupClick; on success the shared group list is
                // refreshed in place so the adapter shows the new group.
                mGroupList.clear();
                mGroupList.addAll(GroupManager.instance().getAllGroups());
                mFavAdapter.notifyDataSetChanged();

                showToast(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) { //对讲
            // Request 122 comes from the talk device picker opened by onLongTalkClick. Talk needs
            // RECORD_AUDIO and nothing happens if it is refused. On grant, live audio stops and a
            // talk with window index -1 starts for the device in talkId, or an active talk is
            // moved to it with stopAndStartTalk.
            HiPermission.create(getActivity())
                    .checkSinglePermission(Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onDeny(String permission, int position) {

                        }

                        @Override
                        public void onGuarantee(String permission, int position) {
                            showProgressDialog(getString(R.string.common_msg_connecting), false);
                            mPreviewManager.stopAudio();
                            final int talkId = data.getIntExtra("talkId", -1);

                            Device dev = DeviceManager.instance().getDeviceByID(talkId);

                            if (mIsTalking) {
                                TalkModule.instance().stopAndStartTalk(dev, -1);
                            } else {
                                IN_StartTalkParam param = new IN_StartTalkParam();
                                param.mCallStateCallBack = null;
                                param.mIndex = -1;
                                param.mLoginDevice = dev;
                                param.mTalkWithChannel = false;
                                param.mIsVTO = false;
                                param.mTargetID = null;

                                TalkModule.instance().startTalk(param);
                            }
                        }
                    });

        } else if(requestCode == 153) { //开关私有标识的回调
            // Request 153 comes from PrivateVerityActivity, opened by onGetPrivateStatusResult. On
            // result 20 the channel in channelID plays in the selected window, the private button
            // shows its open state and capture and record are disabled.
            if(data != null) {
                int channelId = data.getIntExtra("channelID", -1);
                if(resultCode == 20) {
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_open_h));
                    mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
                    setPrivateBtnEnable(false);
                }
            }

        } else if(requestCode == 154) { //关闭视频
            // Request 154 comes from onPrivateBtnClick. With result 200, isOpen true disables
            // capture and record and, if the selected window is streaming, requests a key frame
            // and stops its recording; isOpen false re-enables the buttons and resets the private
            // icon.
            if(data != null && resultCode == 200) {
                boolean changLayout = data.getBooleanExtra("isOpen", false);
                if(changLayout) {
                    setPrivateBtnEnable(false);
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_open_h));
                    int selectWindow = mPlayWindow.getSelectedWindowIndex();
                    if (mPlayWindow.isStreamPlayed(selectWindow)) {
                        Device dev = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
                        if(dev != null) {
                            LoginHandle loginHandle = LoginModule.instance().getLoginHandle(dev);
                            DirectBaseCamera mCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
                            // MakeKeyFrame uses the login handle of the window's device and the
                            // camera channel; the device is then released in LoginManager by its
                            // id.
                            INetSDK.MakeKeyFrame(loginHandle.handle, mCamera.channel, 0);
                            LoginManager.instance().release(String.valueOf(dev.getId()));
                        }

                        //录像开始不足一秒时不停止录像
                        if(mPlayWindow.getFlag(selectWindow, "startTime") != null) {
                            long startRecordTime = (Long) mPlayWindow.getFlag(selectWindow, "startTime");
                            long nowTime = System.currentTimeMillis();
                            // Example: a recording started at 10 000 ms and checked at 10 600 ms
                            // gives 600 < 1000, so the method returns here and the recording and
                            // record icons are left as they are.
                            if(nowTime - startRecordTime < 1000) {
                                return;
                            }
                        }
                        mPreviewManager.stopRecord(selectWindow, 2);

                        mMenuRecord.setImageDrawable(getResources().getDrawable(R.drawable.menu_first_record));
                        mMenuHorRecord.setImageDrawable(getResources().getDrawable(R.drawable.menu_first_record));
                    }
                } else {
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
                    setPrivateBtnEnable(true);
                }
            }
        }
    }

    /**
     * Popups, the PTZ overlay and drag state are torn down first because they were placed for the
     * old orientation. Landscape closes the left main menu and the split chooser; portrait
     * deselects the stream icon. setConfiguration then rebuilds the layout, and the fish-eye and
     * cloud icons of both menus are reselected from the mode flags, which survive the rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayWindow.resetDrag();
        removeControlView();
        clearCloudView();
        dismissAllPop();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            if (UIUtility.getLeftMainMenuState(this)) {
                UIUtility.setLeftMainMenuState(this, false);// 存下状态
            }
            if (mPopSplitView != null && mPopSplitView.isShowing()) {
                mPopSplitView.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMenuStream.setSelected(false);
            mIsPortrait = true;
        }

        setConfiguration();

        if(mIsFishMode) {
            mMenuHorFishEye.setSelected(true);
            mMenuFishEye.setSelected(true);
        } else {
            mMenuHorFishEye.setSelected(false);
            mMenuFishEye.setSelected(false);
        }

        if(mIsCloudMode) {
            mMenuHorCloud.setSelected(true);
            mMenuCloud.setSelected(true);
            // In portrait the cloud second panel is reopened and becomes mCurrentMenuView; in
            // landscape the side PTZ panel slides in and the hide countdown is stopped so the
            // panel stays visible.
            if(mIsPortrait) {
                clearPreMenuIcon();
                mCurrentMenuView = (ImageView)mRootView.findViewById(R.id.menu_cloud);
                mMenuSecondCloud.setVisibility(View.VISIBLE);
                mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
            } else {
                Animation showAnimatin = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
                stopHideHorMenu();
                mHorCloudFunctionyout.setVisibility(View.VISIBLE);
                mHorCloudFunctionyout.startAnimation(showAnimatin);
            }
        } else {
            mCurrentMenuView = null;
            mMenuHorCloud.setSelected(false);
            mMenuCloud.setSelected(false);
        }

        // The color icon is deselected in every case, since the landscape layout hides the color
        // overlay.
        mMenuColor.setSelected(false);
    }

    /**
     * Releases what holds devices while the fragment is stopped: snapshots, talk (with
     * disconnect), open panels and modes, local playback via stopPlaybackAndStartPreView and the
     * current page's streams. onStart replays the page when the fragment comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onStop", null);
        mPreviewManager.stopSnapShoting();
        stopTalk(true);
        clearSecondPanel(false);
        showSecondHomePanel();
        // 关闭本地回放
        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), true);
		// 停止当前页窗口播放
        mPlayWindow.stopCurPageAsync();

    }

    /**
     * mIsDestroy is set first so posted launch runnables bail out, and mbHideHorMenu is cleared so
     * the countdown thread leaves its loop. The remaining steps match onExit: detach listeners,
     * stop audio, save and close all windows, release the manager and clear the keep-screen-on
     * flag set in initData.
     */
    @Override
    public void onDestroy() {
        mIsDestroy = true;
        mbHideHorMenu = false;
        dismissAllPop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
        super.onDestroy();
    }

    /**
     * Detaches this fragment from every longer-lived object that holds a callback to it: the play
     * window, the popups, the favorite adapter, the shared color and talk modules and the main
     * activity.
     */
    private void clearAllListeners() {
        if (mPlayWindow != null)
            mPlayWindow.setWindowListener(null);
        if (mPTZView != null)
            mPTZView.setOnDismissListener(null);
        if (mStreamSettingView != null)
            mStreamSettingView.setOnDismissListener(null);
        if (mMenuSecondFavorite != null)
            mMenuSecondFavorite.setOnDismissListener(null);
        if (mStreamSettingView != null)
            mStreamSettingView.setOnDismissListener(null);
        if (mFlashPopWindow != null)
            mFlashPopWindow.setOnDismissLinstener(null);
        if (mDeleteWindow != null)
            mDeleteWindow.setOnDismissListener(null);
        if (mFavAdapter != null)
            mFavAdapter.setCallBack(null);
        // A newer preview may already have taken both modules over (onCreate of a replacing one
        // runs before this one's onDestroy), so only the latest one clears them.
        if (instance == this) {
            ColorModule.instance().setCallback(null);
            TalkModule.instance().setCallback(null);
        }
        // Mirrors doPlayEvent: the fragment unregisters from CCTVMainActivity only in the modes
        // where it registered.
        if (!mIsAlarmBox && !mIsAlarmBoxPushEvent && mActivity instanceof CCTVMainActivity)
            CCTVMainActivity.instance.setFlagment(null);
    }

    /**
     * Called from onCreate, so the host activity is available; nothing here depends on views.
     */
    private void initData() {
        mActivity = getActivity();
        mPreviewManager = new LivePreviewManager();// 初始化实例
        mPreviewManager.setCallBack(this);

        // Keeps the screen on for the whole preview; onDestroy and onExit clear the flag.
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences preferences = mActivity.getSharedPreferences("dss_config", 0);
        mCaptureMode = preferences.getInt("captureMode", 0);
        mPTZStep = preferences.getInt("ptz", 5);
        mGuidConfig = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();

        // Stored option index n from 0 to 11 maps to 5 × (n + 1): for example 3 gives 20. A
        // missing key reads as 5 and gives 30; any other stored value falls back to 15.
        switch (preferences.getInt("prePlaybackTime", 5)) {
            case 0:
                mPrePlaybackTime = 5;
                break;
            case 1:
                mPrePlaybackTime = 10;
                break;
            case 2:
                mPrePlaybackTime = 15;
                break;
            case 3:
                mPrePlaybackTime = 20;
                break;
            case 4:
                mPrePlaybackTime = 25;
                break;
            case 5:
                mPrePlaybackTime = 30;
                break;
            case 6:
                mPrePlaybackTime = 35;
                break;
            case 7:
                mPrePlaybackTime = 40;
                break;
            case 8:
                mPrePlaybackTime = 45;
                break;
            case 9:
                mPrePlaybackTime = 50;
                break;
            case 10:
                mPrePlaybackTime = 55;
                break;
            case 11:
                mPrePlaybackTime = 60;
                break;
            default:
                mPrePlaybackTime = 15;
                break;
        }

        // Slot 0 of the sound tool holds the capture sound; the tool is handed to the manager for
        // snapshots.
        MusicTool tool = new MusicTool(mActivity);
        tool.SetRes(0, R.raw.capture);
        mPreviewManager.setCaptureMusicTool(tool);

        Display disp = mActivity.getWindowManager().getDefaultDisplay();
        mIsPortrait = disp.getWidth() <= disp.getHeight();

        mHideHorMenuAnimation =
                AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);

        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        // Loads the favorite groups before initFavoritePanel binds its adapter to this list.
        mGroupList.addAll(GroupManager.instance().getAllGroups());
    }

    /**
     * Only a fragment hosted by the main activity registers with it (a push's live view does not).
     * Alarm-box previews do not register and use the "alarmbox/" key path instead.
     */
    private void doPlayEvent() {
        // The flags must be read here, before onCreateView, because initPlayView, initTitle and
        // the menu preset choose a one-window grid, a different back action and disabled menus
        // from them.
        Bundle bundle = getArguments(); // 需要播放的设备信息
        if (bundle != null) {
            mIsAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);

            if (!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
                if (mActivity instanceof CCTVMainActivity)
                    CCTVMainActivity.instance.setFlagment(this);
            } else {
                mPreviewManager.setKeyPath("alarmbox/");
            }

            // The checks that start playback post their work to mHandler, because mPlayWindow does
            // not exist until onCreateView.
            checkFastPreview(bundle);
            checkPush(bundle);
            checkAlarmBox(bundle);
            checkAlarmBoxPush(bundle);

        } else if (mActivity instanceof CCTVMainActivity) {
            CCTVMainActivity.instance.setFlagment(this);
        }
    }

    /**
     * gIds lists channels to open at launch. An addDevice source opens only the first channel
     * through the privacy task, which may ask for a code. Otherwise each channel is checked with
     * canPullFlow and only channels with no error and no privacy are played: for [11, 12, 13] with
     * 12 private, [11, 13] is played and 12 is skipped without a message.
     */
    private void checkFastPreview(final Bundle bundle) {
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
        if (channelIds == null || channelIds.isEmpty()) {
            return;
        }

        String value = bundle.getString("sourceResult");
        if(null != value && value.equals("addDevice")) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(R.string.common_msg_wait, false);
                    Device dev = DeviceManager.instance().getDeviceByChannelID(channelIds.get(0));
                    GetPrivateStatusTask task = new GetPrivateStatusTask(dev, channelIds.get(0), 1, LivePreviewFragment.this);
                    task.execute();
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Integer> canWatch = new ArrayList<>();
                    ArrayList<Integer> notPermit = new ArrayList<>();
                    for(int channelId : channelIds) {
                        LivePreviewManager.PrivateInfo state = mPreviewManager.canPullFlow(channelId);
                        if(state.errorCode != 0 || state.IsPrivate) {
                            notPermit.add(channelId);
                        } else {
                            canWatch.add(channelId);
                        }
                    }

                    if(canWatch.size() >= 1) {
                        mPreviewManager.playChannels(canWatch);
                    }
                }
            });
        }
    }

    /**
     * The push flag is also given to the manager. Push type defaults to 2; type 3 marks a VTO
     * push, which isShowVTOFun needs. The stored msg is parsed later by openPushRealPlay, posted
     * so it runs once views exist.
     */
    private void checkPush(Bundle bundle) {
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        mPreviewManager.setPushEvent(mIsPushEvent);
        if (mIsPushEvent) { // 是否是推送消息打开的直播预览
            mPushMsg = bundle.getString("msg");
            int pushType = bundle.getInt("pushType", 2);
            if (pushType == 3) {
                mIsVTOPushEvent = true;
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroy) {
                        openPushRealPlay();
                    }
                }
            });
        }
    }

    /**
     * Alarm-box pushes play the channel from ChannelID into mCurrentIndex through mHandler, unless
     * the fragment is already being destroyed.
     */
    private void checkAlarmBoxPush(final Bundle bundle) {
        mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        if (mIsAlarmBoxPushEvent) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroy) {
                        int channelID = bundle.getInt("ChannelID");

                        mPreviewManager.playChannel(mCurrentIndex, channelID);
                    }
                }
            });

        }
    }

    /**
     *
     * 功能描述: 推送消息打开预览
     */
    private void openPushRealPlay() {
        // The push text is split on :: with field 1 the device id, field 2 the channel number and
        // field 3 the event type; VTO pushes also carry the target in field 8 (NULL becomes null)
        // and the call id in field 9. A message with fewer fields throws
        // ArrayIndexOutOfBoundsException here.
        String[] seq = mPushMsg.split("::");
        String deviceId = seq[1];
        String channelNum = seq[2];
        String type = seq[3];
        // 报警通道号超出设备通道数时取最后一个通道
        if (type.equals("AlarmLocal")) {
            // Example: a local alarm on channel 6 of a device with 4 channels is shown on channel
            // 3, the last one.
            Device alarmDev = DeviceManager.instance().getDeviceByID(Integer.parseInt(deviceId));
            if (alarmDev != null && alarmDev.getChannelCount() - 1 < Integer.valueOf(channelNum)) {
                channelNum = "" + (alarmDev.getChannelCount() - 1);
            }
        }
        if (isShowVTOFun()) {
            if ("NULL".equals(seq[8])) {
                mTarget = null;
            } else {
                mTarget = seq[8];
            }
            mCallID = seq[9];

            LogHelper.d("door", "mTarget:" + mTarget + ",mCallID:" + mCallID, null);
        }

        Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(deviceId),
                Integer.parseInt(channelNum));
        // An unknown device and channel pair shows the not-exist text on the selected window
        // through message 103.
        if (channel == null) {
            String str = mActivity.getString(R.string.push_chn_not_exist);
            postHandle(mPlayWindow.getSelectedWindowIndex(), str, 103);
        } else {
            int channelId = channel.getId();

            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }
    }

	
	/**
	 * Replaces any prompt still showing with a fresh one. Confirm opens the push device list;
	 * cancel only dismisses. The check box starts checked.
	 */
	private void showRePushDialog() {
		if (mRePushDialog != null && mRePushDialog.isShowing()) {
			mRePushDialog.dismiss();
			mRePushDialog = null;
		}
		
		mRePushDialog = new ChooseAlertDialog.Builder(mActivity)
		.setCancelable(false)
		.setMessage(R.string.alarm_repush_content)
		.setPositiveButton(R.string.alarm_repush_ok, new ChooseAlertDialog.OnClickListener() {

			@Override
			public void onClick(ChooseAlertDialog dialog, int which) {
				goPushDevice();
			}
		})
		.setNegativeButton(R.string.common_cancel, new ChooseAlertDialog.OnClickListener() {

			@Override
			public void onClick(ChooseAlertDialog dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCheckMessage(R.string.alarm_repush_content)
		.setIsCheckMode(true)
		.setChecked(true)
		.setCheckText(R.string.alarm_repush_tag, new ChooseAlertDialog.OnCheckChangedListener() {
			
			@Override
			public void onCheckChanged(ChooseAlertDialog dialog, boolean checked) {
				
			}
		})
		.show();
	}
	
	private void goPushDevice() {
		Intent intent = new Intent();
		intent.setClass(mActivity, DevicePushActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Order matters: initPlayView sets mPlayWindow before the panels that use it (FlashPopWindow
	 * and setPageTips), initSecondPanel sets mContralView before initLandscapeView hands it to
	 * listeners, and setCenterBarHeight runs last because it reads the play area height that
	 * setConfiguration sets.
	 */
	private void initViewElement(View view) {
		view.findViewById(R.id.main_content_fragment).setBackground(new BitmapDrawable(BitmapUtils.saclebackground(getActivity(), R.drawable.livepreview_bg, 8)));
		initTitle(view);
		initGuidView(view);
		initPlayView(view);
		initDeletePopWindow();
		initMenu(view);
		initSecondPanel(view);
		initLandscapeView(view);
		setConfiguration();
		setCenterBarHeight();
	}

	/**
	 * Gives the function area the display height left under the title, play area and bottom menu.
	 * Example: a 1920-pixel display with a 144 title, a 1080 play area and a 160 menu leaves 536.
	 */
	private void setCenterBarHeight() {
		int topBarHeight = mTitleLayout.getLayoutParams().height;
		int previewWindowHeight = mPlayWindowParent.getLayoutParams().height;
		int funcBarHeight = mHeightScreenMenu.getLayoutParams().height;
		int heightedFuncBarHeight = ((WindowManager)mActivity.getSystemService(mActivity.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - topBarHeight - previewWindowHeight - funcBarHeight;
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mParentFunctionLayout.getLayoutParams();
		layoutParams.height = heightedFuncBarHeight;
		mParentFunctionLayout.setLayoutParams(layoutParams);
	}

	private void initMenu(View view) {
		initSplitView(view);
		mHeightScreenMenu = (RelativeLayout) view.findViewById(R.id.menu_layout);
		mHeightScreenMenu.bringToFront();
		mMenuSplit = (ImageView) view.findViewById(R.id.menu_split);
		mMenuSplit.setOnClickListener(this);

		mMenuRecord = (ImageView) view.findViewById(R.id.menu_record);
		mMenuRecord.setOnClickListener(this);

		mMenuSnap = (ImageView) view.findViewById(R.id.menu_capture);
		mMenuSnap.setOnClickListener(this);

		mMenuPlayback = (ImageView) view.findViewById(R.id.menu_playback);
		mMenuPlayback.setOnClickListener(this);

		mMenuCloud = (ImageView) view.findViewById(R.id.menu_cloud);
		mMenuCloud.setOnClickListener(this);

		mMenuFishEye = (ImageView) view.findViewById(R.id.menu_fisheye);
		mMenuFishEye.setOnClickListener(this);

		mMenuStream = (ImageView) view.findViewById(R.id.menu_stream);
		mMenuStream.setOnClickListener(this);

		mMenuAlarm = (ImageView) view.findViewById(R.id.menu_alarm);
		mMenuAlarm.setOnClickListener(this);
		
		mMenuPrivate = (ImageView) view.findViewById(R.id.menu_private_btn);
		mMenuPrivate.setOnClickListener(this);
		
		mMenuSound = (ImageView) view.findViewById(R.id.menu_sound);
		mMenuSound.setOnClickListener(this);

		mMenuTalk = (ImageView) view.findViewById(R.id.menu_talk);
		mMenuTalk.setOnClickListener(this);
		// A long press opens the talk device picker except in push modes; returning false leaves
		// the event unconsumed.
		mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (mIsPushEvent) {
					return false;
				}

				if (mIsAlarmBoxPushEvent) {
					return false;
				}

				onLongTalkClick();
				return false;
			}
		});

		mMenuColor = (ImageView) view.findViewById(R.id.menu_color);

		mMenuColor.setOnClickListener(this);

		CustomHorizontalScrollView mScrollView = (CustomHorizontalScrollView) view
				.findViewById(R.id.hscroll_layout);
		ImageView mLeftPull = (ImageView) view.findViewById(R.id.leftpull);
		ImageView mRightPull = (ImageView) view.findViewById(R.id.rightpull);

		mScrollView.setSmoothScrollingEnabled(true);
		mScrollView.setHandler(mHandler);
		mScrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollState) {

				switch (scrollState) {
				default:
					return;
				}
			}
		});
	}

	/**
	 * Returns the scroll limit: width of the scroll view's first child minus half of one 82 dp
	 * item. Example: 800 pixels with 82 dp = 164 pixels gives 718. The value is reused once it is
	 * positive, so a result computed from a zero width before layout is recomputed on the next
	 * call.
	 */
	private int getHorScrollWith(HorizontalScrollView view) {
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}
		mScrollRightEdg = ((LinearLayout) view.getChildAt(0)).getWidth();
		int itemWidth = UIUtility.dip2px(mActivity, 82);
		mScrollRightEdg -= itemWidth / 2;

		return mScrollRightEdg;
	}

	/**
	 * Back returns to PartEditFragment inside an alarm box, otherwise opens the left main menu and
	 * selects its first entry. Outside alarm-box mode the right button opens the multi-select
	 * device list, answered as request 120.
	 */
	private void initTitle(View view) {
		mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
		mTitleLayout.setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(R.string.fun_preview);

		ImageView backImg = (ImageView) view.findViewById(R.id.title_left_image);
		backImg.setVisibility(View.VISIBLE);

		if (mIsAlarmBox) {
			backImg.setBackgroundResource(R.drawable.title_manage_back_btn);
		}

		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtility.isFastDoubleClick())
					return;
				if (mIsAlarmBox) {
					((PartDetailActivity) (getActivity())).switchContent(new PartEditFragment(), View.NO_ID);
				} else {
					UIUtility.showLeftMainMenu(LivePreviewFragment.this);
					CCTVMainActivity.instance.setSelectedMenu(0, 0);
				}
			}
		});

		mRightButton = (ImageView) view.findViewById(R.id.title_right_image);

		if (mIsAlarmBox) {
			mRightButton.setVisibility(View.INVISIBLE);
		} else {
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (UIUtility.isFastDoubleClick())
						return;
					openDeviceList("multiopen");
					
				}
			});
		}
		mRightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the split chooser once; the 4, 9 and 16 entries call setSplitMode, and dismissing it
	 * restores the normal split icon that onSplitClick highlighted.
	 */
	private void initSplitView(View view) {
		View splitview = View.inflate(mActivity, R.layout.preview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(splitview,
				this.getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width),
				this.getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mMenuSplit.setImageDrawable(LivePreviewFragment.this.getResources().getDrawable(
						R.drawable.livepreview_softkey_segmentation_n));
			}
		});


		mMenuSplit4 = (ImageView) splitview.findViewById(R.id.livepreview_foursplit_btn);
		mMenuSplit4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setSplitMode(4);
			}
		});
		mMenuSplit9 = (ImageView) splitview.findViewById(R.id.livepreview_ninesplit_btn);
		mMenuSplit9.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setSplitMode(9);
			}
		});
		mMenuSplit16 = (ImageView) splitview.findViewById(R.id.livepreview_sixteensplit_btn);
		mMenuSplit16.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setSplitMode(16);
			}
		});
	}
	
	/**
	 * The three PTZ gesture guides are chained: tapping one records it as seen in preview_guide
	 * and reveals the next; onFishEyeClick shows the first while its flag is still true.
	 */
	private void initGuidView(View view){
		guidePtzGesture1 = view.findViewById(R.id.guide_ptz_gesture1);
		guidePtzGesture2 = view.findViewById(R.id.guide_ptz_gesture2);
		guidePtzGesture3 = view.findViewById(R.id.guide_ptz_gesture3);
		
		setGuideListener();
	}
	
	private void setGuideListener() {
		guidePtzGesture1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean("first_ptz_guesture1", false);
				// commit writes synchronously, so the flag is stored before the next guide
				// appears.
				mGuidEditor.commit();
				guidePtzGesture1.setVisibility(View.GONE);
				guidePtzGesture2.setVisibility(View.VISIBLE);
			}
		});

		guidePtzGesture2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean("first_ptz_guesture2", false);
				mGuidEditor.commit();
				guidePtzGesture2.setVisibility(View.GONE);
				guidePtzGesture3.setVisibility(View.VISIBLE);
			}
		});
		guidePtzGesture3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean("first_ptz_guesture3", false);
				mGuidEditor.commit();
				guidePtzGesture3.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Push, alarm-box push and alarm-box previews get a one-cell grid, and a push preview is also
	 * put in freeze mode; normal previews hold 16 windows with mWindowNum per page. The manager
	 * listens to window and player events and gets mHandler so its callbacks can post here.
	 */
	private void initPlayView(View view) {
		mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		if (mIsPushEvent) {
			mPlayWindow.init(1, 1, 0);
			mPlayWindow.setFreezeMode(true);
		} else if (mIsAlarmBoxPushEvent) {
			mPlayWindow.init(1, 1, 0);
		} else if(mIsAlarmBox) {
			mPlayWindow.init(1, 1, 0);
		} else {
			mPlayWindow.init(16, mWindowNum, 0);
		}
		mPlayWindow.setWindowListener(mPreviewManager);
		mPlayWindow.setPlayerEventListener(mPreviewManager);
        mPlayWindow.setWindowPolicy(new CustomPolicy());
		// Window 0 starts selected, so actions on the selected window have a target before the
		// first tap.
		mPlayWindow.setCellSelected(0);
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);
	}

	/**
	 * The delete strip's selected state means a dragged window is over it: onMovingWindow sets it,
	 * onMoveWindowEnd closes the window when it is set, and dismissing resets it.
	 */
	private void initDeletePopWindow() {
		View deleteWindowView = View.inflate(getActivity(), R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deleteWindowView,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	/**
	 * Landscape controls: plus and minus send PTZ commands 4 and 5 while pressed, zoom, focus and
	 * aperture attach the shared PTZ overlay with their command pair, and locate opens the PTZ
	 * wheel.
	 */
	private void initLandscapeView(View view) {
		mWidthScreenLayout = (RelativeLayout) view.findViewById(R.id.preview_landscape);
		mWidthScreenMenu = (RelativeLayout) view.findViewById(R.id.preview32_landscape);
		mWidthMenu = (LinearLayout) view.findViewById(R.id.preview32_land_menu);
		mHorCloudFunctionyout = (LinearLayout) view.findViewById(R.id.menu_hor_layout_cloud);

		mMenuHorCapture = (ImageView) view.findViewById(R.id.menu_hor_capture);
		mMenuHorCapture.setOnClickListener(this);

		mMenuHorWindowMode = (ImageView) view.findViewById(R.id.menu_hor_window_mode);
		mMenuHorWindowMode.setOnClickListener(this);

		mMenuHorCloud = (ImageView) view.findViewById(R.id.menu_hor_cloud);
		mMenuHorCloud.setOnClickListener(this);
		
		mMenuHorFishEye = (ImageView) view.findViewById(R.id.menu_hor_fisheye);
		mMenuHorFishEye.setOnClickListener(this);
		
		mMenuHorFavorite = (ImageView) view.findViewById(R.id.menu_hor_favorite);
		mMenuHorFavorite.setOnClickListener(this);
		
		mMenuHorSound = (ImageView) view.findViewById(R.id.menu_hor_sound);
		mMenuHorSound.setSelected(false);
		mMenuHorSound.setOnClickListener(this);
		
		mMenuHorTalk = (ImageView) view.findViewById(R.id.menu_hor_talk);
		mMenuHorTalk.setOnClickListener(this);
		
		mMenuHorAlarm = (ImageView) view.findViewById(R.id.menu_hor_alarm);
		mMenuHorAlarm.setOnClickListener(this);
		
		mMenuHorRecord = (ImageView) view.findViewById(R.id.menu_hor_record);
		mMenuHorRecord.setOnClickListener(this);

		// 云台按钮控制
		ImageView mMenuHorPtzPlus = (ImageView) view.findViewById(R.id.menu_hor_ptz_plus);
		ImageView mMenuHorPtzMinus = (ImageView) view.findViewById(R.id.menu_hor_ptz_minus);
		
		mMenuHorPtzPlus.setOnTouchListener(new CloudClickListener(4));
		mMenuHorPtzMinus.setOnTouchListener(new CloudClickListener(5));
		mMenuHorPtzPlus.setClickable(true);
		mMenuHorPtzMinus.setClickable(true);

		ImageView mMenuHorPtzZoom = (ImageView) view.findViewById(R.id.menu_hor_ptz_zoom);
		ImageView mMenuHorPtzFocus = (ImageView) view.findViewById(R.id.menu_hor_ptz_focus);
		ImageView mMenuHorPtzAperture = (ImageView) view.findViewById(R.id.menu_hor_ptz_aperture);
		mMenuHorPtzZoom.setOnClickListener(new ShowCloudControlListener(mContralView,
				1));
		mMenuHorPtzFocus.setOnClickListener(new ShowCloudControlListener(mContralView,
				2));
		mMenuHorPtzAperture.setOnClickListener(new ShowCloudControlListener(mContralView,
				3));
		
		ImageView mMenuHorPtzLocate = (ImageView) view.findViewById(R.id.menu_hor_ptz_locate);
		mMenuHorPtzLocate.setOnClickListener(this);
		
		
	}
	
	/**
	 * mContralView is the PTZ plus and minus overlay; its tag records whether it is currently
	 * added to the play area's parent, and removeControlView reads it.
	 */
	private void initSecondPanel(View view) {
		mParentFunctionLayout = (RelativeLayout) view.findViewById(R.id.parent_fuction_layout);
		mFunctionLayout = (RelativeLayout) view.findViewById(R.id.function_layout);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);
		initHomeFunctionPanel(view);
		initCloudPanel(view);
		initStreamPanel(view);
		initFavoritePanel(view);
		initFlashLightPanel(view);
		initAlarmOutPanel();
		initColorPanel(view);
	}

	/**
	 * Home panel buttons: memory restore, motion detection and favorites; the page tips are placed
	 * here as well.
	 */
	private void initHomeFunctionPanel(View view) {
		mMenuSecondHome = view.findViewById(R.id.menu_second_home);
		mMemorySwitch = (ImageView) mMenuSecondHome.findViewById(R.id.home_memory_switch);
		mMemorySwitch.setOnClickListener(this);
		mHomeDetect = (ImageView) mMenuSecondHome.findViewById(R.id.home_detection);
		mHomeDetect.setOnClickListener(this);
		mHomeFavorit = (ImageView) mMenuSecondHome.findViewById(R.id.home_favorite);
		mHomeFavorit.setOnClickListener(this);
		
		mPageTips = (PageTips)view.findViewById(R.id.preview_pageTips);
		setPageTips();
	}

	/**
	 * A color overlay separate from the PTZ one, with its own attached tag. The four icons open it
	 * for brightness 4, contrast 5, saturation 7 and hue 6; reset sends type 8 straight away.
	 */
	private void initColorPanel(View rootView) {
		mColorControlView = View.inflate(mActivity, R.layout.ptz_control_menu,
				null);
		mColorControlView.setTag(false);

		for (int i = 0; i < 256; i++) {
			Color_module color = new Color_module();
			mColors[i] = color;
		}

		mMenuSecondColor = rootView.findViewById(R.id.color_layout);
		mColorBri = (ImageView) rootView.findViewById(R.id.color_bri);
		mColorBri.setTag(50);
		mColorBri.setOnClickListener(new ShowColorControlListener(
				mColorControlView, 4));
		mColorCon = (ImageView) rootView.findViewById(R.id.color_con);
		mColorCon.setTag(50);
		mColorCon.setOnClickListener(new ShowColorControlListener(
				mColorControlView, 5));
		mColorSat = (ImageView) rootView.findViewById(R.id.color_sat);
		mColorSat.setTag(50);
		mColorSat.setOnClickListener(new ShowColorControlListener(
				mColorControlView, 7));
		mColorHue = (ImageView) rootView.findViewById(R.id.color_hue);
		mColorHue.setTag(50);
		mColorHue.setOnClickListener(new ShowColorControlListener(
				mColorControlView, 6));
		ImageView colorResert = (ImageView) rootView
				.findViewById(R.id.color_resert);
		colorResert.setOnClickListener(new ColorClickListener(
				8, false));

	}

	/**
	 * onResult hides the progress shown by onAlarmOutClick; onDismiss releases the dialog guard,
	 * deselects both alarm icons and restarts the landscape countdown.
	 */
	private void initAlarmOutPanel() {
		mAlarmPopwindow = new AlarmPopWindow(mActivity);
		mAlarmPopwindow
				.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {

					@Override
					public void onResult() {
						hindProgressDialog();
					}

					@Override
					public void onDismiss() {
						mIsOpenDialog = false;
						mMenuAlarm.setSelected(false);
						mMenuHorAlarm.setSelected(false);
						startHideHorMenu();
					}
				});
	}

	/**
	 * The flashlight popup gets the panel, play window and PTZ overlay; its dismiss returns the
	 * menu to the home panel and onResult hides the progress shown by onFlashLightClick.
	 */
	private void initFlashLightPanel(View rootView) {
		mMenuSecondFlashlight = rootView
				.findViewById(R.id.menu_second_flashlight);
		mFlashPopWindow = new FlashPopWindow(mActivity,
				mMenuSecondFlashlight, mPlayWindow, mContralView);
		mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {
			@Override
			public void OnDismiss() {
				clearPreMenuIcon();
				showSecondHomePanel();
			}

			@Override
			public void onResult() {
				hindProgressDialog();
			}
		});
	}

	/**
	 * HD buttons pass stream type 2 and SD buttons type 3, both to switch the window's stream and
	 * to open the encode settings popup for that stream.
	 */
	private void initStreamPanel(View rootView) {
		mMenuSecondStream = rootView.findViewById(R.id.menu_second_stream);
		mStreamHD = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_hd);
		mStreamSD = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_sd);
		LinearLayout streamHDEdit = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_hd_edit);
		LinearLayout streamSDEdit = (LinearLayout) mMenuSecondStream
				.findViewById(R.id.stream_sd_edit);
		mStreamHD.setOnClickListener(new ChangeStreamRateListener(
				2));
		mStreamSD.setOnClickListener(new ChangeStreamRateListener(
				3));
		View view = View.inflate(mActivity, R.layout.fream_setting, null);
		mStreamSettingView = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mStreamSettingView.setOutsideTouchable(true);
		mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

		streamHDEdit.setOnClickListener(new GetStreamCnfigListener(
				2));
		streamSDEdit.setOnClickListener(new GetStreamCnfigListener(
				3));
	}

	/**
	 * Favorites popup: the list is fixed at three 48 dp rows and has an empty header view, so list
	 * positions are one higher than group indexes. The popup width is the shorter display side so
	 * it fits either orientation.
	 */
	private void initFavoritePanel(View rootView) {
		View view = View.inflate(mActivity, R.layout.menu_second_favorite, null);
		LinearLayout addFav = (LinearLayout) view.findViewById(R.id.add);
		addFav.setOnClickListener(this);
		int width = FrameLayout.LayoutParams.MATCH_PARENT;
		int height = 3 * com.mm.android.direct.utility.UIUtility
				.dip2px(mActivity, 48);
		ListView mFavList = (ListView) view.findViewById(R.id.favorite_list);
		mFavList.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mFavList.setHeaderDividersEnabled(true);
		mFavList.addHeaderView(new View(getActivity()));
		mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
		mFavAdapter.setCallBack(this);
		mFavList.setAdapter(mFavAdapter);
		mFavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adding needs a camera in the selected window and a channel for it; that single
				// channel is added to the tapped group.
				if (mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex()) == null) {
					return;
				}
				// the list has a header view, so shift to the group index
				position = position - 1;
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(mPlayWindow.getSelectedWindowIndex());
				Channel channel = mPreviewManager.cameraToChannel(camera);
				if (channel == null) {
					return;
				}
				List<Integer> channelIds = new ArrayList<Integer>();
				channelIds.add(channel.getId());
				Group group = mGroupList.get(position);
				GroupManager.instance().addChannelsToGroup(group,
						channelIds);
				showToast(R.string.fav_channel_success);
				if (mFavAdapter != null && mMenuSecondFavorite != null
						&& mMenuSecondFavorite.isShowing()) {
					mFavAdapter.notifyDataSetChanged();
				}

			}
		});
		view.findViewById(R.id.cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMenuSecondFavorite.dismiss();
					}
				});
		Display currentDisplay = mActivity.getWindowManager()
				.getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		int showWidth = dw <= dh ? dw : dh;
		mMenuSecondFavorite = new PopupWindow(view, showWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		mMenuSecondFavorite.setFocusable(true);
	}

	/**
	 * Portrait PTZ panel: plus and minus send commands 4 and 5 while pressed, and the PTZ wheel
	 * popup sends command 10 with the wheel's value as speed when confirmed, only for a window
	 * whose stream has played.
	 */
	private void initCloudPanel(View rootView) {
		mMenuSecondCloud = rootView.findViewById(R.id.menu_second_cloud);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);
		PTZplus = (ImageView) mMenuSecondCloud.findViewById(R.id.zoom_plus);
		PTZminus = (ImageView) mMenuSecondCloud.findViewById(R.id.zoom_minus);
		PTZplus.setOnTouchListener(new CloudClickListener(
				4));
		PTZminus.setOnTouchListener(new CloudClickListener(
				5));

		View view = View.inflate(mActivity, R.layout.ptz_view, null);
		mPTZView = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPTZView.setBackgroundDrawable(new BitmapDrawable());
		mPTZView.setOutsideTouchable(true);

		final PTZWheel ptzWheel = new PTZWheel(mActivity, view);

		LinearLayout conform = (LinearLayout) view.findViewById(R.id.conform);
		conform.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int windowID = mPlayWindow.getSelectedWindowIndex();

				if (mPlayWindow.isStreamPlayed(windowID)) {

					byte ptz_iCommand = (byte) 0;
					byte ptz_iSpeed = (byte) ptzWheel.getCurrentNum();
					mPreviewManager.onPTZControl(windowID,
							10, ptz_iCommand,
							ptz_iSpeed);

					mPTZView.dismiss();

				}

			}
		});

		Button cloudZoom = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_zoom);
		cloudZoom.setOnClickListener(new ShowCloudControlListener(mContralView,
				1));

		Button cloudFocus = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_focus);
		cloudFocus.setOnClickListener(new ShowCloudControlListener(
				mContralView, 2));

		Button cloudAperture = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_aperture);
		cloudAperture.setOnClickListener(new ShowCloudControlListener(
				mContralView, 3));

		Button cloudPtz = (Button) mMenuSecondCloud
				.findViewById(R.id.cloud_ptz_ptz);
		// In portrait the wheel popup is raised by the bottom menu's height so it sits above the
		// menu.
		cloudPtz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeControlView();
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}
			}
		});

	}

	/**
	 * Acts only while the color menu is active. For a playing window the device is looked up from
	 * the camera's device id and its color config is fetched into mColors for that window;
	 * onGetColorConfig hides the progress. A window that is not playing falls back to the home
	 * panel.
	 */
	private void getColorState() {

		if (mCurrentMenuView == mMenuColor) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(index)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(index);
				int deviceKey = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(
						deviceKey);
				mColors[index].getColorConfig(device, camera.channel);

			} else {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}

	}

	/**
	 * Hides every second-level panel and the color overlay; if a menu icon is active it is
	 * deselected and the PTZ overlay removed, but mCurrentMenuView is kept.
	 */
	private void clearPreMenuIcon() {
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mColorControlView.setVisibility(View.GONE);
		mMenuSecondFlashlight.setVisibility(View.GONE);
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			removeControlView();
		}
	}

	/**
	 * Clears the active icon and shows the home panel, animating only when it was not already
	 * visible.
	 */
	private void showSecondHomePanel() {
		resetCurrentMenuView();
		if (mMenuSecondHome.getVisibility() == View.VISIBLE) {
			return;
		}
		mMenuSecondHome.setVisibility(View.VISIBLE);
		mMenuSecondHome.startAnimation(mShowHorMenuAnimation);

	}

	private void resetCurrentMenuView() {
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}

	/**
	 * A stream switch restarts the window: stop, set the type, add the camera again, play, then
	 * save the layout. Nothing happens without a camera or when the type is unchanged. Type 2
	 * highlights HD, any other type SD.
	 */
	private void changeStreamType(int index, int type, View view) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
		if (camera == null) {
			return;
		} else if (camera.getStreamType() == type) {
			return;
		}
		mPlayWindow.stop(index);
		camera.setStreamType(type);
		mPlayWindow.addCamera(index, camera);
		mPlayWindow.playAsync(index);
		mPreviewManager.saveAllPlayer(false);
		if (type == 2) {
			mStreamSD.setSelected(false);
			mStreamHD.setSelected(true);
		} else {
			mStreamHD.setSelected(false);
			mStreamSD.setSelected(true);
		}
	}

	/**
	 * Applies the layout for mIsPortrait: portrait shows the title and menus with 17 dp page tips
	 * under the play area; landscape goes full screen, shows the overlay menu and puts the tips at
	 * the top. setPageTips runs last and hides the tips when there is one page, overriding the
	 * VISIBLE set here.
	 */
	private void setConfiguration() {

		setPlayWindowLayout(mIsPortrait);

		if (mIsPortrait) {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getHeightScreen();

			RelativeLayout.LayoutParams pageTips = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					com.mm.android.direct.utility.UIUtility.dip2px(mActivity,
							17));
			pageTips.addRule(RelativeLayout.BELOW, R.id.livepreview_relativelayout);
			pageTips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			pageTips.setMargins(
					0,
					com.mm.android.direct.utility.UIUtility.dip2px(mActivity,
							2), 0, 0);
			mPageTips.setLayoutParams(pageTips);
			mPageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
			mPageTips.setTextColor(Color.WHITE);
			mPageTips.setTextSize(10);
			mPageTips.bringToFront();

		} else {
			getActivity()
					.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWidthScreen();

			mPageTips.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pageTips = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					com.mm.android.direct.utility.UIUtility.dip2px(mActivity,
							17));
			pageTips.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			pageTips.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			pageTips.setMargins(0, com.mm.android.direct.utility.UIUtility
					.dip2px(mActivity, 5), 0, 0);
			mPageTips.setLayoutParams(pageTips);
			mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			mPageTips.setTextColor(getResources().getColor(R.color.white));
			mPageTips.setTextSize(12);
			mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n,
					R.drawable.livepreview_body_selected_h);
			mPageTips.bringToFront();
			mColorControlView.setVisibility(View.GONE);

		}
		setPageTips();

	}

	/**
	 * Portrait makes the play area as wide as the display and as tall as that width, minus 45
	 * pixels on small displays; landscape fills the parent. Example: 320 × 480 counts as small,
	 * giving 320 × 275; 1080 × 1920 gives 1080 × 1080.
	 */
	private void setPlayWindowLayout(boolean isPortrait) {
		int dh = 0, dw = 0;
		Display currentDisplay = getActivity().getWindowManager()
				.getDefaultDisplay();
		dw = currentDisplay.getWidth();
		dh = currentDisplay.getHeight();
		LogHelper.d("LivePreviewFragment", "screenWidth\ufffd\ufffd" + dw + ", screenHeight:" + dh, null);
		int lowSizeHeight = 0;
		if ((dw < 480 && dh < 800) || (dw < 800 && dh < 480)) {
			// small screens get a shorter play window
			lowSizeHeight = 45;
		}
		RelativeLayout.LayoutParams playWindowParnetLayout;
		if (isPortrait) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:" + lowSizeHeight, null);
			playWindowParnetLayout = new RelativeLayout.LayoutParams(dw, dw
					- lowSizeHeight);
		} else {
			playWindowParnetLayout = new RelativeLayout.LayoutParams(-1, -1);
		}
		mPlayWindowParent.setLayoutParams(playWindowParnetLayout);
	}

	/**
	 * Landscape: the portrait bars hide, the overlay menu shows with its window-mode icon matched
	 * to the split, a showing delete strip moves to the play window and the hide countdown starts.
	 */
	private void getWidthScreen() {

		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);

		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);

		mWidthScreenMenu.bringToFront();

		mWidthScreenMenu.setVisibility(View.VISIBLE);

		changeHorWindowMode();

		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1,
					-2);
		}
		startHideHorMenu();
	}

	/**
	 * Portrait: the title stays hidden for push previews, panels return to home, the countdown
	 * stops and playback menu state is applied to the selected window.
	 */
	private void getHeightScreen() {

		if (mIsPushEvent || mIsAlarmBoxPushEvent) {
			mTitleLayout.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);

		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);

		mWidthScreenMenu.setVisibility(View.GONE);

		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mTitleLayout, 0, 0, -1, -2);
		}

		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();
		if ((mPreviewManager.isPlayback())) {
			changleMenuState(mPreviewManager.isPlayback(),
					mPlayWindow.getSelectedWindowIndex());
		}
	}

	/**
	 * Icon for the current split; a one-cell split shows the four-window icon.
	 */
	private void changeHorWindowMode() {
		int windowMode = mPlayWindow.getPageCellNumber();
		switch (windowMode) {
		case 1:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode
					.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		default:
			break;
		}
	}
    

    // hides the landscape menu after it has been shown for five seconds
    private class HideHorMenuThread extends Thread {

        /**
         * Counts one second per loop while mbHideHorMenu is set and this is still the current
         * thread. At a count of exactly 5 the landscape menu is hidden on the handler thread; the
         * count keeps rising, so it hides once until start or reset puts it back to 0.
         * stopHideHorMenu ends the loop by clearing the flag and the field.
         */
        @Override
        public void run() {
            while (mbHideHorMenu && mHideMenuThread == this) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu
                                        .startAnimation(mHideHorMenuAnimation);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * Named grid sizes for setSplitMode(WindowMode); ONE and CLOUDMODE give one cell and NONE
     * gives 0.
     */
    public enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * Sets enabled state and alpha together (50 dimmed, 255 active) for each preset.
     * PLAYBACK_OTHER_WINDOW keeps record, stream and color usable; PUSH_WINDOW disables splitting,
     * memory, favorites, playback and window mode and leaves the other buttons as they were.
     */
    private void enableMenuByMode(MenuMode mode) {

        switch (mode) {
        case NORMAL:
            mMenuSecondHome.setEnabled(true);
            mMemorySwitch.setEnabled(true);
            mMemorySwitch.setAlpha(255);
            mHomeFavorit.setEnabled(true);
            mHomeFavorit.setAlpha(255);

            mMenuRecord.setEnabled(true);
            mMenuRecord.setAlpha(255);

            mMenuCloud.setEnabled(true);
            mMenuCloud.setAlpha(255);
            mMenuFishEye.setEnabled(true);
            mMenuFishEye.setAlpha(255);
            mMenuStream.setEnabled(true);
            mMenuStream.setAlpha(255);
            mMenuColor.setEnabled(true);
            mMenuColor.setAlpha(255);
            mMenuPlayback.setSelected(false);
            mRightButton.setEnabled(true);
            mRightButton.setAlpha(255);
            mMenuHorWindowMode.setEnabled(true);
            mMenuHorWindowMode.setAlpha(255);
            mMenuHorFavorite.setEnabled(true);
            mMenuHorFavorite.setAlpha(255);
            mMenuHorCloud.setEnabled(true);
            mMenuHorCloud.setAlpha(255);
            mMenuHorFishEye.setEnabled(true);
            mMenuHorFishEye.setAlpha(255);            
            mMenuHorRecord.setEnabled(true);
            mMenuHorRecord.setAlpha(255);            
            break;
        // in playback window, select playback and disable the other menu
        // items
        case PLAYBACK_WINDOW:

            mMenuSecondHome.setEnabled(false);
            mMemorySwitch.setEnabled(false);
            mMemorySwitch.setAlpha(50);
            mHomeFavorit.setEnabled(false);
            mHomeFavorit.setAlpha(50);

            mMenuRecord.setEnabled(false);
            mMenuRecord.setAlpha(50);

            mMenuCloud.setEnabled(false);
            mMenuCloud.setAlpha(50);
            mMenuFishEye.setEnabled(false);
            mMenuFishEye.setAlpha(50);
            mMenuStream.setEnabled(false);
            mMenuStream.setAlpha(50);
            mMenuColor.setEnabled(false);
            mMenuColor.setAlpha(50);
            mMenuPlayback.setSelected(true);
            mRightButton.setEnabled(false);
            mRightButton.setAlpha(50);
            mMenuHorWindowMode.setEnabled(false);
            mMenuHorWindowMode.setAlpha(50);
            mMenuHorFavorite.setEnabled(false);
            mMenuHorFavorite.setAlpha(50);
            mMenuHorCloud.setEnabled(false);
            mMenuHorCloud.setAlpha(50);
            mMenuHorFishEye.setEnabled(false);
            mMenuHorFishEye.setAlpha(50);
            mMenuHorRecord.setEnabled(false);
            mMenuHorRecord.setAlpha(50);  
            break;

        case PLAYBACK_OTHER_WINDOW:

            mMenuSecondHome.setEnabled(false);
            mMemorySwitch.setEnabled(false);
            mMemorySwitch.setAlpha(50);
            mHomeFavorit.setEnabled(false);
            mHomeFavorit.setAlpha(50);

            mMenuCloud.setEnabled(false);
            mMenuCloud.setAlpha(50);
            mMenuRecord.setEnabled(true);
            mMenuRecord.setAlpha(255);            
            mMenuStream.setEnabled(true);
            mMenuStream.setAlpha(255);
            mMenuColor.setEnabled(true);
            mMenuColor.setAlpha(255);
            mMenuPlayback.setSelected(false);
            mRightButton.setEnabled(false);
            mRightButton.setAlpha(50);          
            mRightButton.setEnabled(false);
            mRightButton.setAlpha(50);             
            mMenuHorWindowMode.setEnabled(false);
            mMenuHorWindowMode.setAlpha(50);
            mMenuHorFavorite.setEnabled(false);
            mMenuHorFavorite.setAlpha(50);
            mMenuHorCloud.setEnabled(false);
            mMenuHorCloud.setAlpha(50);
            mMenuHorRecord.setEnabled(true);
            mMenuHorRecord.setAlpha(255);              
            break;
        case PUSH_WINDOW:

            mMenuSecondHome.setEnabled(false);
            mMenuSplit.setEnabled(false);
            mMenuSplit.setAlpha(50);
            mMemorySwitch.setEnabled(false);
            mMemorySwitch.setAlpha(50);
            mHomeFavorit.setEnabled(false);
            mHomeFavorit.setAlpha(50);
            mMenuPlayback.setEnabled(false);
            mMenuPlayback.setAlpha(50);
            mMenuHorWindowMode.setEnabled(false);
            mMenuHorWindowMode.setAlpha(50);
            mMenuHorFavorite.setEnabled(false);
            mMenuHorFavorite.setAlpha(50);            
            break;
        default:
            break;
        }
    }

    /**
     * Toggles the landscape overlay when the same window is tapped again. Hiding removes the PTZ
     * overlay and stops the countdown; showing restarts the countdown unless the landscape PTZ
     * panel is open.
     */
    private void showOrHideHorMenu() {
        if (!mIsPortrait) {
            if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
                mWidthScreenMenu.setVisibility(View.GONE);
                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                removeControlView();
                stopHideHorMenu();
            } else {
                mWidthScreenMenu.setVisibility(View.VISIBLE);
                mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
                if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
                    startHideHorMenu();
                }
            }
        }
    }

    /**
     * Collects the channel ids of the cameras in the windows, skipping cameras with no channel, so
     * the device list can mark them; type is multiopen or singleopen and the result returns as
     * request 120.
     */
    private void openDeviceList(String type) {
        ArrayList<Integer> mChannelList = new ArrayList<Integer>();
        Map<Integer, Camera> map1 = mPlayWindow.getAllCameras();
        Iterator<Integer> iter = map1.keySet().iterator();
        Integer key;
        Channel mValue;
        DirectBaseCamera mCarData;
        while (iter.hasNext()) {
            key = iter.next();
            mCarData = (DirectBaseCamera) map1.get(key);
            mValue = mPreviewManager.cameraToChannel(mCarData);
            if (mValue == null)
                continue;
            mChannelList.add(mValue.getId());
        }

        Intent _intent = new Intent();
        _intent.putExtra("type", type);
        _intent.putExtra("source", "live");
        _intent.putIntegerArrayListExtra("openChannels", mChannelList);

        _intent.setClass(mActivity, DeviceListActivity.class);
        startActivityForResult(_intent, 120);
    }

    /**
     * Posts a message with the given code and bundle; onError uses it to pass manager errors to
     * the handler.
     */
    private void postHandle(int what, Bundle b) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Posts code what with the window in arg1 and the display text in obj, the shape read by
     * messages 103, 106, 1001 and 1002.
     */
    private void postHandle(int num, String error, int what) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = num;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    private void postHandle(int num, int id) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = id;
        msg.arg1 = num;
        mHandler.sendMessage(msg);
    }

    /**
     * Bundle form used for 1003: num, error and textName are stored separately so the
     * playback-failure message can toast the bare error.
     */
    private void postHandle(int num, String error, String textName, int what) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = what;

        Bundle b = new Bundle();
        b.putInt("num", num);
        b.putString("textName", textName);
        b.putString("error", error);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Also clears the content view's selected state, which the delete strip uses as its drop flag.
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }

    private void dismissAllPop() {
        dismissPopWindow(mStreamSettingView);
        dismissPopWindow(mMenuSecondFavorite);
        dismissPopWindow(mDeleteWindow);
        dismissPopWindow(mPTZView);
        if (null != mAlarmPopwindow) {
            mAlarmPopwindow.dismiss();
        }
    }

    /**
     * The page number is shown one-based. Example: 16 windows at 4 per page on page index 2 show
     * page 3 of 4. One page hides the tips and sets isOneWindow false; more pages set it true.
     */
    private void setPageTips() {
        int page = mPlayWindow.getCurrentPage() + 1;
        int maxPage = mPlayWindow.getPageCount();
        mPageTips.setCurrentTip(maxPage, page, mIsPortrait);
        if (maxPage == 1) {
            mPageTips.setVisibility(View.GONE);
            isOneWindow = false;
        } else {
            mPageTips.setVisibility(View.VISIBLE);
            isOneWindow = true;
        }
    }

    /**
     * Fish-eye mode is left first without restoring the window, and an unchanged count returns.
     * The new split is saved with the player layout and kept in the static mWindowNum so the next
     * fragment opens with it.
     */
    private void setSplitMode(int num) {
        exitFishEyeMode(false);
        int oldCount = mPlayWindow.getPageCellNumber();
        if (oldCount == num) {
            return;
        }
        mPlayWindow.setSplitMode(num);
        mPreviewManager.saveAllPlayer(true);
        mPlayWindow.reLoadReocordResource(0);
        mWindowNum = num;
    }

    private void setSplitMode(WindowMode mode) {
        int count = getShowWindowCount(mode);
        setSplitMode(count);
    }

    private int getShowWindowCount(WindowMode mode) {
        int count = 0;
        switch (mode) {
        case ONE:
        case CLOUDMODE:
            count = 1;
            break;
        case Four:
            count = 4;
            break;
        case Nine:
            count = 9;
            break;
        case SixTeen:
            count = 16;
            break;
        }

        return count;
    }

    /**
     * Playback state drives the menu: if the playback window is also the selected one, playback
     * stays enabled and selected while stream, alarm, color, cloud and fish-eye are disabled;
     * playback in another window disables the playback button and enables the rest. Without
     * playback every one of these is enabled.
     */
    private void changleMenuState(boolean isPlayBack, int index) {
        int selectWindow = mPlayWindow.getSelectedWindowIndex();

        if (isPlayBack) {
            if (mPreviewManager.getPlaybackIndex() == index
                    && selectWindow == index) {
                mMenuPlayback.setSelected(true);
                UIUtility.setEnabled(mMenuPlayback, true);
                UIUtility.setEnabled(mMenuStream, false);
                UIUtility.setEnabled(mMenuAlarm, false);
                UIUtility.setEnabled(mMenuColor, false);
                UIUtility.setEnabled(mMenuCloud, false);
                UIUtility.setEnabled(mMenuFishEye, false);
                UIUtility.setEnabled(mMenuHorAlarm, false);
                UIUtility.setEnabled(mMenuHorCloud, false);
                UIUtility.setEnabled(mMenuHorFishEye, false);
            } else {
                mMenuPlayback.setSelected(false);
                UIUtility.setEnabled(mMenuPlayback, false);
                UIUtility.setEnabled(mMenuStream, true);
                UIUtility.setEnabled(mMenuAlarm, true);
                UIUtility.setEnabled(mMenuColor, true);
                UIUtility.setEnabled(mMenuCloud, true);
                UIUtility.setEnabled(mMenuFishEye, true);
                UIUtility.setEnabled(mMenuHorAlarm, true);
                UIUtility.setEnabled(mMenuHorCloud, true);
                UIUtility.setEnabled(mMenuHorFishEye, true);
            }
        } else {
            mMenuPlayback.setSelected(false);
            UIUtility.setEnabled(mMenuPlayback, true);
            UIUtility.setEnabled(mMenuStream, true);
            UIUtility.setEnabled(mMenuAlarm, true);
            UIUtility.setEnabled(mMenuColor, true);
            UIUtility.setEnabled(mMenuCloud, true);
            UIUtility.setEnabled(mMenuFishEye, true);
            UIUtility.setEnabled(mMenuHorAlarm, true);
            UIUtility.setEnabled(mMenuHorCloud, true);
            UIUtility.setEnabled(mMenuHorFishEye, true);
        }
    }

    /**
     * Maps a swipe direction to a PTZ command for the selected window: Up 0, Down 1, Left 2, Right
     * 3, diagonals 32 to 35, with the step as speed (diagonals send it in both parameters). flag
     * is false at swipe start and true at its end, as onSlippingBegin and onSlippingEnd pass it.
     */
    private void controlPTZ(IWindowListener.Direction direction, boolean flag) {
        int index = mPlayWindow.getSelectedWindowIndex();
        switch (direction) {
        case Up:
            mPreviewManager.onPTZControl(index, 0, (byte) 0, (byte) mPTZStep, flag);

            break;
        case Down:
            mPreviewManager.onPTZControl(index, 1, (byte) 0, (byte) mPTZStep, flag);
            break;
        case Left:
            mPreviewManager.onPTZControl(index, 2, (byte) 0, (byte) mPTZStep, flag);
            break;
        case Right:
            mPreviewManager.onPTZControl(index, 3, (byte) 0, (byte) mPTZStep, flag);
            break;
        case Left_up:
            mPreviewManager.onPTZControl(index, 32, (byte) mPTZStep, (byte) mPTZStep, flag);
            break;
        case Left_down:
            mPreviewManager.onPTZControl(index, 34, (byte) mPTZStep, (byte) mPTZStep, flag);
            break;
        case Right_up:
            mPreviewManager.onPTZControl(index, 33, (byte) mPTZStep, (byte) mPTZStep, flag);
            break;
        case Right_down:
            mPreviewManager.onPTZControl(index, 35, (byte) mPTZStep, (byte) mPTZStep, flag);
            break;
        default:
            break;
        }
    }

    /**
     * Leaves PTZ mode on the selected window and gives it electronic zoom again. With flag set, a
     * window maximized on entry is resumed, and mIsBecomeMaxOrMin makes the selection callback
     * from that resize return early.
     */
    private void exitCloudMode(boolean flag) {
        if (mIsCloudMode) {
            clearCloudView();
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(index);
            mPlayWindow.enableEZoom(index);
            if (flag && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsCloudMode = false;
        }
    }

    /**
     * Same pattern as exitCloudMode for fish-eye, also deselecting both fish-eye icons.
     */
    private void exitFishEyeMode(boolean flag) {
        if (mIsFishMode) {
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disableFishEye(index);
            mPlayWindow.enableEZoom(index);
            mMenuFishEye.setSelected(false);
            mMenuHorFishEye.setSelected(false);
            if (flag && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsFishMode = false;
        }
    }

    /**
     * Closes the open panel and leaves both modes; flag says whether a window maximized for a mode
     * is resumed.
     */
    private void clearSecondPanel(boolean flag) {
        clearPreMenuIcon();
        exitCloudMode(flag);
        exitFishEyeMode(flag);
    }

    /**
     * Only in PTZ mode: removes the overlay, closes the wheel popup and in landscape slides the
     * side panel out.
     */
    private void clearCloudView() {
        if (mIsCloudMode) {
            removeControlView();
            if (mPTZView.isShowing())
                mPTZView.dismiss();

            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
        }
    }

    /**
     * The tag is the attached flag set by ShowCloudControlListener; removal only happens while it
     * is true.
     */
    private void removeControlView() {
        Boolean isOpenCorlView = (Boolean) mContralView.getTag();
        if (isOpenCorlView) {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }

    /**
     * Deselects the landscape cloud icon, slides its panel out and restarts the countdown, since
     * stopping it was only needed while the panel was open.
     */
    private void clearHorCloudPanel() {
        mMenuHorCloud.setSelected(false);
        Animation menuAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_left);
        startHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.GONE);
        mHorCloudFunctionyout.startAnimation(menuAnimation);
        removeControlView();
    }

    /**
     * Landscape only: resets the count and sets the flag; a thread is started only if none is
     * current, otherwise the running one continues counting from 0.
     */
    private void startHideHorMenu() {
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
     * The countdown is stopped in both orientations; the counter and the menu animation are reset
     * only in landscape.
     */
    private void stopHideHorMenu() {
        // Nulling the field makes the running thread's identity check fail, so it exits after its
        // sleep even if startHideHorMenu starts a new one meanwhile.
        mbHideHorMenu = false;
        mHideMenuThread = null;
        if (!mIsPortrait) {
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
        }
    }

    /**
     * Restarts the count without touching the thread, so each tap in onClick gives the overlay
     * menu another five seconds.
     */
    private void resetHideHorMenu() {
        if (!mIsPortrait) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }
	
	//按分割数和页码刷新各窗口的显示状态
	public void initWindowComponent(int splitMode, int currentPage) {
		
		
		// Covers the window positions of one page. Example: split 4 on page 2 covers positions 8
		// to 11, and getWinIndex turns each into a window id. Empty windows show the open prompt;
		// others get a state from the player status: 0 playing, 1 and 4 refreshing, 3 waiting,
		// anything else the open prompt. Audio follows the selected window first.
		int startWindowIndex = splitMode * currentPage;
		int endWindowIndex = splitMode * (currentPage + 1);
		
		
		mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
		
		// 初始化组件显示
		for (int windowIndex = startWindowIndex; windowIndex < endWindowIndex; windowIndex++) {
			
			int windowID = mPlayWindow.getWinIndex(windowIndex);
			
			if (mPlayWindow.getCamera(windowID) == null) {
				mPreviewManager.showOpenWindow(windowID); 				// 显示开始预览界面
			} else {
				switch (mPlayWindow.getPlayerStatus(windowID)) {
				case 0:
					mPreviewManager.showPlayingWindow(windowID);
					break;
				case 1:
					mPreviewManager.showRefreshingWindow(windowID);
					break;
				case 3:
					mPreviewManager.showWaitingWindow(windowID);
					break;
				case 4:
					mPreviewManager.showRefreshingWindow(windowID);
					break;
				default:
					mPreviewManager.showOpenWindow(windowID);
					break;
				}
			}
		}
	}
	
	
	/**
	 * 是否显示vto相关功能(通过这一判断来决定门口机与设备画面切换)
	 * @return true 显示vto功能 false不显示vto相关功能
	 */
	private boolean isShowVTOFun() {
		// Both the OEM VTO flag and a VTO push (type 3) are needed; openPushRealPlay, onTalkClick
		// and stopTalk use it to choose the VTO path.
		return OEMConfig.instance().getEnableVTO().equals("true") && mIsVTOPushEvent;
	}
	
	
	
	/**
	 * 菜单向上弹起（横屏）
	 * @param pw PopupWindow
	 * @param view  视图
	 * @param parent 父视图
	 * @param xOffset 横向偏移量
	 * @param yOffset 纵向偏移量
	 */
	public void showAsPullUp(PopupWindow pw, View view, View parent, int xOffset, int yOffset) {

		// Shows pw above parent, its left edge at the anchor's horizontal center plus xOffset, and
		// moves the pointer triangle onto the anchor. Example on a 1080-pixel display with a
		// 600-wide popup: center 100 is within 300 of the left edge, so the triangle sits at 100
		// minus half its width; center 1000 is 80 from the right edge, giving 520 minus half its
		// width; otherwise it is centered.
		view.setSelected(true);

		View contentView = pw.getContentView();

		View triangleView = contentView.findViewById(R.id.poptriangle);

		int[] imgWH = getImageSize(R.drawable.livepreview_body_poptriangle_bg);
		
		int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		int[] location = new int[2];

		int[] selfLocation = new int[2];

		view.getLocationOnScreen(selfLocation);

		int[] parentLoaction = new int[2];

		parent.getLocationOnScreen(parentLoaction);

		location[0] = selfLocation[0] + view.getWidth() / 2;

		location[1] = parentLoaction[1];

		pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + xOffset, location[1] - pw.getHeight() + yOffset);

		RelativeLayout.LayoutParams triangleParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();

		if (location[0] < pw.getWidth() / 2) {
			triangleParams.leftMargin = location[0] - imgWH[0] / 2;
		} else if ((w - location[0]) < pw.getWidth() / 2) {

			triangleParams.leftMargin = pw.getWidth() - (w - location[0]) - imgWH[0] / 2;

		} else {
			triangleParams.leftMargin  =  pw.getWidth() / 2 - imgWH[0] / 2;
		}
		triangleView.setLayoutParams(triangleParams);

	}
	
	/**
	 * 画面切割的处理(横屏)
	 * 
	 * @param view
	 */
	private void onSplitClick(View view) {
		
		// Offsetting by minus half the popup width centers the chooser over the split icon, and
		// the extra -4 lifts it just above the menu; the dismiss listener restores the icon.
		showAsPullUp(mPopSplitView, mMenuSplit, mHeightScreenMenu, -mPopSplitView.getWidth() / 2, -4);
		((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.livepreview_softkey_segmentation_h));

	}
	
	
	/**
	 * 录像功能的处理(横屏)
	 * 
	 * @param view
	 */
	private void onRecordClick(View view) {
		
		// Toggles recording on the selected window, using stream type 2 for both start and stop.
		// It needs a first frame, then requests a key frame for the window's device and channel.
		// Files go under snapshot/video on the SD card, or snapshot/alarmbox/video in alarm-box
		// modes. The startTime flag stops a second tap within one second from ending the
		// recording.
		int recordStreamType = 2;
		
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		// 非第一帧播放情况下无法进行录像操作
		if (!mPlayWindow.isStreamPlayed(curWindowIndex)) {
			return;
		}
		
		Device lastLoginedDevice = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
		
		if (lastLoginedDevice != null) {
			
			LoginHandle loginHandle = LoginModule.instance().getLoginHandle(lastLoginedDevice);
			
			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
			
			INetSDK.MakeKeyFrame(loginHandle.handle, camera.channel, 0);
			
			LoginManager.instance().release(String.valueOf(lastLoginedDevice.getId()));
		}
		
		// 如果还未进行录像则开始录像
		if (!mPlayWindow.isRecording(curWindowIndex) && mPlayWindow.isStreamPlayed(curWindowIndex)) {
			
			// 开始录像
			String videoDir = (mIsAlarmBox||mIsAlarmBoxPushEvent) ? (SDCardUtil.getSDCardPath() + "/snapshot" + "/alarmbox/video/") : (
					SDCardUtil.getSDCardPath() + "/snapshot" + "/video/");
			
			mPreviewManager.startRecord(curWindowIndex, videoDir, recordStreamType);
			
			long nowTime = System.currentTimeMillis();
			
			mPlayWindow.addFlag(curWindowIndex, "startTime", nowTime);
			
			//添加：连按状态
			((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.livepreview_softkey_record_h));
			
		} else  { // 停止录像

			if (mPlayWindow.getFlag(curWindowIndex, "startTime") != null) {
				
				long lastTime = (Long) mPlayWindow.getFlag(curWindowIndex, "startTime");
				
				long curTime = System.currentTimeMillis();
				
				if (curTime - lastTime < 1000) {
					
					return;
				}
			}
			
			// 停止录像
			mPreviewManager.stopRecord(curWindowIndex, recordStreamType);
			//添加：非连按状态
			((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.menu_first_record));
		}
	}
	
	/**
	 * 对讲的处理_短按（横屏）
	 * 
	 * @param view
	 */
	private void onTalkClick(View view) {
				
		// Toggles talk. Stopping shows progress and disconnects; starting needs a playing window,
		// stops live audio and builds the start parameters. For a VTO push the call id is sent as
		// at most 128 UTF-8 bytes, the talk goes to the channel when the device has a VTO, more
		// than one channel and the channel is a VTO, and invoke receives call-state changes.
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		if (mIsTalking) {
			showProgressDialog(R.string.common_msg_wait, false);
			stopTalk(true);
		} else {
			
			if (!mPreviewManager.isPlaying()) {
				
				return;
			}
			
			showProgressDialog(R.string.common_msg_wait, false);
			
			mPreviewManager.stopAudio();
			
			Device device = mPreviewManager.getDevcieByCurWindow();

			Channel channel = mPreviewManager.getChannelByCurWindow();

			IN_StartTalkParam startTalkParam = new IN_StartTalkParam();
			
			startTalkParam.mIndex = curWindowIndex;
			
			startTalkParam.mLoginDevice = device;
			
			if (isShowVTOFun()) {
				startTalkParam.mIsVTO = true;
				
				if (mCallID != null) {
					startTalkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
				}
				
				if (device.isHasVTO() && device.getChannelCount() > 1 && channel.isVTO()) {
					startTalkParam.mTalkWithChannel = true;
					startTalkParam.mTargetID = this.mTarget;
				} else {
					startTalkParam.mTalkWithChannel = false;
				}
				startTalkParam.mCallStateCallBack = this;
			} else {
				startTalkParam.mIsVTO = false;
				startTalkParam.mTalkWithChannel = false;
			}
			

			TalkModule.instance().startTalk(startTalkParam);
		}
		
	}
	
	/**
	 * Only sends a stop while a talk is confirmed; the flags change later in onStopTalkResult. The
	 * target is always sent, the disconnect and call-id fields only for a VTO push.
	 */
	private void stopTalk(boolean isDisConnect) {
		if (mIsTalking) {
			IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
			stopTalkParam.mTargetID = this.mTarget;
			if (isShowVTOFun()) {
				stopTalkParam.mIsDisConnect = isDisConnect;
				if (mCallID != null) {
					stopTalkParam.mCallId = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
				}
				stopTalkParam.mIsVTO = true;
			}
			TalkModule.instance().stopTalk(stopTalkParam);
		}
	}
	
	
	/**
	 * 对讲的处理_长按（横屏）
	 */
	private void onLongTalkClick() {

		// Opens the talk device picker once until onActivityResult clears the guard; the last talk
		// device id, -1 if none, is passed as talkId.
		if (!mIsOpenDialog) {
			Intent intent = new Intent();
			intent.putExtra("talkId", mTalkDeviceId);
			intent.setClass(mActivity,DeviceTalkActivity.class);
			startActivityForResult(intent, 122);
			mIsOpenDialog = true;
		}
	}
	
	
	/**
	 * 开锁的处理（横屏）
	 */
	private void onUnlockClick() {
		
		// Runs the unlock on a worker thread and reports on the UI thread; a result of 0 counts as
		// success. The channel is sent only for VTO devices with more than one channel, and
		// channelId is passed as 0.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int channelId = 0;
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
				if (null == camera) {
					showToast(R.string.open_door_failed);
					return;
				} else {
					Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(camera.loginParam.deviceID));
					if (null == device) {
						showToast(R.string.open_door_failed);
						return;
					} else {
						String channelEncode;
						if (!device.isHasVTO() || device.getChannelCount() <= 1) {
							channelEncode = null;
						} else {
							channelEncode = String.valueOf(camera.channel);
						}
						int ret = mPreviewManager.unLock(device, channelEncode, channelId);
	
						final int RET = ret;
	
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (RET == 0) {
									showToast(R.string.open_door_success);
								} else {
									showToast(R.string.open_door_failed);
								}
							}
						});
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * 声音按钮的处理（关/开）（横屏）
	 */
	private void onAudioClick() {
		// Needs a playing window. While talking, the button ends the talk and sets mIsOpenAudio so
		// onStopTalkResult turns audio on; otherwise it toggles audio for the selected window.
		if (!mPreviewManager.isPlaying()) {
			return;
		}
		
		if (mIsTalking) {
			stopTalk(true);
			mIsOpenAudio = true;
		} else {
			mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
		}
	}
	
	/**
	 * Tapping the active stream icon returns to home. Otherwise, with a playing window, panels and
	 * modes close with windows restored, the stream panel opens and the selected camera's current
	 * stream type is highlighted: type 2 HD, any other SD.
	 */
	private void onStreamClick(View view) {
		
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		if (mCurrentMenuView == view) {
			clearPreMenuIcon();
			showSecondHomePanel();
			
		} else {
			
			if (!mPreviewManager.isPlaying()) {
				
				return;
			}
			
			clearSecondPanel(true);
			mCurrentMenuView = (ImageView) view;
			view.setSelected(true);
			int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
			DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(curWindowIndex);
			
			mMenuSecondStream.setVisibility(View.VISIBLE);
			
			mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
			if (camera.getStreamType() == 2){
				mStreamSD.setSelected(false);
				mStreamHD.setSelected(true);
				
			} else {
				mStreamHD.setSelected(false);
				mStreamSD.setSelected(true);
			}
		}
	}
	
	
	/**
	 * 广角处理_继续（横屏）
	 * 
	 * @param view
	 */
	private void onFishEyeClick(View view) {
		
		// Tapping a selected fish-eye icon leaves the mode and restores the window. Entering needs
		// a played stream and enableFishEye returning true; zoom is reset and disabled, a
		// multi-cell grid maximizes the window with mIsBecomeMaxOrMin set, and the first gesture
		// guide shows until it has been tapped once.
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		if (view.isSelected()) { //退出鱼眼
			clearPreMenuIcon();
			showSecondHomePanel();
			exitFishEyeMode(true);
			return;
		}
		//非第一帧播放情况下无法进行广角、云台、电子放大操作
		if (!mPlayWindow.isStreamPlayed(curWindowIndex)) {
			return;
		}
		
		if (!mPlayWindow.enableFishEye(curWindowIndex)) {
			return;
		}
		
		clearSecondPanel(false);
		showSecondHomePanel();
		
		mPlayWindow.setIdentity(curWindowIndex);
		mPlayWindow.stopToolbarBtnFlash(curWindowIndex, 0, IWindowComponent.FlashMode.Normal);
		
		mPlayWindow.disableEZoom(curWindowIndex);
		
		mIsFishMode = true;
		
		if (mPlayWindow.getPageCellNumber() == 1) {
			mIsMaxWhenPTZ = true;
		} else {
			mIsMaxWhenPTZ = false;
			mIsBecomeMaxOrMin = true;
			mPlayWindow.maximizeWindow(curWindowIndex);
		}
		
		view.setSelected(true);
		mCurrentMenuView = (ImageView) view;
		if (mGuidConfig.getBoolean("first_ptz_guesture1", true)) {
			guidePtzGesture1.setVisibility(View.VISIBLE);
		} else {
			guidePtzGesture1.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 竖屏云台的处理
	 * 
	 * @param view
	 */
	private void onPorCloudClick(View view) {
		
		// Tapping the active cloud icon leaves PTZ mode and returns home. Otherwise, for a played
		// stream, the PTZ permission check runs on a worker thread behind a progress dialog and
		// its result is handled on mHandler: 5 shows the last SDK error, 4 the no-permission text,
		// anything else enters PTZ mode.
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		if (mCurrentMenuView == view) { //退出云台
			
		
			clearSecondPanel(true);
			showSecondHomePanel();
			
			
		} else {
			
			if (!mPlayWindow.isStreamPlayed(curWindowIndex)) {

				return;
			}
			
			showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					final int ret = mPreviewManager.hasPTZPermission();
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							hindProgressDialog();
							
							if (ret == 5) {
								showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								return;
							} else if (ret == 4){
								showToast(R.string.common_msg_no_permission);
								return;
							} else {
								// Entering PTZ mirrors fish-eye entry: that mode is left first,
								// zoom reset and disabled, PTZ enabled, and a multi-cell grid
								// maximized with mIsBecomeMaxOrMin set so the resize does not
								// count as a tap.
								clearPreMenuIcon();
								exitFishEyeMode(false);
								
								mPlayWindow.setIdentity(curWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(curWindowIndex, 0, IWindowComponent.FlashMode.Normal);
								
								mPlayWindow.disableEZoom(curWindowIndex);
								
								mPlayWindow.enablePTZ(curWindowIndex);
								
								mIsCloudMode = true;
								
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(curWindowIndex);
								}
								
								
								view.setSelected(true);
								mCurrentMenuView = (ImageView) view;
								
								mMenuSecondCloud.setVisibility(View.VISIBLE);
								
								mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
								
								if (mIsPushEvent || mIsAlarmBoxPushEvent) {
									
								}
							}
							
						}
					});
				}
			}).start();
		}
		
	}
	
	
	/**
	 * 横屏云台按钮的处理(进入或退出云台控制)
	 * 
	 * @param view
	 */
	private void onHorCloudClick(View view) {
		
		// Landscape counterpart of onPorCloudClick: a selected icon leaves PTZ mode; otherwise the
		// same permission check and setup run, with isPlaying as the precondition, and the side
		// panel slides in while the countdown stops so it stays.
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		if (view.isSelected()) {
			clearHorCloudPanel();
			exitCloudMode(true);
		} else {
						
			if (!mPreviewManager.isPlaying()) {

				return;
			}
			
			showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					final int ret = mPreviewManager.hasPTZPermission();
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							hindProgressDialog();
							
							if (ret == 5) {
								showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								return;
							} else if (ret == 4){
								showToast(R.string.common_msg_no_permission);
								return;
							} else {
								
								exitFishEyeMode(false);
								
								mPlayWindow.setIdentity(curWindowIndex);
								mPlayWindow.stopToolbarBtnFlash(curWindowIndex, 0, IWindowComponent.FlashMode.Normal);
								
								mPlayWindow.disableEZoom(curWindowIndex);
								
								mPlayWindow.enablePTZ(curWindowIndex);
								
								mIsCloudMode = true;
								
								if (mPlayWindow.getPageCellNumber() == 1) {
									mIsMaxWhenPTZ = true;
								} else {
									mIsMaxWhenPTZ = false;
									mIsBecomeMaxOrMin = true;
									mPlayWindow.maximizeWindow(curWindowIndex);
								}
								
								view.setSelected(true);
								
								Animation horAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
								stopHideHorMenu();  //停止消失计时任务
								
								mHorCloudFunctionyout.setVisibility(View.VISIBLE);
								
								mHorCloudFunctionyout.startAnimation(horAnimation);
							}
							
						}
					});
				}
			}).start();
				
			
		}
		
	}
	
	/**
	 * 定位（横屏转竖屏）
	 */
	private void onHorLocateClick() {
		// Removes the PTZ overlay and shows the PTZ wheel popup centered at the bottom.
		removeControlView();
		mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


    /**
     * Needs a non-empty, playing window. Tapping the active color icon returns home; otherwise
     * panels and modes close, the color panel opens and getColorState fetches the current values.
     */
    private void onColorClick(View view) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        if (!mPreviewManager.isPlaying()) {
            return;
        }

        if (mCurrentMenuView == view) {
            clearPreMenuIcon();
            showSecondHomePanel();
            return;
        }

        clearSecondPanel(true);

        mCurrentMenuView = (ImageView) view;
        mCurrentMenuView.setSelected(true);
        getColorState();
        mMenuSecondColor.setVisibility(View.VISIBLE);
        mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
    }

    /**
     * Switches the host activity to playback with the current split, or 1 while isOneWindow is
     * true; the host has to be CCTVMainActivity for the cast.
     */
    private void gotoPlayBackFragment() {
        if (getActivity() != null) {
            CCTVMainActivity ccActivity = (CCTVMainActivity) getActivity();
            int mode = mPlayWindow.getSplitNumber();
            ccActivity.goPlaybackWithSplit(isOneWindow ? 1 : mode);
            System.gc();
        }
    }

    /**
     * A tap on the active icon only deselects it; otherwise a playing window is needed and the
     * panels close. Both paths then call onRealTimeClick with mPrePlaybackTime.
     */
    private void onRealTimeClick(View view) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        if (mCurrentMenuView == view) {
            resetCurrentMenuView();
        } else {
            if (!mPreviewManager.isPlaying()) {
                return;
            }

            clearSecondPanel(true);
            showSecondHomePanel();

            mCurrentMenuView = (ImageView) view;
            mCurrentMenuView.setSelected(true);
        }

        mPreviewManager.onRealTimeClick(mPrePlaybackTime);
    }

    /**
     * Opens the alarm output popup for the selected camera's device unless another dialog is open.
     * Portrait: as wide as the play window, 144 dp tall, raised above the bottom menu. Landscape:
     * as wide as the play window is tall and centered, e.g. a 1920 root with a 1080 window gives
     * an offset of 420.
     */
    private void onAlarmOutClick(View view) {
        int selectedIndex = mPlayWindow.getSelectedWindowIndex();
        Camera camera = mPlayWindow.getCamera(selectedIndex);

        if (camera == null) {
            return;
        }
        if (mIsOpenDialog) {
            return;
        }
        showProgressDialog(R.string.common_msg_get_cfg, false);

        view.setSelected(true);

        int deviceId = Integer
                .valueOf(((DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow
                        .getSelectedWindowIndex())).loginParam.deviceID);

        mAlarmPopwindow.setDeviceId(deviceId);

        int offsetHeight;
        int width;
        int height;
        int offsetWidth;
        if (mIsPortrait) {
            width = mPlayWindow.getWidth();
            height = UIUtility.dip2px(mActivity, 144);
            offsetWidth = 0;
            offsetHeight = mHeightScreenMenu.getHeight() + height;
        } else {
            width = mPlayWindow.getHeight();
            height = UIUtility.dip2px(mActivity, 144);
            offsetWidth = (mRootView.getWidth() - width) / 2;
            offsetHeight = mWidthMenu.getHeight() + height;
        }
        mAlarmPopwindow.showPopWindow(mRootView, width, height, offsetWidth,
                -offsetHeight);
        stopHideHorMenu();
        mIsOpenDialog = true;
    }

    /**
     * Panels close first; tapping the active flashlight icon then just returns home. Otherwise
     * progress shows and the popup opens for the selected camera's device id.
     */
    private void onFlashLightClick(View view) {
        Camera camera = mPlayWindow.getCamera(mPlayWindow
                .getSelectedWindowIndex());
        if (camera == null) {
            return;
        }
        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        clearSecondPanel(true);
        if (mCurrentMenuView == view) {
            showSecondHomePanel();
            return;
        }

        showProgressDialog(R.string.common_msg_get_cfg, false);

        mCurrentMenuView = (ImageView) view;
        mCurrentMenuView.setSelected(true);

        mMenuSecondFlashlight.setVisibility(View.VISIBLE);
        int deviceId = Integer
                .valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow
                        .getSelectedWindowIndex())).loginParam.deviceID);

        mFlashPopWindow.setDeviceId(deviceId);
        mFlashPopWindow.showPopWindow();
    }

    /**
     * Cycles the landscape grid 1 → 4 → 9 → 16 → 4, leaving PTZ and fish-eye first; leaving a
     * one-cell grid also resumes the maximized window. Other split numbers are left unchanged.
     */
    private void onHorWindowModeClick(View view) {
        exitCloudMode(false);
        exitFishEyeMode(false);
        int mode = mPlayWindow.getSplitNumber();
        switch (mode) {
            case 1:
                mWindowNum = 4;
                mPlayWindow.setSplitMode(4);
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            case 4:
                mWindowNum = 9;
                mPlayWindow.setSplitMode(9);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
                break;
            case 9:
                mWindowNum = 16;
                mPlayWindow.setSplitMode(16);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
                break;
            case 16:
                mWindowNum = 4;
                mPlayWindow.setSplitMode(4);
                mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
                break;
            default:
                break;
        }

        resetHideHorMenu();
    }

    /**
     * Shows the favorites popup at the bottom of the play window.
     */
    private void onFavoriteClick() {
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Needs a camera with a known channel; opens DialogActivity with type 5 for that channel once,
     * answered as request 5.
     */
    private void onAddGroupClick() {
        DirectBaseCamera cameraParam = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow
                .getSelectedWindowIndex());
        if (cameraParam == null) {
            return;
        }
        Channel channel = mPreviewManager.cameraToChannel(cameraParam);
        if (channel == null) {
            return;
        }
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("type", 5);
            intent.putExtra("channel_id", channel.getId());
            intent.setClass(mActivity, DialogActivity.class);
            startActivityForResult(intent, 5);
            mIsOpenDialog = true;
        }
    }

    /**
     * Central click dispatch for both menus. Fast double taps are dropped, and any other tap
     * restarts the landscape hide countdown. Talk buttons request RECORD_AUDIO first and only act
     * when it is granted.
     */
    @Override
    public void onClick(View v) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        resetHideHorMenu();
        switch (viewId) {
            case R.id.menu_private_btn:
                onPrivateBtnClick();
                break;
            case R.id.add:
                onAddGroupClick();
                break;
            case R.id.menu_record:
                onRecordClick(v);
                break;
            case R.id.menu_cloud:
                onPorCloudClick(v);
                break;
            case R.id.menu_playback:
                gotoPlayBackFragment();
                break;
            case R.id.menu_capture:
                // Snapshots use the capture mode from dss_config on the selected window;
                // onSnapResult reports failures.
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.menu_alarm:
                onAlarmOutClick(v);
                break;
            case R.id.menu_split:
                onSplitClick(v);
                break;
            case R.id.menu_talk:
                HiPermission.create(getActivity())
                        .checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                    @Override
                    public void onGuarantee(String permission, int position) {
                        onTalkClick(v);
                    }

                    @Override
                    public void onClose() {}

                    @Override
                    public void onDeny(String permission, int position) {}

                    @Override
                    public void onFinish() {}
                });
                break;
            case R.id.menu_unlock:
                onUnlockClick();
                break;
            case R.id.menu_stream:
                onStreamClick(v);
                break;
            case R.id.menu_sound:
                onAudioClick();
                break;
            case R.id.menu_fisheye:
                onFishEyeClick(v);
                break;
            case R.id.menu_color:
                onColorClick(v);
                break;
            // Handled by the manager; onOpenEvent and onCloseAll switch the memory icon between
            // its close-all and open states.
            case R.id.home_memory_switch:
                mPreviewManager.onMemorySwitchClick();
                break;
            case R.id.home_detection:
                setMotionDetectAndDeviceRecord();
                break;
            case R.id.home_favorite:
                onFavoriteClick();
                break;
            case R.id.menu_hor_record:
                onRecordClick(v);
                break;
            case R.id.menu_hor_window_mode:
                onHorWindowModeClick(v);
                break;
            case R.id.menu_hor_cloud:
                onHorCloudClick(v);
                break;
            case R.id.menu_hor_capture:
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.menu_hor_alarm:
                onAlarmOutClick(v);
                break;
            case R.id.menu_hor_talk:
                HiPermission.create(getActivity())
                        .checkSinglePermission("android.permission.RECORD_AUDIO", new PermissionCallback() {
                    @Override
                    public void onGuarantee(String permission, int position) {
                        onTalkClick(v);
                    }

                    @Override
                    public void onClose() {}

                    @Override
                    public void onDeny(String permission, int position) {}

                    @Override
                    public void onFinish() {}
                });
                break;
            case R.id.menu_hor_ptz_locate:
                onHorLocateClick();
                break;
            case R.id.menu_hor_sound:
                onAudioClick();
                break;
            case R.id.menu_hor_fisheye:
                onFishEyeClick(v);
                break;
            case R.id.menu_hor_favorite:
                onFavoriteClick();
                break;
            default:
                break;
        }
    }


    /**
     * 开启是设置门脸报警，关闭时取消门脸报警
     */
    public void setMotionDetectAndDeviceRecord() {
        // Toggles the device's push subscription for motion detection on the selected, playing
        // window: the current state comes from PushManager and the opposite is applied on a worker
        // thread. The detect button is disabled meanwhile, and the result code becomes a message
        // and bell icon through showMotionRecordToast with item type 1.
        final int index = mPlayWindow.getSelectedWindowIndex();
        final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
                .getCamera(index);
        if (camera == null) {   // 未选中窗口或该窗口无通道
            return;
        }
        if (!mPlayWindow.isStreamPlayed(index)) // 未在预览不进行订阅操作
        {
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        mHomeDetect.setEnabled(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Device device = DeviceManager.instance().getDeviceByID(
                        Integer.parseInt(camera.loginParam.deviceID));
                Channel channel = mPreviewManager.getChannelByCurWindow();
                MotionStorageManager motionManager = new MotionStorageManager(
                        getActivity());
                // isDeviceSubscribed decides the direction: a subscribed device is switched off,
                // any other on.
                boolean isSetMotion = PushManager.instance().isDeviceSubscribed(device.getId());
                final int ret = motionManager.setMotionDetect(
                        device.getId(), channel, !isSetMotion);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hindProgressDialog();
                        mHomeDetect.setEnabled(true);
                    }
                });
                String msgResult = showMotionRecordToast(1, ret);    // 1.门脸  报警
                showToastLong(" " + msgResult);
            }
        }).start();
    }

    /**
     * Called from the worker thread of setMotionDetectAndDeviceRecord, so the icon change is moved
     * to the UI thread.
     */
    private void setHomeDetectIcon(final boolean isOpen) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    mHomeDetect.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_bell_h));
                } else {
                    mHomeDetect.setBackground(getResources().getDrawable(R.drawable.menu_detection));
                }
            }
        });
    }

    /**
     * Maps a result code to a message for item type 1 (push detection, also updating the bell) or
     * 2 (device recording); other types return two spaces. Example: type 1 with 2 gives the
     * push-cancel text and the bell off; -3 and -4 turn the bell off for either type; -5 to -8
     * only choose text.
     */
    private String showMotionRecordToast(int itemType, int result) {
        String msgResult = "  ";
        if (itemType == 1 || itemType == 2) {
            switch (result) {
                case 1:
                    if (itemType == 1) {
                        msgResult = getResources().getString(
                                R.string.psu_ok);
                        setHomeDetectIcon(true);
                    } else {
                        msgResult = getResources().getString(
                                R.string.enable_device_record_succeed);
                    }
                    break;
                case 2:
                    if (itemType == 1) {
                        msgResult = getResources().getString(
                                R.string.push_cancel_ok);
                        setHomeDetectIcon(false);
                    } else {
                        msgResult = getResources().getString(
                                R.string.disable_device_record_succeed);
                    }
                    break;
                case -1:
                    if (itemType == 1) {
                        msgResult = getResources().getString(
                                R.string.push_push_failed);
                        setHomeDetectIcon(false);
                    } else {    // 布防失败
                        msgResult = getResources().getString(
                                R.string.enable_device_record_failed);
                    }
                    break;
                case -2:
                    if (itemType == 1) {
                        msgResult = getResources().getString(
                                R.string.push_cancel_push_failed);
                        setHomeDetectIcon(true);
                    } else {    // 撤防失败
                        msgResult = getResources().getString(
                                R.string.disable_device_record_failed);
                    }
                    break;
                case -3:
                    msgResult = getResources().getString(
                            R.string.push_subscribe_failed);
                    setHomeDetectIcon(false);
                    break;
                case -4:
                    msgResult = getResources().getString(R.string.login_timeout);
                    setHomeDetectIcon(false);
                    break;
                case -5:
                    msgResult = getResources().getString(
                            R.string.dev_sdcard_get_faile);
                    break;
                case -6:
                    msgResult = getResources().getString(
                            R.string.common_msg_no_sdcard);
                    break;
                case -7:
                    msgResult = getResources().getString(
                            R.string.device_record_no_right);
                    break;
                case -8:
                    msgResult = "插入数据库有误";
                    break;
                default:
                    break;
            }
        }
        return msgResult;
    }

    /**
     * Needs a played stream; opens OpenClosePrivateBtnActivity with the window's device, answered
     * as request 154.
     */
    private void onPrivateBtnClick() {
        final int index = mPlayWindow.getSelectedWindowIndex();
        if (!mPlayWindow.isStreamPlayed(index)) {
            return;
        }

        DirectBaseCamera cameraParam = (DirectBaseCamera)mPlayWindow.getCamera(index);
        Device device = DeviceManager.instance().getDeviceByID(
                Integer.parseInt(cameraParam.loginParam.deviceID));
        Intent intent = new Intent(getContext(), OpenClosePrivateBtnActivity.class);
        intent.putExtra("Device", device);
        startActivityForResult(intent,154);
    }

    /**
     * The window index is not passed on; the single-select list answers as request 120 and fills
     * the selected window.
     */
    @Override
    public void onOpenDeviceList(int windowIndex) {
        openDeviceList("singleopen");
    }

    /**
     * Replays the window asynchronously.
     */
    @Override
    public void onReflash(int index) {
        mPlayWindow.playAsync(index);
    }

    /**
     * Result for a player: an index of 10000 or more belongs to a playback player, and
     * getRealIndex maps it to the window. For media type 1 a talk on that window stops, playback
     * ends and the button flash stops. Outcomes are posted as handler messages, except that when
     * playback is not yet active the window switches to its playback player, and one failure code
     * retries playback once with the other stream type.
     */
    @Override
    public void onPlayerResult(final int index, final int errorCode, final int mediaType) {
        final int winIndex = mPreviewManager.getRealIndex(index);

        int selectedIndex = mPlayWindow.getSelectedWindowIndex();
        if (mediaType == 1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTalkIndex == winIndex) {
                        stopTalk(true);
                    }
                    if (index >= 10000 && mPreviewManager.isPlayback()) {
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                        mPlayWindow.switchPlayer(winIndex, false);
                    }
                    mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        }

        DirectBaseCamera cameraParam = (DirectBaseCamera) mPlayWindow.getCamera(winIndex);
        if (cameraParam == null) {
            postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()), 103);
            return;
        }

        int deviceId;
        deviceId = Integer.valueOf(cameraParam.loginParam.deviceID);
        Channel curChannel = mPreviewManager.cameraToChannel(cameraParam);
        Device device = DeviceManager.instance().getDeviceByID(deviceId);
        if (curChannel == null || device == null) {
            postHandle(winIndex, getString(R.string.push_chn_not_exist), 103);
            return;
        }
        // 获取通道名
        String channelName = device.getDeviceName() + "-" + curChannel.getName();
        // Off-page windows still get their failure posted, 1003 for playback and 103 for live, and
        // the handler skips them while the page is not visible.
        if (!mPreviewManager.checkInCurrentPage(winIndex)) {
            if (index >= 10000) {
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()), channelName, 1003);
            } else {
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()) + " - " + channelName, 103);
            }
            return;
        }
        if (index >= 10000) {
            if (!mPreviewManager.isPlayback()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Camera camera = mPlayWindow.getCamera(winIndex);
                        if (camera != null && camera instanceof DirectPBCamera) {
                            mPlayWindow.switchPlayer(winIndex, true);
                            mPlayWindow.playAsync(winIndex);
                        }
                    }
                });
                return;
            }
            // errorCode 1 with media type 0 is success; audio opens only when the window is the
            // selected one.
            if (errorCode == 1) {
                if (mediaType == 0) {
                    mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
                    if (selectedIndex == winIndex) {
                        mPreviewManager.openAudio(winIndex);
                    }
                    postHandle(winIndex, channelName, 1002);
                }
            } else if (errorCode == -2147483624 && !mIsSecPlaybackReq) {
                // Retry: stream type 1 becomes 2 and any other becomes 1, and the camera is added
                // as the window's 10000 brother before playing again.
                mIsSecPlaybackReq = true;
                DirectPBCamera pbCameraParam = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                int streamType = pbCameraParam.getStreamType() == 1 ? 2 : 1;
                pbCameraParam.setStreamType(streamType);
                mPlayWindow.switchPlayer(winIndex, false);
                mPlayWindow.addBrotherCamera(winIndex, 10000, pbCameraParam);
                mPlayWindow.switchPlayer(winIndex, false);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayWindow.playAsync(winIndex);
                    }
                });

                return;
            } else { // 播放失败
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()), channelName, 1003);
            }
        } else {
            // Live success posts 102; any other code posts 103 with the error and channel name.
            if (errorCode == 1) {
                if (mediaType == 0) {
                    if (selectedIndex == winIndex) {
                        mPreviewManager.openAudio(winIndex);
                    }
                    postHandle(winIndex, channelName, 102);
                }
            } else {
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()) + " - " + channelName, 103);
            }
        }
    }

    @Override
    public void onSnapResult(boolean result, int msg) {
        if (!result) {
            showToast(msg);
        }
    }

    @Override
    public void onRecordResult(int index, boolean result, int msg) {
        if (!result) {
            showToast(msg);
        }
    }

    /**
     * Dragging a window shows the delete strip over the top of the play window, except in PTZ,
     * fish-eye and push modes.
     */
    @Override
    public void onMoveWindowBegin(int index) {
        if (mIsCloudMode || mIsFishMode || mIsPushEvent || mIsAlarmBoxPushEvent) {
            return;
        }

        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    /**
     * Returns true when the window was dropped on the delete strip and closed: a talk on it stops,
     * the layout is saved, its playback ends and the detection and private icons reset. Any other
     * drop dismisses the strip and returns false. A finishing activity returns true at once.
     */
    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + index, null);
        if(getActivity().isFinishing()){
            return true;
        }
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected()) {
            if (mTalkIndex == index) {
                stopTalk(true);
            }
            mPreviewManager.closeWindow(index,"");
            mPreviewManager.saveAllPlayer(false);
            dismissPopWindow(mDeleteWindow);

            if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == index) {
                mPreviewManager.stopPlaybackAndStartPreView(index, false);
            }

            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            mHomeDetect.setBackground(getResources().getDrawable(R.drawable.menu_detection));
            mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
            return true;
        }
        else {
            dismissPopWindow(mDeleteWindow);
            return false;
        }
    }


    /**
     * The strip is selected while the finger's y is within the strip height from the top of the
     * play window. Example: window top 200 and a strip 120 high select up to y 320.
     */
    @Override
    public void onMovingWindow(int index, float x, float y) {
        if (!mDeleteWindow.isShowing()) {
            return;
        }

        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);
        if (y <= location[1] + mDeleteWindow.getContentView().getHeight()) {

            mDeleteWindow.getContentView().setSelected(true);
        }
        else {
            mDeleteWindow.getContentView().setSelected(false);
        }

    }

    @Override
    public void onWindowSelected(int index) {
        LogHelper.d("LivePreviewFragment", "onWindowSelected:" + index, null);
    }

    /**
     * Selecting the same window again toggles the landscape menu. Selecting another window
     * refreshes playback menu state, closes any open panel, moves audio there and checks detection
     * and privacy for its channel in the background; an empty window resets those icons and
     * re-enables capture and record.
     */
    @Override
    public void onSelectWinIndexChange(int selectWinIndex, int preWinIndex) {

        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + selectWinIndex + ",oldWinIndex:" + preWinIndex, null);

        mCurrentIndex = selectWinIndex;
        // A selection caused by a maximize, resume or double tap is consumed here so it is not
        // treated as a user tap.
        if (mIsBecomeMaxOrMin) {
            mIsBecomeMaxOrMin = false;
            return;
        }
        if (selectWinIndex == preWinIndex) {
            // 再次选中同一窗口时,切换右侧菜单的显示状态
            showOrHideHorMenu();
        }
        else {
            // 切换窗口时,普通切换则重置隐藏右侧菜单,放大或者缩小后切换窗口时不需要隐藏右侧菜单
            if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {
                resetHideHorMenu();
            }

            changleMenuState(mPreviewManager.isPlayback(), selectWinIndex);
            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            mPreviewManager.openAudio(selectWinIndex);

            DirectBaseCamera c = ((DirectBaseCamera) mPlayWindow.getCamera(selectWinIndex));
            if (c != null) {
                Channel channel = mPreviewManager.cameraToChannel(c);
                if (channel == null) {
                    return;
                }
                Device device = DeviceManager.instance().getDeviceByChannelID(channel.getId());
                checkBtnStatus checkBtnStatus = new checkBtnStatus(channel.getId());
                checkBtnStatus.execute();

                //获取当前窗口的隐私保护状态
                new GetPrivateStatusTask(device,channel.getId(),3,LivePreviewFragment.this).execute();
            }else{
                mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
                mHomeDetect.setBackground(getResources().getDrawable(R.drawable.menu_detection));
                setPrivateBtnEnable(true);
            }
        }
    }

    @Override
    public void onAudioChange(boolean isOpen) {
        if (isOpen) {
            mMenuSound.setImageResource(R.drawable.menu_first_soundon);
            mMenuHorSound.setSelected(true);
        }
        else {
            mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
            mMenuHorSound.setSelected(false);
        }
    }

    /**
     * Refreshes the visible page's window states and tips; record bars are hidden unless the
     * change came from a double tap.
     */
    @Override
    public void onPageChange(int currentPage, int count, int cellNumber) {
        initWindowComponent(mPlayWindow.getPageCellNumber(), currentPage);
        setPageTips();

        if (mOnWindowDBClick) {
            mOnWindowDBClick = false;
        }
        else {
            mPlayWindow.hideAllRecordbar();
        }
    }

    /**
     * First frame: posts 1001 with the device-channel name, or 103 when the camera has no known
     * channel or device.
     */
    @Override
    public void onStreamPlayed(int index) {
        index = mPreviewManager.getRealIndex(index);
        DirectBaseCamera camera = ((DirectBaseCamera) mPlayWindow.getCamera(index));
        if (camera == null) {
            return;
        }

        int deviceID = Integer.valueOf(camera.loginParam.deviceID);
        Channel channel = mPreviewManager.cameraToChannel(camera);
        Device device = DeviceManager.instance().getDeviceByID(deviceID);
        if (channel == null || device == null) {
            postHandle(index, getString(R.string.push_chn_not_exist), 103);
            return;
        }

        postHandle(index, device.getDeviceName() + "-" + channel.getName(), 1001);
    }


    /**
     * type 0 gives the record-finished tip and any other type the SD-card-full tip; both go to
     * message 106 for the window.
     */
    @Override
    public void onRecordStop(int index, int type) {
        index = mPreviewManager.getRealIndex(index);
        String tip = getString(R.string.pb_record_finish);
        if (type == 0) {
            tip = getString(R.string.pb_record_finish);
        }
        else {
            tip = getString(R.string.common_msg_sdcard_full);
        }
        postHandle(index, tip, 106);

    }

    @Override
    public void onStreamStartRequest(int index) {
        LogHelper.d("LivePreviewFragment", "onStreamStartRequest:" + index, null);
        mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, index, null);
    }

    /**
     * Called from the manager; menus and dialog change on the UI thread.
     */
    @Override
    public void onChangeMenuState(final boolean isPlayBack, final int index) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changleMenuState(isPlayBack, index);
                hindProgressDialog();
            }
        });
    }

    /**
     * Swipe start lets the window show the direction, then sends the PTZ start; swipe end sends
     * the stop.
     */
    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        int index = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.notifyPTZEvent(index, direction);
        controlPTZ(direction, false);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        controlPTZ(direction, true);
    }

    /**
     * Zoom in sends command 5 and zoom out command 4 at the current step.
     */
    @Override
    public void onPTZZoomEnd(int index, IWindowListener.ZoomType state) {
        if (state == IWindowListener.ZoomType.ZOOM_IN) {
            mPreviewManager.onPTZControl(index, 5, (byte) 0, (byte) mPTZStep);
        }
        else if (state == IWindowListener.ZoomType.ZOOM_OUT) {
            mPreviewManager.onPTZControl(index, 4, (byte) 0, (byte) mPTZStep);

        }
    }

    /**
     * Stops recording on all 16 windows the grid holds, ends talk and both modes, resets the talk
     * and memory icons and returns any playback window to preview.
     */
    @Override
    public void onCloseAll() {
        for (int i = 0; i < 16; i++) {
            mPreviewManager.stopRecord(i, 2);
        }
        stopTalk(true);
        resetCurrentMenuView();
        exitCloudMode(true);
        exitFishEyeMode(true);
        mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
        mMenuHorTalk.setSelected(false);

        mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
        mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
        setPageTips();

    }

    /**
     * A split of 1 maximizes window 0 instead of changing the split; the change is posted to the
     * handler thread.
     */
    @Override
    public void onChangeSplit(final int split) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if(split ==1){
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    setSplitMode(split);
                }
            }
        });

    }

    /**
     * After windows open, the memory button shows its close-all icon and the layout is saved.
     */
    @Override
    public void onOpenEvent() {
        mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_closeall_n);

        mPreviewManager.saveAllPlayer(false);
        setPageTips();

    }

    /**
     * Returns true to consume the double tap when the window is zoomed, after only resetting the
     * zoom. Otherwise type 1 leaves PTZ or fish-eye mode and the window handles the resize;
     * mIsBecomeMaxOrMin and mOnWindowDBClick are set for the callbacks that follow.
     */
    @Override
    public boolean onWindowDBClick(int index, int type) {
        LogHelper.d("LivePreviewFragment", "onWindowDBClick:" + index + ",type:" + type, null);
        mIsBecomeMaxOrMin = true;

        // 窗口处于缩放状态时,双击只恢复原始比例
        if (mPlayWindow.getScale(index) > 1.0f) {
            mPlayWindow.setIdentity(index);
            mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
            return true;
        }

        if (type == 1 && (mIsCloudMode || mIsFishMode)) {
            clearSecondPanel(false);
            showSecondHomePanel();
        }
        setPageTips();
        mOnWindowDBClick = true;
        return false;
    }

    /**
     * Each resize and swap saves the window layout.
     */
    @Override
    public void onMaximineWindowSize(int index, int window_count, int window_size) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public void onResumeWindowSize(int index, int window_count, int window_size) {
        mPreviewManager.saveAllPlayer(true);
        setPageTips();
    }

    @Override
    public void onSwapCell(int fCell, int tCell) {
        mPreviewManager.saveAllPlayer(true);
    }

    /**
     * Returns true while PTZ, fish-eye or push mode is on, the same modes in which
     * onMoveWindowBegin shows no delete strip.
     */
    @Override
    public boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir) {
        return mIsCloudMode || mIsFishMode || mIsPushEvent || mIsAlarmBoxPushEvent;
    }

    @Override
    public void onSplitNumber(int number, int currentPage, int count, int cellNumber) {
        initWindowComponent(number, currentPage);
        setPageTips();
    }

    /**
     * Device disconnect: on the UI thread, panels and popups close, a talk with that device stops,
     * the manager's disconnect runs and the login is logged out.
     */
    @Override
    public void onDisConnect(String error, int msg, final int loginId) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentMenuView != null) {
                    clearPreMenuIcon();
                    showSecondHomePanel();
                }
                dismissAllPop();
                if (mIsTalking && mTalkDeviceId == loginId) {
                    stopTalk(true);
                }
                mPreviewManager.disconnect(loginId,mActivity);
                LoginModule.instance().logOut(loginId);

            }
        });

    }

    @Override
    public void onError(int msg, Bundle data) {
        postHandle(msg, data);
    }

    /**
     * Ends talk without disconnecting if it is still active.
     */
    @Override
    public void onAutoTalkStop(long loginID) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsTalking) {
                    return;
                }
                showProgressDialog(R.string.common_msg_wait, false);
                stopTalk(false);
            }
        });
    }

    /**
     * Stops talk without disconnect and reports the failure one second later.
     */
    @Override
    public void onAutoTalkFalid(long loginID) {
        this.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopTalk(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);
    }

    /**
     * type is the talk window or -1, and index is kept as the talk device id. Success marks both
     * talk icons and flashes the window's talk button; failure resets them and shows the talk
     * error, or the general error text when result is -3.
     */
    @Override
    public void onStartTalkResult(int result, int type, int index, TalkOutParam talkMap) {

        if(!isVisible()){
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + result, null);

        hindProgressDialog();

        if (result == 0) {

            mIsTalking = true;
            mMenuTalk.setImageResource(R.drawable.livepreview_softkey_talkon_h);
            mMenuHorTalk.setSelected(true);
            if (type == -1) {
                if (mTalkIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            }
            else {
                mPreviewManager.getPreviewWinCell(type).setTalking(true);
                mPlayWindow.startToolbarBtnFlash(type, 1, IWindowComponent.FlashMode.Normal);

            }
            mTalkIndex = type;
            mTalkDeviceId = index;
        }
        else {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            if (mTalkIndex != -1) {
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
            }
            if (result != -3) {
                showToast(ErrorHelper.getTalkError(talkMap.errorCode, mActivity));
            }
            else {
                showToast(ErrorHelper.getError(talkMap.errorCode, mActivity));
            }

            mTalkIndex = -1;
            mTalkDeviceId = -1;
        }

    }

    /**
     * On success clears talk state and the window flash, then restores audio if the sound button
     * asked for it.
     */
    @Override
    public void onStopTalkResult(int result) {
        if(!isVisible()){
            return;
        }
        LogHelper.d("door", "onStopTalkResult:" + result, null);
        hindProgressDialog();
        if (result == 0) {
            mIsTalking = false;
            mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
            mMenuHorTalk.setSelected(false);
            if (mTalkIndex != -1) {
                mPreviewManager.getPreviewWinCell(mTalkIndex).setTalking(false);
                mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
            }

            mTalkIndex = -1;
            mTalkDeviceId = -1;

            if(mIsOpenAudio){
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                mIsOpenAudio = false;
            }
        }
    }

    /**
     * Hides the dialog from getColorState and reports a failed read.
     */
    @Override
    public void onGetColorConfig(int result) {
        hindProgressDialog();
        if (result != 0) {
            showToast(ErrorHelper.getError(20003, mActivity));
        }
    }

    /**
     * Hides the dialog from ColorClickListener and reports a failed write.
     */
    @Override
    public void onSetColorConfig(int result) {
        hindProgressDialog();
        if (result != 0) {
            showToast(ErrorHelper.getError(20004, mActivity));
        }
    }

    /**
     * Called by the main activity on exit; performs the same release steps as onDestroy without
     * setting the teardown flags.
     */
    @Override
    public void onExit() {
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
    }

    /**
     * Call states 1 and 7 stop the talk without disconnect, moved to the UI thread.
     */
    @Override
    public void invoke(long ptr, NET_VTP_CALL_STATE_INFO info) {
        if (info.emCallState == 1 || info.emCallState == 7) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(R.string.common_msg_wait, false);
                    stopTalk(false);
                }
            });
        }
    }

    /**
     * Empty groups are ignored; otherwise talk and panels close before the group's channels fill
     * the windows.
     */
    @Override
    public void onPlayGroup(Group group) {
        if (group.getChannelIds().size() <= 0) {
            return;
        }
        if (mIsTalking) {
            showProgressDialog(R.string.common_msg_wait, false);
            stopTalk(true);
        }

        if (mCurrentMenuView != null) {
            clearSecondPanel(true);
            showSecondHomePanel();
        }
        mPreviewManager.playChannels(group.getChannelIds());


    }

    @Override
    public void onMemoryDisplay() {
        hindProgressDialog();
    }

    /**
     * Toasts the motion-detect change, or a save failure for nonzero results, unless the activity
     * is gone.
     */
    @Override
    public void OnGetAndSetMotionDetectResult(int result, boolean isChecked) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (result == 0) {
            if (isChecked) {
                showToast(getString(R.string.motion_detect_enabled));
            }
            else {
                showToast(getString(R.string.motion_detect_disabled));
            }
        }
        else {
            showToast(ErrorHelper.getError(20004, getContext()));
        }

    }

    /**
     * 获取隐私状态后处理
     * @param result
     * @param type
     * @param channelId
     * @param privateState
     * @param code
     */
    @Override
    public void onGetPrivateStatusResult(int result,int type,int channelId,boolean privateState,String code) {
        // Type 1 comes from opening a channel (device list or added device): with a code present,
        // a private channel opens PrivateVerityActivity as request 153 and a public one plays into
        // the selected window. Type 3 comes from window selection and only sets the private button
        // and capture and record state. A nonzero result shows its error.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        hindProgressDialog();
        if (result == 0) {
            if(type == 1){
                if(code != null && !code.equals("")) {
                    if (privateState) {
                        Intent intent = new Intent(getContext(),PrivateVerityActivity.class);
                        intent.putExtra("code", code);
                        intent.putExtra("title", getResources().getString(R.string.enter_master_code_unlock_privacy_mode));
                        intent.putExtra("channelID", channelId);
                        startActivityForResult(intent, 153);
                    }else{
                        setPrivateBtnEnable(true);
                        mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
                        mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(),channelId);
                    }
                }
            }
            if(type == 3){

                if (privateState) {
                    setPrivateBtnEnable(false);
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_open_h));
                } else {
                    setPrivateBtnEnable(true);
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
                }
            }
        }else{
            showToast(ErrorHelper.getError(result,getContext()));
        }
    }

    /**
     * Capture and record buttons of both menus are enabled or dimmed together.
     */
    private void setPrivateBtnEnable(boolean isEnable){
        mMenuSnap.setEnabled(isEnable);
        mMenuRecord.setEnabled(isEnable);
        mMenuHorRecord.setEnabled(isEnable);
        mMenuHorCapture.setEnabled(isEnable);
        if(isEnable){
            mMenuSnap.setAlpha(alphaEnable);
            mMenuHorCapture.setAlpha(alphaEnable);
            mMenuRecord.setAlpha(alphaEnable);
            mMenuHorRecord.setAlpha(alphaEnable);
        }else{
            mMenuSnap.setAlpha(alphaUnEnable);
            mMenuHorCapture.setAlpha(alphaUnEnable);
            mMenuRecord.setAlpha(alphaUnEnable);
            mMenuHorRecord.setAlpha(alphaUnEnable);
        }
    }

    /**
     * Shows the new private state with the matching button state, or the error for a nonzero
     * return value.
     */
    @Override
    public void onCloseOpenPrivateCallback(int returnValue, boolean isOpen) {
        if((getActivity() == null) || getActivity().isFinishing()){
            return;
        }
        hindProgressDialog();
        if(returnValue==0){
            if(isOpen){
                setPrivateBtnEnable(false);
                mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_open_h));
                showToast(getResources().getString(R.string.open_private_protection));
            }else{
                setPrivateBtnEnable(true);
                mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
                showToast(getResources().getString(R.string.close_private_protection));
            }
        }else{
            showToast(ErrorHelper.getError(returnValue,getContext()));
        }
    }

    @Override
    public void onIndicatorLightResult(int status, boolean isIndicatorLightOn) {


    }

    @Override
    public void onQueryReordFaild(int windowIndex, int errorId) {

    }
    @Override
    public void onPlaySpeedChanged(int windowIndex, float speed) {

    }

    @Override
    public void onPTZZoomBegin(int windowIndex) {

    }

    @Override
    public void onPlayStatusChanged(int windowIndex, int status) {

    }

    @Override
    public void onPlayerTime(int windowIndex, Time playTime) {

    }

    @Override
    public void onClearTimeBar(int windowIndex) {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    private void checkAlarmBox(Bundle data) {

    }

    /**
     * Background check run per channel after a stream opens or a window is selected: reads whether
     * motion detection is on for the channel's device and sets the bell icon; the talk icon
     * background is set as well.
     */
    public class checkBtnStatus extends AsyncTask<Void, Integer, Integer>{
        private int channelID;
        private boolean isPushOpen = false;
        private boolean isTwoWayTalk = false;

        public checkBtnStatus(int channelID){
            this.channelID = channelID;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the UI thread; the device is looked up from the channel id.
            isPushOpen = new MotionStorageManager(getContext()).getMotionDetect(DeviceManager.instance().getDeviceByChannelID(channelID).getId(), channelID);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if((getActivity() == null) || getActivity().isFinishing()){
                return;
            }
            if (isPushOpen) {
                mHomeDetect.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_bell_h));
            } else {
                mHomeDetect.setBackground(getResources().getDrawable(R.drawable.menu_detection));
            }

            if(isTwoWayTalk){
                mMenuTalk.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_talkoff_h));
            }else{
                mMenuTalk.setBackground(getResources().getDrawable(R.drawable.menu_first_talkoff));
            }
        }
    }

    /**
     * Steps a 0 to 100 color value by 10 and clamps it: 95 up gives 100, 5 down gives 0, 40 up
     * gives 50.
     */
    private int getProgress(int progress, boolean add) {
        int temp = 0;
        if (add) {
            temp = progress + 10;
        } else {
            temp = progress - 10;
        }

        temp = (temp > 100 ? 100 : temp);
        temp = (temp < 0 ? 0 : temp);
        return temp;
    }

    /**
     * Press-and-hold PTZ button: ACTION_DOWN sends the command start (last argument false) and up,
     * cancel or outside send the stop (true), each for whichever window is selected at that
     * moment. It returns false so the view's own touch and click handling still runs.
     */
    private class CloudClickListener implements View.OnTouchListener {
        private int mCommand;
        private Thread mPTZThread;

        public CloudClickListener(int command) {
            mCommand = command;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int winIdx = mPlayWindow.getSelectedWindowIndex();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    LogHelper.d("cloud", "ACTION_DOWN",null);
                    mPreviewManager.onPTZControl(winIdx, mCommand, (byte) 0, (byte) mPTZStep, false);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    LogHelper.d("cloud", "ACTION_UP",null);
                    mPreviewManager.onPTZControl(winIdx, mCommand, (byte) 0, (byte) mPTZStep, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    LogHelper.d("cloud", "ACTION_MOVE",null);
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    /**
     * Plus or minus on the color overlay: steps the cached color value of the selected window by
     * 10 and writes it with setColorConfig, whose result hides the progress in onSetColorConfig.
     * Reset calls resert and returns before that write.
     */
    private class ColorClickListener implements View.OnClickListener {
        int controlType = 0;

        boolean add = true;

        public ColorClickListener(int type, boolean b) {
            controlType = type;
            add = b;
        }

        @Override
        public void onClick(View v) {
            int index = mPlayWindow.getSelectedWindowIndex();

            if (mColors[index] == null) {
                return;
            }
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }

            showProgressDialog(R.string.common_msg_wait, false);

            AV_CFG_VideoColor color = mColors[index].getVideoColor();

            // 4: brightness, 5: contrast, 6: hue, 7: saturation, 8: reset
            switch (controlType) {
                case 4:
                    color.nBrightness = getProgress(color.nBrightness, add);
                    break;
                case 5:
                    color.nContrast = getProgress(color.nContrast, add);
                    break;
                case 6:
                    color.nHue = getProgress(color.nHue, add);
                    break;
                case 7:
                    color.nSaturation = getProgress(color.nSaturation, add);
                    break;
                case 8:
                    mColors[index].resert();
                    return;
                default:
                    break;
            }
            mColors[index].setColorConfig();
        }
    }

    private class ShowCloudControlListener implements View.OnClickListener {
        private View cloudContralView;
        private int upType;
        private int downType;
        private int upResource;
        private int downResource;
        private ImageView plus;
        private ImageView minus;
        private RelativeLayout.LayoutParams params;
        /**
         * Step 1 binds the overlay to commands 4 and 5 with zoom icons, 2 to 6 and 7 with focus
         * icons, 3 to 8 and 9 with aperture icons.
         */
        public ShowCloudControlListener(View view,int step) {
            cloudContralView = view;
            plus = (ImageView)cloudContralView.findViewById(R.id.child_plus);
            minus = (ImageView)cloudContralView.findViewById(R.id.child_minus);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            cloudContralView.bringToFront();
            // PTZ command pairs: zoom, focus, aperture
            switch (step){
                case 1:
                    upType = 4;
                    downType = 5;
                    upResource = R.drawable.ptz_enlarge_big;
                    downResource = R.drawable.ptz_enlarge_narrow;
                    break;
                case 2:
                    upType = 6;
                    downType = 7;
                    upResource = R.drawable.ptz_focus_big;
                    downResource = R.drawable.ptz_focus_narrow;
                    break;
                case 3:
                    upType = 8;
                    downType = 9;
                    upResource = R.drawable.ptz_aperture_big;
                    downResource = R.drawable.ptz_aperture_narrow;
                    break;
            }
        }

        /**
         * The overlay is added to the play area's parent only when its tag is false, bottom-right,
         * raised by the text height in portrait or by the landscape menu height; the tag records
         * it. Every click rebinds plus and minus to this listener's command pair.
         */
        @Override
        public void onClick(View v) {
            if (!(boolean)cloudContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                if (mIsPortrait) {
                    int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
                } else {
                    int bottomMargin = padding + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
                }

                ((RelativeLayout) mPlayWindow.getParent()).addView(cloudContralView, params);
                cloudContralView.setTag(true);
            }
            plus.setOnTouchListener(new CloudClickListener(upType));
            plus.setBackgroundResource(upResource);
            minus.setOnTouchListener(new CloudClickListener(downType));
            minus.setBackgroundResource(downResource);
        }
    }

    private class ShowColorControlListener implements View.OnClickListener {
        private int controlType;

        private int upResource;
        private int downResource;

        private View colorContralView;
        private ImageView child_plus;
        private ImageView child_minus;
        private RelativeLayout.LayoutParams params;

        /**
         * Same attach-once pattern as ShowCloudControlListener for the color overlay, which is
         * also made visible on each click; its buttons step controlType up or down.
         */
        public ShowColorControlListener(View view, int type) {
            colorContralView = view;
            controlType = type;

            child_plus = (ImageView) colorContralView.findViewById(R.id.child_plus);
            child_minus = (ImageView) colorContralView.findViewById(R.id.child_minus);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            colorContralView.bringToFront();
            switch (type) {
                case 4:
                    upResource = R.drawable.contrast_brightness_big;
                    downResource = R.drawable.contrast_brightness_reduce;
                    break;
                case 5:
                    upResource = R.drawable.contrast_contrast_big;
                    downResource = R.drawable.contrast_contrast_reduce;
                    break;
                case 6:
                    upResource = R.drawable.contrast_chroma_big;
                    downResource = R.drawable.contrast_chroma_reduce;
                    break;
                case 7:
                    upResource = R.drawable.contrast_saturation_big;
                    downResource = R.drawable.contrast_saturation_reduce;
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (!(boolean)colorContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                if (mIsPortrait) {
                    int bottomMargin = padding + LivePreviewManager.TEXTHEIGHT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
                } else {
                    int bottomMargin = padding + mWidthMenu.getHeight();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.setMargins(params.leftMargin, params.topMargin, padding, bottomMargin);
                }
                ((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView, params);
                colorContralView.setTag(true);
            }
            colorContralView.setVisibility(View.VISIBLE);

            child_plus.setOnClickListener(new ColorClickListener(controlType, true));
            child_plus.setBackgroundResource(upResource);
            child_minus.setOnClickListener(new ColorClickListener(controlType, false));
            child_minus.setBackgroundResource(downResource);
        }
    }

    // 码流配置
    class GetStreamCnfigListener implements View.OnClickListener {

        /**
         * Opens the encode settings for the selected window's device and channel in the stream
         * popup, for subType 2 (HD) or 3 (SD). A new FreamSettingView is bound per click and its
         * callback is removed when the popup closes.
         */
        private int subType;

        public GetStreamCnfigListener(int subtype) {
            this.subType = subtype;
        }

        @Override
        public void onClick(View v) {

            int index = mPlayWindow.getSelectedWindowIndex();
            if (!mPlayWindow.isStreamPlayed(index)) {
                return;
            }

            View contView = mStreamSettingView.getContentView();
            final DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
            int id = Integer.valueOf(camera.getLoginParam().deviceID);
            int channel = camera.getChannel();
            Device device = DeviceManager.instance().getDeviceByID(id);
            if (device == null || channel < 0) {
                return;
            }
            final FreamSettingView mFreamSettingView = new FreamSettingView(mActivity,
                    device, channel, subType, contView);
            mFreamSettingView
                    .setCallback(new FreamSettingView.FrameSettingCallback() {
                        @Override
                        public void onSetConfigResult(int result) {
                            if (result == 0) {
                                LivePreviewFragment.this
                                        .showToast(R.string.common_msg_save_cfg_success);
                            } else {
                                LivePreviewFragment.this
                                        .showToast(R.string.common_msg_save_cfg_failed);
                            }
                        }

                        @Override
                        public void onGetConfigResult(int result) {
                            LivePreviewFragment.this
                                    .showToast(R.string.common_msg_get_cfg_failed);
                        }
                    });
            mFreamSettingView.getEncodeInfo();

            mStreamSettingView.showAtLocation(mPlayWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mFreamSettingView.setCallback(null);
                }
            });
        }
    }

    /**
     * Switches the selected window to subType. Without a recording the change is immediate; while
     * recording, a confirm dialog first stops the recording with type 2. An unchanged type or a
     * missing camera does nothing.
     */
    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subtype) {
            this.subType = subtype;
        }

        @Override
        public void onClick(View v) {
            final int index = mPlayWindow.getSelectedWindowIndex();

            if (!mPreviewManager.isPlaying()) {
                return;
            }

            if (!mPreviewManager.isRecording()) {
                changeStreamType(index, subType, v);
                return;
            }

            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
                    .getCamera(index);
            if (camera == null) {
                return;
            }

            if (camera.getStreamType() == subType) {
                return;
            }

            new AlertDialog.Builder(mActivity)
                    .setMessage(R.string.preview_recoding)
                    .setTitle(R.string.common_msg_title).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPreviewManager.stopRecord(index, 2);
                                            changeStreamType(index, subType, v);
                                        }
                                    });
                                }
                            })
                    .setNegativeButton(R.string.common_cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }
}
