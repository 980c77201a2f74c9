package com.mm.android.direct.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.widget.residemenu.ResideMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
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
		oemSettings(context);
	}

	// shell: the OEM settings (res/raw/oem_config.properties), the side menu's items, the version, the host's side
	// menu, and the screens' view helpers
	private static Properties sOemSettings;

	/**
	 * The OEM settings, read once from res/raw/oem_config.properties; the first read hands them to OEMConfig (before
	 * MyApplication's initPushConfig, which checkInit precedes). A key left out or empty keeps OEMConfig's default.
	 */
	private static Properties oemSettings(Context context) {
		if (sOemSettings == null) {
			Properties settings = new Properties();
			InputStream in = context.getResources().openRawResource(R.raw.oem_config);
			try {
				settings.load(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			OEMConfig oem = OEMConfig.instance();
			if (!settings.getProperty("apiKey", "").isEmpty()) {
				oem.setApiKey(settings.getProperty("apiKey"));
			}
			if (!settings.getProperty("sender_ID", "").isEmpty()) {
				oem.setSender_ID(settings.getProperty("sender_ID"));
			}
			if (!settings.getProperty("enableFlurry", "").isEmpty()) {
				oem.setEnableFlurry(settings.getProperty("enableFlurry"));
			}
			if (!settings.getProperty("flurryKey", "").isEmpty()) {
				oem.setFlurryKey(settings.getProperty("flurryKey"));
			}
			if (!settings.getProperty("enableVTO", "").isEmpty()) {
				oem.setEnableVTO(settings.getProperty("enableVTO"));
			}
			if (!settings.getProperty("isOSVersion", "").isEmpty()) {
				oem.setIsOSVersion(settings.getProperty("isOSVersion"));
			}
			sOemSettings = settings;
		}
		return sOemSettings;
	}

	/** The ids of the side menu's (and help list's) items this build offers, or null for all of them. */
	public static String[] getFunctionItems(Context context) {
		String items = oemSettings(context).getProperty("functionItems", "").trim();
		if (items.isEmpty()) {
			return null;
		}
		return items.split("\\s*,\\s*");
	}

	/** The edition of the build: "plus" (push settings offered) or "lite". */
	public static String getVersion(Context context) {
		return oemSettings(context).getProperty("version", "plus").trim();
	}

	/** Whether the storage has room for recordings and snapshots. */
	public static boolean checkSDCard() {
		return SDCardUtil.checkSDCard();
	}

	/** The root of the layout the activity set as its content. */
	public static View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A control that can't be used now: disabled and shown dimmed. */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1f : 0.5f);
	}

	public static void setSelected(boolean selected, View... views) {
		for (View view : views) {
			view.setSelected(selected);
		}
	}

	/** Shows a control dimmed (a button that waits for a choice); clearAnimation restores it. */
	public static Animation changeAlpha() {
		AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Opens the side menu of the screen that hosts the fragment: hands the host the click of its menu button
	 * (R.id.ivTitleBtnLeft), which the CCTV screen's onClick answers by opening its menu.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		Activity host = fragment.getActivity();
		if (host instanceof View.OnClickListener) {
			View menuButton = new View(host);
			menuButton.setId(R.id.ivTitleBtnLeft);
			((View.OnClickListener) host).onClick(menuButton);
		}
	}

	/** The side menu the fragment's host attached to its window (ResideMenu.attachToActivity puts it first), or null. */
	private static ResideMenu getLeftMainMenu(Fragment fragment) {
		Activity host = fragment.getActivity();
		if (host == null) {
			return null;
		}
		View first = ((ViewGroup) host.getWindow().getDecorView()).getChildAt(0);
		return first instanceof ResideMenu ? (ResideMenu) first : null;
	}

	/** Whether the host's side menu is open, as the host's getResideMenuState tells; false without a menu. */
	public static boolean getLeftMainMenuState(Fragment fragment) {
		ResideMenu menu = getLeftMainMenu(fragment);
		return menu != null && menu.isOpened();
	}

	/** Opens or closes the host's side menu, as the host's setResideMenuState does. */
	public static void setLeftMainMenuState(Fragment fragment, boolean open) {
		ResideMenu menu = getLeftMainMenu(fragment);
		if (menu == null) {
			return;
		}
		if (open) {
			menu.openMenu();
		} else {
			menu.closeMenu();
		}
	}

	// widgets: sizes of the shared widgets
	/** Dips to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// alarm, door: stringFilter; alarm: isFastClick; the tap guard isFastDoubleClick (shell, preview, alarm)
	/** Characters a name may not hold (quotes, slashes, shell and markup signs): they break the stored or sent text. */
	private static final Pattern NAME_FORBIDDEN = Pattern.compile("[\\\\/:*?\"'<>|&%#^~`$]");
	/** When the last tap that isFastClick or isFastDoubleClick let through happened (uptime, ms). */
	private static long sLastClickTime = -1000;

	/** True when the name holds none of the forbidden characters, so it may be saved. */
	public static boolean stringFilter(String str) {
		return str != null && !NAME_FORBIDDEN.matcher(str).find();
	}

	/** True for a tap within 500 ms of the last one let through: the caller drops it. */
	public static boolean isFastClick() {
		return isClickWithin(500);
	}

	/** True when the previous tap was less than half a second ago: the caller ignores this one. */
	public static boolean isFastDoubleClick() {
		return isClickWithin(500);
	}

	/** A tap in the same millisecond as the last one let through, or after the clock restarted, is a new tap. */
	private static synchronized boolean isClickWithin(long interval) {
		long now = SystemClock.uptimeMillis();
		long gap = now - sLastClickTime;
		if (gap > 0 && gap < interval) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}

	// playback: e-map editor state parked across a destroy, files
	/** The e-map being edited when the editor was destroyed: its row id (-1: not saved yet), name, picture file,
	 * icons ("chId,x,y::..."), and whether it was in edit mode. */
	public static int mId = -1;
	public static String mName;
	public static String mPathName;
	public static String mDesc;
	public static boolean mBEdit;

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
}
