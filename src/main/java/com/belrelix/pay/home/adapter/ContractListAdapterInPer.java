/*
 * Renders PayModel contracts as rows showing an address, a lease period and a round progress
 * indicator. The indicator's color, percentage and label, and whether the row is clickable, all
 * follow the contract status. Click and long-click are forwarded with the bound position to an
 * OnItemClickListener, which is attached only if it was set before the row binds. The list is held
 * by reference and exposed through getDataResource, and setDataResource does not notify, so
 * refreshing is up to the caller.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.home.viewholder.ContractListHolder;

import java.util.ArrayList;

/**
 * Description:个人承租页：合同列表
 */
public class ContractListAdapterInPer extends RecyclerView.Adapter<ContractListHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<PayModel> arrayList;
    /**
     * Read at bind time: rows bound before it is set get no click handlers until they are bound
     * again.
     */
    public OnItemClickListener mOnItemClickListener;

    public ContractListAdapterInPer(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ContractListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = mLayoutInflater.inflate(R.layout.item_mycontract, parent, false);
        ContractListHolder contractListHolder = new ContractListHolder(mView);

        return contractListHolder;
    }

    @Override
    public void onBindViewHolder(final ContractListHolder holder, final int position) {
        if (mOnItemClickListener != null) {
            holder.rl_item.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
            holder.rl_item.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
        PayModel payModel = arrayList.get(position);
        holder.tv_address.setText(payModel.getAddress());
        String lease_begin = payModel.getLease_begin();
        String lease_end = payModel.getLease_end();
        // Both lease dates go through SystemUtils.change before being placed into the
        // contract_date_new format string.
        holder.tv_date.setText(String.format(mContext.getString(R.string.contract_date_new),
                SystemUtils.change(lease_begin),SystemUtils.change(lease_end)));

        // Statuses 1, 2 and 5 grey out the ring and label, hide the arrow and disable the row.
        // Their labels are set by the separate checks that follow.
        if (payModel.getContract_status() == 1||payModel.getContract_status() == 2||payModel.getContract_status() == 5) {
            holder.roundProgressBar.setCricleProgressColor(Color.parseColor("#ececec"));
            holder.tv_content.setTextColor(Color.parseColor("#ececec"));
            holder.iv_next.setVisibility(View.INVISIBLE);
            holder.rl_item.setEnabled(false);
        }if (payModel.getContract_status() == 1) {
            holder.tv_content.setText("受理中");
        }if (payModel.getContract_status() == 2) {
            holder.tv_content.setText("审核中");
        }
        // Status 3 is the only one whose progress reflects instalments. For example, index 4 with
        // subpay_count 12 gives (3*100)/12 = 25 percent and the label "3/12". The integer division
        // requires subpay_count to be non-zero.
        if (payModel.getContract_status() == 3) {
            holder.roundProgressBar.setCricleProgressColor(Color.parseColor("#3cd1c1"));
            holder.tv_content.setTextColor(Color.parseColor("#3cd1c1"));

            if (payModel.getPay_status()==0) {
                holder.roundProgressBar.setProgress((payModel.getIndex()-1)*100/payModel.getSubpay_count());
                holder.tv_content.setText(payModel.getIndex() - 1 + "/" + payModel.getSubpay_count());
            }else {
                // Any pay_status other than 0 shows a full ring labelled "已结束".
                holder.roundProgressBar.setProgress(100);
                holder.tv_content.setText("已结束");
            }
            holder.iv_next.setVisibility(View.VISIBLE);
            holder.rl_item.setEnabled(true);
        }
        if (payModel.getContract_status() == 5) {
            holder.tv_content.setText("已拒绝");
        }
        // Statuses 7 and 8 both show a full teal ring with "已结束" and keep the row clickable.
        if (payModel.getContract_status() == 7||payModel.getContract_status() == 8) {
            holder.roundProgressBar.setCricleProgressColor(Color.parseColor("#3cd1c1"));
            holder.roundProgressBar.setProgress(100);
            holder.tv_content.setText("已结束");
            holder.tv_content.setTextColor(Color.parseColor("#3cd1c1"));
            holder.iv_next.setVisibility(View.VISIBLE);
            holder.rl_item.setEnabled(true);
        }

    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so binding never reads a null list.
        if(arrayList == null)
            arrayList = new ArrayList<PayModel>();
        return arrayList.size();
    }

    public void setDataResource(ArrayList<PayModel> array){
        this.arrayList = array;
    }

    public ArrayList<PayModel> getDataResource(){
        return arrayList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
