/*
 * Provides the screen for editing one alarm-box part (a detector or an alarm output): renaming it,
 * toggling its alarm bell, linking it to a camera channel, previewing that channel and deleting
 * the part. The part arrives serialized in the fragment arguments, and its owning alarm box is
 * looked up by serial number before any view is built. Bell state is read from the device when the
 * view is created. A toggle is a read-modify-write of the device's "Alarm" config through
 * ConfigManager callbacks. Save writes only to the local database, while delete first removes the
 * part on the device and then clears local records. The host must be a PartDetailActivity, since
 * several paths cast getActivity() to it.
 */
package com.mm.android.direct.alarm.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.android.direct.door.DoorPreviewFragment;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmbox.DelAlarmPartTask;
import com.mm.buss.alarmbox.QueryAlarmStateTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MessagesManager;

public class PartEditFragment extends BaseFragment implements View.OnClickListener,
		DelAlarmPartTask.OnDelAlarmPartListener, ConfigManager.ConfigCallback,
		QueryAlarmStateTask.OnQueryAlarmStateListener {

	private ImageView mAlarmCheck;
	private EditText mNameView;
	private EditText mSNView;
	private TextView mChannelView;
	private TextView mPreviewView;
	private TextView mDeleteView;
	private RelativeLayout mLinkDeviceLayout;
	private LinearLayout mSetLinkLayout;
	private AlarmPart mAlarmPart;
	/**
	 * Bell state shown at the moment of the toggle click; the config callbacks write the inverse
	 * of this value.
	 */
	private boolean mCurAlarmEnable;
	private Device mCurAlarmbox;
	/**
	 * Id of the linked camera channel; 0 means no link, and the preview button refuses to open in
	 * that case.
	 */
	private int mAssChannelID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so mAlarmPart and mCurAlarmbox are set by the time
		// initViewElement reads them.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.part_edit_layout, container, false);
		initViewElement(view);
		return view;
	}

	private void initData() {
		// Requires an "alarmPartInfo" argument; without it mAlarmPart is null and the next line
		// fails.
		mAlarmPart = (AlarmPart) getArguments().getSerializable("alarmPartInfo");
		mCurAlarmbox = DeviceManager.instance().getDeviceBySN(
				mAlarmPart.getAlarmboxsn());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies the field's current error so the error message is still shown after the
		// configuration change.
		mNameView.setError(mNameView.getError());
		super.onConfigurationChanged(newConfig);
	}

	private void initViewElement(View view) {
		initTitle(view);
		mAlarmCheck = (ImageView) view.findViewById(R.id.part_edit_alarm_enable);
		mSetLinkLayout = (LinearLayout) view.findViewById(R.id.set_link_layout);
		mNameView = (EditText) view.findViewById(R.id.part_edit_name);
		mSNView = (EditText) view.findViewById(R.id.part_edit_sn);
		mChannelView = (TextView) view.findViewById(R.id.part_edit_link_device_value);
		mPreviewView = (TextView) view.findViewById(R.id.part_edit_link_device_preview);
		mDeleteView = (TextView) view.findViewById(R.id.part_edit_delete);
		mLinkDeviceLayout = (RelativeLayout) view.findViewById(R.id.link_device_row);
		mNameView.setText(mAlarmPart.getName());
		mPrePartName = mAlarmPart.getName();
		mSNView.setText(mAlarmPart.getSnName());
		// Starts from the stored enable flag; for non-output parts onQueryAlarmStateResult may
		// later overwrite it with the device's bell flag.
		mAlarmCheck.setSelected(mAlarmPart.isEnable());
		// part type 5 is the alarm output
		if (mAlarmPart.getPartType() == 5) {
			mSetLinkLayout.setVisibility(View.GONE);
			mPreviewView.setVisibility(View.GONE);
			mDeleteView.setText(getResources().getString(R.string.common_title_del)
					+ getResources().getString(R.string.part_detail_alarm));
		} else {
			mSetLinkLayout.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.VISIBLE);
			mDeleteView.setText(getResources().getString(R.string.common_title_del)
					+ getResources().getString(R.string.part_detail_detector));
			// Asynchronous read of the device's alarm-input config for this channel; the answer
			// arrives in onQueryAlarmStateResult.
			CFG_ALARMIN_INFO config = new CFG_ALARMIN_INFO();
			new QueryAlarmStateTask(mCurAlarmbox, mAlarmPart.getChannelID(),
					config, this).execute();
		}
		if (mAlarmPart.getAssDeviceChannelId() != 0) {
			mAssChannelID = mAlarmPart.getAssDeviceChannelId();
			// If the channel is not in the local database, the name kept on the activity (set by
			// onActivityResult) is shown, else the "no link device" text.
			Channel channel = ChannelManager.instance().getChannelByID(
					mAssChannelID);
			if (channel != null) {
				mChannelView.setText(channel.getName());
			} else {
				if (!"".equals(((PartDetailActivity) getActivity()).mChannelName)) {
					mChannelView.setText(((PartDetailActivity) getActivity()).mChannelName);
				} else {
					mChannelView.setText(getActivity().getResources().getString(
							R.string.part_detail_link_device_no));
				}
			}
		} else {
			mChannelView.setText(getActivity().getResources().getString(
					R.string.part_detail_link_device_no));
		}

		// Places the cursor at the length of the trimmed name, which is the end of the text unless
		// it has trailing spaces.
		mNameView.setSelection(mNameView.getText().toString().trim().length());
		mNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears an error left by validate() as soon as the name holds a non-blank
				// character.
				if (mNameView.getText().toString().trim().length() > 0) {
					mNameView.setError(null);
				}
			}
		});

		mLinkDeviceLayout.setOnClickListener(this);
		mAlarmCheck.setOnClickListener(this);
		mPreviewView.setOnClickListener(this);
		mDeleteView.setOnClickListener(this);

	}

	private void initTitle(View view) {
		ImageView backView = (ImageView) view.findViewById(R.id.title_left_image);
		backView.setBackgroundResource(R.drawable.title_manage_back_btn);
		backView.setOnClickListener(this);

		TextView title = (TextView) view.findViewById(R.id.title_center);
		title.setText(getTypeName(mAlarmPart.getPartType()));

		ImageView rightImage = (ImageView) view.findViewById(R.id.title_right_image);
		rightImage.setBackgroundResource(R.drawable.title_save_btn);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
	}

	private String getTypeName(int type) {
		String title = "";
		// Unknown part types fall through the switch and give an empty title.
		Resources res = MyApplication.getInstance().getResources();
		switch (type) {
		case 0:
			title = res.getString(R.string.part_detail_red);
			break;
		case 3:
			title = res.getString(R.string.part_detail_remotecontrol);
			break;
		case 4:
			title = res.getString(R.string.part_detail_magnetomer);
			break;
		case 6:
			title = res.getString(R.string.part_detail_curtain_sensor);
			break;
		case 5:
			title = res.getString(R.string.part_detail_alarm);
			break;
		case 7:
			title = res.getString(R.string.push_type_urgency_button);
			break;
		default:
			break;
		}
		return title;
	}

	/**
	 * Rejects a blank name first, then one that UIUtility.stringFilter refuses; each failure sets
	 * the error and focuses the field.
	 */
	private boolean validate() {
		if (mNameView.getText().toString().trim().length() == 0) {
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
			return false;
		}

		if (!(UIUtility.stringFilter(mNameView.getText().toString().trim()))) {
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Only a connected Wi-Fi network passes; mobile data gives false and a toast. A null
	 * NetworkInfo also counts as not connected.
	 */
	private boolean checkWIFI() {
		ConnectivityManager manager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = manager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		showToast(R.string.smartconfig_msg_no_wifi);
		return false;
	}

	@Override
	public void onClick(View v) {
		// Drops clicks that UIUtility reports as a fast repeat, so one tap cannot start two
		// dialogs or tasks.
		if (UIUtility.isFastDoubleClick()){
			return;
		}

		switch (v.getId()) {
		case R.id.title_left_image:
			getActivity().finish();
			break;
		case R.id.title_right_image:
			if (validate() && checkWIFI()) {
				// Save writes only to the local database; nothing is sent to the device here.
				mAlarmPart.setName(mNameView.getText().toString().trim());
				// Enable and link fields are stored only for non-output parts, matching the hidden
				// link row for outputs.
				if (mAlarmPart.getPartType() != 5) {
					mAlarmPart.setEnable(mAlarmCheck.isSelected());
					mAlarmPart.setAssDeviceChannelId(mAssChannelID);
				}
				AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
				showToast(getResources().getString(R.string.emap_save_success));
				getActivity().finish();
			}
			break;
		case R.id.part_edit_alarm_enable:
			// Example: bell shown on, so true is kept; after the device round trip the check ends
			// unselected and the part disabled.
			mCurAlarmEnable = v.isSelected();
			showProgressDialog(R.string.common_msg_connecting, false);
			CFG_ALARMIN_INFO config = new CFG_ALARMIN_INFO();
			// The callback is registered before the request so onGetNewDevConfigResult receives
			// its reply.
			ConfigManager.instance().setCallback(this);
			ConfigManager.instance()
					.getNewDevConfigAsync(mCurAlarmbox,
							mAlarmPart.getChannelID(), "Alarm", config);
			break;

		case R.id.link_device_row:
			Intent intent = new Intent(getActivity(), LinkDeviceListActivity.class);
			intent.putExtra("channelID", mAssChannelID);
			startActivityForResult(intent, 1);
			break;
		case R.id.part_edit_link_device_preview:
			if (mAssChannelID == 0) {
				showToast(getResources().getString(
						R.string.part_detail_select_link_device));
				return;
			}
			PartDetailActivity activity = (PartDetailActivity) getActivity();
			// Unlike Save, the name is stored untrimmed, and no validation is done before the part
			// is handed to the activity.
			mAlarmPart.setName(mNameView.getText().toString());
			mAlarmPart.setEnable(mAlarmCheck.isSelected());
			mAlarmPart.setAssDeviceChannelId(mAssChannelID);
			Bundle bundle = new Bundle();
			bundle.putSerializable("alarmPartInfo", mAlarmPart);
			// The activity keeps the edited part in this bundle; this happens even if the device
			// lookup below fails.
			activity.setBundle(bundle);
			Device dev = DeviceManager.instance().getDeviceByChannelID(
					mAssChannelID);
			if (dev == null) {
				break;
			}
			// Device type 0 opens LivePreviewFragment keyed by channel id, and type 1 opens
			// DoorPreviewFragment keyed by device id; any other type opens nothing.
			if (dev.getType() == 0) {
				LivePreviewFragment previewFragment = new LivePreviewFragment();
				Bundle args = new Bundle();
				args.putInt("channel_id", mAssChannelID);
				args.putBoolean("isPushAlarmBox", true);
				previewFragment.setArguments(args);
				activity.switchContent(previewFragment, dev.getType());
			} else if (dev.getType() == 1) {
				DoorPreviewFragment previewFragment = new DoorPreviewFragment();
				Bundle args = new Bundle();
				args.putInt("deviceId", dev.getId());
				args.putBoolean("isPushAlarmBox", true);
				previewFragment.setArguments(args);
				activity.switchContent(previewFragment, dev.getType());
			}

			break;

		case R.id.part_edit_delete:
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.dev_msg_delete)
					.setTitle(R.string.common_msg_title).setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									showProgressDialog(
											getResources().getString(
													R.string.common_msg_wait),
											false);
									// Deletion runs on the device by the part's serial name; local
									// records are cleared only in onDelAlarmPartResult on success.
									new DelAlarmPartTask(mCurAlarmbox,
											mAlarmPart.getSnName(),
											PartEditFragment.this).execute();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							}).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The request code is not checked. Any non-OK result or missing data clears the link, so
		// cancelling the picker drops an existing link.
		if (resultCode == Activity.RESULT_OK && intent != null) {
			((PartDetailActivity) getActivity()).mChannelName = intent
					.getStringExtra("channelName");
			mChannelView.setText(intent.getStringExtra("channelName"));
			mAssChannelID = intent.getIntExtra("channelID", 0);
		} else {
			mChannelView.setText(getActivity().getResources().getString(
					R.string.part_detail_link_device_no));
			mAssChannelID = 0;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDelAlarmPartResult(int value) {
		hindProgressDialog();
		// 0 is success; local part rows and stored messages are then removed with trimmed serial
		// numbers, matching on the alarm box and channel.
		if (value == 0) {
			AlarmPartManager.instance().delAlarmPartBySn(mAlarmPart.getSnName()
					.trim(), mAlarmPart.getAlarmboxsn().trim());
			MessagesManager.instance().deleteMessageByDeviceSNAndChannelNum(
					mAlarmPart.getAlarmboxsn().trim(),
					mAlarmPart.getChannelID());
			// The result code lets the caller know the part was deleted rather than just closed.
			getActivity().setResult(152);
			getActivity().finish();
		} else {
			showToast(getResources().getString(R.string.part_detail_del_part_failed));
		}
	}

	@Override
	public void onGetNewDevConfigResult(int state, int commandId, Object r) {
		// A nonzero state is an error code turned into text by ErrorHelper; the progress dialog
		// must be closed on every exit path.
		if (state != 0) {
			hindProgressDialog();
			showToast(ErrorHelper.getError(state, getActivity()));
			return;
		}
		if (!(r instanceof CFG_ALARMIN_INFO)) {
			hindProgressDialog();
			showToast(R.string.common_connect_failed);
			return;
		}
		CFG_ALARMIN_INFO info = (CFG_ALARMIN_INFO) r;
		// If the device already matches the shown state, the flag is inverted and written back,
		// and OnSetNewDevConfigResult finishes the job. Otherwise the device already holds the
		// toggled value, so only the UI and database are updated.
		if (mCurAlarmEnable == info.stuEventHandler.bAlarmBellEn) {
			info.stuEventHandler.bAlarmBellEn = !mCurAlarmEnable;
			ConfigManager.instance().setNewDevConfigAsync(mCurAlarmbox,
					mAlarmPart.getChannelID(), "Alarm", info);
		} else {
			hindProgressDialog();
			mAlarmCheck.setSelected(!mCurAlarmEnable);
			mAlarmPart.setEnable(!mCurAlarmEnable);
			AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
			showToast(R.string.common_msg_save_cfg_success);
		}
	}

	@Override
	public void OnSetNewDevConfigResult(int state) {
		hindProgressDialog();
		if (state != 0) {
			showToast(ErrorHelper.getError(state, getActivity()));
			return;
		}
		mAlarmCheck.setSelected(!mCurAlarmEnable);
		mAlarmPart.setEnable(!mCurAlarmEnable);
		AlarmPartManager.instance().updateAlarmPart(mAlarmPart);
		showToast(R.string.common_msg_save_cfg_success);
	}

	/**
	 * No-op; this screen does not use system-info results.
	 */
	@Override
	public void OnQueryNewSystemInfoResult(int arg0, int arg1, Object arg2) {

	}

	/**
	 * No-op; this screen does not use IO-control results.
	 */
	@Override
	public void OnQueryIOControlResult(int arg0, int arg1, Object arg2) {

	}

	/**
	 * No-op; this fragment does not handle posted messages.
	 */
	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Holds the name as loaded in initViewElement.
	 */
	String mPrePartName = "";

	@Override
	public void onQueryAlarmStateResult(int result, Object data) {
		// On failure or an unexpected result type, the stored enable flag stays as loaded. On
		// success only the in-memory part changes, not the database.
		if (result == 0 && data instanceof CFG_ALARMIN_INFO) {
			CFG_ALARMIN_INFO info = (CFG_ALARMIN_INFO) data;
			mAlarmCheck.setSelected(info.stuEventHandler.bAlarmBellEn);
			mAlarmPart.setEnable(info.stuEventHandler.bAlarmBellEn);
		}
	}

}
