/*
 * Binds a list of RecommendHouseModel entries to rows of item_nearby_house_resource for a
 * ListView-style widget. setData swaps the list and asks for a redraw, and getCount reports zero
 * until a list arrives. getView either inflates a row and caches its views in a ViewHolder, or
 * reuses the holder of a recycled row. Each bound row loads its picture through Universal Image
 * Loader with the shared options, trims the title and formats the price. It then maps the
 * comma-separated tag codes through getHouseTagDesc onto up to four tag views.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.modle.RecommendHouseModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 附近房源列表适配器
 */
public class NearbyHouseReasourceAdapter extends BaseAdapter {


    private Context mContext;
    private List<RecommendHouseModel> mList;

    /**
     * Shared image settings: the default house icon shows while loading and on failure, and
     * empty_house shows when the URI is empty. Images are scaled to fill the view exactly and kept
     * in the disk cache but not in memory. They are decoded as RGB_565, two bytes per pixel
     * instead of four for ARGB_8888, and drawn with a 2-pixel corner radius.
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


    /**
     * Only stores the context; with mList still null, the redraw reports zero rows.
     */
    public NearbyHouseReasourceAdapter(Context context) {
        mContext = context;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself, so later changes to it show after the next
     * notifyDataSetChanged; null empties the view through getCount.
     */
    public void setData(List<RecommendHouseModel> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null? 0: mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id changes when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row pays for inflation and the eleven findViewById lookups; the holder is
        // stored as the view's tag so a recycled row skips them.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_nearby_house_resource, null);
            viewHolder.iv_room_pic = (ImageView) convertView.findViewById(R.id.iv_room_pic);
            viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.tv_house_address);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_house_price_rmb);
            viewHolder.tvArea = (TextView) convertView.findViewById(R.id.tv_room_area);
            viewHolder.tvFloor = (TextView) convertView.findViewById(R.id.tv_room_floor);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_house_distance);
            viewHolder.tvPushTime = (TextView) convertView.findViewById(R.id.tv_room_push_time);
            viewHolder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_nearby_room_tag1);
            viewHolder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_nearby_room_tag2);
            viewHolder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_nearby_room_tag3);
            viewHolder.tvTag4 = (TextView) convertView.findViewById(R.id.tv_nearby_room_tag4);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // When the entry is null, none of the views are touched and a recycled row keeps what it
        // showed before.
        RecommendHouseModel recommendHouseModels = mList.get(position);
        if(recommendHouseModels != null) {
            ImageLoader.getInstance().displayImage(recommendHouseModels.getPic(), viewHolder.iv_room_pic, options);
            // 设置标题长度最多10
            if(recommendHouseModels.getTitle().length() > 10) {
                viewHolder.tvPosition.setText(recommendHouseModels.getTitle().substring(0, 10) + "...");
            } else {
                viewHolder.tvPosition.setText(recommendHouseModels.getTitle());
            }
            // The price is cast to int before conversion, dropping any fraction, and the text is
            // cut at its first '.', so a result of "2500.0" shows as "2500".
            String price = String.valueOf(UnitUtils.cent2Yen((int) recommendHouseModels.getPrice()));
            viewHolder.tvPrice.setText(price.substring(0, price.indexOf(".")));
            // Area gets the square-metre sign appended; floor, subway text and getPubDesc text are
            // shown as given.
            viewHolder.tvArea.setText(recommendHouseModels.getArea() + "㎡");
            viewHolder.tvFloor.setText(recommendHouseModels.getFloor());
            viewHolder.tvDistance.setText(recommendHouseModels.getSubway());
            viewHolder.tvPushTime.setText(recommendHouseModels.getPubDesc());
            String unspittag = recommendHouseModels.getHouseTag();
            // An empty or null tag string hides all four tag views with INVISIBLE, so they still
            // take up their space in the row.
            if (!TextUtils.isEmpty(unspittag)) {
                String[] spittag = unspittag.split(",");
                // 根据标签数量设置相应标签的值以及显示状态
                switch (spittag.length) {
                    case 1:
                        viewHolder.tvTag1.setText(getHouseTagDesc(spittag[0]));
                        viewHolder.tvTag1.setVisibility(View.VISIBLE);
                        viewHolder.tvTag2.setVisibility(View.GONE);
                        viewHolder.tvTag3.setVisibility(View.GONE);
                        viewHolder.tvTag4.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.tvTag1.setText(getHouseTagDesc(spittag[0]));
                        viewHolder.tvTag2.setText(getHouseTagDesc(spittag[1]));
                        viewHolder.tvTag1.setVisibility(View.VISIBLE);
                        viewHolder.tvTag2.setVisibility(View.VISIBLE);
                        viewHolder.tvTag3.setVisibility(View.GONE);
                        viewHolder.tvTag4.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewHolder.tvTag1.setText(getHouseTagDesc(spittag[0]));
                        viewHolder.tvTag2.setText(getHouseTagDesc(spittag[1]));
                        viewHolder.tvTag3.setText(getHouseTagDesc(spittag[2]));
                        viewHolder.tvTag1.setVisibility(View.VISIBLE);
                        viewHolder.tvTag2.setVisibility(View.VISIBLE);
                        viewHolder.tvTag3.setVisibility(View.VISIBLE);
                        viewHolder.tvTag4.setVisibility(View.GONE);
                        break;
                    case 4:
                        viewHolder.tvTag1.setText(getHouseTagDesc(spittag[0]));
                        viewHolder.tvTag2.setText(getHouseTagDesc(spittag[1]));
                        viewHolder.tvTag3.setText(getHouseTagDesc(spittag[2]));
                        viewHolder.tvTag4.setText(getHouseTagDesc(spittag[3]));
                        viewHolder.tvTag1.setVisibility(View.VISIBLE);
                        viewHolder.tvTag2.setVisibility(View.VISIBLE);
                        viewHolder.tvTag3.setVisibility(View.VISIBLE);
                        viewHolder.tvTag4.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // More than four codes shows only the first four; a string of only commas
                        // splits into zero parts and reaches here without changing any tag view.
                        if (spittag.length > 4) {
                            viewHolder.tvTag1.setText(getHouseTagDesc(spittag[0]));
                            viewHolder.tvTag2.setText(getHouseTagDesc(spittag[1]));
                            viewHolder.tvTag3.setText(getHouseTagDesc(spittag[2]));
                            viewHolder.tvTag4.setText(getHouseTagDesc(spittag[3]));
                            viewHolder.tvTag1.setVisibility(View.VISIBLE);
                            viewHolder.tvTag2.setVisibility(View.VISIBLE);
                            viewHolder.tvTag3.setVisibility(View.VISIBLE);
                            viewHolder.tvTag4.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } else {
                viewHolder.tvTag1.setVisibility(View.INVISIBLE);
                viewHolder.tvTag2.setVisibility(View.INVISIBLE);
                viewHolder.tvTag3.setVisibility(View.INVISIBLE);
                viewHolder.tvTag4.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views so each bind avoids findViewById.
     */
    private static class ViewHolder {
        private ImageView iv_room_pic;
        private TextView tvPosition;
        private TextView tvPrice;
        private TextView tvArea;
        private TextView tvFloor;
        private TextView tvDistance;
        private TextView tvPushTime;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
    }

    /**
     * 根据房源标签值对应的描述
     *
     * @param houseTag
     *            房源标签值
     * @return 返回标签值对应的描述
     */
    private String getHouseTagDesc(String houseTag) {
        // Maps a code from "1" to "9" to its fixed label, some padded with spaces on both sides;
        // any other code, including one with surrounding spaces such as " 2", gives an empty
        // string.
        return houseTag.equals("1") ? "首次发布" : houseTag.equals("2") ? "    南向    "
                : houseTag.equals("3") ? "    独卫    " : houseTag.equals("4") ? "独立阳台" : houseTag.equals("5") ? "  精装修  "
                        : houseTag.equals("6") ? "地铁周边" : houseTag.equals("7") ? "设施齐全" : houseTag.equals("8") ? "集中供暖"
                                : houseTag.equals("9") ? "    月付    " : "";
    }
}
