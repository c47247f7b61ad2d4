/*
 * Computes a file's md5 by streaming it in 8 KB chunks, so large files are never loaded whole; any
 * failure, including a missing or unreadable file, returns null instead of throwing.
 */
package com.zennotec.smartlock.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /** Lower-case hex md5 of the file, or null when it can't be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return ConvertUtils.bytesToHexString(md.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
