package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The CCTV push messages that CCTVDataCenter keeps in the "pushMessage" preferences: integer keys
 * (plus the counters "first" and "last"), each value
 * "name::deviceId::channel::alarmType::time::pushItemId::pushType::key[::target::callId]::read",
 * read being "0" until the message is opened.
 */
public class PushMessageManager {
	private static final String PREFERENCE = "pushMessage";
	/** Index of the message's own key in the stored value. */
	private static final int KEY_INDEX = 7;
	private static final int DEVICE_ID_INDEX = 1;

	private static PushMessageManager mManager;
	private Context mContext;

	private PushMessageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public synchronized static PushMessageManager instance(Context context) {
		if (mManager == null) {
			mManager = new PushMessageManager(context);
		} else {
			// the store of the application now running (a test starts a new one)
			mManager.mContext = context.getApplicationContext();
		}
		return mManager;
	}

	private SharedPreferences preferences() {
		return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/** Every stored message, newest (highest key) first. */
	public List<String> getAllMessages() {
		final Map<String, ?> all = preferences().getAll();
		List<Integer> keys = new ArrayList<Integer>();
		for (String key : all.keySet()) {
			if (all.get(key) instanceof String) {
				try {
					keys.add(Integer.parseInt(key));
				} catch (NumberFormatException e) {
					// not a message key
				}
			}
		}
		Collections.sort(keys, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				return rhs.compareTo(lhs);
			}
		});
		List<String> messages = new ArrayList<String>();
		for (Integer key : keys) {
			messages.add((String) all.get(String.valueOf(key)));
		}
		return messages;
	}

	public static boolean isRead(String msg) {
		return !msg.endsWith("::0");
	}

	/** Stores the message with its last field set to "1". */
	public void readMessage(String msg) {
		String[] fields = msg.split("::");
		if (fields.length <= KEY_INDEX || isRead(msg)) {
			return;
		}
		String read = msg.substring(0, msg.lastIndexOf("::")) + "::1";
		preferences().edit().putString(fields[KEY_INDEX], read).commit();
	}

	public void deleteMessage(String msg) {
		String[] fields = msg.split("::");
		if (fields.length <= KEY_INDEX) {
			return;
		}
		preferences().edit().remove(fields[KEY_INDEX]).commit();
	}

	public void deleteAllMessages() {
		preferences().edit().clear().commit();
	}

	/** Removes the messages of a device that is being deleted. */
	public void deleteMsgByDeviceId(int deviceId) {
		SharedPreferences preference = preferences();
		SharedPreferences.Editor editor = preference.edit();
		String id = String.valueOf(deviceId);
		for (Map.Entry<String, ?> entry : preference.getAll().entrySet()) {
			if (entry.getValue() instanceof String) {
				String[] fields = ((String) entry.getValue()).split("::");
				if (fields.length > DEVICE_ID_INDEX && id.equals(fields[DEVICE_ID_INDEX])) {
					editor.remove(entry.getKey());
				}
			}
		}
		editor.commit();
	}
}
