/*
 * Starts the app's process-wide services and gathers P2P connection statistics for upload. The
 * static block loads native libraries first. onCreate then sets up encryption, push, the database,
 * login, logging, SDK network parameters and analytics, and registers this object as the P2P
 * monitor last. After that, each onP2PFinish call fills one P2PStatisticsUpload per device channel
 * in p2pInfo, keyed by device IP. Records that qualify are uploaded and noted in uploadedP2PInfo.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.multidex.MultiDex;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_PARAM;
import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mm.Component.Log.Logger;
import com.mm.Component.NameSolution.IDHP2PMonitor;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.buss.prelogin.PreLoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.Aes256Utiles;
import com.mm.logic.utility.NetWorkUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MyApplication extends Application implements IDHP2PMonitor {
    /**
     * Static, so the activity passed to setMainActivity is shared by every caller until it is
     * replaced; it starts null.
     */
    private static Activity mMainActivity = null;

    /**
     * Assigned in onCreate, so getInstance returns null before that point.
     */
    private static MyApplication mMyApplication = null;
    
    // 远程登录参数
    public final static String ACTION_INTENT_DISCONNECT = "disconnect";
    public final static String ACTION_INTENT_LOGINID = "loginid";
    public final static String ACTION_INTENT_DEVIP = "ip";
    public final static String ACTION_INTENT_DEVPORT = "port";
    
    
    /**
     * Maps each device IP to a map of channel index to statistics record, which onP2PFinish
     * updates in place across callbacks while holding this object's lock.
     */
    private HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pInfo = 
    		new HashMap<String, HashMap<Integer, P2PStatisticsUpload>>();
    /**
     * For each device IP, the channel map once a channel was uploaded. Any channel index present here makes
     * later onP2PFinish calls for that IP return early.
     */
    private Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo = 
    		new Hashtable<String, HashMap<Integer, P2PStatisticsUpload>>();
    public static MyApplication getInstance() {
        return mMyApplication;
    }
    
    public void setMainActivity(Activity application) {
        mMainActivity = application;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }
    
    public Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> getUploadedP2PInfo() {
		return uploadedP2PInfo;
	}

	/**
	 * Replaces the whole table; onP2PFinish reads the field directly, so a replacement counts from
	 * the next callback.
	 */
	public void setUploadedP2PInfo(Hashtable<String, HashMap<Integer, P2PStatisticsUpload>> uploadedP2PInfo) {
		this.uploadedP2PInfo = uploadedP2PInfo;
	}



    
    public HashMap<String, HashMap<Integer, P2PStatisticsUpload>> getP2pinfo() {
		return p2pInfo;
	}

	public void setP2pinfo(HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pInfo) {
		this.p2pInfo = p2pInfo;
	}

	static{
    	// Runs once when the class is initialized, before onCreate. The shared C++ runtime loads
    	// first, then either two ARM libraries or one logger library, depending on whether the
    	// primary ABI name contains armeabi.
    	System.loadLibrary("gnustl_shared");
    	if (Build.CPU_ABI.contains("armeabi")) {
    		System.loadLibrary("Log");
    		System.loadLibrary("AudioPairSDK");
    	} else {
    		System.loadLibrary("Logger");
    	}
    	System.loadLibrary("ConvertInterface");
    }
   
    @Override
    public void onCreate()
    {    	
        super.onCreate();
        // Installed first so that classes in secondary dex files resolve before any later
        // initialization uses them.
        MultiDex.install(this);
        Aes256Utiles.instance().init(this);
        // Set before LoginModule.init receives it and before anything that calls getInstance, such
        // as getNetWorkState.
        mMyApplication = this;
        
        UIUtility.checkInit(this);
        // Reads the sender ID and API key from OEMConfig, so they must be set before this point to
        // take effect.
        initPushConfig();
        
        DBHelper.instance().init(getApplicationContext());
        // The database is open only long enough to initialize the phone database type, then closed
        // again.
        DBHelper.instance().open();
        DBHelper.instance().initDataBase(this, DBHelper.DB_TYPE.PHONE);
        DBHelper.instance().close();
        
        //初始化P2P
        INameSolution.instance();
        
        // 全局登录模块初始化，使用Application的context
        LoginModule.instance().init(mMyApplication);
        
        SharedPreferences preferences = getSharedPreferences("dss_config", Activity.MODE_PRIVATE);
        setLogFile();
        LogHelper.setLogSavePath(Environment.getExternalStorageDirectory().getPath()+ "/log/");
        // When the user has enabled openLog, native logging is raised and LogHelper gets a tag
        // filter holding startRealPlay; otherwise native logging is set to level 0 and all three
        // LogHelper modes are off.
        if (preferences.getBoolean("openLog", false)){
            Logger.setLogLevel(5, "");
            ArrayList<String> list = new ArrayList<String>();
            list.add("startRealPlay");
            LogHelper.setFilterTagList(list);
            LogHelper.setLogMode(true, true, true);
        } else {
            Logger.setLogLevel(0, "");
            LogHelper.setLogMode(false, false, false);
        }
        //打开底层 SDK的优化参数
        INetSDK.SetOptimizeMode(1, null);

        NET_PARAM stParam = new NET_PARAM();
        stParam.nWaittime = 10000; 
        stParam.nConnectTime = 3000; 
        stParam.nSubConnectSpaceTime = 50; 
        stParam.nGetConnInfoTime = 10000;
        stParam.byNetType=1;
        INetSDK.SetNetworkParam(stParam);
        
        // Password protection and the DDNS login flag are reset on every cold start; commit writes
        // synchronously, so the flag is already false when later code reads it.
        SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ddnsLogined", false);
        editor.commit();
        
        // Analytics start only when the OEM flag is exactly the string true and the user
        // preference allows it; a value such as TRUE fails this case-sensitive equals.
        if(OEMConfig.instance().getEnableFlurry().equals("true") && SharedPreferUtility.enableFlurry(this))
        {
        	 FlurryAgent.setLogEvents(true);
        	 FlurryAgent.init(this, OEMConfig.instance().getFlurryKey());
             FlurryAgent.setCaptureUncaughtExceptions(true);
        }
        //设置需要预登入的设备
		PreLoginModule.instance().setPreLoginDevice();
		// The pre-login service starts only if a network is available at launch, but the monitor
		// below is registered either way.
		if(NetWorkUtility.checkNetworkInfo(getApplicationContext()))
			INameSolution.instance().startPreLoginService(5);
		INameSolution.instance().setP2PMonitor(this);
    }

    

    private void initPushConfig(){
        FirebaseOptions.Builder option = new FirebaseOptions.Builder();
        option.setApiKey(OEMConfig.instance().getApiKey());
        option.setApplicationId(OEMConfig.instance().getSender_ID());
        FirebaseApp.initializeApp(this, option.build());
    }

    /**
     * Points the native logger at external storage, under the last package segment plus
     * _log/gdmss; for com.mm.android.direct.gdmssphone that is gdmssphone_log/gdmss, with a size
     * argument of 4 * 1024 * 1024 = 4194304. Returns without setting a file when storage is not
     * mounted.
     */
    private void setLogFile() {
        String path = "";
        String status = Environment.getExternalStorageState();
        if (true != Environment.MEDIA_MOUNTED.equals(status)) {
            LogHelper.d("gdmss","Not mount SD card!", null);
            return;
        }
        if (true == Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {
            LogHelper.d("gdmss","Not allow write SD card!", null);
            return;
        }
        
        String name = getPackageName();
        String shortName = name.substring(name.lastIndexOf(".")+1);
        path = Environment.getExternalStorageDirectory()+ "/" + shortName +"_log/gdmss";
        Logger.setLogFile(path,4 * 1024 * 1024, 1); 
    }
    
    /**
     * Gives one of Unknow, WIFI, 2G, 3G, 4G or MOBILE for the statistics record. It returns Unknow
     * when there is no connectivity service, no active or available network, or neither Wi-Fi nor
     * mobile is connected or connecting. Wi-Fi is checked first, so it wins when both are up.
     */
    private String getNetWorkState(){
        String[] NetWorkArray = {"Unknow","WIFI","2G","3G","4G","MOBILE"};
        String opName = NetWorkArray[0];

        ConnectivityManager cManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cManager == null) {
        	return opName;
        }
        
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
        	return opName;
        }
        
        NetworkInfo infoWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (infoWifi != null) {
            State mWetworkInfo = infoWifi.getState();
            if (mWetworkInfo != null) {
                if (mWetworkInfo == State.CONNECTED || mWetworkInfo == State.CONNECTING) {
                    opName = NetWorkArray[1];
                    return opName;
                }
            }
        }
        
        infoWifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (infoWifi != null) {
            State mWetworkInfo = infoWifi.getState();
            String subtypeName = infoWifi.getSubtypeName();
            if (mWetworkInfo != null) {
                if (mWetworkInfo == State.CONNECTED || mWetworkInfo == State.CONNECTING) {
                    // The generation comes from the active network's subtype: for example,
                    // NETWORK_TYPE_LTE gives 4G and NETWORK_TYPE_HSPA gives 3G.
                    switch (info.getSubtype()){
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN: 
                            opName = NetWorkArray[2];//2G
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            opName = NetWorkArray[3];//3G
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            opName = NetWorkArray[4];//4G
                            break;                     
                        default:
                        	// Subtypes the switch does not list are matched by the mobile
                        	// network's subtype name: WCDMA gives 3G, and any other name gives
                        	// MOBILE.
                        	if(subtypeName.equalsIgnoreCase("TD-SCDMA") 
                        			|| subtypeName.equalsIgnoreCase("WCDMA") 
                        			|| subtypeName.equalsIgnoreCase("CDMA2000")){
                        		opName = NetWorkArray[3];//3G
                        	}else{
                        		opName = NetWorkArray[5];//Mobile
                        	}
                    }
                    return opName;
                }
            }
        }
        return opName;
    }
    
    /**
     * Returns the app_name resource with the version name appended directly, so App and 2.1 give
     * App2.1; if the package lookup fails, the version stays empty and only the name is returned.
     */
    private String getClientName(){
    	PackageManager pm = this.getPackageManager();
    	String name = getPackageName();
    	String version = "";
    	try {
    		version = pm.getPackageInfo(name,0).versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	return getResources().getString(R.string.app_name) + version;
    }
    
    /**
     * For example, release 10 gives Android10.
     */
    private String getClientOS(){
    	return "Android" + Build.VERSION.RELEASE;
    }
    
    @Override
	public void onP2PFinish(final String strDevID, final String strDevIP, final int iDevPort,
			final String strClientIP, final int iClientPort, final int iLinkType, final int mapPortTimes,
			final long mapPortStartTime, final long mapPortEndTime) {

    	// The work runs on a new thread, so the P2P callback returns at once while the device
    	// lookup and upload happen elsewhere.
    	new Thread(new Runnable(){

			@Override
			public void run() {
				System.out.println("mapPortTimes" + mapPortTimes);
	        	System.out.println("mapPortStartTime" + mapPortStartTime);
	        	System.out.println("mapPortEndTime" + mapPortEndTime);
				Device device = DeviceManager.instance().getDeviceBySN(strDevID);
				// Callbacks for serial numbers that DeviceManager does not know are dropped.
				if (device == null) {
					return;
				}
				// Locking the application serializes concurrent callbacks, so two threads cannot
				// each create a channel map for the same IP.
				synchronized (MyApplication.this) {
				HashMap<String, HashMap<Integer, P2PStatisticsUpload>> p2pinfo = getP2pinfo();
				HashMap<Integer, P2PStatisticsUpload> channels;
				// Records are keyed by the device's stored IP, not by the serial passed in, so
				// devices that share an IP share one channel map.
				if(p2pinfo.get(device.getIp()) == null){
					channels = new HashMap<Integer, P2PStatisticsUpload>();
				}else{
					channels = p2pinfo.get(device.getIp());
				}	
					
		        int channlCount = device.getChannelCount();
				// skip devices whose statistics were already uploaded
				for(int i = 0; i < channlCount; i++){
					if(uploadedP2PInfo.containsKey(device.getIp())){
						if(uploadedP2PInfo.get(device.getIp()).containsKey(i)){
							return;
						}
					}
				}
				// Every channel from 0 to count-1 gets the same link data; existing records are
				// reused, so stream fields set on them earlier are kept.
				for(int i = 0; i < channlCount; i++){
					P2PStatisticsUpload p2po;
					if(channels.get(i) == null){
						p2po = new P2PStatisticsUpload();
					}else{
						p2po = channels.get(i);
					}
					p2po.setStreamType(device.getPreviewType());
					p2po.setClientIP(strClientIP);
					p2po.setClientPort(iClientPort);
					p2po.setClientName(getClientName());
					p2po.setClientNetType(getNetWorkState());
					p2po.setClientOS(getClientOS());
					p2po.setDevPublicIP(strDevIP);
					p2po.setDevPublicPort(iDevPort);
					p2po.setP2pLibVer("5.0.3");
					p2po.setP2pResult(iLinkType);
					p2po.setPunchCount(mapPortTimes);
					// The subtraction is cast to int; for example, start 1000 and end 1350 give
					// 350.
					p2po.setPunchTime((int)(mapPortEndTime - mapPortStartTime));
					// Stream time is recomputed only when both stream timestamps are non-zero, and
					// this method sets neither of them.
					if(p2po.getStreamStartTime() != 0 && p2po.getStreamEndTime() != 0){
						p2po.setStreamTime((int)(p2po.getStreamEndTime() - p2po.getStreamStartTime()));
					}
					channels.put(i, p2po);
					p2pinfo.put(device.getIp(), channels);
					// Only records that already have stream info and both timestamps are uploaded,
					// each with its channel index and the JSON from toString.
					if(p2po.getStreamInfo() != null && p2po.getStreamStartTime() != 0 && p2po.getStreamEndTime() != 0){
						// The same channels map goes into both tables once a channel is uploaded: every
						// index from 0 to count-1 is then present, so later callbacks for this IP return
						// at the check above.
						uploadedP2PInfo.put(device.getIp(), channels);
						int ret = INameSolution.instance().uploadP2PInfo(strDevID, i, p2po.toString());
						System.out.println("onP2PFinish" + ret);
					}
				}
				}
			}
    	}).start();
	}

	@Override
	public void onGetPolicy(String strDevID, int policyType) {
	}

}
