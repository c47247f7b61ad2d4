/*
 * Adapts a list of ApplyProgressModel items to a list view, each row showing a title and a
 * description. setData replaces the list reference and refreshes the view, and a null list counts
 * as zero rows. getView inflates item_apply_progress only when no recycled row is given, caching
 * its two text views in an itemHolder tag so recycled rows skip findViewById.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.ApplyProgressModel;

import java.util.ArrayList;

public class ApplyProgressAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private ArrayList<ApplyProgressModel> applyProgressModels;

    public ApplyProgressAdapter(Context mContext) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
    }


    public void setData(ArrayList<ApplyProgressModel> applyProgressModels) {
        this.applyProgressModels = applyProgressModels;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applyProgressModels == null?0:applyProgressModels.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setData has supplied a non-null list; the list view asks only for positions
        // below getCount.
        return applyProgressModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemHolder holder = null;
        if(convertView == null){
            // Inflated without a parent; the holder is attached as the view tag for reuse.
            convertView = mInflater.inflate(R.layout.item_apply_progress, null);
            holder = new itemHolder();
            holder.title = (TextView)convertView.findViewById(R.id.title_tv);
            holder.desc = (TextView)convertView.findViewById(R.id.desc_tv);
            convertView.setTag(holder);
        }else{
            holder = (itemHolder)convertView.getTag();
        }
        ApplyProgressModel applyProgressModel = applyProgressModels.get(position);
        holder.title.setText(applyProgressModel.getTitle());
        holder.desc.setText(applyProgressModel.getDesc());
        return convertView;
    }

    /**
     * Holds a row's two text views so rebinding only sets text.
     */
    private class itemHolder{
        TextView title;
        TextView desc;
    }
}
