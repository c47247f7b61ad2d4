/*
 * Shows pooled-deduction records in ListView rows by reusing the order-record item layout with
 * rewritten labels. The ViewHolder constructor changes the title and field labels and hides the
 * payment and product-number rows, once per inflated view. getView then fills status text, meter
 * number, kWh amount and fee time from a PublicMeterModler. setData replaces the list and notifies
 * the view; PublicOrderRecondFragment supplies the data.
 */
package com.belrelix.mymeterlibrary.my_meter.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.model.PublicMeterModler;

import java.util.ArrayList;

public class MeterPublicListAdapter extends BaseAdapter {
    /**
     * Null until setData runs, which makes getCount return 0.
     */
    private ArrayList<PublicMeterModler> mList;
    private Context mContext;

    public MeterPublicListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<PublicMeterModler> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ((mList != null && mList.size() >= 0) ? mList.size() : 0);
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
        ViewHolder holder = null;
        if (convertView == null) {
            // Uses the same layout as the order list. A fresh inflate gets its labels changed in
            // the ViewHolder constructor, while a recycled row already carries them, so getView
            // never relabels.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mymeter_con_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PublicMeterModler model = mList.get(position);
        //订单状态
        holder.tv_order_status.setText(model.getFee_state_desc());
        // The order-number field holds the meter serial here, and its label is rewritten to match
        // in the ViewHolder.
        holder.tv_order_no.setText(model.getMeter_sn());
        // The amount is getMeter_kwh plus a "kwh" suffix, so 3 shows as "3kwh".
        holder.tv_quantity.setText(model.getMeter_kwh() + "kwh");
        holder.tv_date.setText(model.getFee_time());

        // Only fee state 3 gets the first color; all other states get the second. The color is set
        // every time so recycled rows are overwritten.
        if (model.getFee_state() == 3) {
            holder.tv_order_status.setTextColor(Color.parseColor("#ff7d44"));
        } else {
            holder.tv_order_status.setTextColor(Color.parseColor("#3cd1c1"));
        }

        // Row 0 alone shows topView; the else branch clears it on rows recycled from position 0.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds lookups into item_mymeter_con_list and also edits the fixed parts of the row. That
     * edit only needs to happen once per inflated view, because getView never changes those views
     * again.
     */
    static class ViewHolder {
        public TextView tv_order_status;
        public TextView tv_order_no;
        public TextView tv_quantity;
        public TextView tv_pay_amount;
        public TextView tv_date;
        private View topView;

        /**
         * 复用布局中需要改写或隐藏的控件
         */
        private TextView tv_itemTitile;
        private TextView tv_itemNumber;
        private TextView tv_itemDegrees;
        private TextView tv_itemTime;

        private LinearLayout ll_paymoney;
        private LinearLayout ll_proNo;


        public ViewHolder(View itemView) {
            tv_order_status = (TextView) itemView
                    .findViewById(R.id.tv_order_status);
            tv_order_no = (TextView) itemView.findViewById(R.id.tv_order_no);
            tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_pay_amount = (TextView) itemView.findViewById(R.id.tv_pay_amount);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            topView = itemView.findViewById(R.id.topView);

            //改写标题并隐藏不需要的行
            tv_itemTitile = (TextView) itemView.findViewById(R.id.tv_itemTitile);
            // These texts replace the layout's order-list labels. Each id must exist in
            // item_mymeter_con_list, or findViewById returns null and setText throws.
            tv_itemTitile.setText("公摊扣电");
            tv_itemNumber = (TextView) itemView.findViewById(R.id.tv_number);
            tv_itemNumber.setText("电表编号");
            tv_itemDegrees = (TextView) itemView.findViewById(R.id.tv_itemDegrees);
            tv_itemDegrees.setText("公摊度数");

            tv_itemTime = (TextView) itemView.findViewById(R.id.item_time);
            tv_itemTime.setText("公摊时间");
            ll_paymoney = (LinearLayout) itemView.findViewById(R.id.ll_paymoney);
            // Hidden rows stay hidden across recycling because getView never touches them.
            ll_paymoney.setVisibility(View.GONE);
            ll_proNo = (LinearLayout) itemView.findViewById(R.id.ll_proNo);
            ll_proNo.setVisibility(View.GONE);


        }
    }

}
