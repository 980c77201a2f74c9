/*
 * Lists alarm boxes in a fragment and reacts to per-row edit and delete requests that the adapter
 * sends back through AlarmboxActionListener with a row index. Each request first stores the chosen
 * box in mCurAlarmBox, which the later dialog, worker thread and UI callback all read. Edit opens
 * AlarmBoxDetailActivity with the box's name, serial, id, type and action 0. Delete asks for
 * confirmation. It then stops push alarms and removes the device, its alarm parts and its messages
 * on a background thread. Finally it updates the host activity and the list on the main thread.
 * onResume reloads the list each time the fragment returns.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPartManager;
import com.mm.db.DeviceManager;
import com.mm.db.MessagesManager;

public class BoxManagerFragment extends BaseFragment implements View.OnClickListener,
        AlarmBoxAdapter.AlarmboxActionListener {
    Activity mActivity;
    PullToRefreshListView mListView;
    AlarmBoxAdapter mAdapter;
    PopupWindow mPopupWindow;
    AlarmBoxDevice mCurAlarmBox;
    LinearLayout mNoInfoView;
    ImageView mAddView;
    /**
     * Root view inflated in onCreateView; all child lookups in initView go through it.
     */
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.alarm_boxmanager, null);
        initView(view);
        return this.view;
    }

    public void onResume() {
        super.onResume();
        this.mAdapter.refreshData();
        showTips();
    }

    private void initView(View v) {
        this.mActivity = getActivity();
        this.mListView = ((PullToRefreshListView) v.findViewById(R.id.alarmBox_list));
        this.mNoInfoView = ((LinearLayout) v.findViewById(R.id.alarmbox_no_info));
        this.mAddView = ((ImageView) v.findViewById(R.id.add_btn));
        this.mAddView.setOnClickListener(this);

        // The fragment passes itself as the action listener, so row actions in the adapter arrive
        // at deleteAlarmbox and editAlarmbox.
        this.mAdapter = new AlarmBoxAdapter(getActivity(), this, this.mListView);
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * Builds a popup menu whose edit and delete entries act on mCurAlarmBox, so that field must be
     * set before the popup is shown.
     */
    private void initlMenuWindow() {
        View view = View.inflate(this.mActivity, R.layout.alarmbox_manager_menu, null);

        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height. Making the popup focusable lets
        // it take input focus while it is open.
        this.mPopupWindow = new PopupWindow(view, -1, -2);
        this.mPopupWindow.setFocusable(true);

        LinearLayout edit = (LinearLayout) view.findViewById(R.id.alarmbox_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent data = new Intent(BoxManagerFragment.this.getActivity(), AlarmBoxDetailActivity.class);
                data.putExtra("name", BoxManagerFragment.this.mCurAlarmBox.getDeviceName());
                // The box's serial number is carried in its ip field. The same value keys the
                // alarm parts and messages that the delete paths remove.
                data.putExtra("sn", BoxManagerFragment.this.mCurAlarmBox.getIp());
                data.putExtra("id", BoxManagerFragment.this.mCurAlarmBox.getId());
                data.putExtra("type", BoxManagerFragment.this.mCurAlarmBox.getDeviceType());
                data.putExtra("action", 0);
                BoxManagerFragment.this.startActivity(data);

                BoxManagerFragment.this.mPopupWindow.dismiss();
            }
        });
        LinearLayout delete = (LinearLayout) view.findViewById(R.id.alarmbox_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup is closed before the confirmation dialog appears, so the two are never
                // shown together.
                BoxManagerFragment.this.mPopupWindow.dismiss();

                new AlertDialog.Builder(BoxManagerFragment.this.mActivity).setMessage(R.string.dev_msg_delete)
                        .setTitle(R.string.common_msg_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Runs on the UI thread. It removes only the device record and its
                                // alarm parts, then redraws the list and empty-state panel. Unlike
                                // deleteAlarmbox, it leaves push registration and stored messages
                                // untouched.
                                DeviceManager.instance().delDeviceById(BoxManagerFragment.this.mCurAlarmBox.getId());
                                AlarmPartManager.instance().delAllAlarmPart(BoxManagerFragment.this.mCurAlarmBox.getIp());
                                BoxManagerFragment.this.mAdapter.refreshData();
                                BoxManagerFragment.this.showTips();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Same switch as in AlarmboxListActivity. With zero rows the no-info panel replaces the list;
     * otherwise the list is shown.
     */
    private void showTips() {
        if (0 == this.mAdapter.getCount()) {
            this.mNoInfoView.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.GONE);
        } else {
            this.mNoInfoView.setVisibility(View.GONE);
            this.mListView.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_btn) {
            startActivity(new Intent(getActivity(), AddAlarmBoxActivity.class));
        }
    }

    /**
     * Called by the adapter with a row index. The box is looked up once and kept in mCurAlarmBox.
     * The confirm handler, the worker thread and the UI callback all read that field rather than
     * the index.
     */
    public void deleteAlarmbox(final int index) {
        this.mCurAlarmBox = ((AlarmBoxDevice) this.mAdapter.getItem(index));
        new AlertDialog.Builder(this.mActivity).setMessage(R.string.dev_msg_delete)
                .setTitle(R.string.common_msg_title)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The progress dialog covers the network call and the database deletes. It
                        // is hidden only in the UI-thread runnable at the end of the worker.
                        BoxManagerFragment.this.showProgressDialog(R.string.common_msg_connecting, false);
                        // The push unregistration and the deletes run off the main thread, because
                        // they involve device communication and storage work.
                        new Thread(new Runnable() {
                            public void run() {
                                // Unregister push alarms on the device before removing it locally
                                LoginHandle h = LoginModule.instance().getLoginHandle(BoxManagerFragment.this.mCurAlarmBox);
                                // Push alarms are stopped first, while the box's login handle can
                                // still be looked up. The local records go after. The box was
                                // subscribed with version 2 under this app id (AlarmBoxDetailActivity).
                                PushHelper.instance().stopPushAlarmCfg(h.handle,
                                        BoxManagerFragment.this.mActivity.getPackageName().replace(".", "_") + "_alarmbox",
                                        PushHelper.instance().getRegisterID(BoxManagerFragment.this.mActivity));

                                // The device row is removed by id. Its alarm parts and messages
                                // are removed by serial (the ip field), so all three deletes refer
                                // to the same box.
                                DeviceManager.instance().delDeviceById(BoxManagerFragment.this.mCurAlarmBox.getId());
                                AlarmPartManager.instance().delAllAlarmPart(BoxManagerFragment.this.mCurAlarmBox.getIp());
                                MessagesManager.instance().deleteMessageByDeviceSN(BoxManagerFragment.this.mCurAlarmBox.getIp());
                                // getActivity returns null once the fragment is detached. In that
                                // case the worker stops here and skips all UI updates.
                                final Activity activity = BoxManagerFragment.this.getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // The UI must be touched on the main thread. There the host, cast
                                // to AlarmActivity, is told the removed id first, then the list is
                                // reloaded and the empty state is re-evaluated.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((AlarmActivity) activity).updateCureDevice(BoxManagerFragment.this.mCurAlarmBox.getId());
                                        BoxManagerFragment.this.mAdapter.refreshData();
                                        BoxManagerFragment.this.showTips();
                                        BoxManagerFragment.this.hindProgressDialog();
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens the detail screen for the chosen row with the same five extras as the popup's edit
     * entry. It also records the box in mCurAlarmBox.
     */
    public void editAlarmbox(int index) {
        this.mCurAlarmBox = ((AlarmBoxDevice) this.mAdapter.getItem(index));

        Intent data = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        data.putExtra("name", this.mCurAlarmBox.getDeviceName());
        data.putExtra("sn", this.mCurAlarmBox.getIp());
        data.putExtra("id", this.mCurAlarmBox.getId());
        data.putExtra("type", this.mCurAlarmBox.getDeviceType());
        data.putExtra("action", 0);
        startActivity(data);
    }

    public void handleMessage(Message msg) {
    }
}
