/*
 * Backs a list of favourite groups in which each row shows a group's name, its channel count in
 * parentheses, and a play button that hands that group to a registered callback. Rows reuse their
 * views through a ViewHolder kept in the view's tag. The adapter keeps a reference to the caller's
 * list and reads it on every call.
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.db.Group;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Group> mGroups;

    public FavoriteListAdapter(Context context, List<Group> mGroups) {
        this.context = context;
        this.mGroups = mGroups;
        inflater = LayoutInflater.from(this.context);
    }

    private PlayGroupCallBack mCallBack;

    /**
     * May be set or replaced at any time; clicks check for null when they happen, so a tap with no
     * callback set does nothing.
     */
    public void setCallBack(PlayGroupCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface PlayGroupCallBack {
        public void onPlayGroup(Group group);
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the group.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.favorite_group_item, null);
            holder = new ViewHolder();
            holder.groupName = (TextView) convertView
                    .findViewById(R.id.group_name);
            holder.count = (TextView) convertView
                    .findViewById(R.id.group_play_text);
            holder.playBtn = convertView.findViewById(R.id.group_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.groupName.setText(mGroups.get(position).getGroupName());

        // A fresh listener is attached on every bind, replacing the one a recycled view had for
        // its earlier position, so each button plays the group its row now shows.
        holder.playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onPlayGroup(mGroups.get(position));
                }
            }
        });
        int size = mGroups.get(position).getChannelIds().size();
        // Example: a group with three channel ids shows "(3)".
        holder.count.setText("(" + size + ")");
        return convertView;
    }

    class ViewHolder {
        TextView groupName;
        TextView count;
        View playBtn;

    }
}
