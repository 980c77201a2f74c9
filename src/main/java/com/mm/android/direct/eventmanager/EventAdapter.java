/*
 * Feeds a list view of alarm event messages, one row per message showing its alarm type, a
 * device-and-channel label and its time, drawn grey once the message is checked. The row count
 * comes from the Messages list, while row contents come from the MessageBean list at the same
 * position, so the two lists must stay parallel. setAdapterData swaps in new lists without calling
 * notifyDataSetChanged, so triggering a redraw is left to the caller.
 */
package com.mm.android.direct.eventmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.StringUtility;
import com.mm.db.Messages;

import java.util.List;

public class EventAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    
    private List<Messages> mMessages;
    private String mDeviceName;
    private String mChannelName;
    private List<MessageBean> mMessageBeans;
    
    /**
     * Stores the caller's list references directly, so later changes to those lists show up on the
     * next redraw.
     */
    public EventAdapter(Context context, List<MessageBean> messageBeans, List<Messages> messages, String deviceName, String channelName) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mMessages = messages;
        mDeviceName = deviceName;
        mMessageBeans = messageBeans;
    }
    
    public void setAdapterData(List<MessageBean> messageBeans, List<Messages> messages, String deviceName, String channelName) {
        mMessages = messages;
        mDeviceName = deviceName;
        mMessageBeans = messageBeans;
    }
    
    @Override
    public int getCount() {
        // mMessageBeans must hold at least this many entries, because getView indexes it with the
        // same position.
        return mMessages.size();
    }
    
    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a message when the lists change.
        return position;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up child views only when no recycled row is offered; recycled rows
        // carry their ViewHolder in the view tag.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.alarm_eventmessge_item, parent, false);
            holder.AlarmType = (TextView)view.findViewById(R.id.alarm_item_type);
            holder.AlaramDeviceChannel = (TextView)view.findViewById(R.id.alarm_item_device_channel);
            holder.AlarmTime = (TextView)view.findViewById(R.id.alarm_item_time);
            holder.AlarmChecked = (ImageView)view.findViewById(R.id.alarm_item_icon);
            holder.AlarmAlarm = (ImageView)view.findViewById(R.id.alarm_item_alarm);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        String type = mMessageBeans.get(position).getmMessage().getAlarmType();
        String time = mMessageBeans.get(position).getmMessage().getAlarmTime();
        int cannelNum = mMessageBeans.get(position).getmMessage().getChannelNum();
        boolean checked = mMessageBeans.get(position).getmMessage().getChecked();
        mMessageBeans.get(position).getmMessage().isAlarmEnable();
        String channelName = mMessageBeans.get(position).getmChannelName();
        
        // Checked messages get grey (127, 127, 127) text and the read icon, unchecked ones black
        // text and the new-message icon. Both branches set every field because a recycled row
        // keeps the colours of its previous position.
        if (checked) {
            holder.AlarmChecked.setImageResource(R.drawable.push_message_s);
            holder.AlaramDeviceChannel.setTextColor(Color.rgb(127, 127, 127));
            holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
            holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
        } else {
            holder.AlarmChecked.setImageResource(R.drawable.push_newmessage_s);
            holder.AlaramDeviceChannel.setTextColor(Color.rgb(0, 0, 0));
            holder.AlarmTime.setTextColor(Color.rgb(0, 0, 0));
            holder.AlarmType.setTextColor(Color.rgb(0, 0, 0));
        } 
        // Local alarm-box events get a fixed intrusion label; every other type is mapped to text
        // by StringUtility.
        if ("AlarmLocal".equals(type)) {
            holder.AlarmType.setText(mContext.getResources().getString(R.string.push_type_alarmbox_invade));
        } else {
            String alarmType = StringUtility.getAlarmStringByType(mContext, type);
            holder.AlarmType.setText(alarmType);
        }

        // Without a channel name the label is the device name, an underscore, the channel string
        // resource and a 1-based number: channel 0 on device "NVR" becomes "NVR_" plus the label
        // plus "1".
        if (channelName == null) {
            holder.AlaramDeviceChannel.setText(mDeviceName + "_" + mContext.getResources().getString(R.string.remote_chn_num) + (cannelNum + 1));
        } else {
            holder.AlaramDeviceChannel.setText(mDeviceName + "_" + channelName);
        }
        holder.AlarmTime.setText(time);
        
        return view;
    }
    
    /**
     * Per-row cache of looked-up child views, kept in the row's tag so recycling skips
     * findViewById.
     */
    class ViewHolder {
        TextView AlarmType;
        TextView AlaramDeviceChannel;
        TextView AlarmTime;
        ImageView AlarmChecked;
        ImageView AlarmAlarm;
    }
}
