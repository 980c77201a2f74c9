/*
 * Shows an incoming door-call screen: the "msg" extra is looked up as a DoorMessageBean, whose
 * device id resolves the DoorDevice whose name is shown, and a ring sound starts 200 ms later. A
 * Timer ticks every second and, once the counter passes 30, posts message 0 to mHandler, which
 * cancels the timer and finishes. Answer forwards the original extras to MainActivity with source
 * 9, and hang up cancels the timer and finishes. onNewIntent stops the current timer and sound and
 * runs the same setup again for the new intent.
 */
package com.mm.android.direct.door;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.Timer;
import java.util.TimerTask;

public class DoorCallActivity extends BaseActivity implements View.OnClickListener{
	
	private Timer mTimer ;
	/**
	 * Counts timer ticks and is reset to 0 whenever the timer is cancelled.
	 */
	private int mIndex = 0;
	private TimerTask mTimerTask;
	private DoorDevice mDevice;
	private MusicTool mMusicTool;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.door_call_layout);
	    
	    initData();
	    
	    // No "msg" extra or no matching device ends the screen; with no extra, initData returns
	    // before creating mMusicTool.
	    if (null == mDevice) {
	    	finish();
	    	return;
	    }
	    
	    getViewElement();
	    
	    mTimer = new Timer();
	    mTimerTask = new Task();
	    // First tick at 0 s makes mIndex 1; the tick at 30 s makes it 31; the tick at 31 s sees 31
	    // > 30 and posts the timeout.
	    mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	    
	    mHandler.postDelayed(new Runnable() {
			public void run() {
				mMusicTool.playSound(0, 4);
			}
		},200);
	    
    }
	
	@Override
	protected void onResume() {
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "DOOR"); 
		
	    super.onResume();
    }

	private class Task extends TimerTask {
		@Override
        public void run() {
			// Runs on the Timer's thread, so it only posts to mHandler, which finishes the
			// activity on the main thread.
			if (mIndex > 30) {
				Message msg = mHandler.obtainMessage(0);
				mHandler.sendMessage(msg);
			} else {
				mIndex++;
			}
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // A cancelled Timer cannot be reused, so a fresh Timer and Task are created further down.
	    if (null != mTimer) {
	    	mTimer.cancel();
	    	mIndex = 0;
	    }
	    
	    // Stops the old ring; initData then builds a new MusicTool for the new intent.
	    if(null != mMusicTool){
	    	mMusicTool.stopSound(0);
	    	mMusicTool = null;
	    }
	    
	    setIntent(intent);
	    initData();
	    if (null == mDevice){
	    	finish();
	    	return;
	    }
	    getViewElement();
	    
	    mTimer = new Timer();
	    mTimerTask = new Task();
	    mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
	    
	    mHandler.postDelayed(new Runnable() {
			public void run() {
				mMusicTool.playSound(0, 4);
			}
		},200);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed ring and any queued timeout message, so neither runs after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (null != mTimer) {
	    	mTimer.cancel();
	    	mIndex = 0;
	    }
		
		if(null != mMusicTool){
			// stopSound runs on a separate thread so onDestroy does not wait for it.
			Thread stopSoundT=new Thread(new  Runnable() {
				
				@Override
				public void run() {
					mMusicTool.stopSound(0);
					mMusicTool=null;
				}
			});
			stopSoundT.start();
		}
	    
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Later ticks can queue more timeout messages; after finish, onDestroy removes
				// them.
				if (null == mTimer) {
					return;
				}
				mTimer.cancel();
				finish();
				break;
			}
		}
	};

	private void initData() {
		final String info = getIntent().getStringExtra("msg");
		if (null == info) {
			mDevice = null;
			return;
		}
		DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(info);
		mDevice = (DoorDevice) DeviceManager.instance().getDeviceByID(bean.mDeviceId);
	    mMusicTool=new MusicTool(this);
	    mMusicTool.SetRes(0, R.raw.c);
	}
	
	private void getViewElement() {
		TextView tvName = (TextView) findViewById(R.id.device_name);
        ImageView btnAnswer = (ImageView) findViewById(R.id.answer);
        ImageView btnHangup = (ImageView) findViewById(R.id.hang_up);
        
        tvName.setText(mDevice.getDeviceName());
        btnAnswer.setOnClickListener(this);
        btnHangup.setOnClickListener(this);
	}
	
	private void onHangUpClick() {
		if (null != mTimer) { 
	    	mTimer.cancel();
	    	mIndex = 0;
	    	finish();
	    }
	}
	
	private void onAnswerClick() {
		Intent intent = new Intent();
		// Copies every launch extra, including "msg", and adds source 9. NEW_TASK together with
		// CLEAR_TOP brings an existing MainActivity to the top and clears the activities above it.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("source", 9);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hang_up:
			onHangUpClick();
			break;
		case R.id.answer:
			onAnswerClick();
			break;
		default:
			break;
		}
    }
	
}
