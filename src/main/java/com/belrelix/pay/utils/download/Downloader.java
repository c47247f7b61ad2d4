/*
 * Writes the response body of a single HTTP GET to a temporary .part file, and renames it onto the
 * target only after the whole body has been read, so this class never leaves a half-written file
 * at the target path. download runs on the caller's thread. stop may be called from another thread
 * and takes effect at the next chunk read.
 */
package com.belrelix.pay.utils.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a folder, on the calling (background) thread, reporting the sizes as it
 * goes; the file is named fileName, or the last segment of the url when fileName is null.
 */
public class Downloader {

    private final String url;
    private final File file;
    private final boolean cover;
    /**
     * Volatile, so a stop made on another thread is seen by the download loop.
     */
    private volatile boolean stopped;

    public Downloader(Context context, String url, File dir, String fileName, int threadCount, boolean cover) {
        this.url = url;
        this.file = new File(dir, fileName != null ? fileName : url.substring(url.lastIndexOf('/') + 1));
        this.cover = cover;
    }

    /**
     * Blocks until the file is written; the listener gets (total size, bytes so far).
     * Throws when the server answers with an error or the download is stopped.
     */
    public void download(DownloadListener listener) throws Exception {
        // An existing file is kept and nothing is fetched, unless cover is true.
        if (file.exists() && !cover) {
            return;
        }
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn.getResponseCode() / 100 != 2) {
            throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
        }
        int total = conn.getContentLength();
        // The partial download goes to the target path plus .part, e.g. a.pdf is written as
        // a.pdf.part until it is renamed.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int done = 0;
            for (int n; (n = in.read(buf)) != -1; ) {
                if (stopped) {
                    throw new Exception("stopped");
                }
                out.write(buf, 0, n);
                done += n;
                if (listener != null) {
                    // When the server sends no length, getContentLength gives -1, so the bytes
                    // read so far stand in for the total; e.g. 16384 bytes of unknown length
                    // report (16384, 16384).
                    listener.onDownloadSize(total > 0 ? total : done, done);
                }
            }
        }
        if (!part.renameTo(file)) {
            throw new Exception("cannot write " + file);
        }
    }

    public void stop() {
        stopped = true;
    }
}
