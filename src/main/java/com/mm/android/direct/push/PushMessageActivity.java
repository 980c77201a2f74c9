/*
 * Lists the stored push messages and lets the user open, delete or clear them. refreshList refills
 * mMessages from PushMessageManager on every resume and after each change. The inner adapter draws
 * each row by splitting the message on "::" and reading fields by the index constants. A tap marks
 * a message read and, except for storage alarms, opens PushEventsTabActivity. Deletions go to the
 * store only after a confirm dialog. When started with "isGoToPushTab" and a "msg" extra, onCreate
 * does the read-and-open step at once.
 */
package com.mm.android.direct.push;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * The CCTV push messages (PushMessageManager), newest first. A tap marks a message read and opens
 * its event viewer (PushEventsTabActivity); a long press deletes it; the title button clears all.
 * Started from a push (PushFragment forwards its arguments) with "isGoToPushTab", it opens the
 * viewer of that push at once.
 */
public class PushMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	/** Fields of a stored message: device name, device id, channel, alarm type, time, ..., push type. */
	private static final int NAME_INDEX = 0;
	private static final int CHANNEL_INDEX = 2;
	private static final int TYPE_INDEX = 3;
	private static final int TIME_INDEX = 4;
	private static final int PUSH_TYPE_INDEX = 6;
	/** The viewer's result when its back button is used. */
	private static final int REQUEST_EVENTS = 100;

	/**
	 * Copy of getAllMessages(), newest first; adapter positions index straight into it, and it
	 * changes only in refreshList, which also notifies the adapter.
	 */
	private List<String> mMessages = new ArrayList<String>();
	private MessageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message_activity);
		initTitle();
		ListView list = (ListView) findViewById(R.id.push_message_list);
		list.setEmptyView(findViewById(R.id.push_message_empty));
		mAdapter = new MessageAdapter(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		// Opening from a push: the message is marked read before the viewer starts, so the list
		// shown on return already has its read icon; pushType falls back to 2 and isFromPush to
		// false when those extras are absent.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("isGoToPushTab", false) && intent.getStringExtra("msg") != null) {
			PushMessageManager.instance(this).readMessage(intent.getStringExtra("msg"));
			Intent events = new Intent(this, PushEventsTabActivity.class);
			events.putExtra("msg", intent.getStringExtra("msg"));
			events.putExtra("pushType", intent.getIntExtra("pushType", 2));
			events.putExtra("isFromPush", intent.getBooleanExtra("isFromPush", false));
			startActivityForResult(events, REQUEST_EVENTS);
		}
	}

	private void initTitle() {
		ImageView left = (ImageView) findViewById(R.id.title_left_image);
		left.setImageResource(R.drawable.title_btn_back);
		left.setOnClickListener(this);
		ImageView right = (ImageView) findViewById(R.id.title_right_image);
		right.setImageResource(R.drawable.title_btn_clearall);
		right.setOnClickListener(this);
		((TextView) findViewById(R.id.title_center)).setText(R.string.fun_event_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, e.g. from the event viewer, so read state and
		// deletions made elsewhere appear.
		refreshList();
	}

	private void refreshList() {
		// notifyDataSetChanged must follow the refill so the ListView redraws; with no messages
		// the empty view set in onCreate shows instead.
		mMessages.clear();
		mMessages.addAll(PushMessageManager.instance(this).getAllMessages());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			break;
		case R.id.title_right_image:
			onClearAllClick();
			break;
		default:
			break;
		}
	}

	private void onClearAllClick() {
		// Nothing stored: a toast replaces the confirm dialog.
		if (mMessages.isEmpty()) {
			showToast(R.string.push_no_data);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.common_msg_title)
			.setMessage(R.string.common_msg_del_allpush_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Empties the whole preference store, then reloads the list so the empty view
					// shows.
					PushMessageManager.instance(PushMessageActivity.this).deleteAllMessages();
					refreshList();
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The message is marked read before its fields are checked, so storage alarms, which open
		// nothing, still lose their unread mark.
		String msg = mMessages.get(position);
		PushMessageManager.instance(this).readMessage(msg);
		String[] fields = msg.split("::");
		String type = fields[TYPE_INDEX];
		// storage alarms have no channel to show: reading them is all
		if (!type.equals("StorageNotExist") && !type.equals("StorageLowSpace") && !type.equals("StorageFailure")) {
			// Fallback when the push-type field is not a number: "x" keeps 2, "1" gives 1.
			int pushType = 2;
			try {
				pushType = Integer.parseInt(fields[PUSH_TYPE_INDEX]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this, PushEventsTabActivity.class);
			intent.putExtra("msg", msg);
			intent.putExtra("pushType", pushType);
			startActivityForResult(intent, REQUEST_EVENTS);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}
		// Runs whether or not the viewer opened, so the tapped row switches to the read icon.
		refreshList();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this).setTitle(R.string.common_msg_title)
			.setMessage(R.string.common_msg_del_confirm)
			.setCancelable(false)
			.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The message is looked up by the long-pressed position when the user
					// confirms, and removed from the store by its own key field.
					PushMessageManager.instance(PushMessageActivity.this).deleteMessage(mMessages.get(position));
					refreshList();
				}
			})
			.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			})
			.show();
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		MessageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a reused convertView keeps its old texts, so every field below is
			// set again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.push_message_item, parent, false);
			}
			String msg = mMessages.get(position);
			String[] fields = msg.split("::");
			TextView name = (TextView) convertView.findViewById(R.id.device_name);
			TextView type = (TextView) convertView.findViewById(R.id.event_type);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			ImageView state = (ImageView) convertView.findViewById(R.id.statue_icon);
			name.setText(fields[NAME_INDEX]);
			int channel = 0;
			try {
				// Stored channels count from 0 and are shown from 1: "0" shows 1, "3" shows 4; a
				// non-number shows 0.
				channel = Integer.parseInt(fields[CHANNEL_INDEX]) + 1;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			type.setText(StringUtility.getAlarmStringByType(PushMessageActivity.this, fields[TYPE_INDEX]) + "  "
					+ getString(R.string.push_channel, String.valueOf(channel)));
			time.setText(fields[TIME_INDEX]);
			// isRead is true unless the message ends in "::0".
			state.setBackgroundResource(PushMessageManager.isRead(msg) ? R.drawable.door_event_body_news_ok_n
					: R.drawable.door_event_body_news_no_n);
			return convertView;
		}
	}
}
