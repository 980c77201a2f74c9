/*
 * Binds event messages to list rows. The row count and getItem come from mMessages, while each
 * row's text, colours and icon come from mMessageBeans at the same position, so the two lists must
 * line up. Rows are recycled through a ViewHolder. Read messages are drawn grey with one icon and
 * unread ones black with another. The type text is a fixed string for "AlarmLocal" and otherwise
 * comes from StringUtility. The channel label is the device name joined with either the channel
 * name or a 1-based channel number.
 */
package com.mm.android.direct.alarm.eventmanager;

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
    private List<MessageBean> mMessageBeans;
    private List<Messages> mMessages;
    private String mDeviceName;
    private String mChannelName;
    private Context mContext;

    public EventAdapter(Context context, List<MessageBean> messageBeans, List<Messages> messages, String szDeviceName, String strChannelName) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mMessages = messages;
        this.mDeviceName = szDeviceName;
        this.mMessageBeans = messageBeans;
    }

    /**
     * Replaces the lists and device name in place. The method does not call notifyDataSetChanged,
     * so the caller has to do that for the list to redraw.
     */
    public void setAdapterData(List<MessageBean> messageBeans, List<Messages> messages, String szDeviceName, String strChannelName) {
        this.mMessages = messages;
        this.mDeviceName = szDeviceName;
        this.mMessageBeans = messageBeans;
    }

    /**
     * The count comes from mMessages, but getView indexes mMessageBeans. That list therefore needs
     * an entry for every position counted here.
     */
    public int getCount() {
        return this.mMessages.size();
    }

    public Object getItem(int position) {
        return this.mMessages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated against the parent with attachToRoot false, so the layout params apply and the
        // list view itself adds the row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.alarm_eventmessge_item, parent, false);
            holder.AlarmType = ((TextView) convertView.findViewById(R.id.alarm_item_type));
            holder.AlaramDeviceChannel = ((TextView) convertView.findViewById(R.id.alarm_item_device_channel));
            holder.AlarmTime = ((TextView) convertView.findViewById(R.id.alarm_item_time));
            holder.AlarmChecked = ((ImageView) convertView.findViewById(R.id.alarm_item_icon));
            holder.AlarmAlarm = ((ImageView) convertView.findViewById(R.id.alarm_item_alarm));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String alarmType = this.mMessageBeans.get(position).getmMessage().getAlarmType();
        String alarmTime = this.mMessageBeans.get(position).getmMessage().getAlarmTime();
        int channelNum = this.mMessageBeans.get(position).getmMessage().getChannelNum();
        boolean IsChecked = this.mMessageBeans.get(position).getmMessage().getChecked();
        this.mMessageBeans.get(position).getmMessage().isAlarmEnable();
        String channelName = this.mMessageBeans.get(position).getmChannelName();

        // A checked message counts as read and uses grey text (127,127,127) and the push_message_s
        // icon. An unchecked one uses black text and the push_newmessage_s icon.
        if (IsChecked) {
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

        // With the literal on the left, a null alarmType does not throw here and falls through to
        // StringUtility.
        if ("AlarmLocal".equals(alarmType)) {
            holder.AlarmType.setText(this.mContext.getResources().getString(R.string.push_type_alarmbox_invade));
        } else {
            holder.AlarmType.setText(StringUtility.getAlarmStringByType(this.mContext, alarmType));
        }

        // Without a channel name, fall back to the 1-based channel number
        if (channelName == null) {
            // For example, device "Box" with stored channel 2 and no name shows "Box_" plus the
            // remote_chn_num text plus "3".
            channelNum++;
            holder.AlaramDeviceChannel.setText(this.mDeviceName + "_" + this.mContext.getResources().getString(R.string.remote_chn_num) + channelNum);
        } else {
            holder.AlaramDeviceChannel.setText(this.mDeviceName + "_" + channelName);
        }

        holder.AlarmTime.setText(alarmTime);

        return convertView;
    }

    /**
     * Caches the row's five views so recycled rows skip findViewById. getView stores it in the
     * row's tag.
     */
    class ViewHolder {
        TextView AlaramDeviceChannel;
        TextView AlarmTime;
        TextView AlarmType;
        ImageView AlarmChecked;
        ImageView AlarmAlarm;

        ViewHolder()
        {
        }
    }
}
