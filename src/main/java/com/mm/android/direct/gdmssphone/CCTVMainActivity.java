/*
 * Runs the app's main screen: a side menu built from an XML raw resource swaps fragments into one
 * content container. In onCreate, the launching intent decides what opens first: a push message if
 * the intent is flagged as a push, live preview otherwise. The menu data is then parsed, flattened
 * into a single group and bound to an expandable list inside a reside menu. A menu click goes
 * through switchFragment, which maps the item's XML id to a go* method; each of these ends in
 * switchContent, which records mCurrentFragment and replaces the container. Push messages are
 * saved to shared preferences before being shown, and exit logs out, cleans up the SDK and ends
 * the process.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.baseclass.IEventHandler;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingFragment;
import com.mm.android.direct.more.MoreFragment;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.residemenu.ResideMenu;
import com.mm.buss.login.LoginModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint hint that asks for a SparseArray in place of the Integer-keyed HashMap that
 * holds the menu children.
 */
@SuppressLint({"UseSparseArrays"})
public class CCTVMainActivity extends FragmentActivity implements View.OnClickListener, IEventHandler {
    // Request code checked in onActivityResult: an OK result opens a VIP live preview from the
    // current intent's channel extras, and any other result finishes the activity and exits the
    // process.
    private static final int CHECKVIP = 113;
    // Static handle to the running activity, set at the start of onCreate and cleared to null by
    // exit(true).
    public static CCTVMainActivity instance;
    // Always this activity, assigned in onCreate after the first fragment is opened; parseDemosXml
    // reads its context and package name, so it must be set before that call.
    private Activity activityInstance;
    // Fragment last passed to switchContent or setFlagment; the back key, the exit dialog,
    // onResume and pushDisk act on it according to its type.
    private Fragment mCurrentFragment;
    private ResideMenu mResideMenu;
    private Fragment menuFragement;
    // Read from the intent's NoAnswerCall extra; when true, the push type passed on is replaced by
    // 3.
    private boolean isNoAnswerCall = false;
    // Stays true until the menu is first opened, so openResideeMenu hides and re-shows the menu
    // view only on that first open.
    private boolean mIsFirstClick = true;
    private View mPopWindowBg;
    private View menu;
    // Raw menu rows from parseDemosXml; each map holds "id" (Integer), "image" (drawable id) and
    // "title" (resolved text).
    private List<Map<String, Object>> data;
    // Group position of the last clicked menu item, saved in onSaveInstanceState and restored in
    // onCreate.
    private int mGroupID;
    // Child position of the last clicked menu item; it drives the highlight and, after recreation,
    // which screen is reopened.
    private int mItemPosition;
    private List<MenuItem> menuItemList;
    private ExpandableListView mExpListView;
    private ExplandListAdapter exAdapter;
    // Group labels held as string resource ids; initData adds exactly one.
    private List<Integer> mGroup;
    // Children keyed by group index; initData puts every parsed menu item under key 0, in XML
    // order.
    private HashMap<Integer, List<MenuItem>> mChildren;
    // One toast reused across calls, so a new message replaces the visible one instead of queueing
    // another toast.
    private Toast mToast;

    private ResideMenu.OnMenuListener mMenuListener = new ResideMenu.OnMenuListener() {
        public void openMenu() {
        }

        public void closeMenu() {
        }
    };

    // Shows a short toast from any thread by posting to the UI thread; it does nothing once the
    // activity is finishing.
    private void showToast(final int resId) {
        if (isFinishing()) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    // Created as LENGTH_LONG, but setDuration below makes every show short.
                    mToast = Toast.makeText(CCTVMainActivity.this, resId, Toast.LENGTH_LONG);
                }

                mToast.setText(resId);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    // Turns the parsed maps into MenuItem objects and builds the adapter data. The int casts unbox
    // the Integers the parser stored, so a row without "id" or "image" throws
    // NullPointerException, and so does a row without "title". data must already be set.
    private void initData() {
        menuItemList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            MenuItem menu = new MenuItem();
            menu.id = (int) data.get(i).get("id");
            menu.imageID = (int) data.get(i).get("image");
            menu.title = data.get(i).get("title").toString();
            menuItemList.add(menu);
        }
        mGroup = new ArrayList<>();
        mGroup.add(R.string.fun_commonly_used);
        mChildren = new HashMap<>();
        // mGroup has one entry, so this loop stores a single list under key 0 that copies all menu
        // items.
        for (int j = 0; j < mGroup.size(); j++) {
            List<MenuItem> child = new ArrayList<>();
            for (int k = 0; k < menuItemList.size(); k++) {
                child.add(menuItemList.get(k));
            }
            mChildren.put(j, child);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so fragments restored by that call can already read the
        // static instance.
        instance = this;
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        LogHelper.d("fragement", "CCTVMainActivity.onCreate", null);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        this.setContentView(R.layout.main_center_layout);
        mPopWindowBg = findViewById(R.id.popWindow_bg);

        //判断是否是来自推送
        Intent intent = getIntent();
        boolean isPush = intent.getBooleanExtra("type", false);
        if (isPush) {
            // Removes the notification posted under the app_name id before the message is handled.
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(R.string.app_name);
            String pushMsg = getIntent().getStringExtra("msg");
            int pushType = getIntent().getIntExtra("pushType", 0);
            isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
            // An unanswered call forces push type 3 in place of the pushType extra.
            openPush(pushMsg, isNoAnswerCall ? 3 : pushType);
        } else {
            openLivePreview();
        }
        // Removing the flag means a later read of this intent no longer sees it as a push.
        getIntent().removeExtra("type");

        activityInstance = this;
        // Must follow the activityInstance assignment, because the parser reads its application
        // context and package name.
        data = parseDemosXml();

        initData();

        //侧边栏初始化
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menu = inflater.inflate(R.layout.main, null);
        mExpListView = (ExpandableListView) menu.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);
        // The first menu entry starts highlighted, even when a push screen was opened instead of
        // live preview.
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        // Wraps the inflated menu in a ResideMenu attached to this activity. mResideMenu is null
        // until this line, which is why getResideMenuState and setResideMenuState check it.
        setUpMenu(menu);

        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The item's XML id, not its list position, chooses the screen; the position is
                // kept only for highlighting and restore.
                MenuItem menuItem = (MenuItem) exAdapter.getChild(groupPosition, childPosition);
                int menuID = menuItem.id;
                mResideMenu.closeMenu();
                mGroupID = groupPosition;
                mItemPosition = childPosition;
                switchFragment(groupPosition, menuID);
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click keeps groups from collapsing; together with
                // expandGroup below, the menu always stays fully expanded.
                return true;
            }
        });

        for (int i = 0; i < mGroup.size(); i++) {
            mExpListView.expandGroup(i);
        }

        menu.findViewById(R.id.home_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu's home area only finishes this activity; unlike exit, it does no logout
                // or SDK cleanup.
                finish();
                System.gc();
            }
        });
        // After recreation, the saved position is highlighted and the same screen is opened again.
        // For example, a saved child 1 whose XML id is 2 reopens playback. The position must still
        // be inside the menu list, or getChild throws.
        if (savedInstanceState != null) {
            mGroupID = savedInstanceState.getInt("mGroupID");
            mItemPosition = savedInstanceState.getInt("mItemPosition");
            setSelectedMenu(mGroupID, mItemPosition);
            switchFragment(mGroupID, ((MenuItem) exAdapter.getChild(mGroupID, mItemPosition)).id);
        }
    }

    //需要重新订阅时弹出一次提示
    private void onCheckNeedReSubscribeTip() {
        // The flag is cleared before the dialog is built, so the notice appears at most once per
        // time the flag is set.
        if (SharedPreferUtility.getNeedReSubscribe(this)) {
            SharedPreferUtility.setNeedReSubscribe(this, false);
            new AlertDialog.Builder(this).setMessage(R.string.re_subcrible_tips).setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false).show();
        }
    }


    /**
     * 根据选择选项切换Fragement
     *
     * @param groupPosition
     * @param childposition
     */
    private void switchFragment(int groupPosition, int childposition) {
        // Stays true unless playback refuses to open; in that case the highlight stays on the
        // previous item.
        boolean success = true;

        switch (groupPosition) {
            case 0: {
                // childposition holds the item's XML id: an item with id 2 opens playback wherever
                // it sits in the list. Ids outside 1 to 9 open nothing, yet the highlight still
                // moves.
                switch (childposition) {
                    case 1:
                        goPreviewFragment();
                        break;
                    case 2:
                        success = goPlaybackFragment();
                        break;
                    case 3:
                        goDeviceManagerFragment();
                        break;
                    case 4:
                        goLocalFileFragment();
                        break;
                    case 5:
                        goEmapFragment();
                        break;
                    case 6:
                        goFavoriteFragment();
                        break;
                    case 7:
                        goPushConfigFragment();
                        break;
                    case 8:
                        goMoreFragment();
                        break;
                    case 9:
                        goMoreHelpFragment();
                        break;
                }
                break;
            }
        }

        // 更新选中项
        if (success) {
            // The highlight uses mItemPosition, not the id. Invalidating makes getChildView redraw
            // every row background.
            exAdapter.setSelectItem(groupPosition, mItemPosition);
            exAdapter.notifyDataSetInvalidated();
        }
    }

    // Handles intents delivered to the running instance. setIntent makes later getIntent calls,
    // here and in openPushMessageFragment, read the new extras.
    protected void onNewIntent(Intent newIntent) {
        Log.d("fragement", "onNewIntent");
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        // VIP intents open live preview on one channel, labelled "device - channel"; a missing
        // name appears as "null" through string concatenation.
        if (getIntent().getBooleanExtra("VIP", false)) {
            int chnSn = getIntent().getIntExtra("channelId", -1);
            int channelNum = getIntent().getIntExtra("channelNum", 0);
            String channelName = getIntent().getStringExtra("deviceName");
            channelName = channelName + " - ";
            channelName = channelName + getIntent().getStringExtra("channelName");
            openLivePreview(chnSn, channelName, channelNum);
        } else {
            // Unlike onCreate, an intent that is neither VIP nor push leaves the screen as it is.
            boolean isPush = newIntent.getBooleanExtra("type", false);
            if (isPush) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(R.string.app_name);
                String pushMsg = getIntent().getStringExtra("msg");
                int pushType = getIntent().getIntExtra("pushType", 0);
                isNoAnswerCall = getIntent().getBooleanExtra("NoAnswerCall", false);
                openPush(pushMsg, isNoAnswerCall ? 3 : pushType);
            }
        }
    }

    // Opens the default live preview with no arguments and replaces whatever fills the container.
    private void openLivePreview() {
        Fragment previewFrg = new LivePreviewFragment();
        switchContent(previewFrg);
    }

    // Opens PushFragment with the push arguments through switchContent, then commits a second
    // transaction that hides it. Because mCurrentFragment is now that PushFragment, onResume shows
    // it again. isFromPush is copied from the current intent.
    private void openPushMessageFragment(boolean isGoToPushTab, String msg, int pushType) {
        Fragment pushFrg = new PushFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putBoolean("isGoToPushTab", isGoToPushTab);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", pushType);
        bundle.putBoolean("isFromPush", getIntent().getBooleanExtra("isFromPush", false));
        pushFrg.setArguments(bundle);
        switchContent(pushFrg);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(pushFrg);
        ft.commitAllowingStateLoss();
    }

    // Opens a channel-specific preview; LivePreviewFragment receives the channel id, the channel
    // count, the label and a VIP flag.
    private void openLivePreview(int chnSn, String chnName, int channelNum) {
        Fragment previewFrg = new LivePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("channelId", chnSn);
        bundle.putInt("channelNum", channelNum);
        bundle.putString("textName", chnName);
        bundle.putBoolean("VIP", true);
        previewFrg.setArguments(bundle);
        switchContent(previewFrg);
    }

    // Saves the push in the "pushMessage" preferences, then routes it. msg is a "::"-separated
    // record with at least eight fields: field 0 is the device, 1 the channel, 3 the status and 7
    // the serial. The stored copy replaces the last field with page 1, so "a::b::c::d::e::f::g::h"
    // is stored as "a::b::c::d::e::f::g::1".
    private void openPush(String msg, int pushType) {
        try {
            SharedPreferences preferences = getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
            String[] param = msg.split("::");
            String sn = param[7];
            String device = param[0];
            String status = param[3];
            int pageNo = 1;
            String pushInfo = msg.substring(0, msg.lastIndexOf("::")) + "::" + pageNo;
            SharedPreferences.Editor editor = preferences.edit();
            // first == -1 means nothing has been stored yet: the record goes under key "0"
            // together with first=0 and last=1. After that, each record is keyed by its serial, so
            // a newer push from the same serial overwrites the older one.
            int first = preferences.getInt("first", -1);

            String key = "";
            if (first == -1) {
                key = String.valueOf(0);
                editor.putString(key, pushInfo);
                editor.putInt("first", 0);
                editor.putInt("last", 1);
            } else {
                if (preferences.getString(sn, null) == null) {
                    key = sn;
                    editor.putString(key, pushInfo);
                } else {
                    key = sn;
                    editor.putString(key, pushInfo);
                }
            }
            // commit writes synchronously, so the record is saved before any screen is opened.
            editor.commit();
            // Storage-status pushes go to pushDisk and skip checkPushEvent. Any exception, such as
            // a null msg, fewer than eight fields or a non-numeric channel, is logged, and the
            // message still reaches checkPushEvent.
            if (status.equals("StorageNotExist") || status.equals("StorageLowSpace") || status.equals("StorageFailure")) {
                pushDisk(Integer.parseInt(param[1]), device);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkPushEvent(msg, pushType);
    }

    // Decides whether the push screen should open on its push tab. Type 0 needs external storage
    // that is mounted and passes UIUtility.checkSDCard; type 1 only needs it mounted; other types,
    // including 3, always go to the tab. In every case the push fragment is opened.
    private void checkPushEvent(String msg, int pushType) {
        boolean isGoToPushTab = true;
        switch (pushType) {
            case 0:
                String sdCardState = android.os.Environment.getExternalStorageState();
                if (!sdCardState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.pb_sdcard_not_exist);
                    isGoToPushTab = false;
                    break;
                }

                if (!UIUtility.checkSDCard()) {
                    showToast(R.string.common_msg_sdcard_full);
                    isGoToPushTab = false;
                    break;
                }

                break;
            case 1:
                String sdCardState1 = android.os.Environment.getExternalStorageState();
                if (!sdCardState1.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    showToast(R.string.pb_sdcard_not_exist);
                    isGoToPushTab = false;
                }
                break;
        }
        openPushMessageFragment(isGoToPushTab, msg, pushType);
    }

    // Shows the current PushFragment if there is one, then replaces the container with a new
    // PushFragment that carries only isPushEvent. This bypasses switchContent, so mCurrentFragment
    // keeps pointing at the earlier fragment.
    private void pushDisk(int channel, String device) {
        if (null != mCurrentFragment && mCurrentFragment instanceof PushFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(mCurrentFragment);
            ft.commitAllowingStateLoss();
        }
        Fragment pushFrg = new PushFragment();
        Bundle pioneerBundle = new Bundle();
        pioneerBundle.putBoolean("isPushEvent", true);
        pushFrg.setArguments(pioneerBundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content_fragment, pushFrg);
        ft.commitAllowingStateLoss();
    }

    // Each time the activity resumes, a PushFragment that openPushMessageFragment hid is shown
    // again, and "CCTV" is recorded as the in-memory position.
    protected void onResume() {
        super.onResume();
        if (null != mCurrentFragment && mCurrentFragment instanceof PushFragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(mCurrentFragment);
            ft.commitAllowingStateLoss();
        }
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "CCTV");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                openResideeMenu();
                break;
            default:
                break;
        }
    }

    // The single path that both records the current fragment and swaps the container.
    // commitAllowingStateLoss lets this run after state has been saved, for example from
    // onActivityResult, without throwing; such a change can be lost if the activity is then
    // recreated.
    public void switchContent(Fragment fragment) {
        this.mCurrentFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_content_fragment, fragment);
        ft.commitAllowingStateLoss();
    }

    public void refresh() {
        ((FunctionListFragment) menuFragement).refresh();
    }

    // On the first open, the menu view is hidden and shown again 200 ms later through a
    // main-thread Handler.
    public void openResideeMenu() {
        mResideMenu.openMenu();
        if (mIsFirstClick) {
            menu.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.setVisibility(View.VISIBLE);
                }
            }, 200);
            mIsFirstClick = false;
        }
    }

    // Reports false while the menu has not been built yet.
    public boolean getResideMenuState() {
        if (mResideMenu == null) {
            return false;
        }
        if (mResideMenu.isOpened()) {
            return true;
        } else {
            return false;
        }
    }

    public void setResideMenuState(boolean state) {
        if (mResideMenu == null) {
            return;
        }
        if (state == true) {
            mResideMenu.openMenu();
        } else {
            mResideMenu.closeMenu();
        }
    }

    // Records a fragment as current without running any transaction; the back key and exit logic
    // then act on it.
    public void setFlagment(Fragment frag) {
        mCurrentFragment = frag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按返回键：侧边栏打开时关闭侧边栏；Fragment实现OnKeyDownListener接口并返回false时不做处理；否则提示退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mResideMenu.isOpened()) {
                mResideMenu.closeMenu();
                return true;
            }
            if (mCurrentFragment != null && mCurrentFragment instanceof OnKeyDownListener
                    && !((OnKeyDownListener) mCurrentFragment).onKeyDown(keyCode, event)) {
                return true;
            }
            // 退出应用
            new AlertDialog.Builder(CCTVMainActivity.this).setMessage(R.string.common_msg_exit_app).setTitle(R.string.common_msg_title).setCancelable(false).setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                // Lets a current OnExitListener fragment clean up before exit(true) logs out and
                // ends the process.
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (null != mCurrentFragment && mCurrentFragment instanceof OnExitListener) {
                        ((OnExitListener) mCurrentFragment).onExit();
                    }
                    exit(true);
                }
            }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).show();
            // The back key is always consumed here; the dialog cannot be cancelled, so the user
            // must pick one of its buttons.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // With flag true it logs out all sessions, clears the static instance, cleans up NetSDK,
    // finishes this activity and the application's main activity, then ends the process with
    // System.exit(0), in that order. With false it does nothing.
    private void exit(boolean flag) {
        Log.d("fragement", "\ufffd\u2cbfActivity exit");
        if (flag) {
            LoginModule.instance().logOutAll();
            instance = null;
            INetSDK.Cleanup();
            finish();
            Activity activity = MyApplication.getInstance().getMainActivity();
            if (activity != null) {
                activity.finish();
            }
            System.exit(0);
        }
    }

    // resultCode 100, from any request, reopens live preview only when no LivePreviewFragment
    // instance exists. CHECKVIP with RESULT_OK opens a VIP preview from the current intent's
    // extras; any other CHECKVIP result finishes the activity and exits the process.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100) {
            if (LivePreviewFragment.instance == null) {
                openLivePreview();
            }
        } else if (requestCode == CHECKVIP) {
            if (resultCode == RESULT_OK) {
                int chnSn = getIntent().getIntExtra("channelId", -1);
                int channelNum = getIntent().getIntExtra("channelNum", 0);
                String channelName = getIntent().getStringExtra("deviceName");
                channelName = channelName + " - ";
                channelName = channelName + getIntent().getStringExtra("channelName");
                openLivePreview(chnSn, channelName, channelNum);
            } else {
                finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mGroupID and mItemPosition are read back in onCreate to restore the menu selection.
        outState.putBoolean("start", true);
        outState.putInt("mGroupID", mGroupID);
        outState.putInt("mItemPosition", mItemPosition);
        super.onSaveInstanceState(outState);
    }

    // Makes the popWindow_bg view visible; hindPopBg hides it again, and both do nothing if the
    // view is missing.
    public void showPopBg() {
        if (mPopWindowBg != null) {
            mPopWindowBg.setVisibility(View.VISIBLE);
        }
    }

    public void hindPopBg() {
        if (mPopWindowBg != null) {
            if (mPopWindowBg.getVisibility() == View.VISIBLE) {
                mPopWindowBg.setVisibility(View.GONE);
            }
        }
    }

    // Builds the side menu around the given view: 3D off, gray background, scale value 0.9, no
    // shadow. The listener's open and close callbacks are empty.
    private void setUpMenu(View view) {
        mResideMenu = new ResideMenu(this, view);
        mResideMenu.setUse3D(false);
        mResideMenu.setBackground(R.color.colour_common_title_gray);
        mResideMenu.attachToActivity(this);
        mResideMenu.setMenuListener(mMenuListener);
        mResideMenu.setScaleValue(0.9f);
        mResideMenu.setShadowVisible(false);
    }

    // The go* methods share one pattern: return when activityInstance is null, build a new
    // fragment and hand it to switchContent. Each call creates a fresh fragment, so a screen's
    // state is not kept across menu switches.
    public void goPreviewFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment previewFrg = new LivePreviewFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(previewFrg);
        }
    }

    private void goDeviceManagerFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment deviceManagerFrg = new DeviceManagerFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(deviceManagerFrg);
        }
    }

    // Playback needs SD card space. When checkSDCard fails, a toast is shown and false is
    // returned, and switchFragment then keeps the old highlight.
    public boolean goPlaybackFragment() {

        if (activityInstance == null) {
            return false;
        }

        if (!UIUtility.checkSDCard()) {
            showToast(R.string.common_msg_sdcard_full);
            return false;
        }

        Fragment playbackTabFrg = new PlayBackTabFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(playbackTabFrg);
        }
        return true;
    }

    // Runs the same checks as goPlaybackFragment and passes the split type under "Split". It
    // bypasses switchFragment, so the menu highlight does not change.
    public void goPlaybackWithSplit(int splitType) {

        if (activityInstance == null)
            return;

        if (!UIUtility.checkSDCard()) {
            showToast(R.string.common_msg_sdcard_full);
            return;
        }

        Fragment playbackTabFrg = new PlayBackTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Split", splitType);
        playbackTabFrg.setArguments(bundle);

        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(playbackTabFrg);
        }
    }

    private void goFavoriteFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment favoriteListFragment = new FavoriteListFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(favoriteListFragment);
        }
    }

    private void goLocalFileFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment localFileFragment = new LocalFileFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(localFileFragment);
        }
    }

    private void goPushConfigFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment pushFragment = new PushFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(pushFragment);
        }
    }

    private void goPushMessageFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment pushMessageFragment = new PushFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(pushMessageFragment);
        }
    }

    private void goEmapFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment emapFragment = new EMapGridtFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(emapFragment);
        }
    }

    // Menu id 8 opens LocalSettingFragment here; id 9 opens MoreFragment in goMoreHelpFragment.
    private void goMoreFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment settingFragment = new LocalSettingFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(settingFragment);
        }
    }

    private void goMoreHelpFragment() {
        if (activityInstance == null) {
            return;
        }
        Fragment helpFragment = new MoreFragment();
        if (activityInstance instanceof CCTVMainActivity) {
            ((CCTVMainActivity) activityInstance).switchContent(helpFragment);
        }
    }

    /**
     * 设置选中
     *
     * @param group 组ID
     * @param child 组选项ID
     */
    public void setSelectedMenu(int group, int child) {
        // A redraw is needed because getChildView decides each row's highlight when it draws.
        exAdapter.setSelectItem(group, child);
        exAdapter.notifyDataSetInvalidated();
    }

    // Adapter for the side menu: groups are string ids and children are MenuItems from a shared
    // map. The selection is a group and child pair that starts at -1, -1, so nothing is
    // highlighted until setSelectItem is called.
    class ExplandListAdapter extends BaseExpandableListAdapter {
        private List<Integer> mGroup;
        private Map<Integer, List<MenuItem>> mChildren;
        private int groupSelectItem = -1;
        private int childSelectItem = -1;

        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children) {
            mGroup = group;
            mChildren = children;
        }

        public Object getChild(int groupPosition, int childPosition) {
            // Throws if the map has no list for the group or the child index is out of range.
            return mChildren.get(groupPosition).get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are plain positions, and hasStableIds below reports them as stable.
            return childPosition;
        }

        /**
         * Recycles row views through the ChildHolder stored in the tag. The background is set on
         * every bind, highlighted or normal, so a reused row never keeps a stale highlight.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(CCTVMainActivity.this).inflate(R.layout.slidingmenu_menu_child_item, null);
                holder.background = convertView.findViewById(R.id.sliding_menu_back);
                holder.title = (TextView) convertView.findViewById(R.id.menu_child_name);
                holder.image = (ImageView) convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            MenuItem menuItem = (MenuItem) getChild(groupPosition, childPosition);
            holder.image.setImageResource(menuItem.imageID);
            holder.title.setText(menuItem.title);
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
                holder.background.setBackgroundResource(R.drawable.menu_body_bg_h);
            } else {
                holder.background.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            return convertView;
        }

        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        public Object getGroup(int groupPosition) {
            return mGroup.get(groupPosition);
        }

        public int getGroupCount() {
            return mGroup.size();
        }

        public void setSelectItem(int group, int item) {
            groupSelectItem = group;
            childSelectItem = item;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Group 0 gets an empty View with default parameters, so no header shows; any later group
         * gets a divider background. convertView is ignored, and a new view is built on every
         * call.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View nullView = null;
            if (groupPosition == 0) {
                nullView = new View(activityInstance);
            } else {
                nullView = new View(activityInstance);
                nullView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                nullView.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return nullView;
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ChildHolder {
            View background;
            TextView title;
            ImageView image;
        }

    }

    // One side-menu entry: its XML id, which switchFragment switches on, a drawable id and its
    // resolved title text.
    class MenuItem {
        public int id;
        public int imageID;
        public String title;
    }

    /**
     * 解析XML ，获取菜单项图片及文字内容
     */
    private List<Map<String, Object>> parseDemosXml() {

        // Ordered result list; entries appear in XML order once the function-item filter has been
        // applied.
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        // A single map is filled by the text callbacks for each item and copied at the end of the
        // item. Nothing clears it, so an item without one of the child tags keeps the previous
        // item's value for that key.
        final Map<String, Object> currItem = new HashMap<String, Object>();

        // 获取启用的功能项配置
        final String[] icons = UIUtility.getFunctionItems(activityInstance
                .getApplicationContext());

        RootElement root = new RootElement("items");
        Element item = root.getChild("item");
        // Runs at each closing item tag. When UIUtility returns a list of enabled ids, only listed
        // items are kept; when it returns null, all items are kept.
        item.setEndElementListener(new EndElementListener() {
            public void end() {

                // 如果有特定的按钮配置项时，过滤掉非指定项
                if (icons != null) {

                    boolean isMatched = false;

                    for (int i = 0; i < icons.length; i++) {
                        // Compares as strings, so a configured "2" matches the parsed id 2. An
                        // item without an id throws NullPointerException here.
                        if (icons[i].equals(currItem.get("id").toString())) {
                            isMatched = true;
                            break;
                        }
                    }

                    if (!isMatched) {
                        return;
                    }
                }

                // 添加到结果集
                items.add(new HashMap<String, Object>(currItem));
            }
        });

        // getIdentifier is called with a null type, so the XML text must carry the type itself,
        // such as "drawable/name"; an unknown name yields 0.
        item.getChild("image").setEndTextElementListener(
                new EndTextElementListener() {
                    public void end(String image) {
                        // 在drawable中，获取对应图片文件ID
                        int res = getResources().getIdentifier(image, null,
                                activityInstance.getPackageName());
                        currItem.put("image", res);
                    }
                });

        item.getChild("title").setEndTextElementListener(
                new EndTextElementListener() {
                    public void end(String title) {
                        // 在strings中，获取对应字符串ID
                        int res = getResources().getIdentifier(title, null,
                                activityInstance.getPackageName());

                        // An unknown title name gives id 0, and getString then throws
                        // Resources.NotFoundException, which aborts the parse.
                        String text = getString(res);
                        currItem.put("title", text);
                    }
                });

        item.getChild("id").setEndTextElementListener(
                new EndTextElementListener() {
                    public void end(String id) {
                        // Text that is not an integer throws NumberFormatException, which the
                        // catch below rethrows as RuntimeException.
                        currItem.put("id", Integer.parseInt(id));
                    }
                });

        // try-with-resources closes the raw stream. Any parse failure becomes a RuntimeException,
        // so onCreate fails rather than showing an empty menu.
        try (InputStream menuStream = getResources().openRawResource(R.raw.menu_listitems)) {
            Xml.parse(menuStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return items;
    }

    @Override
    public void handlerFragmentEvent(int msgId, Bundle data, int currentID) {
        System.out.println("CCTVMainAcitivty" + data.toString());
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(currentID);
        Message msg = new Message();
        msg.what = msgId;
        msg.setData(data);
        baseFragment.handleMessage(msg);
    }

    /***
     * 按下返回键回调接口
     */
    public interface OnKeyDownListener {
        /**
         * Returning false makes the activity consume the back key with no exit prompt; returning
         * true lets the exit dialog appear.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event);
    }

    /***
     * 退出应用回调借口 调用Fragement退出处理
     */
    public interface OnExitListener {
        /**
         * Called on the current fragment after exit is confirmed, before logout, SDK cleanup and
         * process exit.
         */
        public void onExit();
    }

}
