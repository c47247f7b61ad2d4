/*
 * Holds the views of a RecyclerView load-more row: the container, the label and the image. They
 * are looked up by id once, in the constructor, so an adapter can update them without searching
 * the layout again.
 */
package com.belrelix.commonlibrary.commonviewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.R;

public class LoadMoreHolder extends RecyclerView.ViewHolder {
    public RelativeLayout rl_loadMore;
    public TextView tv_loadMore;
    public ImageView iv_circle;

    public LoadMoreHolder(View itemView) {
        super(itemView);
        rl_loadMore = (RelativeLayout) itemView.findViewById(R.id.rl_loadMore);
        tv_loadMore = (TextView) itemView.findViewById(R.id.tv_loadMore);
        iv_circle = (ImageView) itemView.findViewById(R.id.iv_circle);
    }
}
