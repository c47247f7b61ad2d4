/*
 * RecyclerView adapter that binds each voucher's price, split into a whole part and a two-digit
 * fraction, along with an expiry label. setDataResource only swaps the list, so callers must
 * notify the adapter for the view to redraw.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.viewholder.EffectiveVoucherHolder;

import java.util.ArrayList;

public class VoucherEffectiveAdapterInPer extends RecyclerView.Adapter<EffectiveVoucherHolder> {
    private ArrayList<VoucherModel> arrayList;
    private LayoutInflater mLayoutInflater;

    public VoucherEffectiveAdapterInPer(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }



    @Override
    public EffectiveVoucherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView  = mLayoutInflater.inflate(R.layout.item_myvoucher_effective, parent, false);

        EffectiveVoucherHolder voucherHolder = new EffectiveVoucherHolder(mView);
        return voucherHolder;
    }

    @Override
    public void onBindViewHolder(EffectiveVoucherHolder holder, int position) {
        VoucherModel voucherModel = arrayList.get(position);
        // Integer division gives the whole part: price 1205 shows "12." and a remainder of 5,
        // which is padded to "05". A price of 1250 shows "50".
        holder.price_int.setText(voucherModel.getPrice()/100+".");
        int price = voucherModel.getPrice()%100;
        holder.price_float.setText(price < 10?"0"+price : ""+price);
        // Takes the first ten characters of the expiry string, so the string must be at least that
        // long.
        holder.tv_content.setText("有效期至"+ SystemUtils.change(voucherModel.getExpireDate().substring(0,10)));
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 before any data is set.
        if(arrayList == null){
            arrayList = new ArrayList<>();
        }
        return arrayList.size();
    }

    public void setDataResource(ArrayList<VoucherModel> array){
        this.arrayList = array;
    }
}
