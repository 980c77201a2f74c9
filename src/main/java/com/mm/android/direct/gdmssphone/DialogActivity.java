/*
 * Runs one small input dialog whose behaviour is set by mType, read once in onCreate. onCreate
 * sets the title, input kind and prefill for that type; onClick checks the trimmed input for the
 * same type. Types 2 and 5 store their result here through AlarmChannelManager and GroupManager,
 * while type 3 only returns its text. Every way out goes through finishWith, which hides the
 * keyboard before setting the result: OK, cancel, back, or a group tap that saves.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A small input dialog chosen by the int extra "type"; it ends with RESULT_OK when the input is
 * taken, otherwise RESULT_CANCELED.
 * <ul>
 * <li>1: password gate, the typed password must equal "password".</li>
 * <li>2: renames alarm output "channel_id" (its place in the list) of device "deviceId"; the name
 * is stored here.</li>
 * <li>3: an e-map name, prefilled from "name", returned as "emapName".</li>
 * <li>5: adds channel "channel_id" to a favourite group: one of the list, or a new group named in
 * the input.</li>
 * </ul>
 */
public class DialogActivity extends BaseActivity implements View.OnClickListener {

	private int mType;
	private EditText mInput;
	private List<Group> mGroups;
	private List<AlarmChannel> mAlarmChannels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_dialog_activity);
		// A touch outside does not close the dialog, so it ends through its buttons or back, each
		// of which sets a result.
		setFinishOnTouchOutside(false);
		mType = getIntent().getIntExtra("type", 0);
		TextView title = (TextView) findViewById(R.id.widgets_dialog_title);
		mInput = (EditText) findViewById(R.id.widgets_dialog_input);
		findViewById(R.id.widgets_dialog_ok).setOnClickListener(this);
		findViewById(R.id.widgets_dialog_cancel).setOnClickListener(this);
		switch (mType) {
		case 1:
			title.setText(R.string.widgets_dialog_password);
			mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 2:
			title.setText(R.string.widgets_dialog_alarmout_name);
			// Loaded once and reused by both the prefill and the save; a missing "deviceId" is
			// looked up as -1.
			mAlarmChannels = AlarmChannelManager.instance()
					.getAlarmChannelsByDev(getIntent().getIntExtra("deviceId", -1));
			AlarmChannel channel = getAlarmChannel();
			if (channel != null) {
				mInput.setText(channel.getName());
			}
			break;
		case 3:
			title.setText(R.string.widgets_dialog_emap_name);
			String name = getIntent().getStringExtra("name");
			if (name != null) {
				mInput.setText(name);
			}
			break;
		case 5:
			title.setText(R.string.widgets_dialog_favorite);
			mInput.setHint(R.string.widgets_dialog_new_group);
			initGroupList();
			break;
		default:
			break;
		}
	}

	private AlarmChannel getAlarmChannel() {
		int position = getIntent().getIntExtra("channel_id", -1);
		// "channel_id" is read as a position in the device's list. Outside the range it gives
		// null, so the prefill is skipped and saving shows the failure toast.
		if (position < 0 || position >= mAlarmChannels.size()) {
			return null;
		}
		return mAlarmChannels.get(position);
	}

	private void initGroupList() {
		mGroups = GroupManager.instance().getAllGroups();
		List<String> names = new ArrayList<String>();
		for (Group group : mGroups) {
			names.add(group.getGroupName());
		}
		ListView list = (ListView) findViewById(R.id.widgets_dialog_list);
		list.setVisibility(View.VISIBLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a group saves at once and ignores any typed text.
				if (GroupManager.instance().addChannelsToGroup(mGroups.get(position), getChannelIds())) {
					finishWith(RESULT_OK, null);
				} else {
					showToast(R.string.widgets_dialog_save_failed);
				}
			}
		});
	}

	private List<Integer> getChannelIds() {
		List<Integer> ids = new ArrayList<Integer>();
		// Holds exactly one id, which is -1 when "channel_id" is missing.
		ids.add(getIntent().getIntExtra("channel_id", -1));
		return ids;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.widgets_dialog_cancel) {
			finishWith(RESULT_CANCELED, null);
			return;
		}
		// The input is trimmed before every check, so a name of only spaces counts as empty.
		String text = mInput.getText().toString().trim();
		switch (mType) {
		case 1:
			String password = getIntent().getStringExtra("password");
			// With no "password" extra the comparison is against an empty string, so an empty
			// input passes.
			if (text.equals(password == null ? "" : password)) {
				finishWith(RESULT_OK, null);
			} else {
				// A wrong password empties the field so the next try starts blank.
				mInput.setText("");
				showToast(R.string.widgets_dialog_password_wrong);
			}
			break;
		case 2:
			// The name is stored under the channel's own number from getNum, not under its list
			// position.
			AlarmChannel channel = getAlarmChannel();
			if (text.length() == 0) {
				showToast(R.string.widgets_dialog_name_empty);
			} else if (channel != null && AlarmChannelManager.instance().updateAlarmChannelName(
					getIntent().getIntExtra("deviceId", -1), channel.getNum(), text)) {
				finishWith(RESULT_OK, null);
			} else {
				showToast(R.string.widgets_dialog_save_failed);
			}
			break;
		case 3:
			if (text.length() == 0) {
				showToast(R.string.widgets_dialog_name_empty);
			} else {
				Intent data = new Intent();
				data.putExtra("emapName", text);
				finishWith(RESULT_OK, data);
			}
			break;
		case 5:
			if (text.length() == 0) {
				showToast(R.string.widgets_dialog_name_empty);
			} else if (GroupManager.instance().addGroup(text, getChannelIds())) {
				finishWith(RESULT_OK, null);
			} else {
				showToast(R.string.widgets_dialog_save_failed);
			}
			break;
		default:
			// On OK, types without a case end as cancelled.
			finishWith(RESULT_CANCELED, null);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED, null);
	}

	private void finishWith(int resultCode, Intent data) {
		// The keyboard is hidden first, while the dialog's window is still showing.
		hindSoftKeyboard();
		setResult(resultCode, data);
		finish();
	}
}
