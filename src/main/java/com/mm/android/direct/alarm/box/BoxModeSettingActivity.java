package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sets which parts of a box are armed in each scene (home, outside, custom). One BoxModeFragment shows the parts of
 * the chosen scene with a switch each; the switches of every scene are kept in a cache per scene while the user moves
 * between them. Save writes the three scenes into the box's "CommGlobal" config and, once the box took them, stores
 * the parts' mode bits and marks the scenes as set (AlarmBoxHelper). Extras: "mode", "alarmBoxStateInfo" (the box's
 * CommGlobal as last read), "alarmBoxInfo".
 */
public class BoxModeSettingActivity extends BaseFragmentActivity implements View.OnClickListener,
		ConfigManager.ConfigCallback {

	private AlarmBoxDevice mCurAlarmBox;
	private CFG_COMMGLOBAL_INFO mStateInfo;
	private AlarmBoxHelper.AlarmBoxMode mMode;
	private SharedPreferences mPrefs;
	private BoxModeFragment mFragment;

	/** Per scene: part SN to its mode bits as shown in that scene. */
	private HashMap<AlarmBoxHelper.AlarmBoxMode, HashMap<String, Integer>> mCache =
			new HashMap<AlarmBoxHelper.AlarmBoxMode, HashMap<String, Integer>>();

	private TextView mHomeTab;
	private TextView mOutsideTab;
	private TextView mCustomTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarmbox_mode_setting);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mCurAlarmBox = (AlarmBoxDevice) getIntent().getSerializableExtra("alarmBoxInfo");
		mStateInfo = (CFG_COMMGLOBAL_INFO) getIntent().getSerializableExtra("alarmBoxStateInfo");
		mMode = (AlarmBoxHelper.AlarmBoxMode) getIntent().getSerializableExtra("mode");
		if (mMode == null) {
			mMode = AlarmBoxHelper.AlarmBoxMode.HOME;
		}
		initCache();
		initView();
		showMode(mMode);
	}

	/** Each scene's switches as the helpers give them: the saved bits, else the scene's defaults. */
	private void initCache() {
		mCurAlarmBox.setChildDevices(AlarmPartManager.instance().getAlarmPartByType(mCurAlarmBox.getIp()));
		AlarmBoxHelper.getHomeConfig(mPrefs, mCurAlarmBox);
		mCache.put(AlarmBoxHelper.AlarmBoxMode.HOME, toMap(mCurAlarmBox.getChildDevices()));
		AlarmBoxHelper.getOutsideConfig(mPrefs, mCurAlarmBox);
		mCache.put(AlarmBoxHelper.AlarmBoxMode.OUTSIDE, toMap(mCurAlarmBox.getChildDevices()));
		AlarmBoxHelper.getCustomConfig(mPrefs, mCurAlarmBox);
		mCache.put(AlarmBoxHelper.AlarmBoxMode.CUSTOM, toMap(mCurAlarmBox.getChildDevices()));
	}

	private static HashMap<String, Integer> toMap(ArrayList<AlarmPart> parts) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (parts != null) {
			for (AlarmPart part : parts) {
				map.put(part.getSnName(), part.getModeState());
			}
		}
		return map;
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_manage_back_btn);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.alarmbox_mode_setting);
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		mHomeTab = (TextView) findViewById(R.id.mode_home);
		mOutsideTab = (TextView) findViewById(R.id.mode_outside);
		mCustomTab = (TextView) findViewById(R.id.mode_custom);
		mHomeTab.setOnClickListener(this);
		mOutsideTab.setOnClickListener(this);
		mCustomTab.setOnClickListener(this);
	}

	/** The mode bits of each part as shown in that scene, for BoxModeFragment. */
	public HashMap<String, Integer> getCacheByMode(AlarmBoxHelper.AlarmBoxMode mode) {
		return mCache.get(mode);
	}

	/** Keeps the switches of the scene on screen, then shows the parts of the given scene. */
	private void showMode(AlarmBoxHelper.AlarmBoxMode mode) {
		keepCurrent();
		mMode = mode;
		mHomeTab.setSelected(mode == AlarmBoxHelper.AlarmBoxMode.HOME);
		mOutsideTab.setSelected(mode == AlarmBoxHelper.AlarmBoxMode.OUTSIDE);
		mCustomTab.setSelected(mode == AlarmBoxHelper.AlarmBoxMode.CUSTOM);
		mFragment = new BoxModeFragment();
		Bundle args = new Bundle();
		args.putSerializable("alarmBoxInfo", mCurAlarmBox);
		args.putSerializable("mode", mode);
		mFragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, mFragment);
		transaction.commitNow();
	}

	private void keepCurrent() {
		if (mFragment != null && mFragment.getChilds() != null) {
			mCache.put(mMode, toMap(mFragment.getChilds()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			save();
			break;
		case R.id.mode_home:
			showMode(AlarmBoxHelper.AlarmBoxMode.HOME);
			break;
		case R.id.mode_outside:
			showMode(AlarmBoxHelper.AlarmBoxMode.OUTSIDE);
			break;
		case R.id.mode_custom:
			showMode(AlarmBoxHelper.AlarmBoxMode.CUSTOM);
			break;
		default:
			break;
		}
	}

	/**
	 * Each part gets, per scene, the bit chosen in that scene; each scene of the box's config lists the channels of
	 * its parts (home 0, outside 1, custom 2, as AlarmBoxHelper.syncDataFromNetBox reads them back).
	 */
	private void save() {
		keepCurrent();
		ArrayList<AlarmPart> parts = AlarmPartManager.instance().getAlarmPartByType(mCurAlarmBox.getIp());
		AlarmBoxHelper.AlarmBoxMode[] scenes = { AlarmBoxHelper.AlarmBoxMode.HOME,
				AlarmBoxHelper.AlarmBoxMode.OUTSIDE, AlarmBoxHelper.AlarmBoxMode.CUSTOM };
		for (AlarmPart part : parts) {
			int state = part.getModeState();
			for (AlarmBoxHelper.AlarmBoxMode scene : scenes) {
				Integer shown = mCache.get(scene).get(part.getSnName());
				boolean enable = shown != null && AlarmBoxHelper.isAlarmPartEnableInMode(scene, shown);
				part.setModeState(state);
				state = AlarmBoxHelper.convertModeToNum(scene, part, enable);
			}
			part.setModeState(state);
		}
		if (mStateInfo == null) {
			mStateInfo = new CFG_COMMGLOBAL_INFO(parts.size());
		}
		for (int i = 0; i < scenes.length; i++) {
			CFG_SCENE_INFO scene = mStateInfo.stuScense[i];
			ArrayList<Integer> channels = new ArrayList<Integer>();
			for (AlarmPart part : parts) {
				if (AlarmBoxHelper.isAlarmPartEnableInMode(scenes[i], part)) {
					channels.add(part.getChannelID());
				}
			}
			if (scene.pnAlarmInChannels == null || scene.pnAlarmInChannels.length < channels.size()) {
				scene.pnAlarmInChannels = new int[channels.size()];
			}
			for (int j = 0; j < channels.size(); j++) {
				scene.pnAlarmInChannels[j] = channels.get(j);
			}
			scene.nRetAlarmInChannelsCount = channels.size();
		}
		mCurAlarmBox.setChildDevices(parts);
		showProgressDialog(R.string.common_msg_connecting, false);
		ConfigManager.instance().setCallback(this);
		ConfigManager.instance().setNewDevConfigAsync(mCurAlarmBox, -1, "CommGlobal", mStateInfo);
	}

	@Override
	public void OnSetNewDevConfigResult(int result) {
		hindProgressDialog();
		if (result != 0) {
			showToast(ErrorHelper.getError(result, this));
			return;
		}
		AlarmBoxHelper.saveAllModeConfig(mPrefs, mCurAlarmBox);
		showToast(R.string.common_msg_save_cfg_success);
		finish();
	}

	@Override
	public void onGetNewDevConfigResult(int result, int restart, Object config) {
	}

	@Override
	public void OnQueryNewSystemInfoResult(int result, int type, Object info) {
	}

	@Override
	public void OnQueryIOControlResult(int result, int type, Object states) {
	}
}
