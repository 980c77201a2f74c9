/*
 * Lists the saved alarm boxes, showing an empty-state view instead of the list when the adapter
 * holds none, and handles the adapter's edit and delete callbacks. Both callbacks first record the
 * chosen row in mCurAlarmBox, and every later step reads the device from that field. Deleting asks
 * for confirmation, then on a worker thread asks the device to stop pushing to this phone's
 * registration id and removes the device, its alarm parts and its messages, before refreshing on
 * the UI thread. The list reloads in onResume, so boxes added or edited in other activities appear
 * on return.
 */
package com.mm.android.direct.boxmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.DeviceManager;
import com.mm.db.MessagesManager;
import com.mm.params.IN_PushAlarmStop;

public class BoxManagerFragment extends BaseFragment implements View.OnClickListener, com.mm.android.direct.alarm.boxmanager.AlarmBoxAdapter.AlarmboxActionListener{
	private View view;
	ImageView mAddView;
	LinearLayout mNoInfoView;
	PullToRefreshListView mListView;

	/**
	 * Box chosen by the last edit or delete callback; the dialogs and the worker thread read it
	 * later instead of the row position.
	 */
	AlarmBoxDevice mCurAlarmBox;
	AlarmBoxAdapter mAdapter;
	PopupWindow mPopupWindow;
	Activity mActivity;
	
	public BoxManagerFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.alarm_boxmanager, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload comes first because showTips decides visibility from the adapter count.
		mAdapter.refreshData();
		showTips();
	}

	@Override
	public void handleMessage(Message msg) {
	}

	private void initView(View vLayout) {
		mActivity = getActivity();
		mListView = (PullToRefreshListView) vLayout.findViewById(R.id.alarmBox_list);
		mNoInfoView = (LinearLayout) vLayout.findViewById(R.id.alarmbox_no_info);
		
		mAddView = (ImageView) vLayout.findViewById(R.id.add_btn);
		mAddView.setOnClickListener(this);
		// The adapter gets this fragment as its action listener, so row actions call back into
		// editAlarmbox and deleteAlarmbox.
		mAdapter = new AlarmBoxAdapter(getActivity(), (AlarmBoxAdapter.AlarmboxActionListener) this , mListView);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Builds a focusable full-width popup with edit and delete entries for mCurAlarmBox; its
	 * delete path only removes the device and its alarm parts, without contacting the device or
	 * clearing messages as deleteAlarmbox does.
	 */
	private void initlMenuWindow() {
		View popupView = View.inflate(mActivity, R.layout.alarmbox_manager_menu, null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);

		LinearLayout editLay = (LinearLayout) popupView.findViewById(R.id.alarmbox_edit);
		editLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BoxManagerFragment.this.getActivity(),AlarmBoxDetailActivity.class);
				intent.putExtra("name", mCurAlarmBox.getDeviceName());
				intent.putExtra("sn", mCurAlarmBox.getIp());
				intent.putExtra("id", mCurAlarmBox.getId());
				intent.putExtra("type", mCurAlarmBox.getDeviceType());
				intent.putExtra("action", 0);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		
		LinearLayout deleteLay = (LinearLayout) popupView.findViewById(R.id.alarmbox_delete);
		deleteLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
				dialog.setMessage(R.string.dev_msg_delete)
				.setTitle(R.string.common_msg_title)
				.setCancelable(false)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						DeviceManager.instance().delDeviceById(mCurAlarmBox.getId());
						AlarmPartManager.instance().delAllAlarmPart(mCurAlarmBox.getIp());
						mAdapter.refreshData();
						showTips();
					}
				})
				.setNegativeButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Exactly one of the empty-state view and the list is visible, and a count of zero hides the
	 * list completely.
	 */
	private void showTips() {
		if (mAdapter.getCount() == 0) {
			mNoInfoView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mNoInfoView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled, opening AddAlarmBoxActivity; the new box shows up when
		// onResume refreshes the list.
		switch (v.getId()) {
			case R.id.add_btn: {
				Intent intent = new Intent(BoxManagerFragment.this.getActivity(),AddAlarmBoxActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Confirms and then deletes the box at the given adapter position; cancel only closes the
	 * dialog, and setCancelable(false) keeps the back key from dismissing it.
	 */
	@Override
	public void deleteAlarmbox(int position) {
		mCurAlarmBox = (AlarmBoxDevice) mAdapter.getItem(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage(R.string.dev_msg_delete)
		.setTitle(R.string.common_msg_title)
		.setCancelable(false)
		.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// The device call and the deletes run on a new thread so the click returns at
				// once; the progress dialog stays up until the UI-thread runnable hides it.
				showProgressDialog(R.string.common_msg_connecting, false);
				new Thread(new Runnable() {
					@Override
					public void run() { 
						LoginHandle handle = LoginModule.instance().getLoginHandle(mCurAlarmBox);
						// The registration id is the "dm_registration" entry of this preference
						// file; getString yields null if it was never stored, and that null is
						// passed on as strRegisterID.
						SharedPreferences regdId = mActivity.getSharedPreferences("com.google.android.c2dm", 0);
						IN_PushAlarmStop stPushAlarmStop = new IN_PushAlarmStop();
						stPushAlarmStop.strRegisterID = regdId.getString("dm_registration", null);
						// Pushes for this phone are stopped on the device first; only afterwards
						// are the device, its alarm parts and its messages removed, the last two
						// keyed by the box's getIp value.
						PushConfigServer.instance().stopPushAlarm(handle.handle, stPushAlarmStop);

						DeviceManager.instance().delDeviceById(mCurAlarmBox.getId());
						AlarmPartManager.instance().delAllAlarmPart(mCurAlarmBox.getIp());
						MessagesManager.instance().deleteMessageByDeviceSN(mCurAlarmBox.getIp());
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// getActivity returns null once the fragment is detached, so the
								// host update and list refresh are skipped then, while the
								// progress dialog is hidden either way; the cast requires the host
								// to be an AlarmActivity, which receives the deleted id through
								// updateCureDevice.
								Activity activity = BoxManagerFragment.this.getActivity();
								if (activity != null) {
									((AlarmActivity) activity).updateCureDevice(mCurAlarmBox.getId());
									mAdapter.refreshData();
									showTips();
								}
								hindProgressDialog();
							};
						});
					}
				}).start();
			}
		})
		.setNegativeButton(R.string.common_cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Opens the detail screen for the row with action 0, passing the name, the getIp value as
	 * "sn", the id and the type; onResume's refresh shows any changes on return.
	 */
	@Override
	public void editAlarmbox(int position) {
		mCurAlarmBox = (AlarmBoxDevice) mAdapter.getItem(position);
		Intent intent = new Intent(BoxManagerFragment.this.getActivity(),AlarmBoxDetailActivity.class);
		intent.putExtra("name", mCurAlarmBox.getDeviceName());
		intent.putExtra("sn", mCurAlarmBox.getIp());
		intent.putExtra("id", mCurAlarmBox.getId());
		intent.putExtra("type", mCurAlarmBox.getDeviceType());
		intent.putExtra("action", 0);
		startActivity(intent);
	}
}
