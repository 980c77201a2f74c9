/*
 * Holds branding, push and feature settings as a singleton that is created on first use, with
 * flags kept as strings such as true and false rather than booleans. Startup code reads these
 * values: MyApplication compares getEnableFlurry() with true and passes the push keys to Firebase.
 * The setters must therefore run before MyApplication.onCreate to affect that startup.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.db.Device;
import com.mm.db.Group;

import java.util.List;

public class OEMConfig {

	/**
	 * Created on the first call to instance(); every later call returns the same object.
	 */
	private static OEMConfig m_instance;
	
	/**
	 * Stays null until setDemoDevices is called.
	 */
	private List<Device> m_demoDevices = null;
	
	private List<Group> m_defaultGroup = null;

	// 用于装备企业标识的
	private String oemString = "none";

	// 用于决定是否跳过D点检测（防盗版）
	private String isSkipCheckPirate = "true";

	private String replace = "false";
	
	// 推送需要配置此参数
	private String sender_ID;
	/**
	 * Like sender_ID, this starts null and is passed into the Firebase options at startup.
	 */
	private String apiKey;
	
	private String identifier = "DH";
	private String isIdentifier = "true";
	
	private String enableVTO = "false";
	
	private String isOSVersion = "false";
	
	//是否开启统计
	private String enableFlurry = "false";
	//FlurryKey
	private String flurryKey = "YOUR_FLURRY_API_KEY";
	
	public static OEMConfig instance()
	{
		// A plain null check, so the object is built lazily with no other setup.
		if (m_instance==null)
			m_instance = new OEMConfig();
		
		return m_instance;
	}
	
	public void setDemoDevices(List<Device> devices)
	{
		this.m_demoDevices = devices;
	}
	
	public List<Device> getDemoDevices()
	{
		return m_demoDevices;
	}
	
	public List<Group> getDefaultGroup() {
		return m_defaultGroup;
	}

	public void setDefaultGroup(List<Group> defaultGroup) {
		this.m_defaultGroup = defaultGroup;
	}
	
	public String getOemString() {
		return oemString;
	}

	public void setOemString(String oemString) {
		this.oemString = oemString;
	}

	public String getIsSkipCheckPirate() {
		return isSkipCheckPirate;
	}

	public void setIsSkipCheckPirate(String isSkipCheckPirate) {
		this.isSkipCheckPirate = isSkipCheckPirate;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}
	
	public String getSender_ID() {
		return sender_ID;
	}

	public void setSender_ID(String sender_ID) {
		this.sender_ID = sender_ID;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getIsIdentifier() {
		return isIdentifier;
	}

	public void setIsIdentifier(String isIdentifier) {
		this.isIdentifier = isIdentifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getEnableVTO() {
		return enableVTO;
	}

	public void setEnableVTO(String enableVTO) {
		this.enableVTO = enableVTO;
	}

	public String getIsOSVersion() {
		return isOSVersion;
	}

	public void setIsOSVersion(String isOSVersion) {
		this.isOSVersion = isOSVersion;
	}

	public String getEnableFlurry() {
		return enableFlurry;
	}

	public void setEnableFlurry(String enableFlurry) {
		this.enableFlurry = enableFlurry;
	}

	public String getFlurryKey() {
		return flurryKey;
	}

	public void setFlurryKey(String flurryKey) {
		this.flurryKey = flurryKey;
	}  
}
