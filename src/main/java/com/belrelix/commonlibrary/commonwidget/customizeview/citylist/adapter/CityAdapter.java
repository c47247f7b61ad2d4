/*
 * Each row's letter header is shown by comparing the item's index letter with that of the row
 * above. Headers therefore depend on the list being sorted by ContactItemComparator, which the
 * constructor does once. Search mode hides every header.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactItemComparator;
import com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget.ContactItemInterface;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the city list: the city's name, headed by the first letter of its pinyin on the first
 * city of each letter (no letters in a search result).
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> {
    /**
     * Row layout id; the layout must contain sectionTextView and cityName.
     */
    private int resource;
    private boolean inSearchMode = false;

    public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
        // Sorted in place, so that the caller's list keeps the positions of the rows.
        Collections.sort(items, new ContactItemComparator());
    }

    /**
     * Changes only how rows are built from now on; the list has to be refreshed for rows already
     * on screen to change.
     */
    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given. Otherwise it inflates with attachToRoot
        // false, as an adapter must.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ContactItemInterface item = getItem(position);
        TextView letter = (TextView) view.findViewById(R.id.sectionTextView);
        // The text is always set and visibility alone decides whether it shows, so a recycled row
        // never keeps a stale letter.
        letter.setText(letterOf(item));
        // Example: sorted rows anshan, baoding, beijing give A shown, B shown, B hidden.
        boolean first = position == 0 || !letterOf(item).equals(letterOf(getItem(position - 1)));
        letter.setVisibility(first && !inSearchMode ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.cityName)).setText(item.getDisplayInfo());
        return view;
    }

    private String letterOf(ContactItemInterface item) {
        // The first character of the index text, upper-cased: shanghai gives S.
        return item.getItemForIndex().substring(0, 1).toUpperCase();
    }
}
