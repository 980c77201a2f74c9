package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements
        View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack,
        CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack ,
        GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener, IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
        CloseOpenPrivateTask.OnCloseOpenPrivateResult {
    public static LivePreviewFragment instance;
    private PlayWindow mPlayWindow;
    private LivePreviewManager mPreviewManager;
    private RelativeLayout mHeightScreenMenu;
    private LinearLayout mWidthMenu;
    private AlarmPopWindow mAlarmPopwindow;
    private PopupWindow mMenuSecondFavorite;
    private View mMenuSecondFlashlight;
    private ImageView mCurrentMenuView;

    private ImageView mMenuHorWindowMode;
    private View mMenuSecondColor;

    private FlashPopWindow mFlashPopWindow;
    private ImageView mHomeDetect;

    private View mRootView;
    private Activity mActivity;

    private boolean mIsPortrait = true;
    private boolean mIsSecPlaybackReq = false;
    private boolean mIsOpenDialog = false;

    private boolean mIsBecomeMaxOrMin = false;

    private Animation mShowHorMenuAnimation;
    /**
     * This field is static, so the last chosen window count is shared by every instance of this
     * fragment.
     */
    private static int mWindowNum = 4;
    private int mCaptureMode = 0;
    private int mPrePlaybackTime = 30;
    private boolean isOneWindow;
    private int mTalkIndex = -1;


    private void onColorClick(View view) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        if (!mPreviewManager.isPlaying()) {
            return;
        }

        // Tapping the active menu button again closes its panel and restores the home panel.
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

    private void gotoPlayBackFragment() {
        if (getActivity() != null) {
            CCTVMainActivity ccActivity = (CCTVMainActivity) getActivity();
            int mode = mPlayWindow.getSplitNumber();
            // In one-window mode, playback opens with a single split whatever the live split is.
            ccActivity.goPlaybackWithSplit(isOneWindow ? 1 : mode);
            System.gc();
        }
    }

    private void onRealTimeClick(View view) {
        if (mPreviewManager.isZeroWindow()) {
            return;
        }

        // A second tap resets the button, but the manager is still called, so it handles both the
        // toggle on and the toggle off.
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

        // mPrePlaybackTime defaults to 30.
        mPreviewManager.onRealTimeClick(mPrePlaybackTime);
    }

    private void onAlarmOutClick(View view) {
        int selectedIndex = mPlayWindow.getSelectedWindowIndex();
        Camera camera = mPlayWindow.getCamera(selectedIndex);

        if (camera == null) {
            return;
        }
        // mIsOpenDialog stops a second popup or dialog from opening while one is showing.
        if (mIsOpenDialog) {
            return;
        }
        showProgressDialog(R.string.common_msg_get_cfg, false);

        view.setSelected(true);

        // deviceID is held as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        int deviceId = Integer
                .valueOf(((DirectBaseCamera)mPlayWindow.getCamera(mPlayWindow
                        .getSelectedWindowIndex())).loginParam.deviceID);

        mAlarmPopwindow.setDeviceId(deviceId);

        int offsetHeight;
        int width;
        int height;
        int offsetWidth;
        // The popup is 144 dp tall and is lifted above the menu bar by the menu height plus its
        // own height (negative y offset).
        if (mIsPortrait) {
            width = mPlayWindow.getWidth();
            height = UIUtility.dip2px(mActivity, 144);
            offsetWidth = 0;
            offsetHeight = mHeightScreenMenu.getHeight() + height;
        } else {
            // In landscape the popup width equals the play window height and is centred. For
            // example, a root width of 1920 and a popup width of 1080 give an offset of 420.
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
        // The panel is cleared before this check, so tapping the same button again just returns to
        // the home panel.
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

    private void onHorWindowModeClick(View view) {
        // Cloud and fish-eye modes are left first so the split change applies to plain windows.
        exitCloudMode(false);
        exitFishEyeMode(false);
        // The split cycles 1 to 4 to 9 to 16 and back to 4. Any other split number leaves the
        // layout unchanged but still restarts the menu hide timer.
        int mode = mPlayWindow.getSplitNumber();
        switch (mode) {
            case 1:
                mWindowNum = 4;
                mPlayWindow.setSplitMode(4);
                // When leaving single-window mode, the selected window is restored into the 4-way
                // grid.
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

    private void onFavoriteClick() {
        mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
    }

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
        // The dialog is opened with request code 5 and type extra 5; mIsOpenDialog keeps a second
        // dialog from opening.
        if (!mIsOpenDialog) {
            Intent intent = new Intent();
            intent.putExtra("type", 5);
            intent.putExtra("channel_id", channel.getId());
            intent.setClass(mActivity, DialogActivity.class);
            startActivityForResult(intent, 5);
            mIsOpenDialog = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any handler runs.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        // Every accepted click restarts the auto-hide timer of the landscape menu.
        resetHideHorMenu();
        switch (viewId) {
            case R.id.menu_private_btn:
                onPrivateBtnClick();
                break;
            case com.mm.photoview.R.id.add:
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
                mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
                break;
            case R.id.menu_alarm:
                onAlarmOutClick(v);
                break;
            case R.id.menu_split:
                onSplitClick(v);
                break;
            case R.id.menu_talk:
                // Talk starts only after RECORD_AUDIO is granted; a denial or a closed prompt does
                // nothing.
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
        // Device lookup and the subscribe call run off the UI thread. Any UI change from here is
        // posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Device device = DeviceManager.instance().getDeviceByID(
                        Integer.parseInt(camera.loginParam.deviceID));
                Channel channel = mPreviewManager.getChannelByCurWindow();
                MotionStorageManager motionManager = new MotionStorageManager(
                        getActivity());
                // This toggles the current state: a subscribed device is unsubscribed, and an
                // unsubscribed one is subscribed.
                boolean isSetMotion = PushManager.instance().isDeviceSubscribed(device.getId());
                final int ret = motionManager.setMotionDetect(
                        device.getId(), channel, !isSetMotion);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hindProgressDialog();
                    }
                });
                // Type 1 selects the home detection messages. The result codes are listed in
                // showMotionRecordToast.
                String msgResult = showMotionRecordToast(1, ret);    // 1.门脸  报警
                showToastLong(" " + msgResult);
            }
        }).start();
        mHomeDetect.setEnabled(true);
    }

    private void setHomeDetectIcon(final boolean isOpen) {
        // This is called from the worker thread in setMotionDetectAndDeviceRecord, so the
        // background change is posted to the UI thread.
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
     * Only item types 1 and 2 map to messages; any other type, or an unknown result, returns two
     * spaces. For type 1, the icon shows "open" after a successful enable or a failed cancel, and
     * "closed" after a successful cancel or a failed enable.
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

    private void onPrivateBtnClick() {
        final int index = mPlayWindow.getSelectedWindowIndex();
        // The private-mode screen opens only for a window whose stream is playing; its result
        // comes back with request code 154.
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

    @Override
    public void onOpenDeviceList(int windowIndex) {
        openDeviceList("singleopen");
    }

    @Override
    public void onReflash(int index) {
        // A refresh restarts playback of that window asynchronously.
        mPlayWindow.playAsync(index);
    }

    @Override
    public void onPlayerResult(final int index, final int errorCode, final int mediaType) {
        final int winIndex = mPreviewManager.getRealIndex(index);

        int selectedIndex = mPlayWindow.getSelectedWindowIndex();
        if (mediaType == 1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This block runs only for mediaType 1. It stops talk if the reporting window
                    // is the talking one, and drops a failed playback window back to live preview.
                    if (mTalkIndex == winIndex) {
                        stopTalk(true);
                    }
                    // Index values of 10000 and above come from a window's playback player;
                    // getRealIndex maps both kinds to the window index.
                    if (index >= 10000 && mPreviewManager.isPlayback()) {
                        mPreviewManager.stopPlaybackAndStartPreView(winIndex, false);
                        mPlayWindow.switchPlayer(winIndex, false);
                    }
                    mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
                }
            });
        }

        // With no camera there is no device name to add, so only the error text is posted.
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
        // A window outside the current page only gets a message; no audio is opened and no player
        // is switched for it.
        if (!mPreviewManager.checkInCurrentPage(winIndex)) {
            if (index >= 10000) {
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()), channelName, 1003);
            } else {
                postHandle(winIndex, ErrorHelper.getError(errorCode, getActivity()) + " - " + channelName, 103);
            }
            return;
        }
        // Playback results use codes 1002 for success and 1003 for failure. Live results use 102
        // and 103.
        if (index >= 10000) {
            // A playback result that arrives while not in playback mode starts that window's
            // playback player, but only if its camera is a DirectPBCamera.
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
            // Audio follows the selected window only, so other windows stay muted after a
            // successful start.
            if (errorCode == 1) {
                if (mediaType == 0) {
                    mPreviewManager.getPreviewWinCell(winIndex).setPlayBack(true);
                    if (selectedIndex == winIndex) {
                        mPreviewManager.openAudio(winIndex);
                    }
                    postHandle(winIndex, channelName, 1002);
                }
            } else if (errorCode == -2147483624 && !mIsSecPlaybackReq) {
                mIsSecPlaybackReq = true;
                DirectPBCamera pbCameraParam = (DirectPBCamera) mPlayWindow.getCamera(winIndex);
                // The playback stream type is toggled before the retry: 1 becomes 2, and any other
                // value becomes 1.
                int streamType = pbCameraParam.getStreamType() == 1 ? 2 : 1;
                pbCameraParam.setStreamType(streamType);
                mPlayWindow.switchPlayer(winIndex, false);
                // The playback camera is re-registered under offset 10000, which is why results
                // with index 10000 or more belong to the playback player of a window.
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
}
