/*
 * Turns a door-station push into a stored door message, a notification and, for an unanswered
 * call, the ringing screen. parsePushMsg splits the payload, matches the UID to a type-1 device
 * and fills a PushMsgHolder, taking the call id or sense method from the JSON tail or from extra
 * fields. It also sets isCallEvent, which packageAndsavePushMsg and showNotification read, so for
 * one push both must run after its parse.
 */
package com.mm.android.direct.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.MainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles pushes for door stations (devices of type 1): an unanswered call (CallNoAnswered or
 * NoAnswerCall) or an alarm (ProfileAlarmTransmit). The message goes to DoorMessageManager, a
 * notification opens the door module, and a call also brings up the ringing screen.
 */
public class DoorDataCenter extends BaseDataCenter {
	private static DoorDataCenter doorDataCenter;

	/**
	 * Reset at the start of every parse, so it describes only the most recently parsed push.
	 */
	private boolean isCallEvent = false;

	private DoorDataCenter() {
	}

	public synchronized static DoorDataCenter instance() {
		if (doorDataCenter == null)
			doorDataCenter = new DoorDataCenter();

		return doorDataCenter;
	}

	@Override
	protected void checkMsgNum(Context context) {
		// DoorMessageManager.addMessage keeps the newest 50 itself.
	}

	@Override
	protected String packageAndsavePushMsg(Context context) {
		DoorMessageBean bean = new DoorMessageBean();
		// A call wins over everything else, then the JSON SenseMethod, and only then the localized
		// text of the alarm type.
		if (isCallEvent) {
			bean.mEventType = DoorMessageBean.EVENT_CALL;
		} else if (msgHolder.mSenseMethod != null && msgHolder.mSenseMethod.length() > 0) {
			bean.mEventType = msgHolder.mSenseMethod;
		} else {
			bean.mEventType = StringUtility.getAlarmStringByType(context, msgHolder.mStrAlarmType);
		}
		bean.mDeviceId = msgHolder.mDeviceId;
		bean.mDeviceName = msgHolder.mStrDevName;
		bean.mDateTime = msgHolder.mStrDateTime;
		bean.mCallID = msgHolder.mCallID;
		bean.mTarget = msgHolder.mTarget;
		// addMessage gives the bean the next key, trims the store to the newest 50 and returns the
		// "key::eventType::deviceId::..." string that is logged and returned.
		String msg = DoorMessageManager.instance().addMessage(context, bean);
		LogHelper.d("C2DM", "door message : " + msg, null);
		return msg;
	}

	@Override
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
		intent.putExtra("source", 8);
		intent.putExtra("NoAnswerCall", isCallEvent);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, MainActivity.class);

		// Request code 0 with FLAG_UPDATE_CURRENT means each new push overwrites the extras of the
		// pending intent left by the previous one.
		Notification n = builder.setContentIntent(
						PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
						.setContentTitle(mTicker)
						.setContentText(msgHolder.mStrDateTime).build();

		// from Android 8.0 a notification without a channel is not shown
		if(Build.VERSION.SDK_INT > 25){
			// Importance 4 is IMPORTANCE_HIGH; creating a channel that already exists again
			// changes nothing.
			NotificationChannel channel = new NotificationChannel("Alarm", "Alarm", 4);
			mNM.createNotificationChannel(channel);
			n = builder.setChannelId("Alarm").build();
		}
		// The fixed id R.string.app_name makes each notification replace the one before it.
		mNM.notify(R.string.app_name, n);

		// a call rings at once, with the extras the notification carries
		if (isCallEvent) {
			// Copying the intent carries over the extras and the NEW_TASK flag that starting from
			// a non-activity context needs.
			Intent call = new Intent(intent);
			call.setClass(context, DoorCallActivity.class);
			context.startActivity(call);
		}

		if(mListener != null){
			mListener.onReceive();
		}
	}

	@Override
	protected PushMsgHolder parsePushMsg(String pushMsg) {
		isCallEvent = false;
		PushMsgHolder holder = new PushMsgHolder();
		// "a::b::||{json}" splits into "a::b" and "{json}"; without "::||" the array holds just
		// the whole payload.
		String[] strMsg = pushMsg.split("::\\|\\|");
		String[] strParams = strMsg[0].split("::");
		// Fewer than five fields means the push is not in the door format, so it is refused.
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
		// type 1 is a door station
		if (dev == null || dev.getType() != 1) {
			holder.mIsBelong = false;
			return holder;
		}
		holder.mIsBelong = true;
		holder.mDeviceId = dev.getId();
		// The name stored for the device replaces the one sent in the push.
		holder.mStrDevName = dev.getDeviceName();

		boolean isCall = holder.mStrAlarmType.equals("CallNoAnswered") || holder.mStrAlarmType.equals("NoAnswerCall");
		if (isCall) {
			isCallEvent = true;
			// NoAnswerCall names its target at index 5; CallNoAnswered has none.
			if (holder.mStrAlarmType.equals("NoAnswerCall") && strParams.length > 5) {
				holder.mTarget = strParams[5];
			} else {
				holder.mTarget = "NULL";
			}
		}

		// JSON is only read when exactly one "::||" split the payload.
		if (strMsg.length == 2) {
			try {
				// A JSON tail without EventDetail throws here, so the push is marked as not
				// belonging.
				JSONObject eventDetail = new JSONObject(strMsg[1]).getJSONObject("EventDetail");
				if (isCall) {
					// Both spellings of the call id key are accepted, with "CallId" checked first.
					if (eventDetail.has("CallId")) {
						holder.mCallID = eventDetail.getString("CallId");
					} else if (eventDetail.has("CallID")) {
						holder.mCallID = eventDetail.getString("CallID");
					}
				} else if (eventDetail.has("SenseMethod")) {
					holder.mSenseMethod = eventDetail.getString("SenseMethod");
				}
			} catch (JSONException e) {
				holder.mIsBelong = false;
				e.printStackTrace();
			}
		} else if (isCall) {
			// Without JSON, the call id follows the target: index 6 for NoAnswerCall and index 5
			// for CallNoAnswered.
			int callIndex = holder.mStrAlarmType.equals("NoAnswerCall") ? 6 : 5;
			// "Gate::U::1::NoAnswerCall::t::room::42" has seven fields: target "room" and call id
			// "42". "Gate::U::1::CallNoAnswered::t::42" gives call id "42" and target "NULL". When
			// the field is missing, mCallID stays null.
			if (strParams.length > callIndex) {
				holder.mCallID = strParams[callIndex];
			}
		}

		return holder;
	}
}
