package com.mm.android.direct.utility;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The external storage that snapshots and recordings go to.
 */
public class SDCardUtil {
    /** Below this many free bytes a recording is not started. */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Free bytes on the external storage. */
    public static long SDCardLeft() {
        StatFs stat = new StatFs(getSDCardPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /** True when the storage has room for a recording. */
    public static boolean checkSDCard() {
        return SDCardLeft() >= MIN_FREE_BYTES;
    }

    public static boolean isSDCardUseable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** {recording file, its thumbnail} in dir, named by the current time; dir is created. */
    public static String[] createRecordPath(String dir) {
        new File(dir).mkdirs();
        String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return new String[] {dir + name + ".dav", dir + name + ".jpg"};
    }
}
