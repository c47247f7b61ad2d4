/*
 * Adapts a list of MyMeterConListModel orders to ListView rows. Each row shows status text, order
 * and product numbers, quantity with a kWh suffix, the paid amount with a currency sign and the
 * creation time. setData replaces the list and notifies the view. getView recycles rows through a
 * ViewHolder kept in the tag, colors the status by code, and shows topView only on the first row.
 * OrderRecondFragment creates this adapter and fills it through setAdapter.
 */
package com.belrelix.mymeterlibrary.my_meter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterConListModel;

import java.util.ArrayList;

public class MeterOrderListAdapter extends BaseAdapter {
    /**
     * Null until setData runs; getCount then returns 0, so the ListView requests no rows.
     */
    private ArrayList<MyMeterConListModel> mList;
    private Context mContext;

    public MeterOrderListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<MyMeterConListModel> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ((mList != null && mList.size() >= 0) ? mList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Expects a position below getCount, as the ListView passes it.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and tags a new row only when none is offered for recycling; otherwise the
        // holder from the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mymeter_con_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyMeterConListModel model = mList.get(position);
        //订单状态
        holder.tv_order_status.setText(model.getOrderStatusStr());
        holder.tv_order_no.setText(model.getOrder_no());
        holder.tv_pro_no.setText(model.getProduct_no());
        // Quantity is getQuantityNew concatenated with a fixed unit suffix, so 12.5 shows as
        // "12.5kwh(度)".
        holder.tv_quantity.setText(model.getQuantityNew() + "kwh(度)");
        holder.tv_pay_amount.setText("\u00a5 " + (UnitUtils.cent2Yen(model.getPay_amount())));
        holder.tv_date.setText(model.getCreate_time());
        int status = model.getOrder_status();
        // Codes 4, 5, 6, 7 and 9 get the first color, and every other code, including 8, gets the
        // second. A color is set on every call so a recycled row never keeps the previous row's
        // color.
        if (status == 4 || status == 5
                || status == 6 || status == 7 || status == 9) {
            holder.tv_order_status.setTextColor(Color.parseColor("#ff7d44"));
        } else {
            holder.tv_order_status.setTextColor(Color.parseColor("#3cd1c1"));
        }

        // Only row 0 shows topView; the else branch resets rows recycled from position 0.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's TextViews and topView so each inflated row is searched only once.
     */
    static class ViewHolder {
        public TextView tv_order_status;
        public TextView tv_order_no;
        private TextView tv_pro_no;
        public TextView tv_quantity;
        public TextView tv_pay_amount;
        public TextView tv_date;
        private View topView;


        public ViewHolder(View itemView) {
            tv_order_status = (TextView) itemView
                    .findViewById(R.id.tv_order_status);
            tv_order_no = (TextView) itemView.findViewById(R.id.tv_order_no);
            tv_pro_no = (TextView) itemView.findViewById(R.id.tv_pro_no);
            tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_pay_amount = (TextView) itemView.findViewById(R.id.tv_pay_amount);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            topView = itemView.findViewById(R.id.topView);

        }
    }

}
