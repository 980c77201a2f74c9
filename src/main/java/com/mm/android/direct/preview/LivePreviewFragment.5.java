package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Live preview screen. It arranges the play-window grid and keeps the portrait and landscape menus
 * in step with the current mode (cloud, fish-eye, playback, pushed window).
 */
@TargetApi(16)
public class LivePreviewFragment extends BaseFragment implements
        View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack,
        TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
        FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
        IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
        CloseOpenPrivateTask.OnCloseOpenPrivateResult {
    private LivePreviewManager mPreviewManager;
    private RelativeLayout mPlayWindowParent;
    /**
     * The split count is static, so it outlives any single fragment instance.
     */
    private static int mWindowNum = 4;
    private boolean mIsPortrait = true;
    private Activity mActivity;

    private View mMenuSecondHome;
    private ImageView mHomeFavorit, mMemorySwitch, mMenuCloud, mMenuFishEye, mMenuStream,
            mMenuColor, mMenuRecord, mMenuAlarm;
    private ImageView mMenuSplit, mMenuPlayback;
    private RelativeLayout mWidthScreenMenu;
    private ImageView mRightButton, mMenuHorWindowMode, mMenuHorFavorite, mMenuHorFishEye, mMenuHorCloud,
            mMenuHorRecord, mMenuHorAlarm;

    private LinearLayout mHorCloudFunctionyout;
    private PageTips mPageTips;

    private AlarmPopWindow mAlarmPopwindow;

    private enum MenuMode {
        NORMAL, // default
        PLAYBACK_WINDOW, // in playback window
        PLAYBACK_OTHER_WINDOW, // in playback mode, but not in playback window
        PUSH_WINDOW // pushed window, so disable split mode switch and
        // playback button
    }

    private PopupWindow mStreamSettingView;
    private PopupWindow mMenuSecondFavorite, mPTZView;
    private boolean mbHideHorMenu = false;
    private Handler mHandler;
    private int mShowSecond = 0;
    private Animation mHideHorMenuAnimation, mShowHorMenuAnimation;
    private boolean mIsCloudMode = false, mIsFishMode = false, mIsMaxWhenPTZ = false, mIsBecomeMaxOrMin = false;
    private int mPTZStep = 5;
    private Thread mHideMenuThread;
    private PopupWindow mDeleteWindow;
    private View mContralView;
    private PlayWindow mPlayWindow;
    

    // hides the landscape menu after it has been shown for five seconds
    private class HideHorMenuThread extends Thread {

        @Override
        public void run() {
            // The loop runs until stopHideHorMenu clears mbHideHorMenu, and then exits after its
            // current one-second sleep. It acts only when the counter reaches exactly 5, so each
            // countdown hides the menu once. startHideHorMenu or resetHideHorMenu set the counter
            // back to 0, which restarts the five seconds.
            while (mbHideHorMenu) {
                mShowSecond++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mShowSecond == 5) {
                    // This runs on the worker thread, so the view change is posted through
                    // mHandler instead of touching the menu here.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Orientation is checked again when the post runs, because the device
                            // may have turned to portrait during the wait.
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

    public enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    /**
     * Each case sets only the views it names. Any other view keeps whatever state an earlier call
     * left it in. An alpha of 255 is fully opaque and 50 is dimmed.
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
        // Pushed windows lock the split switch and playback as well as favorites.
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

    private void showOrHideHorMenu() {
        if (!mIsPortrait) {
            if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
                mWidthScreenMenu.setVisibility(View.GONE);
                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
                // Hiding also removes the PTZ control overlay and stops the countdown.
                removeControlView();
                stopHideHorMenu();
            } else {
                mWidthScreenMenu.setVisibility(View.VISIBLE);
                mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
                // The auto-hide countdown starts only while the landscape cloud panel is closed,
                // so the panel stays on screen while it is in use.
                if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
                    startHideHorMenu();
                }
            }
        }
    }

    /**
     * Collects the channel ids of the cameras currently open and hands them to the device list.
     * Cameras with no matching channel are skipped. Every camera in the map must be a
     * DirectBaseCamera, or the cast throws. The result comes back under request code 120.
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
     * Sends a message whose payload is the given bundle.
     */
    private void postHandle(int what, Bundle b) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = what;
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Sends a message with the count in arg1 and the error text in obj.
     */
    private void postHandle(int num, String error, int what) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = num;
        msg.obj = error;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends a message with the count in arg1 only.
     */
    private void postHandle(int num, int id) {
        Message msg = null;
        msg = mHandler.obtainMessage();
        msg.what = id;
        msg.arg1 = num;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends a message with the count, error text and text name packed into a bundle.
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
     * Null and hidden windows are ignored. The content view is deselected so its trigger no longer
     * looks active.
     */
    private void dismissPopWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.getContentView().setSelected(false);
        }
    }

    /**
     * The alarm popup is dismissed directly, without the isShowing check used for the other
     * popups.
     */
    private void dismissAllPop() {
        dismissPopWindow(mStreamSettingView);
        dismissPopWindow(mMenuSecondFavorite);
        dismissPopWindow(mDeleteWindow);
        dismissPopWindow(mPTZView);
        if (null != mAlarmPopwindow) {
            mAlarmPopwindow.dismiss();
        }
    }

    private boolean isOneWindow;

    private void setPageTips() {
        // getCurrentPage is zero-based, so page 0 of 3 shows as "1/3".
        int page = mPlayWindow.getCurrentPage() + 1;
        int maxPage = mPlayWindow.getPageCount();
        mPageTips.setCurrentTip(maxPage, page, mIsPortrait);
        // With a single page the tips are hidden and isOneWindow is false. With several pages it
        // is true.
        if (maxPage == 1) {
            mPageTips.setVisibility(View.GONE);
            isOneWindow = false;
        } else {
            mPageTips.setVisibility(View.VISIBLE);
            isOneWindow = true;
        }
    }

    /**
     * Fish-eye is left even when the split count does not change. The early return then skips
     * saving players and reloading resources.
     */
    private void setSplitMode(int num) {
        exitFishEyeMode(false);
        int oldCount = mPlayWindow.getPageCellNumber();
        if (oldCount == num) {
            return;
        }
        // Order matters: change the layout first, then save all players, then reload from cell 0.
        // mWindowNum is static, so every instance of this fragment shares it.
        mPlayWindow.setSplitMode(num);
        mPreviewManager.saveAllPlayer(true);
        mPlayWindow.reLoadReocordResource(0);
        mWindowNum = num;
    }

    private void setSplitMode(WindowMode mode) {
        int count = getShowWindowCount(mode);
        setSplitMode(count);
    }

    /**
     * CLOUDMODE counts as one window. NONE and any unlisted mode give 0.
     */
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
     * Playback is selectable, and stream, alarm, color, cloud and fish-eye are disabled, only when
     * the playback cell is both the given index and the selected window.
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
     * Straight moves send 0 as the first speed and mPTZStep as the second, while diagonals send
     * mPTZStep in both. The step is cast to byte, so it must stay within 0..127 to stay positive.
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
     * clearCloudView checks mIsCloudMode itself, so it has to run before the flag is cleared
     * below.
     */
    private void exitCloudMode(boolean flag) {
        if (mIsCloudMode) {
            clearCloudView();
            int index = mPlayWindow.getSelectedWindowIndex();
            mPlayWindow.disablePTZ(index);
            mPlayWindow.enableEZoom(index);
            // The window is resumed only when the caller asks for it and the window was not
            // already maximised on entry. mIsBecomeMaxOrMin marks that this size change came from
            // here.
            if (flag && !mIsMaxWhenPTZ) {
                mIsBecomeMaxOrMin = true;
                mPlayWindow.resumeWindow(index);
            }
            mIsCloudMode = false;
        }
    }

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
     * Clears the menu icons, then leaves cloud mode, then leaves fish-eye. The flag decides
     * whether the selected window is resized back.
     */
    private void clearSecondPanel(boolean flag) {
        clearPreMenuIcon();
        exitCloudMode(flag);
        exitFishEyeMode(flag);
    }

    private void clearCloudView() {
        if (mIsCloudMode) {
            removeControlView();
            // mPTZView must exist whenever cloud mode is on.
            if (mPTZView.isShowing())
                mPTZView.dismiss();

            // The landscape cloud panel only exists when the screen is not portrait.
            if (!mIsPortrait) {
                clearHorCloudPanel();
            }
        }
    }

    private void removeControlView() {
        // The tag must already hold a Boolean. A null tag would throw when it is unboxed.
        Boolean isOpenCorlView = (Boolean) mContralView.getTag();
        if (isOpenCorlView) {
            mPlayWindowParent.removeView(mContralView);
            mContralView.setTag(false);
        }
    }

    /**
     * Closing the cloud panel restarts the countdown, which showOrHideHorMenu skipped while the
     * panel was open.
     */
    private void clearHorCloudPanel() {
        mMenuHorCloud.setSelected(false);
        Animation menuAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_left);
        startHideHorMenu();
        mHorCloudFunctionyout.setVisibility(View.GONE);
        mHorCloudFunctionyout.startAnimation(menuAnimation);
        removeControlView();
    }

    private void startHideHorMenu() {
        if (!mIsPortrait) {
            mShowSecond = 0;
            mbHideHorMenu = true;
            // Only one countdown thread runs at a time. stopHideHorMenu drops the reference, so
            // the next start creates a fresh thread.
            if (mHideMenuThread == null) {
                mHideMenuThread = new HideHorMenuThread();
                mHideMenuThread.start();
            }
        }
    }

    /**
     * This does nothing in portrait, so flags set in landscape stay in place until a later
     * landscape call.
     */
    private void stopHideHorMenu() {
        if (!mIsPortrait) {
            mbHideHorMenu = false;
            mShowSecond = 0;
            mWidthScreenMenu.clearAnimation();
            mHideMenuThread = null;
        }
    }

    /**
     * Restarts the five-second count without stopping or starting the thread.
     */
    private void resetHideHorMenu() {
        if (!mIsPortrait) {
            mHideHorMenuAnimation.reset();
            mShowSecond = 0;
        }
    }

}
