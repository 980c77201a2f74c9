/*
 * Handles alarm-box pushes within BaseDataCenter's pipeline: parsePushMsg accepts only messages
 * from a known alarm-box device with alarms enabled, saves them to the messages store and fills
 * the holder. checkMsgNum then trims the store, and showNotification posts a notification that
 * opens MainActivity. The other hooks read the holder fields set during parsing. One lazily
 * created instance is shared.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

public class AlarmBoxDataCenter extends BaseDataCenter{
	public static final String ALARMBOX_PUSH_MSG = "alarmBox_pushMessages";
	
	private static AlarmBoxDataCenter alarmBoxDataCenter;
	/**
	 * Serialises the count-then-delete step, so two pushes handled at once cannot both act on the
	 * same count.
	 */
	private Object lockObj = new Object();
	
	private AlarmBoxDataCenter(){}
	
	public synchronized static AlarmBoxDataCenter instance() {
		if (alarmBoxDataCenter == null)
			alarmBoxDataCenter = new AlarmBoxDataCenter();
		
		return alarmBoxDataCenter;
	}

	@Override
	protected void checkMsgNum(Context context) {
		synchronized (lockObj) {
			// The new message was already stored by parsePushMsg, so the count includes it; at 51
			// one row is removed through deleteMessageItemByFirst, leaving 50, and each call
			// removes at most one row.
			int eventCount = MessagesManager.instance().getAllMessageCount();
			System.out.println("eventCount++" + eventCount);
			if (eventCount > 50) {
				MessagesManager.instance().deleteMessageItemByFirst();
				System.out.println("max50++++++++++++");
			}
		}
	}

	@Override
	protected String packageAndsavePushMsg(Context context) {
		// Nothing is stored here; the row was written in parsePushMsg. The result joins name, UID,
		// channel, alarm type, time and message id with "::", for example
		// "Hall::U1::2::Motion::T::17".
		return msgHolder.mStrDevName + "::" + msgHolder.mStrUID + "::" + msgHolder.mStrChnNum + "::"
				+ msgHolder.mStrAlarmType + "::" + msgHolder.mStrDateTime + "::" + msgHolder.mMessageID;
	}

	@Override
	protected void showNotification(Context context, String pushMsg) {
		String mTicker = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType) + "    " + msgHolder.mStrDevName;
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sound plus vibration: wait 100 ms, vibrate 250, pause 100, vibrate 500.
		Notification.Builder builder = new Notification.Builder(context)
			.setTicker(mTicker)
			.setDefaults(Notification.DEFAULT_SOUND)
			.setVibrate(new long[] {100,250,100,500,});
			
		builder.setSmallIcon(R.drawable.small_base_icon);
		
		Intent intent = new Intent();
		intent.putExtra("type", true);
		intent.putExtra("msg", pushMsg);
		intent.putExtra("source", 10);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);
			
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent whose extras are
		// replaced by the latest message, and the fixed id R.string.app_name makes each alarm
		// replace the previous notification instead of adding another.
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

	@Override
	protected PushMsgHolder parsePushMsg(String pushMsg) {
		PushMsgHolder holder = new PushMsgHolder();
		String pushString = pushMsg;
		// Text after "::||" is ignored; the part before it is split on "::", and fewer than five
		// fields rejects the push. Example: "Hall::U1::2::Motion::T" gives name, UID, channel,
		// type and time.
		String[] strMsg = pushString.split("::\\|\\|");
		String[] strParams = strMsg[0].split("::");
		if (strParams.length < 5) {
			holder.mIsBelong = false;
			return holder;
		}
		
		Device dev = DeviceManager.instance().getDeviceByUID(strParams[1]);
		
		// type 2 is an alarm box
		if(dev != null && dev.getType() == 2){
			if(dev.isAlarm() == false){
				holder.mIsBelong = false;
				return holder;
			}
			Log.i("alarmbox", pushMsg);
			
			int chnNum;
			try {
				// A channel that is not an integer rejects the push before anything is stored.
				chnNum = Integer.parseInt(strParams[2]);
			} catch (NumberFormatException e) {
				holder.mIsBelong = false;
				return holder;
			}
			
			Messages messages = new Messages();
			messages.setDeviceSN(dev.getIp());
			messages.setDeviceName(strParams[0]);
			messages.setUid(strParams[1]);
			messages.setChannelNum(Integer.valueOf(chnNum));
			messages.setAlarmType(strParams[3]);
			messages.setAlarmTime(strParams[4]);
			MessagesManager.instance().addMessage(messages);
			
			// The reported message id is what DBHelper's getSequence returns for "messages", read
			// right after the insert.
			holder.mMessageID = DBHelper.instance().getSequence("messages");
			holder.mStrDevName = strParams[0];
			holder.mStrUID = strParams[1];
			holder.mStrChnNum = strParams[2];
			holder.mStrAlarmType = strParams[3];
			holder.mStrDateTime = strParams[4];
			holder.mIsBelong = true;
		}
		else {
			Log.i("info", "message is null or not belong");
			holder.mIsBelong = false;
		}
		
		return holder;
	}

}
