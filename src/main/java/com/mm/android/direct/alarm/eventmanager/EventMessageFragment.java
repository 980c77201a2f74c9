/*
 * Shows the stored alarm messages of one device in a list and lets the user open them, delete them
 * or cancel the device's alarm. Data is loaded in onCreate, the view is built in onCreateView, and
 * then push-launch arguments are handled. Every later change goes through onChangeMessageList,
 * which reloads the messages and rebuilds the parallel bean list: a device switch or delete from
 * handleMessage, a row delete, a push receipt or a resume. Tapping a row marks its message read
 * and opens EventsTabActivity for the linked camera channel or door device. While resumed, the
 * fragment is registered with AlarmBoxDataCenter, so new messages refresh the list on the UI
 * thread.
 */
package com.mm.android.direct.alarm.eventmanager;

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
 * Implements the delete-dialog, cancel-alarm result, click and new-message callbacks; each of them
 * ends in a list refresh, a dialog dismissal or a toast.
 */
public class EventMessageFragment extends BaseFragment implements
		EventDeleteDialogInterface,CancelMessageAlarm.OnCancelMessageAlarmListener,View.OnClickListener,C2DMReciveListenter{

	private View view;

	private ListView mListView;

	private View mCancelAlarm;

	/**
	 * Raw messages for mDevice. Index i matches index i of mMessageBeanList, and row positions
	 * from the list view index straight into this list.
	 */
	private List<Messages> mMessageList;
	/**
	 * Pairs each message with its alarm part's name. The list is cleared and refilled in place
	 * rather than replaced, so the adapter can keep holding this same list object.
	 */
	private List<MessageBean> mMessageBeanList =new ArrayList<MessageBean>();
	private EventAdapter mAdapter;
	
	/**
	 * Device whose messages are shown. Its getIp() value is the serial key passed to the message
	 * and alarm-part lookups.
	 */
	private Device mDevice;
	private List<Device> mDeviceList;

	private EventDeleteDialogFragment mDialog;
	private Messages mSelectedMessage;

	/**
	 * Taken from the "isPushEvent" argument when the screen is opened from a push notification.
	 */
	private boolean mIsPush;

	/**
	 * Cases 100 and 101 expect msg.obj to be an Integer device ID. Case 100 makes that device the
	 * shown one and reloads; case 101 asks to delete all messages of that device if it still
	 * exists. Case 102 logs the total message count and then deletes the messages of one fixed
	 * serial on channel 1.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 100:
				int deviceID = (Integer) msg.obj;
				mDevice = DeviceManager.instance().getDeviceByID(deviceID);
				System.out.println("currentdevice" +mDevice.getDeviceName());
				onChangeMessageList();
				break;
			case 101:
				deviceID = (Integer) msg.obj;
				Device deleteDevice = DeviceManager.instance().getDeviceByID(deviceID);
				if(deleteDevice != null){
					System.out.println("deletedevice" +deleteDevice.getDeviceName());
					onDeleteMessage(deleteDevice);
				}
				break;
			case 102:
				int count = MessagesManager.instance().getAllMessageCount();
				System.out.println(count);
				testDeleteMessagesByAlarmPart();
				break;
			default:
				break;
		}
	}

	/**
	 * Deletes the messages of a fixed serial on channel 1, then reloads the list of the device
	 * currently shown.
	 */
	private void testDeleteMessagesByAlarmPart(){
		MessagesManager.instance().deleteMessageByDeviceSNAndChannelNum("DAHUATECH000935",1);

		onChangeMessageList();
	}

	/**
	 * Inserts six sample messages: two on channel 0 of one serial, and two each on channels 2 and
	 * 1 of another serial.
	 */
	private void testAddMessages(){
		for(int i=0;i< 2;i++){
			Messages c = new Messages();
			c.setDeviceSN("DAHUATECH123456");
			c.setDeviceName("dahuatech123456");
			c.setUid("2");
			c.setChannelNum(0);
			c.setAlarmType("VideoMotion");
			c.setAlarmTime("2016-05-25 10:20:36");
			c.setAlarmEnable(false);
			MessagesManager.instance().addMessage(c);
		}

		for(int i = 0;i <2;i++){
			Messages c = new Messages();
			c.setDeviceSN("DAHUATECH000935");
			c.setDeviceName("000935");
			c.setUid("1");
			c.setChannelNum(2);
			c.setAlarmType("MotionDetect");
			c.setAlarmTime("2016-01-25 10:10:16");
			c.setAlarmEnable(true);
			MessagesManager.instance().addMessage(c);
		}

		for(int i = 0;i <2;i++){
			Messages c = new Messages();
			c.setDeviceSN("DAHUATECH000935");
			c.setDeviceName("000935");
			c.setUid("3");
			c.setChannelNum(1);
			c.setAlarmType("VideoBlind");
			c.setAlarmTime("2016-01-25 10:10:16");
			c.setAlarmEnable(true);
			MessagesManager.instance().addMessage(c);
		}

	}

	/**
	 * Data is loaded before any view exists, so initData only builds the adapter; initUI attaches
	 * it later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.alarm_eventmessge, null);
		// initUI must run before isPush, because the push path calls onChangeMessageList, which
		// uses mCancelAlarm and mListView.
		initUI();
		isPush();
		return view;
	}

	/**
	 * Only the first returned device is shown at start. With no devices, mDevice, mMessageList and
	 * mAdapter stay null until onChangeMessageList creates the adapter, and onReceive skips refreshes
	 * until then.
	 */
	private void initData(){
		mDeviceList = DeviceManager.instance().getAllDevice(2);
		if(mDeviceList.size() > 0){
			mDevice = mDeviceList.get(0);
			mMessageList = MessagesManager.instance().getMessageBySN(mDevice.getIp());
			mMessageBeanList.clear();
			for(int i=0; i<mMessageList.size();i++){
				Messages item = mMessageList.get(i);
				AlarmPart part = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(item.getDeviceSN(), item.getChannelNum());
				MessageBean bean=new MessageBean();
				bean.setmMessage(item);
				bean.setmChannelName(part.getName());
				mMessageBeanList.add(bean);
			}
			mAdapter = new EventAdapter(getActivity(),mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
		}
	}

	private void initUI() {
		mCancelAlarm = view.findViewById(R.id.alarm_cancel_alarm);
		mCancelAlarm.setOnClickListener(this);

		// The cancel-alarm button is shown only when the device has at least one message.
		if(mMessageList != null && mMessageList.size() >0){
			mCancelAlarm.setVisibility(View.VISIBLE);
		}else{
			mCancelAlarm.setVisibility(View.GONE);
		}

		mListView = (ListView) view.findViewById(R.id.messages_list);

		// mAdapter is still null here when no device existed at creation; onChangeMessageList then
		// creates and attaches one.
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
                readyToPlay(position);
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// The chosen message is kept in a field because the dialog's confirm handler runs
				// later.
				mSelectedMessage = mMessageList.get(position);

				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.common_msg_del_confirm)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Deletes by stored ID, then reloads so that both lists and the
								// adapter match storage again.
								MessagesManager.instance().deleteMessageByID(mSelectedMessage.getId());

								onChangeMessageList();
							}
						}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).show();

				return true;
			}
		});
	}

	/**
	 * Rebuilds both parallel lists from storage in the same order, then hands them to the adapter.
	 * Requires mDevice and mCancelAlarm to be set; the adapter is created here if there is none yet.
	 */
	private void onChangeMessageList() {
		mMessageList = MessagesManager.instance().getMessageBySN(mDevice.getIp());
		mMessageBeanList.clear();
		for(int i=0; i<mMessageList.size();i++){
			Messages item = mMessageList.get(i);
			AlarmPart part = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(item.getDeviceSN(), item.getChannelNum());
			MessageBean bean=new MessageBean();
			bean.setmMessage(item);
			bean.setmChannelName(part.getName());
			mMessageBeanList.add(bean);
		}
		if (mMessageList != null && mMessageList.size() > 0) {
			mCancelAlarm.setVisibility(View.VISIBLE);
		} else {
			mCancelAlarm.setVisibility(View.GONE);
		}
		if(mAdapter == null){
			mAdapter = new EventAdapter(getActivity(),mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setAdapterData(mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * With a stored count of zero for the device, this only shows a toast. Otherwise it asks for
	 * confirmation and deletes every message of the given device, then reloads the list of
	 * mDevice, which may be a different device from the one cleared.
	 */
	private void onDeleteMessage(final Device device){
		if(MessagesManager.instance().getMessageCountBySN(device.getIp()) <=0 ){
			showToast(R.string.push_no_data);
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setMessage(
				R.string.common_msg_del_allpush_confirm).setCancelable(false).setPositiveButton(R.string.common_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						MessagesManager.instance().deleteMessageByDeviceSN(device.getIp());
						onChangeMessageList();
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Reads payload fields by position: [0] device name, [1] device UID, [2] channel number, [4]
	 * alarm time and [5] message ID, so the payload needs at least six fields. It marks the pushed
	 * message read, switches to its device, and then opens the event view of the linked camera
	 * channel or door device.
	 */
	private void isPush(){
		Bundle b=getArguments();
        if(b != null){
        	mIsPush = b.getBoolean("isPushEvent",false);
        	if(mIsPush){
        		String msg = b.getString("msg");
        		// push payload fields are separated by "::"
        		String[] contents = msg.split("::");
        		// This runs before the device check below, so the message is marked read even when
        		// the device lookup then fails.
        		onPushMessageRefresh(contents[5],contents[1]);
        		Device device = DeviceManager.instance().getDeviceByUID(contents[1]);
        		if(device == null){
        			showToast(R.string.alarmbox_message_open_failed);
        			return;
        		}

				AlarmPart part = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(device.getIp(), Integer.valueOf(contents[2]));
				// The alarm part's linked channel ID decides which device's event view is opened.
				Device assDevice = DeviceManager.instance().getDeviceByChannelID(part.getAssDeviceChannelId());
				if(assDevice == null){
					return;
				}
				
				// Type 0 is handled as a channel-based device; every other type is cast to
				// DoorDevice.
				if(assDevice.getType() == 0){
					Channel channel = ChannelManager.instance().getChannelByID(part.getAssDeviceChannelId());
					if(channel == null){
						return;
					}
					Intent intent = new Intent();
					Bundle b1 = new Bundle();
					// The event view receives a new Messages object carrying only the payload's
					// name and time, not the stored record.
					Messages message = new Messages();
					message.setDeviceName(contents[0]);
					message.setAlarmTime(contents[4]);
					b1.putSerializable("Message", message);
					b1.putInt("ChannelID", channel.getId());
					intent.putExtras(b1);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);
				}else{
					DoorDevice doorDevice = (DoorDevice)assDevice;
					Intent intent = new Intent();
					Bundle b1 = new Bundle();
					b1.putInt("DeviceType", 1);
					b1.putInt("DeviceID", doorDevice.getId());
					intent.putExtras(b1);
					intent.setClass(getActivity(), EventsTabActivity.class);
					startActivity(intent);
				}
        	}
        }
	}

	/**
	 * id is parsed with Integer.valueOf, so a non-numeric field throws NumberFormatException. When
	 * no device has the given UID, the message is still marked read but the shown list stays
	 * unchanged.
	 */
	private void onPushMessageRefresh(String id,String uid){
		Messages message =MessagesManager.instance().getMessageByID(Integer.valueOf(id));
		if(message != null){
			message.setChecked(true);
			MessagesManager.instance().updateMessage(message);
		}

		Device device = DeviceManager.instance().getDeviceByUID(uid);
		if(device == null){
			return;
		}
		mDevice = device;
		onChangeMessageList();
	}

    /**
     * position comes straight from the list view and indexes mMessageList, which relies on the two
     * lists staying in the same order.
     */
    private void readyToPlay(int position){
        Messages message = mMessageList.get(position);
        message.setChecked(true);
        MessagesManager.instance().updateMessage(message);
        // The same list objects are passed back, so the row redraws as read without reloading from
        // storage.
        mAdapter.setAdapterData(mMessageBeanList,mMessageList,mDevice.getDeviceName(),"");
        mAdapter.notifyDataSetChanged();
        
        AlarmPart part = AlarmPartManager.instance().getAlarmPartByDeviceSNAndChannelNum(message.getDeviceSN(),message.getChannelNum());
        Device device = DeviceManager.instance().getDeviceByChannelID(part.getAssDeviceChannelId());
        if(device == null){
        	return;
        }
        
		if(device.getType() == 0){
			Channel channel = ChannelManager.instance().getChannelByID(part.getAssDeviceChannelId());
			if(channel == null){
				return;
			}
			Intent intent = new Intent();
			Bundle b = new Bundle();
			// Here the stored message itself is passed along with DeviceType 0, unlike the push
			// path.
			b.putSerializable("Message", message);
			b.putInt("ChannelID", channel.getId());
			b.putInt("DeviceType", 0);
			intent.putExtras(b);
			intent.setClass(getActivity(), EventsTabActivity.class);
			startActivity(intent);
		}else{
			DoorDevice doorDevice = (DoorDevice)device;
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("Message", message);
			b.putInt("DeviceType", 1);
			b.putInt("DeviceID", doorDevice.getId());
			intent.putExtras(b);
			intent.setClass(getActivity(), EventsTabActivity.class);
			startActivity(intent);
		}
    }

	/**
	 * Acts only when mDialog is set; it then deletes mSelectedMessage, which the long-press
	 * handler recorded.
	 */
	@Override
	public void onMessageDelete() {
		if(mDialog != null){
			mDialog.dismiss();
			MessagesManager.instance().deleteMessageByID(mSelectedMessage.getId());
			onChangeMessageList();
		}
	}

	@Override
	public void onDialogDismiss() {
		if(mDialog != null){
			mDialog.dismiss();
		}
	}

	@Override
	public void onCancelMessageAlarmResult(int result) {
		hindProgressDialog();
		if(result == 0){
			showToast(R.string.alarmbox_message_cancel_alarm_success);
		}else{
			showToast(R.string.alarmbox_message_cancel_alarm_failed);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alarm_cancel_alarm:
			// CancelMessageAlarm runs with this fragment as its listener, and its outcome arrives
			// in onCancelMessageAlarmResult.
			showProgressDialog(R.string.common_msg_wait, false);
			
			if(mDevice != null){
				new CancelMessageAlarm(mDevice,this).execute();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// New messages are listened for while the screen is shown; those that came in meanwhile
		// are listed now.
		AlarmBoxDataCenter.instance().setReciveListener(this);
		if(mAdapter != null){
			onChangeMessageList();
		}
	}

	@Override
	public void onPause() {
		// Clearing the listener stops the data center from calling back into a paused fragment.
		AlarmBoxDataCenter.instance().setReciveListener(null);
		super.onPause();
	}

	@Override
	public void onReceive() {
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		if(mAdapter == null){
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				onChangeMessageList();
			}
		});


	}
	
}
