/*
 * Declares a single callback that receives, for each Platform, a mutable HashMap of share
 * parameters keyed by String.
 */
package com.belrelix.pay.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	/**
	 * 当各平台中必有一个使用的是自定义主题，那么会在执行分享之前执行这个回调方法。
	 * 此时将得到一个按平台保存的map, 从中可以拿到各平台被分享的参数集合。您可以对这个map进行更改，比如设置imageData，进行本地分享
	 * 对于SDK内部实现的平台，不允许对其type进行更改，更改将被视为无效。
	 * 
	 * @param shareList 各分享平台的分享内容参数集合
	 */
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareList);
}
