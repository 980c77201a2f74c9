/*
 * Shows one alarm box and its wireless parts: a state image for the box's arm and scene status,
 * and the parts either in a grid (a one-part layout, a two-part layout or a recycler grid) or in a
 * list. Loading runs as a chain. getDeviceConfig asks ConfigManager for the box's CommGlobal
 * config. onGetNewDevConfigResult draws the box state and starts a background thread that saves
 * the parts and their states, then refreshPartList queries the parts the box reports, and
 * onQueryParListResult merges them with the saved parts and picks the visible layout. onResume
 * registers this fragment as ConfigManager's callback, which is how config results reach it. Taps
 * on the state image open either the add-box screen or a BoxModeChangeFragment, chosen by the
 * image's tag, and changeMode sends the chosen mode to the box and reloads.
 */
package com.mm.android.direct.alarm.box;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.alarmbox.QueryParListTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Receives four kinds of callback: part-query results, pull-to-refresh, config results, and mode
 * choices from BoxModeChangeFragment. Taps on the mode buttons, the state image and the change_pwd
 * button all go to onClick.
 */
public class AlarmBoxFragment extends BaseFragment implements
        View.OnClickListener,
        QueryParListTask.OnQueryParListListener,
        SwipeRefreshLayout.OnRefreshListener,
        ConfigManager.ConfigCallback,
        BoxModeChangeFragment.ChangeModeListener
{
    /**
     * Layout choice: 0 shows the grid views and 1 shows the list. It starts at 0, matching
     * girdMode being selected in initView.
     */
    private int mode;

    private View view;

    private View changeModeLayout;

    private View girdMode;
    /**
     * Fixed layout shown in grid mode when there is exactly one part; girdMode2 is the matching
     * layout for exactly two parts, and any other count uses recyclerViewGrid.
     */
    private View girdMode1;
    private View girdMode2;
    private RecyclerView recyclerViewGrid;
    private AlarmPartAdapter mAdapterGrid;

    private View listMode;
    private RecyclerView recyclerViewList;
    private AlarmPartAdapter mAdapterList;

    /**
     * Parts currently shown, in the order the box reported them. Both adapters get this list, and
     * the click handlers of the fixed layouts read it at tap time rather than keeping their own
     * copy.
     */
    private List<AlarmPart> data = new ArrayList<AlarmPart>();

    private View noParts;
    private View username_error;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView mScrollView;

    /**
     * Part states from the last fetch, by part serial. They are written on the fetch thread and
     * read when the part query returns.
     */
    private Map<String, Boolean> bEables = new HashMap<String, Boolean>();

    /**
     * Size of data after the last successful part query. onClick uses it to choose between the
     * one-part, two-part and recycler grid layouts when switching back to grid mode.
     */
    private int mPartCount;

    /**
     * Box being shown; null until an argument, the device list or updateBoxInfo supplies one. Its
     * getIp() value is used as the box serial for part lookups and control requests.
     */
    private Device mDevice;

    /**
     * Last CommGlobal config read from the box. It is null until the first successful read, and
     * updateBoxState does nothing while it is null.
     */
    private CFG_COMMGLOBAL_INFO currentInfo;
    /**
     * Scene entry from currentInfo.stuScense matching the current scene, or null while the box is
     * shown as disarmed.
     */
    private CFG_SCENE_INFO mScene;

    private Handler mHandler = new Handler();

    @Override
    public void onResume()
    {
        super.onResume();
        // Set on every resume, so results of getDeviceConfig come back to this fragment's
        // onGetNewDevConfigResult.
        ConfigManager.instance().setCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.alarm_box, null);
        initView(view);
        return view;
    }

    /**
     * Any result from the screens started here (part detail and add box, both started with request
     * code 110) reloads the box, whatever the request or result code. The steps mirror
     * onActivityCreated, including the fallback to the first saved box.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDevice != null)
        {
            // The spinner change is posted to the view's queue; the config callback turns it off
            // again.
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });
            getDeviceConfig(mDevice);
        }
        else
        {
            List<Device> boxs = DeviceManager.instance().getAllDevice(2);
            if (boxs != null && boxs.size() > 0)
            {
                mDevice = boxs.get(0);
                refreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.setRefreshing(true);
                    }
                });
                getDeviceConfig(mDevice);
            }
            else
            {
                // No box at all: the state image becomes the add prompt at its natural size, and
                // tag 1 makes a tap on it open AddAlarmBoxActivity (see onClick).
                ImageView iv = (ImageView) view.findViewById(R.id.state_img);
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iv.setLayoutParams(params);
                iv.setImageResource(R.drawable.alarmlist_body_add);
                TextView summary = (TextView) view.findViewById(R.id.state_text);
                summary.setText(R.string.alarmbox_no_list);
                ((ImageView)view.findViewById(R.id.state_img)).setTag(1);
            }
        }
    }

    /**
     * Picks the box to show and starts the first load. getArguments() must be non-null here, so
     * the fragment has to be created with an arguments bundle; the "alarmBoxInfo" entry inside it
     * may be absent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mDevice = (Device) getArguments().getSerializable("alarmBoxInfo");
        if (mDevice != null)
        {
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });
            getDeviceConfig(mDevice);
        }
        else
        {
            // No box passed in: fall back to the first device returned by getAllDevice(2), or show
            // the add prompt if there is none.
            List<Device> boxs = DeviceManager.instance().getAllDevice(2);
            if (boxs != null && boxs.size() > 0)
            {
                mDevice = boxs.get(0);
                refreshLayout.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.setRefreshing(true);
                    }
                });
                getDeviceConfig(mDevice);
            }
            else
            {
                ImageView iv = (ImageView) view.findViewById(R.id.state_img);
                ViewGroup.LayoutParams params = iv.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iv.setLayoutParams(params);
                iv.setImageResource(R.drawable.alarmlist_body_add);
                TextView summary = (TextView) view.findViewById(R.id.state_text);
                summary.setText(R.string.alarmbox_no_list);
                ((ImageView)view.findViewById(R.id.state_img)).setTag(1);
            }
        }
    }

    /**
     * Wires the views once per inflated layout. Both adapters open PartDetailActivity with request
     * code 110, so closing the detail screen reloads the box through onActivityResult.
     */
    private void initView(View v)
    {
        changeModeLayout = v.findViewById(R.id.change_mode_layout);

        mScrollView = (ScrollView) v.findViewById(R.id.my_scrollview);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light);

        recyclerViewGrid = (RecyclerView) v.findViewById(R.id.recyclerView_grid);
        mAdapterGrid = new AlarmPartAdapter(getActivity());
        mAdapterGrid.setListener(new AlarmPartAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(AlarmPart data)
            {
                if (UIUtility.isFastClick())
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
        recyclerViewGrid.setAdapter(mAdapterGrid);
        // Two columns; the grid and the list both sit inside mScrollView.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getActivity(), 2);
        recyclerViewGrid.setLayoutManager(manager);

        recyclerViewList = (RecyclerView) v.findViewById(R.id.recyclerView_list);
        mAdapterList = new AlarmPartAdapter(getActivity());
        // The list adapter is set to mode 1 while the grid adapter keeps its default; both receive
        // the same data list.
        mAdapterList.setMode(1);
        mAdapterList.setListener(new AlarmPartAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(AlarmPart data)
            {
                if (UIUtility.isFastClick())
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", data);
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
        recyclerViewList.setAdapter(mAdapterList);
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(getActivity());
        recyclerViewList.setLayoutManager(linearLayoutManager);

        girdMode = v.findViewById(R.id.gird_mode);
        girdMode.setOnClickListener(this);
        listMode = v.findViewById(R.id.list_mode);
        listMode.setOnClickListener(this);

        // Grid is the starting layout, matching mode's default of 0.
        girdMode.setSelected(true);

        v.findViewById(R.id.state_img).setOnClickListener(this);

        girdMode1 = v.findViewById(R.id.mode1);
        girdMode2 = v.findViewById(R.id.mode2);

        ImageView iv = (ImageView) v.findViewById(R.id.state_img);

        iv.setImageResource(-1);
        // Tag -1 makes onClick ignore taps on the state image until a config result gives it a
        // real state.
        iv.setTag(-1);

        noParts = v.findViewById(R.id.no_part);
        username_error = v.findViewById(R.id.username_error);
        v.findViewById(R.id.change_pwd).setOnClickListener(this);
    }

    /**
     * Draws the box state from currentInfo and picks mScene. The null checks cover a missing
     * config and a fragment no longer attached. The image goes back to 120dp square and tag 0, so
     * a tap on it opens the mode change dialog.
     */
    private void updateBoxState()
    {
        if (currentInfo == null || getActivity() == null)
        {
            return;
        }

        ImageView iv = (ImageView) view.findViewById(R.id.state_img);
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.height = UIUtility.dip2px(getActivity(), 120);
        params.width = UIUtility.dip2px(getActivity(), 120);
        iv.setLayoutParams(params);
        TextView summary = (TextView) view.findViewById(R.id.state_text);
        iv.setTag(0);

        // A disabled config is shown as disarmed with no scene. An enabled one is shown by current
        // scene, e.g. emCurrentScene 8 gives the custom image and stuScense[2], while an unlisted
        // value such as 4 falls to the home image and stuScense[0].
        if (currentInfo.bEnable)
        {
            // current scene: 1 = away, 2 = at home, 8 = custom scene
            switch (currentInfo.emCurrentScene) {
                case 1:
                    iv.setImageResource(R.drawable.alarm_body_out);
                    summary.setText(R.string.alarmbox_state_outdoor);
                    mScene = currentInfo.stuScense[1];
                    break;
                case 2:
                    iv.setImageResource(R.drawable.alarm_body_home);
                    summary.setText(R.string.alarmbox_state_indoor);
                    mScene = currentInfo.stuScense[0];
                    break;
                case 8:
                    iv.setImageResource(R.drawable.alarm_body_custom);
                    summary.setText(R.string.alarmbox_state_mystyle);
                    mScene = currentInfo.stuScense[2];
                    break;
            default:
                iv.setImageResource(R.drawable.alarm_body_home);
                summary.setText(R.string.alarmbox_state_indoor);
                mScene = currentInfo.stuScense[0];
                break;
            }
        }
        else
        {
            iv.setImageResource(R.drawable.alarm_body_disarm);
            summary.setText(R.string.alarmbox_state_disarm);
            mScene = null;
        }
    }

    /**
     * Pull-to-refresh restarts the whole chain from the config read; with no box, the spinner is
     * only stopped.
     */
    @Override
    public void onRefresh()
    {
        if (mDevice != null)
        {
            getDeviceConfig(mDevice);
        }
        else
        {
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Starts the part query for the current box. It is called from the background thread started
     * in onGetNewDevConfigResult, which is why the spinner change in the else branch is posted
     * rather than made directly.
     */
    private void refreshPartList()
    {
        if (mDevice != null)
        {
            // The box is captured so that a result arriving after updateBoxInfo has switched boxes
            // fails the identity check below and is not merged into the new box's view.
            final Device queried = mDevice;
            new QueryParListTask(queried, new QueryParListTask.OnQueryParListListener()
            {
                @Override
                public void onQueryParListResult(int resultcode, int dataType, List<NET_WIRELESS_DEVICE_INFO> partlist)
                {
                    // A result for a box that is no longer shown is dropped.
                    if (queried == mDevice)
                    {
                        AlarmBoxFragment.this.onQueryParListResult(resultcode, dataType, partlist);
                    }
                }
            }).execute("");
        }
        else
        {
            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.gird_mode:
            {
                // Already in grid mode: nothing to do. Otherwise the grid layout for the current
                // count is shown, by the same rule as onQueryParListResult: mPartCount 2 shows
                // girdMode2, while 0 or 3 shows the recycler grid.
                if (mode == 0)
                {
                    return;
                }
                girdMode.setSelected(true);
                listMode.setSelected(false);
                mode = 0;
                switch (mPartCount)
                {
                    case 1:
                        girdMode1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        girdMode2.setVisibility(View.VISIBLE);
                        break;
                    default:
                        recyclerViewGrid.setVisibility(View.VISIBLE);
                        break;
                }
                recyclerViewList.setVisibility(View.GONE);
            }
            break;
            case R.id.list_mode:
            {
                if (mode == 1)
                {
                    return;
                }
                // List mode hides all three grid layouts, whichever one was showing.
                girdMode.setSelected(false);
                listMode.setSelected(true);
                mode = 1;
                recyclerViewList.setVisibility(View.VISIBLE);
                recyclerViewGrid.setVisibility(View.GONE);
                girdMode1.setVisibility(View.GONE);
                girdMode2.setVisibility(View.GONE);
            }
            break;
            case R.id.state_img:
            {
                // The state image's tag selects the action: 1 (no box saved) opens
                // AddAlarmBoxActivity; -1 (nothing loaded yet, or the config read failed) does
                // nothing; any other value, including 0 from updateBoxState or no tag at all,
                // opens BoxModeChangeFragment with the box and its last config.
                if (v.getTag() != null && (int) v.getTag() == 1)
                {
                    Intent intent = new Intent(getActivity(), AddAlarmBoxActivity.class);
                    startActivityForResult(intent, 110);
                }
                else if (v.getTag() == null || (int) v.getTag() != -1)
                {
                    Bundle bundle = new Bundle();
                    // mDevice must be an AlarmBoxDevice here, otherwise the cast throws.
                    bundle.putSerializable("alarmBoxInfo", (AlarmBoxDevice) mDevice);
                    bundle.putSerializable("alarmBoxStateInfo", currentInfo);
                    BoxModeChangeFragment changeMode = new BoxModeChangeFragment();
                    // This fragment is passed as the dialog's ChangeModeListener, whose method
                    // here is changeMode.
                    changeMode.setListener(this);
                    changeMode.setArguments(bundle);
                    changeMode.show(getChildFragmentManager(), "1");
                }
            }
            break;
            case R.id.change_pwd:
            {
                gotoEditPage();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the box edit page with action 0. It is reached from the change_pwd button on the
     * username_error panel and needs mDevice to be set; the "sn" extra carries getIp().
     */
    private void gotoEditPage()
    {
        Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        intent.putExtra("name", mDevice.getDeviceName());
        intent.putExtra("sn", mDevice.getIp());
        intent.putExtra("id", mDevice.getId());
        intent.putExtra("type", mDevice.getDeviceType());
        intent.putExtra("action", 0);
        startActivity(intent);
    }


    @Override
    public void handleMessage(Message msg)
    {

    }

    /**
     * Merges the box's reported parts with the saved AlarmPart rows and redraws the part area.
     * When the fragment is detached the result is dropped before the spinner is touched.
     */
    @Override
    public void onQueryParListResult(final int resultcode, int dataType, List<NET_WIRELESS_DEVICE_INFO> partlist)
    {
        if (getActivity() == null)
        {
            return;
        }
        Log.i("info", "result=" + resultcode);
        refreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.setRefreshing(false);
            }
        });
        // A failed query shows the error and leaves the previous parts on screen.
        if (resultcode != 0)
        {
            showToast(ErrorHelper.getError(resultcode, getActivity()));
        }
        else
        {
            // Saved parts for this box, keyed by part serial. Only reported parts that have a
            // saved row are shown.
            Map<String, AlarmPart> partMaps = AlarmPartManager.instance().getAlarmPartMapByBoxSn(mDevice.getIp());
            Iterator iterator = partMaps.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry<String, AlarmPart> entry = (Map.Entry<String, AlarmPart>) iterator.next();
                String key = entry.getKey();
                Log.i("info", "1:" + key);
            }
            String tempSn;
            data.clear();
            int[] emptyChannels = new int[0];
            Log.i("info", ArrayUtils.toString(mScene != null
                    ? ArrayUtils.subarray(mScene.pnAlarmInChannels, 0, mScene.nRetAlarmInChannelsCount) : emptyChannels));
            Log.i("info", "a=" + bEables.size() + ",b=" + partlist.size());
            for (int index = 0; index < partlist.size(); index++)
            {
                NET_WIRELESS_DEVICE_INFO part = partlist.get(index);
                // The serial buffer is turned into a String and trimmed, which strips trailing
                // zero characters as well as spaces, so it can match the map keys.
                tempSn = new String(part.szSerialNumber).trim();
                Log.i("info", "2:" + tempSn);
                AlarmPart alarmPart = partMaps.get(tempSn);
                if (alarmPart != null)
                {
                    // Online state 2 is stored as enabled. Any other value marks the part offline,
                    // which the layouts show with the offline badge.
                    boolean enable = part.emOnlineState == 2;
                    alarmPart.setEnable(enable);
                    // The saved state is paired with the reported part by serial. A part
                    // without a saved state gets state false.
                    synchronized (bEables)
                    {
                        if (bEables.containsKey(tempSn))
                        {
                            alarmPart.setState(bEables.get(tempSn));
                        }
                        else
                        {
                            alarmPart.setState(false);
                        }
                    }
                    // Power state 2 sets the power flag, which the layouts show as the low-power
                    // badge on an online part.
                    alarmPart.setPowerState(part.emPowerState == 2);
                    data.add(alarmPart);
                }
            }
            // Saved rows not added to data above, i.e. parts the box did not report this time, are
            // deleted from the database.
            for (AlarmPart part : partMaps.values())
            {
                if (!data.contains(part))
                {
                    AlarmPartManager.instance().delAlarmPartBySn(part.getSnName(), part.getAlarmboxsn());
                }
            }
            // All part views are hidden first, then one is shown: in grid mode the one-part,
            // two-part or recycler layout by count, in list mode the list.
            mPartCount = data.size();
            username_error.setVisibility(View.GONE);
            noParts.setVisibility(View.GONE);
            girdMode1.setVisibility(View.GONE);
            girdMode2.setVisibility(View.GONE);
            recyclerViewGrid.setVisibility(View.GONE);
            recyclerViewList.setVisibility(View.GONE);
            if (mode == 0)
            {
                switch (mPartCount)
                {
                    case 1:
                        girdMode1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        girdMode2.setVisibility(View.VISIBLE);
                        break;
                    default:
                        recyclerViewGrid.setVisibility(View.VISIBLE);
                        break;
                }
            }
            else
            {
                recyclerViewList.setVisibility(View.VISIBLE);
            }
            // Data goes into the grid layout that fits the count whatever the current mode, so
            // switching to grid later shows current data. The list adapter always gets the full
            // list. With zero parts the recycler grid gets the empty list.
            switch (mPartCount)
            {
                case 1:
                    setDataMode1(data.get(0));
                    break;
                case 2:
                    setDataMode2(data);
                    break;
                default:
                    mAdapterGrid.setData(data);
                    break;
            }
            mAdapterList.setData(data);
            // With parts, the mode switch row is shown and the scroll view is moved down 60dp
            // after layout. With none, the noParts view is shown and the mode switch row hidden.
            if (mPartCount > 0)
            {
                Log.i("info", "mPartCount=" + mPartCount);
                noParts.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.VISIBLE);
                mScrollView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mScrollView.scrollTo(0, UIUtility.dip2px(getContext(), 60));
                    }
                });
            }
            else
            {
                noParts.setVisibility(View.VISIBLE);
                changeModeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the one-part layout. Types 5, 3 and 7 get the siren, control and panic button images
     * and are highlighted whenever online. Type 4 gets the door image, 6 the infra-red image and
     * anything else the pir image, and these are highlighted only when online and getState() is
     * true. Example: an online type-4 part with state false shows the door image unselected.
     */
    private void setDataMode1(AlarmPart part)
    {
        ImageView imageView = (ImageView) view.findViewById(R.id.state_img0);
        ImageView tagView = (ImageView) view.findViewById(R.id.state_tagimg0);
        if (part.getPartType() == 5)
        {
            imageView.setImageResource(R.drawable.alarm_body_siren);
            if (part.isEnable())
            {
                imageView.setSelected(true);
            }
            else
            {
                imageView.setSelected(false);
            }
        }
        else if (part.getPartType() == 3)
        {
            imageView.setImageResource(R.drawable.alarm_body_control);
            if (part.isEnable())
            {
                imageView.setSelected(true);
            }
            else
            {
                imageView.setSelected(false);
            }
        }
        else if (part.getPartType() == 7)
        {
            imageView.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (part.isEnable())
            {
                imageView.setSelected(true);
            }
            else
            {
                imageView.setSelected(false);
            }
        }
        else
        {
            if (part.getPartType() == 4)
            {
                imageView.setImageResource(R.drawable.alarm_body_door);
            }
            else if (part.getPartType() == 6)
            {
                imageView.setImageResource(R.drawable.alarm_body_infra_red);
            }
            else
            {
                imageView.setImageResource(R.drawable.alarm_body_pir);
            }
            if (part.isEnable() && part.getState())
            {
                imageView.setSelected(true);
            }
            else
            {
                imageView.setSelected(false);
            }
        }
        // Badge: offline shows the offline image; online with the power flag shows the low-power
        // image; online without it hides the badge.
        if (part.isEnable())
        {
            if (part.getPowerState())
            {
                tagView.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagView.setVisibility(View.VISIBLE);
            }
            else
            {
                tagView.setVisibility(View.GONE);
            }
        }
        else
        {
            tagView.setImageResource(R.drawable.alarmlist_body_offline);
            tagView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.location_text0);
        textView.setText(part.getName());
        // The listener reads data.get(0) when tapped, not the part argument; both are the same
        // part as long as data has not changed.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (UIUtility.isFastClick())
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", (Serializable) data.get(0));
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * Applies the same rules as setDataMode1 to entries 0 and 1 of dataList, filling the two-part
     * layout; dataList must hold at least two parts.
     */
    private void setDataMode2(List<AlarmPart> dataList)
    {
        ImageView imageView1 = (ImageView) view.findViewById(R.id.state_img1);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.state_img2);
        ImageView tagView1 = (ImageView) view.findViewById(R.id.state_tagimg1);
        ImageView tagView2 = (ImageView) view.findViewById(R.id.state_tagimg2);
        TextView textView1 = (TextView) view.findViewById(R.id.location_text1);
        textView1.setText(dataList.get(0).getName());
        if (dataList.get(0).getPartType() == 5)
        {
            imageView1.setImageResource(R.drawable.alarm_body_siren);
            if (dataList.get(0).isEnable())
            {
                imageView1.setSelected(true);
            }
            else
            {
                imageView1.setSelected(false);
            }
        }
        else if (dataList.get(0).getPartType() == 3)
        {
            imageView1.setImageResource(R.drawable.alarm_body_control);
            if (dataList.get(0).isEnable())
            {
                imageView1.setSelected(true);
            }
            else
            {
                imageView1.setSelected(false);
            }
        }
        else if (dataList.get(0).getPartType() == 7)
        {
            imageView1.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (dataList.get(0).isEnable())
            {
                imageView1.setSelected(true);
            }
            else
            {
                imageView1.setSelected(false);
            }
        }
        else
        {
            if (dataList.get(0).getPartType() == 4)
            {
                imageView1.setImageResource(R.drawable.alarm_body_door);
            }
            else if (dataList.get(0).getPartType() == 6)
            {
                imageView1.setImageResource(R.drawable.alarm_body_infra_red);
            }
            else
            {
                imageView1.setImageResource(R.drawable.alarm_body_pir);
            }
            if (dataList.get(0).isEnable() && dataList.get(0).getState())
            {
                imageView1.setSelected(true);
            }
            else
            {
                imageView1.setSelected(false);
            }
        }
        if (dataList.get(0).isEnable())
        {
            if (dataList.get(0).getPowerState())
            {
                tagView1.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagView1.setVisibility(View.VISIBLE);
            }
            else
            {
                tagView1.setVisibility(View.GONE);
            }
        }
        else
        {
            tagView1.setImageResource(R.drawable.alarmlist_body_offline);
            tagView1.setVisibility(View.VISIBLE);
        }

        TextView textView2 = (TextView) view.findViewById(R.id.location_text2);
        textView2.setText(dataList.get(1).getName());
        if (dataList.get(1).getPartType() == 5)
        {
            imageView2.setImageResource(R.drawable.alarm_body_siren);
            if (dataList.get(1).isEnable())
            {
                imageView2.setSelected(true);
            }
            else
            {
                imageView2.setSelected(false);
            }
        }
        else if (dataList.get(1).getPartType() == 3)
        {
            imageView2.setImageResource(R.drawable.alarm_body_control);
            if (dataList.get(1).isEnable())
            {
                imageView2.setSelected(true);
            }
            else
            {
                imageView2.setSelected(false);
            }
        }
        else if (dataList.get(1).getPartType() == 7)
        {
            imageView2.setImageResource(R.drawable.alarm_body_panicbtn_selector);
            if (dataList.get(1).isEnable())
            {
                imageView2.setSelected(true);
            }
            else
            {
                imageView2.setSelected(false);
            }
        }
        else
        {
            if (dataList.get(1).getPartType() == 4)
            {
                imageView2.setImageResource(R.drawable.alarm_body_door);
            }
            else if (dataList.get(1).getPartType() == 6)
            {
                imageView2.setImageResource(R.drawable.alarm_body_infra_red);
            }
            else
            {
                imageView2.setImageResource(R.drawable.alarm_body_pir);
            }
            if (dataList.get(1).isEnable() && dataList.get(1).getState())
            {
                imageView2.setSelected(true);
            }
            else
            {
                imageView2.setSelected(false);
            }
        }
        if (dataList.get(1).isEnable())
        {
            if (dataList.get(1).getPowerState())
            {
                tagView2.setImageResource(R.drawable.alarmlist_body_lowpower);
                tagView2.setVisibility(View.VISIBLE);
            }
            else
            {
                tagView2.setVisibility(View.GONE);
            }
        }
        else
        {
            tagView2.setImageResource(R.drawable.alarmlist_body_offline);
            tagView2.setVisibility(View.VISIBLE);
        }
        // Each image opens the detail for data.get(0) or data.get(1), read from the shared list
        // when the tap happens.
        imageView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (UIUtility.isFastClick())
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", (Serializable) data.get(0));
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (UIUtility.isFastClick())
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PartDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("alarmPartInfo", (Serializable) data.get(1));
                intent.putExtras(bundle);
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * Starts an asynchronous CommGlobal read for the box; the result arrives in
     * onGetNewDevConfigResult through the callback set in onResume.
     */
    private void getDeviceConfig(Device deviceInfo)
    {
        Log.i("info", deviceInfo.getUserName());
        CFG_COMMGLOBAL_INFO info = new CFG_COMMGLOBAL_INFO(50);
        ConfigManager.instance().getNewDevConfigAsync(deviceInfo, -1, "CommGlobal", info);
    }

    @Override
    public void OnQueryIOControlResult(int resultcode, int param0, Object param)
    {

    }

    @Override
    public void OnSetNewDevConfigResult(int resultcode)
    {

    }

    @Override
    public void OnQueryNewSystemInfoResult(int resultcode, int bRestart, Object obj)
    {

    }

    /**
     * Ends any progress dialog opened by changeMode and stops the spinner, then either shows the
     * box as offline or stores the config and continues with the part load.
     */
    @Override
    public void onGetNewDevConfigResult(int resultcode, int bRestart, Object obj)
    {
        Log.i("info", "result2:" + resultcode);
        hindProgressDialog();
        refreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.setRefreshing(false);
            }
        });
        if (resultcode != 0)
        {
            ErrorHelper.getError(resultcode, getActivity());
            TextView summary = (TextView) view.findViewById(R.id.state_text);
            summary.setText(R.string.alarmbox_state_offline);
            ((ImageView) view.findViewById(R.id.state_img)).setImageResource(R.drawable.alarm_body_outline);
            ((ImageView) view.findViewById(R.id.state_img)).setTag(-1);
            // These two codes also show the username_error panel, whose button leads to
            // gotoEditPage, and turn off pull-to-refresh. Other errors only hide the part area.
            if (resultcode == 0x80000064 || resultcode == 0x80000065)
            {
                noParts.setVisibility(View.GONE);
                girdMode1.setVisibility(View.GONE);
                girdMode2.setVisibility(View.GONE);
                recyclerViewGrid.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.GONE);
                username_error.setVisibility(View.VISIBLE);
                changeModeLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
            }
            else
            {
                noParts.setVisibility(View.GONE);
                girdMode1.setVisibility(View.GONE);
                girdMode2.setVisibility(View.GONE);
                recyclerViewGrid.setVisibility(View.GONE);
                recyclerViewList.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // A success without the expected config object is shown as a connection failure;
            // currentInfo and the part area keep their previous state.
            if (!(obj instanceof CFG_COMMGLOBAL_INFO))
            {
                showToast(R.string.common_connect_failed);
                TextView summary = (TextView) view.findViewById(R.id.state_text);
                summary.setText(R.string.alarmbox_state_offline);
                return;
            }
            currentInfo = (CFG_COMMGLOBAL_INFO) obj;
            // The config is copied into the saved box record before the state is drawn.
            AlarmBoxHelper.syncDataFromNetBox(currentInfo, (AlarmBoxDevice) mDevice);
            updateBoxState();

            refreshLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshLayout.setRefreshing(true);
                }
            });

            // The saved part list is fetched off the UI thread. A non-empty result replaces
            // bEables under its lock and is written to the database, while an empty or null result
            // leaves both unchanged. refreshPartList runs in either case, so the part query always
            // follows a successful config read.
            Thread refreshThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<AlarmPart> tempList = AlarmBoxHelper.getAlarmPartList(getContext(), LoginModule.instance().getLoginHandle(mDevice), (AlarmBoxDevice) mDevice);
                    if (tempList != null && tempList.size() > 0)
                    {
                        synchronized (bEables)
                        {
                            bEables.clear();
                            for (AlarmPart part : tempList)
                            {
                                bEables.put(part.getSnName(), part.getState());
                            }
                        }
                        AlarmPartManager.instance().insertAlarmPartList(tempList);
                    }
                    refreshPartList();
                }
            });
            refreshThread.start();
        }
    }

    /**
     * Sends the chosen mode to the box on a worker thread. selectedMode maps to the control input:
     * 0 gives state 0 with scene mode 2, 1 gives state 1 with scene mode 2, 2 gives state 1 with
     * scene mode 1, and 3 gives state 1 with scene mode 6. Other values leave both fields at their
     * defaults.
     */
    @Override
    public void changeMode(int selectedMode)
    {
        showProgressDialog(R.string.alarmbox_state_changing, false);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(mDevice);
                // A zero handle means there is no login for this box; the dialog opened above is
                // closed and nothing is sent.
                if (loginHandle.handle == 0)
                {
                    hindProgressDialog();
                    showToast(R.string.common_login_failed);
                    return;
                }
                CTRL_ARM_DISARM_PARAM_EX ctrlArmDisarmParamEx = new CTRL_ARM_DISARM_PARAM_EX();
                ctrlArmDisarmParamEx.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
                // The box serial (from getIp()) and its password identify the box in the control
                // request.
                ctrlArmDisarmParamEx.stuIn.szDevID = mDevice.getIp();
                ctrlArmDisarmParamEx.stuIn.szDevPwd = mDevice.getPassWord();
                switch (selectedMode)
                {
                    case 0:
                        ctrlArmDisarmParamEx.stuIn.emState = 0;
                        ctrlArmDisarmParamEx.stuIn.emSceneMode = 2;
                        break;
                    case 1:
                        ctrlArmDisarmParamEx.stuIn.emState = 1;
                        ctrlArmDisarmParamEx.stuIn.emSceneMode = 2;
                        break;
                    case 2:
                        ctrlArmDisarmParamEx.stuIn.emState = 1;
                        ctrlArmDisarmParamEx.stuIn.emSceneMode = 1;
                        break;
                    case 3:
                        ctrlArmDisarmParamEx.stuIn.emState = 1;
                        ctrlArmDisarmParamEx.stuIn.emSceneMode = 6;
                        break;
                    default:
                        break;
                }
                // On success the box is re-read with getDeviceConfig, whose callback closes the
                // progress dialog and draws the new state; on failure the dialog is closed here.
                boolean result1 = INetSDK.ControlDevice(loginHandle.handle, 265, ctrlArmDisarmParamEx, 5000);
                if (result1)
                {
                    getDeviceConfig(mDevice);
                }
                else
                {
                    hindProgressDialog();
                    showToast(R.string.alarmbox_state_change_failed);
                }
            }
        }).start();
    }

    /**
     * Switches the fragment to another box. mDevice changes at once, so a part query still running
     * for the old box is dropped (see refreshPartList). The state image gets tag -1, so taps do
     * nothing until the new config arrives, and then a full reload starts. Must be called after
     * onCreateView, since it uses view.
     */
    public void updateBoxInfo(Device deviceInfo)
    {
        mDevice = deviceInfo;
        ImageView iv = (ImageView) view.findViewById(R.id.state_img);
        iv.setImageResource(-1);
        iv.setTag(-1);
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.height = UIUtility.dip2px(getActivity(), 120);
        params.width = UIUtility.dip2px(getActivity(), 120);
        iv.setLayoutParams(params);
        refreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.setRefreshing(true);
            }
        });
        getDeviceConfig(mDevice);
    }
}
