/*
 * Helpers for path strings and the state of external storage.
 */
package com.belrelix.commonlibrary.commonutil;

import android.os.Environment;

/**
 * 文件相关
 */
public class FileUtils {

    /**
     * The part after the last '/', e.g. "/sdcard/a/123.jpg" gives "123.jpg".
     */
    public static String getFileName(String path) {
        // Without a '/', lastIndexOf gives -1, so the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED is the read-write mounted state; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Whether the SD card (external storage) is mounted and usable.
     */
    public static boolean checkSdState() {
        return isExternalStorageWritable();
    }
}
