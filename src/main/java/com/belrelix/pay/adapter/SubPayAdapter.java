/*
 * Shows one row for each sub-payment, with its index, its date range, its amount, service fee and
 * rent, its repayment date and how much is paid and unpaid. Each text comes from a string resource
 * format filled with values from the model. setData replaces the list and triggers a redraw. Rows
 * are reused through a ViewHolder kept in the view tag, so the child lookups happen only once for
 * each inflated row.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.utils.UnitUtils;

import java.util.ArrayList;

public class SubPayAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null until setData is called. getCount then returns 0, so getView runs only once a list has
     * been supplied.
     */
    private ArrayList<SubPayModel> mSubPayModels;

    public SubPayAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(ArrayList<SubPayModel> subPayModels) {
        this.mSubPayModels = subPayModels;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSubPayModels == null ? 0 : mSubPayModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubPayModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        if (null == convertView) {
            viewHodler = new ViewHolder();
            // Inflated with no parent, and the view is returned to the list, which attaches it
            // itself.
            convertView = View.inflate(mContext, R.layout.item_pay_layout, null);
            viewHodler.itemOrderIndexTv = (TextView) convertView.findViewById(R.id.item_order_index);
            viewHodler.itemOrderDateTv = (TextView) convertView.findViewById(R.id.item_order_date);
            viewHodler.itemOrderAmount = (TextView) convertView.findViewById(R.id.item_order_amount);
            viewHodler.itemOrderServiceCharge = (TextView) convertView.findViewById(R.id.item_order_service_charge);
            viewHodler.itemOrderRent = (TextView) convertView.findViewById(R.id.item_order_rent);
            viewHodler.itemOrderRepaymentDate = (TextView) convertView.findViewById(R.id.item_order_repayment_date);
            viewHodler.itemOrderDelayPenalty = (TextView) convertView.findViewById(R.id.item_order_delay_penalty);
            viewHodler.itemOrderPayment = (TextView) convertView.findViewById(R.id.item_order_payment);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }
        SubPayModel subPayModel = mSubPayModels.get(position);
        //表头的内容
        viewHodler.itemOrderIndexTv.setText(String.format(mContext.getString(R.string.item_order_index), subPayModel.getIndex()));
        // Only the part before the first space is shown. A value holding a date, a space and a
        // time shows just the date. A value with no space is shown whole, because split then
        // returns the full string as element 0.
        String[] start_date = subPayModel.getStart_date().split(" ");
        String[] end_date = subPayModel.getEnd_date().split(" ");
        viewHodler.itemOrderDateTv.setText(String.format(mContext.getString(R.string.item_order_date), start_date[0], end_date[0]));
        //表格中的数据
        viewHodler.itemOrderAmount.setText(String.format(mContext.getString(R.string.item_order_amount), subPayModel.getPriceeStr()));
        viewHodler.itemOrderServiceCharge.setText(String.format(mContext.getString(R.string.item_order_service_charge), subPayModel.getService_feeStr()));
        viewHodler.itemOrderRent.setText(String.format(mContext.getString(R.string.item_order_rent), subPayModel.getBase_priceStr()));
        // Same split as the start and end dates: only the text before the first space reaches the
        // repayment line.
        String[] pay_date = subPayModel.getPay_date().split(" ");
        viewHodler.itemOrderRepaymentDate.setText(String.format(mContext.getString(R.string.item_order_repayment_date), pay_date[0]));
        // The paid figure is the price minus the unpaid price, and the unpaid figure is shown as
        // it is. For example, price 10000 with unpay 2500 passes 7500 and 2500 to cent2Yen.
        viewHodler.itemOrderPayment.setText(String.format(mContext.getString(R.string.item_order_payment),
                UnitUtils.cent2Yen(subPayModel.getPrice() - subPayModel.getUnpay_price()), UnitUtils.cent2Yen(subPayModel.getUnpay_price())));
        return convertView;
    }

    /**
     * Holds the row's child views so that a recycled row can be rebound without another lookup.
     */
    private class ViewHolder {
        TextView itemOrderIndexTv;
        TextView itemOrderDateTv;
        TextView itemOrderAmount;
        TextView itemOrderServiceCharge;
        TextView itemOrderRent;
        TextView itemOrderRepaymentDate;
        TextView itemOrderDelayPenalty;
        TextView itemOrderPayment;
        ImageView paymentIv;
    }
}
