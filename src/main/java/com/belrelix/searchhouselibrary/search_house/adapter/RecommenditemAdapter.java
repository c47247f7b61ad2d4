/*
 * Shows HotHouseModel entries as item_recommend rows, each with a picture loaded through Universal
 * Image Loader, a name, and a type tag whose background depends on whether the type equals "公寓".
 * setData must supply a list before the list view asks for its count, because getCount reads the
 * list without a null check.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.modle.CustomData;
import com.belrelix.searchhouselibrary.search_house.modle.HotHouseModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 大家都在搜
 */
public class RecommenditemAdapter extends BaseAdapter {
    private Context mContext;
    private List<HotHouseModel> list;
    /**
     * Image settings: a placeholder while loading and on failure, and empty_house for an empty
     * URI. Images use the disk cache only, RGB_565 decoding and 2-pixel rounded corners.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.default_complete_house_icon)
            .showImageForEmptyUri(R.mipmap.empty_house)
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnFail(R.mipmap.default_complete_house_icon)
            .cacheOnDisk(true)
            .cacheInMemory(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(2))
            .build();

    public RecommenditemAdapter(Context context) {
        this.mContext = context;
        notifyDataSetChanged();
    }

    public void setData(List<HotHouseModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CustomData getItem(int position) {
        // Returns null for every position; callers take items from the list they passed to
        // setData.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HotHouseModel hotHouseModel = list.get(position);
        Holder holder;
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.item_recommend, null);
            holder = new Holder();
            holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_search_room_tag);
            // Alpha 0.8 is set once when the row is created and stays on the view through reuse,
            // so binding never has to set it again.
            holder.tvTag.setAlpha(0.8f);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A null model leaves the row's views as they were.
        if(hotHouseModel != null){
            ImageLoader.getInstance().displayImage(hotHouseModel.getApartmentPic(),holder.item_img, options);
            holder.item_tv.setText(hotHouseModel.getApartmentName());
            // 设置“公寓”与其他类型标签的背景
            if (hotHouseModel.getApartmentType().equals("公寓")) {
                holder.tvTag.setText(hotHouseModel.getApartmentType());
                holder.tvTag.setBackgroundResource(R.drawable.house_next_room_tag);// 这个是公寓的背景
            } else {
                holder.tvTag.setText(hotHouseModel.getApartmentType());
                holder.tvTag.setBackgroundResource(R.drawable.house_next_room_tag2);// 其他类型的背景
            }
        }

        return convertView;
    }

    private static class Holder {
        public ImageView item_img;
        public TextView item_tv;
        public TextView tvTag;
    }
}
