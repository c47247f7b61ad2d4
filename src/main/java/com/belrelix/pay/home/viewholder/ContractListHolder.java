/*
 * Caches the views of one row in a RecyclerView list: a container, a RoundProgressBar from the
 * common library, three TextViews and an ImageView. The lookups are done once per inflated row and
 * reused each time RecyclerView rebinds it.
 */
package com.belrelix.pay.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.commonlibrary.commonwidget.customizeview.RoundProgressBar;

public class ContractListHolder extends RecyclerView.ViewHolder {
    // 通过findViewById得到每个view控查找件
    public RelativeLayout rl_item;
    public RoundProgressBar roundProgressBar;
    public TextView tv_content;
    public TextView tv_address;
    public TextView tv_date;
    public ImageView iv_next;


    /**
     * The layout must hold each id with the matching view type. A missing id leaves its field
     * null, and a wrong type throws ClassCastException here.
     */
    public ContractListHolder(View itemView) {
        super(itemView);
        rl_item = (RelativeLayout)itemView.findViewById(R.id.rl_item);
        roundProgressBar = (RoundProgressBar)itemView.findViewById(R.id.roundProgressBar);
        tv_content = (TextView)itemView.findViewById(R.id.tv_content);
        tv_address = (TextView)itemView.findViewById(R.id.tv_address);
        tv_date = (TextView)itemView.findViewById(R.id.tv_date);
        iv_next = (ImageView)itemView.findViewById(R.id.iv_next);
    }
}
