/*
 * Holds the three text views of one RecyclerView row, found by id once in the constructor so an
 * adapter can set price_int, price_float and tv_content directly on each bind.
 */
package com.belrelix.pay.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;

public class EffectiveVoucherHolder extends RecyclerView.ViewHolder {

    public TextView tv_content;

    public TextView price_int;

    public TextView price_float;

    public EffectiveVoucherHolder(View itemView) {
        super(itemView);
        price_int = (TextView) itemView.findViewById(R.id.price_int);
        price_float = (TextView) itemView.findViewById(R.id.price_float);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
    }

}
