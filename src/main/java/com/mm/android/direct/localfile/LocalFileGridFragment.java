package com.mm.android.direct.localfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The grid of the files kept on the phone under {@code <SD>/snapshot/<key>}: newest first, with an edit mode in which
 * files are ticked, all ticked at once and deleted. The subclass's bottom view (select all, delete) shows only in
 * edit mode; the subclass hears of the mode, of "all ticked" and of whether anything is ticked.
 */
public abstract class LocalFileGridFragment extends BaseFragment {

	private GridView mGridView;
	private TextView mEmptyView;
	private View mBottomView;
	private final List<File> mFiles = new ArrayList<File>();
	private final Set<String> mSelected = new HashSet<String>();
	private boolean mIsEdit;
	private FileAdapter mAdapter;

	/** The key under the snapshot folder ("" for the CCTV files, "door/", "alarmbox/"). */
	protected abstract String getFilePath();

	/** The bar shown at the bottom in edit mode. */
	protected abstract View initBottomView();

	/** Whether files may go to a cloud disk; no cloud disk is offered in this app. */
	protected abstract boolean getCloudDiskEnable();

	protected abstract void notifyEditMode(boolean isEdit);

	protected abstract void notifySeleteAll(boolean isSelectAll);

	protected abstract void notifyBottomMenuEnable(boolean enable);

	/** The folder whose files are listed. */
	abstract String getFolder();

	/** The ending of the listed files. */
	abstract String getSuffix();

	/** The picture shown for the file. */
	abstract String getThumbnail(File file);

	/** Opens the file (outside edit mode). */
	abstract void openFile(File file);

	/** The text shown over a file, or null. */
	String getLabel(File file) {
		return null;
	}

	/** Deletes the file and what belongs to it. */
	void deleteFile(File file) {
		file.delete();
	}

	String getSnapshotFolder() {
		return SDCardUtil.getSDCardPath() + "/snapshot/" + getFilePath();
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.playback_body_bg);

		FrameLayout content = new FrameLayout(getActivity());
		mGridView = new GridView(getActivity());
		mGridView.setNumColumns(3);
		int spacing = (int) (4 * getResources().getDisplayMetrics().density);
		mGridView.setHorizontalSpacing(spacing);
		mGridView.setVerticalSpacing(spacing);
		mGridView.setPadding(spacing, spacing, spacing, spacing);
		mAdapter = new FileAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mFiles.get(position);
				if (mIsEdit) {
					if (!mSelected.remove(file.getPath())) {
						mSelected.add(file.getPath());
					}
					notifySelection();
				} else {
					openFile(file);
				}
			}
		});
		content.addView(mGridView, new FrameLayout.LayoutParams(-1, -1));
		mEmptyView = new TextView(getActivity());
		mEmptyView.setText(R.string.localfile_no_file);
		mEmptyView.setTextColor(Color.WHITE);
		mEmptyView.setGravity(Gravity.CENTER);
		content.addView(mEmptyView, new FrameLayout.LayoutParams(-1, -1));
		root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));

		mBottomView = initBottomView();
		if (mBottomView != null) {
			mBottomView.setVisibility(View.GONE);
			root.addView(mBottomView, new LinearLayout.LayoutParams(-1, -2));
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		reload();
	}

	/** Lists the files again, keeping the ticks of the files still there. */
	void reload() {
		mFiles.clear();
		File[] files = new File(getFolder()).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(getSuffix());
			}
		});
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return b.getName().compareTo(a.getName());
				}
			});
			mFiles.addAll(Arrays.asList(files));
		}
		Set<String> kept = new HashSet<String>();
		for (File file : mFiles) {
			if (mSelected.contains(file.getPath())) {
				kept.add(file.getPath());
			}
		}
		mSelected.retainAll(kept);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mEmptyView.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		}
		if (mIsEdit) {
			notifySelection();
		}
	}

	/** Enters or leaves edit mode; leaving it drops the ticks. */
	void toggleEdit() {
		mIsEdit = !mIsEdit;
		mSelected.clear();
		if (mBottomView != null) {
			mBottomView.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
		}
		notifyEditMode(mIsEdit);
		notifySelection();
	}

	/** Ticks every file, or none when all were ticked. */
	void toggleSelectAll() {
		if (!mFiles.isEmpty() && mSelected.size() == mFiles.size()) {
			mSelected.clear();
		} else {
			for (File file : mFiles) {
				mSelected.add(file.getPath());
			}
		}
		notifySelection();
	}

	/** Asks, then deletes the ticked files. */
	void deleteSelected() {
		if (mSelected.isEmpty()) {
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.common_msg_title)
				.setMessage(R.string.common_msg_del_confirm)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (String path : mSelected) {
							deleteFile(new File(path));
						}
						mSelected.clear();
						reload();
						notifySelection();
					}
				}).setNegativeButton(R.string.common_cancel, null).show();
	}

	boolean isEditMode() {
		return mIsEdit;
	}

	void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void notifySelection() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		notifySeleteAll(!mFiles.isEmpty() && mSelected.size() == mFiles.size());
		notifyBottomMenuEnable(!mSelected.isEmpty());
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : (int) (100 * getResources().getDisplayMetrics().density);
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(getActivity());
				ImageView image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setBackgroundResource(R.drawable.livepreview_body_videobg_n);
				cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
				TextView label = new TextView(getActivity());
				label.setTextColor(Color.WHITE);
				label.setShadowLayer(2f, 1f, 1f, Color.BLACK);
				label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				cell.addView(label, new FrameLayout.LayoutParams(-1, -1));
				ImageView tick = new ImageView(getActivity());
				tick.setImageResource(R.drawable.cameralist_body_check_h);
				cell.addView(tick, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
			}
			cell.setLayoutParams(new GridView.LayoutParams(-1, size * 3 / 4));
			File file = mFiles.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			image.setImageBitmap(decode(getThumbnail(file)));
			TextView label = (TextView) cell.getChildAt(1);
			String text = getLabel(file);
			label.setText(text == null ? "" : text);
			cell.getChildAt(2).setVisibility(mIsEdit && mSelected.contains(file.getPath()) ? View.VISIBLE : View.GONE);
			return cell;
		}

		private Bitmap decode(String path) {
			if (path == null || !new File(path).exists()) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			return BitmapFactory.decodeFile(path, options);
		}
	}
}
