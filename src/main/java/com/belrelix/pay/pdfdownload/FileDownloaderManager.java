/*
 * Downloads a file from a URL into a local directory through the xUtils HttpUtils.download call.
 * It relays the start, progress, success and failure events to a single registered
 * PdfDownloadingListener. Callers get the shared instance, set the listener, then call
 * downloadPdf. The file name comes from the part of the URL after its last slash.
 */
package com.belrelix.pay.pdfdownload;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class FileDownloaderManager {

    /**
     * Created lazily on the first getInstance call and then reused, so every caller shares one
     * listener slot.
     */
    public static FileDownloaderManager instance = null;

    /**
     * Each callback reads this field when it fires. A listener set after a download starts
     * therefore receives that download's remaining events, and null silently drops them.
     */
    private PdfDownloadingListener pdfDownloadingListener;

    private FileDownloaderManager() {

    }

    public static FileDownloaderManager getInstance() {
        if (instance == null){
            instance = new FileDownloaderManager();
        }
        return instance;
    }


    public void downloadPdf(String pdfUrl, final String savePath) {
        HttpUtils httpUtils = new HttpUtils();
        // savePath is joined straight to the file name with no separator added, so it must already
        // end with one. For example, "dir/" and "c.pdf" give "dir/c.pdf".
        httpUtils.download(pdfUrl, savePath + getFileName(pdfUrl), true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                if (pdfDownloadingListener != null) {
                    pdfDownloadingListener.onStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                if (pdfDownloadingListener != null) {
                    // Forwards only total and current and drops the isUploading flag.
                    pdfDownloadingListener.onLoading(total,current);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The downloaded File in responseInfo is not passed on, so the listener must
                // rebuild the path from savePath and the URL.
                if (pdfDownloadingListener != null) {
                    pdfDownloadingListener.onSuccess();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (pdfDownloadingListener != null) {
                    pdfDownloadingListener.onFailure();
                }
            }
        });
    }

    private String getFileName(String pdfUrl) {
        // For "docs/c.pdf" the last slash is at index 4, so start is 5 and the result is "c.pdf".
        // With no slash, lastIndexOf returns -1, start becomes 0 and the whole string is returned.
        // Any query text after the last slash stays in the name.
        int start = pdfUrl.lastIndexOf("/") + 1;
        return pdfUrl.substring(start, pdfUrl.length());
    }

    public void setPdfDownloadingListener(PdfDownloadingListener pdfDownloadingListener) {
        this.pdfDownloadingListener = pdfDownloadingListener;
    }

    public interface PdfDownloadingListener {
        void onStart();

        void onFailure();

        void onSuccess();

        void onLoading(long total, long current);
    }

}
