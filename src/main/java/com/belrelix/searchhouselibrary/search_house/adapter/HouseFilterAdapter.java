/*
 * Binds a RecyclerView of filtered housing results, with each row using the same item layout as
 * the nearby list. setData replaces the list, and setLastPosition marks the row that shows the
 * no-more hint; both calls redraw every row. FilterViewHolder looks up a row's child views once,
 * when onCreateViewHolder inflates the row. onBindViewHolder then fills the picture, a shortened
 * title, a whole-number price, the area, floor, subway text, publish text and up to four tag
 * labels. It also attaches click and long-click handlers that pass the row to an optional
 * OnItemClickListener.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.LoaderConfig;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.modle.SearchHouseModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 房源筛选adapter
 */

public class HouseFilterAdapter extends RecyclerView.Adapter<HouseFilterAdapter.FilterViewHolder> {

    private Context mContext;
    private List<SearchHouseModel> searchHouseModels;
    /**
     * Optional; while it is null, taps and long presses on rows do nothing. It is read when the
     * event happens, so it can be set after binding.
     */
    private OnItemClickListener listener;
    /**
     * Counts rows from 1, so the no-more hint goes on row index mSelectPosition - 1. The starting
     * value of -1 points at index -2, which no row has, so the hint stays hidden.
     */
    private int mSelectPosition = -1;

    public HouseFilterAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself and redraws everything; null makes getItemCount return 0.
     */
    public void setData(List<SearchHouseModel> searchResultModels) {
        this.searchHouseModels = searchResultModels;
        notifyDataSetChanged();
    }

    /**
     * Moves the no-more hint; for example, 20 shows it under row index 19 and hides it on every
     * other row.
     */
    public void setLastPosition(int lastPosition) {
        this.mSelectPosition = lastPosition;
        notifyDataSetChanged();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates a fresh row each time RecyclerView asks; reuse of rows is handled by
        // RecyclerView itself, not here.
        View view = View.inflate(mContext, R.layout.item_nearby_house_resource, null);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {

        // With no list nothing is bound, though getItemCount already reports zero rows in that
        // case.
        if (searchHouseModels != null) {

            // A null entry leaves the holder exactly as it was last bound, including its click
            // handlers.
            SearchHouseModel model = searchHouseModels.get(position);

            if (model != null) {
                if (!TextUtils.isEmpty(model.getPic())) {
                    ImageLoader.getInstance().displayImage(model.getPic(), holder.ivPic, LoaderConfig.getSimpleOptions());
                } else {
                    // The empty URI still goes through ImageLoader, so its empty-URI handling
                    // replaces a recycled row's picture.
                    ImageLoader.getInstance().displayImage("", holder.ivPic, LoaderConfig.getSimpleOptions());
                }
                if (!TextUtils.isEmpty(model.getTitle())) {

                    // Titles longer than 10 characters keep their first 10 characters plus "...".
                    // An 11-character title therefore shows 10 characters and the dots.
                    if (model.getTitle().length() > 10) {
                        holder.tvAddress.setText(model.getTitle().substring(0, 10) + "...");
                    } else {
                        holder.tvAddress.setText(model.getTitle());
                    }
                } else {
                    holder.tvAddress.setText("");
                }

                try {
                    String price = UnitUtils.cent2Yen(model.getPrice());
                    // Keeps only the text before the first '.', so "1500.00" becomes "1500". If
                    // there is no '.', substring throws and the catch leaves the old price text in
                    // place.
                    holder.tvPrice.setText(price.substring(0, price.indexOf(".")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(model.getArea())) {
                    // Appends the square-metre sign, so an area of "35" reads "35㎡".
                    holder.tvArea.setText(model.getArea() + "㎡");
                } else {
                    holder.tvArea.setText("");
                }
                if (!TextUtils.isEmpty(model.getFloor())) {
                    holder.tvFloor.setText(model.getFloor());
                } else {
                    holder.tvFloor.setText("");
                }
                if (!TextUtils.isEmpty(model.getSubway())) {
                    holder.tvDistance.setText(model.getSubway());
                } else {
                    holder.tvDistance.setText("");
                }
                if (!TextUtils.isEmpty(model.getPubDesc())) {
                    holder.tvPushTime.setText(model.getPubDesc());
                } else {
                    holder.tvPushTime.setText("");
                }

                if (!TextUtils.isEmpty(model.getHouseTag())) {
                    String[] tags = model.getHouseTag().split(",");

                    // Here unused slots are set to GONE, which removes their space, unlike the
                    // INVISIBLE used when there is no tag string. A comma-only value splits into
                    // zero tags, which matches no case and leaves the slots as they were.
                    switch (tags.length) {
                        case 1:
                            holder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            holder.tvTag1.setVisibility(View.VISIBLE);
                            holder.tvTag2.setVisibility(View.GONE);
                            holder.tvTag3.setVisibility(View.GONE);
                            holder.tvTag4.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            holder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            holder.tvTag1.setVisibility(View.VISIBLE);
                            holder.tvTag2.setVisibility(View.VISIBLE);
                            holder.tvTag3.setVisibility(View.GONE);
                            holder.tvTag4.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            holder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            holder.tvTag3.setText(getHouseTagDesc(tags[2]));
                            holder.tvTag1.setVisibility(View.VISIBLE);
                            holder.tvTag2.setVisibility(View.VISIBLE);
                            holder.tvTag3.setVisibility(View.VISIBLE);
                            holder.tvTag4.setVisibility(View.GONE);
                            break;
                        case 4:
                            holder.tvTag1.setText(getHouseTagDesc(tags[0]));
                            holder.tvTag2.setText(getHouseTagDesc(tags[1]));
                            holder.tvTag3.setText(getHouseTagDesc(tags[2]));
                            holder.tvTag4.setText(getHouseTagDesc(tags[3]));
                            holder.tvTag1.setVisibility(View.VISIBLE);
                            holder.tvTag2.setVisibility(View.VISIBLE);
                            holder.tvTag3.setVisibility(View.VISIBLE);
                            holder.tvTag4.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // Five or more codes show only the first four labels; the rest are
                            // dropped.
                            if (tags.length > 4) {
                                holder.tvTag1.setText(getHouseTagDesc(tags[0]));
                                holder.tvTag2.setText(getHouseTagDesc(tags[1]));
                                holder.tvTag3.setText(getHouseTagDesc(tags[2]));
                                holder.tvTag4.setText(getHouseTagDesc(tags[3]));
                                holder.tvTag1.setVisibility(View.VISIBLE);
                                holder.tvTag2.setVisibility(View.VISIBLE);
                                holder.tvTag3.setVisibility(View.VISIBLE);
                                holder.tvTag4.setVisibility(View.VISIBLE);
                            }
                            break;

                    }
                } else {
                    // No tag string hides all four slots but keeps their space in the row.
                    holder.tvTag1.setVisibility(View.INVISIBLE);
                    holder.tvTag2.setVisibility(View.INVISIBLE);
                    holder.tvTag3.setVisibility(View.INVISIBLE);
                    holder.tvTag4.setVisibility(View.INVISIBLE);
                }

                // Rows are counted from 0, so with mSelectPosition 5 the hint appears only on the
                // row at index 4.
                if (position == (mSelectPosition - 1)) {
                    holder.tvNoMore.setVisibility(View.VISIBLE);
                } else {
                    holder.tvNoMore.setVisibility(View.GONE);
                }

                // The handler is replaced on every bind and keeps the position it had at bind
                // time. If rows move without being bound again, the listener receives that earlier
                // index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(holder.itemView, position);
                        }
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onLongClick(holder.itemView, position);
                        }
                        // Returning false leaves the long press unconsumed, so the view's own
                        // click handling may still run when the finger lifts.
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Has the same mapping as in the nearby adapter: exact codes "1" to "9" give fixed labels,
     * some with spaces around them. Any other code gives an empty string and a blank but visible
     * slot.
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

    @Override
    public int getItemCount() {
        // Counts zero rows until setData supplies a list.
        return searchHouseModels != null ? searchHouseModels.size() : 0;
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets text, images and
     * visibility.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;
        private TextView tvPrice;
        private TextView tvArea;
        private TextView tvFloor;
        private TextView tvDistance;
        private TextView tvPushTime;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
        private ImageView ivPic;
        private TextView tvNoMore;

        public FilterViewHolder(View itemView) {
            super(itemView);
            tvAddress = ((TextView) itemView.findViewById(R.id.tv_house_address));
            tvPrice = ((TextView) itemView.findViewById(R.id.tv_house_price_rmb));
            tvArea = ((TextView) itemView.findViewById(R.id.tv_room_area));
            tvFloor = ((TextView) itemView.findViewById(R.id.tv_room_floor));
            tvDistance = ((TextView) itemView.findViewById(R.id.tv_house_distance));
            tvPushTime = ((TextView) itemView.findViewById(R.id.tv_room_push_time));

            tvTag1 = ((TextView) itemView.findViewById(R.id.tv_nearby_room_tag1));
            tvTag2 = ((TextView) itemView.findViewById(R.id.tv_nearby_room_tag2));
            tvTag3 = ((TextView) itemView.findViewById(R.id.tv_nearby_room_tag3));
            tvTag4 = ((TextView) itemView.findViewById(R.id.tv_nearby_room_tag4));

            ivPic = ((ImageView) itemView.findViewById(R.id.iv_room_pic));
            // The no-more hint that onBindViewHolder shows only on the row chosen by
            // setLastPosition.
            tvNoMore = ((TextView) itemView.findViewById(R.id.tv_no_more));
        }
    }

    /**
     * Both callbacks get the row's root view and the position the row had when it was last bound.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
