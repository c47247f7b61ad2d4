/*
 * Caches the three TextViews of one RecyclerView row: two price parts and a content line. Each is
 * looked up once in the constructor.
 */
package com.belrelix.pay.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;

public class EffectiveVoucherHolder extends RecyclerView.ViewHolder {
    // 通过findViewById得到每个view控查找件
    public TextView price_int;
    public TextView price_float;
    public TextView tv_content;

    public EffectiveVoucherHolder(View itemView) {
        super(itemView);
        // If an id is missing from the row layout, findViewById returns null and that field stays
        // null.
        price_int = (TextView)itemView.findViewById(R.id.price_int);
        price_float = (TextView)itemView.findViewById(R.id.price_float);
        tv_content = (TextView)itemView.findViewById(R.id.tv_content);
    }
}
