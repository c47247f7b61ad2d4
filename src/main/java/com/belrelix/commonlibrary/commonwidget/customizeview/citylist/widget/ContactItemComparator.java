/*
 * Orders contact items by their index string, placing items whose index is null before all others;
 * two null indexes compare as equal.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface> {
	public int compare(final ContactItemInterface o1,
			final ContactItemInterface o2) {
		if (o1.getItemForIndex() != null && o2.getItemForIndex() != null) {
			return o1.getItemForIndex().compareTo(o2.getItemForIndex());
		}

		if (o1.getItemForIndex() == null) {
			return o2.getItemForIndex() == null ? 0 : -1;
		}
		return 1;
	}
}
