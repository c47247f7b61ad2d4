/*
 * Shows an update dialog's change log in a RecyclerView, one text line per row. setDataResource
 * swaps the line list, and the standard adapter callbacks inflate a row and set its text.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrelix.pay.R;

import java.util.ArrayList;

/**
 * The update dialog's change log: one line per row.
 */
public class ClientUpdateAdapter extends RecyclerView.Adapter<ClientUpdateAdapter.LineHolder> {

    private Context context;

    /**
     * Starts empty, so the list can be shown before any lines arrive.
     */
    private ArrayList<String> lines = new ArrayList<>();

    public ClientUpdateAdapter(Context context) {
        this.context = context;
    }

    public void setDataResource(ArrayList<String> lines) {
        // A null list becomes an empty one so getItemCount never fails. The caller must call
        // notifyDataSetChanged after setting lines if the list is already on screen.
        this.lines = lines == null ? new ArrayList<String>() : lines;
    }

    @Override
    public LineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.item_clientupdate, parent, false));
    }

    @Override
    public void onBindViewHolder(LineHolder holder, int position) {
        holder.tv_line.setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    /**
     * Holds the row's text view so binding does not look it up again.
     */
    static class LineHolder extends RecyclerView.ViewHolder {

        TextView tv_line;

        LineHolder(View itemView) {
            super(itemView);
            tv_line = (TextView) itemView.findViewById(R.id.tv_line);
        }
    }
}
