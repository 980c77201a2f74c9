/*
 * Lists devices from the local "devicechannel.db" database so the user can pick one for talk,
 * marks the device already in talk, and returns the choice to the caller. onCreate must run
 * InitData before InitUI, because the adapter is built over the list InitData fills. Each row
 * keeps its device id as the name view's hint, and the click handler reads it back from there. A
 * click on the current device only shows a toast; a click on any other device finishes with
 * RESULT_OK and the id under "talkId".
 */
package com.mm.android.direct.preview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTalkActivity extends BaseActivity {
    private SQLiteDatabase mDB = null;
    /**
     * Selects only rows whose type column is 0; InitData reads column 0 as the id and column 1 as
     * the name, so this column order must stay.
     */
    private static final String SQLBYTYPE = "select id,devicename from devices where type = 0";
    private static final String SQL = "select id,devicename from devices";
    private List<Map<String, Object>> mDeviceList = null;
    private myAdapter mAdapter;
    /**
     * Defaults to -1 when the launching intent carries no "talkId" extra.
     */
    private int mTalkDeviceId;//当前对讲的设备ID

    private class myAdapter extends ArrayAdapter<Object> {
        private LayoutInflater mInflater;
        private int mResouce;

        class ViewHolder {
            TextView deviceName;
            ImageView deviceIcon;
        }

        @Override
        public int getCount() {
            // Counts mDeviceList directly; it is the same list InitUI hands to the ArrayAdapter
            // superclass.
            return mDeviceList.size();
        }

        public myAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
            mInflater = LayoutInflater.from(context);
            mResouce = textViewResourceId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder = null;
            if (null == convertView) {
                viewholder = new ViewHolder();
                convertView = mInflater.inflate(mResouce, null);

                viewholder.deviceName = (TextView) convertView.findViewById(R.id.device_talk_desc);
                viewholder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_talk_icon);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            // Background, text colour and icon visibility are reset on every bind because
            // convertView may be a recycled row that showed another device.
            convertView.setBackgroundResource(R.drawable.list_item_parent);
            viewholder.deviceName.setTextColor(Color.rgb(0x5a, 0x5a, 0x5a));
            String id = mDeviceList.get(position).get("id").toString();
            String name = String.valueOf(mDeviceList.get(position).get("name"));

            viewholder.deviceName.setText(name);
            // The id is stored as the hint so the click handler can recover it from the view
            // alone.
            viewholder.deviceName.setHint(id);
            viewholder.deviceIcon.setVisibility(View.GONE);
            // Example: opened with talkId 3, only the row whose id is 3 shows the icon.
            if(mTalkDeviceId == Integer.parseInt(id)){
                viewholder.deviceIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_manager);
        InitData();
        InitUI();
    }

    private void InitUI() {
        ((ImageView) findViewById(R.id.title_left_image)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.preview_talk);
        mAdapter = new myAdapter(this, R.layout.device_talk_item, mDeviceList);
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.device_listview);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // Assumes the item layout's root is a RelativeLayout whose second child is the
                // text view holding the id hint; changing device_talk_item can break this cast.
                TextView textViewName = (TextView) ((RelativeLayout) view).getChildAt(1);

                // Example: with mTalkDeviceId 5, tapping the row hinted "5" only shows the toast
                // and the activity stays open, while tapping the row hinted "7" returns 7.
                int talkGrop = Integer.parseInt(textViewName.getHint().toString());
                if(talkGrop == mTalkDeviceId){
                    showToast(R.string.preview_talk_already_opend);
                    return;
                }
                intent.putExtra("talkId", talkGrop);
                setResult(RESULT_OK, intent);
                DeviceTalkActivity.this.finish();
            }
        });

    }

    private void InitData() {
        mTalkDeviceId = getIntent().getIntExtra("talkId", -1);
        // The database stays open for the activity's lifetime and is closed in onDestroy.
        mDB = this.openOrCreateDatabase("devicechannel.db", Context.MODE_PRIVATE, null);
        mDeviceList = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        cursor = mDB
                .rawQuery(
                        SQLBYTYPE,
                        null);

        // Each row becomes a map with the keys "id" (an Integer) and "name" (a String), which are
        // the keys getView reads.
        mDeviceList.clear();
        Map<String, Object> mMap = null;
        while (cursor.moveToNext()) {
            mMap = new HashMap<String, Object>();
            mMap.put("id", cursor.getInt(0));
            mMap.put("name", cursor.getString(1));
            mDeviceList.add(mMap);
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
            mDB = null;
        }
        super.onDestroy();
    }

}
