/*
 * Backs a ListView of alarm boxes loaded from DeviceManager, with two behaviours chosen by whether
 * an action listener was given. With a listener, tapping a row's top area expands or collapses an
 * edit/delete panel, with at most one row open at a time, and the panel buttons pass the row
 * position back to the listener. Without a listener, tapping opens AlarmActivity for that box.
 * Expansion state lives in mDataMap keyed by list position; refreshData fills it and getView reads
 * it, so refreshData must run before rows are drawn.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmBoxAdapter extends BaseAdapter {
    public interface AlarmboxActionListener {
        public void deleteAlarmbox(int pos);
        public void editAlarmbox(int pos);
    }

    /**
     * Position of the row most recently expanded, or -1 before any has been; it is used to close
     * that row when another one opens.
     */
    int mLastExpanPos=-1;
    Context mContext;
    ListView mListView;
    private LayoutInflater mInflater;
    ArrayList<AlarmBoxDevice> mAlarmBoxs;
    int mDrawableId;
    AlarmboxActionListener mListener;
    /**
     * Holds an expanded flag per list position, not per device. Entries survive refreshData, so
     * after a reload a position keeps its open state even if a different box now sits there.
     */
    HashMap<Integer, Boolean> mDataMap;

    public AlarmBoxAdapter(Context c, AlarmboxActionListener l,ListView lv) {
        mContext = c;
        mAlarmBoxs = new ArrayList<AlarmBoxDevice>();
        mInflater = LayoutInflater.from(c);
        mDrawableId = R.drawable.alarmboxmanager_bg;
        mListener = l;
        mListView = lv;
        mDataMap = new HashMap<Integer, Boolean>();
    }

    /**
     * Rebuilds the box list from DeviceManager, casting each entry to AlarmBoxDevice, and adds a
     * false entry only for positions that lack one. Example: with three boxes and a map of
     * {0:true}, the map becomes {0:true,1:false,2:false}; entries past the new count stay
     * untouched.
     */
    protected void refreshData() {
        mAlarmBoxs.clear();
        List<Device> ld = DeviceManager.instance().getAllDevice(2);
        if (ld != null) {
          int i=0;
            for (Device d : ld) {
                mAlarmBoxs.add((AlarmBoxDevice)d);
                if(!mDataMap.containsKey(i))
                  mDataMap.put(i, false);
                i++;
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return mAlarmBoxs.size();
    }

    public Object getItem(int pos) {
        return mAlarmBoxs.get(pos);
    }

    public long getItemId(int pos) {
        return 0;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        final View itemView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.alarmbox_item, null);
            viewHolder.alarmBoxImage = (ImageView) convertView.findViewById(R.id.alarmbox_icon);
            viewHolder.alarmBoxName = (TextView) convertView.findViewById(R.id.alarmbox_item_desc);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.alarmbox_arrow);
            viewHolder.top_content=convertView.findViewById(R.id.top_content);
            viewHolder.action_content=convertView.findViewById(R.id.action_content);
            viewHolder.editImage=convertView.findViewById(R.id.alarmbox_edit);
            viewHolder.delImage=convertView.findViewById(R.id.alarmbox_delete);
            
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        itemView = convertView;
        viewHolder.alarmBoxName.setText(mAlarmBoxs.get(pos).getDeviceName());
        viewHolder.alarmBoxImage.setImageResource(mDrawableId);
        // Unboxing a missing entry throws a NullPointerException, so every position must already
        // have a key in mDataMap, which refreshData provides for each position it loaded.
        if(mDataMap.get(pos))
        {
          viewHolder.action_content.setVisibility(View.VISIBLE);
          viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_up);
        }else
        {
          viewHolder.action_content.setVisibility(View.GONE);
          viewHolder.arrowImage.setImageResource(R.drawable.cameralist_body_fold_n);
        }
        
        itemView.getHeight();
        final ViewHolder viewHolder1 = viewHolder;
        viewHolder.top_content.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if(mListener!=null)
            {
              // The toggle reads visibility from the recycled view itself rather than from
              // mDataMap, so it follows what is currently on screen.
              if(viewHolder1.action_content.getVisibility()==View.GONE)
              {
                viewHolder1.action_content.setVisibility(View.VISIBLE);
                viewHolder1.arrowImage.setImageResource(R.drawable.cameralist_body_fold_up);
                // Marks the previously open row collapsed and asks the list to redraw. ListView
                // rebinds rows on a later layout pass, so by the time it does, mDataMap already
                // holds true for this position and only the old row closes.
                if(mLastExpanPos!=-1) {
                  mDataMap.put(mLastExpanPos, false);
                  notifyDataSetChanged();
                }
                mLastExpanPos=pos;
                mDataMap.put(pos, true);
                // scroll so the expanded actions are fully visible
                viewHolder1.action_content.post(new Runnable() {
                  @Override
                  public void run() {
                    // This runs after layout, so getBottom already includes the now-visible
                    // panel. Example: item bottom 900, list height 800 scrolls
                    // by 100 px over 50 ms.
                    if (itemView.getBottom() > mListView.getHeight()) {
                      mListView.smoothScrollBy(itemView.getBottom() - mListView.getHeight(), 50);

                    }

                  }
                });

              }else
              {
                // Collapsing leaves mLastExpanPos unchanged; only the map entry and the visible
                // panel are reset.
                viewHolder1.action_content.setVisibility(View.GONE);
                viewHolder1.arrowImage.setImageResource(R.drawable.cameralist_body_fold_n);
                mDataMap.put(pos, false);
              }
            }
            else
            {
                // Without a listener the row has no panel, so a tap navigates to the box's alarm
                // page instead.
                gotoAlarmboxPage(mAlarmBoxs.get(pos).getId());
            }
          }
        });
        
        // Panel buttons are wired only when a listener exists; otherwise the arrow is hidden
        // because the row never expands.
        if(mListener!=null)
        {
          viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              mListener.deleteAlarmbox(pos);
              // Collapses this position, which stays shown while the delete is confirmed or
              // cancelled, and after it holds the next box.
              mDataMap.put(pos, false);
            }
          });
          viewHolder.editImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              mListener.editAlarmbox(pos);
            }
          });
        }
        else
        {
            viewHolder.arrowImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The box id travels under AlarmBoxHelper.BOXID. FLAG_ACTIVITY_NEW_TASK lets the start succeed
     * when mContext is not an Activity, because Android requires that flag when starting from such
     * a context.
     */
    private void gotoAlarmboxPage(int boxId) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt(AlarmBoxHelper.BOXID, boxId);
        intent.putExtras(bundle);
        intent.setClass(mContext, AlarmActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView alarmBoxImage;
        TextView alarmBoxName;
        ImageView arrowImage;
        View top_content;
        View action_content;
        View editImage;
        View delImage;
    }

}
