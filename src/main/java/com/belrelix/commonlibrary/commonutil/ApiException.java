package com.belrelix.commonlibrary.commonutil;

import com.lidroid.xutils.exception.HttpException;

/**
 * Tells the user, by a toast, why a request failed on its way (not a server status code).
 */
public class ApiException {

    public static void detalException(HttpException e) {
        // Code 0 is treated as a failed connection, 500 and above as a busy server, and anything
        // else shows its number, e.g. "请求失败（404）".
        int code = e.getExceptionCode();
        if (code == 0) {
            ToastTools.showToast("网络连接失败，请检查网络");
        } else if (code >= 500) {
            ToastTools.showToast("服务器繁忙，请稍后再试");
        } else {
            ToastTools.showToast("请求失败（" + code + "）");
        }
    }
}
