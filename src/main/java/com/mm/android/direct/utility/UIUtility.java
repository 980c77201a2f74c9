package com.mm.android.direct.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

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

	// door: members the door, push and c2dm files use

	/** The root view of the activity's content (where the host's title bar is found). */
	public static View getRootView(Activity activity) {
		return activity.getWindow().getDecorView().findViewById(android.R.id.content);
	}

	/** True when a name holds none of the characters that the stored records and file names can't take. */
	public static boolean stringFilter(String str) {
		return !Pattern.compile("[\\\\/:*?\"<>|'%&;]").matcher(str).find();
	}

	/** Deletes a file, or a folder with everything in it. True when nothing is left at path. */
	public static boolean DeleteFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return true;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					DeleteFolder(child.getPath());
				}
			}
		}
		return file.delete();
	}

	/** Makes the folder path (under parent when that is not null). True when it exists afterwards. */
	public static boolean createFilePath(String parent, String path) {
		File file = parent == null ? new File(path) : new File(parent, path);
		return file.isDirectory() || file.mkdirs();
	}

	/** Writes the bitmap to path as a JPEG, making its folder. True when written. */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
