package com.belrelix.commonlibrary.commonhttp;

import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Base of the libraries' own reply callbacks (the login library's HfqLoginCallBack and
 * RequestCallBackOnCode), which read the server's status envelope themselves.
 */
public abstract class CommonRequestCallBack<T> extends RequestCallBack<T> {
}
