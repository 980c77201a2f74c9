/*
 * Handles camera-device pushes within BaseDataCenter's pipeline, keeping up to 50 of them in the
 * "pushMessage" preferences as numbered string entries tracked by the "first" and "last" counters.
 * parsePushMsg checks the push against the device, channel and push-item tables and sets pushItem
 * and isVTOCallEvent. packageAndsavePushMsg and showNotification then read those fields, so they
 * depend on a parse having just run. Before each new entry is saved, checkMsgNum drops the oldest
 * entry and its image folder.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.utility.TimeUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCTVDataCenter extends BaseDataCenter{
	private static final String PREFERENCE = "pushMessage";
	/**
	 * The map size counts the "first" and "last" integers as well, so 52 entries means 50 stored
	 * messages.
	 */
	private static final int MESSAGECOUNT = 52;
	
	private static CCTVDataCenter cctvDataCenter;
	
	private CCTVDataCenter(){}
	
	public synchronized static CCTVDataCenter instance() {
		if (cctvDataCenter == null)
			cctvDataCenter = new CCTVDataCenter();
		
		return cctvDataCenter;
	}

	/**
	 * Cleared at the start of each parse; set for NoAnswerCall and CallNoAnswered pushes, which
	 * add target and call id fields and a NoAnswerCall intent extra.
	 */
	private boolean isVTOCallEvent = false;

	/**
	 * Set by parsePushMsg; a holder marked as belonging always comes with a non-null item, because
	 * a null lookup clears mIsBelong.
	 */
	private PushItem pushItem = null;
	
	protected void checkMsgNum(Context context) {
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE, 0);
		int first = preference.getInt("first", 0);
		final int last = preference.getInt("last", 0);
		SharedPreferences.Editor editor = preference.edit();
		Map<String, ?> map = preference.getAll();
		// This runs before the new entry is written. Example: with first 3, last 53 and keys "3"
		// to "52" plus the two counters, the size is 52, so key "3" is removed, first becomes 4,
		// and the new message then goes in under "53".
		if (map.size() >= MESSAGECOUNT) {
			LogHelper.d("C2DM", "over count", null);
			// Numbers whose key is already gone are skipped, stopping once first passes last; if
			// no key is found, value is null and only an error is logged.
			while (!map.containsKey(String.valueOf(first))) {
				first++;
				if(first > last){
					break;
				}
			}
			String value = (String) map.get(String.valueOf(first));
			if (value != null) {
				String[] msgArray = value.split("::");
				// Field 4 is the message time, and field 5 is what packageAndsavePushMsg writes as
				// the push item id.
				String msgTime = msgArray[4];
				String uId = msgArray[5];
				String packageName = context.getPackageName();
				packageName = packageName.substring(packageName.lastIndexOf("."));
				String username = context.getSharedPreferences("demoDevice", 0).getString("pushId", null);
				// Keeps only the last package segment with its dot ("a.b.c" gives ".c") and
				// deletes "sdcard/<segment>/pushImage/<pushId>/<field 5>/<formatted time>/" along
				// with the entry; "first" advances only when an entry was removed.
				String dir = "sdcard/" + packageName + "/pushImage/" + username + "/" + uId + "/" + TimeUtils.getConStringByString(msgTime, "yyyy-MM-dd HH:mm:ss") + "/";
				UIUtility.DeleteFolder(dir);
				
				editor.remove(String.valueOf(first));
				first++;
				editor.putInt("first", first);
				editor.commit();
			}
			else{
				LogHelper.d("C2DM", "delete push msg error", null);
			}
		}
	}

	protected String packageAndsavePushMsg(Context context) {
		int last = 0;
		String pushValue;
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE, 0);
		
		last = preference.getInt("last", 0);
		SharedPreferences.Editor editor = preference.edit();
		// Entry fields: device name, device id, channel, alarm type, time, push item id, push
		// type, slot number and a trailing "0"; call events insert target and call id before the
		// "0", giving 11 fields instead of 9.
		if (isVTOCallEvent) {
			pushValue = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId
					+ "::" + msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType
					+ "::" + msgHolder.mStrDateTime + "::" + pushItem.getId()
					+ "::" + pushItem.getPushType() + "::" + last + "::"
					+ msgHolder.mTarget + "::" + msgHolder.mCallID + "::0";
		} else {
			pushValue = msgHolder.mStrDevName + "::" + msgHolder.mDeviceId
					+ "::" + msgHolder.mStrChnNum + "::" + msgHolder.mStrAlarmType
					+ "::" + msgHolder.mStrDateTime + "::" + pushItem.getId()
					+ "::" + pushItem.getPushType() + "::" + last + "::0";
		}
		LogHelper.d("C2DM", "deal message : " + pushValue, null);
		// The slot number inside the entry equals its key, so entry "7" holds 7 as field 7.
		editor.putString(String.valueOf(last), pushValue);
		last++;
		// last was 0 before this write, so "first" is set to 0 to point at the entry just stored.
		if (last == 1) {
			editor.putInt("first", 0);
		}
		editor.putInt("last", last);
		editor.commit();
		
		return pushValue;
	}

	protected void showNotification(Context context, String pushMsg) {
		String mTicker = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType) + "    " + msgHolder.mStrDevName;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
			.setTicker(mTicker)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setVibrate(new long[] {100,250,100,500,});
		
		builder.setSmallIcon(R.drawable.small_base_icon);
		
		Intent intent = new Intent();
		intent.putExtra("type", true);
		intent.putExtra("msg", pushMsg);
		intent.putExtra("pushType", pushItem.getPushType());
		intent.putExtra("source", 7);
		intent.putExtra("isFromPush", true);
		if (isVTOCallEvent) {
			intent.putExtra("NoAnswerCall", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);
			
		Notification n = builder.setContentIntent(
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setContentTitle(mTicker)
						.setContentText(msgHolder.mStrDateTime).build();
		
		// from Android 8.0 a notification without a channel is not shown
		if(Build.VERSION.SDK_INT > 25){
			NotificationChannel channel = new NotificationChannel("Alarm", "Alarm", 4);
			mNM.createNotificationChannel(channel);
			n = builder.setChannelId("Alarm").build();
		}
		mNM.notify(R.string.app_name, n);
		if(mListener != null){
			mListener.onReceive();
		}
	}

	protected PushMsgHolder parsePushMsg(String pushMsg) {
		isVTOCallEvent = false;
		PushMsgHolder holder = new PushMsgHolder();
		String[] strMsg = pushMsg.split("::\\|\\|");
		String[] strParams = strMsg[0].split("::");
		// Text after "::||" is an optional JSON tail; the part before it must hold at least five
		// "::" fields.
		if (strParams.length < 5) {
			holder.mIsBelong = false;
			return holder;
		}
		
		holder.mStrDevName = strParams[0];
		holder.mStrUID = strParams[1];
		holder.mStrChnNum = strParams[2];
		holder.mStrAlarmType = strParams[3];
		holder.mStrDateTime = strParams[4];
		
		Device dev = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
		// Only devices of type 0 are handled, and the stored device name replaces the one in the
		// push.
		if (dev != null && dev.getType() == 0) {
			holder.mIsBelong = true;
			holder.mDeviceId = dev.getId();
			holder.mStrDevName = dev.getDeviceName();
			// With a JSON tail, the call id comes from EventDetail's "CallId", or "CallID" when
			// the first is absent; without a tail it comes from the plain fields, so NoAnswerCall
			// then needs seven fields and CallNoAnswered six.
			if (strMsg.length == 2) {
				try {
					JSONObject json = new JSONObject(strMsg[1]);
					JSONObject eventDetail = json.getJSONObject("EventDetail");
					if (eventDetail != null) {
						if (holder.mStrAlarmType.equals("NoAnswerCall")) {
							if (strParams.length < 6) {
								holder.mIsBelong = false;
								return holder;
							}
							isVTOCallEvent = true;
							holder.mTarget = strParams[5];
							if (eventDetail.has("CallId")) {
								holder.mCallID = eventDetail.getString("CallId");
							} else if (eventDetail.has("CallID")) {
								holder.mCallID = eventDetail.getString("CallID");
							}
						}else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
							isVTOCallEvent = true;
							// CallNoAnswered carries no target field, so the literal "NULL" is
							// used.
							holder.mTarget = "NULL";
							if (eventDetail.has("CallId")) {
								holder.mCallID = eventDetail.getString("CallId");
							} else if (eventDetail.has("CallID")) {
								holder.mCallID = eventDetail.getString("CallID");
							}
						}
						else if(holder.mStrAlarmType.equals("ProfileAlarmTransmit")){
							holder.mSenseMethod = eventDetail.getString("SenseMethod");
						}
					}
				} catch (JSONException e) {
					// A JSON error marks the holder as not belonging but does not return, so the
					// channel and push item lookups still run.
					holder.mIsBelong = false;
					e.printStackTrace();
				}
			} else {
				if (holder.mStrAlarmType.equals("NoAnswerCall")) {
					if (strParams.length < 7) {
						holder.mIsBelong = false;
						return holder;
					}
					isVTOCallEvent = true;
					holder.mTarget = strParams[5];
					holder.mCallID = strParams[6];
				}
				else if (holder.mStrAlarmType.equals("CallNoAnswered")) {
					if (strParams.length < 6) {
						holder.mIsBelong = false;
						return holder;
					}
					isVTOCallEvent = true;
					holder.mTarget = "NULL";
					holder.mCallID = strParams[5];
				}
			}
			
			Channel chn = null;
			int chanCount = dev.getChannelCount();
			int chnNum;
			try {
				chnNum = Integer.parseInt(holder.mStrChnNum);
			} catch (NumberFormatException e) {
				holder.mIsBelong = false;
				return holder;
			}
			// A channel number past the device's last channel falls back to the last one: with 4
			// channels, a push for channel 7 looks up channel 3.
			if ((chanCount - 1) < chnNum) {
				chn = ChannelManager.instance().getChannelByDIDAndNum(holder.mDeviceId, Integer.valueOf(chanCount - 1));
			} else {
				chn = ChannelManager.instance().getChannelByDIDAndNum(holder.mDeviceId, Integer.valueOf(chnNum));
			}
			
			if (chn == null) {
				holder.mIsBelong = false;
				return holder;
			}
			
			// The push item is matched by the channel's database id and the alarm type string.
			pushItem = PushManager.instance().getPushItemByChannelIDAndType(chn.getId(), holder.mStrAlarmType);
			
			if(pushItem == null){
				holder.mIsBelong = false;
			}
		} else {
			holder.mIsBelong = false;
		}
		
		return holder;
	}
}
