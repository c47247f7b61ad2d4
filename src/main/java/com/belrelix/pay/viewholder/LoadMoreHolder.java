/*
 * Caches the views of the footer row of a RecyclerView list: a container, a TextView and an
 * ImageView. Each is looked up once when the holder is created.
 */
package com.belrelix.pay.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

public class LoadMoreHolder extends RecyclerView.ViewHolder {
    // 通过findViewById得到每个view控查找件
    public RelativeLayout rl_loadMore;
    public TextView tv_loadMore;
    public ImageView iv_circle;

    /**
     * The layout must provide each id with the matching view type, or the cast throws
     * ClassCastException.
     */
    public LoadMoreHolder(View itemView) {
        super(itemView);
        rl_loadMore = (RelativeLayout)itemView.findViewById(R.id.rl_loadMore);
        tv_loadMore = (TextView)itemView.findViewById(R.id.tv_loadMore);
        iv_circle = (ImageView)itemView.findViewById(R.id.iv_circle);
    }
}
