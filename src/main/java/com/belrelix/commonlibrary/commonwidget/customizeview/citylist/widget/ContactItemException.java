/*
 * Checked exception for contact item errors, created either empty or with a message passed to
 * Exception.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget;

public class ContactItemException extends Exception {
	public ContactItemException() {
		super();
	}

	/**
	 * @param msg 异常信息
	 */
	public ContactItemException(final String msg) {
		super(msg);
	}
}
