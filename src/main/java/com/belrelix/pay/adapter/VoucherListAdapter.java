/*
 * Lists vouchers where at most one can be picked at a time. mSelectPosition holds the picked row,
 * or -1 for none. Picking the same row again clears the choice and writes the outcome to the
 * shared APPGloball.cancelSelect flag. setData must supply a list before the view asks for rows,
 * because getCount reads the list without a null check. getView shows the select icon only on the
 * picked row and splits the price text at its decimal point.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.APPGloball;
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VoucherListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<VoucherModel> voucherModel;
    private final LayoutInflater mInflater;
    //选择优惠券的标识
    private int mSelectPosition = -1;

    private boolean isCancelSelected;

    public VoucherListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Created once with the adapter, so now is built from the time of construction rather than the
     * time setData runs.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date now;
    public void setData(ArrayList<VoucherModel> vouchers){
        this.voucherModel = vouchers;
        //获取当前系统日期
        now = SystemUtils.stringToDate(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setSelectPosition(int position){
        //点击两次同一个条目取消选择
        if (mSelectPosition == position){
            mSelectPosition = -1;
            APPGloball.cancelSelect = true;
        }else {
            mSelectPosition = position;
            APPGloball.cancelSelect = false;
        }
        // Redraws so the icon moves to the newly picked row or disappears.
        notifyDataSetChanged();
    }

    public void setCancelSelected(boolean isCancelSelected){
    }

    public int getCurrentSelectPosition(){
        return mSelectPosition;
    }

    @Override
    public int getCount() {
        return voucherModel.size();
    }

    @Override
    public Object getItem(int position) {
        return voucherModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemHolder holder;
        if (convertView==null){
            convertView = mInflater.inflate(R.layout.item_voucher_layout_1,null);
            holder = new itemHolder();
            holder.priceInt = (TextView)convertView.findViewById(R.id.price_int);
            holder.priceFloat = (TextView)convertView.findViewById(R.id.price_float);
            holder.validity = (TextView)convertView.findViewById(R.id.validity);
            holder.selectIcon = (ImageView)convertView.findViewById(R.id.iv_voucher_select_icon);
            convertView.setTag(holder);
        }else{
            holder = (itemHolder)convertView.getTag();
        }

        // Visibility is set on every bind because recycled rows may still show an earlier icon.
        if (position==mSelectPosition){
            holder.selectIcon.setVisibility(View.VISIBLE);
        }else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        VoucherModel voucherModel1 = voucherModel.get(position);
        String price = voucherModel1.getPriceStr();
        splitPrice(price, holder.priceInt, holder.priceFloat);
        holder.validity.setText(SystemUtils.change(voucherModel1.getExpireDate().substring(0,10)));
        return convertView;
    }

    private void splitPrice(String price, TextView priceInt,TextView priceFloat){
        // The dot is escaped because split takes a regex. "12.50" gives "12." and "50", so the
        // price text needs a dot.
        String[] arrs = price.split("\\.");
        priceInt.setText(arrs[0]+".");
        priceFloat.setText(arrs[1]);
    }


    private class itemHolder{
        TextView priceInt, priceFloat;
        TextView validity;
        ImageView selectIcon;

    }
}
