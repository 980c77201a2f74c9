package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The door messages (calls and alarms pushed by door stations), kept in the "doorMessage"
 * preferences: one entry per message under its key, a counter "last" for the next key, at most
 * MAX_COUNT messages. A message travels as
 * "key::eventType::deviceId::deviceName::time::callId::target"; the stored value adds "::1" once
 * it is read, "::0" before.
 */
public class DoorMessageManager {
	private static final String PREFERENCE = "doorMessage";
	private static final String LAST = "last";
	private static final int MAX_COUNT = 50;

	private static DoorMessageManager mManager;

	private DoorMessageManager() {
	}

	public synchronized static DoorMessageManager instance() {
		if (mManager == null) {
			mManager = new DoorMessageManager();
		}
		return mManager;
	}

	private SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** The stored message keys, newest first. */
	private List<String> sortedKeys(Map<String, ?> all) {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, ?> entry : all.entrySet()) {
			if (entry.getValue() instanceof String) {
				keys.add(entry.getKey());
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return Long.valueOf(rhs).compareTo(Long.valueOf(lhs));
			}
		});
		return keys;
	}

	/** Every stored message, newest first, in a new list. */
	public synchronized List<DoorMessageBean> getMassages(Context context) {
		Map<String, ?> all = preferences(context).getAll();
		List<DoorMessageBean> messages = new ArrayList<DoorMessageBean>();
		for (String key : sortedKeys(all)) {
			messages.add(getDoorMessageBean((String) all.get(key)));
		}
		return messages;
	}

	/**
	 * Stores a new message under the next key, dropping the oldest beyond MAX_COUNT, and returns
	 * the message string (the push's "msg" extra). The bean gets its key and message.
	 */
	public synchronized String addMessage(Context context, DoorMessageBean bean) {
		SharedPreferences preference = preferences(context);
		long key = preference.getLong(LAST, 0);
		bean.mMessageKey = String.valueOf(key);
		bean.mMessage = bean.mMessageKey + "::" + bean.mEventType + "::" + bean.mDeviceId + "::"
				+ bean.mDeviceName + "::" + bean.mDateTime + "::" + bean.mCallID + "::" + bean.mTarget;
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(bean.mMessageKey, bean.mMessage + "::" + (bean.mIsRead ? 1 : 0));
		editor.putLong(LAST, key + 1);

		List<String> keys = sortedKeys(preference.getAll());
		// keys do not hold the new message yet: keep MAX_COUNT - 1 of them
		for (int i = MAX_COUNT - 1; i < keys.size(); i++) {
			editor.remove(keys.get(i));
		}
		editor.commit();
		return bean.mMessage;
	}

	/** Marks the message read; a key that is not a door message's is ignored. */
	public synchronized void readMessageByKey(Context context, String key) {
		SharedPreferences preference = preferences(context);
		String value = preference.getString(key, null);
		if (value == null) {
			return;
		}
		preference.edit().putString(key, value.substring(0, value.lastIndexOf("::")) + "::1").commit();
	}

	public synchronized void deleteMessageByKey(Context context, String key) {
		preferences(context).edit().remove(key).commit();
	}

	/** Removes every message; keys keep counting from where they were. */
	public synchronized void clearAllMessage(Context context) {
		SharedPreferences preference = preferences(context);
		SharedPreferences.Editor editor = preference.edit();
		for (String key : sortedKeys(preference.getAll())) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Reads a message string (as stored, or as the "msg" extra). Never null: missing fields stay
	 * at their defaults (device id -1).
	 */
	public DoorMessageBean getDoorMessageBean(String msg) {
		DoorMessageBean bean = new DoorMessageBean();
		bean.mDeviceId = -1;
		if (msg == null) {
			return bean;
		}
		String[] fields = msg.split("::", -1);
		bean.mMessage = msg;
		bean.mMessageKey = fields[0];
		if (fields.length > 1) {
			bean.mEventType = fields[1];
		}
		if (fields.length > 2) {
			try {
				bean.mDeviceId = Integer.parseInt(fields[2]);
			} catch (NumberFormatException e) {
				bean.mDeviceId = -1;
			}
		}
		if (fields.length > 3) {
			bean.mDeviceName = fields[3];
		}
		if (fields.length > 4) {
			bean.mDateTime = fields[4];
		}
		if (fields.length > 5) {
			bean.mCallID = fields[5];
		}
		if (fields.length > 6) {
			bean.mTarget = fields[6];
		}
		if (fields.length > 7) {
			// a stored value: the read flag follows the message
			bean.mIsRead = "1".equals(fields[7]);
			bean.mMessage = msg.substring(0, msg.lastIndexOf("::"));
		}
		return bean;
	}
}
