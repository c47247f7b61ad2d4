/*
 * Holds the views of one item in a RecyclerView list: a header with title, date, charge state and
 * charge amount, then a bottom LinearLayout and five fee entries (rent, service fee, overdue fine,
 * channel fee, voucher). Each fee entry has both a RelativeLayout and a TextView. The constructor
 * looks each view up once, so an adapter can bind data through the public fields on every recycle
 * without searching the layout again.
 */
package com.belrelix.pay.home.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

public class ContractDetailHolder extends RecyclerView.ViewHolder {
    public TextView tv_title;
    public TextView tv_date;
    public TextView tv_chargeState;
    public TextView tv_chargeAmount;
    /**
     * Each fee entry keeps its RelativeLayout as well as its TextView, so a binder can hide or
     * show the whole entry and not only its text.
     */
    public LinearLayout ll_bottom;
    public TextView tv_rentLabel;
    public RelativeLayout rl_rent;
    public TextView tv_rentFee;
    public RelativeLayout rl_serviceFee;
    public TextView tv_serviceFee;
    public RelativeLayout rl_overDueFine;
    public TextView tv_overDueFine;
    public RelativeLayout rl_channelFee;
    public TextView tv_channelFee;
    public RelativeLayout rl_voucher;
    public TextView tv_voucher;

    /**
     * Each lookup is cast to the field's type. If the inflated layout has a view of another type
     * under one of these ids, the constructor throws ClassCastException. If an id is missing,
     * findViewById returns null and that field stays null.
     */
    public ContractDetailHolder(View itemView) {
        super(itemView);
        tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_chargeState = (TextView) itemView.findViewById(R.id.tv_chargeState);
        tv_chargeAmount = (TextView) itemView.findViewById(R.id.tv_chargeAmount);
        ll_bottom = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        tv_rentLabel = (TextView) itemView.findViewById(R.id.tv_rentLabel);
        rl_rent = (RelativeLayout) itemView.findViewById(R.id.rl_rent);
        tv_rentFee = (TextView) itemView.findViewById(R.id.tv_rentFee);
        rl_serviceFee = (RelativeLayout) itemView.findViewById(R.id.rl_serviceFee);
        tv_serviceFee = (TextView) itemView.findViewById(R.id.tv_serviceFee);
        rl_overDueFine = (RelativeLayout) itemView.findViewById(R.id.rl_overDueFine);
        tv_overDueFine = (TextView) itemView.findViewById(R.id.tv_overDueFine);
        rl_channelFee = (RelativeLayout) itemView.findViewById(R.id.rl_channelFee);
        tv_channelFee = (TextView) itemView.findViewById(R.id.tv_channelFee);
        rl_voucher = (RelativeLayout) itemView.findViewById(R.id.rl_voucher);
        tv_voucher = (TextView) itemView.findViewById(R.id.tv_voucher);
    }
}
