/*
 * Walks a device through the second step of audio Wi-Fi setup and watches the local network until
 * the device shows up. LCSmartConfig writes the SSID, password and serial into a WAV file, and
 * that file is played at full music volume. Meanwhile run() ticks once a second, restarting an
 * INetSDK device search every fifth tick. A search result whose serial matches sends SUCCESS to
 * mHandler, which stores the device and swaps in Step3Fragment. Tick 60 sends FAILD, which shows
 * the error view. onCreateView must call initData, which reads the arguments and raises the
 * volume, before onViewCreated starts the configuration.
 */
package com.mm.android.direct.smartconfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.dahua.mobile.utility.music.DHMusicPlayer;
import com.dahua.mobile.utility.network.DHWifiUtil;
import com.lechange.common.configwifi.LCSmartConfig;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.StringUtility;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class Step2Fragment extends BaseFragment implements Runnable, View.OnClickListener,
		SmartConfigActivity.OnKeyDownListener, CB_fSearchDevicesCB {
	/**
	 * Directory that holds the generated pairing WAV; startConfig and initAudioPair both rebuild
	 * this same path, so they always refer to one file.
	 */
	private static final String VOICE_CONFIG_PATH = SDCardUtil.getSDCardPath() + File.separator + "snapshot/" + File.separator + "cache/";

	private static final String VOICE_CONFIG_FILE_NAME = "Audiopair.wav";
	private static final int SUCCESS = 1;
	private static final int FAILD = 2;
	/**
	 * Counted in run() ticks, and each tick is posted 1000 ms after the one before, so failure is
	 * reported about 60 seconds after the start.
	 */
	private static final int TIME_OUT = 60;
	
	private View mConfigView;
	private View mErrorView;
	private ImageView mLoadImage;
	private TextView mReTryBtn;

	private TextView mReStartBtn;
	private String mSSID;
	private String mSSIDPwd;
	private String mSN;
	private DHMusicPlayer mDHMusicPlayer;
	/**
	 * When true, onKeyDown consumes every key; clearSrc sets it and reTry clears it.
	 */
	private boolean mCloseReceive = false;
	/**
	 * 0 means no INetSDK search is running; run() and clearSrc stop any non-zero handle before
	 * replacing or clearing it.
	 */
	private long mSearchHandle = 0;
	/**
	 * True while a pairing attempt is live; it lets onResume restart playback and lets only the
	 * first SUCCESS message be handled.
	 */
	private boolean isConfig = false;
	
	private AudioManager mAudioManager;
	/**
	 * Music volume saved by setSystemVolumeMax and put back in onDestroy.
	 */
	private int mCurrentVolume;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartconfig_step2, container, false);
		initData();
		getViewElement(view);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity) activity;
			configActivity.setStep(2);
			configActivity.setCancelBtnEnable(false);
		}

		// Calling stop before start restarts the loading animation from its first frame;
		// getViewElement must already have chosen the drawable.
		AnimationDrawable rocketAnimation = (AnimationDrawable) mLoadImage.getBackground();
		rocketAnimation.stop();
		rocketAnimation.start();
		
		startConfig();
	}

	@Override
	public void onDestroy() {
		// clearSrc ends the search loop and LCSmartConfig before the player is released and the
		// saved volume is restored.
		clearSrc();
		releasePlayer();
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback stops while the fragment is hidden; onResume starts it again only if isConfig
		// is still true.
		pauseAudio();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once receiving has closed, every key is swallowed, including back.
		if(mCloseReceive) {
			return true;
		}
		
		// KEYCODE_BACK acts only as a "no volume key" marker; a real back press falls to the
		// default branch and returns false, leaving it to the activity.
		int actionCode = KeyEvent.KEYCODE_BACK;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			actionCode = KeyEvent.KEYCODE_VOLUME_UP;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			actionCode = KeyEvent.KEYCODE_VOLUME_DOWN;
			break;
		default:
			return false;
		}
		
		if (actionCode != KeyEvent.KEYCODE_BACK) {
			if (null != mAudioManager) {
				// Volume keys move the music stream, which the pairing sound plays on, rather than
				// whichever stream the system would pick.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, actionCode == KeyEvent.KEYCODE_VOLUME_UP?AudioManager.ADJUST_RAISE:AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
			}
		}
		
		return true;
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSSID = bundle.getString("ssid");
			mSSIDPwd = bundle.getString("ssidPassword");
			mSN = bundle.getString("devSN");
		}
		
		// Volume is raised here, before the view exists, so the tones are loud from the first
		// playback.
		setSystemVolumeMax();
	}
	
	private void startConfig() {
		isConfig = true;
		// The polling loop is posted first, so it keeps running and can time out even when the
		// directory check below returns early.
		mHandler.post(this);
		String encryption = "";
		DHWifiUtil dhWifiUtil = new DHWifiUtil(MyApplication.getInstance());
		ScanResult scanResult = dhWifiUtil.getScanResult();
		if (scanResult != null) {
			// The raw capabilities string of the scan result, for example "[WPA2-PSK-CCMP][ESS]",
			// is passed to LCSmartConfig as is; with no scan result it stays empty.
			encryption = scanResult.capabilities;
			if(encryption==null){
				encryption = "";
			}
		}
		String path = VOICE_CONFIG_PATH;
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return;
			}
		}
		File wavFile = new File(file, VOICE_CONFIG_FILE_NAME);
		if (wavFile.exists()) {
			// The old WAV is deleted so initAudioPair only finds the file that this call's
			// startConfig writes.
			wavFile.delete();
		}
		LCSmartConfig.startConfig(mSN,mSSID, mSSIDPwd, encryption, LCSmartConfig.ConfigType.LCConfigWifi_Type_ALL, wavFile.getAbsolutePath(), true, 11000,1);
		// The player is built once; on a retry mDHMusicPlayer already exists and replays the file
		// at the same path.
		initAudioPair();
		playAudio(true);
	}
	
	
    public void playAudio(boolean insertEffect) {
		if(mDHMusicPlayer != null) {
			mDHMusicPlayer.playRing(true);
		}

    }
    
    public void pauseAudio(){
    	if(mDHMusicPlayer != null){
    		mDHMusicPlayer.stopRing();
    	}
    	
    }
    
    public void stopAudio(){
    	if(mDHMusicPlayer != null){
    		mDHMusicPlayer.stopRing();
    	}
    }

	public void releasePlayer() {
		if (mDHMusicPlayer != null) {
			mDHMusicPlayer.release();
		}
	}
    
	@Override
	public void onResume() {
		super.onResume();
		if(isConfig){
			playAudio(true);
		}
	}
	
	private void initAudioPair() {
		// Also returns without a player if the WAV was not written, so playAudio then does
		// nothing.
		if (mDHMusicPlayer != null)
			return;
		
		
		String path = VOICE_CONFIG_PATH;
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return;
			}
		}
		File wavFile = new File(file, VOICE_CONFIG_FILE_NAME);
		if (wavFile.exists()&&!TextUtils.isEmpty(wavFile.getAbsolutePath())) {
			mDHMusicPlayer = new DHMusicPlayer(MyApplication.getInstance(), false, wavFile.getAbsolutePath());
		}
	}

	private void getViewElement(View view) {
		mConfigView = view.findViewById(R.id.config_layout);
		mErrorView = view.findViewById(R.id.error_layout);
		mReTryBtn = (TextView) view.findViewById(R.id.retry);
		mReStartBtn = (TextView) view.findViewById(R.id.restart);
		mLoadImage = (ImageView) view.findViewById(R.id.loading_image);
		
		mReTryBtn.setOnClickListener(this);
		mReStartBtn.setOnClickListener(this);


		// Type 2 swaps in the alarm box animation; getArguments() is used without a null check,
		// unlike in initData.
		if (getArguments().getInt("type") == 2) {// 2 is box type
			mLoadImage.setBackgroundResource(R.drawable.alarmbox_smarconfig_loading);
		}
	}
	
	private void switchContent(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_comment, fragment);
		// commitAllowingStateLoss lets the switch go through even if the SUCCESS message arrives
		// after the activity saved its state.
		transaction.commitAllowingStateLoss();
	}
	
	private void setSystemVolumeMax() {
		try {
			// A failure here, such as a detached activity, is only logged; mAudioManager may then
			// stay null, and the volume code checks for that.
			mAudioManager = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		} catch (Exception e) {
			Log.d("lc Exception", "init audio error", e);
		}
	}
	
	private void clearSrc() {
		// Resetting the tick counter to 0 makes the next run() start a full 60-tick countdown and
		// a fresh search.
		mLoadImage.setTag(0);
		stopAudio();
		LCSmartConfig.stopConfig();
		mCloseReceive = true;
		// Removing queued runs of this Runnable ends the once-a-second loop.
		mHandler.removeCallbacks(this);
		if (mSearchHandle != 0) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}
	
	/**
	 * The device kind comes from the "type" argument: 1 door, 2 alarm box, anything else a plain
	 * device. A device with the same serial and type makes this return early with its deviceId,
	 * without channels or an activity update.
	 */
	private void insertDevice() {
		Bundle bundle = getArguments();
		if (bundle == null)
			return;
		
		if (bundle.getInt("type") == 1) {// 1 is named doorbell
			DoorDevice device = createDoorDevice(bundle);
			// The port 37777 given to new devices is also the port used in the duplicate check;
			// alarm boxes are checked with port "0".
			if(DeviceManager.instance().isDevExist(bundle.getString("devSN"),String.valueOf(37777),1)) {
				bundle.putInt("deviceId", DeviceManager.instance().getDeviceBySN(bundle.getString("devSN")).getId());
				return;
			}
			DeviceManager.instance().addDevice(device);
		} else if (bundle.getInt("type") == 2) {// 2 is alarm box
			AlarmBoxDevice device = createAlarmBox(bundle);
			if(DeviceManager.instance().isDevExist(bundle.getString("devSN"),String.valueOf(0),2)) {
				bundle.putInt("deviceId", DeviceManager.instance().getDeviceBySN(bundle.getString("devSN")).getId());
				return;
			}
			DeviceManager.instance().addDevice(device);
			AlarmBoxHelper.sendUpdateBoxMsg(getActivity());
		} else {
			Device device = createDevice(bundle);
			if(DeviceManager.instance().isDevExist(bundle.getString("devSN"),String.valueOf(37777),0)) {
				bundle.putInt("deviceId", DeviceManager.instance().getDeviceBySN(bundle.getString("devSN")).getId());
				return;
			}
			DeviceManager.instance().addDevice(device);
		}
		// The device id is read back as the "devices" table sequence after the insert; channel
		// rows are written only when it is not -1.
		int devid = DBHelper.instance().getSequence("devices");
		bundle.putInt("deviceId", devid);
		// insert channel number and alarm out
		if (devid != -1) {
			ChannelManager.instance().insertChannelsByDid(devid, 1, getActivity().getString(R.string.remote_chn_num));
            AlarmChannelManager.instance().insertAlarmChannelByDev(devid, 20, getActivity().getString(R.string.fun_alarm_out));
		}
		
		// set device id to activity
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity) activity;
			configActivity.setDeviceId(devid);
		}
	}
	
	private DoorDevice createDoorDevice(Bundle bundle) {
		UUID uuid = UUID.randomUUID();
		DoorDevice device = new DoorDevice();
		device.setType(1);
		device.setDeviceName(bundle.getString("devName"));
		device.setIp(bundle.getString("devSN"));
		device.setPort(String.valueOf(37777));
		device.setUserName(bundle.getString("devUsername"));
		device.setPassWord(bundle.getString("devPassword"));
		// Every insert gets a fresh random UUID, so new rows never share a uid.
		device.setUid(uuid.toString().trim());
		device.setDeviceType(0);
		device.setSubscribe(0);
		device.setSoundOnly(bundle.getInt("devSoundOnly"));
		device.setmRoomNo(bundle.getString("devRoomNo"));
		return device;
	}
	
	private Device createDevice(Bundle bundle) {
		Device device = new Device();

		device.setUid(UUID.randomUUID().toString().trim());
		device.setDeviceType(0);
		device.setDeviceName(bundle.getString("devName"));
		device.setIp(bundle.getString("devSN"));
		device.setPort(String.valueOf(37777));
		device.setUserName(bundle.getString("devUsername"));
		device.setPassWord(bundle.getString("devPassword"));
		// The previewType and playbackType defaults of 0 and 1 apply only when the arguments leave
		// those keys out.
		device.setPreviewType(bundle.getInt("devPreviewType", 0));
		device.setPlaybackType(bundle.getInt("devPlaybackType", 1));
		device.setChannelCount(1);//default
		return device;
	}
	
	private AlarmBoxDevice createAlarmBox(Bundle bundle) {
		AlarmBoxDevice device = new AlarmBoxDevice();
		device.setUid(UUID.randomUUID().toString().trim());
		device.setType(2);
		device.setDeviceName(bundle.getString("devName"));
		device.setIp(bundle.getString("devSN"));
		device.setDeviceType(0);
		device.setUserName(bundle.getString("devUsername"));
		device.setPassWord(bundle.getString("devPassword"));
		return device;
	}
	
	private int getWifiEncryption(String scanResultCapbilities)
	{
		// 255 is returned for null or empty input and for any string that matches none of the
		// checks below.
		int nret = 255;
		String szCapbilities = "";
		if(scanResultCapbilities!=null && scanResultCapbilities.length()>0){
			// The input is upper-cased first, so the search is not case sensitive. For
			// "[WPA2-PSK-CCMP][ESS]" the WPA2 branch is taken, the TKIP, PSK-AES, TKIP and AES
			// checks miss, and 12 is returned.
			szCapbilities = scanResultCapbilities.toUpperCase(Locale.US);
			// WPA2 is checked before WPA because "WPA" is also found inside "WPA2"; a WPA2 string
			// never reaches the WPA branch, even if it also lists a WPA cipher.
			if(szCapbilities.indexOf("WPA2")!=-1){
				if(szCapbilities.indexOf("WPA2-PSK-TKIP")!=-1){
					nret = 6;
				}else if(szCapbilities.indexOf("WPA2-PSK-AES")!=-1){
					nret = 7;
				}else if(szCapbilities.indexOf("WPA2-TKIP")!=-1){
					nret = 10;
				}else if(szCapbilities.indexOf("WPA2-AES")!=-1){
					nret = 11;
				}else if(szCapbilities.indexOf("WPA2-PSK-CCMP")!=-1){
					nret = 12;
				}
			}else if(szCapbilities.indexOf("WPA")!=-1){
				if(szCapbilities.indexOf("WPA-PSK-TKIP")!=-1){
					nret = 4;
				}else if(szCapbilities.indexOf("WPA-PSK-CCMP")!=-1){
					nret = 5;
				}else if(szCapbilities.indexOf("WPA-TKIP")!=-1){
					nret = 8;
				}else if(szCapbilities.indexOf("WPA-CCMP")!=-1){
					nret = 9;
				}
			}else if(szCapbilities.indexOf("WEP")!=-1){
				if(szCapbilities.indexOf("WEP_Open")!=-1){
					nret = 2;
				}else if(szCapbilities.indexOf("WEP_Shared")!=-1){
					nret = 3;
				}
			}
		}
		return nret;
	}
	
	private void reTry() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity) activity;
			configActivity.setCancelBtnEnable(false);
		}
		mConfigView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mCloseReceive = false;
		// error() has already run clearSrc, so this attempt starts from tick 0 with no search and
		// a new WAV.
		startConfig();
	}
	
	private void reStart() {
		// Popping the back stack goes back to the step that pushed this fragment, so the user can
		// re-enter the details.
		getFragmentManager().popBackStack();
	}
	
	private void error() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SmartConfigActivity) {
			SmartConfigActivity configActivity = (SmartConfigActivity) activity;
			// The cancel button stays disabled while pairing runs and is enabled only once it has
			// failed.
			configActivity.setCancelBtnEnable(true);
		}
		clearSrc();
		mConfigView.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the fragment is not visible are dropped rather than kept
			// for later.
			if (!isVisible()) {
				return;
			}

			switch (msg.what) {
			case SUCCESS:
				// invoke can fire several times for one device, once per search restart, so this
				// guard ensures the device is inserted and Step3Fragment opened only once.
				if (!isConfig) {
					break;
				}
				isConfig = false;
				clearSrc();
				Bundle bundle = getArguments();
				// insertDevice writes deviceId into this same bundle, so Step3Fragment sees it as
				// an argument.
				insertDevice();
				Step3Fragment fragment = new Step3Fragment();
				fragment.setArguments(bundle);
				switchContent(fragment);
				break;
			case FAILD:
				isConfig = false;
				error();
				break;
			default:
				break;
			}
		}
	}; 

	/**
	 * This method on the fragment itself does nothing; SUCCESS and FAILD are sent to mHandler,
	 * whose handleMessage does the work.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void run() {
		int countTime = 0;
		// The tick count is kept in the loading image's tag, so clearSrc can reset it without a
		// separate field.
		if (mLoadImage.getTag() != null) {
			countTime = (Integer) mLoadImage.getTag();
		} else {
			countTime = 0;
		}
		// The search restarts on ticks 0, 5, 10 and so on; the old handle is always stopped first,
		// so only one search runs at a time.
		if (countTime % 5 == 0) {
			if (mSearchHandle != 0) { // stop search first
				INetSDK.StopSearchDevices(mSearchHandle);
				mSearchHandle = 0;
			}
			mSearchHandle = INetSDK.StartSearchDevices(this);
		}
		
		// On tick 60 FAILD is sent and no further run is posted, which ends the loop.
		if (countTime == TIME_OUT) {
			mHandler.obtainMessage(FAILD).sendToTarget();
		} else {
			countTime++;
			mLoadImage.setTag(countTime);
			mHandler.postDelayed(this, 1000);
		}
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX devInfo) {
		// The device's serial bytes are turned into a string and matched exactly against the
		// serial from the arguments.
		String data = StringUtility.byteArray2String(devInfo.szSerialNo);
		Log.e("sn", data);
		if (mSN.equals(data)) {
			mCloseReceive = true;
			// This callback comes from the search, so instead of touching the UI directly it posts
			// SUCCESS and lets mHandler do the UI work on its thread.
			mHandler.obtainMessage(SUCCESS).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.retry:
			reTry();
			break;
		case R.id.restart:
			reStart();
			break;
		}
		
	}
		
}
