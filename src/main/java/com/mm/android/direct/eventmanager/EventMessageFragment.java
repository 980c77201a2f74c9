/*
 * Shows the stored alarm messages of one selected device as a list and lets the user open, delete
 * or cancel them. onCreate loads the first device from getAllDevice(2) and builds the adapter, and
 * onCreateView inflates the layout, wires the list and then handles any push arguments.
 * onChangeMessageList is the reload path used by handler messages, deletions, pushes arriving from
 * AlarmBoxDataCenter while resumed, and returning to the screen. mDevice, mMessageList and
 * mMessageBeanList are shared by all of these, and the two lists are rebuilt together so a list
 * position indexes both.
 */
package com.mm.android.direct.eventmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.c2dm.AlarmBoxDataCenter;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.buss.alarmbox.CancelMessageAlarm;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for delete-dialog callbacks, cancel-alarm results, the cancel button
 * click and push arrival.
 */
public class EventMessageFragment extends BaseFragment
		implements
EventDeleteDialogInterface,
CancelMessageAlarm.OnCancelMessageAlarmListener,View.OnClickListener,C2DMReciveListenter {

	private ListView mListView;

	private EventAdapter mAdapter;

	/**
	 * Display rows built from mMessageList: entry i wraps mMessageList.get(i) plus the name of its
	 * alarm part. The list object is cleared and refilled in place, so the adapter keeps the same
	 * reference.
	 */
	private List<MessageBean> mMessageBeanList = new ArrayList<MessageBean>();

	private List<Device> mDeviceList ;

	/**
	 * Messages of mDevice as read from MessagesManager; click positions index this list directly,
	 * so it must stay in step with the adapter's rows.
	 */
	private List<Messages> mMessageList;;


	private boolean mIsPush;
	/**
	 * Device whose messages are shown; its getIp() value is the key passed to the SN-based message
	 * queries, and it must be non-null before onChangeMessageList runs.
	 */
	private Device mDevice;
	private View view;

	private EventDeleteDialogFragment mDialog;

	/**
	 * Message picked by the last long press, read later by the dialog callbacks and
	 * onMessageDelete.
	 */
	private Messages mSelectedMessage;
	
	
	/**
	 * Cancel-alarm button, hidden whenever the current message list is empty.
	 */
	private View mCancelAlarm;

	@Override
	public void handleMessage(Message msg) {
		// Cases 0x64 and 0x65 take an Integer device id from msg.obj; 0x66 takes no data.
		switch(msg.what){
		// mDevice is replaced before the reload so the query uses the newly chosen device.
		case 0x64:
			int deviceId=(Integer) msg.obj;
			mDevice=DeviceManager.instance().getDeviceByID(deviceId);
			System.out.println("currentdevice"+mDevice.getDeviceName());
			onChangeMessageList();
			break;
		// Asks to delete every message of the given device; an id with no device is ignored.
		case 0x65:
			int deviceId1=(Integer) msg.obj;
			Device device1=DeviceManager.instance().getDeviceByID(deviceId1);
			if(null!=device1){
				System.out.println("deletedevice"+device1.getDeviceName());
				onDeleteMessage(device1);
			}
			break;
		// Logs the total message count, then deletes the messages of one fixed serial on channel 1
		// and reloads.
		case 0x66:
			int allcount=MessagesManager.instance().getAllMessageCount();
			System.out.println(allcount);
			testDeleteMessagesByAlarmPart();
			break;
		default:break;
		}
	}
	
	private void testDeleteMessagesByAlarmPart(){
		MessagesManager.instance().deleteMessageByDeviceSNAndChannelNum("TESTDEVICE000935", 1);
		onChangeMessageList();
	}
	
	private void testAddMessages(){
		for(int i=0;i<2;i++){
			Messages message=new Messages();
			message.setDeviceSN("TESTDEVICE123456");
			message.setDeviceName("testdevice123456");
			message.setUid("2");
			message.setChannelNum(0);
			message.setAlarmType("VideoMotion");
			message.setAlarmTime("2016-05-25 10:20:36");
			message.setAlarmEnable(false);
			MessagesManager.instance().addMessage(message);
			
		}
		for(int i=0;i<2;i++){
			Messages message=new Messages();
			message.setDeviceSN("TESTDEVICE000935");
			message.setDeviceName("000935");
			message.setUid("1");
			message.setChannelNum(2);
			message.setAlarmType("MotionDetect");
			message.setAlarmTime("2016-01-25 10:10:16");
			message.setAlarmEnable(true);
			MessagesManager.instance().addMessage(message);
			
		}
		for(int i=0;i<2;i++){
			Messages message=new Messages();
			message.setDeviceSN("TESTDEVICE000935");
			message.setDeviceName("000935");
			message.setUid("3");
			message.setChannelNum(1);
			message.setAlarmType("VideoBlind");
			message.setAlarmTime("2016-01-25 10:10:16");
			message.setAlarmEnable(true);
			MessagesManager.instance().addMessage(message);
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens for new messages while shown, and lists those that came in meanwhile.
		AlarmBoxDataCenter.instance().setReciveListener(this);
		// mAdapter is null only when initData found no device and nothing has created it since;
		// the reload is skipped because it needs mDevice.
		if(mAdapter != null){
			onChangeMessageList();
		}
	}

	@Override
	public void onPause() {
		// Detaches from AlarmBoxDataCenter, so messages that arrive while paused are picked up by
		// the reload in onResume instead.
		AlarmBoxDataCenter.instance().setReciveListener(null);
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = 	inflater.inflate(
				R.layout.alarm_eventmessge, null);

		// initUI must run before isPush, because the push path reloads the list and that touches
		// mCancelAlarm and mListView.
		initUI();

		isPush();

		return view;
	}

	/**
	 * Runs in onCreate, before any view exists. The adapter is created only when getAllDevice(2)
	 * returns at least one device. Otherwise mAdapter stays null until onChangeMessageList creates it,
	 * and onReceive ignores updates until then.
	 */
	private void initData() {
		mDeviceList = DeviceManager.instance().getAllDevice(2);
		if(mDeviceList.size() > 0){
			mDevice = mDeviceList.get(0);
			
			mMessageList = MessagesManager.instance().getMessageBySN(mDevice.getIp());
			
			mMessageBeanList.clear();
			for(int i=0;i<mMessageList.size();i++){
				Messages message=mMessageList.get(i);
				AlarmPart alarmpart=AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(message.getDeviceSN(), message.getChannelNum());
				MessageBean messagebean=new MessageBean();
				messagebean.setmMessage(message);
				messagebean.setmChannelName(alarmpart.getName());
				mMessageBeanList.add(messagebean);
			}
			mAdapter = new EventAdapter(this.getActivity(),mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
			
		}
	}
	
	private void initUI() {
		mCancelAlarm = view.findViewById(R.id.alarm_cancel_alarm);
		mCancelAlarm.setOnClickListener(this);
		
		// Visibility follows the list loaded by initData; onChangeMessageList repeats this check
		// after every reload.
		if (null == mMessageList || mMessageList.size() <= 0) {
			mCancelAlarm.setVisibility(View.GONE);
		} else {
			mCancelAlarm.setVisibility(View.VISIBLE);
		}

		mListView = (ListView) view.findViewById(R.id.messages_list);
		// mAdapter may still be null here; onChangeMessageList then creates it and attaches it to
		// this list.
		mListView.setAdapter(mAdapter);
		mListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				readyToPlay(position);
			}
		});

		mListView
		.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(
					AdapterView<?> parent, View view,
					final int position, long id) {
				// The position indexes mMessageList directly, which holds because the adapter rows
				// are built from it in the same order. The message is kept in a field because the
				// dialog callback runs later.
				mSelectedMessage = mMessageList.get(position);
				new AlertDialog.Builder(getActivity())
				.setMessage(
						R.string.common_msg_del_confirm)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(
								R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {										
										// Deletes by database id and reloads, so the row and the
										// cancel button update from stored data.
										MessagesManager.instance().deleteMessageByID(mSelectedMessage.getId());
										onChangeMessageList();
									}
								})
						.setNegativeButton(
								R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								}).show();

				return true;
			}
		});

	}
	
	/**
	 * Rebuilds both lists from storage for mDevice and hands them to the adapter, looking up each
	 * message's alarm part by device SN and channel number to get the channel name. Example: three
	 * stored messages give three beans in the same order, the cancel button becomes visible, and
	 * the existing adapter receives the new lists. Needs mDevice, mCancelAlarm and mListView to be
	 * set.
	 */
	private void onChangeMessageList(){
		
		mMessageList = MessagesManager.instance().getMessageBySN(mDevice.getIp());
		mMessageBeanList.clear();
		for(int i=0;i<mMessageList.size();i++){
			Messages message=mMessageList.get(i);
			AlarmPart alarmpart=AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(message.getDeviceSN(), message.getChannelNum());
			MessageBean messagebean=new MessageBean();
			messagebean.setmMessage(message);
			messagebean.setmChannelName(alarmpart.getName());
			mMessageBeanList.add(messagebean);
		}
		if (null == mMessageList || mMessageList.size() <= 0) {
			mCancelAlarm.setVisibility(View.GONE);
		} else {
			mCancelAlarm.setVisibility(View.VISIBLE);
		}
		
		// When initData had no device, the adapter is created here on the first reload and
		// attached to the list view.
		if (mAdapter == null) {
			mAdapter = new EventAdapter(this.getActivity(),mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setAdapterData(mMessageBeanList, mMessageList,mDevice.getDeviceName(),"");
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Checks the stored count first, so a device with no messages shows a toast instead of the
	 * confirm dialog. On confirm, every message keyed by device.getIp() is removed, then the list
	 * of mDevice is reloaded, which may be a different device.
	 */
	private void onDeleteMessage(final Device device){
		if(MessagesManager.instance().getMessageCountBySN(device.getIp()) <= 0) {
			showToast(R.string.push_no_data);
			return;
		}
		
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.common_msg_title)
		.setMessage(R.string.common_msg_del_allpush_confirm)
		.setCancelable(false)
		.setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				MessagesManager.instance().deleteMessageByDeviceSN(device.getIp());
				onChangeMessageList();
			}
		})
		.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Handles a launch from a push, signalled by isPushEvent in the arguments. The msg argument is
	 * split on "::", and the fields used are index 0 device name, 1 device uid, 2 channel number,
	 * 4 alarm time and 5 message id. The message is marked read and the list is refreshed before
	 * the target device is resolved, so the list updates even when opening fails.
	 */
	private void isPush(){
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsPush = bundle.getBoolean("isPushEvent", false);

			if (mIsPush) {
				String msg = (String) bundle.getString("msg");
				String str[] = msg.split("::");
				this.onPushMessageRefresh(str[5], str[1]);				
				Device mDeviceByUID=DeviceManager.instance().getDeviceByUID(str[1]);
				if(null==mDeviceByUID){
					showToast(R.string.alarmbox_message_open_failed);
					return;
				}
				// The alarm part's associated channel id decides what to open; the local mDevice
				// below shadows the field, so the shown device is not changed.
				AlarmPart alarmpart=AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(mDeviceByUID.getIp(),Integer.valueOf(str[2]));
				Device mDevice=DeviceManager.instance().getDeviceByChannelID(alarmpart.getAssDeviceChannelId());
				if(null==mDevice) return;
				// Type 0 opens by channel id; any other type is treated as a DoorDevice and opened
				// by device id.
				if(mDevice.getType()==0){
					Channel channel=ChannelManager.instance().getChannelByID(alarmpart.getAssDeviceChannelId());
					if(null==channel) return;
					Intent intent=new Intent();
					Bundle mBundle=new Bundle();	
					Messages message=new Messages();
					message.setDeviceName(str[0]);
					message.setAlarmTime(str[4]);
					mBundle.putSerializable("Message", message);
					mBundle.putInt("ChannelID",channel.getId());
					intent.putExtras(mBundle);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);

				}else{
					DoorDevice deviceTemp = (DoorDevice)mDevice;
					Intent intent=new Intent();
					Bundle mBundle=new Bundle();	
					mBundle.putInt("DeviceType", 1);
					mBundle.putInt("DeviceID",deviceTemp.getId());
					intent.putExtras(mBundle);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Marks the pushed message checked in storage, then switches mDevice to the device with the
	 * given uid and reloads. An unknown uid returns before the reload, leaving the current device
	 * and list as they were.
	 */
	private void onPushMessageRefresh(String messageId, String uid){
		Messages message = MessagesManager.instance().getMessageByID(Integer.valueOf(messageId));
		message.setChecked(true);
		MessagesManager.instance().updateMessage(message);
		Device deveice = DeviceManager.instance().getDeviceByUID(uid);
		if(null == deveice){
			return;
		}
		mDevice = deveice;

		onChangeMessageList();
	}

	/**
	 * Marks the tapped message checked and saves it. The same Messages object sits in
	 * mMessageList, so resetting the adapter data shows the new state without a reload. It then
	 * opens EventsTabActivity with the message and either the channel id (type 0) or the door
	 * device id.
	 */
	private void readyToPlay(int position) {
		Messages mMessage=mMessageList.get(position);
		mMessage.setChecked(true);
		
		MessagesManager.instance().updateMessage(mMessage);
		
		mAdapter.setAdapterData(mMessageBeanList, mMessageList,mDevice.getDeviceName(),"");
		mAdapter.notifyDataSetChanged();
		
		AlarmPart alarmpart=AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(mMessage.getDeviceSN(),mMessage.getChannelNum());
		// This local mDevice shadows the field, leaving the shown device unchanged.
		Device mDevice=DeviceManager.instance().getDeviceByChannelID(alarmpart.getAssDeviceChannelId());
		if(null==mDevice) return;
		if(mDevice.getType()==0){
			Channel channel=ChannelManager.instance().getChannelByID(alarmpart.getAssDeviceChannelId());
			if(null==channel) return;
			Intent intent=new Intent();
			Bundle mBundle=new Bundle();	
			mBundle.putSerializable("Message", mMessage);
			mBundle.putInt("ChannelID",channel.getId());
			mBundle.putInt("DeviceType", 0);
			intent.putExtras(mBundle);
			intent.setClass(getActivity(), EventsTabActivity.class);
			startActivity(intent);

		}else{
			DoorDevice deviceTemp = (DoorDevice)mDevice;
			Intent intent=new Intent();
			Bundle mBundle=new Bundle();	
			mBundle.putSerializable("Message", mMessage);
			mBundle.putInt("DeviceType", 1);
			mBundle.putInt("DeviceID",deviceTemp.getId());
			intent.putExtras(mBundle);
			intent.setClass(getActivity(), EventsTabActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onMessageDelete() {
		// Acts only while mDialog is set: it deletes the message chosen by the last long press,
		// then reloads.
		if (null != mDialog) {
			mDialog.dismiss();
			// Remove message from db
			MessagesManager.instance().deleteMessageByID(mSelectedMessage.getId());
			onChangeMessageList();
		}
	}
	@Override
	public void onDialogDismiss() {
		if (null != mDialog) {
			mDialog.dismiss();
		}
	}
	@Override
	public void onCancelMessageAlarmResult(int errorID) {
		// Closes the progress dialog opened by onClick; errorID 0 means success, and any other
		// value means failure.
		hindProgressDialog();
		if (errorID == 0) {//success
			showToast(R.string.alarmbox_message_cancel_alarm_success);
		} else {
			showToast(R.string.alarmbox_message_cancel_alarm_failed);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alarm_cancel_alarm:
			// The progress dialog stays up until onCancelMessageAlarmResult hides it.
			showProgressDialog(R.string.common_msg_wait, false);
			if(mDevice != null)
				new CancelMessageAlarm(mDevice,EventMessageFragment.this).execute();
			break;
		}
	}
	
	@Override
	public void onReceive() {
		Activity activity = EventMessageFragment.this.getActivity();
		// Runs only while this fragment is registered with AlarmBoxDataCenter. It returns when the
		// fragment is detached or finishing, or before any adapter exists, since the reload needs
		// the view and mDevice. The reload is posted to the UI thread because it updates views.
		if(activity==null||activity.isFinishing()||mAdapter==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onChangeMessageList();
			}
		});
	}


}
