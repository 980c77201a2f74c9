/*
 * Plays one local recording in a single play-window cell, with a seek bar, start and end time
 * labels, a time popup that follows the thumb while dragging, and play/pause, slow and snapshot
 * buttons. onCreate builds a FilePlayManager under the "door/" key path and registers it as the
 * PlayWindow's window and player listener. It then starts the file named by the "fileName" extra,
 * or else the intent's data URI. Play results come back as messages 102 (success) or 103 (failure)
 * on mHandler, which pass them to the manager and update the button or the seek bar. Progress and
 * seeking do nothing until onFileTime has supplied the file's begin and end times. exit() and
 * onDestroy share mReleased so the manager is released once.
 */
package com.mm.android.direct.door.localfile;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.android.direct.gdmssphone.DVRSeekBar;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localfile.FilePlayCallback;
import com.mm.android.direct.localfile.FilePlayManager;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.progressbar.timebar.ClipRect;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

public class DoorFilePlayBackActivity extends BaseActivity implements View.OnClickListener,FilePlayCallback,DVRSeekBar.OnDVRSeekBarChangeListener{
    public static final int TOOLBAR_EPTZ_INDEX = 0;
    private PlayWindow mPlayWindow;
    private RelativeLayout mTitleLayout;
    private RelativeLayout mRootView;
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private DVRSeekBar mSeekBar;
    private ImageView mPlayPauseView;
    private ImageView mFlowView;
    private ImageView mMenuCamera;
    /**
     * Passed unchanged to the manager's capture call; nothing here changes it.
     */
    private int mCaptureMode = 0;
    private PopupWindow mPopupWindow;
    private TextView mPopTimeText;
    /**
     * Popup Y in screen pixels, computed in onStartTrackingTouch and reused by onProgressChanged
     * so the popup only moves sideways.
     */
    private int mPopWindowY = 0;
    /**
     * Zero means the drawable sizes have not been read yet; the first drag reads them once.
     */
    private int mPopWidth = 0;
    /**
     * Starts at 40 and is replaced on the first drag with half the intrinsic width of the popup
     * background drawable.
     */
    private int mThumbWidth = 40;
    /**
     * Screen position of the seek bar: [0] is left and [1] is top, filled by getLocationOnScreen.
     */
    private int[] mLocation = new int[2];
    /**
     * True while the user drags the seek bar; onPlayerTime then skips progress updates so the
     * thumb is not pulled away from the finger.
     */
    private boolean mIsTouchSeekBar = false;
    private String mFilePath;
    /**
     * Null until onFileTime runs; every seek-bar callback and onPlayerTime returns early while it
     * is null.
     */
    private Time mBegineTime;
    private Time mEndTime;
    private FilePlayManager mManager;
    private String mToolBarText;
    private String mToolBarDeviceName;
    /**
     * Set by exit(), so onDestroy does not stop the window or call unInit a second time.
     */
    private boolean mReleased = false;
    /**
     * Created without a Looper, so it runs on the thread that constructs the activity. Message 102
     * means play success and 103 means failure; arg1 is the window index and obj is the name or
     * the error text.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            // Drops results that arrive after exit() has called finish(), so the manager is not
            // used after unInit.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 102:
                {
                    int index =msg.arg1;
                    String deviceName =(String)msg.obj;
                    mManager.playSuccess(index, deviceName);
                    updatePlayBtn(index);
                    mToolBarDeviceName =deviceName;
                }
                    break;
                case 103:
                {
                    int index =msg.arg1;
                    String error =(String)msg.obj;
                    mManager.playFaild(index, error);
                    clearSeekBar();
                    mToolBarDeviceName =error;
                }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        };
    };
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// This static flag is shared by every PlayWindow, and it is set before super.onCreate and
    	// before the layout is inflated.
    	PlayWindow.isDoorMode = false;
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        UIUtility.checkInit(this);
        setContentView(R.layout.door_file_playback);
    	// The order matters: initPlayWindow needs mManager from initData, and startPlay needs the
    	// configured play window.
    	initData();
        initViewElement();
        startPlay();
	}

    @Override
    protected void onDestroy() {
        // exit() already stopped the window and released the manager, so this branch only runs
        // when the activity is destroyed some other way.
        if (!mReleased) {
            if (mPlayWindow != null) {
                mPlayWindow.stop(0);
            }
            mManager.unInit();
            mReleased = true;
        }
        if(mSeekBar!=null){
            mSeekBar.unInit();
            mSeekBar=null;
        }
        if (mPlayWindow!=null) {
            mPlayWindow.setWindowListener(null);
        }
        super.onDestroy();
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {  
            exit();
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }  
    
    private void initData() {
        mManager =new FilePlayManager();
        // Uses the same "door/" sub-path that the door file fragments return from getFilePath.
        mManager.setKeyPath("door/");
        mManager.setCallBack(this);

        MusicTool tool = new MusicTool(this);
        tool.SetRes(0 , R.raw.capture);
        mManager.setCaptureMusicTool(tool);
        // May be null; startPlay then falls back to the intent's data URI.
        mFilePath = getIntent().getStringExtra("fileName");
        mToolBarText =getIntent().getStringExtra("name");
    }

    private void initViewElement(){
        initTitle();
        initPlayWindow();
        initMenu();
        initControlPanel();
        setPlayWindowLayout();
        setConfiguration();
    }
    
    private void initTitle(){
        mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);
        mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
        mTitleLayout.setVisibility(View.VISIBLE);
        ImageView backView = (ImageView) findViewById(R.id.title_left_image);
        backView.setBackgroundResource(R.drawable.title_btn_back);
        backView.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_center);
        final String [] type = getResources().getStringArray(R.array.push_display_type);
        title.setText(type[0]);
    }

    private void initPlayWindow(){
        mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
        mPlayWindow.init(1, 1, 0);
        mPlayWindow.setWindowListener(mManager);
        mPlayWindow.setPlayerEventListener(mManager);
        mPlayWindow.setCellSelected(0);
        mPlayWindow.setUIControlMode(0, 1);
        mPlayWindow.hideToolbarBitRateText(0);
        mManager.setPlayWindow(mPlayWindow);
        mManager.setType(1);
    }
    
    private void initMenu(){
        mMenuCamera = (ImageView) findViewById(R.id.menu_capture);
        mMenuCamera.setOnClickListener(this);
    }
    
    private void initControlPanel(){
        mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
        mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);
        mPlayPauseView = (ImageView) findViewById(R.id.menu_play);
        mPlayPauseView.setOnClickListener(this);
        mFlowView = (ImageView) findViewById(R.id.menu_slow);
        mFlowView.setOnClickListener(this);
        mPopTimeText =new TextView(getApplicationContext());
        mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
        mPopTimeText.setGravity(Gravity.CENTER);
        mPopTimeText.setPadding(0, 0, 0,20);
        mPopTimeText.setText("00:00:00");
        mPopTimeText.setTextColor(Color.WHITE);
        // The popup holds only the time label; it is shown on drag start, moved on each progress
        // change and dismissed on drag end.
        mPopupWindow = new PopupWindow(mPopTimeText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
    }
    
    private void setConfiguration() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setPlayWindowLayout();
    }
    
    private void setPlayWindowLayout(){
        Display display = getWindowManager().getDefaultDisplay();                                   
        int width = display.getWidth();
        int height = display.getHeight();
        int sub = 0;
        // Small screens lose 60 px of height. For example, 320x480 gives sub 60 and a 320x260
        // window, while 720x1280 gives a 720x720 window.
        if(width < 480 && height < 800 ||  width < 800 && height < 480){
            sub = 60;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                width - sub);
        mPlayWindow.setLayoutParams(params);
    }
    
    protected void startPlay() {
        // Stays -1 when the URI path is not a .dav file, so that case also posts failure 103 with
        // the error text for -1, after the toast.
        int playRet =-1;
        // Window index for the result message; this screen has only one cell, index 0.
        int p =0;
        if (mFilePath != null) {
            playRet = mManager.playFile(mFilePath);
        } else {
            Uri uri = getIntent().getData();
            String path = uri.getPath();
            String type = ".dav";
            if (path.endsWith(type)) {
                // Toolbar text is the file name with no folder and no extension; for example,
                // "/sdcard/a/clip.dav" gives "clip".
                mToolBarText =path.substring(path.lastIndexOf("/") + 1,
                        path.lastIndexOf("."));
                playRet = mManager.playFile(path);
            } else {
                Toast toastInitFailed = Toast.makeText(DoorFilePlayBackActivity.this, R.string.davplayer_notice, Toast.LENGTH_LONG);
                toastInitFailed.setGravity(Gravity.CENTER, 0, 0);
                toastInitFailed.show();
            }
        }
        mToolBarText =mToolBarText ==null?"":mToolBarText;
        // 1 is the only success code; any other value is turned into an error string by
        // ErrorHelper.
        if (playRet ==1) {
            postHandle(p, mToolBarText, 102);
        } else {
            postHandle(p, ErrorHelper.getError(playRet, this), 103);
        }
    }
    
    private void updatePlayBtn(int index){
        // Player status 0 shows the door stop drawable and any other status shows the play
        // drawable; updatePlayBtnAsync uses the same mapping.
        if(mPlayWindow.getPlayerStatus(index)==0){
            mPlayPauseView.setBackgroundResource(R.drawable.door_palyback_body_stop_h);
        }else{
            mPlayPauseView.setBackgroundResource(R.drawable.playback_play_s);
        }
    }
    
    private void updatePlayBtnAsync(final int status){
        // Maps statuses 1 to 4 to the play drawable; statuses outside 0 to 4 leave the button
        // unchanged.
        switch (status) {
        case 0:
            mPlayPauseView.setBackgroundResource(R.drawable.door_palyback_body_stop_h);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            mPlayPauseView.setBackgroundResource(R.drawable.playback_play_s);
            break;
        default:
            break;
        }
   }
    
    private void updateTime(final Time begineTime,final Time endTime) {
        long start = begineTime.toSeconds();
        long end = endTime.toSeconds();
        // Duration in seconds becomes the seek bar range; for example, begin 10:00:00 and end
        // 10:05:30 give a max of 330. setMax runs on the calling thread and the rest runs on the
        // UI thread.
        final long duration = end - start;
        final String sTime = begineTime.toShortString();
        final String eTime = endTime.toShortString();
        mSeekBar.setMax(duration);
        this.runOnUiThread(new Runnable() {
        
            @Override
            public void run() {
                mSeekBar.setDVR(false);
                mSeekBar.setProgress(0);
                mStartTimeView.setText(sTime);
                mEndTimeView.setText(eTime);
                mSeekBar.invalidate();
            }
        });
        
    }
    
    /**
     * Unlike clearSeekBar, this keeps the start and end labels, so a finished file still shows its
     * time span.
     */
    private void resetSeekBar() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mSeekBar.setProgress(0);
                mSeekBar.clear();
            }
        });
    }

    private void clearSeekBar() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                mSeekBar.clear();
                mStartTimeView.setText("00:00:00");
                mEndTimeView.setText("00:00:00");
                mSeekBar.invalidate();
            }
        });
    }

    private void updateProgress(final Time time){
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Offset from the file start in seconds; for example, 10:02:00 against a 10:00:00
                // begin gives 120. A single clip rect from 0 to that offset marks the played part.
                int currentTime = (int) (time.toSeconds() - mBegineTime.toSeconds());
                ArrayList<ClipRect> rects = new ArrayList<ClipRect>();
                ClipRect rect = new ClipRect(0, currentTime);
                rects.add(rect);
                mSeekBar.setClipRects(rects);
                mSeekBar.setProgress(currentTime);
            }
        });
    
    }
    
    private void exit(){
        // Stops cell 0 and releases the manager before finish(); mReleased then makes onDestroy
        // skip the same release.
        mPlayWindow.stop(0);
        if(mPlayWindow!=null){
            mPlayWindow.setWindowListener(null);
        }
        clearSeekBar();
        mManager.unInit();
        mReleased = true;
        finish();
    }

    private void postHandle(int index, String name, int what) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = index;
        msg.obj = name;
        // Even when called on the main thread, the result is handled on a later turn of the
        // message loop, not inline.
        mHandler.sendMessage(msg);
    }

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.title_left_image:
            exit();
            break;
        case R.id.menu_slow:
            mManager.setSpeedEX(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
            break;
        case R.id.menu_play:
            mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
            break;
        case R.id.menu_capture:
            // Repeated taps in quick succession are ignored so that one tap takes one snapshot.
            if (UIUtility.isFastDoubleClick()) {
                return;
            }
            mManager.capture(mCaptureMode,mPlayWindow.getSelectedWindowIndex());
            break;
        default:
            break;
        }
	}
	
	@Override
	public void onProgressChanged(DVRSeekBar seekBar, float x, float y) {
	   if(mBegineTime ==null){
	        return;
	    }
	   // x is relative to the seek bar, so the bar's screen left is added. With x=100, left=20,
	   // mThumbWidth=40 and mPopWidth=30, thumbX is 80 and the popup goes to 95.
	   int thumbX =(int)x+mLocation[0] - mThumbWidth;
	   long sec = (long) seekBar.getProgress();
	   long begine =mBegineTime.toSeconds();
	   // The label shows absolute file time: begin seconds plus the thumb's progress seconds.
	   String time = new Time(begine+sec).toShortString();
	   mPopTimeText.setText(time);
	   // -1 keeps the popup's current width and height
	   mPopupWindow.update(thumbX+mPopWidth/2, mPopWindowY, -1, -1);
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y) {
	    if(mBegineTime ==null){
	        return;
	    }
	    mIsTouchSeekBar = true;
	    // Drawable sizes are read lazily on the first drag and then kept; mPopWidth stays 0 until
	    // then.
	    if(mPopWidth==0){
            int id = R.drawable.playback_body_timebg_n;
            mThumbWidth = getResources().getDrawable(id).getIntrinsicWidth()/2;
            mPopWidth = getResources().getDrawable(R.drawable.thumb).getIntrinsicWidth();
	    }
        seekBar.getLocationOnScreen(mLocation);
        int thumbX =(int)x+mLocation[0] - mThumbWidth;
        // Places the popup above the bar: bar top minus 26 minus mPopWidth. For example, top 900
        // and mPopWidth 30 give 844.
        mPopWindowY = mLocation[1]-26 -mPopWidth;
        mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, thumbX+mPopWidth/2, mPopWindowY);
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar seekBar) {
	    if(mBegineTime ==null){
            return;
	    }
        // Seeks window 0 to the absolute time, begin plus progress. It then clears the drag flag
        // so onPlayerTime updates resume.
        long sec = (long) seekBar.getProgress();
        long t = mBegineTime.toSeconds();
        long seek = t+sec;
        mManager.seek(0, seek);
        mIsTouchSeekBar = false;
        mPopupWindow.dismiss();
	}
	
	@Override
    public void onPlayFinished(final int index) {
        // Skipped once the activity is finishing, because exit() has already released the manager.
        if (isFinishing()) {
            return;
        }
        resetSeekBar();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayWindow.hidePlayRander(0);
                // Resets the speed icon to 1.0, stops the toolbar flash, updates the button,
                // switches the cell to replay mode and restores the last toolbar text.
                mManager.upDateSpeedIcon(index, 2, 1.0f);
                mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
                updatePlayBtn(index);
                mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, 0, null);
                if(mToolBarDeviceName!=null){
                    mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(), mToolBarDeviceName);
                }
            }
        });
    }

    @Override
    public void onFileTime(int winIndex,Time begineTime,Time endTime) {
        // Once both times are stored, seeking, the drag popup and progress updates start working.
        mBegineTime =begineTime;
        mEndTime =endTime;
        updateTime(begineTime,endTime);
    }

    @Override
    public void onPlayerResult(int index, int result, int retCode) {
        FileCamera camera =(FileCamera)mPlayWindow.getCamera(index);
        // With no camera in the cell, the result is reported as a failure regardless of result and
        // retCode.
        if (camera ==null) {
            postHandle(index,ErrorHelper.getError(result, this), 103);
            return;
        }
        if (result ==1) {
            // A result of 1 with a nonzero retCode posts nothing, so neither the success path nor
            // the failure path runs.
            if (retCode ==0) {
                postHandle(index,mToolBarText, 102);
            }
        } else {
            postHandle(index, ErrorHelper.getError(result, this), 103);
        }
    }
    
    @Override
    public void onSnapResult(boolean success, int errorCode) {
        // Only failed snapshots produce feedback; a success shows nothing here.
        if (!success) {
            showToast(errorCode);
        }  
    }
    
    @Override
    public void onPlayStatusChanged(int windowId, int status) {
        updatePlayBtnAsync(status);
    }
        
    @Override
    public void onClearTimeBar(int currentTimeBarIndex) {
        clearSeekBar();
    }

    @Override
    public void onPlayerTime(int winIndex,Time time) {
        // Progress needs both file times, because the offset is measured from mBegineTime.
        if(mBegineTime ==null||mEndTime==null){
            return;
        }
        if (mIsTouchSeekBar) {
            return;
        }
        updateProgress(time);
    }
    
    /**
     * This and the callbacks below do nothing on this screen; onMoveWindowEnd always returns
     * false.
     */
    @Override
    public void notifyFishBtn(boolean visable) {
        
    }
    
    @Override
    public void onOpenDeviceList(int winIndex) {
        
    }

    @Override
    public void onSelectWinIndexChange(int currentSelectIndex, int oldSelectIndex) {
        
    }

    @Override
    public void onMoveWindowBegin(int currentIndex) {
        
    }

    @Override
    public boolean onMoveWindowEnd(int currentIndex, float x, float y) {
        return false;
    }

    @Override
    public void onMovingWindow(int currentIndex, float x, float y) {
        
    }


    @Override
    public void onWindowSelected(int winIndex) {
        
    }


    @Override
    public void onRecordStop(int winIndex,int errorCode) {
        
    }

    @Override
    public void onAudioChange(boolean isOpen) {
        
    }
    
    @Override
    public void onStreamPlayed(int streamIndex) {
        
    }
    
    @Override
    public void onStreamStartRequest(int streamIndex) {
       
    }
    
    @Override
    public void onRecordResult(int winIndex, boolean success, int errorCode) {
        
    }

    @Override
    public void onReflash(int winIndex) {
        
    }
    
    @Override
    public void onDisConnect(String deviceName, int winIndex, int code) {
        
    }
    
    @Override
    public void onQueryReordFaild(int winIndex, int errorCode) {
    }
    
    @Override
    public void onPageChange(int numPage, int curPage, int windowId) {
        
    }
}
