/*
 * Feeds a list widget with rows that describe nearby housing listings, one row per
 * SearchHouseModel. setData swaps in the list and asks the widget to redraw, and getCount reports
 * zero rows until a list has been set. getView inflates a row or reuses a recycled one, keeping
 * its child views in a ViewHolder stored as the row's tag. It then fills in the picture, a
 * shortened title, a whole-number price, the area, floor, subway text, publish text and up to four
 * tag labels. getHouseTagDesc turns each comma-separated tag code into its label.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.LoaderConfig;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.modle.SearchHouseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 房源附近的房源适配器
 */

public class HouseDetailNearByAdapter extends BaseAdapter {

    /**
     * Set by the constructor, but the shown methods never read it; the constructor builds the
     * inflater from its parameter.
     */
    private Context mContext;
    /**
     * Backing rows, null until setData is called; getCount treats null as zero rows. The caller's
     * list object itself is held, so later edits to it appear only after another setData call or
     * notifyDataSetChanged.
     */
    private List<SearchHouseModel> mList;
    private LayoutInflater mLayoutInflater;
    private String unspittag;

    public HouseDetailNearByAdapter(Context mContext) {
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the whole list and redraws every visible row; passing null empties the widget.
     */
    public void setData(List<SearchHouseModel> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Works only after setData has given a non-null list and the position lies inside it;
        // otherwise the call throws.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the ID, so an item's ID changes when the list is reordered or
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // The model is read before the row view is prepared, so a null entry still gets a row, but
        // that row is returned without being filled.
        final SearchHouseModel searchHouseModel = mList.get(position);

        // A null convertView means the widget has no row to recycle, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_nearby_house_resource, null, false);
            viewHolder.iv_room_pic = ((ImageView) convertView.findViewById(R.id.iv_room_pic));
            viewHolder.tvPosition = ((TextView) convertView.findViewById(R.id.tv_house_address));
            viewHolder.tvPrice = ((TextView) convertView.findViewById(R.id.tv_house_price_rmb));
            viewHolder.tvArea = ((TextView) convertView.findViewById(R.id.tv_room_area));
            viewHolder.tvFloor = ((TextView) convertView.findViewById(R.id.tv_room_floor));
            viewHolder.tvDistance = ((TextView) convertView.findViewById(R.id.tv_house_distance));
            viewHolder.tvPushTime = ((TextView) convertView.findViewById(R.id.tv_room_push_time));

            viewHolder.tvTag1 = ((TextView) convertView.findViewById(R.id.tv_nearby_room_tag1));
            viewHolder.tvTag2 = ((TextView) convertView.findViewById(R.id.tv_nearby_room_tag2));
            viewHolder.tvTag3 = ((TextView) convertView.findViewById(R.id.tv_nearby_room_tag3));
            viewHolder.tvTag4 = ((TextView) convertView.findViewById(R.id.tv_nearby_room_tag4));
            // Storing the holder as the tag lets recycled rows skip the findViewById calls in the
            // branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (searchHouseModel != null) {
            if (!TextUtils.isEmpty(searchHouseModel.getPic())) {
                ImageLoader.getInstance().displayImage(searchHouseModel.getPic(), viewHolder.iv_room_pic, LoaderConfig.getSimpleOptions());
            } else {
                // Passing an empty URI still routes the view through ImageLoader, so it applies
                // the options' empty-URI handling instead of leaving a recycled row's old picture.
                ImageLoader.getInstance().displayImage("", viewHolder.iv_room_pic, LoaderConfig.getSimpleOptions());
            }

            if (!TextUtils.isEmpty(searchHouseModel.getTitle())) {
                // Titles longer than 10 characters are cut to their first 10 characters plus
                // "...". A 12-character title shows 10 characters and the dots, while a title of
                // exactly 10 characters is shown whole.
                if (searchHouseModel.getTitle().length() > 10)
                    viewHolder.tvPosition.setText(searchHouseModel.getTitle().substring(0, 10) + "...");
                else viewHolder.tvPosition.setText(searchHouseModel.getTitle());
            } else {
                // Each field is cleared when the model has no value, because a recycled row would
                // otherwise keep text from an earlier item.
                viewHolder.tvPosition.setText("");
            }
            try {
                String price = UnitUtils.cent2Yen(searchHouseModel.getPrice());
                // Only the text before the first '.' is shown, so if cent2Yen returns "1500.00"
                // the view reads "1500". With no '.', indexOf gives -1, substring throws, and the
                // catch leaves the price view's text unchanged.
                viewHolder.tvPrice.setText(price.substring(0, price.indexOf(".")));
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (!TextUtils.isEmpty(searchHouseModel.getArea())) {
                // Area gets the square-metre sign appended, so "35" is shown as "35㎡".
                viewHolder.tvArea.setText(searchHouseModel.getArea() + "㎡");
            } else {
                viewHolder.tvArea.setText("");
            }
            if (!TextUtils.isEmpty(searchHouseModel.getFloor())) {
                viewHolder.tvFloor.setText(searchHouseModel.getFloor());
            } else {
                viewHolder.tvFloor.setText("");
            }
            if (!TextUtils.isEmpty(searchHouseModel.getSubway())) {
                viewHolder.tvDistance.setText(searchHouseModel.getSubway());
            } else {
                viewHolder.tvDistance.setText("");
            }
            if (!TextUtils.isEmpty(searchHouseModel.getPubDesc())) {
                viewHolder.tvPushTime.setText(searchHouseModel.getPubDesc());
            } else {
                viewHolder.tvPushTime.setText("");
            }

            if (!TextUtils.isEmpty(searchHouseModel.getHouseTag())) {
                // split drops trailing empty pieces, so a value made only of commas gives zero
                // tags. In that case the block below is skipped and the tag views keep their
                // earlier state.
                String[] tags = searchHouseModel.getHouseTag().split(",");

                if (tags.length > 0) {
                    // All four slots are hidden first, then the cases below reveal only as many as
                    // there are tags. INVISIBLE keeps each slot's space, so the row layout does
                    // not shift.
                    viewHolder.tvTag1.setVisibility(View.INVISIBLE);
                    viewHolder.tvTag2.setVisibility(View.INVISIBLE);
                    viewHolder.tvTag3.setVisibility(View.INVISIBLE);
                    viewHolder.tvTag4.setVisibility(View.INVISIBLE);
                    switch (tags.length) {
                        case 1:
                            viewHolder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            viewHolder.tvTag1.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            viewHolder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            viewHolder.tvTag1.setVisibility(View.VISIBLE);
                            viewHolder.tvTag2.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            viewHolder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            viewHolder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            viewHolder.tvTag3.setText(getHouseTagDesc(tags[2]));
                            viewHolder.tvTag1.setVisibility(View.VISIBLE);
                            viewHolder.tvTag2.setVisibility(View.VISIBLE);
                            viewHolder.tvTag3.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            viewHolder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            viewHolder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            viewHolder.tvTag3.setText(getHouseTagDesc(tags[2]));
                            viewHolder.tvTag4.setText(getHouseTagDesc(tags[3]));
                            viewHolder.tvTag1.setVisibility(View.VISIBLE);
                            viewHolder.tvTag2.setVisibility(View.VISIBLE);
                            viewHolder.tvTag3.setVisibility(View.VISIBLE);
                            viewHolder.tvTag4.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // With more than four codes only the first four are shown; "1,2,3,4,5"
                            // displays the labels for codes 1 to 4.
                            if (tags.length > 4) {
                                viewHolder.tvTag1.setText(getHouseTagDesc(tags[0]));
                                viewHolder.tvTag2.setText(getHouseTagDesc(tags[1]));
                                viewHolder.tvTag3.setText(getHouseTagDesc(tags[2]));
                                viewHolder.tvTag4.setText(getHouseTagDesc(tags[3]));
                                viewHolder.tvTag1.setVisibility(View.VISIBLE);
                                viewHolder.tvTag2.setVisibility(View.VISIBLE);
                                viewHolder.tvTag3.setVisibility(View.VISIBLE);
                                viewHolder.tvTag4.setVisibility(View.VISIBLE);
                            }
                            break;

                    }
                }
            } else {
                // With no tag string all four slots are hidden but keep their space, the same as
                // the reset above.
                viewHolder.tvTag1.setVisibility(View.INVISIBLE);
                viewHolder.tvTag2.setVisibility(View.INVISIBLE);
                viewHolder.tvTag3.setVisibility(View.INVISIBLE);
                viewHolder.tvTag4.setVisibility(View.INVISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Compares the whole code exactly against "1" to "9" and returns that code's fixed label. Any
     * other text, such as " 2" with a space, returns an empty string, which still fills a visible
     * but blank slot. Some labels include leading and trailing spaces, and these are shown as part
     * of the text.
     */
    private String getHouseTagDesc(String string) {
        String desc = "";

        if (string.equals("1")) {

            desc = "首次发布";
        } else if (string.equals("2")) {
            desc = "    南向    ";
        } else if (string.equals("3")) {
            desc = "    独卫    ";

        } else if (string.equals("4")) {
            desc = "独立阳台";
        } else if (string.equals("5")) {
            desc = "  精装修  ";
        } else if (string.equals("6")) {
            desc = "地铁周边";
        } else if (string.equals("7")) {
            desc = "设施齐全";
        } else if (string.equals("8")) {
            desc = "集中供暖";
        } else if (string.equals("9")) {
            desc = "    月付    ";
        }
        return desc;
    }

    /**
     * Caches one row's child views so they are looked up only when the row is first inflated.
     */
    private static class ViewHolder {
        private TextView tvPosition;
        private TextView tvPrice;
        private TextView tvArea;
        private TextView tvFloor;
        private TextView tvDistance;
        private TextView tvPushTime;
        private ImageView iv_room_pic;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
    }

}
