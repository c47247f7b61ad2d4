/*
 * Stores byte arrays as files in an "ACache" folder under the app's cache directory, with each key
 * used as the file name. get builds the folder object and creates the folder if it is missing, put
 * replaces a key's file, and clear empties the folder.
 */
package com.belrelix.locklibrary.util.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file cache under the app's cache directory: one file per key.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, byte[] value) {
        // The key becomes the file name, so a key containing a path separator would point outside
        // the flat folder.
        try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        // listFiles returns null when the folder cannot be read, so clear then does nothing.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
