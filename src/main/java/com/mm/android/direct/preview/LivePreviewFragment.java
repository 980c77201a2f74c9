package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.devicemanager.ChooseAlertDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		PreviewCallback, ColorModule.ColorCallBack,
		TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
		FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
		IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
		CloseOpenPrivateTask.OnCloseOpenPrivateResult  {

	/**
	 * Message code for login errors; arg1 carries the error code shown through ErrorHelper.
	 */
	public static final int LONNIN_ERR = -22222;

	public static final String TAG = "LivePreviewFragment";
	public static final int DEFAULT_WIN_COUNT = 4;
	public static final int MAX_WIN_COUNT = 16;
	public static LivePreviewFragment instance;
	public final int Open_OK = 1;
	public final int Close_OK = 2;
	public final int Open_ERR = -1;
	public final int Close_ERR = -2;
	public final int No_RegisterID = -3;
	public final int Login_ERR = -4;
	public final int Query_SD_Card_ERR = -5;
	public final int No_SD_Card_ERR = -6;
	public final int No_Right_ERR = -7;

	private static final int STREAM_PLAYED = 1001;
	private static final int PLAYBACK_SUCCUSS = 1002;
	private static final int PLAYBACK_FAIL = 1003;
	private static final int BASECOUNT = 1000;
	private static final int PTZ_ZOOM = 1;
	private static final int PTZ_FOCUS = 2;
	private static final int PTZ_APERTURE = 3;
	private static final int COLOR_BRIGHTNESS = 4;
	private static final int COLOR_CONTRAST = 5;
	private static final int COLOR_CHROMA = 6;
	private static final int COLOR_SATURATION = 7;
	private static final int COLOR_RESET = 8;
	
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
	private int mControlViewWidrh;
	private PopupWindow mDeleteWindow;
	private FavoriteListAdapter mFavAdapter;
	private FlashPopWindow mFlashPopWindow;
	private RelativeLayout mFunctionLayout;
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private RelativeLayout mHeightScreenMenu;
	private Animation mHideHorMenuAnimation;
	private Thread mHideMenuThread;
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
	private Color_module[] mColors = new Color_module[256];
	private String mPushMsg = null;
	private boolean mIsPushEvent = false;
	private boolean mIsAlarmBoxPushEvent = false;
	private boolean mIsAlarmBox = false;
	private boolean mIsPortrait = true;
	private boolean mIsSecPlaybackReq = false;
	private boolean mIsTalking = false;
	private boolean mIsOpenDialog = false;
	private ChooseAlertDialog mRePushDialog;
	private boolean mIsOpenAudio = false;
	private ImageView mCurrentMenuView;
	private PopupWindow mPopSplitView;
	private boolean isOneWindow = false;
	private boolean mbHideHorMenu = false;
	private boolean mIsCloudMode = false;
	private boolean mIsFishMode = false;
	private boolean mIsMaxWhenPTZ = false;
	private boolean mIsBecomeMaxOrMin = false;
	
	private boolean mIsFirst = true;

	private boolean mIsDestroy = false;
	private List<Group> mGroupList = new ArrayList<Group>();
	/**
	 * The window count is static, so it is shared by all instances and outlives a recreated
	 * fragment.
	 */
	private static int mWindowNum = DEFAULT_WIN_COUNT;
	private RelativeLayout mPlayWindowParent;
	private PlayWindow mPlayWindow;

	private Handler mHandler;
	private int mCurrentIndex = 0;
	private int mCaptureMode = 0;
	private int mPTZStep = 5;
	private int mPrePlaybackTime = 30;
	private int mTalkIndex = -1;
	private int mTalkDeviceId = -1;
	private int mShowSecond = 0;
	private int mScrollRightEdg = 0;
    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID =  null;
	private  boolean mOnWindowDBClick = false;
	private final int ACTION_STREAM = 1;
	private final int ACTION_QUERY_BUTTON_STATUS = 3;
	int alphaUnEnable = 50;
	int alphaEnable = 255;

	private LivePreviewManager mPreviewManager;

    private static enum MenuMode{
        NORMAL,
        PLAYBACK_WINDOW,
        PLAYBACK_OTHER_WINDOW,
        PUSH_WINDOW,
    }

	public LivePreviewFragment() {
		// The no-argument Handler binds to the looper of the thread that builds the fragment, so
		// all play results are handled on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Messages that arrive while the fragment is hidden are dropped, not queued, so
				// play results for that time are lost and super.handleMessage is skipped too.
				if (!isVisible()) {
					return;
				}
				int what = message.what;
				if (what == -2147483269) {
					// no permission for this channel
					Bundle data = message.getData();
					int num = data.getInt("num");
					String textName = data.getString("textName");
					String text = getString(R.string.common_msg_no_permission) + " - " + textName;
					mPreviewManager.stopWindow(num, text);
				} else if (what == LONNIN_ERR) {
					showToast(ErrorHelper.getError(message.arg1, getContext()));
				} else {
					switch (what) {
						// A device marked private stops its window here, before any button-status
						// query or PTZ switch; the break inside the if leaves the whole switch.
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
								Channel channel = mPreviewManager.cameraToChannel(camera);
								if (channel != null) {
									// The button-status query runs even when the window is not on
									// the current page; only the PTZ change below checks the page.
									new checkBtnStatus(channel.getdId()).execute(new Void[0]);
								}
							}
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							// In cloud mode, gestures drive PTZ, so electronic zoom is turned off
							// for the same window first.
							if (mIsCloudMode) {
								mPlayWindow.disableEZoom(index);
								mPlayWindow.enablePTZ(index);
							}
							break;
						}
						case 103: {
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPreviewManager.playFaild(index, text);
							break;
						}
						case 105: {
							int num = message.getData().getInt("num");
							if (!mPreviewManager.checkInCurrentPage(num)) {
								break;
							}
							String textName = message.getData().getString("textName");
							mPreviewManager.playFaild(num, textName);
							break;
						}
						// The flashing toolbar button is always stopped and the toast shown,
						// whatever page the window is on.
						case 106: {
							int index = message.arg1;
							String text = (String) message.obj;
							mPlayWindow.stopToolbarBtnFlash(index, 2, IWindowComponent.FlashMode.Normal);
							showToast(text);
							break;
						}
						// Unlike the other failure codes, this one does not check the current page
						// before marking the window failed.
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
						case STREAM_PLAYED: {
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPreviewManager.playSuccess(index, text);
							break;
						}
						case PLAYBACK_SUCCUSS: {
							// The progress dialog is hidden before the page check, so it closes
							// even when the result is for a window off the current page.
							hindProgressDialog();
							int index = message.arg1;
							String text = (String) message.obj;
							if (!mPreviewManager.checkInCurrentPage(index)) {
								break;
							}
							mPlayWindow.enableEZoom(index);
							// The playback index is set before the menu state changes, so the menu
							// reflects the new playback window.
							mPreviewManager.setPlaybackIndex(index);
							mIsSecPlaybackReq = false;
							changleMenuState(true, index);
							mPreviewManager.playSuccess(index, text);
							break;
						}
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
							// A failed playback falls back to live preview on the same window and
							// clears the pending second-request flag.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference always points to the most recently created fragment.
		instance = this;
		initData();
		doPlayEvent();
		super.setRequestedOrientation(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The static door-mode flag is reset on every view creation, so a door view left before
		// does not carry over.
		PlayWindow.isDoorMode = false;
		LogHelper.d(TAG, this.toString() + ":onCreateView", null);
		
		mRootView = inflater.inflate(R.layout.preview32, container, false);
		initViewElement(mRootView);

        //针对推送特别处理，禁用其他操作菜单
        if(mIsPushEvent || mIsAlarmBoxPushEvent || mIsAlarmBox) {
            enableMenuByMode(MenuMode.PUSH_WINDOW);
        }

        // Both module singletons keep one callback, so the latest view creation takes over all
        // color and talk results.
        ColorModule.instance().setCallback(this);
        TalkModule.instance().setCallback(this);

        Display disp = mActivity.getWindowManager().getDefaultDisplay();
		// A square display counts as portrait; only a wider-than-tall display applies the
		// landscape layout.
		mIsPortrait = disp.getWidth() <= disp.getHeight();
		if(!mIsPortrait)
		{
			setConfiguration();
			setPageTips();
		}

        if (mIsAlarmBox) {
            // Alarm box mode reads the "channel_id" argument and plays that channel in the current
            // window.
            int channelId = this.getArguments().getInt("channel_id");
            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }

		if (SharedPreferUtility.showRePush(getContext())) {
			// The re-push flag is cleared even when there are no devices, so the prompt is offered
			// at most once.
			SharedPreferUtility.setRePush(getContext());
			if (DeviceManager.instance().getAllDeviceCount() != 0) {
				// The dialog is posted 200 ms later, so it runs after view creation has returned.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showRePushDialog();
					}
				}, 200);
			}
		}
		if(mMemorySwitch.isEnabled()){
			MemoryChannel memoryChannel = MemoryChannelManager.instance().getMemoryChannel();
			// With no saved memory channel or an empty list, the view returns without showing the
			// progress dialog.
			if(memoryChannel == null) {
				return mRootView;
			}
			List<Integer> channels = memoryChannel.getChannelIds();
			if(channels == null || channels.size() == 0) {
				return mRootView;
			}
			// The wait dialog is shown before the restore starts, so it is already up when results
			// arrive.
			showProgressDialog(R.string.common_msg_wait, false);
			mPreviewManager.onMemorySwitchClick();
		}
		return mRootView;
	}
	@Override
	public void onResume() {
		LogHelper.d(TAG, this.toString() + ":onResume", null);
		super.onResume();
		// Every resume hides the device list.
		mPreviewManager.setShowDevList(false);
	}

	@Override
	public void onStart() {
		LogHelper.d(TAG, this.toString() + ":onStart", null);
		// The first start skips the replay; each later start resumes the current page through a
		// posted task that runs after onStart has finished.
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
}
