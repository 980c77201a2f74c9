package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback,
ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
CloseOpenPrivateTask.OnCloseOpenPrivateResult
{
	public static LivePreviewFragment instance;
	
	private boolean 								mIsPushEvent 								= 		false; 						//  是否有推送事件
	
	private boolean 								mIsAlarmBoxPushEvent 							= 		false; 						//  是否有alarm 设备推送事件
	
	private boolean 								mIsAlarmBox 								= 		false; 						//   是否有alarmbox
	
	private boolean 								mIsTalking 									=		false;						//	是否正在对讲
	
	private boolean 								mIsOpenDialog 								=		false;						//	是否打开对讲dialog
	
	private boolean 								mIsOpenAudio 								= 		false;						//	对讲时打开或关闭声音
	
	private boolean									mIsCloudMode 								= 		false;						//	竖屏状态下是否进入云台控制
	private boolean									mIsFishMode 								= 		false;						//	竖屏状态下是否进入鱼眼模式
	private boolean									mIsMaxWhenPTZ 								= 		false;						//	进入云台控制前是否是单窗口
	private boolean									mIsBecomeMaxOrMin 							= 		false;						//	提示进入不同模式需要切换最大化/还原
	
	private Handler 								mHandler;																					//  主线程运行handler
	private PlayWindow 								mPlayWindow; 																				//  播放控件(接收来自Activity的播放按钮事件控制)
	private PopupWindow 							mPopSplitView, mPTZView; 																	//  画面切换数目(云台菜单)
	private View 									mRootView;
	
	private LinearLayout							mStreamSD;
	private LinearLayout							mStreamHD;
	
	private LinearLayout 							mHorCloudFunctionyout; 
	
	private Activity 								mActivity;
	private LivePreviewManager 						mPreviewManager; 																			//  预览管理类
	private int 									mTalkDeviceId 								= 		-1; 						//	主动推送设备的id
	
	private View									guidePtzGesture1;
	private SharedPreferences						mGuidConfig;
	
	private boolean									mIsVTOPushEvent								=		false;						// 是否是vto推送
	
	private String									mTarget										= 		null;						//	用于VTO通道
	private String									mCallID										= 		null;						//	用于VTO通道
	 
	
	private ImageView								mMenuSplit;																					//  画面切换
	private RelativeLayout							mHeightScreenMenu;																			//  竖屏被选中的各个功能弹出菜单父布局
	private Animation								mShowHorMenuAnimation;																		//  横屏云台功能左进右出动画
	private View 									mMenuSecondStream, mMenuSecondCloud;
	private ImageView 								mCurrentMenuView; 																			//  当前选中的菜单项View
	
	//按分割数和页码刷新各窗口的显示状态
	public void initWindowComponent(int splitMode, int currentPage) {
		
		
		// The page covers windows splitMode*currentPage up to but not including
		// splitMode*(currentPage+1). For example, splitMode 4 and page 2 give indices 8 to 11.
		int startWindowIndex = splitMode * currentPage;
		int endWindowIndex = splitMode * (currentPage + 1);
		
		
		mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
		
		// 初始化组件显示
		for (int windowIndex = startWindowIndex; windowIndex < endWindowIndex; windowIndex++) {
			
			// Each position is mapped to a window ID, and every call below takes that ID, not the
			// position.
			int windowID = mPlayWindow.getWinIndex(windowIndex);
			
			if (mPlayWindow.getCamera(windowID) == null) {
				mPreviewManager.showOpenWindow(windowID); 				// 显示开始预览界面
			} else {
				// Status 0 shows the playing view, 1 and 4 the refreshing view, 3 the waiting
				// view. Any other status, including 2, falls back to the open-preview view, the
				// same as an empty window.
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
		// VTO features need both the OEM flag equal to the exact string "true" and a VTO push. The
		// comparison is case-sensitive.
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

		// The popup's x is the anchor's horizontal centre on screen, and its y is the top of the
		// parent. Subtracting the popup height then places the popup just above the parent.
		location[0] = selfLocation[0] + view.getWidth() / 2;

		location[1] = parentLoaction[1];

		pw.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + xOffset, location[1] - pw.getHeight() + yOffset);

		RelativeLayout.LayoutParams triangleParams = (RelativeLayout.LayoutParams) triangleView.getLayoutParams();

		// The popup is centred on the anchor. The triangle is centred in the popup unless the
		// anchor is within half the popup width of a screen edge. For example, with w 1080 and
		// popup width 400: an anchor at 100 gives 100 - tri/2, an anchor at 1000 gives 320 -
		// tri/2, and an anchor at 540 gives 200 - tri/2.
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
		
		showAsPullUp(mPopSplitView, mMenuSplit, mHeightScreenMenu, -mPopSplitView.getWidth() / 2, -4);
		((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.livepreview_softkey_segmentation_h));

	}
	
	
	/**
	 * 录像功能的处理(横屏)
	 * 
	 * @param view
	 */
	private void onRecordClick(View view) {
		
		// The same stream type is passed to startRecord and stopRecord, so the two must stay
		// equal.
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
			
			// Asks the device for a key frame on the selected camera's channel before recording is
			// toggled.
			INetSDK.MakeKeyFrame(loginHandle.handle, camera.channel, 0);
			
			// Released right after the key-frame request, keyed by the device id as a string.
			LoginManager.instance().release(String.valueOf(lastLoginedDevice.getId()));
		}
		
		// 如果还未进行录像则开始录像
		if (!mPlayWindow.isRecording(curWindowIndex) && mPlayWindow.isStreamPlayed(curWindowIndex)) {
			
			// 开始录像
			String videoDir = (mIsAlarmBox||mIsAlarmBoxPushEvent) ? (SDCardUtil.getSDCardPath() + "/snapshot" + "/alarmbox/video/") : (
					SDCardUtil.getSDCardPath() + "/snapshot" + "/video/");
			
			mPreviewManager.startRecord(curWindowIndex, videoDir, recordStreamType);
			
			long nowTime = System.currentTimeMillis();
			
			// Stored per window so a quick second tap cannot stop a recording that has just begun.
			mPlayWindow.addFlag(curWindowIndex, "startTime", nowTime);
			
			//添加：连按状态
			((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.livepreview_softkey_record_h));
			
		} else  { // 停止录像

			// If the startTime flag is missing, the stop proceeds with no delay check.
			if (mPlayWindow.getFlag(curWindowIndex, "startTime") != null) {
				
				long lastTime = (Long) mPlayWindow.getFlag(curWindowIndex, "startTime");
				
				long curTime = System.currentTimeMillis();
				
				// A stop tap within 1000 ms of the start is ignored, so recording continues and
				// the icon is unchanged. For example, a start at t and a tap at t+800 does
				// nothing.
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
				
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		if (mIsTalking) {
			showProgressDialog(R.string.common_msg_wait, false);
			stopTalk(true);
		} else {
			
			if (!mPreviewManager.isPlaying()) {
				
				return;
			}
			
			showProgressDialog(R.string.common_msg_wait, false);
			
			// Live audio is stopped before talk starts.
			mPreviewManager.stopAudio();
			
			Device device = mPreviewManager.getDevcieByCurWindow();

			Channel channel = mPreviewManager.getChannelByCurWindow();

			IN_StartTalkParam startTalkParam = new IN_StartTalkParam();
			
			startTalkParam.mIndex = curWindowIndex;
			
			startTalkParam.mLoginDevice = device;
			
			if (isShowVTOFun()) {
				startTalkParam.mIsVTO = true;
				
				if (mCallID != null) {
					// The call ID is encoded as UTF-8 into a byte array of the given length 128,
					// the same as in stopTalk.
					startTalkParam.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
				}
				
				// Talk targets a channel only when the device has VTO, has more than one channel
				// and the current channel is a VTO. Otherwise the talk goes to the device as a
				// whole.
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
	
	private void stopTalk(boolean isDisConnect) {
		// Does nothing when no talk is active.
		if (mIsTalking) {
			IN_StopTalkParam stopTalkParam = new IN_StopTalkParam();
			// The target ID is always sent, but the disconnect flag, the call ID and the VTO mark
			// are set only in VTO mode.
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

		// mIsOpenDialog keeps the talk activity from being launched twice. It is started with
		// request code 122.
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
		
		// The unlock call runs on a worker thread, and its result toast is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int channelId = 0;
				DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
				if (null == camera) {
					showToast(R.string.open_door_failed);
					return;
				} else {
					// deviceID is parsed with Integer.valueOf, so a non-numeric value throws
					// NumberFormatException on this thread.
					Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(camera.loginParam.deviceID));
					if (null == device) {
						showToast(R.string.open_door_failed);
						return;
					} else {
						String channelEncode;
						// Devices without VTO, or with at most one channel, pass a null channel.
						// channelId is always 0 here.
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
								// Only a return of 0 counts as success.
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
		if (!mPreviewManager.isPlaying()) {
			return;
		}
		
		// While talking, the audio button ends the talk instead of toggling audio, and
		// mIsOpenAudio records that audio was asked for.
		if (mIsTalking) {
			stopTalk(true);
			mIsOpenAudio = true;
		} else {
			mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
		}
	}
	
	private void onStreamClick(View view) {
		
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		// Tapping the stream menu that is already selected closes it and returns to the home
		// panel.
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
			// Stream type 2 marks HD as selected, and any other type marks SD.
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
		
		if (mPreviewManager.isZeroWindow()) {
			return;
		}
		
		int curWindowIndex = mPlayWindow.getSelectedWindowIndex();
		
		// A selected fisheye button means fisheye is active, so this tap leaves it.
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
		
		// mIsMaxWhenPTZ records whether the layout was already a single window. Otherwise the
		// window is maximised and mIsBecomeMaxOrMin is set to note the change of layout.
		if (mPlayWindow.getPageCellNumber() == 1) {
			mIsMaxWhenPTZ = true;
		} else {
			mIsMaxWhenPTZ = false;
			mIsBecomeMaxOrMin = true;
			mPlayWindow.maximizeWindow(curWindowIndex);
		}
		
		view.setSelected(true);
		mCurrentMenuView = (ImageView) view;
		// The gesture guide shows until the "first_ptz_guesture1" preference turns false. It
		// defaults to true.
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
			
			// The permission check runs off the main thread, and its result is handled on the main
			// thread through mHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					final int ret = mPreviewManager.hasPTZPermission();
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							
							hindProgressDialog();
							
							// A result of 5 shows the SDK's last error, and 4 shows a
							// no-permission toast. Any other value enters PTZ mode.
							if (ret == 5) {
								showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								return;
							} else if (ret == 4){
								showToast(R.string.common_msg_no_permission);
								return;
							} else {
								clearPreMenuIcon();
								// Fisheye is left before PTZ is enabled, so the two modes are not
								// active together.
								exitFishEyeMode(false);
								
								// curWindowIndex was captured before the check, so that window is
								// used even if the selection changed meanwhile.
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
								// The auto-hide timer is stopped so the landscape cloud menu stays
								// visible once it slides in.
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
		// Control views are removed before the PTZ popup is shown at the bottom centre of the root
		// view.
		removeControlView();
		mPTZView.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
