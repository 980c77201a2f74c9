package com.mm.android.direct.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Helpers of the screens. checkInit runs at the app's start and again in each screen before its views are built.
 */
public class UIUtility {
	/** The screen the app runs on (size and density), as of the last checkInit. */
	private static DisplayMetrics sMetrics;

	/** Reads the screen metrics of the context: the app's at start, then each screen's (it may have turned). */
	public static void checkInit(Context context) {
		sMetrics = context.getResources().getDisplayMetrics();
	}

	// widgets: sizes of the shared widgets
	/** Dips to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// playback: e-map editor state parked across a destroy, click guard, views, files
	/** The e-map being edited when the editor was destroyed: its row id (-1: not saved yet), name, picture file,
	 * icons ("chId,x,y::..."), and whether it was in edit mode. */
	public static int mId = -1;
	public static String mName;
	public static String mPathName;
	public static String mDesc;
	public static boolean mBEdit;

	/** Clicks closer together than this count as one. */
	private static final long DOUBLE_CLICK_TIME = 500;

	private static long sLastClickTime;

	/** True when the last click was less than half a second ago; every call counts as a click. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long last = sLastClickTime;
		sLastClickTime = now;
		return now - last >= 0 && now - last < DOUBLE_CLICK_TIME;
	}

	/** Enables or disables the view; a disabled one is shown faded. */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1f : 0.4f);
	}

	/** Sets the selected state of each view. */
	public static void setSelected(boolean selected, View... views) {
		for (View view : views) {
			view.setSelected(selected);
		}
	}

	/** The activity's whole window: the title the activity shows and a parent for popups. */
	public static View getRootView(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** A slow endless blink, to draw the eye to a button. */
	public static Animation changeAlpha() {
		AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
		animation.setDuration(800);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	/** Creates the folder path (under parent when parent is given); true when it exists afterwards. */
	public static boolean createFilePath(String parent, String path) {
		File dir = parent == null ? new File(path) : new File(parent, path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes the files directly inside the folder, keeping the folder. */
	public static void deleteFilesOfDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void DeleteFolder(String path) {
		deleteTree(new File(path));
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	/** Writes the bitmap as a JPEG file (its folder is created); false when it could not be written. */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the file is written or reported as not written already
				}
			}
		}
	}

	// door: name check of the door device screen
	/** True when a name holds none of the characters that the stored records and file names can't take. */
	public static boolean stringFilter(String str) {
		return !Pattern.compile("[\\\\/:*?\"<>|'%&;]").matcher(str).find();
	}
}
