/*
 * Lists the two share themes, CLASSIC and SKYBLUE, as enum constants.
 */
package com.belrelix.pay.onekeyshare;

public enum OnekeyShareTheme {

	/**
	 * 经典主题，类似微信的九宫格样式
	 */
	CLASSIC,

	/**
	 * 天空蓝主题，类似第一版的主题样式
	 */
	SKYBLUE

}
