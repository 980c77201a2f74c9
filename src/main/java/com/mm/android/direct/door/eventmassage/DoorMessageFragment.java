/*
 * Shows the stored door event messages in a list and lets the user mark them read, delete one or
 * clear all. It loads one list from DoorMessageManager and hands that same list object to
 * MessageAdapter. Later refreshes clear and refill that list in place, so the adapter sees new
 * rows without being replaced. While resumed it registers itself with DoorDataCenter as the
 * receive listener and reloads on each notice, and on pause it unregisters. Changes from the
 * dialogs or taps go to DoorMessageManager first and are then reread from it, so the screen shows
 * what the manager returns.
 */
package com.mm.android.direct.door.eventmassage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.DoorDataCenter;
import com.mm.android.direct.door.eventmassage.DoorMessageBean;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.util.List;

public class DoorMessageFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, C2DMReciveListenter{

    /**
     * The adapter holds this same object as its data, so it must be refilled in place rather than
     * reassigned, or the adapter keeps drawing the old list.
     */
    private List<DoorMessageBean> mMessageList;
    private MessageAdapter mAdapter;
    private ListView mMaggageListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is repeated in onResume because onPause clears it; this first call covers
        // the time before the first resume.
        DoorDataCenter.instance().setReciveListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.common_list, container, false);
        // Data is loaded before getViewElement because the adapter built there is given
        // mMessageList and would otherwise receive null.
        initData();
        getViewElement(content);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        DoorDataCenter.instance().setReciveListener(this);
        // Reloads on every resume so changes made while paused, when no listener was registered,
        // still appear.
        refreshList();
    }

    @Override
    public void onPause() {
        // Cleared before the fragment leaves the foreground so the data center stops calling back
        // into it while paused.
        DoorDataCenter.instance().setReciveListener(null);
        super.onPause();
    }
    
    private void initData() {
        mMessageList = DoorMessageManager.instance().getMassages(getActivity());
    }

    private void getViewElement(View content) {
        // The list layout's own title bar is hidden and the host activity's title view is reused
        // instead, with its right image turned into the clear-all button that onClick handles.
        content.findViewById(R.id.title_layout).setVisibility(View.GONE);

        View view = UIUtility.getRootView(getActivity()).findViewById(R.id.title);
        
        ImageView rightButtom = (ImageView) view.findViewById(R.id.title_right_image);
        rightButtom.setVisibility(View.VISIBLE);
        rightButtom.setBackgroundResource(R.drawable.title_btn_clearall);
        rightButtom.setOnClickListener(this);


        /** title zone */
        // hide the door tag and show the centered title
        view.findViewById(R.id.door_tag).setVisibility(View.GONE);
        view.findViewById(R.id.title_center).setVisibility(View.VISIBLE);

        mMaggageListView = (ListView) content.findViewById(R.id.list);
        mAdapter = new MessageAdapter(getActivity(), mMessageList);
        mMaggageListView.setAdapter(mAdapter);
        mMaggageListView.setOnItemClickListener(this);
        mMaggageListView.setOnItemLongClickListener(this);
    }
    
    private void onClearAllClick() {
        // A null or empty list skips the confirmation dialog and only shows a toast.
        if (mMessageList != null && mMessageList.size() != 0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        // Clears the stored messages first; refreshList then rereads the updated
                        // data into the shared list.
                        DoorMessageManager.instance().clearAllMessage(getActivity());
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .show();
        } else {
            showToast(R.string.push_no_data);
        }
    }
    
    private void refreshList() {
        // Cleared and refilled in place because the adapter holds this exact list, and
        // notifyDataSetChanged then redraws from it; this touches the adapter, which is why
        // onReceive posts the call to the UI thread.
        mMessageList.clear();
        mMessageList.addAll(DoorMessageManager.instance().getMassages(getActivity()));
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Binds each DoorMessageBean to a row, choosing icons by event type and read state, while
     * getCount follows the shared list's current size.
     */
    class MessageAdapter extends BaseAdapter {
        private List<DoorMessageBean> mData;
        private LayoutInflater mInflater;
        
        private final int EVENT_ICON_CALL = R.drawable.door_event_body_call_n;
        private final int EVENT_ICON_ALARM = R.drawable.door_event_body_arm_n;

        private final int STATUE_ICON_CALL = R.drawable.door_event_body_call_ok_n;
        private final int STATUE_ICON_CALL_NO = R.drawable.door_event_body_call_no_n;
        private final int STATUE_ICON_READ = R.drawable.door_event_body_news_ok_n;
        private final int STATUE_ICON_READ_NO = R.drawable.door_event_body_news_no_n;

        public MessageAdapter(Context context, List<DoorMessageBean> data) {
            mInflater = LayoutInflater.from(context);
            mData = data;
        }
        
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are inflated once and then recycled, and the ViewHolder stored as the tag saves
            // repeating the findViewById lookups for reused views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.door_massage_item, null);

                holder = new ViewHolder();
                holder.eventIcon = (ImageView) convertView.findViewById(R.id.event_icon);
                holder.statueIcon = (ImageView) convertView.findViewById(R.id.statue_icon);
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
                holder.eventType = (TextView) convertView.findViewById(R.id.event_type);
                holder.dateTime = (TextView) convertView.findViewById(R.id.time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoorMessageBean message = mData.get(position);
            // A "call" event gets the call icons and a fixed label, while any other type, a null
            // type included, falls to the alarm branch and shows mEventType itself as the label
            // text.
            if ("call".equals(message.mEventType)) {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_CALL);
                if (message.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_CALL_NO);
                }
                holder.eventType.setText(R.string.push_door_call);
            } else {
                holder.eventIcon.setBackgroundResource(EVENT_ICON_ALARM);
                if (message.mIsRead) {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ);
                } else {
                    holder.statueIcon.setBackgroundResource(STATUE_ICON_READ_NO);
                }
                holder.eventType.setText(message.mEventType);
            }
            holder.deviceName.setText(message.mDeviceName);
            holder.dateTime.setText(message.mDateTime);

            return convertView;
        }

        class ViewHolder {
            ImageView eventIcon;
            ImageView statueIcon;
            TextView deviceName;
            TextView eventType;
            TextView dateTime;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final DoorMessageBean target = mMessageList.get(position);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
            .setMessage(R.string.common_msg_del_confirm)
            .setCancelable(false)
            .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog,
                        int whichButton) {
                    // the item is captured when the dialog opens and deleted by its key when
                    // confirm is pressed.
                    DoorMessageManager.instance().deleteMessageByKey(
                            getActivity(), target.mMessageKey);
                    refreshList();
                }
            })
            .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            })
            .show();
        // Returning true consumes the long press, so onItemClick is not fired for the same touch.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DoorMessageBean message = mMessageList.get(position);
        // Call events have no read action; only other types can be marked read.
        if ("call".equals(message.mEventType)) {
            return;
        }

        // is not read
        if (!message.mIsRead) {
            // Already-read items do nothing; otherwise the flag is set on the in-memory bean,
            // persisted by key, and the list is then reloaded from the manager.
            message.mIsRead = true;
            DoorMessageManager.instance().readMessageByKey(
                    getActivity(), message.mMessageKey);
            refreshList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_right_image) {
            onClearAllClick();
        }
    }

    @Override
    public void onReceive() {
        if (!isVisible()) {
            // only refresh while this fragment is visible
            return;
        }
        // The adapter is null until onCreateView has run; the reload is posted to the UI thread
        // because refreshList updates the adapter and its list view.
        if (mAdapter != null) {
            // refresh
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

}
