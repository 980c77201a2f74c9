package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.company.NetSDK.AV_CFG_VideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.Time;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.buss.color.ColorModule;
import com.mm.buss.motiondetect.GetAndSetMotionDetectTask;
import com.mm.buss.talk.TalkModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.uc.PlayWindow;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements View.OnClickListener,
        PreviewCallback, ColorModule.ColorCallBack, TalkModule.TalkCallBack,
        CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack, FavoriteListAdapter.PlayGroupCallBack, GetAndSetMotionDetectTask.OnGetAndSetMotionDetectResultListener, IndicatorLightTask.OnIndicatorLightCallback,GetPrivateStatusTask.GetPrivateStatusResult,CloseOpenPrivateTask.OnCloseOpenPrivateResult {
    public static LivePreviewFragment instance;
    private PlayWindow mPlayWindow;

    private PopupWindow mStreamSettingView;

    private Color_module[] mColors = new Color_module[256];

    private RelativeLayout mWidthScreenMenu;

    private LinearLayout mWidthMenu;
    private ImageView mMenuSnap;
    private ImageView mMenuRecord;
    private ImageView mMenuPrivate;

    private ImageView mMenuHorCapture;
    private ImageView mMenuHorRecord;
    private ImageView mMenuTalk;
    private ImageView mHomeDetect;
    private boolean mIsPortrait = true;

    private boolean mbHideHorMenu = false;

    private int mPTZStep = 5;

    private Handler mHandler;
    private int mShowSecond = 0; // 用来记录当前时间，当这个时间超过5时隐藏菜单
    private Animation mHideHorMenuAnimation;

    private LivePreviewManager mPreviewManager;


    private Activity mActivity;

    /**
     * Privacy mode turns snapshot and record on and off in both the portrait and landscape menus.
     * The alpha gives the disabled look.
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

    @Override
    public void onCloseOpenPrivateCallback(int returnValue, boolean isOpen) {
        // Results that arrive after the activity is gone or finishing are dropped, so resources
        // and views are not touched.
        if((getActivity() == null) || getActivity().isFinishing()){
            return;
        }
        hindProgressDialog();
        // Zero means success. isOpen true means privacy is now on, so capture and record are
        // disabled. Any other value is shown as an error text.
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

    int alphaUnEnable;
    int alphaEnable;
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
     * Refreshes the motion-detect and talk button images for one channel. The stored motion-detect
     * flag is read off the UI thread.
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
            // The flag is read by the device id that belongs to this channel, together with the
            // channel itself.
            isPushOpen = new MotionStorageManager(getContext()).getMotionDetect(DeviceManager.instance().getDeviceByChannelID(channelID).getId(), channelID);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // The same detach guard applies here because the task can finish after the fragment
            // has left its activity.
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

    private class HideHorMenuThread extends Thread {
        @Override
        public void run() {
            // The loop runs only while mbHideHorMenu stays true and only clearing that flag ends
            // it; an interrupted sleep is logged and the loop goes on.
            while (mbHideHorMenu) {
                mShowSecond += 1;
                try {
                    HideHorMenuThread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This is an exact match, so the menu hides once when the count reaches 5. Later
                // seconds keep counting past 5 without hiding again until mShowSecond is set back.
                if (mShowSecond == 5) {
                    // This runs on a background thread, so the view change is posted through
                    // mHandler to run on the thread that owns the views.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the landscape menu auto-hides; in portrait the tick passes with
                            // no effect.
                            if (!mIsPortrait) {
                                mWidthScreenMenu.setVisibility(View.GONE);
                                mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);

                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Moves a color value by a fixed step of 10 and clamps it to 0..100. For example, 95 plus 10
     * gives 100 and 3 minus 10 gives 0.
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


    private enum MenuMode {
        NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
    }

    public enum WindowMode {
        CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
    }

    private class CloudClickListener implements View.OnTouchListener {
        private int mCommand;
        private Thread mPTZThread;

        public CloudClickListener(int command) {
            mCommand = command;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int winIdx = mPlayWindow.getSelectedWindowIndex();
            // Masking with ACTION_MASK drops the pointer index bits, so multi-touch actions match
            // the plain action cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    LogHelper.d("cloud", "ACTION_DOWN",null);
                    // A press starts the PTZ command on the window that is selected at that
                    // moment. The final false argument marks a start.
                    mPreviewManager.onPTZControl(winIdx, mCommand, (byte) 0, (byte) mPTZStep, false);

                    break;
                // Release, cancel and outside all send the same command with true, so a started
                // movement is also stopped when the gesture is cancelled.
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

            // Returning false does not consume the event, so the view's own touch handling still
            // runs.
            return false;
        }
    }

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

            // Window indices index straight into mColors, which has 256 slots. A window with no
            // color module is ignored.
            if (mColors[index] == null) {
                return;
            }
            // Colors are changed only on a window whose stream is playing.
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
                // Reset returns here, so setColorConfig below is never called for type 8.
                case 8:
                    mColors[index].resert();
                    return;
                default:
                    break;
            }
            // This applies the value adjusted above. An unknown type still reaches this call with
            // nothing changed.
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

        @Override
        public void onClick(View v) {
            // The view's tag must already hold a Boolean; a missing tag fails on this cast. True
            // means the view is already in the play window's parent, which keeps it from being
            // added twice.
            if (!(boolean)cloudContralView.getTag()) {
                int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
                // The control is pinned bottom-right above the bottom bar. In portrait that bar is
                // the text strip of TEXTHEIGHT; in landscape it is the wide menu, so it must be
                // laid out before its height is read.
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
            // New touch listeners replace the old ones on each click, so one shared control view
            // can serve whichever PTZ pair was chosen last.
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
            // This uses the same Boolean-tag rule as the PTZ control: the tag must be set
            // beforehand, and the view is added only once.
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
            // Unlike the PTZ control, this view is made visible again on every click.
            colorContralView.setVisibility(View.VISIBLE);

            // The plus and minus buttons are rebound to the chosen color type, 4 to 7, each time
            // the control is shown.
            child_plus.setOnClickListener(new ColorClickListener(controlType, true));
            child_plus.setBackgroundResource(upResource);
            child_minus.setOnClickListener(new ColorClickListener(controlType, false));
            child_minus.setBackgroundResource(downResource);
        }
    }

    // 码流配置
    class GetStreamCnfigListener implements View.OnClickListener {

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
            // deviceID is parsed as a decimal int, and a non-numeric value throws here.
            int id = Integer.valueOf(camera.getLoginParam().deviceID);
            int channel = camera.getChannel();
            Device device = DeviceManager.instance().getDeviceByID(id);
            // The popup is shown only for a known device with a channel of 0 or more.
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
            // The encode info is requested before the popup is shown. Results then arrive through
            // the callback set above.
            mFreamSettingView.getEncodeInfo();

            mStreamSettingView.showAtLocation(mPlayWindow, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    0);
            mStreamSettingView.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The callback is cleared on dismiss, so results that come after the popup
                    // closes show no toast.
                    mFreamSettingView.setCallback(null);
                }
            });
        }
    }

    class ChangeStreamRateListener implements View.OnClickListener {
        private int subType;

        public ChangeStreamRateListener(int subtype) {
            this.subType = subtype;
        }

        @Override
        public void onClick(View v) {
            final int index = mPlayWindow.getSelectedWindowIndex();

            // Nothing happens unless a preview is playing.
            if (!mPreviewManager.isPlaying()) {
                return;
            }

            // When nothing is recording, the stream type changes at once with no prompt.
            if (!mPreviewManager.isRecording()) {
                changeStreamType(index, subType, v);
                return;
            }

            DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow
                    .getCamera(index);
            if (camera == null) {
                return;
            }

            // Picking the stream type already in use does nothing, so no recording is stopped for
            // it.
            if (camera.getStreamType() == subType) {
                return;
            }

            // While recording, the switch needs confirmation. Recording on this window is stopped
            // first, then the stream type is changed. Cancel leaves both as they are.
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
