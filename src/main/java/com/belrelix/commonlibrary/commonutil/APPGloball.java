/*
 * Process-wide static flags that any code can read and overwrite.
 */
package com.belrelix.commonlibrary.commonutil;

public class APPGloball {
	public static int isMessageBtnClick = 0;
	public static boolean cancelSelect = true;
}
