/*
 * Shows short or long toasts, from a string resource id or a string, using the application context
 * held in HfqApplication.application.
 */
package com.belrelix.commonlibrary.commonutil;

import android.widget.Toast;

import com.belrelix.commonlibrary.commonbase.HfqApplication;

/**
 * 显示Toast消息的类
 */
public class ToastTools {

	/**
	 * 根据资源id显示Toast
	 *
	 * @param resId Toast要显示的文本的id
	 */
	public static void showToast(int resId) {
		// The application context means no Activity is held by the toast. makeText must be called
		// on a thread with a Looper, normally the main thread.
		Toast.makeText(HfqApplication.application, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast
	 *
	 * @param content Toast要显示的文本
	 */
	public static void showToast(String content) {
		Toast.makeText(HfqApplication.application, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示长时间的Toast
	 *
	 * @param content Toast要显示的文本
	 */
	public static void showToastLong(String content) {
		Toast.makeText(HfqApplication.application, content, Toast.LENGTH_LONG).show();
	}

}
