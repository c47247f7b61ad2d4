/*
 * Looks up the row's views once, when the holder is built, so the adapter can fill them on every
 * bind without searching the layout again. The fields are public and are set only here; an id
 * missing from the row layout leaves its field null.
 */
package com.belrelix.pay.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

/**
 * Holds one row of the bank chooser (item_choosebank).
 */
public class ChooseBankHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rl_item;
    public TextView tv_bank;
    public View divider;

    public ChooseBankHolder(View itemView) {
        super(itemView);
        rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        tv_bank = (TextView) itemView.findViewById(R.id.tv_bank);
        divider = itemView.findViewById(R.id.divider);
    }
}
