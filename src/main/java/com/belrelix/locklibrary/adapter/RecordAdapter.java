/*
 * Backs a ListView with a list of records. Each row puts the user and the result in one text view
 * and the time in another.
 */
package com.belrelix.locklibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.locklibrary.R;
import com.belrelix.locklibrary.model.UnLockRecord;

import java.util.ArrayList;

/**
 * Rows of the unlock records: who, the result, and when.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount works before setData is called.
     */
    private ArrayList<UnLockRecord> data = new ArrayList<>();

    public RecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself. The ListView shows the new data only after
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<UnLockRecord> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout params on the row's XML root are not
            // applied.
            convertView = View.inflate(context, R.layout.item_unlock_record, null);
        }
        // A user "a" with result "b" shows as "a b"; a null field appears as "null" through string
        // concatenation.
        UnLockRecord record = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_user)).setText(record.getUnlockUser() + " " + record.getUnlockResult());
        ((TextView) convertView.findViewById(R.id.tv_record_time)).setText(record.getUnlockTime());
        return convertView;
    }
}
