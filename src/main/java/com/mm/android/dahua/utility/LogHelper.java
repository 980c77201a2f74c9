/*
 * Every log call goes through the same static settings: the tag filter is checked first, then the
 * line is printed to logcat when printing is on, then save appends it to the file when saving is
 * on and a path is set. The settings are plain static fields that calls read without locking. Only
 * the file write in save is synchronized.
 */
package com.mm.android.dahua.utility;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logging helper: writes to logcat and, when asked, appends to a file under the save path. With the filter
 * on, only the tags in the filter list are logged.
 */
public class LogHelper {
    private static final String LOG_FILE = "log.txt";
    private static boolean mPrintLog = true;
    private static boolean mSaveLog = false;
    private static boolean mFilter = false;
    private static String mSavePath = null;
    private static ArrayList<String> mFilterTags = new ArrayList<String>();

    public static void setLogSavePath(String path) {
        mSavePath = path;
    }

    public static void setFilterTagList(ArrayList<String> tags) {
        // A null list becomes an empty one, so with the filter on every tag is dropped instead of
        // accept failing on null.
        mFilterTags = tags == null ? new ArrayList<String>() : tags;
    }

    public static void setLogMode(boolean print, boolean save, boolean filter) {
        mPrintLog = print;
        mSaveLog = save;
        mFilter = filter;
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!accept(tag)) {
            return;
        }
        if (mPrintLog) {
            Log.d(tag, msg, tr);
        }
        // The file gets only the message; the throwable goes to logcat alone.
        save("D", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (!accept(tag)) {
            return;
        }
        if (mPrintLog) {
            Log.i(tag, msg, tr);
        }
        save("I", tag, msg);
    }

    private static boolean accept(String tag) {
        // With the filter off every tag passes; with it on, a tag must equal one in the list.
        return !mFilter || mFilterTags.contains(tag);
    }

    /**
     * Synchronized on the class, so lines written from several threads are not interleaved in the
     * file.
     */
    private static synchronized void save(String level, String tag, String msg) {
        if (!mSaveLog || mSavePath == null) {
            return;
        }
        File dir = new File(mSavePath);
        // When the folder is missing and cannot be made, the line is silently dropped.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Append mode adds to the file, creating it if absent; the writer is opened and closed
        // again for every line.
        try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true)) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat and never thrown to the caller.
            Log.w("LogHelper", "log file not written", e);
        }
    }
}
