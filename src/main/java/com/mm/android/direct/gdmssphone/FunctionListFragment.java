/*
 * Builds a side menu of app functions from the raw XML resource menu_listitems and turns menu
 * clicks into screen changes. parseDemosXml reads each item's id, image and title into a map,
 * keeping only ids that UIUtility.getFunctionItems allows. initData turns those maps into MenuItem
 * objects split into two groups, and ExplandListAdapter shows them in an ExpandableListView whose
 * groups stay expanded. A child click switches the content of the host CCTVMainActivity, or opens
 * LocalSettingActivity, and moves the row highlight. onCreate must set mActivity before
 * onCreateView runs, because parsing, toasts and navigation all read it.
 */
package com.mm.android.direct.gdmssphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.devicemanager.DeviceManagerFragment;
import com.mm.android.direct.emap.EMapGridtFragment;
import com.mm.android.direct.favorite.FavoriteListFragment;
import com.mm.android.direct.localfile.LocalFileFragment;
import com.mm.android.direct.localsetting.LocalSettingActivity;
import com.mm.android.direct.playback.PlayBackTabFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the HashMap keyed by Integer group index that initData builds.
 */
@SuppressLint("UseSparseArrays")
public class FunctionListFragment extends Fragment{
    private ExpandableListView mExpListView;
    private ExplandListAdapter exAdapter;
    
    private RelativeLayout mParentView;
    
    private Toast mToast;
    private Activity mActivity;
    /**
     * Raw parsed items as maps with the keys "id" (Integer), "image" (drawable resource id) and
     * "title" (resolved string), in XML order.
     */
    private List<Map<String, Object>> mDataList;
    private List<MenuItem> menuItemList;
    /**
     * String resource ids of the two group headers; only the size and order of this list matter,
     * because getGroupView never shows the text.
     */
    private List<Integer> mGroup;
    /**
     * Keyed by group index (0 or 1), not by the string ids in mGroup, so the adapter can look
     * children up by groupPosition directly.
     */
    private HashMap<Integer, List<MenuItem>> mChildren;
    
    /**
     * Reuses one Toast and only swaps its text, so quick repeated messages replace each other
     * instead of queuing; it does nothing once the activity is finishing.
     */
    private void showToast(final String message){
        if(mActivity.isFinishing()){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast==null) {
                    // The first toast is created long, but the following line makes every shown
                    // toast short anyway.
                    mToast = Toast.makeText(mActivity, message, Toast.LENGTH_LONG);
                }
                mToast.setText(message);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }
    
    /**
     * Shares the fragment's group list and children map rather than copying them, so the data must
     * be fully built by initData before the adapter is created.
     */
    class ExplandListAdapter extends BaseExpandableListAdapter{
        private Map<Integer, List<MenuItem>> mChildren;
        private List<Integer> mGroup;
        /**
         * -1 in both fields means no row is highlighted; onCreateView sets the first row right
         * after building the adapter.
         */
        private int groupSelectItem = -1;
        private int childSelectItem = -1;

        public ExplandListAdapter(List<Integer> group, Map<Integer, List<MenuItem>> children){
            mGroup = group;
            mChildren = children;
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Works because initData keys the map by the same 0-based index the list passes as
            // groupPosition.
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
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
        public int getGroupCount() {
            return mGroup.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        class ChildHolder{
            ImageView image;
            TextView title;
        }

        /**
         * Reuses convertView through the ChildHolder tag so findViewById runs only when a row is
         * first inflated. The background is set in both branches, because a recycled row would
         * otherwise keep the highlight of the row it last showed.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (null == convertView) {
                holder = new ChildHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.slidingmenu_menu_child_item, null);
                holder.title = (TextView)convertView.findViewById(R.id.menu_child_name);
                holder.image = (ImageView)convertView.findViewById(R.id.menu_child_icon);
                convertView.setTag(holder);
            }else {
                holder = (ChildHolder)convertView.getTag();
            }
            MenuItem mItem = (MenuItem) getChild(groupPosition, childPosition);
            holder.image.setImageResource(mItem.imageID);
            holder.title.setText(mItem.title);
            if (groupPosition == groupSelectItem && childPosition == childSelectItem) {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_h);
            } else {
                convertView.setBackgroundResource(R.drawable.menu_body_bg_n);
            }
            return convertView;
        }
        
        /**
         * Only stores the position; callers must notify the adapter afterwards so visible rows
         * redraw with the new background.
         */
        public void setSelectItem(int groupPosition, int childPosition) {
            groupSelectItem = groupPosition;
            childSelectItem = childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Group 0 gets an empty view with no header, and every later group gets a full-width
         * divider line in place of a title; convertView is never reused here.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (groupPosition == 0) {
                convertView = new View(mActivity);
            } else {
                convertView = new View(mActivity);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                convertView.setBackgroundResource(R.drawable.menu_body_divideline_n);
            }
            return convertView;
        }
    }
    
    /**
     * id comes from the XML and decides both the group (below 8, or exactly 8) and the action run
     * on click.
     */
    class MenuItem {
        public int id;
        public int imageID;
        public String title;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because parseDemosXml, showToast and every navigation method use this field
        // instead of calling getActivity again.
        mActivity = getActivity();
        UIUtility.checkInit(mActivity);
    }
    
    /**
     * Groups items by id, not by XML position. For example, parsed ids 1, 3 and 8 give group 0 =
     * [1, 3] and group 1 = [8]. An id of 9 or more matches neither branch and is silently dropped.
     * The casts and toString assume every map has all three keys.
     */
    private void initData() {
        menuItemList = new ArrayList<MenuItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            MenuItem mItem = new MenuItem();
            mItem.id = (Integer)mDataList.get(i).get("id");
            mItem.imageID = (Integer)mDataList.get(i).get("image");
            mItem.title = mDataList.get(i).get("title").toString();
            menuItemList.add(mItem);
        }
        
        mGroup = new ArrayList<Integer>();
        mGroup.add(R.string.fun_commonly_used);
        mGroup.add(R.string.fun_more);
        
        mChildren = new HashMap<Integer, List<MenuItem>>();
        for (int i = 0; i < mGroup.size(); i++) {
            List<MenuItem> items = new ArrayList<FunctionListFragment.MenuItem>();
            for (int j = 0; j < menuItemList.size(); j++) {
                if (menuItemList.get(j).id < 8 && i == 0) {
                    items.add(menuItemList.get(j));
                } else if (menuItemList.get(j).id == 8 && i == 1) {
                    items.add(menuItemList.get(j));
                }
            }
            mChildren.put(i, items);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Parsing and initData must finish before the adapter is built, because the adapter only
        // keeps references to mGroup and mChildren.
        View view = inflater.inflate(R.layout.main, container, false);
        mDataList = parseDemosXml();
        initData();
        mParentView = (RelativeLayout) view.findViewById(R.id.main_view);
        mExpListView = (ExpandableListView) view.findViewById(R.id.mainmenu_leftmenu);
        exAdapter = new ExplandListAdapter(mGroup, mChildren);
        // Highlights the first row of the first group when the menu is first shown.
        exAdapter.setSelectItem(0, 0);
        mExpListView.setAdapter(exAdapter);
        
        mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                    int childPosition, long id) {
                // The action is chosen by the item's id, not by its row position, so filtering
                // items out of the XML does not shift which screen each row opens.
                int mId = ((MenuItem)exAdapter.getChild(groupPosition, childPosition)).id;
                // Stays true except when goPlaybackFragment fails, so the highlight does not move
                // to a screen that never opened.
                boolean needResetSelect = true;
                switch (groupPosition) {
                case 0:
                    switch (mId) {
                    case 1:
                        // go to preview fragment
                        goPreviewFragment();
                        break;

                    case 2:
                        // go to playback fragment
                        needResetSelect = goPlaybackFragment();
                        break;

                    case 3:
                        // go to device manager fragment
                        goDeviceManagerFragment();
                        break;

                    case 4:
                        // go to localfile fragment
                        goLocalFileFragment();
                        break;

                    case 5:
                        // go to emap fragment
                        goEmapFragment();
                        break;

                    case 6:
                        // go to favorite fragment
                        goFavoriteFragment();
                        break;
                        
                    case 7:
                        // go to push fragment
                        goPushConfigFragment();
                        break;
                    }
                    break;

                case 1:
                    switch (mId) {
                    case 8:
                        // go to more fragment
                        goMoreFragment();
                        break;

                    default:
                        break;
                    }
                    break;
                }
                if (needResetSelect) {
                    exAdapter.setSelectItem(groupPosition, childPosition);
                    // Invalidating makes the list rebind every visible row, which reapplies the
                    // selected and normal backgrounds.
                    exAdapter.notifyDataSetInvalidated();
                }
                // Returning false leaves the click unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
        
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Consuming every group click stops the user from collapsing a group; together
                // with the loop below, both groups always stay open.
                return true;
            }
        });
        
        for (int i = 0; i < mGroup.size(); i++) {
            mExpListView.expandGroup(i);
        }
        
        ImageView homeBtn = (ImageView) view.findViewById(R.id.home_icon);
        homeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getActivity().finish();
                // Requests garbage collection right after the host activity is asked to finish.
                System.gc();
            }
        });
        return view;
    }
    
    /**
     * Uses android.sax listeners. The id, image and title listeners write into one shared
     * currentItem, and the item end listener copies it into the result. Because currentItem is
     * never cleared, an item that lacks a tag inherits the previous item's value for it.
     */
    private List<Map<String, Object>> parseDemosXml() {
        final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        final Map<String, Object> currentItem = new HashMap<String, Object>();

        // A null result means no filtering, and every parsed item is kept.
        final String[] functionItems = UIUtility.getFunctionItems(mActivity.getApplicationContext());

        final RootElement root = new RootElement("items");
        Element itemE = root.getChild("item");
        itemE.setEndElementListener(new EndElementListener(){
            public void end() {
                if (functionItems == null) {
                    items.add(new HashMap<String, Object>(currentItem));
                } else {
                    boolean flag = false;
                    for (int i = 0; i < functionItems.length; i++) {
                        // Compares against the parsed Integer's text, so an XML id of "03" matches
                        // an allowed entry of "3" but not one of "03". An item with no id seen so
                        // far throws here.
                        if (functionItems[i].equals(currentItem.get("id").toString())) {
                            flag = true;
                            break;
                        }
                    }

                    if (flag) {
                        items.add(new HashMap<String, Object>(currentItem));
                    }
                }
            }
        });
        
        Element imageE = itemE.getChild("image");
        imageE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // getIdentifier is called with no type, so the XML text must carry the type itself
                // (for example "drawable/name"). An unknown name gives 0.
                int res = FunctionListFragment.this.getResources().getIdentifier(body, null,
                        mActivity.getPackageName());
                currentItem.put("image", res);
            }
        });
        
        Element titleE = itemE.getChild("title");
        titleE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                int titleId = FunctionListFragment.this.getResources().getIdentifier(body, null,
                        mActivity.getPackageName());
                // If the title name does not resolve, titleId is 0 and getString throws.
                String titleBody = getString(titleId);
                currentItem.put("title", titleBody);
            }
        });

        Element idE = itemE.getChild("id");
        idE.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentItem.put("id", Integer.parseInt(body));
            }
        });

        InputStream in = null;
        try {
            in = this.getResources().openRawResource(R.raw.menu_listitems);
            // Any parse or resource failure is rethrown unchecked, which aborts onCreateView.
            Xml.parse(in,Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return items;
    }
    
    /**
     * Like the other go methods, this does nothing when the fragment has no activity or the host
     * is not a CCTVMainActivity, because only that class offers switchContent.
     */
    private void goPreviewFragment() {
        if (null == mActivity) {
            return;
        }
        LivePreviewFragment mPreviewFrag = new LivePreviewFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mPreviewFrag);
        }
    }
    
    private void goDeviceManagerFragment() {
        if (null == mActivity) {
            return;
        }
        DeviceManagerFragment mDeviceManagerFrag = new DeviceManagerFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mDeviceManagerFrag);
        }
    }
    
    /**
     * Returns whether the switch should count as a selection. It returns false when there is no
     * activity or the SD card check fails; in the SD case it also shows a toast, and the click
     * handler then keeps the old highlight.
     */
    private boolean goPlaybackFragment() {
        if (null == mActivity) {
            return false;
        }
        if (!UIUtility.checkSDCard()) {
            showToast(getString(R.string.common_msg_sdcard_full));
            return false;
        }
        PlayBackTabFragment mPlayBackTabFrag = new PlayBackTabFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mPlayBackTabFrag);
        }
        return true;
    }
    
    private void goFavoriteFragment() {
        if (null == mActivity) {
            return;
        }
        FavoriteListFragment mFavoriteListFrag = new FavoriteListFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mFavoriteListFrag);
        }
    }
    
    private void goLocalFileFragment() {
        if (null == mActivity) {
            return;
        }
        LocalFileFragment mLocalFileFrag = new LocalFileFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mLocalFileFrag);
        }
    }
    
    private void goPushConfigFragment() {
        if(null == mActivity){
            return;
        }
        PushFragment mPushFragment = new PushFragment();
        if(mActivity instanceof CCTVMainActivity){
            ((CCTVMainActivity)mActivity).switchContent(mPushFragment);
        }
    }
    
    private void goPushMessageFragment() {
        if(null == mActivity){
            return;
        }
        PushFragment mPushFragment = new PushFragment();
        if(mActivity instanceof CCTVMainActivity){
            ((CCTVMainActivity)mActivity).switchContent(mPushFragment);
        }
    }
    
    private void goEmapFragment() {
        if (null == mActivity) {
            return;
        }
        EMapGridtFragment mEMapGridFrag = new EMapGridtFragment();
        if (mActivity instanceof CCTVMainActivity) {
            ((CCTVMainActivity) mActivity).switchContent(mEMapGridFrag);
        }
    }
    
    /**
     * Starts a separate activity instead of swapping content, so the host's current fragment stays
     * in place underneath.
     */
    private void goMoreFragment() {
        Intent intent = new Intent();
        intent.setClass(FunctionListFragment.this.getActivity(), LocalSettingActivity.class);
        startActivityForResult(intent, 0);
    }
    
    /**
     * Clearing and reapplying the same background drawable forces the parent view to redraw it.
     */
    public void refresh(){
        Drawable bg = mParentView.getBackground();
        mParentView.setBackgroundDrawable(null);
        mParentView.setBackgroundDrawable(bg);
    }

    /**
     * Lets the host move the highlight from outside, for example after it changed content by
     * another route; the positions are group and child indices as in the adapter.
     */
    public void setSelectedMenu(int groupPosition, int childPosition) {
        exAdapter.setSelectItem(groupPosition, childPosition);
        exAdapter.notifyDataSetInvalidated();
    }
}
