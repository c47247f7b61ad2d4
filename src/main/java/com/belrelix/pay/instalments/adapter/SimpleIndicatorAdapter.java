/*
 * Draws a row of page indicator marks, one per PayModel, in which only the mark for the current
 * page is enabled, so its layout can style that mark differently. setPage records the page and
 * forces a redraw. setData only swaps the list, so the view changes only once setPage or another
 * refresh follows it.
 */
package com.belrelix.pay.instalments.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.PayModel;

import java.util.ArrayList;

/**
 * 版本功能:简单的indicator适配器
 */

public class SimpleIndicatorAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private ArrayList<PayModel> payModels;
    private Context mContext;


    /**
     * Index of the enabled mark; it starts at 0, so the first mark is lit before any setPage call.
     */
    private int mPosition;

    public SimpleIndicatorAdapter(Context context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        if (null == payModels) {
            // A null list is replaced with an empty one, so the count is 0 until setData supplies
            // data.
            payModels = new ArrayList<PayModel>();
        }
        return payModels.size();
    }


    public void setData(ArrayList<PayModel> contractModels){
        this.payModels = contractModels;
    }
    public Object getItem(int i) {
        return payModels.get(i);
    }

    public long getItemId(int i) {
        return i;
    }


    public void setPage(int position) {
        this.mPosition = position;
        notifyDataSetChanged();//刷新界面
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder mHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_onlytextindicator, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_background);
            mHolder = new ViewHolder();
            mHolder.tv_bg = tv;
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }
        mHolder.tv_bg.setEnabled(i == mPosition);
        return view;
    }

    private class ViewHolder {

        private TextView tv_bg;

    }
}
