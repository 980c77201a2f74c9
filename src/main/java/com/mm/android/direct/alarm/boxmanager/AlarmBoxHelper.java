/*
 * Static helpers for alarm boxes and their child parts. Each part's modeState packs one enable bit
 * per arming mode: bit 0 is custom, bit 1 outside and bit 2 home. isAlarmPartEnableInMode reads
 * these bits and convertModeToNum sets or clears them. The get*Config methods fill part states
 * either from AlarmPartManager storage or, for home and outside, from defaults, guided by per-box
 * SharedPreferences flags keyed by box IP plus mode key, which saveModeConfig and
 * saveAllModeConfig write. getAlarmPartList builds parts from the network SDK, and
 * syncDataFromNetBox rebuilds their mode bits from the box's scene configuration.
 */
package com.mm.android.direct.alarm.boxmanager;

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
    //alarm box file
	public static final String ALARMBOX_FILE_PATH = "alarmbox/";
    
    //keys
    public static final String BOXID = "box_id";
    /**
     * Mode keys are suffixes of SharedPreferences keys; each is prefixed with the box IP and an
     * underscore, giving for example "<ip>_has_home_mode".
     */
    public static final String HASHOMEMODE = "has_home_mode";
    public static final String HASOUTSIDEMODE = "has_outside_mode";
    public static final String HASCUSTOMMODE = "has_custom_mode";
    public static final String ALARMPARTSTATE="alarmpart_state";
    public static final String ALARMPARTID="alarmpart_id";
    public static final int NAME_LENGHT=80;
    /**
     * Values carried in the "action" extra to tell the detail page to edit or to add.
     */
    public static final int EDIT_ACTION=0;
    public static final int ADD_ACTION=1;
    
    //broadcast action
    public static final String ACTION_UPDATE_ALARMBOX_INFO="com.mm.android.direct.gdmssphone.updateAlarmbox";
    
    //alarm box mode
    public enum AlarmBoxMode{OUTSIDE, HOME, CUSTOM};
    
    /**
     * Swaps the vertical order of a row's body and triangle views. Expanded puts the triangle at
     * the top with the body below it; collapsed puts the body on top with the triangle below it.
     * The body height is fixed at 50 dp converted to pixels. The triangle view must be a
     * LinearLayout whose first child is an ImageView, or the casts throw.
     */
    public static void switchBackGround(Context context, View item, boolean expand){
        View body = item.findViewById(R.id.body);
        View triangle = item.findViewById(R.id.triangle);
        ImageView image = (ImageView)((LinearLayout)triangle).getChildAt(0);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtility.dip2px(context, 50));
        RelativeLayout.LayoutParams triangleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (expand){
            triangleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bodyParams.addRule(RelativeLayout.BELOW, R.id.triangle);
            image.setBackgroundResource(R.drawable.devicemanager_triangle);
        }else{
            bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            triangleParams.addRule(RelativeLayout.BELOW, R.id.body);
            image.setBackgroundResource(R.drawable.devicemanager_triangle_down);
        }
        body.setLayoutParams(bodyParams);
        triangle.setLayoutParams(triangleParams);
    }
    
    /**
     * Marks the given mode as configured for the box and writes every child part to
     * AlarmPartManager. A null box or a box without parts changes nothing, not even the flag. The
     * flag is persisted only at commit, after all parts are written, and a mode matching no case
     * keeps the custom key.
     */
    public static void saveModeConfig(SharedPreferences sp, AlarmBoxDevice device, AlarmBoxMode mode){
        if(device == null)
            return;
        ArrayList<AlarmPart> alList = device.getChildDevices();
        if(alList == null || alList.size() == 0)
            return;
        String key = HASCUSTOMMODE;
        switch (mode) {
        case OUTSIDE:
            key = HASOUTSIDEMODE;
            break;
        case HOME:
            key = HASHOMEMODE;
            break;
        case CUSTOM:
            key = HASCUSTOMMODE;
            break;
        default:
            break;
        }
        String boxIp=device.getIp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(boxIp+"_"+key, true);
        for(AlarmPart alarmPart:alList)
        {
          AlarmPartManager.instance().updateAlarmPart(alarmPart);
        }
        editor.commit(); 
    }
    
    /**
     * Works like saveModeConfig but sets all three mode flags at once, and commits them before
     * writing the parts.
     */
    public static void saveAllModeConfig(SharedPreferences sp, AlarmBoxDevice device){
        if(device == null)
            return;
        ArrayList<AlarmPart> alList = device.getChildDevices();
        if(alList == null || alList.size() == 0)
            return; 
        String boxIp=device.getIp();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(boxIp+"_"+HASHOMEMODE, true);
        editor.putBoolean(boxIp+"_"+HASOUTSIDEMODE, true);
        editor.putBoolean(boxIp+"_"+HASCUSTOMMODE, true);
        editor.commit();
        for(AlarmPart alarmPart:alList)
        {
          AlarmPartManager.instance().updateAlarmPart(alarmPart);
        }
    }
    
    /**
     * Replaces each part's modeState with the stored one, looked up by serial number, but only
     * when the custom flag for this box is set; otherwise the states are left as they were.
     */
    public static void getCustomConfig(SharedPreferences sp, AlarmBoxDevice device){
        if(device == null)
            return;
        ArrayList<AlarmPart> alList = device.getChildDevices();
        if(alList == null || alList.size() == 0)
            return;        
        if(!hasModeConfig(sp, device, AlarmBoxMode.CUSTOM))
            return;
        for(AlarmPart temp : alList)
        {
              AlarmPart alarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(temp.getSnName());
              temp.setModeState(alarmPart.getModeState());
        }
        device.setChildDevices(alList);
    }

    /**
     * Missing flags read as false, so a box that was never saved reports no mode configured.
     */
    public static boolean hasModeConfig(SharedPreferences sp, AlarmBoxDevice device, AlarmBoxMode mode){
        if(device == null)
            return false;
        String key = HASCUSTOMMODE;
              
        switch (mode) {
        case OUTSIDE:
            key = HASOUTSIDEMODE;
            break;
        case HOME:
            key = HASHOMEMODE;
            break;
        case CUSTOM:
            key = HASCUSTOMMODE;
            break;
        default:
            break;
        }
        return sp.getBoolean(device.getIp()+"_"+key, false);
    }

    
    /**
     * When no home config was saved, the default sets the home bit on parts of type 4 and clears
     * it on every other part, keeping their other bits. Example: a type 4 part at state 1 becomes
     * 5, and a type 0 part at state 5 becomes 1.
     */
    public static void getHomeConfig(SharedPreferences sp, AlarmBoxDevice device){
        if(device == null)
            return;
        ArrayList<AlarmPart> alList = device.getChildDevices();
        if(alList == null || alList.size() == 0)
            return; 
        for(AlarmPart temp : alList)
        {
            if(hasModeConfig(sp, device, AlarmBoxMode.HOME))
            {
                AlarmPart alarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(temp.getSnName());
                temp.setModeState(alarmPart.getModeState());
            }else
            {
                if(temp.getPartType() == 4)
                	temp.setModeState(convertModeToNum(AlarmBoxMode.HOME,temp, true));
                else
                	temp.setModeState(convertModeToNum(AlarmBoxMode.HOME,temp, false));
            }
        }        
        device.setChildDevices(alList);
    }

    /**
     * When no outside config was saved, the default sets the outside bit on every part regardless
     * of type; for example, a part at state 4 becomes 6.
     */
    public static void getOutsideConfig(SharedPreferences sp, AlarmBoxDevice device){
        if(device == null)
            return;       
        ArrayList<AlarmPart> alList = device.getChildDevices();
        if(alList == null || alList.size() == 0)
            return;
        for(AlarmPart temp : alList)
        {
              if(hasModeConfig(sp, device, AlarmBoxMode.OUTSIDE))
              {
                  AlarmPart alarmPart = AlarmPartManager.instance().getAlarmPartByPartSn(temp.getSnName());
                  temp.setModeState(alarmPart.getModeState());
              }else
              {
                  temp.setModeState(convertModeToNum(AlarmBoxMode.OUTSIDE,temp, true));
              }
        }
        device.setChildDevices(alList);
    }
    
    /**
     * Asks the box for its code-id count and, if the count is nonzero, for a list of that size,
     * each query with a 5000 ms timeout. Each returned entry becomes a new AlarmPart tagged with
     * this box's IP, with its serial number trimmed from the byte field, its channel copied, its
     * type mapped by getRealType, its name taken from that type, zero mode bits and an enabled
     * state from bEnable. A zero count or a failed list query yields an empty list.
     */
    public static ArrayList<AlarmPart> getAlarmPartList(Context context, LoginHandle loginHandle, AlarmBoxDevice alarmboxInfo)
    {
      
      ArrayList<AlarmPart> alList = new ArrayList<AlarmPart>();
      NET_GET_CODEID_COUNT codeIDCount = new NET_GET_CODEID_COUNT();
      boolean bRet = INetSDK.QueryDevState(loginHandle.handle,
                                           5484,
                                           codeIDCount, 5000);
      Log.i("info", "nCodeIDCount="+codeIDCount.nCodeIDCount);
      if (0 != codeIDCount.nCodeIDCount)
      {
          NET_GET_CODEID_LIST codeIDList = new NET_GET_CODEID_LIST(codeIDCount.nCodeIDCount);
          bRet = INetSDK.QueryDevState(loginHandle.handle,
                                              5485,
                                              codeIDList, 5000);
              
          if (bRet) 
          {  
            for (NET_CODEID_INFO codeid : codeIDList.pstuCodeIDInfo) 
            {
                AlarmPart alarmPart = new AlarmPart();
                // The placeholder name is overwritten below by the type name, and types without a
                // label get an empty name.
                alarmPart.setName("Default");
                alarmPart.setAlarmboxsn(alarmboxInfo.getIp());
                Log.i("info", "a:"+new String(codeid.szSerialNumber));
                alarmPart.setSnName(new String(codeid.szSerialNumber).trim());
                alarmPart.setModeState(0);
                alarmPart.setChannelID(codeid.nChannel);
                // The type has to be set before the name, because the name is derived from it.
                alarmPart.setPartType(getRealType(codeid));
                alarmPart.setName(getTypeName(alarmPart.getPartType()));
                Log.i("info", "codeid.bEnable="+codeid.bEnable);
                alarmPart.setState(codeid.bEnable);
                alList.add(alarmPart);
            }
      
          } 
      } 
      return alList;
    }
    
    // maps the SDK code id type and sense method to the local part type
    private static int getRealType(NET_CODEID_INFO codeid)
    {
        Log.i("info", "codeid.emType="+codeid.emType+",codeid.emSenseMethod="+codeid.emSenseMethod);
    	if (codeid.emType==2)
    	{
    	    if(codeid.emSenseMethod==1)
    	    {
    	        return 4;
    	    }else if(codeid.emSenseMethod==5)
    	    {
    	        return 0;
    	    }else if(codeid.emSenseMethod==3)
                {
                    return 6;
                }else if(codeid.emSenseMethod==6)
                {
                    return 7;
                }
    	    }else if(codeid.emType==5)
    	      return 5;
    	    else if(codeid.emType==3)
    	      return 3;
    	    
    	    return 0;  
    }
    
	/**
	 * Looks up a localized label for a part type from the application resources; types 0, 3, 4, 5,
	 * 6 and 7 have labels, and every other type gets an empty name.
	 */
	private static String getTypeName(int type) {
		String name = "";
		Resources res = MyApplication.getInstance().getResources();
		switch (type) {
		case 0:
			name = res.getString(R.string.part_detail_red);
			break;
		case 3:
			name = res.getString(R.string.part_detail_remotecontrol);
			break;
		case 4:
			name = res.getString(R.string.part_detail_magnetomer);
			break;
		case 5:
			name = res.getString(R.string.part_detail_alarm);
			break;
		case 6:
			name = res.getString(R.string.part_detail_curtain_sensor);
			break;
    case 7:
      name = res.getString(R.string.push_type_urgency_button);
      break;
		default:
			break;
		}
		return name;
	}
	
	//for push list
	public static HashMap<String, ArrayList<Integer>> getPushMap()
	{
	  HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
    ArrayList<Integer> value = new ArrayList<Integer>();

    for(int i=0;i<44;i++)
    {
        value.add(i);
    }
    
    if(value.size() > 0)
    {
        pushMap.put("AlarmLocal", value);
        pushMap.put("RCEmergencyCall", value);
        pushMap.put("WireLessDevLowPower", value);
        pushMap.put("SensorAbnormal", value);
        pushMap.put("ModuleLost", value);
    }
    return pushMap;
	}

    /**
     * The broadcast carries no extras, so receivers learn only that box information changed.
     */
    public static void sendUpdateBoxMsg(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(AlarmBoxHelper.ACTION_UPDATE_ALARMBOX_INFO);
        context.sendBroadcast(intent);        
    }

    /**
     * Tests one bit of the part's modeState: bit 0 for custom, bit 1 for outside, bit 2 for home.
     * Example: state 5 (binary 101) is enabled for custom and home but not for outside.
     */
    static public boolean isAlarmPartEnableInMode(AlarmBoxMode mode, AlarmPart alarm)
    {
      int modeState=alarm.getModeState();
      int offset=0;
      switch (mode) {
      case OUTSIDE:
        offset = 1;
        break;
      case HOME:
          offset = 2;
          break;
      case CUSTOM:
          offset = 0;
          break;
      default:
          break;
      }
      int flag=(modeState>>offset) & 1;
      
      return flag==1;
    }
    
    /**
     * Performs the same bit test as the overload above, but takes the raw state instead of a part.
     */
    static public boolean isAlarmPartEnableInMode(AlarmBoxMode mode, int modeState)
    {
      int offset=0;
      switch (mode) {
      case OUTSIDE:
        offset = 1;
        break;
      case HOME:
          offset = 2;
          break;
      case CUSTOM:
          offset = 0;
          break;
      default:
          break;
      }
      int flag=(modeState>>offset) & 1;
      
      return flag==1;
    }
    
    /**
     * Returns the part's modeState with the mode's bit set when addFlag is true, or cleared when
     * it is false; the part itself is not changed, so the caller must store the result. When the
     * bit already matches the request, the state comes back unchanged.
     */
    static public int convertModeToNum(AlarmBoxMode mode, AlarmPart alarm, boolean addFlag)
    {
      int modeValue=0x00000000;
      int modeState=alarm.getModeState();
      boolean isEnable=isAlarmPartEnableInMode(mode, alarm);

      switch (mode) {
      case OUTSIDE:
          if(isEnable)
          {
              if(!addFlag)
              {
                  // Clears the outside bit by masking with 5 (binary 101), which keeps only bits 0
                  // and 2; for example, 7 becomes 5. Any bits above bit 2 are dropped by the mask
                  // as well.
                  modeValue=5;
                  modeState=modeState&modeValue;
              }
          }else
          {
              if(addFlag)
              {
                  modeValue=1<<1;
                  modeState=modeState|modeValue;    
              }      
          }
          break;
      case HOME:
          if(isEnable)
          {
              if(!addFlag)
              {
                  // Masking with 3 keeps bits 0 and 1 and clears the home bit; for example, 7
                  // becomes 3.
                  modeValue=3;
                  modeState=modeState&modeValue;
              }
          }else
          {
              if(addFlag)
              {
                  modeValue=1<<2;
                  modeState=modeState|modeValue;              
              }   
          }
          break;
      case CUSTOM:
          if(isEnable)
          {
              if(!addFlag)
              {
                  // Masking with 6 keeps bits 1 and 2 and clears the custom bit; for example, 7
                  // becomes 6.
                  modeValue=6;
                  modeState=modeState&modeValue;
              }
          }else
          {
              if(addFlag)
              {
                  modeValue=1;
                  modeState=modeState|modeValue;
              }   
          }
          break;
      default:
          break;
      }
      
      return modeState;
    }
    
    /**
     * Returns the text before the first colon, so "ABC123:2" gives "ABC123"; null and strings
     * without a colon come back unchanged. A string made only of colons splits into an empty
     * array, so it too is returned as it is.
     */
    public static String customSn(String sn) {
        if(sn!=null && sn.contains(":"))
        {
            String[] str = sn.split(":");
            if(str.length>0)
                return str[0];
        }
        return sn;
    }
    
    /**
     * Reloads the box's parts from AlarmPartManager by box IP, then rebuilds each part's mode bits
     * from the three scenes. stuScense index 0 sets home, index 1 sets outside and index 2 sets
     * custom, each for parts whose channel appears in that scene's channel list, and every part is
     * then written back to storage. Example: a part on channel 3 listed in scenes 0 and 2 ends
     * with state 4 | 1 = 5. stuScense must hold at least three entries.
     */
    public static void syncDataFromNetBox(CFG_COMMGLOBAL_INFO obj, AlarmBoxDevice deviceInfo) {
        if(obj==null || deviceInfo==null)
            return;
        
        ArrayList<AlarmPart> childDevices = AlarmPartManager.instance().getAlarmPartByType(deviceInfo.getIp());
        deviceInfo.setChildDevices(childDevices);
        for(AlarmPart temp : deviceInfo.getChildDevices())
        {
            // Resetting to zero first means a channel absent from every scene ends with all mode
            // bits off.
            temp.setModeState(0);
            CFG_SCENE_INFO cfgHomeScene=obj.stuScense[0];
            if(cfgHomeScene.nRetAlarmInChannelsCount!=0)
            {
                // The loop reads only the first nRetAlarmInChannelsCount entries of
                // pnAlarmInChannels, and the same rule applies to the two scenes below.
                for(int i=0;i<cfgHomeScene.nRetAlarmInChannelsCount;i++)
                {
                    if(temp.getChannelID()==cfgHomeScene.pnAlarmInChannels[i])
                        temp.setModeState(convertModeToNum(AlarmBoxMode.HOME,temp, true));
                }
            }

            CFG_SCENE_INFO cfgOutsideScene=obj.stuScense[1];
            if(cfgOutsideScene.nRetAlarmInChannelsCount!=0)
            {
                for(int i=0;i<cfgOutsideScene.nRetAlarmInChannelsCount;i++)
                {
                    if(temp.getChannelID()==cfgOutsideScene.pnAlarmInChannels[i])
                        temp.setModeState(convertModeToNum(AlarmBoxMode.OUTSIDE,temp, true));
                }
            }   
            CFG_SCENE_INFO cfgCustomScene=obj.stuScense[2];
            if(cfgCustomScene.nRetAlarmInChannelsCount!=0)
            {
                for(int i=0;i<cfgCustomScene.nRetAlarmInChannelsCount;i++)
                {
                    if(temp.getChannelID()==cfgCustomScene.pnAlarmInChannels[i])
                        temp.setModeState(convertModeToNum(AlarmBoxMode.CUSTOM,temp, true));
                }
            }
            AlarmPartManager.instance().updateAlarmPart(temp);
        }
    }
    
    
}
