/*
 * Shows a contract's payment schedule in a RecyclerView with two kinds of row: the index -1 row
 * becomes the e-contract entry, and every other row becomes a fee breakdown. Index 0 is rendered
 * as the deposit (保证金) row, and any other index as a numbered rent instalment. Each row is
 * labelled by pay state with its own text and color. contractState, isSubleted and the
 * bottom-button flag are plain fields read during binding, so their setters take effect on rows
 * bound afterwards. Clicks on the e-contract row are forwarded to the two listener interfaces.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.ContractDetailModel;
import com.belrelix.pay.home.viewholder.ContractDetailHolder;
import com.belrelix.pay.home.viewholder.ElectronicConHolder;

import java.util.ArrayList;

/**
 * Description:个人承租页：合同详情
 */
public class ContractDetailAdapterInPer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<ContractDetailModel> arrayList;
    /**
     * Only the value 8 is checked: it turns the unpaid label from "未还款" into "已结束" on both deposit
     * and rent rows.
     */
    private int contractState = 0;
    /**
     * A value of "1" hides the move-out row; null or any other value leaves it to
     * isshowBottomButton.
     */
    private String isSubleted;
    private boolean isshowBottomButton = true;
    private OnElectronicConListener onElectronicConListener;
    private onUnRentClickListener unRentClickListener;

    public ContractDetailAdapterInPer(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType. Inflating with the parent and false gives proper
        // layout params without attaching the view.
        if (viewType == 1) {
            return new ElectronicConHolder(mLayoutInflater.inflate(R.layout.item_electronic_con, parent, false));
        }
        View mView = mLayoutInflater.inflate(R.layout.item_mycontract_detail, parent, false);
        ContractDetailHolder detailHolder = new ContractDetailHolder(mView);

        return detailHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder row (index -1, added with the e-contracts) holds the e-contract entry and the move-out
        // button.
        return arrayList.get(position).getIndex() == -1 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ElectronicConHolder) {
            ElectronicConHolder conHolder = (ElectronicConHolder) viewHolder;
            // "1".equals(...) is safe on a null isSubleted, so with the flag true and isSubleted
            // unset the move-out row is visible.
            conHolder.rl_unrent.setVisibility(isshowBottomButton && !"1".equals(isSubleted) ? View.VISIBLE : View.GONE);
            conHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onElectronicConListener != null) onElectronicConListener.electronicConClicked();
                }
            });
            conHolder.rl_unrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unRentClickListener != null) unRentClickListener.unRentOnClick();
                }
            });
            // Returning here keeps the fee-binding code below from casting this holder to
            // ContractDetailHolder.
            return;
        }
        ContractDetailHolder holder = (ContractDetailHolder) viewHolder;
        ContractDetailModel detailModel = arrayList.get(position);
        if (detailModel.getIndex() == 0) {
            holder.tv_rentLabel.setText("保证金");
            holder.tv_title.setText("保证金");
            // The date starts hidden and is shown only when a state branch finds a non-empty date;
            // this also clears a date left visible by a recycled holder.
            holder.tv_date.setVisibility(View.INVISIBLE);
            holder.tv_rentFee.setText(detailModel.getRentFee());
            holder.tv_channelFee.setText(detailModel.getChannelFee());
            holder.tv_chargeAmount.setText(detailModel.getUnPayPrice());
            // The state checks are separate ifs, not else-if. State 4 first matches the unpaid
            // branch and is then overridden to "已平账" in teal. If realPayData is empty but payDate
            // is P, the date shows "应还款日P" from the first branch, because the last branch replaces
            // the date only when realPayData is non-empty.
            if (detailModel.getPayState() == 2) {
                holder.tv_chargeState.setText("已还清");
                holder.tv_chargeState.setTextColor(Color.parseColor("#3cd1c1"));
                if (!TextUtils.isEmpty(detailModel.getRealPayData())) {
                    holder.tv_date.setText("还款日"+detailModel.getRealPayData());
                    holder.tv_date.setVisibility(View.VISIBLE);
                }

            }
            if (detailModel.getPayState() == 0||detailModel.getPayState() == 4) {
                holder.tv_chargeState.setText(contractState==8?"已结束":"未还款");
                holder.tv_chargeState.setTextColor(Color.parseColor("#666666"));
                if (!TextUtils.isEmpty(detailModel.getPayDate())) {
                    holder.tv_date.setText("应还款日"+detailModel.getPayDate());
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }
            if (detailModel.getPayState() == 1) {
                holder.tv_chargeState.setText("未还清");
                holder.tv_chargeState.setTextColor(Color.parseColor("#ff7d44"));
                if (!TextUtils.isEmpty(detailModel.getRealPayData())) {
                    holder.tv_date.setText("还款日"+detailModel.getRealPayData());
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }
            if (detailModel.getPayState() == 5) {
                holder.tv_chargeState.setText("已违约");
                holder.tv_chargeState.setTextColor(Color.parseColor("#666666"));
                if (!TextUtils.isEmpty(detailModel.getPayDate())) {
                    holder.tv_date.setText("应还款日"+detailModel.getPayDate());
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }
            if (detailModel.getPayState() == 4) {
                holder.tv_chargeState.setText("已平账");
                holder.tv_chargeState.setTextColor(Color.parseColor("#3cd1c1"));
                if (!TextUtils.isEmpty(detailModel.getRealPayData())) {
                    holder.tv_date.setText("还款日"+detailModel.getRealPayData());
                    holder.tv_date.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Rent instalment rows always show the date and the bottom section.
            holder.tv_rentLabel.setText("租金");
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.ll_bottom.setVisibility(View.VISIBLE);
            // State 0 shows the due date and the unpaid amount. Any other state shows the paid
            // amount, in orange with payDate for state 1, or in teal with realPayData otherwise.
            if (detailModel.getPayState() == 0) {
                holder.tv_chargeState.setText(contractState==8?"已结束":"未还款");
                holder.tv_chargeState.setTextColor(Color.parseColor("#666666"));
                holder.tv_date.setText("应还款日"+detailModel.getPayDate());
                holder.tv_chargeAmount.setText(detailModel.getUnPayPrice());
            }else {
                holder.tv_chargeState.setText(detailModel.getPayState() == 1?"未还清":"已还清");
                holder.tv_chargeState.setTextColor(Color.parseColor(detailModel.getPayState() == 1?"#ff7d44":"#3cd1c1"));
                if (detailModel.getPayState() == 1){
                    holder.tv_date.setText("还款日"+detailModel.getPayDate());
                }else {
                    holder.tv_date.setText("还款日"+detailModel.getRealPayData());
                }
                holder.tv_chargeAmount.setText(detailModel.getRealPayPrice());
            }
            // For example, index 3 gives the title "第3期".
            holder.tv_title.setText("第"+detailModel.getIndex()+"期");
            holder.tv_rentFee.setText(detailModel.getRentFee());
            holder.tv_serviceFee.setText(detailModel.getServiceFee());
            holder.tv_overDueFine.setText(detailModel.getOverDueFine());
            holder.tv_channelFee.setText(detailModel.getChannelFee());
            holder.tv_voucher.setText(detailModel.getVoucherFee());

        }
        // Each fee line is hidden when its value is an empty string. The getters must return
        // non-null strings, because equals is called on them directly.
        holder.rl_rent.setVisibility(detailModel.getRentFee().equals("")?View.GONE:View.VISIBLE);
        holder.rl_serviceFee.setVisibility(detailModel.getServiceFee().equals("")?View.GONE:View.VISIBLE);
        holder.rl_overDueFine.setVisibility(detailModel.getOverDueFine().equals("")?View.GONE:View.VISIBLE);
        holder.rl_channelFee.setVisibility(detailModel.getChannelFee().equals("")?View.GONE:View.VISIBLE);
        holder.rl_voucher.setVisibility(detailModel.getVoucherFee().equals("")?View.GONE:View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 and onBindViewHolder never
        // reads a null list.
        if(arrayList == null)
            arrayList = new ArrayList<ContractDetailModel>();
        return arrayList.size();
    }

    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    /**
     * Stores the reference without notifying, so the caller refreshes the RecyclerView after
     * setting data.
     */
    public void setDataResource(ArrayList<ContractDetailModel> array){
        this.arrayList = array;
    }

    public void setIsSubleted(String isSubleted) {
        this.isSubleted = isSubleted;
    }

    public void setIsshowBottomButton(boolean isshowBottomButton) {
        this.isshowBottomButton = isshowBottomButton;
    }

    public void setOnElectronicConListener(OnElectronicConListener listener) {
        this.onElectronicConListener = listener;
    }

    public void setUnRentClickListener(onUnRentClickListener listener) {
        this.unRentClickListener = listener;
    }

    public interface OnElectronicConListener {
        void electronicConClicked();
    }

    public interface onUnRentClickListener {
        void unRentOnClick();
    }
}
