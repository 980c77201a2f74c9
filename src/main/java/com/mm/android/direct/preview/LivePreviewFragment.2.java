package com.mm.android.direct.preview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.params.IN_StartTalkParam;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * 功能描述：直播预览的启动类 
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment
        implements View.OnClickListener, PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack,
        CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack,
        GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener,
                   IndicatorLightTask.OnIndicatorLightCallback, GetPrivateStatusTask.GetPrivateStatusResult,
        CloseOpenPrivateTask.OnCloseOpenPrivateResult{

    private View mRootView;

    /// 和预览相关的逻辑handle
    private LivePreviewManager mPreviewManager;

    private PlayWindow mPlayWindow;

    private Activity mActivity;

    private FavoriteListAdapter mFavAdapter;

    private PopupWindow mDeleteWindow;

    /**
     * Raw "::"-separated push text, read only when mIsPushEvent is true.
     */
    private String mPushMsg = null;
    private boolean mIsPushEvent = false;
    private boolean mIsAlarmBoxPushEvent = false;
    private boolean mIsAlarmBox = false; // 判断是否是报警盒预览


    private boolean mIsPortrait = true; // 当前是否是竖屏

    private boolean mIsTalking = false; // 当前是否正在对讲 

    private boolean mIsOpenDialog = false; // 是否打开子页面

    private boolean mIsCloudMode = false; //是否云台模式
    private boolean mIsFishMode = false; //是否鱼眼模式

    //视图层
    private PopupWindow mPTZView, mPopSplitView, mMenuSecondFavorite, mStreamSettingView;


    private List<Group> mGroupList = new ArrayList<Group>();

    private FlashPopWindow mFlashPopWindow;

    private boolean mIsDestroy = false;

    private SharedPreferences mGuidConfig;

    private SharedPreferences.Editor mGuidEditor;

    private Animation mHideHorMenuAnimation, mShowHorMenuAnimation;

    /**
     * Set by the fragment's setup and cleared in onDestroy.
     */
    public static LivePreviewFragment instance;

    private int mCurrentIndex = 0;

    private int mCaptureMode = 0; // 抓拍模式

    private int mPTZStep = 5;

    private LinearLayout mHorCloudFunctionyout;
    private ImageView mMenuRecord;
    private ImageView mMenuHorRecord;
    private ImageView mMenuStream, mMenuColor;
    private ImageView mMenuCloud, mMenuHorCloud, mMenuFishEye, mMenuHorFishEye;
    private ImageView mMenuPrivate;
    private View mMenuSecondCloud;

    private ImageView mCurrentMenuView;
    private int mControlViewWidrh;

    /**
     * Always overwritten from preferences in initData.
     */
    private int mPrePlaybackTime = 30;

    // 是否VTO推送事件
    private boolean mIsVTOPushEvent = false;
    private String mTarget = null;
    private String mCallID = null;

    private Handler mHandler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LogHelper.d("LivePreviewFragment", this.toString() + "onActivityResult", null);
        mIsOpenDialog = false;
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK carries a single "channelId". Result code 1 carries a "gIds" list, and only
        // its first channel gets a private-status check.
        if (requestCode == 120 && resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK) {
                int channelId = data.getIntExtra("channelId", -1);
                showProgressDialog(R.string.common_msg_wait, false);
                Device dev = DeviceManager.instance().getDeviceByChannelID(channelId);
                GetPrivateStatusTask task = new GetPrivateStatusTask(dev, channelId, 1, this);
                task.execute();

            } else if (resultCode == 1) {
                // A running talk is stopped, and the second panel is reset, before the new channel
                // is checked.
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
                if(channelIds == null || channelIds.size() < 1) {
                    return;
                }
                Device dev = DeviceManager.instance().getDeviceByChannelID(channelIds.get(0));
                GetPrivateStatusTask task = new GetPrivateStatusTask(dev, channelIds.get(0), 1, this);
                task.execute();
            }

        } else if (requestCode == 5) {// 收藏回调
            mIsOpenDialog = false;
            if (resultCode == Activity.RESULT_OK) {
                mGroupList.clear();
                mGroupList.addAll(GroupManager.instance().getAllGroups());
                mFavAdapter.notifyDataSetChanged();

                showToast(R.string.fav_channel_success);
            }
        } else if (requestCode == 122 && resultCode == Activity.RESULT_OK) { //对讲
            // Talk starts only once RECORD_AUDIO is granted. Close, finish and deny do nothing.
            // data is final so the callback can read "talkId".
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

                            // While already talking, the session is switched to the new device
                            // instead of starting a second one.
                            if (mIsTalking) {
                                TalkModule.instance().stopAndStartTalk(dev, -1);
                            } else {
                                IN_StartTalkParam param = new IN_StartTalkParam();
                                param.mCallStateCallBack = null;
                                // Index -1 together with mTalkWithChannel false requests a
                                // device-level talk, not a channel talk.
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
            if(data != null) {
                // The key here is "channelID", unlike "channelId" in the request 120 branch. Only
                // result code 20 changes anything.
                int channelId = data.getIntExtra("channelID", -1);
                if(resultCode == 20) {
                    mMenuPrivate.setBackground(getResources().getDrawable(R.drawable.livepreview_softkey_open_h));
                    mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);
                    setPrivateBtnEnable(false);
                }
            }

        } else if(requestCode == 154) { //关闭视频
            // Only result code 200 is handled. "isOpen" decides between the private-on and
            // private-off menu states.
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
                            // The login handle and the camera are both looked up from the selected
                            // window. The dev != null check guards only the device, not the camera
                            // cast.
                            INetSDK.MakeKeyFrame(loginHandle.handle, mCamera.channel, 0);
                            LoginManager.instance().release(String.valueOf(dev.getId()));
                        }

                        //录像开始不足一秒时不停止录像
                        if(mPlayWindow.getFlag(selectWindow, "startTime") != null) {
                            // The early return also leaves the record icons in their recording
                            // state, because recording keeps running.
                            long startRecordTime = (Long) mPlayWindow.getFlag(selectWindow, "startTime");
                            long nowTime = System.currentTimeMillis();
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPlayWindow.resetDrag();
        removeControlView();
        clearCloudView();
        dismissAllPop();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsPortrait = false;
            // Landscape forces the left main menu closed and stores that state.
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

        // The fisheye and cloud selections are restored from the mode flags, so both the portrait
        // and landscape icons match after rotation.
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
            // In portrait, cloud mode reopens the second cloud panel. In landscape it slides in
            // the horizontal cloud layout instead.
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

        mMenuColor.setSelected(false);
    }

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

    @Override
    public void onDestroy() {
        // Set first so handler runnables posted by checkPush and checkAlarmBoxPush skip playing
        // once the fragment is gone.
        mIsDestroy = true;
        dismissAllPop();
        LogHelper.d("LivePreviewFragment", this.toString() + ":onDestroy", null);
        // Listeners are detached before the preview manager closes everything, so callbacks do not
        // reach a fragment being torn down.
        clearAllListeners();
        mPreviewManager.stopAudio();
        mPreviewManager.saveAndcloseAll();
        mPreviewManager.unInit();
        // Undoes the keep-screen-on flag set in initData.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The static instance is cleared so it does not hold a destroyed fragment.
        instance = null;
        System.gc();
        super.onDestroy();
    }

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
        // Uses the same condition as doPlayEvent, so the main activity is unregistered only when
        // this fragment registered itself there.
        if (!mIsAlarmBox && !mIsAlarmBoxPushEvent)
            CCTVMainActivity.instance.setFlagment(null);
    }

    /**
     * Must run before doPlayEvent, which uses mPreviewManager.
     */
    private void initData() {
        mActivity = getActivity();
        mPreviewManager = new LivePreviewManager();// 初始化实例
        mPreviewManager.setCallBack(this);

        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SharedPreferences preferences = mActivity.getSharedPreferences("dss_config", 0);
        mCaptureMode = preferences.getInt("captureMode", 0);
        mPTZStep = preferences.getInt("ptz", 5);
        mGuidConfig = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
        mGuidEditor = mGuidConfig.edit();

        // Stored index i becomes (i + 1) * 5 seconds, so 0 gives 5 and 11 gives 60. A missing key
        // reads as 5 (30 s), and any stored value outside 0..11 falls back to 15 s.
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

        MusicTool tool = new MusicTool(mActivity);
        tool.SetRes(0, R.raw.capture);
        mPreviewManager.setCaptureMusicTool(tool);

        Display disp = mActivity.getWindowManager().getDefaultDisplay();
        // A square display counts as portrait.
        mIsPortrait = disp.getWidth() <= disp.getHeight();

        mHideHorMenuAnimation =
                AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_top_to_bottom);
        mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_to_top);

        getResources().getDimensionPixelOffset(R.dimen.control_view_height);
        mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

        mGroupList.addAll(GroupManager.instance().getAllGroups());
    }

    /**
     * Without arguments the fragment always registers with the main activity. Alarm-box previews
     * do not register and use the "alarmbox/" key path instead.
     */
    private void doPlayEvent() {
        Bundle bundle = getArguments(); // 需要播放的设备信息
        if (bundle != null) {
            mIsAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
            mIsAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);

            if (!mIsAlarmBox && !mIsAlarmBoxPushEvent)
                CCTVMainActivity.instance.setFlagment(this);
            else {
                mPreviewManager.setKeyPath("alarmbox/");
            }

            checkFastPreview(bundle);
            checkPush(bundle);
            checkAlarmBox(bundle);
            checkAlarmBoxPush(bundle);

        } else {
            CCTVMainActivity.instance.setFlagment(this);
        }
    }

    /**
     * Nothing happens for a missing or empty "gIds" list. Work is posted to mHandler so it runs
     * after the current setup finishes.
     */
    private void checkFastPreview(final Bundle bundle) {
        final ArrayList<Integer> channelIds = bundle.getIntegerArrayList("gIds");
        if (channelIds == null || channelIds.isEmpty()) {
            return;
        }

        String value = bundle.getString("sourceResult");
        // After adding a device, only the first channel goes through the private-status task.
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
                    // Each channel is checked on its own. Any error code or private flag keeps the
                    // channel from playing.
                    for(int channelId : channelIds) {
                        LivePreviewManager.PrivateInfo state = mPreviewManager.canPullFlow(channelId);
                        if(state.errorCode != 0 || state.IsPrivate) {
                            notPermit.add(channelId);
                        } else {
                            canWatch.add(channelId);
                        }
                    }

                    // Nothing plays when every channel is refused.
                    if(canWatch.size() >= 1) {
                        mPreviewManager.playChannels(canWatch);
                    }
                }
            });
        }
    }

    private void checkPush(Bundle bundle) {
        mIsPushEvent = bundle.getBoolean("isPushEvent", false);
        if (mIsPushEvent) { // 是否是推送消息打开的直播预览
            mPushMsg = bundle.getString("msg");
            // A missing pushType defaults to 2. Only 3 marks a VTO push.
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

    private void checkAlarmBoxPush(final Bundle bundle) {
        // When "ChannelID" is absent, the channel read below defaults to 0.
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
        // The push message is split on "::": field 1 is the device id, field 2 the channel number
        // and field 3 the alarm type. At least four fields are required, and ten when the VTO
        // branch below reads fields 8 and 9.
        String[] seq = mPushMsg.split("::");
        String deviceId = seq[1];
        String channelNum = seq[2];
        String type = seq[3];
        // 报警通道号超出设备通道数时取最后一个通道
        if (type.equals("AlarmLocal")) {
            Device alarmDev = DeviceManager.instance().getDeviceByID(Integer.parseInt(deviceId));
            // Channel numbers count from zero, so the last valid one is count - 1. For example, a
            // device with 4 channels and an alarm on channel 6 plays channel 3.
            if (alarmDev.getChannelCount() - 1 < Integer.valueOf(channelNum)) {
                channelNum = "" + (alarmDev.getChannelCount() - 1);
            }
        }
        if (isShowVTOFun()) {
            // The literal text "NULL" in field 8 means there is no call target.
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
        if (channel == null) {
            String str = mActivity.getString(R.string.push_chn_not_exist);
            // Code 103 reports that the pushed channel does not exist, in the selected window.
            postHandle(mPlayWindow.getSelectedWindowIndex(), str, 103);
        } else {
            int channelId = channel.getId();

            mPreviewManager.playChannel(mCurrentIndex, channelId);
        }
    }

}
