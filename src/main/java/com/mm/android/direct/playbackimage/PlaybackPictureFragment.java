/*
 * Plays back a channel's recorded period as a sequence of downloaded snapshot pictures, with a
 * seek bar, snapshot, play/pause and zoom controls. openPlaybackVideo reads the channel and time
 * range from a Bundle, either fragment arguments or the device-list result, then creates a
 * PlaybackPictureManager and starts playByPictures on a new thread. The manager reports back
 * through the PlaybackPictureCallBack methods with picture paths, progress times, recorded
 * segments, play state and errors; these are moved onto the UI thread with runOnUiThread or
 * mHandler. startShowPicture sets mIsOpened, and snapshot, play/pause and seeking do nothing until
 * it has run. Pictures show either in one large source view or in that view plus three
 * GestureImageView panes, with separate portrait and landscape control sets; in landscape a
 * background thread hides the menu after five idle seconds.
 */
package com.mm.android.direct.playbackimage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.DeviceListPlaybackActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.push.PushEventsTabActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.GestureImageView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;
import com.mm.progressbar.timebar.ClipRect;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PlaybackPictureFragment extends BaseFragment implements View.OnClickListener, GestureImageView.OnGestureClickListener, PlaybackPictureCallBack, DVRSeekBar.OnDVRSeekBarChangeListener, CCTVMainActivity.OnExitListener{

	/**
	 * Number of split panes; PARENTIDS and VIEWIDS are indexed 0 to WINDOWCOUNT-1 in every loop,
	 * so both arrays need exactly this many entries.
	 */
	private static final int WINDOWCOUNT = 3;                                    // 分割窗口数 
	private static final int BASECOUNT = 100;                                     // 
	/**
	 * Entry i here is the parent layout of the view with entry i in VIEWIDS, and both are selected
	 * together when mChooseId equals i+1.
	 */
	private static final int[] PARENTIDS = {R.id.gesture1_parent, R.id.gesture2_parent, R.id.gesture3_parent};           // 窗口的父布局id
	private static final int[] VIEWIDS = {R.id.gesture1, R.id.gesture2, R.id.gesture3};                                  // 窗口id
	/**
	 * Matched in onActivityResult to recognise the result of the device list started by
	 * openDeviceList.
	 */
	private static final int OPENDEVICE = 102;	                                 // 打开设备列表请求码
	
	/**
	 * close(false) empties this directory with deleteFilesOfDirectory; the alarm-box directory
	 * below is only handed to the manager and is not emptied here.
	 */
	private static final String TEMP_PATH = SDCardUtil.getSDCardPath() + "/snapshot/playback/";          // 回放图片目录
	private static final String ALARMBOX_PATH = SDCardUtil.getSDCardPath() + "/snapshot/alarmbox/";      // 防区报警盒子接入目录
	
	private LinearLayout mSourceLayout;    // 全屏播放
	private TextView mSmartPicText;
	
	private LinearLayout mControlLayout;   // 回放控制条
	private TextView mStartTimeView;       // 开始时间
	private TextView mEndTimeView;         // 结束时间
	private TextView mStartTimeViewHor;    // 开始时间_横屏
	private TextView mEndTimeViewHor;      // 结束时间_横屏
	private ImageView mPlayButton;         // 暂停/播放
	private ImageView mPlayButtonHor;      // 暂停/播放_横屏
	private ImageView mZoomIn;             // 放大
	private ImageView mZoomInHor;          // 放大_横屏
	private ImageView mZoomOut;            // 缩小
	private ImageView mZoomOutHor;         // 缩小_横屏
	private DVRSeekBar mSeekBar;           // 进度条
	private DVRSeekBar mSeekBarHor;        // 进度条_横屏
	private TextView mCurrentTimeText;     // 手动拖动进度条时显示的时间提示条
	private PopupWindow mPopupWindow;      // 手动拖动进度条时显示的时间提示条的PopupWindow
	private Animation mShowHorMenuAnimation;
	private Animation mHideHorMenuAnimation;

	private LinearLayout mMenuLayout;      // 菜单
	private ImageView captureView;         // 截图
	private ImageView mCloseBtn; 		   // 关闭
	private ImageView switchView;          // 全屏
	private ImageView captureViewHor;      // 截图_横屏
	private ImageView mCloseBtnHor; 	   // 关闭_横屏
	private ImageView switchViewHor;       // 全屏_横屏
	private View playbackHor;
	private RelativeLayout twoMenuHor;

	/**
	 * Screen position of the seek bar, filled in onStartTrackingTouch and reused by
	 * onProgressChanged to place the time popup.
	 */
	private int[] mLocation = new int[2];
	/**
	 * 0 means no pane is selected; values 1 to 3 select mGestureView[mChooseId-1], and the zoom
	 * buttons do nothing while it is 0.
	 */
	private int mChooseId = 0;                   // 当前选中的窗口id
	private int mPopWindowY = 0;                 // 手动拖动进度条时显示的时间提示条的PopupWindow的Y坐标
	/**
	 * mPopWidth stays 0 until the first drag, when it and mThumbWidth are read from drawable sizes
	 * once.
	 */
	private int mPopWidth = 0;                   // 手动拖动进度条时显示的时间提示条的PopupWindow的宽度
	private int mThumbWidth = 40;                // 适用于计算时间提示条X坐标
	
	private ImageView mSourceView;               
	private LinearLayout[] mGestureLayout = new LinearLayout[WINDOWCOUNT];        // 分窗布局
	private GestureImageView[] mGestureView = new GestureImageView[WINDOWCOUNT];  // 分窗
	
	private PlaybackPictureManager mManager;     // 回放图片业务操作类
    /**
     * Both times are set in openPlaybackVideo and cleared by close(false); every seek bar value is
     * a count of seconds after mStarTime.
     */
    private NET_TIME mStarTime;                  // 回放开始时间
    private NET_TIME mEndTime;                   // 回放结束时间
    
    /**
     * Kept after stop() so a tap on the refresh icon can reopen the same playback; close(false)
     * discards it.
     */
    private Bundle mBundle;                      // 设备列表返回界面返回的bundle
    private Bitmap mCurrentBitmap;               // 当前播放图片
    private MusicTool mMusicCapture; 
    
    /**
     * Counted up once a second by HideHorMenuThread and reset to 0 by taps; reaching 5 hides the
     * landscape menu.
     */
    private int mShowSecond = 0;                 // 菜单显示计时
    private boolean mIsOpenDialog = false;       // 是否已打开“设备列表”
    private boolean mIsPushEvent = false;        // 是否是PushEventsTabActivity请求进入
    private boolean mIsPortrait = true;
    private boolean mIsFullScreen = true;
    private int mPictureWidth;
    private int mPictureHeight;
	/**
	 * Loop flag of HideHorMenuThread; clearing it lets the thread finish after its current
	 * one-second sleep.
	 */
	private boolean mbHideHorMenu;
	private Thread mHideMenuThread;
	private boolean mIsAlarmBoxPush;            // 是否是从报警盒子跳转到回放
	private boolean mIsOpened = false;          // 是否已开启回放
	/**
	 * Set by stop() so the next tap on the source view reopens mBundle; cleared when a title
	 * arrives or by close(false).
	 */
	private boolean mIsRefresh = false;         // 是否刷新界面
	/**
	 * Set when playback reaches its end; the next window tap resumes through playOrPaus instead of
	 * any other click action.
	 */
	private boolean mIsReStart = false;         // 图片播放完毕，点击图片重新播放
	/**
	 * Created on the thread that builds the fragment, so manager callbacks use it to reach the UI
	 * thread. Case 0 carries the title, cases 1 to 5 come from notifyError with the error location
	 * as the code, and case 6 comes from onFinish; messages are dropped while the fragment is not
	 * visible.
	 */
	private Handler mHandler = new Handler(){        
		@Override
		public void handleMessage(Message msg) { 
			if(!isVisible()){
				return;
			}
			switch (msg.what) {
			case 0:
				String title = (String)msg.obj;
				mSmartPicText.setText(title);
				mIsRefresh = false;
				break;
			case 1:
				// close(false) forgets the bundle, so the next tap opens the device list instead
				// of retrying.
				showToast(R.string.pb_no_record);
				close(false);
				break;
			case 2:
				// close(true) only runs stop(), which keeps mBundle and shows the refresh icon, so
				// the user can retry with one tap.
				showToast(R.string.local_file_clould_download_failed);
				close(true);
				break;
			case 3:
				int error = msg.arg1;
				// arg1 holds the error code passed to notifyError.
				showToast(ErrorHelper.getError(error, getActivity()));
				close(true);
				break;
			case 4:
				close(false);
				// The text is set after close(false) because resetUI, run at once on the UI
				// thread, blanks mSmartPicText and would erase it.
				mSmartPicText.setText(R.string.push_chn_not_exist);
				break;
			case 5:
				close(true);
				mSmartPicText.setText(R.string.dev_state_disconnected);
				break;
			case 6:
				mIsReStart = true;
				reStartState();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/********FragmentManager********/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any host other than the main activity counts as push-event mode: playback starts from
		// the arguments, the close buttons are disabled and tapping does not open the device list.
		if(!(getActivity() instanceof CCTVMainActivity)){
			mIsPushEvent = true;
		}
		
		Bundle argument = getArguments();
		if(argument != null){
			mIsAlarmBoxPush = argument.getBoolean("isAlarmBoxPushEvent", false);
		}
		
		// clearAllListeners unregisters under the same condition, so registration and removal stay
		// paired.
		if(!mIsAlarmBoxPush){  // 从主页面进入才注册监听器
			CCTVMainActivity.instance.setFlagment(this);
		}
		
		// Paired with setRequestedOrientation(false) in onDestroy.
		super.setRequestedOrientation(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.mm.android.direct.gdmssphone.R.layout.smart_picture, container,false);
		// initData must run first: it sets mIsPortrait and creates the menu animations that initUI
		// uses through setConfiguration and getWidthScreen.
		initData();
		initUI(view);
		// 添加报警防区接入模块后用于进入回放
        if (true == mIsPushEvent || true == mIsAlarmBoxPush) {
            Bundle extras = getArguments();
            if (extras != null && !extras.isEmpty()) {
                openPlaybackVideo(extras);
            }
        }
        
		return view;
	}
	@Override
	public void onResume() {
		mSourceView.invalidate();
		super.onResume();
	}
	
	@Override
    public void onStop() {
        // stop() keeps the bundle, so when the user returns the source view shows the refresh icon
        // for reopening.
        if (mIsOpened) {
            stop();
        }
        
        super.onStop();
    }
	
	@Override
	public void onDestroyView() {
		// Stops downloading, resets the controls and deletes the temporary pictures before the
		// views go away.
		close(false);
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.setRequestedOrientation(false);
		// Detaching the callback before unInit keeps the manager from calling into a destroyed
		// fragment.
		clearAllListeners();
		if(mManager != null){
			mManager.unInit();
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset for every result, including cancel, so the device list can be opened again; data
		// is read only on RESULT_OK.
		mIsOpenDialog = false;
		if (requestCode == OPENDEVICE) {
			if(resultCode == Activity.RESULT_OK){
				Bundle extras = data.getExtras();
				if (extras != null && !extras.isEmpty()) {
					openPlaybackVideo(extras);
				}
			}
		}
	}
	/*****************************/
	
	/********OnExitListener********/
	@Override
	public void onExit() {
LogHelper.d("PlaybackPictureFragment", "", null);
	    // Same teardown as onDestroyView plus onDestroy, run when the main activity exits.
	    close(false);
	    clearAllListeners();
	    if(mManager != null){
	    	mManager.unInit();
	    }
	}
	/*******************************/
	
	/*******OnConfigurationChangeListener********/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any other orientation value leaves mIsPortrait unchanged before the layout is rebuilt.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;		            
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			mIsPortrait = true;
		}
		setConfiguration();
		
		super.onConfigurationChanged(newConfig);
	}
	/**********************************************/
	
	/******************初始化相关方法*******************/
	private void clearAllListeners() {
		if(mManager != null){
			// Clearing the callback stops pictures, progress and errors from reaching this
			// fragment.
			mManager.setCallback(null);
		}
		if(!mIsAlarmBoxPush){ // 从主界面进入才清除监听器
			CCTVMainActivity.instance.setFlagment(null);
		}
	}

	private void initData(){
		
		MusicTool.get().SetRes(0, R.raw.capture);
		
		/* 判断屏幕属性, 设置播放布局或刷新按钮大小 */
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A square screen counts as portrait.
		if (dm.widthPixels <= dm.heightPixels) {
			mIsPortrait = true;
		} else {
			mIsPortrait = false;
		}
		mMusicCapture = new MusicTool(getActivity());
		mMusicCapture.SetRes(0, R.raw.capture);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);
		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
		// Hiding is animated; only when the animation ends is the landscape menu made GONE and the
		// countdown thread stopped. In portrait getHeightScreen has already hidden it.
		mHideHorMenuAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					twoMenuHor.setVisibility(View.GONE);
					stopHideHorMenuThread();
				}
			}
		});
	}
	
	private void initUI(View view) {
		initSmartView(view);
		initSeekBar(view);
		initMenu(view);
		// Runs last because it sizes and shows views found by all three init methods.
		setConfiguration();
	}
	
	private void initSmartView(View view) {
		mSourceLayout = (LinearLayout) view.findViewById(R.id.source_parent);
		mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		mSourceView = (ImageView) view.findViewById(R.id.source);
		mSourceView.setOnClickListener(this);
		if(mIsPushEvent){
			mSourceView.setImageBitmap(null);
		}
		
		RelativeLayout mTextBack = (RelativeLayout) view.findViewById(R.id.smartpic_text_back);
		mSmartPicText = (TextView)mTextBack.findViewById(R.id.smartpic_text);
		
        // mPictureWidth and mPictureHeight are still 0 here; setConfiguration in initUI resizes
        // every view afterwards.
        for(int i=0; i<WINDOWCOUNT; i++){
        	mGestureLayout[i] = (LinearLayout) view.findViewById(PARENTIDS[i]);
        	mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			mGestureLayout[i].setOnClickListener(this);
			mGestureView[i] = (GestureImageView) view.findViewById(VIEWIDS[i]);
			mGestureView[i].setOnGestureClickListener(this);
			mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			resertViewSize(i);
		}
        // -1 selects the large source view rather than a pane.
        resertViewSize(-1);
	}

	private void initMenu(View view) {
		mMenuLayout = (LinearLayout) view.findViewById(R.id.menu);
		captureView = (ImageView) view.findViewById(R.id.menucapture);
		captureView.setOnClickListener(this);
		mCloseBtn = (ImageView) view.findViewById(R.id.playback_menuclose);
		mCloseBtn.setOnClickListener(this);
		switchView = (ImageView) view.findViewById(R.id.menuswitch);
		switchView.setOnClickListener(this);
		if(mIsPushEvent){
			// In push mode the close buttons are disabled and drawn dimmed.
			mCloseBtn.setEnabled(false);
			mCloseBtn.setAlpha(76);
		}
		
		playbackHor = view.findViewById(R.id.playback_hor);
		twoMenuHor = (RelativeLayout) view.findViewById(R.id.playback_twomenu_hor);
		twoMenuHor.setClickable(true);
		captureViewHor = (ImageView) view.findViewById(R.id.menucapture_hor);
		captureViewHor.setOnClickListener(this);
		mCloseBtnHor = (ImageView) view.findViewById(R.id.playback_menuclose_hor);
		mCloseBtnHor.setOnClickListener(this);
		switchViewHor = (ImageView) view.findViewById(R.id.menuswitch_hor);
		switchViewHor.setOnClickListener(this);
		if(mIsPushEvent){
			mCloseBtnHor.setEnabled(false);
			mCloseBtnHor.setAlpha(76);
		}
	}

	private void initSeekBar(View view) {
		mControlLayout = (LinearLayout) view.findViewById(R.id.playBackControl);
		mSeekBar = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) view.findViewById(R.id.playBackStartTime);
		mEndTimeView = (TextView) view.findViewById(R.id.playBackEndTime);
		mCurrentTimeText = new TextView(getActivity().getApplicationContext());
		mCurrentTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mCurrentTimeText.setGravity(Gravity.CENTER);
		mCurrentTimeText.setPadding(0, 0, 0, 20);
		mCurrentTimeText.setText("");
		mCurrentTimeText.setTextColor(Color.WHITE);
		// One popup is built here and reused; onStartTrackingTouch shows it, onProgressChanged
		// moves it and updates its text, and onStopTrackingTouch dismisses it.
		mPopupWindow = new PopupWindow(mCurrentTimeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPlayButton = (ImageView) view.findViewById(R.id.playBackPlay);
		mPlayButton.setOnClickListener(this);
		mZoomIn = (ImageView) view.findViewById(R.id.zoomin);
		mZoomIn.setOnClickListener(this);
		mZoomOut = (ImageView) view.findViewById(R.id.zoomout);
		mZoomOut.setOnClickListener(this);
		
		mSeekBarHor = (DVRSeekBar) view.findViewById(R.id.playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(this);
		mStartTimeViewHor = (TextView) view.findViewById(R.id.playBackStartTime_hor);
		mEndTimeViewHor = (TextView) view.findViewById(R.id.playBackEndTime_hor);
		mPlayButtonHor = (ImageView) view.findViewById(R.id.playBackPlay_hor);
		mPlayButtonHor.setOnClickListener(this);
		mZoomInHor = (ImageView) view.findViewById(R.id.zoomin_hor);
		mZoomInHor.setOnClickListener(this);
		mZoomOutHor = (ImageView) view.findViewById(R.id.zoomout_hor);
		mZoomOutHor.setOnClickListener(this);
	}

	/**
	 * 设置图片窗口大小
	 * @param index
	 */
	private void resertViewSize(int index) {
		// Full screen makes the source view span two cells each way and hides the panes. Split
		// mode gives it one cell and shows the panes with the same bitmap. Example: a 540x490 cell
		// gives a 1080x980 full-screen source layout.
		if(index == -1){ // source
			RelativeLayout.LayoutParams mLayoutParams = (android.widget.RelativeLayout.LayoutParams) mSourceLayout.getLayoutParams();
	    	LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mSourceView.getLayoutParams();
			if(mIsFullScreen){ // 全屏，充满宽
				mLayoutParams.width = mPictureWidth * 2;
				mLayoutParams.height = mPictureHeight * 2;
				mSourceLayout.setLayoutParams(mLayoutParams);
				// The inner view height is kept 4 pixels smaller than its parent layout.
				viewLayoutParams.weight = mLayoutParams.width-4;
				viewLayoutParams.height = mLayoutParams.height-4;
				if(mCurrentBitmap != null){
					mSourceView.setImageBitmap(null);
					// A recycled bitmap is never reassigned, since Android throws when drawing
					// one.
					if(!mCurrentBitmap.isRecycled()){
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for(int i=0; i<WINDOWCOUNT; i++){
					mGestureLayout[i].setVisibility(View.GONE);
					mGestureView[i].setVisibility(View.GONE);
				}
			}else{
				mLayoutParams.width = mPictureWidth;
				mLayoutParams.height = mPictureHeight;
				mSourceLayout.setLayoutParams(mLayoutParams);
				viewLayoutParams.weight = mLayoutParams.width - 4;
				viewLayoutParams.height = mLayoutParams.height - 4;
				if(mCurrentBitmap != null){
					mSourceView.setImageBitmap(null);
					if(!mCurrentBitmap.isRecycled()){
						mSourceView.setImageBitmap(mCurrentBitmap);
					}
				}
				for(int i=0; i<WINDOWCOUNT; i++){
					mGestureLayout[i].setVisibility(View.VISIBLE);
					mGestureView[i].setVisibility(View.VISIBLE);
					if(mCurrentBitmap != null){
						if(!mCurrentBitmap.isRecycled()){
							mGestureView[i].setBitmap(mCurrentBitmap);
							mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
						}
					}
				}
			}
			mSourceView.setLayoutParams(viewLayoutParams);
			mSourceView.setScaleType(ImageView.ScaleType.CENTER);
			// Bounds adjust to the picture only when a live bitmap is shown; the placeholder icons
			// stay centred.
			if(mCurrentBitmap != null && !mCurrentBitmap.isRecycled()){
				mSourceView.setAdjustViewBounds(true);
			}else{
				mSourceView.setAdjustViewBounds(false);
			}
			mSourceView.invalidate();
		}else{ // Gesture
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mGestureLayout[index].getLayoutParams();
			LinearLayout.LayoutParams mViewParams = (LinearLayout.LayoutParams) mGestureView[index].getLayoutParams();
			mLayoutParams.width = mPictureWidth;
			mLayoutParams.height = mPictureHeight;
			mGestureLayout[index].setLayoutParams(mLayoutParams);
			mViewParams.weight = (mLayoutParams.width - 4);
			mViewParams.height = (mLayoutParams.height - 4);
			mGestureView[index].setLayoutParams(mViewParams);
			// Panes become visible again only in split mode; in full screen the -1 branch keeps
			// them hidden.
			if(!mIsFullScreen){
				mGestureLayout[index].setVisibility(View.VISIBLE);
				mGestureView[index].setVisibility(View.VISIBLE);
			}
			
		}		
	}
	
	/**
	 * 设置横竖屏
	 */
	private void setConfiguration() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		if(mIsPortrait){ // 竖屏
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Portrait height left for pictures is the screen height minus the title, control bar
			// and menu heights. Example: width 1080 and 1500 pixels left give cells of 540 by
			// 540-50 = 490.
			height -= (getResources().getDimensionPixelOffset(R.dimen.common_title_height) + getResources().getDimensionPixelOffset(R.dimen.playback_controlbar_height) + getResources().getDimensionPixelOffset(R.dimen.common_menu_height));
			mPictureWidth = width / 2;
			mPictureHeight = height > width ? mPictureWidth : (height / 2);
			mPictureHeight -= 50;
			getHeightScreen();
		}else{ // 横屏
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Landscape uses half the screen per cell, minus half the picture text height.
			// Example: 1920x1080 with a text height of 60 gives cells of 960 by 510.
			mPictureHeight = height / 2 - getActivity().getResources().getDimensionPixelOffset(R.dimen.playback_picture_text_height) / 2;
			mPictureWidth = width / 2;
			
			getWidthScreen();
		}
		// Starts at -1 so the source view is resized along with all three panes.
		for(int index = -1; index < WINDOWCOUNT; index ++){
			resertViewSize(index);
		}
	}
	
	/**
	 * 横屏界面
	 */
	private void getWidthScreen() {
		playbackHor.setVisibility(View.VISIBLE);
		mMenuLayout.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.GONE);
		twoMenuHor.setVisibility(View.VISIBLE);
		twoMenuHor.startAnimation(mShowHorMenuAnimation);
		// Showing the landscape menu starts the five-second hide countdown.
		startHideHorMenuThread();
	}

	/**
	 * 竖屏界面
	 */
	private void getHeightScreen() {
		playbackHor.setVisibility(View.GONE);
		mMenuLayout.setVisibility(View.VISIBLE);
		mControlLayout.setVisibility(View.VISIBLE);
		twoMenuHor.setVisibility(View.GONE);
		// No menu auto-hide is needed in portrait, so the countdown is stopped.
		stopHideHorMenuThread();
	}	
	/*****************************/

    /*************************************************************线程管理******************************************************************/
    /**
     * 是否正在请求
     * @param isRequest 是否正在请求，True:锁定Activity，禁止退出操作；False:解锁Activity
     */
    private void setRequest(boolean isRequest) {
        if (getActivity() instanceof PushEventsTabActivity) {
            ((PushEventsTabActivity)getActivity()).setRequest(isRequest);
        }
    }
    
	/**************************************************************图片播放相关*********************************************************************/
	private void openPlaybackVideo(final Bundle bundle){
		// A finishing activity or missing bundle leaves state untouched.
		if(getActivity().isFinishing()){
			return ;
		}
		if(bundle == null){
			return ;
		}
		mBundle = bundle;
		// The old picture is detached from the view before recycling so the view never draws a
		// recycled bitmap.
		if(mCurrentBitmap != null){
			if(mSourceView != null){
				mSourceView.setImageBitmap(null);
			}
			mCurrentBitmap.recycle();
			mCurrentBitmap = null;
		}
		final int channelId = bundle.getInt("channelId", -1);
		Date bundleStartTime = (Date) bundle.getSerializable("startTime");
		Date bundleEndTime = (Date) bundle.getSerializable("endTime");
		
		final NET_TIME startTime;
		final NET_TIME endTime;
		
		// Without Date values the bundle holds separate fields, and start and end share the same
		// year, month and day; missing fields read as 0.
		if(bundleStartTime == null){
			int year = bundle.getInt("year",0);
			int month = bundle.getInt("month",0);
			int day = bundle.getInt("day",0);
			int startHour = bundle.getInt("startHour",0);
			int startMinute = bundle.getInt("startMinute",0);
			int startSecond = bundle.getInt("startSecond",0);
			int endHour = bundle.getInt("endHour",0);
			int endMinute = bundle.getInt("endMinute",0);
			int endSecond = bundle.getInt("endSecond",0);
			
			startTime = new NET_TIME();
			startTime.dwYear = year;
			startTime.dwMonth = month;
			startTime.dwDay = day;
			startTime.dwHour = startHour;
			startTime.dwMinute = startMinute;
			startTime.dwSecond = startSecond;
			
			endTime = new NET_TIME();
			endTime.dwYear = year;
			endTime.dwMonth = month;
			endTime.dwDay = day;
			endTime.dwHour = endHour;
			endTime.dwMinute = endMinute;
			endTime.dwSecond = endSecond;
		}else{
			startTime = TimeUtils.Date2NetTime(bundleStartTime);
			endTime = TimeUtils.Date2NetTime(bundleEndTime);
		}
		final Device device = DeviceManager.instance().getDeviceByChannelID(channelId);
		// An unknown channel returns before any state changes, so the current manager and times
		// stay as they were.
		if(device == null){
			showToast(R.string.push_chn_not_exist);
			return;
		}
		final int channelNum = ChannelManager.instance().getChannelByID(channelId).getNum();
		
		// The times are stored before the thread starts because setProgressTime and progress
		// callbacks measure against them.
		mStarTime = startTime;
		mEndTime = endTime;
		setRequest(true);
		showProgressDialog(getString(R.string.common_msg_connecting), false);
		
		// Each open builds a new manager; alarm-box entry saves its pictures under its own
		// directory and key path.
		mManager = new PlaybackPictureManager();
        mManager.setCallback(this);
        if(mIsAlarmBoxPush){
            mManager.setBaseFilePath(ALARMBOX_PATH);
            mManager.setKeyPath("alarmbox/");
        }else{
            mManager.setBaseFilePath(TEMP_PATH);
        }
		// playByPictures runs off the UI thread; results arrive later through the callback
		// methods.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mManager.playByPictures(device, channelNum, startTime, endTime);
			}
		}).start();
	}

	private void close(boolean isFromServer) {
		// true only stops playback and keeps mBundle and the times for a retry; false forgets the
		// session entirely, so a later tap opens the device list.
		if(isFromServer){
			stop();
		}else{
			if(mManager != null){
				mManager.stopDownLoadAndShowPictures();
			}
			mShowSecond = 0;
			mStarTime = null;
			mEndTime = null;
			mBundle = null;
			mIsOpened = false;
			mIsRefresh = false;
			setRequest(false);
			resetUI();
			hindProgressDialog();
			UIUtility.deleteFilesOfDirectory(TEMP_PATH);
		}
	}
	
	private void stop() {
		if(mManager != null){
			mManager.stopDownLoadAndShowPictures();
		}
		// Marks the source view as a refresh button; mIsOpened is left as it is.
		mIsRefresh = true;
		mShowSecond = 0;
		setRequest(false);
		mCurrentBitmap = null;
		mSeekBar.setProgress(0);
		mSeekBarHor.setProgress(0);
		mSourceView.setImageBitmap(null);
		mSourceView.setImageResource(R.drawable.livepreview_body_refresh_n);
		mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		for(int i=0; i<WINDOWCOUNT; i++){
			mGestureView[i].setBitmap(null);
			// The selected pane, if any, keeps its highlighted background while pictures are
			// cleared.
			if(i == mChooseId-1){
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
			}else{
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			}
		}
		mSourceView.setScaleType(ImageView.ScaleType.CENTER);
		mSourceView.setAdjustViewBounds(false);
		mSourceView.invalidate();
		mPlayButton.setImageResource(R.drawable.playback_play_s);
		mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		hindProgressDialog();
	}
	
	/**
	 * Same reset as stop() but shows the replay icon and leaves mIsRefresh alone; mIsOpened stays
	 * true so the next tap can resume with playOrPaus.
	 */
	private void reStartState(){
		if(mManager != null){
			mManager.stopDownLoadAndShowPictures();
		}
		mShowSecond = 0;
		setRequest(false);
		mCurrentBitmap = null;
		mSeekBar.setProgress(0);
		mSeekBarHor.setProgress(0);
		mSourceView.setImageBitmap(null);
		mSourceView.setImageResource(R.drawable.livepreview_body_replay_n);
		mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		for(int i=0; i<WINDOWCOUNT; i++){
			mGestureView[i].setBitmap(null);
			if(i == mChooseId-1){
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
			}else{
				mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
			}
		}
		mSourceView.setScaleType(ImageView.ScaleType.CENTER);
		mSourceView.setAdjustViewBounds(false);
		mSourceView.invalidate();
		mPlayButton.setImageResource(R.drawable.playback_play_s);
		mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
		hindProgressDialog();
	}
	
	private void snapShot() {
		if(mManager != null){
			// Snapshots are taken only after startShowPicture; before that the tap is ignored
			// without a message.
			if(mIsOpened){
				boolean result = mManager.savePicture();
				if(!result){
					showToast(R.string.preview_snapshot_failed);
				}
			}else{
				return;
			}
		}
	}
	
	private void playOrPaus() {
		if(mManager != null){
			// Play/pause is ignored until the manager reports that pictures are showing.
			if(mIsOpened){
				mManager.playOrPause();
			}else{
				return;
			}
		}
	}
	
	private void openDeviceList(){
		// The flag blocks a second launch until onActivityResult clears it.
		if (!mIsOpenDialog) {
            ArrayList<Integer> channelList = new ArrayList<Integer>();
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("openChannels", channelList);
            intent.putExtra("type", "singleopen");
            intent.putExtra("source", "playpitcure");
            intent.setClass(getActivity(), DeviceListPlaybackActivity.class);
            // A nested fragment starts the list through its parent, so the result goes to the
            // fragment that started it.
            if (this.getParentFragment() == null) {
                this.startActivityForResult(intent, OPENDEVICE);
            } else {
                this.getParentFragment().startActivityForResult(intent, OPENDEVICE);
            }
            mIsOpenDialog = true;
        }
	}
	
	private void onWindowClick(View v) {
		// The first check wins: a finished playback resumes, then a refresh tap reopens, then an
		// unopened source tap opens the device list, and only pane layouts reach the selection
		// loop.
		if(mIsReStart){
			mIsReStart = false;
			playOrPaus();
			return;
		}else{
			if((v.getId() == R.id.source) && mIsRefresh){ 
				openPlaybackVideo(mBundle);
			}else if(v instanceof ImageView){
				if(!mIsPushEvent){
					/**
					 * 没打开视频在选择设备
					 */
					if(!mIsOpened){
						openDeviceList();
					}
				}
			}else{
				for(int i=0; i<WINDOWCOUNT; i++){
					if(v == mGestureLayout[i]){
						// Selection moves the highlight. Example: mChooseId 2 and a tap on the
						// third parent highlight index 2, restore index 1 and set mChooseId to 3.
						if(mChooseId != (i+1)){
							mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
							mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
		                    if (mChooseId != 0) {
		                    	mGestureLayout[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		                    	mGestureView[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
		                    }
		                    mChooseId = i+1;
						}
					}
				}
			}
		}
		if (!mIsPortrait) {
			showOrHideHorMenuAtSurfaceClick();
		}
	}
	
	private void onSmartViewClick(View v) {
		for(int i=0; i<WINDOWCOUNT; i++){
			if(v == mGestureView[i]){
				if(mChooseId != (i+1)){
					mGestureLayout[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
					// With nothing selected yet, the source layout background is reset instead of
					// a previous pane.
					if(mChooseId == 0){
						mSourceLayout.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}else{
						mGestureLayout[mChooseId-1].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}
                    mChooseId = i+1;
                    break;
				}
			}
		}
		if (!mIsPortrait) {
			showOrHideHorMenuAtSurfaceClick();
		}
	}
	
	private Bitmap createBitmap(String path) {
		Bitmap bitmap = null;
		
		try {
            if (null == path) {
                return null;
            }
            
            BitmapFactory.Options options = new BitmapFactory.Options(); // 第一次只解析其size大小
            
            // The first decode reads only the size and returns no bitmap.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, options);
            
            // A size of -1 means the file could not be decoded, so null is returned.
            if (options.outWidth == -1 || options.outHeight == -1) {
                return null;
            } else if (options.outWidth*options.outHeight > 5242880d*2) {
                options.inSampleSize = 2;
            }
            
            options.inJustDecodeBounds = false; // 第二次读取数据
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch(OutOfMemoryError e){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeFile(path, options);
        }catch (Exception e) {
            e.printStackTrace();
        }
		
		return bitmap;
	}
	
	private void showBitmap(final String path) {
		mCurrentBitmap = createBitmap(path);
		if(mCurrentBitmap != null){
			mSourceLayout.invalidate();
			if(!mCurrentBitmap.isRecycled()){
				mSourceView.setImageBitmap(mCurrentBitmap);
			}
			mSourceView.setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
			mSourceView.setAdjustViewBounds(true);
			// Panes get the picture only in split mode; switching to split later copies it through
			// resertViewSize(-1).
			if(!mIsFullScreen){
				for(int i=0; i<WINDOWCOUNT; i++){
					if(!mCurrentBitmap.isRecycled()){
						mGestureView[i].setBitmap(mCurrentBitmap);
						mGestureView[i].setBackgroundColor(getResources().getColor(R.color.playback_pic_video_bg_color));
					}
				}
			}
		}
	}
	
	private void resetUI(){
		// Posted to the UI thread so close can run from any thread; on the UI thread it runs at
		// once.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mCurrentBitmap != null){
					if(mSourceView != null){
						mSourceView.setImageBitmap(null);
					}
					// Detached from the view first, then recycled, so the view never draws a
					// recycled bitmap.
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
				}
				
				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mSeekBar.clear();
				mSeekBarHor.clear();
				
				mSourceView.setImageBitmap(null);
				mSourceView.setImageResource(R.drawable.livepreview_body_openvideo_n);
				// Push mode shows no open-video icon, since tapping there does not open the device
				// list.
				if(mIsPushEvent){
					mSourceView.setImageBitmap(null);
				}
				mSourceView.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				for(int i=0; i<WINDOWCOUNT; i++){
					mGestureView[i].setBitmap(null);
					if(i == mChooseId-1){
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
					}else{
						mGestureView[i].setBackgroundResource(R.drawable.livepreview_body_videobg_n);
					}
				}
				mSourceView.setScaleType(ImageView.ScaleType.CENTER);
				mSourceView.setAdjustViewBounds(false);
				mSmartPicText.setText("");
				mPlayButton.setImageResource(R.drawable.playback_play_s);
				mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
			}
		});
	}
	/*******************************************************/
	
	/******************进度条相关***************************/
	private void clesrSeekBar() {
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mSeekBar.clear();
				mSeekBarHor.clear();
				mStartTimeView.setText("");
				mStartTimeViewHor.setText("");
				mEndTimeView.setText("");
				mEndTimeViewHor.setText("");
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}
	
	/**
	 * Seek bar values are seconds after start. Example: start 10:00:00 and end 10:30:00 give a
	 * maximum of 1800, and a segment from 10:05:00 to 10:06:00 becomes the clip 300 to 360.
	 */
	private void updataSeekBar(final NET_TIME start, final NET_TIME end, ArrayList<Pair<NET_TIME, NET_TIME>> timeList) {
		// A null start, for example after close(false), clears the bar and labels instead.
		if(start == null){
			clesrSeekBar();
			return ;
		}

		final long startSecond = TimeUtils.NetTimeToSecode(start);
		long endSecond = TimeUtils.NetTimeToSecode(end);
		
		float total = endSecond - startSecond;
		
		// Locale.US keeps the digits ASCII whatever the device language.
		final String startText = String.format(Locale.US, "%02d:%02d:%02d", start.dwHour, start.dwMinute, start.dwSecond);
		final String endText = String.format(Locale.US, "%02d:%02d:%02d", end.dwHour, end.dwMinute, end.dwSecond);
		
		
		// Maximum and clip segments are set on the calling thread; only the labels and redraw are
		// posted to the UI thread.
		mSeekBar.setMax(total);
		mSeekBarHor.setMax(total);
		
		ClipRect clip = null;
		ArrayList<ClipRect> cliplist = new ArrayList<ClipRect>();
		
		long start1 = 0, end1 = 0;
		
		clip = new ClipRect(start1, end1);
		
		for(Pair<NET_TIME, NET_TIME> item : timeList){
			start1 = TimeUtils.NetTimeToSecode(item.first);
			end1 = TimeUtils.NetTimeToSecode(item.second);
			
			int start_time = (int) (start1 - startSecond);
			int endtime = (int) (end1 - startSecond);
			clip = new ClipRect(start_time, endtime);
			cliplist.add(clip);
		}
		mSeekBar.setClipRects(cliplist);
		mSeekBarHor.setClipRects(cliplist);	
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStartTimeView.setText(startText);
				mStartTimeViewHor.setText(startText);
				mEndTimeView.setText(endText);
				mEndTimeViewHor.setText(endText);
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}
	
	@Override
	public void setProgressTime(ArrayList<Pair<NET_TIME, NET_TIME>> times) {
		// Segments are placed against the range stored by openPlaybackVideo.
		updataSeekBar(mStarTime, mEndTime, times);
	}
	/*******************************************************/
	
	/*******************进度条改变相关*************************/
	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
		// Popup x is the touch x plus the bar's screen x minus mThumbWidth plus half mPopWidth.
		// Example: 200 + 30 - 40 + 40 = 230.
		int xLocation = (int) x + this.mLocation[0] - this.mThumbWidth;
		this.mPopupWindow.update(xLocation + this.mPopWidth / 2, this.mPopWindowY, -1, -1);
		if (this.mIsOpened && this.mStarTime != null) {
			long time = (long) seekBar.getProgress();
			// The label shows the absolute time, the start in seconds plus the bar's offset.
			long second = TimeUtils.NetTimeToSecode(this.mStarTime) + time;
			Time showTime = new Time(second);
			this.mCurrentTimeText.setText(showTime.toShortString());
		}
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
		if (mPopWidth == 0) {
			this.mThumbWidth = this.getResources().getDrawable(R.drawable.playback_body_timebg_n).getIntrinsicWidth()/2;
			this.mPopWidth = this.getResources().getDrawable(R.drawable.playback_body_slider_n).getIntrinsicWidth(); // popup宽度不能转dp
		}
		// The landscape menu stays up while dragging; onStopTrackingTouch restarts the countdown.
		stopHideHorMenuThread();
		seekBar.getLocationOnScreen(this.mLocation);
		int xLocation = (int) x + this.mLocation[0] - this.mThumbWidth;
		/*popup窗口位置不理想，原因是边框占据了透明图片的部分空间，因为popup不修改背景会显示黑框，所以在popup上加margin才达到理想效果*/
		this.mPopWindowY = this.mLocation[1] - 13*2 - this.mPopWidth;
		this.mPopupWindow.showAtLocation(this.getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, xLocation + this.mPopWidth / 2, this.mPopWindowY);
		if (this.mIsOpened && this.mStarTime != null) {
			long time = (long) seekBar.getProgress();
			long second = TimeUtils.NetTimeToSecode(this.mStarTime) + time;
			Time showTime = new Time(second);
			this.mCurrentTimeText.setText(showTime.toShortString());
		}
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
		startHideHorMenuThread();
		this.mPopupWindow.dismiss();
		if (this.mIsOpened == true && this.mManager != null) {
			long time = (long) seekBar.getProgress();
			// The manager is given an absolute time in seconds, not the bar offset.
			long second = TimeUtils.NetTimeToSecode(this.mStarTime) + time;
			this.mManager.seekBar((int) second);
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
	}
	/***************************************************/
	
	/**************************************************/
	private void updataProgress(final NET_TIME time){
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Updates are skipped while the bar is pressed so playback does not pull the
					// thumb away from the user's drag.
					if(!mSeekBar.isPressed()){
						// mStarTime can be cleared by close(false) before this posted code runs.
						if(mStarTime != null)
						{
							mSeekBar.setProgress(TimeUtils.NetTimeToSecode(time) - TimeUtils.NetTimeToSecode(mStarTime));
							mSeekBarHor.setProgress(TimeUtils.NetTimeToSecode(time) - TimeUtils.NetTimeToSecode(mStarTime));
						}
					}
				}
			});
		}
		
	}
	
	private void updatePlayBtn(final int status){
		if(getActivity() == null){
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				// Status 0 means playing, so the button offers pause; statuses 1 to 4 show the
				// play icon.
				case 0:
					mPlayButton.setImageResource(R.drawable.playback_pause_s);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_pause_s);
					break;
				case 1: // 播放完毕
				case 2: // 手动停止
				case 3:
				case 4:
					mPlayButton.setImageResource(R.drawable.playback_play_s);
					mPlayButtonHor.setImageResource(R.drawable.horizontal_playback_play_s);
				default:
					break;
				}
			}
		});
	}
	/***************************************************/
	
    /****
     * 横屏界面上，如果点击窗口，就显示菜单，再次点击就隐藏菜单
     */
    private void showOrHideHorMenuAtSurfaceClick() {
        if (!mIsPortrait) {
            // Hiding only starts the animation; its end listener sets the menu GONE and stops the
            // countdown.
            if (twoMenuHor.getVisibility() == View.VISIBLE) {
                twoMenuHor.startAnimation(mHideHorMenuAnimation);
            } else {
                twoMenuHor.setVisibility(View.VISIBLE);
                twoMenuHor.startAnimation(mShowHorMenuAnimation);
                startHideHorMenuThread();
            }
        }
    }
    /**
     * 开启隐藏菜单线程
     */
    private synchronized void startHideHorMenuThread() {
        // Only landscape uses the countdown; a running thread is reused and only its counter is
        // reset.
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
     * 关闭隐藏菜单线程（在跳转其他界面时需要关闭线程）
     */
    private synchronized void stopHideHorMenuThread() {
        // Clearing the flag and reference ends the current thread after its sleep, and
        // clearAnimation stops a running show or hide animation.
        mbHideHorMenu = false;
        mShowSecond = 0;
        twoMenuHor.clearAnimation();
        mHideMenuThread = null;
    }
    /**
     * 如果播放下载界面，并已有菜单显示，启动线程重新计时
     */
    private void resetHideHorMenu() {
        // Each tap restarts the five-second countdown.
        if (!mIsPortrait) {
        	mHideHorMenuAnimation.reset();
        	mShowSecond = 0;
        }
    }   
    private class HideHorMenuThread extends Thread {
        
        @Override
        public void run() {
            // The counter rises once a second; exactly at 5 the hide is posted to the UI thread,
            // and it does not fire again until a reset sets it back to 0.
            while(mbHideHorMenu) {
                mShowSecond++;
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(mShowSecond == 5) {
                	mHandler.post(new Runnable() {
	    				@Override
	    				public void run() {
	    					if (!mIsPortrait) {
	    						twoMenuHor.startAnimation(mHideHorMenuAnimation);
	    					}
    					}
	    			});
                }
            }
        }
    }
	
	@Override
	public void onClick(View v) {
		// Quick repeated taps are ignored.
		if (UIUtility.isFastDoubleClick()) {
			return;
		}
		// Every accepted tap restarts the landscape menu countdown first.
		resetHideHorMenu();
		switch (v.getId()) {
		case R.id.source:
		case R.id.gesture1_parent:
		case R.id.gesture2_parent:
		case R.id.gesture3_parent:
			onWindowClick(v);
			break;
		case R.id.gesture1:
		case R.id.gesture2:
		case R.id.gesture3:
			onSmartViewClick(v);
			break; 
			
		case R.id.menucapture:
		case R.id.menucapture_hor:
			
			snapShot();
			
			break;

		case R.id.menuswitch:
		case R.id.menuswitch_hor:

			// Only the source view is resized, since resertViewSize(-1) also shows or hides the
			// panes.
			mIsFullScreen = !mIsFullScreen;
			resertViewSize(-1);
			
			break;

		case R.id.playback_menuclose:
		case R.id.playback_menuclose_hor:
			
			close(false);
			
			break;

		case R.id.playBackPlay:
		case R.id.playBackPlay_hor:
			
			playOrPaus();
			
			break;

		case R.id.zoomin:
		case R.id.zoomin_hor:
			
			// Zoom acts on the selected pane only and does nothing with none selected.
			if(mChooseId != 0){
				mGestureView[mChooseId-1].zoomIn();
			}
			break;

		case R.id.zoomout:
		case R.id.zoomout_hor:
			
			if(mChooseId != 0){
				mGestureView[mChooseId-1].zoomOut();
			}
		    break;

		default:
			break;
		}
	}

	@Override
	public void showPicture(final String picPath) {
		// Called from the manager's thread; decoding and display move to the UI thread, and
		// nothing happens once the fragment is detached.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showBitmap(picPath);
				}
			});
		}
		
	}

	@Override
	public void changeProgress(int task, final NET_TIME time) {
		updataProgress(time);
	}
	@Override
	public void onFinish() {
		// At the end the button shows play, the bar returns to offset 0, and message 6 switches
		// the view to the replay state.
		updatePlayBtn(1);
		updataProgress(mStarTime);
		Message msg = mHandler.obtainMessage();
		msg.what = 6;
		mHandler.sendMessage(msg);
	}
	@Override
	public void notifyError(int location, int error) {
		Message msg = mHandler.obtainMessage();
		// The location selects the handler case, so 1 to 5 choose the toasts and teardown there;
		// only case 3 reads the error code.
		msg.what = location;
		msg.arg1 = error;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public void startShowPicture(Device device, int channelNum) {
		// Marks playback open, enabling snapshot, play/pause and seeking, and hides the progress
		// dialog even if the lookups below fail.
		mIsOpened = true;
		hindProgressDialog();
        setRequest(false);
        if(device == null){
        	return ;
        }
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(device.getId(), channelNum);
        if(channel == null){
        	return ;
        }
        
		// The title joins the device and channel names and is shown through handler message 0,
		// which also clears mIsRefresh.
		String title = device.getDeviceName() + "-" + channel.getName();
		
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = title;
        mHandler.sendMessage(msg);
	}

	@Override
	public void onplayStateChange(boolean isPlay) {
		// Playing shows the pause icon; a pause shows the play icon through status 2.
		if(isPlay){
			updatePlayBtn(0);
		}else{
			updatePlayBtn(2);
		}
	}
	
}
