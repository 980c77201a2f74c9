package com.mm.android.direct.localfile;

import android.content.Intent;

import com.mm.android.direct.door.localfile.DoorFilePlayBackActivity;
import com.mm.android.direct.playback.CutDownloadProgress;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The recordings kept on the phone: the .dav files under {@code <SD>/snapshot/<getFilePath()>video/}, each shown by
 * the thumbnail of the same name. A tap plays it (the door player in "door" mode); a cut still downloading shows its
 * progress; edit mode ticks and deletes.
 */
public abstract class BaseVideoFragment extends LocalFileGridFragment {

	public static final String MODE_DOOR = "door";

	/** Progress of the cuts downloading now, by base name. */
	private final Map<String, Integer> mProgress = new HashMap<String, Integer>();

	/** "door" plays with the door player; anything else with the CCTV player. */
	protected String getMode() {
		return "";
	}

	@Override
	String getFolder() {
		return getSnapshotFolder() + "video/";
	}

	@Override
	String getSuffix() {
		return ".dav";
	}

	@Override
	String getThumbnail(File file) {
		return thumbnailOf(file).getPath();
	}

	@Override
	String getLabel(File file) {
		Integer progress = mProgress.get(baseName(file));
		return progress == null ? null : progress + "%";
	}

	@Override
	void deleteFile(File file) {
		super.deleteFile(file);
		thumbnailOf(file).delete();
	}

	@Override
	void openFile(File file) {
		if (mProgress.containsKey(baseName(file))) {
			return;
		}
		Intent intent = new Intent();
		if (MODE_DOOR.equals(getMode())) {
			intent.setClass(getActivity(), DoorFilePlayBackActivity.class);
		} else {
			intent.setClass(getActivity(), FilePlayBackActivity.class);
			intent.putExtra("isAlarmbox", "alarmbox/".equals(getFilePath()));
		}
		intent.putExtra("fileName", file.getPath());
		intent.putExtra("name", baseName(file));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		CutDownloadProgress.setCutDownloadProgressListener(new CutDownloadProgress.ICutDownloadProgress() {
			@Override
			public void onCutDownloadProgress(final int progress, final String name) {
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progress >= 100) {
							mProgress.remove(name);
						} else {
							mProgress.put(name, progress);
						}
						reload();
					}
				});
			}
		});
	}

	@Override
	public void onPause() {
		CutDownloadProgress.clearCutDownloadProgressListener();
		mProgress.clear();
		super.onPause();
	}

	protected void onEditClick() {
		toggleEdit();
	}

	protected void onSelectAllClick() {
		toggleSelectAll();
	}

	protected void deleteSelectedFiles() {
		deleteSelected();
	}

	private static String baseName(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	private static File thumbnailOf(File file) {
		return new File(file.getParent(), baseName(file) + ".jpg");
	}
}
