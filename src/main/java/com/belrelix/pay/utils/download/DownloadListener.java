package com.belrelix.pay.utils.download;

/**
 * 下载监听回调
 *
 */
public interface DownloadListener {
    /**
     * 接收到数据大小
     *
     * @param received 已下载数据大小
     * @param total    数据总大小
     */
    public void onDownloadSize(int received, int total);
}
