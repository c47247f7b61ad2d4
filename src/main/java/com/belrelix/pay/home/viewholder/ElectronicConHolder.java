/*
 * Caches the two RelativeLayout areas rl_item and rl_unrent of one RecyclerView row, found by id
 * in the constructor, so an adapter can bind or toggle them without repeated lookups.
 */
package com.belrelix.pay.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;

public class ElectronicConHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rl_item;
    public RelativeLayout rl_unrent;

    public ElectronicConHolder(View itemView) {
        super(itemView);

        rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        rl_unrent = (RelativeLayout) itemView.findViewById(R.id.rl_unrent);
    }
}
