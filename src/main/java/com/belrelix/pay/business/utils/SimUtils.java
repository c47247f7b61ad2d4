/*
 * Identifies the SIM's mobile carrier from the IMSI prefix and builds a matching hint for getting
 * a service password.
 */
package com.belrelix.pay.business.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 辨别手机的运营商
 */

public class SimUtils {

	/**
	 * 返回当前手机的运营商
	 */
	public static String getPhoneService(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the subscriber id needs the READ_PHONE_STATE permission. A null result yields
		// "获取失败".
		String operator = telManager.getSubscriberId();
		if (operator != null) {
			// IMSI以MCC+MNC开头
			if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
				return "移动";
			} else if (operator.startsWith("46001")) {
				return "联通";
			} else if (operator.startsWith("46003")) {
				return "电信";
			}
		} else {
			return "获取失败";
		}
		// Reached when the IMSI exists but carries an unrecognised prefix.
		return "";
	}

	/**
	 * Each branch calls getPhoneService again, so the telephony service can be queried up to three
	 * times. Unknown carriers and read failures both give "".
	 */
	public static String phoneText(Context context) {
		if ("移动".equals(getPhoneService(context))) {
			return "您是移动用户 请拨打电话 10086 ，转人工服务，获取服务密码";
		} else if ("联通".equals(getPhoneService(context))) {
			return "您是联通用户 请拨打电话 10010，转人工服务，获取服务密码";
		} else if ("电信".equals(getPhoneService(context))) {
			return "您是电信用户 请拨打电话 10001，转人工服务，获取服务密码";
		} else {
			return "";
		}
	}
}
