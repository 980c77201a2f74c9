package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements
		View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack,
		TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
		FavoriteListAdapter.PlayGroupCallBack,
		GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
		IndicatorLightTask.OnIndicatorLightCallback,
		GetPrivateStatusTask.GetPrivateStatusResult,
		CloseOpenPrivateTask.OnCloseOpenPrivateResult {

	public static LivePreviewFragment instance;

	private Activity mActivity;

	private LivePreviewManager mPreviewManager;

	private View mRootView;
	private PlayWindow mPlayWindow;
	private RelativeLayout mPlayWindowParent;
	private RelativeLayout mTitleLayout;
	private RelativeLayout mHeightScreenMenu;
	private RelativeLayout mParentFunctionLayout;
	private RelativeLayout mWidthScreenLayout;
	private RelativeLayout mWidthScreenMenu;

	private PopupWindow mDeleteWindow;
	private Animation mShowHorMenuAnimation;

	private ImageView mMenuColor;
	private ImageView mMenuAlarm;
	private ImageView mMenuHorAlarm;
	private ImageView mMenuHorWindowMode;

	private View mMenuSecondHome;
	private View mMenuSecondColor;
	private View mMenuSecondFlashlight;

	private PopupWindow mMenuSecondFavorite;

	private View mMenuSecondStream;
	private View mMenuSecondCloud;

	private LinearLayout mStreamHD;
	private LinearLayout mStreamSD;
	private ImageView mColorBri;
	private ImageView mColorCon;
	private ImageView mColorSat;
	private ImageView mColorHue;

	private View mColorControlView;
	private PopupWindow mStreamSettingView;
	/**
	 * The top-level menu icon now selected; null while the home panel is shown.
	 */
	private ImageView mCurrentMenuView;
	private PopupWindow mPTZView;
	private ImageView PTZplus, PTZminus;

	private View mContralView;
	private boolean mIsPortrait = true;
	private boolean mIsOpenDialog = false;

	private PageTips mPageTips;


	private FlashPopWindow mFlashPopWindow;
	private AlarmPopWindow mAlarmPopwindow;
	private Color_module[] mColors = new Color_module[256];

	private List<Group> mGroupList = new ArrayList<Group>();

	private FavoriteListAdapter mFavAdapter;

	private boolean mIsPushEvent = false;

	private boolean mIsAlarmBoxPushEvent = false;

	private void initColorPanel(View rootView) {
		mColorControlView = View.inflate(mActivity, R.layout.ptz_control_menu,
				null);
		mColorControlView.setTag(false);

		// One Color_module per window index, 256 slots, created before any color request can index
		// them.
		for (int i = 0; i < 256; i++) {
			Color_module color = new Color_module();
			mColors[i] = color;
		}

		mMenuSecondColor = rootView.findViewById(R.id.color_layout);
		mColorBri = (ImageView) rootView.findViewById(R.id.color_bri);
		// Each color icon keeps its current value in its tag, starting at 50. The codes are
		// brightness 4, contrast 5, hue 6, saturation 7, not in field order.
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

	private void initAlarmOutPanel() {
		mAlarmPopwindow = new AlarmPopWindow(mActivity);
		mAlarmPopwindow
				.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {

					@Override
					public void onResult() {
						hindProgressDialog();
					}

					// Clears the alarm selection on both the portrait and landscape icons, then
					// restarts the landscape menu auto-hide.
					@Override
					public void onDismiss() {
						mIsOpenDialog = false;
						mMenuAlarm.setSelected(false);
						mMenuHorAlarm.setSelected(false);
						startHideHorMenu();
					}
				});
	}

	private void initFlashLightPanel(View rootView) {
		mMenuSecondFlashlight = rootView
				.findViewById(R.id.menu_second_flashlight);
		mFlashPopWindow = new FlashPopWindow(mActivity,
				mMenuSecondFlashlight, mPlayWindow, mContralView);
		// Closing the flashlight popup returns the menu to the home panel.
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
		// Stream types 2 and 3 are the values changeStreamType compares; type 2 highlights
		// mStreamHD.
		mStreamHD.setOnClickListener(new ChangeStreamRateListener(
				2));
		mStreamSD.setOnClickListener(new ChangeStreamRateListener(
				3));
		View view = View.inflate(mActivity, R.layout.fream_setting, null);
		mStreamSettingView = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mStreamSettingView.setOutsideTouchable(true);
		// Outside touches dismiss a PopupWindow only when it has a background, so an empty
		// drawable is set.
		mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

		streamHDEdit.setOnClickListener(new GetStreamCnfigListener(
				2));
		streamSDEdit.setOnClickListener(new GetStreamCnfigListener(
				3));
	}

	private void initFavoritePanel(View rootView) {
		View view = View.inflate(mActivity, R.layout.menu_second_favorite, null);
		LinearLayout addFav = (LinearLayout) view.findViewById(com.mm.photoview.R.id.add);
		addFav.setOnClickListener(this);
		int width = FrameLayout.LayoutParams.MATCH_PARENT;
		// Fixes the list height to three 48dp rows, so longer lists scroll.
		int height = 3 * com.mm.android.direct.utility.UIUtility
				.dip2px(mActivity, 48);
		ListView mFavList = (ListView) view.findViewById(R.id.favorite_list);
		mFavList.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		mFavList.setHeaderDividersEnabled(true);
		// An empty header view shifts every item position by one, which the click handler undoes.
		mFavList.addHeaderView(new View(getActivity()));
		mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
		mFavAdapter.setCallBack(this);
		mFavList.setAdapter(mFavAdapter);
		mFavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Nothing is added to a favorite group while the selected window has no camera.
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
				// Position 1 maps to group index 0, because the empty header view occupies
				// position 0.
				Group group = mGroupList.get(position);
				GroupManager.instance().addChannelsToGroup(group,
						channelIds);
				showToast(R.string.fav_channel_success);
				// The adapter is refreshed only while the favorite popup is showing.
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
		// Uses the shorter display side as the popup width so it fits in both orientations.
		int showWidth = dw <= dh ? dw : dh;
		mMenuSecondFavorite = new PopupWindow(view, showWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		// Focusable so the popup takes key input and the back key closes it.
		mMenuSecondFavorite.setFocusable(true);
	}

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

				// PTZ commands are sent only to a window whose stream is playing; otherwise the
				// popup stays open.
				if (mPlayWindow.isStreamPlayed(windowID)) {

					byte ptz_iCommand = (byte) 0;
					// The wheel value is cast to a byte, so values above 127 wrap around.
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
		cloudPtz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeControlView();
				// In portrait the PTZ popup is raised by the menu bar height so it sits above the
				// menu.
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}
			}
		});

	}

	private void getColorState() {

		// Fetches color settings only while the color menu is current. If the selected window is
		// not playing, it falls back to the home panel.
		if (mCurrentMenuView == mMenuColor) {
			int index = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(index)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
						.getCamera(index);
				// deviceID must be a decimal integer string, or parseInt throws.
				int deviceKey = Integer.parseInt(camera.loginParam.deviceID);
				Device device = DeviceManager.instance().getDeviceByID(
						deviceKey);
				// mColors is indexed by play window index, so this index must stay below 256.
				mColors[index].getColorConfig(device, camera.channel);

			} else {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}

	}

	/**
	 * Hides every second-level panel; the current menu icon is deselected only if one is set.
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
	 * Always clears the current menu icon, but plays the show animation only when the home panel
	 * was hidden, so repeated calls don't replay it.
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
	 * Does nothing when the window is empty or already uses the requested type. Otherwise it stops
	 * the stream, changes the type, re-adds the camera, replays it and saves the players.
	 */
	private void changeStreamType(int index, int type, View view) {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(index);
		if (camera == null) {
			return;
		} else if (camera.getStreamType() == type) {
			return;
		}
		// Stop before changing the type so the running stream is not switched while it plays.
		mPlayWindow.stop(index);
		camera.setStreamType(type);
		mPlayWindow.addCamera(index, camera);
		mPlayWindow.playAsync(index);
		mPreviewManager.saveAllPlayer(false);
		// Only type 2 selects HD; any other type marks SD.
		if (type == 2) {
			mStreamSD.setSelected(false);
			mStreamHD.setSelected(true);
		} else {
			mStreamHD.setSelected(false);
			mStreamSD.setSelected(true);
		}
	}

	/**
	 * The play window is sized first, then fullscreen is set or cleared and the matching menus and
	 * page tips are laid out.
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
			// Landscape hides the status bar and uses the width-screen menus.
			getActivity()
					.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWidthScreen();

			// Landscape places the page tips at the top of the play area with 12sp text; portrait
			// places them below it with 10sp text.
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

	private void setPlayWindowLayout(boolean isPortrait) {
		int dh = 0, dw = 0;
		Display currentDisplay = getActivity().getWindowManager()
				.getDefaultDisplay();
		dw = currentDisplay.getWidth();
		dh = currentDisplay.getHeight();
		LogHelper.d("LivePreviewFragment", "screenWidth\ufffd\ufffd" + dw + ", screenHeight:" + dh, null);
		int lowSizeHeight = 0;
		// Counts as a small screen in either orientation, e.g. 320x480 portrait or 480x320
		// landscape. The 45 is subtracted in raw pixels, not converted from dip.
		if ((dw < 480 && dh < 800) || (dw < 800 && dh < 480)) {
			// small screens get a shorter play window
			lowSizeHeight = 45;
		}
		RelativeLayout.LayoutParams playWindowParnetLayout;
		if (isPortrait) {
			LogHelper.d("LivePreviewFragment", "lowSizeHeight:" + lowSizeHeight, null);
			// The portrait play window is square minus the small-screen cut, e.g. 320x480 gives
			// 320x275 and 720x1280 gives 720x720.
			playWindowParnetLayout = new RelativeLayout.LayoutParams(dw, dw
					- lowSizeHeight);
		} else {
			// -1 is MATCH_PARENT, so in landscape the play window fills its parent.
			playWindowParnetLayout = new RelativeLayout.LayoutParams(-1, -1);
		}
		mPlayWindowParent.setLayoutParams(playWindowParnetLayout);
	}

	private void getWidthScreen() {

		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);

		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);

		mWidthScreenMenu.bringToFront();

		mWidthScreenMenu.setVisibility(View.VISIBLE);

		changeHorWindowMode();

		// A delete popup that is already open is moved to its anchor for the new orientation.
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1,
					-2);
		}
		startHideHorMenu();
	}

	private void getHeightScreen() {

		// The title bar stays hidden in portrait when the view was opened from a push event.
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
		// The menu state is refreshed only in playback mode.
		if ((mPreviewManager.isPlayback())) {
			changleMenuState(mPreviewManager.isPlayback(),
					mPlayWindow.getSelectedWindowIndex());
		}
	}

	private void changeHorWindowMode() {
		// A single-window page shows the same 4-window icon as a 4-window page; other counts leave
		// the icon unchanged.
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

}
