/*
 * Turns a list of house tag codes into label rows of item_house_detail_room_tags for a list or
 * grid view. setData keeps the given list and triggers a redraw, and getCount reports zero while
 * the list is null. getView reuses rows through the ViewHolder tag, then maps the code at the
 * position to its label.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.searchhouselibrary.R;

import java.util.List;

/**
 * 房间标签
 */
public class RoomTagsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Created once from the context so each new row can be inflated without looking the inflater
     * up again.
     */
    private LayoutInflater mLayoutInflater;
    private List<String> mList;

    public RoomTagsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent and attachToRoot false, so the view comes back unattached
            // and the list widget adds it itself.
            convertView = mLayoutInflater.inflate(R.layout.item_house_detail_room_tags, null, false);
            viewHolder.tvTags = (TextView) convertView.findViewById(R.id.tv_house_tags);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (mList != null) {
            // Codes "1" to "9" give the same labels as getHouseTagDesc in the nearby-house
            // adapter; any other code leaves the text unchanged, so a reused row keeps its
            // previous label.
            switch (mList.get(position)) {
                case "1":
                    viewHolder.tvTags.setText("首次发布");
                    break;
                case "2":
                    viewHolder.tvTags.setText("    南向    ");
                    break;
                case "3":
                    viewHolder.tvTags.setText("    独卫    ");
                    break;
                case "4":
                    viewHolder.tvTags.setText("独立阳台");
                    break;
                case "5":
                    viewHolder.tvTags.setText("  精装修  ");
                    break;
                case "6":
                    viewHolder.tvTags.setText("地铁周边");
                    break;
                case "7":
                    viewHolder.tvTags.setText("设施齐全");
                    break;
                case "8":
                    viewHolder.tvTags.setText("集中供暖");
                    break;
                case "9":
                    viewHolder.tvTags.setText("    月付    ");
                    break;
                 default:
                     break;
            }
        }

        return convertView;
    }

    class ViewHolder {
        private TextView tvTags;
    }
}
