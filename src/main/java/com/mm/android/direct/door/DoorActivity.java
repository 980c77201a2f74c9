/*
 * Hosts a door-station screen that swaps among three fragments (preview, local files, messages) in
 * R.id.content, picked from a slide-out reside menu or from a dropdown popup under the title bar.
 * onCreate reads menu entries from the raw XML resource menu_listitems, keeps only ids 11, 12 and
 * 13, and builds a one-group expandable list whose child clicks map those ids to gotoFragment(1),
 * (2) and (3). gotoFragment builds a new fragment, attaches any launch extras, replaces the
 * content, sets the centre title and stores the fragment as mCurrentFragment. The back key, the
 * menu-open listener and the exit dialog all act on mCurrentFragment. The static instance field
 * points at the live activity from onCreate until onDestroy or exit clears it.
 */
package com.mm.android.direct.door;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.door.eventmassage.DoorMessageFragment;
import com.mm.android.direct.door.localfile.DoorLocalFileTabFragment;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.login.LoginModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the HashMap keyed by Integer group index that holds the child lists.
 */
@SuppressLint("UseSparseArrays")
public class DoorActivity extends BaseFragmentActivity {

	/**
	 * One map per kept XML item, with keys "id" (Integer), "image" (resource id) and "title"
	 * (resolved String); initData turns these into MenuItem objects.
	 */
	private List<Map<String, Object>> mDataList;

	private Activity mActivity;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// Set before the menu and fragments are built so other code can reach this activity;
		// exit() and onDestroy() clear it again.
		instance = this;

		setContentView(R.layout.door_activity);
		initUI();

		mActivity = this;
		// parseDemosXml resolves resource names through mActivity.getPackageName(), so mActivity
		// must be assigned on the line before it.
		mDataList = parseDemosXml();

		// initData needs mDataList and fills mGroup and mChildren, which the adapter built below
		// takes as its data.
		initData();

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLeftMenu = inflator.inflate(R.layout.main, null);
		mExpListView = (ExpandableListView) mLeftMenu
				.findViewById(R.id.mainmenu_leftmenu);
		exAdapter = new ExplandListAdapter(mGroup, mChildren);
		// Highlights group 0, child 0 at start-up, matching the default preview fragment opened at
		// the end of onCreate.
		exAdapter.setSelectItem(0, 0);
		mExpListView.setAdapter(exAdapter);
		setUpMenu(mLeftMenu);
		mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The fragment is chosen by the item's XML id, not by its position; a child whose
				// id is 12 opens fragment 2 wherever it sits in the list.
				int type = ((MenuItem) exAdapter.getChild(groupPosition, childPosition)).id;
				mResideMenu.closeMenu();

				switch (groupPosition) {
				case 0:
					switch (type) {
					case 11:
						gotoFragment(1, null);
						exAdapter.setSelectItem(groupPosition, childPosition); // 设置当前选中子菜单和父菜单
						exAdapter.notifyDataSetInvalidated(); // 更新显示
						break;
					case 12:
						gotoFragment(2, null);
						exAdapter.setSelectItem(groupPosition, childPosition); // 设置当前选中子菜单和父菜单
						exAdapter.notifyDataSetInvalidated(); // 更新显示
						break;
					case 13:
						gotoFragment(3, null);
						exAdapter.setSelectItem(groupPosition, childPosition); // 设置当前选中子菜单和父菜单
						exAdapter.notifyDataSetInvalidated(); // 更新显示
						break;
					default:
						exAdapter.setSelectItem(groupPosition, childPosition); // 设置当前选中子菜单和父菜单
						exAdapter.notifyDataSetInvalidated(); // 更新显示
						break;
					}
					break;
				default:
					exAdapter.setSelectItem(groupPosition, childPosition); // 设置当前选中子菜单和父菜单
					exAdapter.notifyDataSetInvalidated(); // 更新显示
					break;
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});

		mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming every group click keeps groups from collapsing; with the expandGroup
				// loop below, all children stay visible.
				return true;
			}
		});

		for (int i = 0; i < mGroup.size(); i++) {
			mExpListView.expandGroup(i);
		}

		mLeftMenu.findViewById(R.id.home_area).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishes only this activity; the process and other activities keep
						// running.
						finish();
						System.gc();
					}
				});

		// A missing NoAnswerCall extra counts as true and opens preview (1). False highlights
		// child position 2 and opens the message fragment (3). The extras are passed on as the
		// fragment's arguments.
		boolean isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall",
				true);
		Bundle bundle = getIntent().getExtras();
		if (isNoAnswerCall) {
			gotoFragment(1, bundle);
		} else {
			exAdapter.setSelectItem(0, 2); // 设置当前选中子菜单和父菜单
			exAdapter.notifyDataSetInvalidated(); // 更新显示
			gotoFragment(3, bundle);
		}
	}

	@Override
	protected void onResume() {
		// Records "DOOR" as the current in-memory position before the base class resumes.
		SharedPreferUtility.setInMemoryPosition(
				getApplicationContext(),
				"DOOR");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points here, so a newer DoorActivity's
		// reference survives this one's destruction.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so getIntent() returns the new extras. As in onCreate,
		// NoAnswerCall false opens fragment 3.
		setIntent(intent);
		// Same choice as in onCreate, now made on the replaced intent's extras.
		Bundle bundle = getIntent().getExtras();
		if (getIntent().getBooleanExtra("NoAnswerCall", true)) {
			gotoFragment(1, bundle);
		} else {
			exAdapter.setSelectItem(0, 2);
			exAdapter.notifyDataSetInvalidated();
			gotoFragment(3, bundle);
		}
	}

	/**
	 * Every kept XML item must supply id, image and title; a missing id or image unboxes null and
	 * throws NullPointerException, and a missing title fails on toString().
	 */
	private void initData() {
		// 初始化选项列表数据
		menuItemList = new ArrayList<MenuItem>();
		for (int i = 0; i < mDataList.size(); i++) {
			MenuItem item = new MenuItem();
			item.id = (Integer) mDataList.get(i).get("id");
			item.imageID = (Integer) mDataList.get(i).get("image");
			item.title = mDataList.get(i).get("title").toString();
			menuItemList.add(item);
		}

		// 菜单组
		mGroup = new ArrayList<Integer>();
		// Only one group exists; its string resource id is the group object, but getGroupView
		// draws no text from it.
		mGroup.add(R.string.fun_commonly_used);

		// 子菜单
		mChildren = new HashMap<Integer, List<MenuItem>>();
		// Each group gets its own list holding every menu item, keyed by group index; with one
		// group, key 0 holds them all.
		for (int i = 0; i < mGroup.size(); i++) {
			List<MenuItem> mList = new ArrayList<MenuItem>();
			for (int j = 0; j < menuItemList.size(); j++) {
				mList.add(menuItemList.get(j));
			}
			mChildren.put(i, mList);
		}
	}

	private void setUpMenu(View menu) {
		mResideMenu = new ResideMenu(this, menu);
		mResideMenu.setUse3D(false);
		mResideMenu.setBackground(R.drawable.door_mainmenu_bg);
		mResideMenu.attachToActivity(this);
		mResideMenu.setMenuListener(mMenuListener);
		mResideMenu.setScaleValue(0.9f);
		mResideMenu.setShadowVisible(false);
	}

	/**
	 * Reports closed while the menu has not yet been built by setUpMenu.
	 */
	public boolean getResideMenuState() {
		if (null == mResideMenu) {
			return false;
		} else {
			if (mResideMenu.isOpened()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Does nothing before setUpMenu has created the menu.
	 */
	public void setResideMenuState(boolean open) {
		if (null == mResideMenu) {
			return;
		} else {
			if (open) {
				mResideMenu.openMenu();
			} else {
				mResideMenu.closeMenu();
			}
		}
	}

	private ResideMenu.OnMenuListener mMenuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			// When the menu slides open over the preview fragment, that fragment's hide() is
			// called.
			if (mCurrentFragment instanceof DoorPreviewFragment) {
				((DoorPreviewFragment) mCurrentFragment).hide();
			}
		}

		@Override
		public void closeMenu() {
		}
	};

	/**
	 * Adapter over group ids and per-group child lists. One (group, child) pair is the highlighted
	 * selection; callers call setSelectItem and then notifyDataSetInvalidated so the rows are
	 * redrawn.
	 */
	class ExplandListAdapter extends BaseExpandableListAdapter {
		private List<Integer> mGroup;
		private Map<Integer, List<MenuItem>> mChildren;
		/**
		 * -1 means nothing is selected until setSelectItem runs.
		 */
		private int groupSelectItem = -1; // 保存当前选中的父菜单
		private int childSelectItem = -1; // 保存当前选中的子菜单

		public ExplandListAdapter(List<Integer> mGroup,
				Map<Integer, List<MenuItem>> mChildren) {
			super();
			this.mGroup = mGroup;
			this.mChildren = mChildren;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The group position is the map key, which works because initData stores lists under
			// keys 0 to group count minus 1.
			return mChildren.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder = null;
			// The first inflation stores a ChildHolder in the view's tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(DoorActivity.this).inflate(
						R.layout.slidingmenu_menu_child_item, null);
				childHolder.title = (TextView) convertView
						.findViewById(R.id.menu_child_name);
				childHolder.image = (ImageView) convertView
						.findViewById(R.id.menu_child_icon);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}

			MenuItem mData = (MenuItem) getChild(groupPosition, childPosition);
			childHolder.image.setImageResource(mData.imageID);
			childHolder.title.setText(mData.title);

			// The background is set on every call, so a recycled row that was highlighted earlier
			// is reset to the normal background.
			if (groupPosition == groupSelectItem
					&& childPosition == childSelectItem) {
				convertView
						.setBackgroundResource(R.drawable.menu_body_bg_h); // 这里设置选中背景
			} else {
				convertView
						.setBackgroundResource(R.drawable.menu_body_bg_n); // 设置未选中背景
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mChildren.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroup.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public void setSelectItem(int group, int child) {
			groupSelectItem = group;
			childSelectItem = child;
		}

		class ChildHolder {
			TextView title;
			ImageView image;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			// Group 0 gets an empty View with no divider; any later group would get a divider-line
			// view using Gallery.LayoutParams.
			if (0 == groupPosition) {
				view = new View(mActivity);
			} else {
				view = new View(mActivity);
				view.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.WRAP_CONTENT));
				view.setBackgroundResource(R.drawable.menu_body_divideline_n);
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			// Ids equal positions here, and the lists are only built in initData.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public int getGroupCount() {
			return mGroup.size();
		}

	}

	private List<MenuItem> menuItemList;

	private HashMap<Integer, List<MenuItem>> mChildren;
	private List<Integer> mGroup;
	private ExpandableListView mExpListView;
	private View mLeftMenu;
	private ResideMenu mResideMenu;
	private ExplandListAdapter exAdapter;

	/**
	 * True until the first tap on the left title icon, which is the only tap that briefly hides
	 * the menu view.
	 */
	private boolean mIsFirstClick = true;

	/**
	 * Implemented by fragments that want first say over the back key; returning false consumes the
	 * key, returning true lets the activity show the exit dialog.
	 */
	public static interface OnKeyDownListener {
		public boolean onKeyDown(int keyCode, KeyEvent event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercept = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentFragment != null
					&& mCurrentFragment instanceof OnKeyDownListener) {
				// Only reached when the current fragment implements the listener. An open menu is
				// closed and the key is consumed before the fragment is asked.
				if (mResideMenu.isOpened()) {
					mResideMenu.closeMenu();
					return true;
				}
				intercept = !(((OnKeyDownListener) mCurrentFragment)
						.onKeyDown(keyCode, event));
			}

			if (intercept) {
				return true;
			}

			// The back key never finishes the activity directly; it always ends at this
			// confirmation or earlier, and the method returns true.
			new AlertDialog.Builder(this)
					.setMessage(R.string.common_msg_exit_app)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// A current fragment that implements OnExitListener is
									// notified before the process is torn down.
									if (mCurrentFragment != null
											&& mCurrentFragment instanceof CCTVMainActivity.OnExitListener) {
										((CCTVMainActivity.OnExitListener) mCurrentFragment)
												.onExit();
									}
									exit(true);
								}
							}
							)
					.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With false nothing happens. With true: log out every session, clear the static instance,
	 * clean up the NetSDK, finish this activity and the main activity, then end the process with
	 * System.exit(0).
	 */
	private void exit(boolean bKillProcess) {
		if (bKillProcess) {
			LoginModule.instance().logOutAll();
			
			instance = null;

			INetSDK.Cleanup();
			finish();
			Activity mainActivity = MyApplication.getInstance()
					.getMainActivity();
			if (mainActivity != null) {
				mainActivity.finish();
			}
			System.exit(0);
		}
	}

	class MenuItem {
		public int imageID;
		public String title;
		public int id;
	}

	/**
	 * Parses with android.sax listeners: text listeners for image, title and id fill the shared
	 * curOptions map, and the item end listener copies it out if its id is kept. curOptions is
	 * never cleared, so a field missing from an item keeps the previous item's value.
	 */
	private List<Map<String, Object>> parseDemosXml() {
		final List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		final Map<String, Object> curOptions = new HashMap<String, Object>();
		// 只保留这些 id 的菜单项
		final String USE_OPTIONS[] = { "11", "12", "13" };

		RootElement root = new RootElement("items");
		Element option = root.getChild("item");

		option.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				if (USE_OPTIONS != null) {
					boolean useOption = false;
					for (int i = 0; i < USE_OPTIONS.length; i++) {
						// The stored Integer id is compared as text, e.g. 12 becomes "12" and
						// matches.
						if (USE_OPTIONS[i].equals(curOptions.get("id")
								.toString())) {
							useOption = true;
							break;
						}
					}
					if (!useOption)
						return;
				}
				// A copy is added because curOptions is reused for the next item.
				options.add(new HashMap<String, Object>(curOptions));
			}
		});

		option.getChild("image").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// With a null defType, getIdentifier needs the body in "type/name" form
						// and returns 0 when nothing matches.
						int resID = getResources().getIdentifier(body, null,
								mActivity.getPackageName());
						curOptions.put("image", resID);
					}
				});

		option.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						int res = getResources().getIdentifier(body, null,
								mActivity.getPackageName());
						// If the name did not resolve, res is 0 and getString throws
						// Resources.NotFoundException.
						String title = getString(res);
						curOptions.put("title", title);
					}
				});

		option.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {

					@Override
					public void end(String body) {
						// Non-numeric text throws NumberFormatException, which reaches the catch
						// below.
						curOptions.put("id", Integer.parseInt(body));
					}
				});

		InputStream in = null;
		try {
			in = getResources().openRawResource(R.raw.menu_listitems);
			Xml.parse(in,
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			// Any parse or resource failure is rethrown unchecked, which ends onCreate with a
			// crash.
			throw new RuntimeException(e);
		} finally {
			// Close errors are ignored because the parse result is already complete.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		return options;
	}

	public void setCurFragment(Fragment fragment) {
		mCurrentFragment = fragment;
	}

	private Fragment mCurrentFragment;
	private ImageView mRightView;
	/**
	 * Indices 1 to 3 map to preview, local files and messages; any other index returns null. Only
	 * index 1 touches the right title image, making it invisible, and no code in this class shows
	 * it again.
	 */
	private BaseFragment getFragment(int index) {
		BaseFragment fragment = null;
		if (index == 1) {
			fragment = new DoorPreviewFragment();
			mRightView.setVisibility(View.INVISIBLE);

		} else if (index == 2) {
			fragment = new DoorLocalFileTabFragment();
		} else if (index == 3) {
			fragment = new DoorMessageFragment();
		}
		return fragment;
	}

	/**
	 * The callers in this class pass only 1, 2 or 3. The replace commit runs asynchronously, but
	 * the title and mCurrentFragment update at once.
	 */
	public void gotoFragment(int index, Bundle bundle) {
		BaseFragment fragment = getFragment(index);
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		switchFragment(fragment, R.id.content);
		setTitleText(index);
		setCurFragment(fragment);
	}

	/**
	 * Makes the left menu icon visible. An index outside 1 to 3 leaves the centre title unchanged.
	 */
	public void setTitleText(int index) {
		if (mTitleLeft != null) {
			mTitleLeft.setVisibility(View.VISIBLE);
		}
		switch (index) {
		case 1:// 实时预览
			mCenterTile.setText(getResources().getString(R.string.fun_preview));
			break;
		case 2:// 录像回放
			mCenterTile.setText(getResources().getString(R.string.fun_playback));
			break;
		case 3:// 事件列表
			mCenterTile.setText(getResources().getString(
					R.string.fun_event_list));
			break;
		default:
			break;
		}
	}

	private ImageView mTitleLeft;
	private TextView mCenterTile;
	private ImageView mTitleImage;
	private PopupWindow mPopupWindow;
	/**
	 * Static handle to the live activity, set in onCreate and cleared by onDestroy or exit(true).
	 */
	public static DoorActivity instance;

	public void initUI() {
		// The popup is built first, so mPopupWindow already exists when later code shows or
		// dismisses it.
		initChoosePopMenu();

		mCenterTile = (TextView) findViewById(R.id.title_center);
		mTitleImage = (ImageView) findViewById(R.id.title_center_image);
		mTitleImage.setVisibility(View.GONE);
		mTitleImage
				.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
		mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
		mTitleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mResideMenu.openMenu();
				// On the first tap only, the menu view is hidden and a main-thread Handler shows
				// it again 200 ms later.
				if (mIsFirstClick) {
					mLeftMenu.setVisibility(View.GONE);
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							mLeftMenu.setVisibility(View.VISIBLE);
						}
					};
					handler.postDelayed(runnable, 200);
					mIsFirstClick = false;
				}
			}
		});
		mRightView = (ImageView) findViewById(R.id.title_right_image);

		mTitleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mCenterTile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Time of the last popup dismissal, used by onClickChooseMenu.
	 */
	long popTime = 0;

	public void onClickChooseMenu() {

		// A tap within 100 ms of a dismissal is ignored, so a touch that closes the popup from
		// outside does not reopen it at once.
		if (System.currentTimeMillis() - popTime < 100) {
			return;
		}
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		mTitleImage.setBackgroundResource(R.drawable.door_livepreview_title_up_h);
		mPopupWindow.showAsDropDown(title, 0, 0);
	}

	public void initChoosePopMenu() {
		View dropdownView = View.inflate(this, R.layout.door_choosemenu, null);
		mPopupWindow = new PopupWindow(dropdownView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gives the popup a background drawable so outside touches can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mTitleImage
								.setBackgroundResource(R.drawable.door_livepreview_title_down_n);
						// Resets the arrow image and stamps the dismissal time for the 100 ms
						// guard.
						popTime = System.currentTimeMillis();
					}
				});
		ImageView barPreview = (ImageView) dropdownView
				.findViewById(R.id.bar_preview);
		barPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(1, null);
			}
		});
		ImageView barRecord = (ImageView) dropdownView
				.findViewById(R.id.bar_record);
		barRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(2, null);
			}
		});
		ImageView barMsg = (ImageView) dropdownView
				.findViewById(R.id.bar_msg);
		barMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				gotoFragment(3, null);
			}
		});
		
	}

	/**
	 * A null target is ignored. replace removes whatever fragment currently sits in container id,
	 * and commit only schedules the change.
	 */
	public void switchFragment(Fragment target, int id) {
		if (target == null) {
			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(id, target);
		transaction.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 2 is Configuration.ORIENTATION_LANDSCAPE; the dropdown is closed when the device turns
		// to landscape.
		if (newConfig.orientation == 2) {
			mPopupWindow.dismiss();
		}
	}
}
