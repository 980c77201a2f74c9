package com.mm.android.direct.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.alarm.box.AlarmBoxFragment;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.alarm.boxmanager.BoxManagerFragment;
import com.mm.android.direct.alarm.eventmanager.EventMessageFragment;
import com.mm.android.direct.alarm.eventmanager.EventTitlePopupWindow;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.List;

/**
 * The alarm panel module: the panel's state and parts (AlarmBoxFragment), the panel list (BoxManagerFragment) and
 * the panel's alarm messages (EventMessageFragment), picked in the side menu. The title names the current panel and
 * opens the panel picker (EventTitlePopupWindow). Reached from the home screen (a push carries "type", "msg" and
 * "source": it opens the messages) and from the panel screens with "box_id" (NEW_TASK, so onNewIntent too).
 */
public class AlarmActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final int FRAGMENT_BOX = 1;
	public static final int FRAGMENT_MANAGER = 2;
	public static final int FRAGMENT_MESSAGE = 3;

	/** The what of EventMessageFragment.handleMessage: show a panel's messages, delete them all (obj: its id). */
	private static final int MSG_CHANGE_DEVICE = 100;
	private static final int MSG_DELETE_ALL = 101;

	private ResideMenu mResideMenu;
	private View mLeftMenu;
	private ListView mMenuList;
	private boolean mIsFirstClick = true;

	private TextView mCenterTitle;
	private ImageView mTitleImage;
	private ImageView mTitleRight;
	private EventTitlePopupWindow mPopupWindow;

	private BaseFragment mCurrentFragment;
	private int mCurrentIndex;
	private Device mCurDevice;

	private Handler mHandler = new Handler();

	/** Set when a panel changed elsewhere: the panel's state is loaded again when this screen is back. */
	private boolean mBoxChanged;

	/**
	 * A panel added or edited elsewhere (AlarmBoxHelper.sendUpdateBoxMsg): the current panel is read again (its name,
	 * user and password may have changed).
	 */
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Device device = mCurDevice == null ? null : DeviceManager.instance().getDeviceByID(mCurDevice.getId());
			mCurDevice = device != null ? device : firstDevice();
			setTitleText();
			mBoxChanged = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		initUI();
		setUpMenu();
		IntentFilter filter = new IntentFilter(AlarmBoxHelper.ACTION_UPDATE_ALARMBOX_INFO);
		// The app's own broadcast: from Android 13 a receiver registered in code says it takes none from others.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mUpdateReceiver, filter);
		}
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "ALARM");
		super.onResume();
	}

	@Override
	protected void onResumeFragments() {
		// After the fragments' onResume: AlarmBoxFragment is the config callback again when it reloads.
		super.onResumeFragments();
		if (mBoxChanged) {
			mBoxChanged = false;
			if (mCurrentFragment instanceof AlarmBoxFragment && mCurDevice != null
					&& mCurrentFragment.getView() != null) {
				((AlarmBoxFragment) mCurrentFragment).updateBoxInfo(mCurDevice);
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUpdateReceiver);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * "box_id" makes that panel current; a push ("type" true with its "msg") opens the messages with the push,
	 * anything else the panel's state.
	 */
	private void handleIntent(Intent intent) {
		// the fragment shown below loads the panel as stored now
		mBoxChanged = false;
		int boxId = intent.getIntExtra(AlarmBoxHelper.BOXID, -1);
		if (boxId != -1) {
			mCurDevice = DeviceManager.instance().getDeviceByID(boxId);
		}
		boolean isPush = intent.getBooleanExtra("type", false);
		String msg = intent.getStringExtra("msg");
		if (isPush && msg != null) {
			String[] contents = msg.split("::");
			Device pushDevice = contents.length > 1 ? DeviceManager.instance().getDeviceByUID(contents[1]) : null;
			if (pushDevice != null) {
				mCurDevice = pushDevice;
			}
		}
		if (mCurDevice == null) {
			mCurDevice = firstDevice();
		}
		if (isPush && msg != null) {
			Bundle args = new Bundle();
			args.putBoolean("isPushEvent", true);
			args.putString("msg", msg);
			setSelectedMenu(FRAGMENT_MESSAGE);
			gotoFragment(FRAGMENT_MESSAGE, args);
		} else {
			setSelectedMenu(FRAGMENT_BOX);
			gotoFragment(FRAGMENT_BOX, null);
		}
	}

	private Device firstDevice() {
		List<Device> boxes = DeviceManager.instance().getAllDevice(2);
		return boxes != null && boxes.size() > 0 ? boxes.get(0) : null;
	}

	private void initUI() {
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft.setOnClickListener(this);
		mCenterTitle = (TextView) findViewById(R.id.title_center);
		mCenterTitle.setOnClickListener(this);
		mTitleImage = (ImageView) findViewById(R.id.title_center_image);
		mTitleImage.setOnClickListener(this);
		mTitleRight = (ImageView) findViewById(R.id.title_right_image);
		mTitleRight.setOnClickListener(this);
	}

	private void setUpMenu() {
		mLeftMenu = View.inflate(this, R.layout.alarm_left_menu, null);
		mMenuList = (ListView) mLeftMenu.findViewById(R.id.alarm_menu_list);
		String[] items = { getString(R.string.alarmbox_menu_state), getString(R.string.alarmbox_menu_manager),
				getString(R.string.alarmbox_menu_message) };
		mMenuList.setAdapter(new ArrayAdapter<String>(this, R.layout.alarm_left_menu_item, R.id.alarm_menu_name,
				items));
		mMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mResideMenu.closeMenu();
				setSelectedMenu(position + 1);
				gotoFragment(position + 1, null);
			}
		});
		mLeftMenu.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mResideMenu = new ResideMenu(this, mLeftMenu);
		mResideMenu.setUse3D(false);
		mResideMenu.setBackground(R.color.alarmbox_menu_bg);
		mResideMenu.attachToActivity(this);
		mResideMenu.setScaleValue(0.9f);
		mResideMenu.setShadowVisible(false);
	}

	private void setSelectedMenu(int index) {
		mMenuList.setItemChecked(index - 1, true);
	}

	public boolean getResideMenuState() {
		return mResideMenu != null && mResideMenu.isOpened();
	}

	public void setResideMenuState(boolean open) {
		if (mResideMenu == null) {
			return;
		}
		if (open) {
			mResideMenu.openMenu();
		} else {
			mResideMenu.closeMenu();
		}
	}

	/**
	 * 1 the current panel's state (argument "alarmBoxInfo"), 2 the panel list, 3 the messages (the push's
	 * arguments, else the current panel's messages).
	 */
	public void gotoFragment(int index, Bundle args) {
		BaseFragment fragment;
		if (index == FRAGMENT_MANAGER) {
			fragment = new BoxManagerFragment();
		} else if (index == FRAGMENT_MESSAGE) {
			fragment = new EventMessageFragment();
		} else {
			index = FRAGMENT_BOX;
			fragment = new AlarmBoxFragment();
			args = new Bundle();
			args.putSerializable("alarmBoxInfo", mCurDevice);
		}
		fragment.setArguments(args != null ? args : new Bundle());
		mCurrentIndex = index;
		mCurrentFragment = fragment;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content, fragment);
		transaction.commit();
		setTitleText();
		if (index == FRAGMENT_MESSAGE && (args == null || !args.getBoolean("isPushEvent", false))) {
			// The fragment starts on the first panel: it is told the current one once its views stand.
			sendToMessages(MSG_CHANGE_DEVICE);
		}
	}

	private void sendToMessages(final int what) {
		if (mCurDevice == null) {
			return;
		}
		final BaseFragment fragment = mCurrentFragment;
		final int deviceId = mCurDevice.getId();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (fragment != mCurrentFragment || fragment.getView() == null) {
					return;
				}
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = deviceId;
				fragment.handleMessage(msg);
			}
		});
	}

	/** The panel's name over its state and messages (with the picker), the list's title over the list. */
	private void setTitleText() {
		if (mCurrentIndex == FRAGMENT_MANAGER) {
			mCenterTitle.setText(R.string.alarmbox_menu_manager);
			mTitleImage.setVisibility(View.GONE);
			mTitleRight.setVisibility(View.INVISIBLE);
			return;
		}
		if (mCurDevice != null) {
			mCenterTitle.setText(mCurDevice.getDeviceName());
			mTitleImage.setVisibility(View.VISIBLE);
			mTitleImage.setImageResource(R.drawable.devicemanager_triangle_down);
		} else {
			mCenterTitle.setText(R.string.fun_alarm_box);
			mTitleImage.setVisibility(View.GONE);
		}
		if (mCurrentIndex == FRAGMENT_MESSAGE && mCurDevice != null) {
			mTitleRight.setImageResource(R.drawable.alarmbox_title_delete);
			mTitleRight.setVisibility(View.VISIBLE);
		} else {
			mTitleRight.setVisibility(View.INVISIBLE);
		}
	}

	/** A panel deleted in the list: when it was the current one, the first panel left becomes current. */
	public void updateCureDevice(int deletedId) {
		if (mCurDevice == null || mCurDevice.getId() == deletedId
				|| DeviceManager.instance().getDeviceByID(mCurDevice.getId()) == null) {
			mCurDevice = firstDevice();
		}
		setTitleText();
	}

	private void changeDevice(Device device) {
		mCurDevice = device;
		setTitleText();
		if (mCurrentFragment instanceof AlarmBoxFragment) {
			((AlarmBoxFragment) mCurrentFragment).updateBoxInfo(device);
		} else if (mCurrentFragment instanceof EventMessageFragment) {
			sendToMessages(MSG_CHANGE_DEVICE);
		}
	}

	private void showDevicePicker() {
		if (mCurrentIndex == FRAGMENT_MANAGER) {
			return;
		}
		final List<Device> boxes = DeviceManager.instance().getAllDevice(2);
		if (boxes == null || boxes.size() == 0) {
			return;
		}
		mPopupWindow = new EventTitlePopupWindow(this, boxes, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setEventTitlePopupListener(new EventTitlePopupWindow.EventTitlePopupListener() {
			@Override
			public void onClick(int position) {
				changeDevice(boxes.get(position));
			}

			@Override
			public void onDismiss() {
				mTitleImage.setImageResource(R.drawable.devicemanager_triangle_down);
			}
		});
		mTitleImage.setImageResource(R.drawable.devicemanager_triangle);
		mPopupWindow.showAsDropDown(findViewById(R.id.title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			mResideMenu.openMenu();
			// Only on the first open the menu view is hidden and shown again 200 ms later.
			if (mIsFirstClick) {
				mLeftMenu.setVisibility(View.GONE);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLeftMenu.setVisibility(View.VISIBLE);
					}
				}, 200);
				mIsFirstClick = false;
			}
			break;
		case R.id.title_center:
		case R.id.title_center_image:
			showDevicePicker();
			break;
		case R.id.title_right_image:
			if (mCurrentIndex == FRAGMENT_MESSAGE) {
				sendToMessages(MSG_DELETE_ALL);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mResideMenu != null && mResideMenu.isOpened()) {
			mResideMenu.closeMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
