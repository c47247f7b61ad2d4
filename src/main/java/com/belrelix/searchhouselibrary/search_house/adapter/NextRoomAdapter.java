/*
 * Binds ReferHouseBean entries to item_next_room cards in a RecyclerView and reports taps to an
 * optional OnItemClickListener. setSameRoomId marks one room by id and redraws every card. The
 * card whose room id matches gets the current-room background, and every other card gets the
 * pressed-tag background. onBindViewHolder fills title, area, price, pay type, a bathroom label
 * and an overlay, then attaches click and long-click handlers that forward the bound position.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.searchhouselibrary.R;
import com.belrelix.searchhouselibrary.search_house.modle.ReferHouseBean;

import java.util.List;

/**
 * 近邻房间
 */
public class NextRoomAdapter extends RecyclerView.Adapter<NextRoomAdapter.ViewHolder> {

    private Context context;
    private boolean vertical;
    private List<ReferHouseBean> data;
    /**
     * May stay null; both click handlers check it at click time, so it can be set after cards are
     * bound.
     */
    private OnItemClickListener listener;
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Status value compared in onBindViewHolder; a matching item shows the ivBg overlay image, and
     * any other status hides it with GONE.
     */
    private static final int ALREADY_RENT = 5;
    /**
     * Room id as text, compared against String.valueOf of each item's roomId; null matches no
     * item.
     */
    private String mSameRoomId;

    public NextRoomAdapter(Context context, boolean vertical, List<ReferHouseBean> data) {
        this.context = context;
        this.vertical = vertical;
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSameRoomId(String roomId) {
        mSameRoomId = roomId;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card uses the same layout and viewType is ignored; inflating with a null parent
        // means the root's layout params from the XML are not applied.
        View v = View.inflate(context, R.layout.item_next_room, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        ReferHouseBean dataInfo = data.get(position);
        if(dataInfo != null) {
            try {
                if (String.valueOf(dataInfo.getRoomId()).equals(mSameRoomId)) {
                    holder.rlBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_room_current_bg));
                } else {
                    holder.rlBg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.next_room_tag_pressed_bg));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(dataInfo.getTitle())) {
                // Titles longer than 10 characters keep the first 10 plus "..."; an empty or null
                // title clears the text, so a reused card shows nothing from its previous item.
                if(dataInfo.getTitle().length() > 10) {
                    holder.tvDesc.setText(dataInfo.getTitle().substring(0, 10) + "...");
                } else {
                    holder.tvDesc.setText(dataInfo.getTitle());
                }
            } else {
                holder.tvDesc.setText("");
            }
            if (!TextUtils.isEmpty(dataInfo.getArea())) {
                holder.tvArea.setText(dataInfo.getArea());
            } else {
                holder.tvArea.setText("");
            }
            try {
                // The converted text is cut at its first '.', so "1800.00" shows "1800"; any
                // exception here is printed and binding goes on with the other fields.
                String price = UnitUtils.cent2Yen(dataInfo.getRentPriceMonth());
                holder.tvMoney.setText(price.substring(0, price.indexOf(".")));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(dataInfo.getPayType())) {
                holder.tvFeature.setText(dataInfo.getPayType());
            } else {
                holder.tvFeature.setText("");
            }
            // Only toilet value 1 shows the label; INVISIBLE keeps the label's space so the card
            // layout does not shift.
            if (dataInfo.getToilet() == 1) {
                holder.tvOther.setText("独卫");
                holder.tvOther.setVisibility(View.VISIBLE);
            } else {
                holder.tvOther.setVisibility(View.INVISIBLE);
            }

            if (dataInfo.getStatus() == ALREADY_RENT) {
                holder.ivBg.setVisibility(View.VISIBLE);
            } else {
                holder.ivBg.setVisibility(View.GONE);
            }
        }


        // The position captured here is the one at bind time; the listener receives it together
        // with itemView rather than the clicked view v.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.onClick(holder.itemView, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener!=null)
                    listener.onLongClick(holder.itemView, position);
                // Returning false leaves the long press unconsumed, so Android also delivers the
                // normal click when the finger lifts, and onClick follows onLongClick.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards.
        return data != null?data.size():0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDesc;
        private TextView tvArea;
        private TextView tvMoney;
        private TextView tvFeature;
        private TextView tvOther;
        private ImageView ivBg;
        private RelativeLayout rlBg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_room_position);
            tvArea = (TextView) itemView.findViewById(R.id.tv_room_area);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_room_money);
            tvFeature = (TextView) itemView.findViewById(R.id.tv_pay_type);
            tvOther = (TextView) itemView.findViewById(R.id.tv_room_feature);
            ivBg = (ImageView) itemView.findViewById(R.id.iv_next_door_transparent_bg);
            rlBg = (RelativeLayout) itemView.findViewById(R.id.rl_next_room_bg);
        }
    }

    /**
     * Callback for card taps; both methods get the whole card view and its bound position.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int position);
    }
}
