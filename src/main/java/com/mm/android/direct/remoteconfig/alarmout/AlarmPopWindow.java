/*
 * Shows a drop-down popup listing one device's alarm output channels and lets the user switch each
 * channel or pick its trigger mode, sending changes through the AlarmOutModule singleton.
 * setDeviceId must run before showPopWindow, which inflates the list and first asks for trigger
 * modes; onQueryAlarmTriggerMode either builds rows with three mode buttons or, for one result
 * code, falls back to queryStates, whose callback builds rows with an on/off icon. Each pair of
 * arrays holds the device-confirmed values and an edited copy; a click rebuilds the copy from the
 * confirmed values, changes one entry and sends the whole copy. The result callbacks then either
 * commit the copy into the confirmed array or restore it.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor registers this instance with the module, so query and control results come back
 * through the on* methods below rather than as return values.
 */
public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack {
    /**
     * 控制按钮
     */
    private ImageView mCurCheckBox;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 控制界面的布局
     */
    private LinearLayout mParent;

    /**
     * 设备ID
     */
    private int mDeviceId;

    /**
     * 设备
     */
    private Device mDevice;

    /**
     * Created anew on each showPopWindow call; the control-result callbacks only touch views while
     * this window is showing.
     */
    private PopupWindow mPopWindow;
    /**
     * Values last reported or accepted by the device; the copy below is what gets edited and sent,
     * and it is committed here only after a successful reply.
     */
    private ALARM_CONTROL[] mAlarmControls;
    // 临时变量用于保存设置状态的数据，保证界面和服务器的数据的统一
    private ALARM_CONTROL[] mTempAlarmControls;

    /**
     * Same confirmed/edited pairing as the alarm control arrays, used when the device answers the
     * trigger-mode query.
     */
    private TRIGGER_MODE_CONTROL[] mAlarmTriggerModes;
    private TRIGGER_MODE_CONTROL[] mTempAlarmTriggerModes;

    // 最近一次设置触发模式的行及其位置
    private View mCurTriggerItem;
    /**
     * Index into the trigger-mode arrays of the last changed row, used with mCurTriggerItem to
     * redraw that row if the device rejects the change.
     */
    private int mCurTriggerPosition;

    /**
     * Gets onDismiss when the popup closes and onResult when a query answer arrives.
     */
    private AlarmOutCallBack mListener;

    public interface AlarmOutCallBack {
        void onDismiss();

        void onResult();

    }

    /**
     * The listener receives both dismiss and query-result notifications.
     */
    public void setDismissListener(AlarmOutCallBack listener) {
        mListener = listener;
    }

    /**
     * 构造函数
     * @param context
     */
    public AlarmPopWindow(Context context) {
        this.mContext = context;
        AlarmOutModule.instance().setCallback(this);
    }

    /**
     * 设置设备ID
     * @param deviceId
     */
    public void setDeviceId(int deviceId) {
        this.mDeviceId = deviceId;
        // Stays null when the ID is unknown, which makes showPopWindow return false without
        // sending a query.
        mDevice = DeviceManager.instance().getDeviceByID(this.mDeviceId);
    }

    /**
     * 显示PopWindow
     * @param anchor
     * @param windowWidth
     * @param windowHeight
     * @param xoffInDP
     * @param yoffInDP
     */
    public boolean showPopWindow(View anchor, int windowWidth, int windowHeight, int xoffInDP, int yoffInDP) {
        if (mContext == null) {
            return false;
        }

        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.alarm_list, null);
        mParent = (LinearLayout)view.findViewById(R.id.alarm_layout);
        mPopWindow = new PopupWindow(view, windowWidth, windowHeight);
        // A non-null background together with setFocusable lets the popup take focus and close on
        // touches outside it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setFocusable(true);
        mPopWindow.update();
        mPopWindow.showAsDropDown(anchor, xoffInDP, yoffInDP);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                if (mListener != null) {
                    mListener.onDismiss();
                }
            }
        });

        // The window is already on screen here, so a false result still leaves an empty popup
        // showing.
        if (null == mDevice) {
            return false;
        }

        // The result comes back asynchronously in onQueryAlarmTriggerMode; the list rows are added
        // only then.
        AlarmOutModule.instance().queryAlarmOutMode(mDevice);

        return true;
    }

    /**
     * dismiss窗口
     */
    public void dismiss() {
        // Does nothing when the window was never created or is already hidden.
        if (null != mPopWindow) {
            if (mPopWindow.isShowing()) {
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * Toggles one output: the state is read from the edited copy, the copy is reset from the
     * confirmed array, then entry i is flipped and the whole array is sent. For example, state 0
     * sends 1; any value other than 0 or 1 is sent unchanged. The icon is not changed here but in
     * onIOContril once the device answers.
     */
    private void checkBoxClick(ImageView imageView, int i) {
        // 点击图片后获取离线保存的状态
        mCurCheckBox = imageView;
        short state = mTempAlarmControls[i].state;
        // 从服务器拿到数据后克隆一份给状态保存
        for (int j = 0; j < mTempAlarmControls.length; j++) {
            // Resetting from the confirmed array drops any edit left by an earlier request, so
            // only entry i differs from the device's values.
            mTempAlarmControls[j] = CloneUtils.clone(mAlarmControls[j]);
        }
        // 记录状态，并调用服务器接口发送数据
        switch (state) {
            case 0:
                mTempAlarmControls[i].state = 1;
                break;
            case 1:
                mTempAlarmControls[i].state = 0;
                break;
            default:
                break;
        }
        AlarmOutModule.instance().ioControl(mDevice, mTempAlarmControls);
    }

    /**
     * Sets entry i of the trigger-mode copy to mode after resetting the copy from the confirmed
     * values; the row's buttons are already updated by the click listener, and
     * onSetAlarmTriggerMode rolls them back on failure.
     */
    private void checkBoxClick(int i, int mode) {
        // 从服务器拿到数据后克隆一份给状态保存
        for (int j = 0; j < mTempAlarmTriggerModes.length; j++) {
            mTempAlarmTriggerModes[j] = CloneUtils.clone(mAlarmTriggerModes[j]);
        }

        mCurTriggerPosition = i;
        mTempAlarmTriggerModes[i].mode = (short) mode;
        AlarmOutModule.instance().setAlarmTriggerMode(mDevice, mTempAlarmTriggerModes);
    }

    /**
     * 显示错误信息
     * @param notice
     * @param exit
     */
    private void showMyDialog(String notice, boolean exit) {
        // The dialog cannot be cancelled; its only button closes the popup.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.common_msg_title).setMessage(notice)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlarmPopWindow.this.dismiss();
                    }
                }).show();
    }

    // 查询开关量输出状态
    @Override
    public void onQueryStates(int result, ALARM_CONTROL[] alarmControls) {
        // Called for every answer, successful or not, before the result is handled.
        if (mListener != null) {
            mListener.onResult();
        }
        if (result == 0) {
            // An empty list closes the popup and shows a short notice instead of an empty list.
            if (alarmControls.length <= 0) {
                mPopWindow.dismiss();
                Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            } else {
                List<AlarmChannel> ls = new ArrayList<AlarmChannel>();
                this.mAlarmControls = alarmControls;
                this.mTempAlarmControls = new ALARM_CONTROL[this.mAlarmControls.length];
                for (int i = 0; i < this.mAlarmControls.length; i++) {
                    // Each edited entry is a clone, so changing it leaves the confirmed array
                    // untouched.
                    this.mTempAlarmControls[i] = CloneUtils.clone(this.mAlarmControls[i]);
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(this.mAlarmControls[i].index);
                    alarmChannel.setState(this.mAlarmControls[i].state);
                    ls.add(alarmChannel);
                }
                // The fresh channel numbers and states are stored per device, and the rows are
                // built from the stored list read back, so names come from those stored records;
                // row position i is used as the index into the control arrays.
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, ls, mContext.getString(R.string.remote_alarm_out));
                List<AlarmChannel> alarmChannels = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
                if (null != alarmChannels) {
                    for (int i = 0; i < alarmChannels.size(); i++) {
                        final int position = i;
                        // 界面上填充item
                        final RelativeLayout item = (RelativeLayout) View.inflate(mContext, R.layout.alarm_item, null);
                        // 给每个item设置状态选择器
                        ((TextView) item.findViewById(R.id.device_alarm_name)).setText(alarmChannels.get(i).getName());
                        ImageView cb = ((ImageView) item.findViewById(R.id.device_push_icon));
                        cb.setVisibility(View.VISIBLE);

                        // 监控界面的开关灯图标设置
                        if (alarmChannels.get(i).getState() == 1) {
                            // The tag records which drawable is shown so onIOContril can tell
                            // whether to switch the icon on or off.
                            cb.setTag(R.drawable.common_body_switchon_n);
                            cb.setImageResource(R.drawable.common_body_switchon_n);
                        } else {
                            cb.setTag(R.drawable.common_body_switchoff_n);
                            cb.setImageResource(R.drawable.common_body_switchoff_n);
                        }

                        // 图标被点击
                        cb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                checkBoxClick((ImageView) arg0, position);
                            }
                        });

                        // 添加每个item的点击事件
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                ImageView cb = ((ImageView) item.findViewById(R.id.device_push_icon));
                                checkBoxClick(cb, position);
                            }
                        });

                        if (null != mParent) {
                            mParent.addView(item);
                        }
                    }
                }
            }
        } else {
            // Shows the error text for code 20003 in a dialog whose button closes the popup.
            showMyDialog(ErrorHelper.getError(20003, mContext), true);
        }
    }

    @Override
    public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
        // For this result code the device is asked for plain output states instead; onResult is
        // not called here because onQueryStates calls it.
        if (result == -2147483569) {
            // 若不支持这种查询，则选择开关量输出状态查询
            AlarmOutModule.instance().queryStates(mDevice);
            return;
        }
        if (mListener != null) {
            mListener.onResult();
        }
        if (result == 0) {
            if (alarmTriggerModes.length <= 0) {
                mPopWindow.dismiss();
                Toast.makeText(mContext, R.string.remote_no_alarm_out, Toast.LENGTH_SHORT).show();
            } else {
                List<AlarmChannel> ls = new ArrayList<AlarmChannel>();
                this.mAlarmTriggerModes = alarmTriggerModes;
                // Clones fill the edited copy so mode changes do not alter the confirmed array
                // before the device accepts them.
                this.mTempAlarmTriggerModes = new TRIGGER_MODE_CONTROL[this.mAlarmTriggerModes.length];
                for (int i = 0; i < this.mAlarmTriggerModes.length; i++) {
                    this.mTempAlarmTriggerModes[i] = CloneUtils
                            .clone(this.mAlarmTriggerModes[i]);
                    AlarmChannel alarmChannel = new AlarmChannel();
                    alarmChannel.setNum(this.mAlarmTriggerModes[i].index);
                    alarmChannel.setState(this.mAlarmTriggerModes[i].mode);
                    ls.add(alarmChannel);
                }
                AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, ls, mContext.getString(R.string.remote_alarm_out));
                List<AlarmChannel> alarmChannels = AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId);
                if (null != alarmChannels) {
                    for (int i = 0; i < alarmChannels.size(); i++) {
                        // 界面上填充item
                        final int position = i;
                        // Unlike the state rows, these rows show the three mode buttons rather
                        // than the switch icon.
                        final View item = View.inflate(mContext, R.layout.alarm_item, null);
                        ((TextView) item.findViewById(R.id.device_alarm_name)).setText(alarmChannels.get(i).getName());
                        final TextView triggerAutoMode = (TextView) item.findViewById(R.id.device_alarm_trigger_auto);
                        final TextView triggerManualMode = (TextView) item.findViewById(R.id.device_alarm_trigger_manual);
                        final TextView triggerOffMode = (TextView) item.findViewById(R.id.device_alarm_trigger_off);
                        // 给每个item设置状态选择器
                        triggerAutoMode.setVisibility(View.VISIBLE);
                        triggerManualMode.setVisibility(View.VISIBLE);
                        triggerOffMode.setVisibility(View.VISIBLE);
                        // 监控界面的开关灯图标设置: 2 自动, 1 手动, 0 关闭
                        if (alarmChannels.get(i).getState()
                                == 2) {
                            // A stored state outside 0 to 2 leaves none of the three buttons
                            // selected.
                            triggerAutoMode.setSelected(true);
                            triggerManualMode.setSelected(false);
                            triggerOffMode.setSelected(false);
                        } else if (alarmChannels.get(i).getState()
                                == 1) {
                            triggerAutoMode.setSelected(false);
                            triggerManualMode.setSelected(true);
                            triggerOffMode.setSelected(false);
                        } else if (alarmChannels.get(i).getState()
                                == 0) {
                            triggerAutoMode.setSelected(false);
                            triggerManualMode.setSelected(false);
                            triggerOffMode.setSelected(true);
                        }

                        // 手动开启被点击
                        triggerManualMode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The selection changes at once, before the device replies;
                                // mCurTriggerItem remembers the row so a failed request can
                                // restore it.
                                triggerAutoMode.setSelected(false);
                                triggerManualMode.setSelected(true);
                                triggerOffMode.setSelected(false);
                                mCurTriggerItem = item;
                                checkBoxClick(position, 1);
                            }
                        });

                        // 手动关闭被点击
                        triggerOffMode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Same pattern as the manual button, sending mode 0.
                                triggerAutoMode.setSelected(false);
                                triggerManualMode.setSelected(false);
                                triggerOffMode.setSelected(true);
                                mCurTriggerItem = item;
                                checkBoxClick(position, 0);
                            }
                        });

                        // 自动开启被点击
                        triggerAutoMode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Same pattern, sending mode 2.
                                triggerAutoMode.setSelected(true);
                                triggerManualMode.setSelected(false);
                                triggerOffMode.setSelected(false);
                                mCurTriggerItem = item;
                                checkBoxClick(position, 2);
                            }
                        });

                        if (null != mParent) {
                            mParent.addView(item);
                        }
                    }
                }
            }
        } else {
            showMyDialog(ErrorHelper.getError(20003, mContext), true);
        }
    }

    @Override
    public void onIOContril(int result, ALARM_CONTROL[] ctrls) {
        // Answers that arrive after the popup has closed are ignored.
        if (null != mPopWindow) {
            if (mPopWindow.isShowing()) {
                if (result != 0) {
                    Toast.makeText(mContext, ErrorHelper.getError(20004, mContext),
                            Toast.LENGTH_SHORT).show();

                    // On failure the edited copy is reset to the confirmed values and the icon is
                    // left as it was.
                    for (int i = 0; i < mAlarmControls.length; i++) {
                        mTempAlarmControls[i] = CloneUtils.clone(mAlarmControls[i]);
                    }
                } else {
                    // Switches the icon of the last clicked row by its tag: a row tagged with the
                    // off drawable becomes on, and one tagged on becomes off.
                    switch ((Integer) mCurCheckBox.getTag()) {
                        case R.drawable.common_body_switchoff_n:
                            mCurCheckBox.setTag(R.drawable.common_body_switchon_n);
                            mCurCheckBox.setImageResource(R.drawable.common_body_switchon_n);
                            break;
                        case R.drawable.common_body_switchon_n:
                            mCurCheckBox.setTag(R.drawable.common_body_switchoff_n);
                            mCurCheckBox.setImageResource(R.drawable.common_body_switchoff_n);
                            break;
                        default:
                            break;
                    }

                    // The values just sent become the confirmed ones for the next click.
                    for (int i = 0; i < mTempAlarmControls.length; i++) {
                        mAlarmControls[i] = CloneUtils.clone(mTempAlarmControls[i]);
                    }
                }
            }
        }
    }

    /**
     * Selects the one button matching mode 2, 1 or 0; any other value clears all three.
     */
    private void showTriggerMode(View item, int mode) {
        ((TextView) item.findViewById(R.id.device_alarm_trigger_auto)).setSelected(mode == 2);
        ((TextView) item.findViewById(R.id.device_alarm_trigger_manual)).setSelected(mode == 1);
        ((TextView) item.findViewById(R.id.device_alarm_trigger_off)).setSelected(mode == 0);
    }

    @Override
    public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] alarmTriggerMode) {
        if (null != mPopWindow) {
            if (mPopWindow.isShowing()) {
                if (result != 0) {
                    Toast.makeText(mContext, ErrorHelper.getError(20004, mContext),
                            Toast.LENGTH_SHORT).show();

                    // On failure both arrays are rebuilt from the array the module passed back,
                    // and the last changed row is redrawn from its confirmed mode, undoing the
                    // early selection made in the click listener.
                    for (int i = 0; i < this.mAlarmTriggerModes.length; i++) {
                        this.mAlarmTriggerModes[i] = CloneUtils.clone(alarmTriggerMode[i]);
                        mTempAlarmTriggerModes[i] = CloneUtils.clone(alarmTriggerMode[i]);
                    }
                    if (null != mCurTriggerItem) {
                        showTriggerMode(mCurTriggerItem, this.mAlarmTriggerModes[mCurTriggerPosition].mode);
                    }
                } else {

                    // On success the sent modes become the confirmed values; the row already shows
                    // them from the click.
                    for (int i = 0; i < mTempAlarmTriggerModes.length; i++) {
                        this.mAlarmTriggerModes[i] = CloneUtils
                                .clone(mTempAlarmTriggerModes[i]);
                    }
                }
            }
        }
    }

}
