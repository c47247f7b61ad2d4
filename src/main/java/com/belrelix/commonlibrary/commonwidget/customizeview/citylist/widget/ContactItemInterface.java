/*
 * List item contract: an index string, which ContactItemComparator sorts by, and a display text.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget;

public interface ContactItemInterface {
	public String getItemForIndex();

	public String getDisplayInfo();
}
