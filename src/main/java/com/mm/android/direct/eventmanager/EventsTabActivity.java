/*
 * Hosts the screen opened from an event notification and swaps preview or playback fragments into
 * one content area. The launching intent's extras decide the layout: device type 0 shows the
 * video, photo and live tabs and starts on live preview, while any other value hides the tabs and
 * shows a door preview. The same Bundle object is reused as the arguments for every fragment it
 * creates. For the playback tabs, parseBundle first adds channel details and a time window around
 * the alarm. Leaving through the back button or the back key sets result code 100.
 */
package com.mm.android.direct.eventmanager;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
    private Button back;
	private Button videoTag;
	private Button photoTag;
    private Button liveTag;
    private TextView titleContent;
    private RelativeLayout titleLayout;
    /**
     * Intent extras, mutated and handed to each new fragment; they must hold "DeviceType", and the
     * playback tabs also need "Message" and "ChannelID".
     */
    private Bundle mBunlde;
    private boolean isRequest;
    private int mDeviceType;
    private String pushMsg;
    private int pushType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.events_watch);
        initData();
        initTitle();
        // initTitle must run first because showLiveFragment sets the selected state of the tab
        // buttons it looks up.
        if (mDeviceType == 0) {
            showLiveFragment();
        } else {
            showDoorLiveFragment();
        }
    }

    private void initData() {
        // Assumes the launching intent carries extras, since getExtras returns null when there are
        // none and the getInt below is called on the result.
        mBunlde = this.getIntent().getExtras();
        mDeviceType = mBunlde.getInt("DeviceType");
    }
    private void initTitle() {
        titleLayout = (RelativeLayout)this.findViewById(R.id.push_top);
    	titleContent = (TextView)this.findViewById(R.id.tabs_title_center);
        back = (Button)this.findViewById(R.id.title_back);
        back.setBackgroundResource(R.drawable.title_btn_back);
    	videoTag = (Button)this.findViewById(R.id.tag_video);
    	photoTag = (Button)this.findViewById(R.id.tag_photo);
        liveTag = (Button)this.findViewById(R.id.tag_live);
        
        back.setOnClickListener(onClickListener);
        videoTag.setOnClickListener(onClickListener);
        photoTag.setOnClickListener(onClickListener);
        liveTag.setOnClickListener(onClickListener);

        if (mDeviceType == 0) {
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
                // The back key in onKeyDown sets the same result code 100, so the caller sees one
                // code either way; only this path adds the slide-back animation.
                setResult(100);
                finish();
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			} else if (videoTag == v){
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
        Fragment videoFragment = new PlaybackFragment();
        // parseBundle writes into and returns the same bundle, so its added keys stay for later
        // tab switches and are simply overwritten on each one.
        mBunlde = parseBundle(mBunlde);
        videoFragment.setArguments(mBunlde);
        FragmentTransaction ftt = getSupportFragmentManager().beginTransaction();
        ftt.replace(R.id.fragment_content, videoFragment);
        // commitAllowingStateLoss lets the switch go ahead even after state has been saved, at the
        // cost of the change being lost if the activity is restored; the live and door tabs use
        // plain commit, which throws in that state.
        ftt.commitAllowingStateLoss();
    }
    
    private void showPhotoFragment() {
    	videoTag.setSelected(false);
    	photoTag.setSelected(true);
        liveTag.setSelected(false);
    	Fragment photoFragment = new PlaybackPictureFragment();
        mBunlde = parseBundle(mBunlde);
        photoFragment.setArguments(mBunlde);
        FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
        ftm.replace(R.id.fragment_content, photoFragment);
        ftm.commitAllowingStateLoss();
    }

    private void showLiveFragment() {
        videoTag.setSelected(false);
        photoTag.setSelected(false);
        liveTag.setSelected(true);
        Fragment fragment = new LivePreviewFragment();
        // Only this flag is added; the live tab gets none of the channel or time keys that
        // parseBundle writes.
        mBunlde.putBoolean("isAlarmBoxPushEvent", true);
        fragment.setArguments(mBunlde);
        FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
        ftm.replace(R.id.fragment_content, fragment);
        ftm.commit();
    }

    private void showDoorLiveFragment() {
        Fragment fragment = new DoorPreviewFragment();
        mBunlde.putBoolean("isAlarmBoxPushEvent", true);
        fragment.setArguments(mBunlde);
        FragmentTransaction ftm = getSupportFragmentManager().beginTransaction();
        ftm.replace(R.id.fragment_content, fragment);
        ftm.commit();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar is hidden in landscape and shown otherwise; this callback runs only for
        // configuration changes the activity handles itself.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleLayout.setVisibility(View.GONE);
        }
        else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("alarmbox", "pushTabActivity onKeyDown");
        // Back is consumed here so it ends the activity with result 100 instead of the default
        // handling; other keys pass through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(100);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Bundle parseBundle(Bundle bundle) {
        // Requires a Messages object under "Message" and a "ChannelID" that ChannelManager can
        // resolve; the channel's number and name and the message's device name are copied into the
        // bundle under new keys.
        Messages message = (Messages) bundle.getSerializable("Message");
        
        String deviceSN = message.getDeviceName();
        String alarmTime = message.getAlarmTime();
        int channelId = bundle.getInt("ChannelID");

        Channel channel = ChannelManager.instance().getChannelByID(channelId);
        bundle.putInt("channelId", channelId);
        bundle.putInt("channelNum", channel.getNum());
        String channelName = channel.getName();
        bundle.putString("channelName", channelName);
        bundle.putString("deviceName", deviceSN);
        bundle.putBoolean("isAlarmBoxPushEvent", true);
        
        // The alarm time is parsed as yyyy-MM-dd HH:mm:ss in the default time zone; a parse
        // failure is only printed and leaves startDate null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date startDate = null;
        try {
            startDate = formatter.parse(alarmTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The window runs from 15 seconds before the alarm to period seconds after it: with
        // pushTime 1 (30 s) and an alarm at 10:00:00, the start is 09:59:45 and the end 10:00:30.
        int period = getPeriodTime();
        Date periodBefore = TimeUtils.addDate(startDate, Calendar.SECOND, -15);
        Date periodAfter = TimeUtils.addDate(startDate, Calendar.SECOND, period);
        Calendar beforeCalendar = TimeUtils.Date2Calendar(periodBefore);
        Calendar afterCalendar = TimeUtils.Date2Calendar(periodAfter);
        
        bundle.putInt("year", beforeCalendar.get(Calendar.YEAR));
        // Calendar months are zero-based, hence the +1; the date keys come from the start time
        // only, so only the end's clock time is stored.
        bundle.putInt("month", beforeCalendar.get(Calendar.MONTH) + 1);
        bundle.putInt("day", beforeCalendar.get(Calendar.DAY_OF_MONTH));
        
        bundle.putInt("startHour", beforeCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("startMinute", beforeCalendar.get(Calendar.MINUTE));
        bundle.putInt("startSecond", beforeCalendar.get(Calendar.SECOND));
        
        bundle.putInt("endHour", afterCalendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("endMinute", afterCalendar.get(Calendar.MINUTE));
        bundle.putInt("endSecond", afterCalendar.get(Calendar.SECOND));
        return bundle;
    }

    // Maps the stored "pushTime" option to a playback period in seconds
    private int getPeriodTime() {
        // Preferences are read from "dss_config" in mode 0; a missing "pushTime" counts as 1,
        // giving 30 s, and any value outside 1 to 4 keeps the 15 s default.
        SharedPreferences sharedPreferences = this.getSharedPreferences("dss_config", 0);
        int temp = sharedPreferences.getInt("pushTime", 1);
        int reuslt = 15;
        switch (temp) {
            case 1:
                reuslt = 30;
                break;
            case 2:
                reuslt = 60;
                break;
            case 3:
                reuslt = 120;
                break;
            case 4:
                reuslt = 300;
                break;
            default:
                break;
        }
        return reuslt;
    }

}
