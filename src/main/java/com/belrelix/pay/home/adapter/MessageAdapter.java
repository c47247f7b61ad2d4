/*
 * Fills a ListView with messages, showing each one's title, content and creation time. setData
 * swaps the list and redraws, and getView reuses recycled rows and fills the three text views from
 * the message at that position.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.pay.R;

import java.util.ArrayList;

/**
 * The rows of MessageActivity's list: title, text and date of each message.
 */
public class MessageAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Starts as an empty list, so getCount is 0 before the first setData.
     */
    private ArrayList<MyMessageModel> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The list must not be null, because getCount reads its size without checking.
     */
    public void setData(ArrayList<MyMessageModel> messages) {
        this.messages = messages;
        // Tells the list to ask for its count and rows again, so the new messages appear at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered. Recycled rows get all three
            // texts set again, so none keep old values.
            convertView = mInflater.inflate(R.layout.item_mymessage, parent, false);
        }
        MyMessageModel message = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_messageTitle)).setText(message.getMsg_title());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.getMsg_content());
        ((TextView) convertView.findViewById(R.id.tv_Date)).setText(message.getCreate_time());
        return convertView;
    }
}
