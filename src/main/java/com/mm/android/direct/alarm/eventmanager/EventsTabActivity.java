/*
 * Shows one pushed alarm event in a single fragment container. The intent's "DeviceType" extra
 * chooses between two layouts: a tabbed screen (live preview, recorded video, recorded pictures)
 * or a door preview with a plain title. The intent extras are kept in mBunlde and handed to every
 * fragment, and each tab switch writes more keys into that same object, so keys set for one tab
 * remain for the next. Before a playback tab opens, parseBundle adds channel details and a time
 * window around the alarm, sized by getPeriodTime from the "pushTime" preference. Leaving by the
 * back button or the back key sets result code 100.
 */
package com.mm.android.direct.alarm.eventmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Messages;
import com.mm.logic.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventsTabActivity extends FragmentActivity {

	private RelativeLayout titleLayout;
	private TextView titleContent;
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button liveTag;

	/**
	 * A value of 0 selects the tabbed live layout; any other value selects the door preview.
	 */
	private int mDeviceType;
	/**
	 * The intent extras object, shared by all fragments; show methods and parseBundle add keys to
	 * it in place, so it grows with each tab switch.
	 */
	private Bundle mBunlde;
	private int pushType;
	private String pushMsg;
	private boolean isRequest;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.events_watch);
		// Runs before initTitle and the show calls, because both read mDeviceType and the show
		// methods write into mBunlde.
		initData();
		initTitle();
		if(mDeviceType == 0) {
			showLiveFragment();
		} else {
			showDoorLiveFragment();
		}
	}

	
	private void initData() {
		mBunlde = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an intent without "DeviceType" gets the
		// tabbed live layout.
		mDeviceType = mBunlde.getInt("DeviceType");
	}
	
	private void initTitle() {
		titleLayout = (RelativeLayout) findViewById(R.id.push_top);
		titleContent = (TextView) findViewById(R.id.tabs_title_center);
		back = (Button) findViewById(R.id.title_back);
		back.setBackgroundResource(R.drawable.title_btn_back);
		videoTag = (Button) findViewById(R.id.tag_video);
		photoTag = (Button) findViewById(R.id.tag_photo);
		liveTag = (Button) findViewById(R.id.tag_live);

		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		liveTag.setOnClickListener(onClickListener);

		// Only the tabbed layout shows the three tab buttons; the door layout shows the centred
		// title instead.
		if(mDeviceType == 0) {
			videoTag.setVisibility(View.VISIBLE);
			photoTag.setVisibility(View.VISIBLE);
			liveTag.setVisibility(View.VISIBLE);
			titleContent.setVisibility(View.GONE);
		} else {
			videoTag.setVisibility(View.GONE);
			photoTag.setVisibility(View.GONE);
			liveTag.setVisibility(View.GONE);
			titleContent.setVisibility(View.VISIBLE);
		}
	}


	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (back == v) {
				// Result code 100 matches what onKeyDown reports, so the caller sees the same
				// result for both ways out.
				setResult(100);
				EventsTabActivity.this.finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
			} else if (videoTag == v) {

				showVideoFragment();
			} else if (photoTag == v) {

				showPhotoFragment();
			} else if (liveTag == v) {

				showLiveFragment();
			}
		}
	};

	private void showVideoFragment() {

		videoTag.setSelected(true);
		photoTag.setSelected(false);
		liveTag.setSelected(false);
		
		PlaybackFragment playbackFragment = new PlaybackFragment();
		// parseBundle edits and returns the same bundle, so this assignment keeps mBunlde pointing
		// at the now-enriched object.
		mBunlde = parseBundle(mBunlde);
		playbackFragment.setArguments(mBunlde);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, playbackFragment);
		// commitAllowingStateLoss lets a tab switch go through even after the state has been
		// saved, whereas the live paths use commit, which throws in that case.
		ft.commitAllowingStateLoss();
	}

	private void showPhotoFragment() {
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		liveTag.setSelected(false);
		PlaybackPictureFragment playbackPictureFragment = new PlaybackPictureFragment();
		
		mBunlde	= parseBundle(mBunlde);
		playbackPictureFragment.setArguments(mBunlde);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, playbackPictureFragment);
		ft.commitAllowingStateLoss();
	}

	private void showLiveFragment() {
		videoTag.setSelected(false);
		photoTag.setSelected(false);
		liveTag.setSelected(true);
		LivePreviewFragment preViewFragment = new LivePreviewFragment();
		// Set here because the live path skips parseBundle, which is where the playback tabs get
		// this flag.
		mBunlde.putBoolean("isAlarmBoxPushEvent", true);
		preViewFragment.setArguments(mBunlde);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, preViewFragment);
		ft.commit();
	}

	/**
	 * Leaves the tab buttons' selection alone, since initTitle hides them for non-zero device
	 * types.
	 */
	private void showDoorLiveFragment() {
		DoorPreviewFragment preViewFragment = new DoorPreviewFragment();
		mBunlde.putBoolean("isAlarmBoxPushEvent", true);
		preViewFragment.setArguments(mBunlde);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_content, preViewFragment);
		ft.commit();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The title bar is hidden in landscape and shown again in any other orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("alarmbox", "pushTabActivity onKeyDown");
		// Same exit as the back button but without the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(100);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the "Message" event and "ChannelID" extra and looks up the channel. It then writes
	 * channel and device keys plus a playback window. The window is the start date (year, month,
	 * day) and the start and end clock times. For example, an alarm at 10:00:00 with pushTime 1
	 * gives 30 s, so start 09:59:45 and end 10:00:30. The end has no date keys of its own, so it
	 * shares the start's day.
	 */
	private Bundle parseBundle( Bundle bundle){
		Messages parserEvent = (Messages) bundle.getSerializable("Message");
		
		String deviceName = parserEvent.getDeviceName();
		String alarmTime = parserEvent.getAlarmTime();

		int channelID = bundle.getInt("ChannelID");

		Channel channel = ChannelManager.instance().getChannelByID(
				channelID);
		bundle.putInt("channelId", channelID);
		bundle.putInt("channelNum", channel.getNum());
		bundle.putString("channelName", channel.getName());
		bundle.putString("deviceName", deviceName);
		bundle.putBoolean("isAlarmBoxPushEvent", true);

		int periodTime = getPeriodTime();
		
		// Locale.US fixes how the digits in the alarm time text are parsed, whatever the device
		// locale is.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date alarmDate = null;
		try {
			alarmDate = simpleDate.parse(alarmTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		Date startDate = TimeUtils.addDate(alarmDate, Calendar.SECOND, -15);
		Date endDate = TimeUtils.addDate(alarmDate, Calendar.SECOND, periodTime);

		Calendar startCalendar = TimeUtils.Date2Calendar(startDate);
		Calendar endCalendar = TimeUtils.Date2Calendar(endDate);
		bundle.putInt("year", startCalendar.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so adding 1 stores months as 1 to 12.
		bundle.putInt("month", startCalendar.get(Calendar.MONTH) + 1);
		bundle.putInt("day", startCalendar.get(Calendar.DAY_OF_MONTH));
		bundle.putInt("startHour", startCalendar.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("startMinute", startCalendar.get(Calendar.MINUTE));
		bundle.putInt("startSecond", startCalendar.get(Calendar.SECOND));
		bundle.putInt("endHour", endCalendar.get(Calendar.HOUR_OF_DAY));
		bundle.putInt("endMinute", endCalendar.get(Calendar.MINUTE));
		bundle.putInt("endSecond", endCalendar.get(Calendar.SECOND));
		return bundle;	
	}
	
	/**
	 * Maps the stored "pushTime" index in "dss_config" to seconds after the alarm: 0→15, 1→30,
	 * 2→60, 3→120, 4→300. A missing key reads as 1 and gives 30; any other index falls back to 15.
	 */
	private int getPeriodTime() {
		SharedPreferences sharedPreferences = getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		int time = sharedPreferences.getInt("pushTime", 1);
		switch (time) {
		case 0:
			return 15;
		case 1:
			return 30;
		case 2:
			return 60;
		case 3:
			return 120;
		case 4:
			return 300;
		default:
			return 15;
		}
	}

}
