package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

/**
 * Receives play-window, talk, color, motion-detect, privacy and call-state callbacks. The static
 * instance is cleared only in onExit.
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener, IndicatorLightTask.OnIndicatorLightCallback ,GetPrivateStatusTask.GetPrivateStatusResult,CloseOpenPrivateTask.OnCloseOpenPrivateResult{

    /** fragment实例 */
    public static LivePreviewFragment instance = null;

    private PlayWindow mPlayWindow;

    private ImageView mMenuTalk, mMenuSound, mMenuHorTalk, mMenuHorSound, mMemorySwitch, mMenuPrivate, mHomeDetect;

    private LivePreviewManager mPreviewManager;

    /** 推送事件时,禁用某些功能 */
    private boolean mIsPushEvent = false;

    private boolean mIsAlarmBoxPushEvent = false;

    private boolean mIsPortrait = true;

    private ImageView mCurrentMenuView;

    private PopupWindow mDeleteWindow;

    private boolean mIsTalking = false ,mIsOpenAudio = false;

    private boolean mIsCloudMode = false, mIsFishMode = false;

    private boolean mIsBecomeMaxOrMin = false;

    private int mCurrentIndex = 0;

    private Handler mHandler;

    private int mPTZStep = 5;

    private int mTalkIndex = -1;

    private int mTalkDeviceId = -1;

    private RelativeLayout mWidthScreenMenu;

    /**
     * 双击最大化窗口时,翻页后不需要隐藏录像条
     */
    private boolean mOnWindowDBClick = false;

    private Activity mActivity;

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

    @Override
    public void onMoveWindowBegin(int index) {
        if (mIsCloudMode || mIsFishMode || mIsPushEvent || mIsAlarmBoxPushEvent) {
            return;
        }

        // A negative offset of the window's height moves the drop-down up over the play window's
        // top edge. It is never shown in cloud, fisheye or push-event modes.
        mDeleteWindow.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
    }

    @Override
    public boolean onMoveWindowEnd(int index, float x, float y) {
        LogHelper.d("LivePreviewFragment", "onMoveWindowEnd:" + index, null);
        // If the activity is finishing, report the drop as handled without closing anything.
        if(getActivity().isFinishing()){
            return true;
        }
        if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected()) {
            // End the talk first if it belongs to the cell being closed.
            if (mTalkIndex == index) {
                stopTalk(true);
            }
            mPreviewManager.closeWindow(index,"");
            // Persist the layout after the cell is removed.
            mPreviewManager.saveAllPlayer(false);
            dismissPopWindow(mDeleteWindow);

            // If the closed cell was the one in playback, return it to live preview.
            if (mPreviewManager.isPlayback() && mPreviewManager.getPlaybackIndex() == index) {
                mPreviewManager.stopPlaybackAndStartPreView(index, false);
            }

            if (mCurrentMenuView != null) {
                clearPreMenuIcon();
                showSecondHomePanel();
            }
            // With the cell gone, reset the detection and privacy icons to their defaults.
            mHomeDetect.setBackground(getResources().getDrawable(R.drawable.menu_detection));
            mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.menu_first_private_open));
            return true;
        }
        else {
            dismissPopWindow(mDeleteWindow);
            return false;
        }
    }


    @Override
    public void onMovingWindow(int index, float x, float y) {
        if (!mDeleteWindow.isShowing()) {
            return;
        }

        int[] location = new int[2];
        mPlayWindow.getLocationOnScreen(location);
        // The drag counts as a drop on the delete bar while the finger is within the bar's height
        // below the play window's top. With the window top at 200 and a bar 80 high, any y up to
        // 280 selects it.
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

    @Override
    public void onSelectWinIndexChange(int selectWinIndex, int preWinIndex) {

        LogHelper.d("LivePreviewFragment", "onSelectWinIndexChange:newWinIndex:" + selectWinIndex + ",oldWinIndex:" + preWinIndex, null);

        // The index is tracked even when the rest is skipped after a maximize or restore.
        mCurrentIndex = selectWinIndex;
        // One-shot flag set by a double-click or by a split of 1. It absorbs the selection change
        // that follows, so the menu is not toggled and the status is not queried again.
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
            // Sound follows the selected window.
            mPreviewManager.openAudio(selectWinIndex);

            DirectBaseCamera c = ((DirectBaseCamera) mPlayWindow.getCamera(selectWinIndex));
            if (c != null) {
                Channel channel = mPreviewManager.cameraToChannel(c);
                if (channel == null) {
                    // With no channel for the camera, the icon states are left as they were.
                    return;
                }
                Device device = DeviceManager.instance().getDeviceByChannelID(channel.getdId());
                checkBtnStatus checkBtnStatus = new checkBtnStatus(channel.getdId());
                checkBtnStatus.execute();

                //获取当前窗口的隐私保护状态
                new GetPrivateStatusTask(device,device.getId(),3,LivePreviewFragment.this).execute();
            }else{
                // An empty cell shows default icons and an enabled privacy button.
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

    @Override
    public void onPageChange(int currentPage, int count, int cellNumber) {
        initWindowComponent(mPlayWindow.getPageCellNumber(), currentPage);
        setPageTips();

        // A double-click that maximizes also flips the page, so the record bars stay visible that
        // once.
        if (mOnWindowDBClick) {
            mOnWindowDBClick = false;
        }
        else {
            mPlayWindow.hideAllRecordbar();
        }
    }

    @Override
    public void onStreamPlayed(int index) {
        // Map to the real cell index before looking up the camera.
        index = mPreviewManager.getRealIndex(index);
        DirectBaseCamera camera = ((DirectBaseCamera) mPlayWindow.getCamera(index));
        if (camera == null) {
            return;
        }

        // deviceID is a string. Integer.valueOf throws NumberFormatException if it is not numeric.
        int deviceID = Integer.valueOf(camera.loginParam.deviceID);
        Channel channel = mPreviewManager.cameraToChannel(camera);
        Device device = DeviceManager.instance().getDeviceByID(deviceID);
        if (channel == null || device == null) {
            // A missing channel or device shows a not-exist tip instead of the name.
            postHandle(index, getString(R.string.push_chn_not_exist), 103);
            return;
        }

        // The title is "device-channel", for example "Gate-Cam1".
        postHandle(index, device.getDeviceName() + "-" + channel.getName(), 1001);
    }


    @Override
    public void onRecordStop(int index, int type) {
        index = mPreviewManager.getRealIndex(index);
        String tip = getString(R.string.pb_record_finish);
        // Type 0 is a normal finish. Any other type shows the storage-full message.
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

    @Override
    public void onChangeMenuState(final boolean isPlayBack, final int index) {
        // May be called off the UI thread, so UI work is posted.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                changleMenuState(isPlayBack, index);
                hindProgressDialog();
            }
        });
    }

    @Override
    public void onSlippingBegin(IWindowListener.Direction direction) {
        int index = mPlayWindow.getSelectedWindowIndex();
        mPlayWindow.notifyPTZEvent(index, direction);
        // Begin passes false and end passes true for the same direction, so each slip start is
        // paired with a stop.
        controlPTZ(direction, false);
    }

    @Override
    public void onSlippingEnd(IWindowListener.Direction direction) {
        controlPTZ(direction, true);
    }

    @Override
    public void onPTZZoomEnd(int index, IWindowListener.ZoomType state) {
        if (state == IWindowListener.ZoomType.ZOOM_IN) {
            // The step of 5 fits in a byte.
            mPreviewManager.onPTZControl(index, 5, (byte) 0, (byte) mPTZStep);
        }
        else if (state == IWindowListener.ZoomType.ZOOM_OUT) {
            mPreviewManager.onPTZControl(index, 4, (byte) 0, (byte) mPTZStep);

        }
    }

    @Override
    public void onCloseAll() {
        // Walks window indices 0 to 15 to stop any recording.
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

    @Override
    public void onChangeSplit(final int split) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // A split of 1 maximizes cell 0 instead of changing the split. The flag makes the
                // next selection change be ignored.
                if(split ==1){
                    mIsBecomeMaxOrMin = true;
                    mPlayWindow.maximizeWindow(0);
                } else {
                    setSplitMode(split);
                }
            }
        });

    }

    @Override
    public void onOpenEvent() {
        mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_closeall_n);

        mPreviewManager.saveAllPlayer(false);
        setPageTips();

    }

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

    @Override
    public boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir) {
        // A long press is refused in the same modes that block the delete bar.
        return mIsCloudMode || mIsFishMode || mIsPushEvent || mIsAlarmBoxPushEvent;
    }

    @Override
    public void onSplitNumber(int number, int currentPage, int count, int cellNumber) {
        initWindowComponent(number, currentPage);
        setPageTips();
    }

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
                // Stop only if the lost login is the one talking. mTalkDeviceId holds that id.
                if (mIsTalking && mTalkDeviceId == loginId) {
                    stopTalk(true);
                }
                // Close the cells of the login before logging it out.
                mPreviewManager.disconnect(loginId,mActivity);
                LoginModule.instance().logOut(loginId);

            }
        });

    }

    @Override
    public void onError(int msg, Bundle data) {
        postHandle(msg, data);
    }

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

    @Override
    public void onAutoTalkFalid(long loginID) {
        // Waits 1000 ms before stopping and showing the failure.
        this.mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                stopTalk(false);
                showToast(R.string.preview_talk_failed);
            }
        }, 1000);
    }

    @Override
    public void onStartTalkResult(int result, int type, int index, TalkOutParam talkMap) {

        // When the fragment is hidden the result is dropped, and the talk flags are left
        // unchanged.
        if(!isVisible()){
            return;
        }
        LogHelper.d("door", "onStartTalkResult:" + result, null);

        hindProgressDialog();

        if (result == 0) {

            mIsTalking = true;
            mMenuTalk.setImageResource(R.drawable.livepreview_softkey_talkon_h);
            mMenuHorTalk.setSelected(true);
            // Type -1 means the talk has no cell. Otherwise type is the cell index whose toolbar
            // button 1 flashes.
            if (type == -1) {
                if (mTalkIndex != -1) {
                    mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
                }
            }
            else {
                mPreviewManager.getPreviewWinCell(type).setTalking(true);
                mPlayWindow.startToolbarBtnFlash(type, 1, IWindowComponent.FlashMode.Normal);

            }
            // mTalkIndex holds the cell, or -1. mTalkDeviceId holds the login id that onDisConnect
            // compares against.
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
            // A result of -3 is looked up in the general error table, any other failure in the
            // talk table.
            if (result != -3) {
                showToast(ErrorHelper.getTalkError(talkMap.errorCode, mActivity));
            }
            else {
                showToast(ErrorHelper.getError(talkMap.errorCode, mActivity));
            }

            // Failure leaves no talk cell or login recorded.
            mTalkIndex = -1;
            mTalkDeviceId = -1;
        }

    }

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

            // Sound is reopened for the selected window only if mIsOpenAudio was set.
            if(mIsOpenAudio){
                mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
                mIsOpenAudio = false;
            }
        }
    }

    @Override
    public void onGetColorConfig(int result) {
        hindProgressDialog();
        if (result != 0) {
            showToast(ErrorHelper.getError(20003, mActivity));
        }
    }

    @Override
    public void onSetColorConfig(int result) {
        hindProgressDialog();
        if (result != 0) {
            showToast(ErrorHelper.getError(20004, mActivity));
        }
    }

    @Override
    public void onExit() {
        // Listeners are removed first so no callbacks arrive during teardown. unInit runs after
        // all players are saved and closed.
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = null;
        System.gc();
    }

    @Override
    public void invoke(long ptr, NET_VTP_CALL_STATE_INFO info) {
        // Only call states 1 and 7 end the talk.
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

    @Override
    public void onPlayGroup(Group group) {
        // An empty group does nothing.
        if (group.getChannelIds().size() <= 0) {
            return;
        }
        // A running talk is stopped before the channels are replaced.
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

    @Override
    public void OnGetAndSetMotionDetectResult(int result, boolean isChecked) {
        // Ignore results that arrive after the activity is gone.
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
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        hindProgressDialog();
        if (result == 0) {
            if(type == 1){
                // For type 1, a null or empty code does nothing. If privacy is on, the code is
                // verified in PrivateVerityActivity under request 153. Otherwise the channel plays
                // in the selected cell.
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

                // Privacy on disables the button and shows the active icon.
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
}
