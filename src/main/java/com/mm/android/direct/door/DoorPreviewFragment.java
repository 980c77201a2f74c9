package com.mm.android.direct.door;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The door module's main screen: the list of door stations, the live view of the chosen one, and
 * talk, unlock, snapshot, record and stream type through DoorPreviewManager. Arguments: the door
 * module's launch extras ("msg" of a door push, "source" 9 when a call was answered), or the
 * device to show from the alarm module ("deviceId" with "isPushAlarmBox", or "DeviceID" with
 * "isAlarmBoxPushEvent").
 */
public class DoorPreviewFragment extends BaseFragment implements DoorPreviewCallback,
		DoorActivity.OnKeyDownListener, CCTVMainActivity.OnExitListener, TalkModule.TalkCallBack,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_ADD_DEVICE = 101;
	private static final int REQUEST_EDIT_DEVICE = 102;
	/** Result of DoorDeviceDetailActivity's preview button: "gIds" holds the device id. */
	private static final int RESULT_PREVIEW = 100;
	/** Result of the smart-config wizard passed on by DoorDeviceDetailActivity. */
	private static final int RESULT_SMART_CONFIG = 200;
	/** The stream a door station is opened with; changePrevieType switches it with 2. */
	private static final int DEFAULT_STREAM = 3;
	/** Index of the lock that unlock opens. */
	private static final int LOCK_INDEX = 0;

	private Activity mActivity;
	private DoorPreviewManager mManager;
	private Handler mHandler;

	private View mControlBar;
	private ImageView mTalkBtn;
	private ImageView mSoundBtn;
	private ImageView mRecordBtn;
	private TextView mStreamBtn;
	private View mDeleteArea;
	private ListView mDeviceListView;
	private DeviceAdapter mAdapter;
	private List<Device> mDevices = new ArrayList<Device>();

	/** The device in the window, -1 when none. */
	private int mDeviceId = -1;
	private String mCallID;
	private boolean mIsCall;
	private boolean mAnswerCall;
	private boolean mIsAlarmBoxPush;
	private boolean mIsTalking;
	/** A talk was asked for and its result has not come yet. */
	private boolean mTalkPending;
	private boolean mIsRecording;
	private boolean mRecordFlash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mHandler = new Handler();
		readArguments(getArguments());
	}

	private void readArguments(Bundle args) {
		if (args == null) {
			return;
		}
		if (args.containsKey("deviceId")) {
			mDeviceId = args.getInt("deviceId", -1);
			mIsAlarmBoxPush = args.getBoolean("isPushAlarmBox", false);
		} else if (args.containsKey("DeviceID")) {
			mDeviceId = args.getInt("DeviceID", -1);
			mIsAlarmBoxPush = args.getBoolean("isAlarmBoxPushEvent", false);
		}
		String msg = args.getString("msg");
		if (msg != null) {
			DoorMessageBean bean = DoorMessageManager.instance().getDoorMessageBean(msg);
			mDeviceId = bean.mDeviceId;
			mCallID = bean.mCallID;
			mIsCall = DoorMessageBean.EVENT_CALL.equals(bean.mEventType);
			// 9: the call was answered on the ringing screen, so the talk starts at once
			mAnswerCall = mIsCall && args.getInt("source", 0) == 9;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.door_preview_fragment, container, false);
		mManager = new DoorPreviewManager();
		mManager.initManager(this, view, this);
		mManager.setAlarmBoxPushPaht(mIsAlarmBoxPush);
		initViewElement(view);
		if (mIsCall) {
			// a failed stream of the calling station is opened again at once
			mManager.setDoorCallMode(true, mDeviceId);
		}
		if (DeviceManager.instance().getDeviceByID(mDeviceId) instanceof DoorDevice) {
			mManager.previewPlayByDeviceID(mDeviceId, DEFAULT_STREAM);
			if (mAnswerCall) {
				startTalk();
			}
		} else {
			mDeviceId = -1;
		}
		return view;
	}

	private void initViewElement(View view) {
		// in the door screen the title shows this screen's name, not the local files' tabs
		View title = UIUtility.getRootView(mActivity).findViewById(R.id.title);
		if (title != null && title.findViewById(R.id.door_tag) != null) {
			title.findViewById(R.id.door_tag).setVisibility(View.GONE);
			title.findViewById(R.id.title_center).setVisibility(View.VISIBLE);
		}
		mControlBar = view.findViewById(R.id.door_control_bar);
		mTalkBtn = (ImageView) view.findViewById(R.id.door_talk);
		mSoundBtn = (ImageView) view.findViewById(R.id.door_sound);
		mRecordBtn = (ImageView) view.findViewById(R.id.door_record);
		mStreamBtn = (TextView) view.findViewById(R.id.door_stream);
		mDeleteArea = view.findViewById(R.id.door_delete_area);
		mTalkBtn.setOnClickListener(this);
		mSoundBtn.setOnClickListener(this);
		mRecordBtn.setOnClickListener(this);
		mStreamBtn.setOnClickListener(this);
		view.findViewById(R.id.door_unlock).setOnClickListener(this);
		view.findViewById(R.id.door_snapshot).setOnClickListener(this);
		view.findViewById(R.id.door_device_add).setOnClickListener(this);
		mStreamBtn.setText(R.string.door_stream_extra);

		mDeviceListView = (ListView) view.findViewById(R.id.door_device_list);
		mAdapter = new DeviceAdapter();
		mDeviceListView.setAdapter(mAdapter);
		mDeviceListView.setOnItemClickListener(this);
		// a device shown from the alarm module stands alone
		if (mIsAlarmBoxPush) {
			view.findViewById(R.id.door_device_area).setVisibility(View.GONE);
		}
		refreshDevices();
	}

	private void refreshDevices() {
		mDevices.clear();
		mDevices.addAll(DeviceManager.instance().getAllDevice(1));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		TalkModule.instance().setCallback(this);
		// the view this one replaced lets go of the SDK messages after this one took them
		INetSDK.SetDVRMessCallBack(mManager);
	}

	@Override
	public void onDestroyView() {
		closeAll();
		super.onDestroyView();
	}

	/** Ends talk and recording and lets go of the window and the SDK callbacks. */
	private void closeAll() {
		if (mManager == null) {
			return;
		}
		stopTalk(true);
		mIsRecording = false;
		mManager.stopFlashRecordBtn();
		mManager.setDoorCallMode(false, -1);
		// removing the camera ends its stream and a recording in progress
		if (mDeviceId != -1) {
			mManager.closeDevice();
		}
		mManager.unInitManager();
		mManager = null;
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/** Hides the controls (the side menu is opening). */
	public void hide() {
		if (mControlBar != null) {
			mControlBar.setVisibility(View.GONE);
		}
	}

	public boolean isTalking() {
		return mIsTalking;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.door_talk:
			if (mIsTalking) {
				stopTalk(false);
			} else {
				startTalk();
			}
			break;
		case R.id.door_sound:
			onSoundClick();
			break;
		case R.id.door_unlock:
			onUnlockClick();
			break;
		case R.id.door_snapshot:
			onSnapshotClick();
			break;
		case R.id.door_record:
			onRecordClick();
			break;
		case R.id.door_stream:
			if (isDevicePlayed()) {
				mManager.changePrevieType();
			}
			break;
		case R.id.door_device_add:
			Intent intent = new Intent(mActivity, DoorDeviceDetailActivity.class);
			intent.putExtra("type", DoorDeviceDetailActivity.TYPE_ADD);
			startActivityForResult(intent, REQUEST_ADD_DEVICE);
			break;
		default:
			break;
		}
	}

	private boolean isDevicePlayed() {
		if (mDeviceId == -1 || !mManager.isStreamPlayed(0)) {
			showToast(R.string.door_no_device_played);
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = mDevices.get(position);
		if (device.getId() == mDeviceId) {
			return;
		}
		playDevice(device.getId());
	}

	private void playDevice(int deviceId) {
		// talk and recording belong to the station leaving the window
		stopTalk(true);
		mManager.setDoorCallMode(false, -1);
		mIsCall = false;
		mCallID = null;
		mDeviceId = deviceId;
		mManager.previewPlayByDeviceID(deviceId, DEFAULT_STREAM);
		mAdapter.notifyDataSetChanged();
	}

	private void editDevice(int position) {
		DoorDevice device = (DoorDevice) mDevices.get(position);
		Intent intent = new Intent(mActivity, DoorDeviceDetailActivity.class);
		intent.putExtra("type", DoorDeviceDetailActivity.TYPE_EDIT);
		intent.putExtra("id", device.getId());
		intent.putExtra("name", device.getDeviceName());
		intent.putExtra("deviceType", device.getDeviceType());
		intent.putExtra("index", position);
		startActivityForResult(intent, REQUEST_EDIT_DEVICE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshDevices();
		if (resultCode == RESULT_PREVIEW && data != null) {
			playDevice(data.getIntExtra("gIds", -1));
		} else if (resultCode == RESULT_SMART_CONFIG) {
			// the wizard stored the new station; it is in the list now
			refreshDevices();
		}
	}

	private void startTalk() {
		Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
		if (device == null) {
			showToast(R.string.door_no_device_played);
			return;
		}
		mTalkBtn.setEnabled(false);
		mTalkPending = true;
		mManager.startTalkToVTO(device, true, mCallID);
	}

	private void stopTalk(boolean isDisConnect) {
		if (!mIsTalking && !mTalkPending) {
			return;
		}
		mTalkPending = false;
		mIsTalking = false;
		mTalkBtn.setSelected(false);
		mManager.stopTalkToVTO(isDisConnect, true, mCallID);
	}

	@Override
	public void onStartTalkResult(int result, int index, int deviceId, TalkOutParam out) {
		if (mManager == null) {
			return;
		}
		mTalkBtn.setEnabled(true);
		if (!mTalkPending) {
			// the talk was stopped before it opened
			if (result == 0) {
				mManager.stopTalkToVTO(true, true, null);
			}
			return;
		}
		mTalkPending = false;
		if (result == 0) {
			mIsTalking = true;
			mTalkBtn.setSelected(true);
			mManager.resetSendSoundState();
			mSoundBtn.setSelected(false);
		} else {
			mIsTalking = false;
			mTalkBtn.setSelected(false);
			showToast(out != null && out.errorCode != 0 ? ErrorHelper.getError(out.errorCode, mActivity)
					: getString(R.string.preview_talk_failed));
		}
	}

	@Override
	public void onStopTalkResult(int result) {
		if (mTalkBtn != null) {
			mTalkBtn.setSelected(mIsTalking);
		}
	}

	/** Mutes or unmutes the microphone during a talk. */
	private void onSoundClick() {
		if (!mIsTalking) {
			return;
		}
		if (mManager.isSendSound()) {
			mManager.stopSendSound();
			mSoundBtn.setSelected(true);
		} else {
			mManager.startSendSound();
			mSoundBtn.setSelected(false);
		}
	}

	private void onUnlockClick() {
		DoorDevice device = (DoorDevice) DeviceManager.instance().getDeviceByID(mDeviceId);
		if (device == null) {
			showToast(R.string.door_no_device_played);
			return;
		}
		mManager.unlockDoor(device, LOCK_INDEX);
	}

	public void onUnlockDoorResult(int errorCode) {
		if (errorCode == 0) {
			showToast(R.string.open_door_success);
		} else {
			showToast(R.string.open_door_failed);
		}
	}

	private void onSnapshotClick() {
		if (!isDevicePlayed()) {
			return;
		}
		if (mManager.snapshot(0) == 0) {
			showToast(R.string.door_snapshot_saved);
		} else {
			showToast(R.string.preview_snapshot_failed);
		}
	}

	private void onRecordClick() {
		if (mIsRecording) {
			// refused within the first second of a recording
			if (mManager.stopRecord(0)) {
				onRecordEnded();
			}
			return;
		}
		if (!isDevicePlayed()) {
			return;
		}
		if (mManager.startRecord(0)) {
			mIsRecording = true;
			mManager.startFlashRecordBtn();
		} else {
			showToast(R.string.door_record_failed);
		}
	}

	private void onRecordEnded() {
		if (mManager == null) {
			return;
		}
		mIsRecording = false;
		mManager.stopFlashRecordBtn();
		mRecordFlash = false;
		mRecordBtn.setSelected(false);
		showToast(R.string.door_record_saved);
	}

	public void onStreamTypeChanged(int streamType) {
		mStreamBtn.setText(streamType == DEFAULT_STREAM ? R.string.door_stream_extra : R.string.door_stream_main);
	}

	/** A tap on the window shows or hides the controls. */
	public void onClickWindow() {
		mControlBar.setVisibility(mControlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/** Dragging the window shows the area that closes the station when the window is let go there. */
	public void onMoveWindowBegin(int index) {
		mDeleteArea.setVisibility(View.VISIBLE);
		mDeleteArea.setSelected(false);
	}

	public void onMovingWindow(int index, float dx, float dy) {
		// the close area is above the window: a drag up by a third of the window reaches it
		View window = (View) mDeleteArea.getParent();
		mDeleteArea.setSelected(-dy > window.getHeight() / 3f);
	}

	public void onMoveWindowEnd(int index, float dx, float dy) {
		boolean close = mDeleteArea.isSelected();
		mDeleteArea.setSelected(false);
		mDeleteArea.setVisibility(View.GONE);
		if (close && mDeviceId != -1) {
			stopTalk(true);
			mManager.setDoorCallMode(false, -1);
			mManager.closeDevice();
			mDeviceId = -1;
			mAdapter.notifyDataSetChanged();
		}
	}

	// DoorPreviewCallback
	@Override
	public void onRemoveCamera(int index, final boolean wasRecording) {
		if (wasRecording) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onRecordEnded();
				}
			});
		}
	}

	@Override
	public void onRecordStop(int index, int reason) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIsRecording) {
					onRecordEnded();
				}
			}
		});
	}

	@Override
	public void vtoHangUp() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mManager == null) {
					return;
				}
				stopTalk(false);
				mManager.setDoorCallMode(false, -1);
				showToast(R.string.door_hang_up);
			}
		});
	}

	@Override
	public void onAutoTalkFalid(long loginId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mManager == null) {
					return;
				}
				stopTalk(false);
				showToast(R.string.preview_talk_failed);
			}
		});
	}

	/** The record button blinks once a second while recording (called on the timer's thread). */
	@Override
	public void onStartFlashBtn(int id) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mIsRecording) {
					mRecordFlash = !mRecordFlash;
					mRecordBtn.setSelected(mRecordFlash);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the activity asks whether to leave the app
		return true;
	}

	@Override
	public void onExit() {
		closeAll();
	}

	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mDevices.get(position).getId();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.door_device_item, parent, false);
			}
			Device device = mDevices.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.device_name);
			name.setText(device.getDeviceName());
			convertView.setSelected(device.getId() == mDeviceId);
			convertView.findViewById(R.id.device_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editDevice(position);
				}
			});
			return convertView;
		}
	}
}
