package com.belrelix.pay.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 一键分享回调接口 */
public interface ShareContentCustomizeCallback {
	/**
	 * 根据每个平台的特点自定义分享内容。分享发起后，从"准备分享"到本方法（{@link #onShare(Platform, Platform.ShareParams)}）
	 * 这段时间内，ShareSDK 会先去取短链接。在这之间，这段时间是不确定的，可能是 2s，也可能是 10s。
	 * 调用本方法时，其实最后分享的内容已经有短链接了，如果这个时候要再想改分享的文本，里面的 URL 就不能改了。
	 *
	 * @param platform 分享的平台
	 * @param paramsToShare 待分享的内容数据
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
