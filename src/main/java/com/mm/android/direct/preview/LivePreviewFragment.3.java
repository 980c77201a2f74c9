package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.devicemanager.ChooseAlertDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.push.DevicePushActivity;
import com.mm.android.direct.utility.BitmapUtils;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.uc.PlayWindow;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
		PreviewCallback,
		ColorModule.ColorCallBack,TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,IndicatorLightTask.OnIndicatorLightCallback,GetPrivateStatusTask.GetPrivateStatusResult,CloseOpenPrivateTask.OnCloseOpenPrivateResult
{
	private View mMenuSecondHome;
	
	private ImageView mMenuHorCapture, mMenuHorWindowMode, mMenuHorCloud, mMenuHorFishEye,
			mMenuHorFavorite, mMenuHorSound, mMenuHorTalk, mMenuHorAlarm, mMenuHorRecord;
	
	private ImageView mMenuSplit4, mMenuSplit9, mMenuSplit16;
	
	private ImageView mMenuSplit, mMenuRecord, mMenuSnap, mMenuSound, mMenuTalk, mMenuColor,
			mMenuCloud, mMenuPlayback, mMenuAlarm, mMenuStream, mMenuFishEye,mMenuPrivate;
	
	private PopupWindow mPopSplitView;
	
	private PlayWindow mPlayWindow;
	private RelativeLayout mPlayWindowParent;
	private LivePreviewManager mPreviewManager;
	
	private int mScrollRightEdg = 0;
	private Activity mActivity;
	private ImageView mRightButton;
	
	private LinearLayout mWidthMenu;
	private RelativeLayout mWidthScreenMenu;
	private RelativeLayout mHeightScreenMenu;
	
	private RelativeLayout mFunctionLayout;
	private RelativeLayout mParentFunctionLayout;
	private View mContralView;
	private ImageView mHomeDetect;
	private ImageView mHomeFavorit;
	private ImageView mMemorySwitch;
	
	private PopupWindow mDeleteWindow;

	private PageTips mPageTips;

	/** 是否是来自于报警推送 */
	private boolean mIsPushEvent = false;

	/** 是否是来自于报警盒告警 */
	private boolean mIsAlarmBoxPushEvent = false;

	/** 是否是来自于报警盒 */
	private boolean mIsAlarmBox = false;

	private RelativeLayout mTitleLayout;
	
	private View guidePtzGesture1;
	private View guidePtzGesture2;
	private View guidePtzGesture3;
	private SharedPreferences.Editor mGuidEditor;
	
	private LinearLayout mHorCloudFunctionyout;
	public static LivePreviewFragment instance;

	private static int  mWindowNum=4;
	private ChooseAlertDialog mRePushDialog;
	
	private Handler mHandler;

	private RelativeLayout mWidthScreenLayout;

	
	/**
	 * Dismisses any re-push dialog still showing before building a new one, so only one is ever on
	 * screen. The dialog cannot be cancelled with Back; only its two buttons close it.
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
	
	/**
	 * Opens the push settings screen with the slide-in animation pair used for forward navigation.
	 */
	private void goPushDevice() {
		Intent intent = new Intent();
		intent.setClass(mActivity, DevicePushActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Order matters. setCenterBarHeight reads layout params set up by initTitle, initPlayView and
	 * initMenu, so it must run last. initSecondPanel must run before initLandscapeView, because
	 * the landscape PTZ listeners capture mContralView when they are built and would otherwise get
	 * null.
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
	 * Gives the function area whatever screen height the other three bars leave. For example, a
	 * 1920 px display with a 96 px title, a 720 px preview and a 150 px menu leaves 954 px. The
	 * heights come from layout params, so those bars need fixed heights; a negative or zero result
	 * is passed through unchanged.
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

	/**
	 * initSplitView runs first. Its popup dismiss listener uses mMenuSplit, which is assigned
	 * right after it.
	 */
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
		// Returning false leaves the long press unconsumed, so the normal click on mMenuTalk can
		// still fire on release. Push-event modes skip long-press talk entirely.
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
	 * Caches the right scroll edge: the width of the first child minus half of an 82 dp item. For
	 * example, a 1000 px child at density 2 (item 164 px) gives 918. Before layout, getWidth
	 * returns 0 and the result is negative. That value is not cached, so it is recomputed on the
	 * next call.
	 */
	private int getHorScrollWith(HorizontalScrollView view) {
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}
		mScrollRightEdg = ((LinearLayout) view.getChildAt(0)).getWidth();
		int itemWidth = (int) UIUtility.dip2px(mActivity, 82);
		mScrollRightEdg -= itemWidth / 2;

		return mScrollRightEdg;
	}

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
				// Ignores repeated taps within the fast-double-click window so the navigation
				// below runs once.
				if (UIUtility.isFastDoubleClick())
					return;
				// In alarm-box mode the host activity must be a PartDetailActivity; any other host
				// fails on this cast.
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
		// Runs after both branches, so the right button ends up invisible in every mode. The click
		// listener set above stays attached.
		mRightButton.setVisibility(View.INVISIBLE);
	}

	private void initSplitView(View view) {
		View splitview = View.inflate(mActivity, R.layout.preview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(splitview,
				this.getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width),
				this.getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
		// A background drawable lets the popup react to outside touches, so setOutsideTouchable
		// can dismiss it.
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		mPopSplitView.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts the split menu icon back to its normal image whenever the popup closes,
				// however it was closed.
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
	
	private void initGuidView(View view){
		guidePtzGesture1 = view.findViewById(R.id.guide_ptz_gesture1);
		guidePtzGesture2 = view.findViewById(R.id.guide_ptz_gesture2);
		guidePtzGesture3 = view.findViewById(R.id.guide_ptz_gesture3);
		
		setGuideListener();
	}
	
	/**
	 * The three gesture guides form a chain. Tapping one stores its "first" flag as false, hides
	 * it and shows the next. mGuidEditor must be set before any guide can be tapped.
	 */
	private void setGuideListener() {
		guidePtzGesture1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mGuidEditor.putBoolean("first_ptz_guesture1", false);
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
	 * mPreviewManager must already exist here; it is registered as window and player listener and
	 * given the PlayWindow and handler.
	 */
	private void initPlayView(View view) {
		mPlayWindowParent = (RelativeLayout) view.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) view.findViewById(R.id.playwindow);
		// Push and alarm-box entries use a single window; only the push-event case also freezes
		// it. The normal preview uses the static mWindowNum, which is shared by all instances and
		// survives fragment recreation.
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
		// Starts with cell 0 selected.
		mPlayWindow.setCellSelected(0);
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);
	}

	/**
	 * The delete popup spans the full width. On dismiss it clears the selected state of its
	 * content so the next showing starts unselected.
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
		
		// Plus and minus take touch listeners, so press and release can both be handled.
		// setClickable keeps them receiving the full touch sequence.
		mMenuHorPtzPlus.setOnTouchListener(new CloudClickListener(4));
		mMenuHorPtzMinus.setOnTouchListener(new CloudClickListener(5));
		mMenuHorPtzPlus.setClickable(true);
		mMenuHorPtzMinus.setClickable(true);

		ImageView mMenuHorPtzZoom = (ImageView) view.findViewById(R.id.menu_hor_ptz_zoom);
		ImageView mMenuHorPtzFocus = (ImageView) view.findViewById(R.id.menu_hor_ptz_focus);
		ImageView mMenuHorPtzAperture = (ImageView) view.findViewById(R.id.menu_hor_ptz_aperture);
		// All three PTZ listeners share the one mContralView inflated in initSecondPanel, which
		// must already exist here.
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
	 * mContralView starts with tag false; the PTZ listeners receive this instance.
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
	 * The memory, detection and favorite buttons are looked up inside mMenuSecondHome. The page
	 * tips come from the whole fragment view.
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
}
