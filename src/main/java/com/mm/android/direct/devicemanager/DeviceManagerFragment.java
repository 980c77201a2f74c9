/*
 * Shows the locally stored devices and is the starting point for managing them: adding devices,
 * exporting a selection as a QR code, pulling devices from a signed-in cloud account, and opening
 * a per-device popup menu for settings, alarm outputs and deletion. setData reloads devData from
 * DeviceManager, and myAdapter draws that same list. Tapping a row stores the device in
 * mCurDevice, which the menu actions and the later result callbacks read. Async results come back
 * through module callbacks registered in onResume, through task listeners, or from worker threads
 * posting to mHandler, which refreshes the list on the thread that created it. mDB is opened in
 * onCreateView and closed in onDestroy.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.preview.ResetPrivateTask;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.account.ResetPwdWifiTask;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.IN_PushAlarmStop;
import com.mm.params.VideoStandar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives results from the alarm-out, disk and encode modules, which are bound to this instance
 * in onResume, and from task objects that take this fragment as their listener, such as the
 * QueryColorTask started from the popup menu.
 */
public class DeviceManagerFragment extends BaseFragment implements
		AlarmOutModule.AlarmOutCallBack, DiskModule.DiskCallBack, QueryStreamTask.OnQueryStreamResult, QueryColorTask.OnQueryColorResult, ResetPwdWifiTask.OnResetPwdWifiResult,
		ResetPrivateTask.OnResetPrivateResult, EncodeManager.EncodeCallback {
	/**
	 * ADDDEVICELOCAL and REQUEST_LOGIN_DDNS are request codes for startActivityForResult.
	 * REFREAHLIST and DELETE are the message types handled by mHandler.
	 */
	private static final int ADDDEVICELOCAL = 100;
	private static final int REQUEST_LOGIN_DDNS = 102;
	private static final int REFREAHLIST = 103;
	private static final int DELETE = 104;

	/**
	 * Integer flags for Message.arg1 and for DeviceManager.getAllDevice, which setData calls with
	 * FALSE (0).
	 */
	private final int TRUE = 1;
	private final int FALSE = 0;

	/**
	 * Result code from the add-device flow; onActivityResult answers it by switching the main
	 * activity to live preview.
	 */
	public static final int REQUEST_STARTPREVIEW = 101;

	private ImageView leftBtn;
	private TextView titleText;
	private ImageView guideImage;

	private ImageView rightBtn;

	private ImageView rightBtnEx;

	private View mLoginView;
	private View mAccountView;
	private TextView mAccounText;
	private PullToRefreshListView listView;
	private myAdapter adapter;

	private LinearLayout loginBtn;

	private View mDDNSButtom;

	/**
	 * The same list object is handed to myAdapter, so setData clears and refills it in place
	 * rather than replacing it. Otherwise the adapter would keep showing the old list.
	 */
	private List<Device> devData;
	/**
	 * Filled with the Firebase instance ID token just before push alarms are stopped for a device
	 * that is being deleted.
	 */
	private String REGISITERID = null;

	private final static String PREFERENCE = "com.google.android.c2dm";
	private final static String PREKEY = "dm_registration";

	private ProgressDialog mProgressDialog;

	private PopupWindow mDetailWoWindow;

	/**
	 * The device whose row was tapped last. It is null until the first tap, and the popup actions,
	 * the delete flow and every result callback use whatever device it holds when they run.
	 */
	private Device mCurDevice = null;

	private Activity mActivity;

	/**
	 * Cloud account credentials and type, loaded from the "dss_config" preferences by
	 * setCloudLayout and used by reflashCloudDevices.
	 */
	private String mDDNSName;
	private String mDDNSPassword;
	private int mDDNSDeviceType;

	private boolean mIsLogin = false;
	private boolean mAutoLogin = false;

	/**
	 * When true, the list shows CommonCheckAdapter checkboxes for export. The left button then
	 * acts as cancel, and the login button exports the selection instead of entering this mode.
	 */
	private boolean isDeviceCardMode = false;

	private SQLiteDatabase mDB;

	private List<CommonItem> mItems;

	private CommonCheckAdapter mCommonCheckAdapter;

	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	private static final String IS_FIRST_DEVICEMANAGER = "first_devicemanager";

	private View guideDeviceManagerLayout;

	private String mVersion;

	/**
	 * Delivers messages from worker threads to the thread that created the fragment. Messages that
	 * arrive while the activity is finishing are dropped, so no toast or list refresh touches a
	 * dying screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case REFREAHLIST: {
				// Maps the cloud-refresh result in arg1 to a message: 0 means refreshed, 1 means
				// the account has no devices, 2 means a login or password error, and any other
				// value falls back to the timeout text.
				int resId = R.string.common_msg_request_timeout;
				switch (msg.arg1) {
				case 0:
					resId = R.string.ddns_dev_refresh;
					break;
				case 1:
					resId = R.string.ddns_empty_dev;
					break;
				case 2:
					resId = R.string.common_msg_pwd_modify_login_error;
					break;
				default:
					break;
				}
				showToast(resId);
				// Only a successful refresh reloads the list; on failure the toast is the only
				// effect.
				if (msg.arg1 == 0) {
					setData();
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case DELETE: {
				// arg1 TRUE selects the purge path of deleteDataBase. arg2 carries the reset
				// result, which showResetInfo turns into a message after the list is reloaded.
				boolean isPurge = msg.arg1 == TRUE;
				deleteDataBase(isPurge);
				setData();
				adapter.notifyDataSetChanged();
				hindProgressDialog();
				showResetInfo(msg.arg2);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setRequestedOrientation(false);
		mActivity = getActivity();

		UIUtility.checkInit(mActivity);
		mVersion = UIUtility.getVersion(mActivity);

		// The "preview_guide" preferences hold the IS_FIRST_DEVICEMANAGER flag. Tapping the guide
		// overlay writes it as false.
		mGuidConfig = getActivity().getSharedPreferences("preview_guide", Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// The callbacks are re-registered on each resume so that results from the three shared
		// modules reach this fragment after another screen has used them.
		AlarmOutModule.instance().setCallback(this);
		DiskModule.instance().setCallback(this);
		EncodeManager.instance().setCallback(this);
		// Other screens may have added, renamed or removed devices, or logged into the account, so the list and the
		// account bar are reloaded here.
		setData();
		adapter.notifyDataSetChanged();
		setCloudLayout();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Releases EncodeManager when the view goes away; onResume registers the callback again on
		// the way back.
		EncodeManager.instance().unInit();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the add-device flow and the account screen refresh the list on RESULT_OK. When
		// "DeviceScan" is set, a dialog first reports the imported count; for example,
		// "DeviceScanNum" = 3 formats dev_import_num with 3.
		if ((requestCode == ADDDEVICELOCAL || requestCode == REQUEST_LOGIN_DDNS) && resultCode == Activity.RESULT_OK) {
			if (null != data) {
				Boolean isDeviceScan = data.getBooleanExtra("DeviceScan", false);
				int deviceNum = data.getIntExtra("DeviceScanNum", 0);
				if (isDeviceScan) {
					String msg = String.format(getResources().getString(R.string.dev_import_num), deviceNum);

					new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title).setCancelable(false).setMessage(msg)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
			setData();
			adapter.notifyDataSetChanged();
		} else if (requestCode == ADDDEVICELOCAL && resultCode == REQUEST_STARTPREVIEW) {
			Bundle extras = data.getExtras();

			LivePreviewFragment mLiveView = new LivePreviewFragment();
			mLiveView.setArguments(extras);
			if (mActivity instanceof CCTVMainActivity) {
				CCTVMainActivity activity = (CCTVMainActivity) mActivity;
				activity.switchContent(mLiveView);
			}
			CCTVMainActivity.instance.setSelectedMenu(0, 0);
		}

		super.onActivityResult(requestCode, resultCode, data);
		System.gc();
	}



	@Override
	public void onDestroy() {
		// Closes the database opened in onCreateView and dismisses any dialog or popup still
		// attached to the activity.
		if (mDB != null && mDB.isOpen()) {
			mDB.close();
			mDB = null;
		}
		dismissDialog();
		if (mDetailWoWindow != null)
			mDetailWoWindow.dismiss();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_manager, container, false);
		leftBtn = (ImageView) view.findViewById(R.id.title_left_image);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// In device-card mode this button is a cancel action: it restores the plain list
				// adapter, the title, the add button and an enabled login button. Otherwise it
				// opens the side menu.
				if (isDeviceCardMode) {
					isDeviceCardMode = false;
					initListView();
					titleText.setText(R.string.fun_dev_manage);
					leftBtn.setBackgroundResource(R.drawable.title_menu_btn);
					rightBtnEx.setVisibility(View.GONE);
					rightBtn.setVisibility(View.VISIBLE);
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				} else {
					UIUtility.showLeftMainMenu(DeviceManagerFragment.this);
				}

			}
		});
		titleText = (TextView) view.findViewById(R.id.title_center);
		titleText.setText(getResources().getString(R.string.fun_dev_manage));

		guideImage = (ImageView) view.findViewById(R.id.guide_image);

		rightBtn = (ImageView) view.findViewById(R.id.title_right_image);
		rightBtn.setBackgroundResource(R.drawable.title_add_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				addLocalDevice();

			}
		});
		rightBtnEx = (ImageView) view.findViewById(R.id.title_rightex_image);
		rightBtnEx.setSelected(false);
		rightBtnEx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Select-all toggle, shown only in device-card mode. Its selected state means "all
				// selected". The export button is disabled and faded while nothing is selected,
				// and enabled when everything is.
				if (rightBtnEx.isSelected()) {
					rightBtnEx.setSelected(false);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
					mCommonCheckAdapter.changeAllSelect(false);
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				} else {
					rightBtnEx.setSelected(true);
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
					mCommonCheckAdapter.changeAllSelect(true);
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}
			}
		});

		guideDeviceManagerLayout = view.findViewById(R.id.guide_devicemanager);
		guideDeviceManagerLayout.setVisibility(View.GONE);
		guideDeviceManagerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persists the dismissal so the guide flag stays false on later visits.
				mGuidEditor.putBoolean(IS_FIRST_DEVICEMANAGER, false);
				mGuidEditor.commit();
				guideDeviceManagerLayout.setVisibility(View.GONE);
			}
		});

		mDDNSButtom = view.findViewById(R.id.buttom);
		mDDNSButtom.setVisibility(View.VISIBLE);

		mLoginView = mDDNSButtom.findViewById(R.id.login_layout);

		loginBtn = (LinearLayout) mLoginView.findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// In card mode this button exports the checked devices as a QR string shown by
				// QRCodeActivity. Selected positions index devData directly; this matches because
				// deviceCard builds mItems from devData in the same order.
				if (isDeviceCardMode) {
					ArrayList<Integer> selectedList = mCommonCheckAdapter.getSeletedList();
					if (selectedList.isEmpty()) {
						return;
					}
					// Caps the export at ten devices; for example, 11 checked rows only show the
					// dev_ouput_max toast.
					if (selectedList.size() > 10) {
						showToast(R.string.dev_ouput_max);
						return;
					}
					ArrayList<Device> list = new ArrayList<>();
					for (int i = 0; i < selectedList.size(); i++) {
						list.add(devData.get(selectedList.get(i)));
					}
					String encodeResult = DeviceModule.instance().creatQRCodeString(list);
					Intent intent = new Intent(getActivity(), QRCodeActivity.class);
					intent.putExtra("encodeResult", encodeResult);
					startActivity(intent);
				} else {
					// Outside card mode the same button switches into card mode and replaces the
					// title bar controls.
					isDeviceCardMode = true;
					leftBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
					rightBtnEx.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.INVISIBLE);
					titleText.setText(R.string.dev_device_card_title);
					deviceCard();
				}
			}
		});

		mAccountView = mDDNSButtom.findViewById(R.id.account_layout);
		ImageView account = (ImageView) mAccountView.findViewById(R.id.account);
		// The account icon and the account name both open DDNSManagerActivity in
		// account-management mode. The result comes back as REQUEST_LOGIN_DDNS and triggers a list
		// reload.
		account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});
		mAccounText = (TextView)mAccountView.findViewById(R.id.account_text);
		mAccounText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mAccounText.getPaint().setAntiAlias(true);
		mAccounText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("accountManger", true);
				intent.setClass(mActivity, DDNSManagerActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			}
		});
		ImageView refrashImage = (ImageView) mAccountView.findViewById(R.id.refrash);
		refrashImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pulls the account's devices into the local store on a worker thread; see
				// reflashCloudDevices.
				reflashCloudDevices();
			}
		});

		// devData must exist before setData fills it and before the adapter is built over it.
		devData = new ArrayList<Device>();
		// Reuses the database handle if it is still open from an earlier view; otherwise opens or
		// creates "devicechannel.db".
		if (mDB == null || !mDB.isOpen()) {
			mDB = mActivity.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
		}
		setData();

		adapter = new myAdapter(mActivity, R.layout.device_item, devData);
		listView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
		initListView();
		return view;
	}

	/**
	 * True when the locale's language code ends with "zh"; for example, "zh" returns true and "en"
	 * returns false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Built once, on the first row tap, and reused afterwards. Each action reads mCurDevice when
	 * clicked, so the single window serves whichever device was tapped last. A background drawable
	 * plus focus lets a touch outside the popup close it.
	 */
	private void initDetailMenuWindow() {
		View view = View.inflate(mActivity, R.layout.device_manager_menu, null);
		mDetailWoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDetailWoWindow.setBackgroundDrawable(new BitmapDrawable());
		mDetailWoWindow.setFocusable(true);

		LinearLayout mDiskLayout = (LinearLayout) view.findViewById(R.id.devicemanager_disk);
		// The "lite" version hides the disk and remote-config entries.
		if ("lite".equals(mVersion)) {
			mDiskLayout.setVisibility(View.GONE);
		}
		mDiskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the extended encode configuration for channel 0. The progress dialog
				// stays up until onGetEncodeConfigEX closes it and opens ChannelConfigActivity.
				showProgressDialog(R.string.common_msg_wait, false);
				EncodeManager.instance().getEncodeConfigEx(mCurDevice, 0);
			}
		});

		LinearLayout rename = (LinearLayout) view.findViewById(R.id.devicemanager_rename);
		rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PwdManagerActivity.class);
				intent.putExtra("deviceId", mCurDevice.getId());
				startActivity(intent);
				mDetailWoWindow.dismiss();
			}
		});

		LinearLayout remote = (LinearLayout) view.findViewById(R.id.devicemanager_remote);
		if ("lite".equals(mVersion)) {
			remote.setVisibility(View.GONE);
		}
		remote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Devices that DeviceManager flags with isDHDemo are refused remote configuration.
				if (DeviceManager.instance().isDHDemo(mCurDevice)) {
					showToast(R.string.common_msg_no_permission);
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", mCurDevice.getId());
					startActivity(intent, TeleConfigListActivity.class, 2);
					mDetailWoWindow.dismiss();
				}
			}
		});

		LinearLayout alarm = (LinearLayout) view.findViewById(R.id.devicemanager_alarm);
		alarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(R.string.common_msg_wait, false);
				// Runs QueryColorTask for mCurDevice with 0 as its second argument.
				// OnQueryColorCallback hides the dialog and opens ColorSettingActivity on success.
				new QueryColorTask(mCurDevice, 0, DeviceManagerFragment.this).execute();
			}
		});

		LinearLayout delete = (LinearLayout) view.findViewById(R.id.devicemanager_delete);
		delete.setOnClickListener(new DeleteListener());
	}

	/**
	 * Rebuilds the list from the store and shows it as checkable items keyed by device id and
	 * name. Export starts disabled until at least one row is checked.
	 */
	private void deviceCard() {
		setData();
		mItems = new ArrayList<CommonItem>();
		for (Device device : devData) {
			CommonItem item = new CommonItem(device.getId(), device.getDeviceName());
			mItems.add(item);
		}
		mCommonCheckAdapter = new CommonCheckAdapter(mItems, true, true, getActivity());
		listView.setAdapter(mCommonCheckAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list position to get the adapter index, the same offset
				// initListView uses. Toggling that row then recomputes the select-all state and
				// whether export is allowed.
				mCommonCheckAdapter.changeItemSelect(position - 1);
				boolean selected = mCommonCheckAdapter.isAllSelected();
				rightBtnEx.setSelected(selected);
				if (selected) {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_deselectall_selector);
				} else {
					rightBtnEx.setBackgroundResource(R.drawable.title_btn_selectall_selector);
				}

				if (mCommonCheckAdapter.getSeletedList().size() == 0) {
					loginBtn.setEnabled(false);
					loginBtn.setAnimation(UIUtility.changeAlpha());
				} else {
					loginBtn.setEnabled(true);
					loginBtn.clearAnimation();
				}
			}
		});

		loginBtn.setEnabled(false);
		loginBtn.setAnimation(UIUtility.changeAlpha());
		mCommonCheckAdapter.notifyDataSetChanged();
	}

	/**
	 * Restores the plain list. Each tap records the tapped device and shows the popup just below
	 * the row, or above it when it would run past the screen bottom.
	 */
	private void initListView() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				mCurDevice = (Device) adapter.getItem(position - 1);
				if (mDetailWoWindow == null) {
					initDetailMenuWindow();
				}
				int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
				int[] location = new int[2];
				view.getLocationInWindow(location);

				int delYHeight = UIUtility.dip2px(getActivity(), 10);
				int popuHeight = UIUtility.dip2px(getActivity(), 60);
				// Worked example at density 3 on a 1920 px screen: popuHeight is 180 and
				// delYHeight is 30. A row at y = 1700 with height 150 gives 1820, which is more
				// than 1920 - 180 = 1740, so the menu moves above: 1700 - 180 + 30 = 1550, with
				// bottom = false.
				int mYLocate = location[1] + view.getHeight() - delYHeight;
				boolean bottom = true;
				// Not enough room below the item: show the menu above it instead
				if (screenHeight - popuHeight < mYLocate) {
					mYLocate = location[1] - popuHeight + delYHeight;
					bottom = false;

				}

				// Flips the arrow so it points at the row from whichever side the popup is shown
				// on.
				switchBackGround(mDetailWoWindow.getContentView(), bottom);
				mDetailWoWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, mYLocate);
			}
		});
	}

	/**
	 * Reorders the popup's RelativeLayout. With bottom true, the triangle is at the top pointing
	 * up and the body sits below it; otherwise the body is at the top and a down-pointing triangle
	 * sits below it. The body height is fixed at 50 dp. triangleLayout and v refer to the same
	 * view.
	 */
	private void switchBackGround(View contentView, boolean bottom) {
		View body = contentView.findViewById(R.id.body);
		LinearLayout triangleLayout = (LinearLayout) contentView.findViewById(R.id.triangle);
		LinearLayout v = (LinearLayout) contentView.findViewById(R.id.triangle);
		ImageView x = (ImageView) v.getChildAt(0);
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				UIUtility.dip2px(getActivity(), 50));
		RelativeLayout.LayoutParams tringleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (bottom) {
			tringleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			bodyParams.addRule(RelativeLayout.BELOW, R.id.triangle);
			x.setBackgroundResource(R.drawable.devicemanager_triangle);
		} else {
			bodyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tringleParams.addRule(RelativeLayout.BELOW, R.id.body);
			x.setBackgroundResource(R.drawable.devicemanager_triangle_down);
		}
		body.setLayoutParams(bodyParams);
		triangleLayout.setLayoutParams(tringleParams);
	}

	/***
	 * Starts an Activity for a result with a zoom transition.
	 *
	 * @param intent
	 * @param cls
	 * @param link  request code
	 */
	private void startActivity(Intent intent, @SuppressWarnings("rawtypes") Class cls, int link) {
		intent.setClass(mActivity, cls);
		startActivityForResult(intent, link);
		mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Opens the device-type chooser. onActivityResult handles its return under ADDDEVICELOCAL.
	 */
	private void addLocalDevice() {
		Intent intent = new Intent();
		intent.setClass(mActivity, DeviceTypeActivity.class);
		startActivityForResult(intent, ADDDEVICELOCAL);
		mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * The dialog is cleared only if it is still showing; a dialog already dismissed elsewhere
	 * keeps its reference.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Replaces the contents of devData with every stored device, queried with FALSE (0). Callers
	 * must notify the adapter afterwards.
	 */
	private void setData() {
		List<Device> devList = DeviceManager.instance().getAllDevice(FALSE);
		devData.clear();
		devData.addAll(devList);
	}

	/**
	 * Shows a non-cancelable wait dialog and fetches the account's device list on a worker thread
	 * using the credentials loaded by setCloudLayout. The result code goes to mHandler as a
	 * REFREAHLIST (103) message, so the toast and reload run on the handler thread.
	 */
	private void reflashCloudDevices() {
		mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);

		new Thread() {
			public void run() {
				List<Device> deviceList = new ArrayList<Device>();
				int result = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, deviceList);
				for (Device device : deviceList) {
					// A cloud device is inserted only if neither its name nor its IP and port
					// already exist locally. For example, a device at a known IP and port but with
					// a new name is still skipped.
					if (!DeviceManager.instance().isNameExist(device.getDeviceName(), 0)
							&& !DeviceManager.instance().isDevExist(device.getIp(), String.valueOf(device.getPort()), 0)) {
						DeviceManager.instance().insertCloudDevice(device, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
					}
				}
				Message msg = new Message();
				msg.what = 103;
				msg.arg1 = result;
				mHandler.sendMessage(msg);
				mProgressDialog.dismiss();
			}
		}.start();
	}

	/**
	 * The account bar is shown when "ddnsLogined" or "ddnsAutoLogin" is set. "ddnsLogined"
	 * defaults to true, so with no saved value the account bar appears with an empty name.
	 */
	private void setCloudLayout() {
		SharedPreferences preferences = mActivity.getSharedPreferences("dss_config", Context.MODE_PRIVATE);
		mAutoLogin = preferences.getBoolean("ddnsAutoLogin", false);
		mIsLogin = preferences.getBoolean("ddnsLogined", true);
		mDDNSName = preferences.getString("ddnsName", "");
		mDDNSPassword = preferences.getString("ddnsPassword", "");
		mDDNSDeviceType = preferences.getInt("ddnsType", 0);
		if (mIsLogin || mAutoLogin) {
			mLoginView.setVisibility(View.GONE);
			mAccountView.setVisibility(View.VISIBLE);
			mAccounText.setText(mDDNSName);
		} else {
			mLoginView.setVisibility(View.VISIBLE);
			mAccountView.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes the device row, its channels and its push records in one transaction, so the three
	 * tables change together or not at all. The purge path then only drops the device's messages.
	 * The other path also logs the device out and removes its pre-login entry first.
	 */
	private void deleteDataBase(boolean isPurge) {
		mDB.beginTransaction();
		try {
			mDB.delete("devices", "id=?", new String[] { String.valueOf(mCurDevice.getId()) });
			mDB.delete("channels", "did=?", new String[] { String.valueOf(mCurDevice.getId()) });
			mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mCurDevice.getId()) });
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
		if (isPurge) {
			PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
		} else {
			LoginModule.instance().logOut(mCurDevice.getId());
			INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
			// 清除消息中心tab的对应设备信息
			PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
		}
	}

	/**
	 * Maps reset results to messages: 0 means both reset, -10 means the password reset failed, -11
	 * means the Wi-Fi reset failed, and -20 means both failed. Any other value shows the plain
	 * removal toast.
	 */
	private void showResetInfo(int result) {
		if (result == 0) {
			showToastLong(this.getResources().getString(R.string.reset_pwd_wifi_ok));
		} else if (result == -10) {
			showToastLong(this.getResources().getString(R.string.reset_pwd_err));
		} else if (result == -11) {
			showToastLong(this.getResources().getString(R.string.reset_wifi_err));
		} else if (result == -20) {
			showToastLong(this.getResources().getString(R.string.reset_pwd_wifi_err));
		} else {
			showToast(R.string.remove_device);
		}
		return;
	}

	/**
	 * Left empty; this fragment's own messages go through mHandler instead.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Draws devData rows, recycling row views through ViewHolder tags. Item ids are positions, not
	 * device ids.
	 */
	private class myAdapter extends BaseAdapter {
		private List<Device> mList;

		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int resouce, List<Device> data) {
			mInflater = LayoutInflater.from(context);
			mResouce = resouce;
			mList = data;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View selfView;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				selfView = mInflater.inflate(mResouce, null);
				holder.deviceImage = (ImageView) selfView.findViewById(R.id.device_icon);
				holder.deviceName = (TextView) selfView.findViewById(R.id.device_item_desc);
				holder.deleteImage = (ImageView) selfView.findViewById(R.id.device_arrow);
				selfView.setTag(holder);
			} else {
				selfView = convertView;
				holder = (ViewHolder) selfView.getTag();
			}
			Device device = mList.get(position);
			// A device with a null or empty user name gets the error icon.
			if (device.getUserName() == null || "".equals(device.getUserName())) {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_error_select);
			} else {
				holder.deviceImage.setBackgroundResource(R.drawable.devicemanager_device_select);
			}
			holder.deviceName.setText(device.getDeviceName());
			holder.deleteImage.setVisibility(View.GONE);

			return selfView;
		}

		class ViewHolder {
			TextView deviceName;
			ImageView deviceImage;
			ImageView deleteImage;
		}
	}

	/**
	 * Asks for confirmation, then deletes mCurDevice. If the device has push records, push alarms
	 * are stopped on the device from a worker thread before the local delete; otherwise the logout
	 * runs in the background while the local rows are removed at once.
	 */
	private class DeleteListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(mActivity).setMessage(R.string.dev_msg_delete).setTitle(R.string.common_msg_title).setCancelable(false)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Any push row for this device means the device has push alarms
							// registered, which must be stopped with this app's token before the
							// device is forgotten.
							Cursor cursor = mDB.rawQuery("select id from pushs where deviceId = ?",
									new String[] { String.valueOf(mCurDevice.getId()) });
							if (cursor.getCount() > 0) {
								mProgressDialog = ProgressDialog.show(mActivity, getString(R.string.common_msg_wait),
										getString(R.string.common_msg_connecting));
								mProgressDialog.setCancelable(false);
								REGISITERID = FirebaseInstanceId.getInstance().getToken();
								new Thread() {
									public void run() {
										// Uses the device's login handle and the Firebase token to
										// ask the device to stop pushing alarms, then moves back
										// to the UI thread for the database and list changes.
										long lhandle = LoginModule.instance().getLoginHandle(mCurDevice).handle;

										IN_PushAlarmStop stopPushAlarm = new IN_PushAlarmStop();
										stopPushAlarm.strRegisterID = REGISITERID;
										PushConfigServer.instance().stopPushAlarm(lhandle, stopPushAlarm);
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mDB.beginTransaction();
												try {
													mDB.delete("devices", "id=?", new String[] { String.valueOf(mCurDevice.getId()) });
													mDB.delete("channels", "did=?", new String[] { String.valueOf(mCurDevice.getId()) });
													mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mCurDevice.getId()) });
													mDB.setTransactionSuccessful();
												} finally {
													mDB.endTransaction();
												}
												PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
												setData();
												adapter.notifyDataSetChanged();
											}
										});

										// The logout and the dialog dismissal run on the worker
										// thread after the UI-thread deletion has been posted, not
										// after it has finished.
										LoginModule.instance().logOut(mCurDevice.getId());
										dismissDialog();
									}
								}.start();
							} else {
								new Thread() {
									public void run() {
										LoginModule.instance().logOut(mCurDevice.getId());
										INameSolution.instance().deletePreLoginDevice(String.valueOf(mCurDevice.getId()));
									}
								}.start();

								mDB.beginTransaction();
								try {
									mDB.delete("devices", "id=?", new String[] { String.valueOf(mCurDevice.getId()) });
									mDB.delete("channels", "did=?", new String[] { String.valueOf(mCurDevice.getId()) });
									mDB.delete("pushs", "deviceId=?", new String[] { String.valueOf(mCurDevice.getId()) });
									mDB.setTransactionSuccessful();
								} finally {
									mDB.endTransaction();
								}

								PushMessageManager.instance(mActivity).deleteMsgByDeviceId(mCurDevice.getId());
								setData();
								adapter.notifyDataSetChanged();

							}
							// The cursor is closed after either branch has finished reading its
							// count.
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							mDetailWoWindow.dismiss();
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mDetailWoWindow.dismiss();
						}
					}).show();
		}
	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
		// For this one result code the trigger-mode query is followed by a state query. The
		// progress dialog stays up because onQueryStates hides it.
		if (result == -2147483569) {
			AlarmOutModule.instance().queryStates(mCurDevice);
			return;
		}
		hindProgressDialog();
		// Results that arrive after the fragment is hidden only clear the dialog.
		if (!isVisible()) {
			return;
		}

		if (result == 0) {
			if (alarmTriggerModes.length <= 0) {
				showToast(getString(R.string.remote_no_alarm_out));
			} else {
				// Each trigger mode becomes an AlarmChannel holding the index and mode. The list
				// is saved through AlarmChannelManager and read back, so AlarmOutActivity receives
				// the stored channels. "alarmmode" marks this path, while onQueryStates sends
				// "alarmstate".
				List<AlarmChannel> alarmChannels = null;
				if (alarmTriggerModes != null) {
					List<AlarmChannel> lists = new ArrayList<AlarmChannel>();
					for (int i = 0; i < alarmTriggerModes.length; i++) {
						AlarmChannel alarmChannel = new AlarmChannel();
						alarmChannel.setNum(alarmTriggerModes[i].index);
						alarmChannel.setState(alarmTriggerModes[i].mode);
						lists.add(alarmChannel);
					}
					AlarmChannelManager.instance().updateAlarmChannlsByDev(mCurDevice.getId(), lists, getString(R.string.remote_alarm_out));
					alarmChannels = AlarmChannelManager.instance().getAlarmChannelsByDev(mCurDevice.getId());
				}

				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("alarmout_channel", (Serializable) alarmChannels);
				intent.putExtra("alarmstate", "alarmmode");
				startActivity(intent, AlarmOutActivity.class, 101);
				mDetailWoWindow.dismiss();
			}
		} else if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getActivity()));
		} else {
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003, getActivity()));
		}
	}

	@Override
	public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo) {
		// When hidden, only the dialog is cleared. Otherwise zero disks gives a toast, and one or
		// more opens DiskStateActivity with the state under request code 104.
		if (!isVisible()){
			hindProgressDialog();
			return;
		}

		if (result == 0) {
			if (diskInfo.dwDiskNum <= 0) {
				hindProgressDialog();
				showToast(getString(R.string.hdd_report_no_disk));
			} else {
				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("disk_info", diskInfo);
				startActivity(intent, DiskStateActivity.class, 104);
				mDetailWoWindow.dismiss();
				hindProgressDialog();
			}
		} else {
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003, getActivity()));
		}
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] alarmStates) {

	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes) {

	}

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] alarmStates) {
		// Same flow as onQueryAlarmTriggerMode, but each channel's state comes from the output
		// state rather than the trigger mode.
		hindProgressDialog();
		if (!isVisible()) {
			return;
		}
		if (result == 0) {
			if (alarmStates.length <= 0) {
				showToast(getString(R.string.remote_no_alarm_out));
			} else {
				List<AlarmChannel> alarmChannels = null;
				if (alarmStates != null) {
					List<AlarmChannel> lists = new ArrayList<AlarmChannel>();
					for (int i = 0; i < alarmStates.length; i++) {
						AlarmChannel alarmChannel = new AlarmChannel();
						alarmChannel.setNum(alarmStates[i].index);
						alarmChannel.setState(alarmStates[i].state);
						lists.add(alarmChannel);
					}
					AlarmChannelManager.instance().updateAlarmChannlsByDev(mCurDevice.getId(), lists, getString(R.string.remote_alarm_out));
					alarmChannels = AlarmChannelManager.instance().getAlarmChannelsByDev(mCurDevice.getId());
				}

				Intent intent = new Intent();
				intent.putExtra("deviceId", mCurDevice.getId());
				intent.putExtra("alarmout_channel", (Serializable) alarmChannels);
				intent.putExtra("alarmstate", "alarmstate");
				startActivity(intent, AlarmOutActivity.class, 101);
				mDetailWoWindow.dismiss();
			}
		} else if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getActivity()));
		} else {
			hindProgressDialog();
			showToast(ErrorHelper.getError(20003, getActivity()));
		}
	}

	@Override
	public void onQueryStreamCallback(int result, StreamValueBean bean) {
		// On success opens BitStreamSettingActivity with the queried stream values and closes the
		// menu; otherwise shows a config-read failure toast.
		hindProgressDialog();
		if (result == 0) {
			Intent intent = new Intent(getContext(), BitStreamSettingActivity.class);
			intent.putExtra("deviceId", mCurDevice.getId());
			intent.putExtra("StreamValueBean", bean);
			startActivity(intent);
			mDetailWoWindow.dismiss();
		} else {
			showToast(R.string.common_msg_get_cfg_failed);
		}
	}

	@Override
	public void OnQueryColorCallback(int result, ColorBean bean) {
		// On failure the task's result code itself is turned into the error text, unlike the
		// module callbacks, which use a fixed code.
		hindProgressDialog();
		if (result == 0) {
			Intent intent = new Intent(getContext(), ColorSettingActivity.class);
			intent.putExtra("ColorBean", bean);
			intent.putExtra("deviceID", mCurDevice.getId());
			startActivity(intent);
			mDetailWoWindow.dismiss();
		} else {
			showToast(ErrorHelper.getError(result, getContext()));
		}
	}

	@Override
	public void onResetPwdWifiCallback(int result, boolean mDeleteOnlyLiteByDevice) {
		// Forwards the reset result to mHandler, so the deletion and list refresh run on the
		// handler's thread. For example, mDeleteOnlyLiteByDevice true gives arg1 = 1, which the
		// DELETE case reads as purge.
		Message msg = new Message();
		msg.what = DELETE;
		if (mDeleteOnlyLiteByDevice) {
			msg.arg1 = TRUE;
		} else {
			msg.arg1 = FALSE;
		}
		msg.arg2 = result;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onResetPrivateCallback(int result) {
		// Clears the stored master-code-modified flag for the current device whatever the result.
		SharedPreferUtility.setMasterCodeModified(getContext(), mCurDevice.getId(), false);

	}

	@Override
	public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities,
							  VideoStandar standard, ArrayList<String> channelNames) {
		// Closes the dialog and menu before checking the result, so they never stay open. On
		// success only the device id and channel names are passed to ChannelConfigActivity.
		hindProgressDialog();
		if (mDetailWoWindow != null) {
			mDetailWoWindow.dismiss();
		}
		if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getContext()));
			return;
		}
		if (result != 0) {
			showToast(ErrorHelper.getError(20003, getContext()));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("deviceId", mCurDevice.getId());
		intent.putStringArrayListExtra("channelNames", channelNames);
		intent.setClass(getContext(), ChannelConfigActivity.class);
		startActivity(intent);
	}

	@Override
	public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar standard) {
		// Same handling as onGetEncodeConfigEX, but success opens BitStreamSettingActivity with
		// just the device id.
		hindProgressDialog();
		if (mDetailWoWindow != null) {
			mDetailWoWindow.dismiss();
		}
		if (result == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, getContext()));
			return;
		}
		if (result != 0) {
			showToast(ErrorHelper.getError(20003, getContext()));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("deviceId", mCurDevice.getId());
		intent.setClass(getContext(), BitStreamSettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void onSetEncodeConfigEX(int result) {

	}

	@Override
	public void onSetEncodeConfig(int result) {

	}
}
