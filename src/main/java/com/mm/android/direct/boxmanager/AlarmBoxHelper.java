/*
 * Static helpers for alarm hosts and their sensor parts. Each part holds a mode-state bitmask with
 * one bit per AlarmBoxMode. isAlarmPartEnableInMode reads that bit and convertModeToNum changes
 * it. The get*Config methods fill the mask either from the copy stored through AlarmPartManager or
 * from defaults, depending on per-host SharedPreferences flags that the save*Config methods set.
 * getAlarmPartList builds parts from two NetSDK device-state queries, and syncDataFromNetBox
 * rebuilds every part's bits from the host's scene configuration and writes each part back.
 */
package com.mm.android.direct.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CODEID_INFO;
import com.company.NetSDK.NET_GET_CODEID_COUNT;
import com.company.NetSDK.NET_GET_CODEID_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmBoxHelper {

	public static final String ALARMBOX_FILE_PATH = "alarmbox/";// 配置文件名

	/**
	 * 报警探头列表每项名称最大长度
	 */
	public static final int NAME_LENGHT = 80;

	/**
	 * 报警探头所在的报警主机的ip
	 */
	public static final String BOXID = "box_id";

	/**
	 * 当前操作的报警探头id，以，分割
	 */
	public static final String ALARMPARTID = "alarmpart_id";

	/**
	 * 当前报警探头的布防状态
	 */
	public static final String ALARMPARTSTATE = "alarmpart_state";

	/**
	 * 是否存在在家的情景模式
	 */
	public static final String HASHOMEMODE = "has_home_mode";

	/**
	 * 是否存在外出情景模式
	 */
	public static final String HASOUTSIDEMODE = "has_outside_mode";

	/**
	 * 是否存在自定义情景模式
	 */
	public static final String HASCUSTOMMODE = "has_custom_mode";

	// 报警主机的布防状态
	public static enum AlarmBoxMode {
		OUTSIDE, HOME, CUSTOM
	}

	/**
	 * 添加操作
	 */
	public static final int ADD_ACTION = 1;

	/**
	 * 编辑操作
	 */
	public static final int EDIT_ACTION = 0;

	/**
	 * 更新报警主机列表
	 */
	public static final String ACTION_UPDATE_ALARMBOX_INFO = "com.mm.android.direct.gdmssphone.updateAlarmbox";

	/**
	 * 切换箭头的背景颜色
	 * 
	 * @param context
	 * @param body
	 * @param isShowMenu
	 */
	public static void switchBackGround(Context context, View body,
			boolean isShowMenu) {
		// body must contain a view with id body and a LinearLayout with id triangle whose first
		// child is the arrow ImageView; both get RelativeLayout.LayoutParams, so their parent is
		// expected to be a RelativeLayout.
		View header = body.findViewById(R.id.body);
		View triangleLayout = body.findViewById(R.id.triangle);
		ImageView im = (ImageView) ((LinearLayout) triangleLayout).getChildAt(0);

		RelativeLayout.LayoutParams layparam3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				UIUtility.dip2px(context, 50.0f));
		RelativeLayout.LayoutParams layparam4 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// With the menu shown, the triangle is pinned to the top and the 50dp header sits below
		// it; otherwise the header is at the top, the triangle sits below it, and the arrow
		// switches to the down image.
		if (isShowMenu) {
			layparam4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layparam3.addRule(RelativeLayout.BELOW, R.id.triangle);

			im.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			layparam3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layparam4.addRule(RelativeLayout.BELOW, R.id.body);

			im.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}

		header.setLayoutParams(layparam3);
		triangleLayout.setLayoutParams(layparam4);
	}

	/**
	 * 保存配置模式
	 * 
	 * @param preference
	 * @param boxDevice
	 * @param mode
	 */
	public static void saveModeConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice, AlarmBoxMode mode) {
		if (boxDevice == null) {
			return;
		}

		ArrayList<AlarmPart> alparts = boxDevice.getChildDevices();
		if (alparts == null || alparts.size() == 0) {
			return;
		}
		// The preference key is the host IP, an underscore and the mode flag, e.g.
		// <ip>_has_home_mode; hasModeConfig builds the same key to read it.
		String key = HASCUSTOMMODE;
		switch (mode) {
		case HOME:
			key = HASHOMEMODE;
			break;
		case OUTSIDE:
			key = HASOUTSIDEMODE;
			break;
		case CUSTOM:
			key = HASCUSTOMMODE;
			break;
		default:
			break;
		}
		String ip = boxDevice.getIp();
		// Only the chosen mode's flag is set; each part's current mode state is persisted so later
		// get*Config calls can read it back by serial number.
		SharedPreferences.Editor edit = preference.edit();
		edit.putBoolean(ip + "_" + key, true);
		for (AlarmPart part : alparts) {
			AlarmPartManager.instance().updateAlarmPart(part);
		}
		edit.commit();

	}

	/**
	 * 保存自己设置过的模式
	 * 
	 * @param preference
	 * @param boxDevice
	 */
	public static void saveAllModeConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice) {
		if (boxDevice == null) {
			return;
		}

		ArrayList<AlarmPart> alparts = boxDevice.getChildDevices();
		if (alparts == null || alparts.size() == 0) {
			return;
		}

		String ip = boxDevice.getIp();
		SharedPreferences.Editor edit = preference.edit();

		// All three flags are set, so every later get*Config call for this host copies stored
		// states instead of applying defaults.
		edit.putBoolean(ip + "_" + HASHOMEMODE, true);
		edit.putBoolean(ip + "_" + HASOUTSIDEMODE, true);
		edit.putBoolean(ip + "_" + HASCUSTOMMODE, true);

		edit.commit();
		for (AlarmPart part : alparts) {
			AlarmPartManager.instance().updateAlarmPart(part);
		}

	}

	/**
	 * 获取自定义模式配置
	 * 
	 * @param preference
	 * @param boxDevice
	 */
	public static void getCustomConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice) {

		if (boxDevice == null) {
			return;
		}

		ArrayList<AlarmPart> alparts = boxDevice.getChildDevices();
		if (alparts == null || alparts.size() == 0) {
			return;
		}

		// Without a saved CUSTOM flag the parts keep whatever mode state they already hold; unlike
		// HOME and OUTSIDE, this mode applies no default.
		if (!hasModeConfig(preference, boxDevice, AlarmBoxMode.CUSTOM)) {
			return;
		}

		for (int i = 0; i < alparts.size(); i++) {
			AlarmPart mAlarmPart = alparts.get(i);
			// The stored record is looked up by serial number and dereferenced directly, so each
			// part is expected to already have a record in AlarmPartManager.
			int mstate = AlarmPartManager.instance()
					.getAlarmPartByPartSn(mAlarmPart.getSnName()).getModeState();
			mAlarmPart.setModeState(mstate);
		}

		boxDevice.setChildDevices(alparts);
	}

	/**
	 * 根据模式，判断报警主机是否存在配置
	 * 
	 * @param preference
	 * @param boxDevice
	 * @param mode
	 * @return
	 */
	public static boolean hasModeConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice, AlarmBoxMode mode) {
		if (boxDevice == null) {
			return false;
		}
		String key = HASCUSTOMMODE;
		switch (mode) {
		case HOME:
			key = HASHOMEMODE;
			break;
		case OUTSIDE:
			key = HASOUTSIDEMODE;
			break;
		case CUSTOM:
			key = HASCUSTOMMODE;
			break;
		default:
			break;
		}
		String ip = boxDevice.getIp();
		// Returns false when this host has never saved the flag for this mode.
		return preference.getBoolean(ip + "_" + key, false);
	}

	/**
	 * 获取在家模式配置
	 * 
	 * @param boxDevice
	 */
	public static void getHomeConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice) {

		if (boxDevice == null) {
			return;
		}

		ArrayList<AlarmPart> alparts = boxDevice.getChildDevices();
		if (alparts == null || alparts.size() == 0) {
			return;
		}
		AlarmPart mAlarmPart;
		for (int i = 0; i < alparts.size(); i++) {
			mAlarmPart = alparts.get(i);
			// With no saved HOME flag, only parts of type 4 get the HOME bit set and every other
			// part has it cleared, e.g. a type-0 part with state 7 becomes 3.
			if (hasModeConfig(preference, boxDevice, AlarmBoxMode.HOME)) {
				int mstate = AlarmPartManager.instance()
						.getAlarmPartByPartSn(mAlarmPart.getSnName())
						.getModeState();
				mAlarmPart.setModeState(mstate);
			} else {
				if (mAlarmPart.getPartType() == 4) {
					mAlarmPart.setModeState(convertModeToNum(AlarmBoxMode.HOME,
							mAlarmPart, true));
				} else {
					mAlarmPart.setModeState(convertModeToNum(AlarmBoxMode.HOME,
							mAlarmPart, false));
				}

			}
		}

		boxDevice.setChildDevices(alparts);
	}

	/**
	 * 获取外出模式配置
	 * 
	 * @param boxDevice
	 */
	public static void getOutsideConfig(SharedPreferences preference,
			AlarmBoxDevice boxDevice) {

		if (boxDevice == null) {
			return;
		}

		ArrayList<AlarmPart> alparts = boxDevice.getChildDevices();
		if (alparts == null || alparts.size() == 0) {
			return;
		}
		AlarmPart mAlarmPart;
		for (int i = 0; i < alparts.size(); i++) {
			mAlarmPart = alparts.get(i);

			if (hasModeConfig(preference, boxDevice, AlarmBoxMode.OUTSIDE)) {
				int mstate = AlarmPartManager.instance()
						.getAlarmPartByPartSn(mAlarmPart.getSnName())
						.getModeState();
				mAlarmPart.setModeState(mstate);
			} else {
				// With no saved OUTSIDE flag, every part gets the OUTSIDE bit set, e.g. state 4
				// becomes 6.
				mAlarmPart.setModeState(convertModeToNum(AlarmBoxMode.OUTSIDE,
						mAlarmPart, true));
			}
		}

		boxDevice.setChildDevices(alparts);
	}

	/**
	 * 从报警主机获取探头列表
	 * 
	 * @param context
	 * @param handle
	 * @param device
	 */
	public static ArrayList<AlarmPart> getAlarmPartList(Context context,
			LoginHandle handle, AlarmBoxDevice device) {

		// The first query only fills count. Parts are built only when that count is non-zero and
		// the list query returns true; otherwise an empty list is returned.
		ArrayList<AlarmPart> result = new ArrayList<AlarmPart>();

		NET_GET_CODEID_COUNT count = new NET_GET_CODEID_COUNT();
		INetSDK.QueryDevState(handle.handle, 5484, count, 5000);

		Log.i("info", "nCodeIDCount=" + count.nCodeIDCount);
		if (count.nCodeIDCount != 0) {
			NET_GET_CODEID_LIST codelist = new NET_GET_CODEID_LIST(
					count.nCodeIDCount);
			if (INetSDK.QueryDevState(handle.handle, 5485, codelist, 5000)) {
				for (NET_CODEID_INFO codeid : codelist.pstuCodeIDInfo) {
					AlarmPart part = new AlarmPart();
					part.setName("Default");
					part.setAlarmboxsn(device.getIp());
					Log.i("info", "a:" + new String(codeid.szSerialNumber));
					// The serial bytes are decoded with the platform default charset; this string
					// is the key later passed to getAlarmPartByPartSn.
					part.setSnName(new String(codeid.szSerialNumber));
					part.setModeState(0);
					part.setChannelID(codeid.nChannel);
					part.setPartType(getRealType(codeid));
					// The "Default" placeholder is replaced by the localized name of the mapped
					// type, which is empty for a type with no string.
					part.setName(getTypeName(part.getPartType()));

					Log.i("info", "codeid.bEnable=" + codeid.bEnable);
					part.setState(codeid.bEnable);
					result.add(part);
				}
			}
		}

		return result;
	}

	/**
	 * Maps the SDK's emType and emSenseMethod to the part type used in this package. emType 2
	 * splits by sense method (1→4, 5→0, 3→6, 6→7), emType 5→5 and emType 3→3. Any other
	 * combination, including emType 2 with another sense method, yields 0.
	 */
	private static int getRealType(NET_CODEID_INFO codeid) {

		Log.i("info", "codeid.emType=" + codeid.emType + ",codeid.emSenseMethod="
				+ codeid.emSenseMethod);

		if (codeid.emType == 2) {
			if (codeid.emSenseMethod == 1) {
				return 4;
			} else if (codeid.emSenseMethod == 5) {
				return 0;
			} else if (codeid.emSenseMethod == 3) {
				return 6;
			} else if (codeid.emSenseMethod == 6) {
				return 7;
			}
		} else if (codeid.emType == 5) {
			return 5;
		} else if (codeid.emType == 3) {
			return 3;
		}

		return 0;
	}

	/**
	 * Returns the localized label for a type from getRealType, or an empty string for types with
	 * no case, such as 1, 2 or anything above 7.
	 */
	private static String getTypeName(int type) {
		String result = "";

		Resources res = MyApplication.getInstance().getResources();
		switch (type) {
		case 0:
			result = res.getString(R.string.part_detail_red);
			break;
		case 3:
			result = res.getString(R.string.part_detail_remotecontrol);
			break;
		case 4:
			result = res.getString(R.string.part_detail_magnetomer);
			break;
		case 5:
			result = res.getString(R.string.part_detail_alarm);
			break;
		case 6:
			result = res.getString(R.string.part_detail_curtain_sensor);
			break;
		case 7:
			result = res.getString(R.string.push_type_urgency_button);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * 获取推送信息， 因为默认全部为开启！所以现在默认全部开启
	 * 
	 * @return
	 */
	public static HashMap<String, ArrayList<Integer>> getPushMap() {
		// All five event keys map to the same list object holding 0 through 43, so changing the
		// list through one key changes it for all of them; the size check always passes.
		HashMap<String, ArrayList<Integer>> ret = new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> enableIntervals = new ArrayList<Integer>();
		for (int i = 0; i < 44; i++) {
			enableIntervals.add(i);
		}
		if (enableIntervals.size() > 0) {
			ret.put("AlarmLocal", enableIntervals);
			ret.put("RCEmergencyCall", enableIntervals);
			ret.put("WireLessDevLowPower", enableIntervals);
			ret.put("SensorAbnormal", enableIntervals);
			ret.put("ModuleLost", enableIntervals);
		}

		return ret;
	}

	public static void sendUpdateBoxMsg(Context context) {
		// The broadcast carries no extras, only ACTION_UPDATE_ALARMBOX_INFO for receivers
		// registered on that action.
		Intent msg = new Intent();
		msg.setAction(ACTION_UPDATE_ALARMBOX_INFO);
		context.sendBroadcast(msg);

	}

	/**
	 * 判断防区在在家和外出模式下的状态
	 * 
	 * @param mode
	 * @param alarmPart
	 * @return
	 */
	public static boolean isAlarmPartEnableInMode(AlarmBoxMode mode,
			AlarmPart alarmPart) {

		int modeNum = alarmPart.getModeState();
		int cMode = 0;
		switch (mode) {
		case HOME:
			cMode = 2;// 向右移2位
			break;
		case OUTSIDE:
			cMode = 1;// 向右移1位
			break;
		default:
			break;
		}

		// Bit 2 is HOME, bit 1 is OUTSIDE, and any other mode uses shift 0, i.e. the CUSTOM bit.
		// For example, state 5 (101) is enabled for HOME and CUSTOM but not for OUTSIDE.
		return (((modeNum) >> cMode) & 0x01) == 1;
	}

	public static boolean isAlarmPartEnableInMode(AlarmBoxMode mode,
			int modeNum) {
		// Same bit test as the AlarmPart overload, applied to a raw mode state.
		int cMode = 0;
		switch (mode) {
		case HOME:
			cMode = 2;// 向右移2位
			break;
		case OUTSIDE:
			cMode = 1;// 向右移1位
			break;
		default:
			break;
		}

		return (((modeNum) >> cMode) & 0x01) == 1;
	}

	/**
	 * 将模式->正常工作防区转换成正常工作->模式的转换
	 * 
	 * @param mode
	 * @param alarmPart
	 * @param isEnableTomode
	 *            true:防区在该模式启用. false:防区在该模式禁用.
	 * @return
	 */
	public static int convertModeToNum(AlarmBoxMode mode, AlarmPart alarmPart,
			boolean isEnableTomode) {

		// The mode's bit is changed only when it differs from isEnableTomode. For example, state 1
		// with OUTSIDE enabled gives 1|0x02=3, and state 6 with OUTSIDE disabled gives 6&0x05=4.
		// The clear masks keep only the other two low bits, so any bit above bit 2 is dropped as
		// well.
		int modeNum = alarmPart.getModeState();
		boolean isEnableTomode2 = isAlarmPartEnableInMode(mode, alarmPart);

		switch (mode) {
		case HOME: { // 00000100
			if (isEnableTomode2) {
				if (false == isEnableTomode) {
					modeNum = modeNum & 0x03;
				}
			} else {
				if (isEnableTomode) {
					modeNum = modeNum | 0x04;
				}
			}
			break;
		}
		case OUTSIDE: { // 00000010
			if (isEnableTomode2) {
				if (false == isEnableTomode) {
					modeNum = modeNum & 0x05;
				}
			} else {
				if (isEnableTomode) {
					modeNum = modeNum | 0x02;
				}
			}
			break;
		}
		case CUSTOM: { // 00000001
			if (isEnableTomode2) {
				if (false == isEnableTomode) {
					modeNum = modeNum & 0x06;
				}
			} else {
				if (isEnableTomode) {
					modeNum = modeNum | 0x01;
				}
			}
			break;
		}
		}

		return modeNum;
	}

	/**
	 * Returns the text before the first colon, e.g. "ABC:1" gives "ABC". Null or colon-free input
	 * comes back unchanged, and so does ":" alone, because split drops trailing empty strings and
	 * returns a zero-length array.
	 */
	public static String customSn(String sn) {
		if (sn == null) {
			return sn;
		}

		if (sn.contains(":")) {
			String[] ab = sn.split(":");
			if (ab.length > 0) {
				return ab[0];
			}
		}

		return sn;

	}

	/**
	 * 同步网盒的数据到本地
	 * 
	 * @param config
	 * @param mAlarmboxDevice
	 */
	public static void syncDataFromNetBox(CFG_COMMGLOBAL_INFO config,
			AlarmBoxDevice mAlarmboxDevice) {

		if (config == null || mAlarmboxDevice == null) {
			return;
		}

		// Parts are reloaded from AlarmPartManager by host IP, replacing whatever child list the
		// device held.
		mAlarmboxDevice.setChildDevices((ArrayList<AlarmPart>) AlarmPartManager
				.instance().getAlarmPartByType(mAlarmboxDevice.getIp()));

		for (AlarmPart part : mAlarmboxDevice.getChildDevices()) {
			// Resetting to 0 makes the result depend only on this config, since convertModeToNum
			// works from the part's current state. Each scene block then sets its bit; a part
			// listed in scenes 0 and 2 goes 0→4→5.
			part.setModeState(0);

			{
				// Scene indexes 0, 1 and 2 feed HOME, OUTSIDE and CUSTOM, so stuScense must hold
				// at least three entries; only the first nRetAlarmInChannelsCount IDs are
				// compared.
				CFG_SCENE_INFO sceneInfo = config.stuScense[0];
				// 在家模式的主机布防防区ID数
				if (sceneInfo.nRetAlarmInChannelsCount != 0) {
					for (int i = 0; i < sceneInfo.nRetAlarmInChannelsCount; i++) {
						if (part.getChannelID() == sceneInfo.pnAlarmInChannels[i]) {
							part.setModeState(convertModeToNum(
									AlarmBoxMode.HOME, part, true));
						}
					}
				}
			}

			{
				CFG_SCENE_INFO sceneInfo = config.stuScense[1];
				// 外出模式的主机布防防区ID数
				if (sceneInfo.nRetAlarmInChannelsCount != 0) {
					for (int i = 0; i < sceneInfo.nRetAlarmInChannelsCount; i++) {
						if (part.getChannelID() == sceneInfo.pnAlarmInChannels[i]) {
							part.setModeState(convertModeToNum(
									AlarmBoxMode.OUTSIDE, part, true));
						}
					}
				}
			}

			{
				CFG_SCENE_INFO sceneInfo = config.stuScense[2];
				// 自定义模式的主机布防防区ID数
				if (sceneInfo.nRetAlarmInChannelsCount != 0) {
					for (int i = 0; i < sceneInfo.nRetAlarmInChannelsCount; i++) {
						if (part.getChannelID() == sceneInfo.pnAlarmInChannels[i]) {
							part.setModeState(convertModeToNum(
									AlarmBoxMode.CUSTOM, part, true));
						}
					}
				}
			}

			// Each part is written back once all three scenes have been applied.
			AlarmPartManager.instance().updateAlarmPart(part);
		}

	}

}
