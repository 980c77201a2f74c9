/*
 * Hosts three tabs, recorded video, pictures and live view, for an event opened from a push
 * message, and picks the first tab from the intent's pushType. The msg text is split on "::" into
 * device name, device id, channel number, a fourth field compared with AlarmLocal, and the alarm
 * time. prasePushMsg turns these into fragment arguments that name the channel and set a playback
 * window from 15 seconds before the alarm to a configured period after it. While isRequest, set
 * through setRequest, is true, every show method returns at once. Landscape hides the title bar,
 * and restored instance state sends the user to the main activity.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playback.PlaybackFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.widget.Configure;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.logic.utility.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushEventsTabActivity extends FragmentActivity {
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button liveTag;
	private RelativeLayout titleLayout;

	/**
	 * Decides what the title Back button does: go back to the main activity's preview, or just
	 * return result 100.
	 */
	private boolean isFromPush = false;
	private String pushMsg;
	private int pushType;

	/**
	 * While true, tab switches do nothing, so the current fragment and button selection stay as
	 * they are.
	 */
	private boolean isRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.events_watch);
		initTitle();
		showFragmentByType();
	}

	private void showFragmentByType() {
		// Landscape at start also goes full screen; later rotations only toggle the title in
		// onConfigurationChanged.
		if (isLandscape()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleLayout.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		isFromPush = intent.getBooleanExtra("isFromPush", false);
		pushMsg = intent.getStringExtra("msg");
		if (pushMsg != null) {
			// A missing pushType counts as 2: 0 opens video, 1 opens pictures, and 2, 3 or any
			// other value opens the live tab.
			pushType = intent.getIntExtra("pushType", 2);
			switch (pushType) {
			case 0:
				showVideoFragment();
				break;
			case 1:
				showPhotoFragment();
				break;
			case 2:
				showLiveFragment();
				break;
			case 3:
				showLiveFragment();
				break;
			default:
				showLiveFragment();
				break;
			}
		} else {
			// With no message pushType stays 0 here and becomes 2 in showLiveFragment.
			showLiveFragment();
		}
	}

	private void initTitle() {
		titleLayout = (RelativeLayout) findViewById(R.id.push_top);
		back = (Button) findViewById(R.id.title_back);
		back.setBackgroundResource(R.drawable.title_btn_back);
		videoTag = (Button) findViewById(R.id.tag_video);
		photoTag = (Button) findViewById(R.id.tag_photo);
		liveTag = (Button) findViewById(R.id.tag_live);

		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		liveTag.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (back == v) {
				// CCTVMainActivity.instance is a static reference and must be set when this
				// activity was opened from a push.
				if (isFromPush) {
					CCTVMainActivity.instance.goPreviewFragment();
					PushEventsTabActivity.this.finish();
					PushEventsTabActivity.this
							.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
				} else {
					PushEventsTabActivity.this.setResult(100);
					PushEventsTabActivity.this.finish();
					PushEventsTabActivity.this
							.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
				}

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
		if (isRequest)
			return;
		videoTag.setSelected(true);
		photoTag.setSelected(false);
		liveTag.setSelected(false);
		PlaybackFragment videoFragment = new PlaybackFragment();
		// The video and picture tabs get the same arguments, parsed again from pushMsg on each
		// switch.
		videoFragment.setArguments(prasePushMsg(pushMsg));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes the previous tab's fragment, so each switch builds a new one.
		transaction.replace(R.id.fragment_content, videoFragment);
		transaction.commit();
	}

	private void showPhotoFragment() {
		if (isRequest)
			return;
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		liveTag.setSelected(false);
		PlaybackPictureFragment photoFragment = new PlaybackPictureFragment();
		photoFragment.setArguments(prasePushMsg(pushMsg));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, photoFragment);
		transaction.commit();
	}

	private void showLiveFragment() {
		if (isRequest)
			return;
		videoTag.setSelected(false);
		photoTag.setSelected(false);
		liveTag.setSelected(true);
		LivePreviewFragment livePreviewFragment = new LivePreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPushEvent", true);
		bundle.putString("msg", pushMsg);
		// Any type other than 3 is stored as 2, so after this call pushType is 2 or 3 for every
		// later live tab.
		if (pushType != 3) {
			pushType = 2;
		}
		bundle.putInt("pushType", pushType);
		livePreviewFragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, livePreviewFragment);
		transaction.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("fragement", "pushTabActivity onKeyDown");
		// Hardware Back always returns result 100, even when opened from a push, unlike the title
		// Back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PushEventsTabActivity.this.setResult(100);
			PushEventsTabActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * No message or fewer than five fields yields only channelId -1, isPushEvent and playbackType
	 * -1.
	 */
	private Bundle prasePushMsg(String pushMsg) {
		Bundle bundle = new Bundle();
		// For example "Cam::7::2::AlarmLocal::t" gives device id 7, channel index 2 and alarm time
		// "t".
		String[] datas = pushMsg == null ? new String[0] : pushMsg.split("::");
		if (datas.length < 5) {
			bundle.putInt("channelId", -1);
			bundle.putBoolean("isPushEvent", true);
			bundle.putInt("playbackType", -1);
			return bundle;
		}
		String deviceName = datas[0];
		String deviceId = datas[1];
		String channelNum = datas[2];
		String alarmTime = datas[4];
		Channel channel = null;
		String channelName = null;
		int channelId = -1;

		List<Channel> channels = null;
		int channelIndex = -1;
		// A bad device id leaves channels null and a bad channel number leaves the index at -1;
		// either way the lookup below is skipped.
		try {
			channels = ChannelManager.instance().getNormalChannelsByDid(Integer.parseInt(deviceId));
			channelIndex = Integer.parseInt(channelNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The index is a zero-based position among the device's normal channels.
		if (channels != null && channelIndex >= 0) {
			if (channels.size() > channelIndex) {
				channel = channels.get(channelIndex);
				if (channel != null) {
					channelId = channel.getId();
					channelName = channel.getName();
				}
			} else {
				// local alarm on a channel beyond the list: use the last channel
				if (datas[3].equals("AlarmLocal") && channels.size() - 1 < channelIndex) {
					channelNum = (channels.size() - 1) + "";
					channelIndex = channels.size() - 1;
				}
				if (channelIndex >= 0 && channelIndex < channels.size()) {
					channel = channels.get(channelIndex);
					if (channel != null) {
						channelId = channel.getId();
						channelName = channel.getName();
					}
				}
			}
		}

		bundle.putInt("channelId", channelId);
		try {
			// Uses the possibly moved channelNum; a value that does not parse leaves the key out.
			bundle.putInt("channelNum", Integer.parseInt(channelNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.putString("channelName", channelName);
		bundle.putString("deviceName", deviceName);
		bundle.putBoolean("isPushEvent", true);
		// 时间转换
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date dAlarm = null;
		try {
			dAlarm = sdf.parse(alarmTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (dAlarm != null) {
			// The window runs 15 s before the alarm to periodTime after it: an alarm at 10:00:00
			// with pushTime 1 gives 09:59:45 to 10:00:30.
			int periodTime = getPeriodTime();

			Date dDownstart = TimeUtils.addDate(dAlarm, Calendar.SECOND, -15);
			Date dDownend = TimeUtils.addDate(dAlarm, Calendar.SECOND, periodTime);
			Calendar calendar1 = TimeUtils.Date2Calendar(dDownstart);
			Calendar calendar2 = TimeUtils.Date2Calendar(dDownend);

			// Year, month and day come from the window start only, so a window crossing midnight
			// has an end time that falls on the next day.
			bundle.putInt("year", calendar1.get(Calendar.YEAR));
			// Calendar months are zero-based, hence the added 1.
			bundle.putInt("month", calendar1.get(Calendar.MONTH) + 1);
			bundle.putInt("day", calendar1.get(Calendar.DAY_OF_MONTH));

			bundle.putInt("startHour", calendar1.get(Calendar.HOUR_OF_DAY));
			bundle.putInt("startMinute", calendar1.get(Calendar.MINUTE));
			bundle.putInt("startSecond", calendar1.get(Calendar.SECOND));

			bundle.putInt("endHour", calendar2.get(Calendar.HOUR_OF_DAY));
			bundle.putInt("endMinute", calendar2.get(Calendar.MINUTE));
			bundle.putInt("endSecond", calendar2.get(Calendar.SECOND));
		}

		bundle.putInt("playbackType", -1);
		return bundle;
	}

	/**
	 * Maps the stored pushTime to seconds: 1 (also the default when unset) gives 30, 2 gives 60, 3
	 * gives 120, 4 gives 300, any other value 15.
	 */
	private int getPeriodTime() {
		int pushTime = getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("pushTime", 1);

		int periodTime = 15;
		switch (pushTime) {
		case 1:
			periodTime = 30;
			break;
		case 2:
			periodTime = 60;
			break;
		case 3:
			periodTime = 60 * 2;
			break;
		case 4:
			periodTime = 60 * 5;
			break;
		}
		return periodTime;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	private boolean isLandscape() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Also stores the display density in Configure.screenDensity.
		Configure.screenDensity = dm.density;
		// Compares pixel sizes, not the configuration orientation; a square screen counts as
		// portrait.
		if (screenWidth > screenHeight) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The super method is not called, so saved fragment state is not restored here; the main
		// activity starts with start=true and this activity closes.
		if (savedInstanceState != null) {
			// 如果不是程序正常启动的操作, 返回到主页
			Intent intent = new Intent();
			intent.putExtra("start", true);
			intent.setClass(this, CCTVMainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

}
