/*
 * Caches the title, date and content TextViews of a message list row, found by id once when the
 * holder is built, so the adapter's binding code can set their text directly.
 */
package com.belrelix.commonlibrary.commonviewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;

/**
 * [消息管理]
 */

public class MyMessageHolder extends RecyclerView.ViewHolder {
    public TextView tv_messageTitle,tv_Date,tv_content;
    public MyMessageHolder(View itemView) {
        super(itemView);
        tv_messageTitle = (TextView) itemView.findViewById(R.id.tv_messageTitle);
        tv_Date = (TextView) itemView.findViewById(R.id.tv_Date);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
    }
}
