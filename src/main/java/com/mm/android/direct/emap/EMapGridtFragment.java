/*
 * Shows a grid of e-map thumbnails whose rows come from the emap table in the local
 * devicechannel.db database. onCreateView runs InitData, which opens the database, sets decode
 * options, computes the cell size and loads the rows. It then builds the grid and scales a
 * placeholder to that cell size. getEmapData reloads mEMapList under the list's own lock and
 * starts a thread that decodes each map file. That thread attaches each decoded bitmap and posts
 * an adapter refresh to mHandler. Tapping a cell or the add button opens EMapManagerActivity for a
 * result, and an OK result reloads the list. A long press deletes the file, the row and the entry.
 * onDestroy closes the database and recycles every bitmap.
 */
package com.mm.android.direct.emap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EMapGridtFragment extends BaseFragment {

    /**
     * Request code passed to startActivityForResult in openEmap and matched in onActivityResult.
     */
    private static final int OPENEMAP = 101;

    private SQLiteDatabase mDataBase;
    /**
     * Shared by the UI thread and the decoding thread and used as their lock; the adapter indexes
     * it directly by grid position.
     */
    private List<EMap> mEMapList = new ArrayList<EMap>();
    private BitmapFactory.Options mOptions;
    private ImageAdapter mAdapter;
    private Handler mHandler = new Handler();
    /**
     * Placeholder shown in cells whose thumbnail has not been decoded yet, scaled to the same cell
     * size.
     */
    private Bitmap mTempBitmap;
    private GridView mGridView;
    /**
     * Cell width and height in pixels, set by getImageSize and used for both the placeholder and
     * each thumbnail.
     */
    private int mWidth;
    private int mHeight;
    private boolean mIsPortrait;
    private ImageView mImageView;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emap_grid_list, container, false);
        InitData();
        InitUI(view);
        // Runs after InitData, because the placeholder is scaled to mWidth and mHeight, which
        // getImageSize computes there.
        getTempBitmap();
        return view;
    }

    @Override
    public void onDestroy() {
        clear();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The size is recomputed first, since setGridNum picks the column count from the
        // mIsPortrait value set here.
        getImageSize();
        setGridNum();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result reloads the list; any other result leaves the grid as it was.
        if (requestCode == OPENEMAP && resultCode == Activity.RESULT_OK) {
            getEmapData();
            mAdapter.notifyDataSetChanged();

            if (mEMapList.isEmpty()) {
                mImageView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            }

        }
    }

    private void getTempBitmap() {
        mTempBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.splash_width);
        mTempBitmap = Bitmap.createScaledBitmap(mTempBitmap, mWidth, mHeight,
                false);
    }

    private void createBitmaps() {
        List<EMap> emaps;
        // Decoding works on a snapshot so the slow file reads happen without holding the lock,
        // letting the UI thread reload or delete entries meanwhile.
        synchronized (mEMapList) {
            emaps = new ArrayList<EMap>(mEMapList);
        }
        if (emaps.isEmpty()) {
            return;
        }

        int i, length = emaps.size();
        for (i = 0; i < length; i++) {

            Bitmap tmp = BitmapFactory.decodeFile(emaps.get(i).path,
                    mOptions);
            if (tmp != null) {
                tmp = Bitmap.createScaledBitmap(tmp, mWidth, mHeight, false);
                synchronized (mEMapList) {
                    // The list may have been reloaded or an entry deleted during decoding, so the
                    // bitmap is attached only if this same entry is still listed and has none;
                    // otherwise the scaled copy is recycled.
                    if (mEMapList.contains(emaps.get(i)) && emaps.get(i).bitmap == null) {
                        emaps.get(i).bitmap = tmp;
                    } else {
                        tmp.recycle();
                    }
                }
                // A refresh is posted for each decoded file, so the adapter is told of the change
                // on the handler's thread rather than the decoding thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }

        }
    }

    private void InitData() {
        if (mDataBase == null || !mDataBase.isOpen()) {
            mDataBase = mActivity.openOrCreateDatabase("devicechannel.db", 0, null);
        }

        mOptions = new BitmapFactory.Options();
        // Subsampling shrinks each map while decoding, which cuts memory before the bitmap is
        // scaled to the cell size.
        mOptions.inSampleSize = 3;

        getImageSize();
        getEmapData();

    }

    private void getEmapData() {
        // The old thumbnails are recycled before their entries are dropped, so their pixel memory
        // is freed at once.
        synchronized (mEMapList) {
            for (EMap emap : mEMapList) {
                if (emap.bitmap != null) {
                    emap.bitmap.recycle();
                    emap.bitmap = null;
                }
            }

            mEMapList.clear();

            // The cursor indexes 0 to 3 below follow the column order of this select.
            Cursor cursor = mDataBase.rawQuery(
                    "select id,name,path,desc from emap", null);
            while (cursor.moveToNext()) {
                EMap emap = new EMap();
                emap.id = cursor.getInt(0);
                emap.name = cursor.getString(1);
                emap.path = cursor.getString(2);
                emap.desc = cursor.getString(3);

                mEMapList.add(emap);
            }
            cursor.close();
        }

        // Thumbnails are decoded off the UI thread
        final Thread thread = new Thread() {
            @Override
            public void run() {
                createBitmaps();
            }
        };

        thread.start();


    }

    /**
     * Derives the orientation and the cell size from the display; equal width and height counts as
     * portrait. For example, a 720-wide portrait display gives 720 - 48 = 672, so cells are 336
     * wide and 316 high. A 1280-wide landscape display gives 1232 / 3 = 410 (truncated), so cells
     * are 410 wide and 390 high.
     */
    private void getImageSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        if (width <= height) {
            mIsPortrait = true;
        } else {
            mIsPortrait = false;
        }

        if (mIsPortrait) {
            width = width - 16 * 3;
            mWidth = width / 2;
            mHeight = mWidth - 20;

        } else {
            width = width - 16 * 3;
            mWidth = width / 3;
            mHeight = mWidth - 20;

        }
    }

    /**
     * The column counts match the divisors of 2 and 3 used in getImageSize, so the cells fit the
     * computed sizes.
     */
    private void setGridNum() {
        if (mIsPortrait) {
            mGridView.setNumColumns(2);
        } else {
            mGridView.setNumColumns(3);
        }
    }

    private void InitUI(View view) {

        ImageView imageView = (ImageView) view
                .findViewById(R.id.title_left_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	UIUtility.showLeftMainMenu(EMapGridtFragment.this);
            	
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.title_center);
        textView.setText(R.string.fun_E_MAP);

        imageView = (ImageView) view.findViewById(R.id.title_right_image);
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.title_add_btn);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEmap(null);
            }
        });

        mGridView = (GridView) view.findViewById(R.id.emap_grid);
        mAdapter = new ImageAdapter(mActivity, R.layout.emap_grid_item);
        mGridView.setAdapter(mAdapter);
        setGridNum();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position indexes mEMapList directly; getItem returns only the position.
                openEmap(mEMapList.get(position));
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                showDeleteDialog(position);
                return true;
            }

        });

        // Here the grid is hidden only when the list is empty at creation; onActivityResult and
        // the delete handler update the visibility later.
        mImageView = (ImageView) view.findViewById(R.id.photo_grid_background);
        if (mEMapList.isEmpty()) {
            mImageView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
        }
    }

    private void showDeleteDialog(final int position) {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.common_msg_title)
                .setMessage(R.string.common_msg_del_confirm)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The id is read before the entry is removed, because the database
                                // delete below needs it.
                                int id = mEMapList.get(position).id;
                                File file = new File(mEMapList.get(position).path);
                                if (file.exists()) {
                                    file.delete();
                                }

                                synchronized (mEMapList) {
                                    if (mEMapList.get(position).bitmap != null) {
                                        mEMapList.get(position).bitmap.recycle();
                                        mEMapList.get(position).bitmap = null;
                                    }

                                    mEMapList.remove(position);
                                }

                                // The row is deleted by id, after the entry has left the list, so
                                // the refresh below shows one cell fewer.
                                mDataBase.delete("emap", "id = ?",
                                        new String[] { String.valueOf(id) });
                                mAdapter.notifyDataSetChanged();

                                if (mEMapList.isEmpty()) {
                                    mImageView.setVisibility(View.VISIBLE);
                                    mGridView.setVisibility(View.GONE);
                                }

                            }
                        })
                .setNegativeButton(R.string.common_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    private void clear() {
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
            mDataBase = null;

        }

        for (EMap emap : mEMapList) {
            if (emap.bitmap != null) {
                emap.bitmap.recycle();
                emap.bitmap = null;
            }
        }

        if (mTempBitmap != null) {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    private void openEmap(EMap emap) {
        Intent intent = new Intent();
        intent.setClass(mActivity, EMapManagerActivity.class);
        // Defaults to adding a new map; it is switched to false when an existing entry is passed
        // in to be edited.
        intent.putExtra("add", true);

        if (emap != null) {
            intent.putExtra("id", emap.id);
            intent.putExtra("name", emap.name);
            intent.putExtra("path", emap.path);
            intent.putExtra("desc", emap.desc);
            intent.putExtra("add", false);
        }

        this.startActivityForResult(intent, OPENEMAP);

        // The zoom transition is set right after the activity is started, so it applies to that
        // launch.
        mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mRes = 0;

        public ImageAdapter(Context context, int res) {
            mInflater = LayoutInflater.from(context);
            mRes = res;
        }

        @Override
        public int getCount() {
            return mEMapList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the EMap; callers read mEMapList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(mRes, null);
                holder = new ViewHolder();
                holder.id = (TextView) convertView
                        .findViewById(R.id.emap_item_id);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.emap_item_image);
                holder.text = (TextView) convertView
                        .findViewById(R.id.emap_item_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Until its thumbnail is decoded, or after it is recycled, a cell shows the shared
            // placeholder.
            if (mEMapList.get(position).bitmap == null) {
                holder.image.setImageBitmap(mTempBitmap);
            } else {
                holder.image.setImageBitmap(mEMapList.get(position).bitmap);
            }
            holder.text.setText(mEMapList.get(position).name);
            holder.id.setText(mEMapList.get(position).desc);
            // The id view shows the description as its text and carries the row id as its hint.
            holder.id.setHint(String.valueOf(mEMapList.get(position).id));
            return convertView;
        }

        class ViewHolder {
            TextView id;
            TextView text;
            ImageView image;
        }

    }

    /**
     * One row of the emap table plus its decoded thumbnail; bitmap is null until the decoding
     * thread sets it and again after it is recycled.
     */
    class EMap {
        public int id;
        public String name;
        public String path;
        public String desc;
        public Bitmap bitmap;

    }

    @Override
    public void handleMessage(Message msg) {

    }
}
