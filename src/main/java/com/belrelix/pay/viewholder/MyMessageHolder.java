/*
 * Caches a title, a date and a content TextView for one RecyclerView row. All three are found once
 * in the constructor and reused on every rebind.
 */
package com.belrelix.pay.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;

public class MyMessageHolder extends RecyclerView.ViewHolder {

    public TextView tv_messageTitle;
    public TextView tv_content;
    public TextView tv_Date;

    public MyMessageHolder(View itemView) {
        super(itemView);
        // 通过findViewById得到每个view控查找件
        tv_messageTitle = (TextView)itemView.findViewById(R.id.tv_messageTitle);
        // The fields are assigned in a different order from their declarations; the order has no
        // effect, because each lookup is independent.
        tv_Date = (TextView)itemView.findViewById(R.id.tv_Date);
        tv_content = (TextView)itemView.findViewById(R.id.tv_content);
    }
}
