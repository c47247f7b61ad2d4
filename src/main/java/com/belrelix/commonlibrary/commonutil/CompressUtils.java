/*
 * Reads only the photo's size first, picks a power-of-two sample size, decodes the reduced bitmap,
 * writes it as a JPEG into the app cache and passes that file to the callback. The callback runs
 * only on success; an unreadable file or a failed write ends without any report.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩: scales a photo down to at most MAX_SIDE pixels a side and writes it as a JPEG into
 * the cache folder, then hands the new file on.
 */
public class CompressUtils {

    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 80;

    public static void startCompressImage(Context context, String path, CompressInterface compressInterface) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: 4000x3000 tries 4000, then 2000,
        // then 1000, stops at 4 and decodes to about 1000x750. If the size read fails, both sizes
        // are -1 and the sample size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        // The name comes from the source file's name, so compressing another file with the same
        // name overwrites the earlier result.
        File out = new File(context.getCacheDir(), "compress_" + FileUtils.getFileName(path));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        bitmap.recycle();
        compressInterface.onSuccess(out);
    }
}
