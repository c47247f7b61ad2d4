/*
 * Binds one ContractDetailModel to a four-text row of a contract's repayment list: title, date,
 * state label and amount. The constructor finds the views once, and update is called on each bind.
 * update picks texts and colours from the model's index and pay state, plus the contract state
 * passed in. Index 0 is shown as a row titled "保证金", and any other index as a numbered instalment.
 */
package com.belrelix.pay.home.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.ContractDetailModel;

public class SubPayContractHolder extends RecyclerView.ViewHolder {
    public TextView tv_title;
    public TextView tv_date;
    public TextView tv_chargeState;
    public TextView tv_chargeAmount;

    public SubPayContractHolder(View itemView) {
        super(itemView);
        tv_title= (TextView) itemView.findViewById(R.id.tv_title);
        tv_date= (TextView) itemView.findViewById(R.id.tv_date);
        tv_chargeState= (TextView) itemView.findViewById(R.id.tv_chargeState);
        tv_chargeAmount= (TextView) itemView.findViewById(R.id.tv_chargeAmount);

    }


    /**
     * Because holders are recycled, both branches reset tv_date visibility before choosing its
     * text. contractState only matters when payState is 0, where the value 8 swaps the "未还款" label
     * for "已结束".
     */
    public void update(ContractDetailModel detailModel, int contractState) {

        // In the deposit row the date starts hidden, and each pay-state block below shows it only
        // when its date string is non-empty. The amount is always getUnPayPrice, whatever the
        // state.
        if(detailModel.getIndex()==0 ){
            tv_title.setText("保证金");
            tv_date.setVisibility(View.INVISIBLE);
            tv_chargeAmount.setText(detailModel.getUnPayPrice());
            // States 0 and 5 show the due date from getPayDate. States 1 to 4 show the actual pay
            // date from getRealPayData. Each block is a separate if, but at most one can match a
            // given payState.
            if (detailModel.getPayState() == 2) {
                tv_chargeState.setText("已还清");
                tv_chargeState.setTextColor(Color.parseColor("#3cd1c1"));
                if(!TextUtils.isEmpty(detailModel.getRealPayData())){
                    tv_date.setText("还款日"+detailModel.getRealPayData());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }
            if(detailModel.getPayState()==0){
                tv_chargeState.setText(contractState == 8 ? "已结束" : "未还款");
                tv_chargeState.setTextColor(Color.parseColor("#666666"));
                if (!TextUtils.isEmpty(detailModel.getPayDate())) {
                    tv_date.setText("应还款日" + detailModel.getPayDate());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }
            if(detailModel.getPayState()==1){
                tv_chargeState.setText("未还清");
                tv_chargeState.setTextColor(Color.parseColor("#ff7d44"));
                if(!TextUtils.isEmpty(detailModel.getRealPayData())){
                    tv_date.setText("还款日"+detailModel.getRealPayData());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }
            if(detailModel.getPayState()==5){
                tv_chargeState.setText("已违约");
                tv_chargeState.setTextColor(Color.parseColor("#666666"));
                if(!TextUtils.isEmpty(detailModel.getPayDate())){
                    tv_date.setText("应还款日" + detailModel.getPayDate());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }
            if(detailModel.getPayState()==4){
                tv_chargeState.setText("已退款");
                tv_chargeState.setTextColor(Color.parseColor("#3cd1c1"));
                if(!TextUtils.isEmpty(detailModel.getRealPayData())){
                    tv_date.setText("还款日" + detailModel.getRealPayData());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }
            if(detailModel.getPayState()==3){
                tv_chargeState.setText("已平账");
                tv_chargeState.setTextColor(Color.parseColor("#3cd1c1"));
                if(!TextUtils.isEmpty(detailModel.getRealPayData())){
                    tv_date.setText("还款日"+detailModel.getRealPayData());
                    tv_date.setVisibility(View.VISIBLE);
                }
            }

        }else {
            // In an instalment row the date is always visible, so an empty date string still shows
            // its prefix.
            tv_date.setVisibility(View.VISIBLE);
            if (detailModel.getPayState() == 0) {
                tv_chargeState.setText(contractState == 8 ? "已结束" : "未还款");
                tv_chargeState.setTextColor(Color.parseColor("#666666"));
                tv_date.setText("应还款日" + detailModel.getPayDate());
                String unPayPrice = detailModel.getUnPayPrice();
                // Any unpaid amount containing a minus sign is displayed as "0.01": "-5.00" shows
                // "0.01", while "12.30" shows as is. getUnPayPrice must be non-null here, because
                // contains is called on it directly.
                if (unPayPrice.contains("-")) {
                    tv_chargeAmount.setText("0.01");
                } else {
                    tv_chargeAmount.setText(unPayPrice);
                }
            } else {
                // Every non-zero payState lands here. A value of 1 gives "未还清" in #ff7d44 with the
                // due date. Any other value gives "已还清" in #3cd1c1 with the real pay date. Both
                // show the paid amount.
                tv_chargeState.setText(detailModel.getPayState() == 1 ? "未还清" : "已还清");
                tv_chargeState.setTextColor(Color.parseColor(detailModel.getPayState() == 1 ? "#ff7d44" : "#3cd1c1"));
                if (detailModel.getPayState() == 1) {
                    tv_date.setText("还款日" + detailModel.getPayDate());
                } else {
                    tv_date.setText("还款日" + detailModel.getRealPayData());
                }
                tv_chargeAmount.setText(detailModel.getRealPayPrice());
            }

            // The title numbers the instalment by its index: index 3 gives "第3期".
            tv_title.setText("第" + detailModel.getIndex() + "期");
        }

    }
}
