/*
 * Binds contract instalment rows in a RecyclerView, one per ContractDetailModel. Each row is drawn
 * by a SubPayContractHolder, which receives its model together with a single contract status
 * shared by all rows. Neither setter refreshes the view, so the data and status must be set before
 * the list is laid out, or be followed by a notify call.
 */
package com.belrelix.pay.instalments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.home.viewholder.SubPayContractHolder;
import com.belrelix.pay.instalments.model.ContractDetailModel;

import java.util.ArrayList;

/**
 * 版本功能:合同列表分期
 */

public class SubPayContractAdapter extends RecyclerView.Adapter<SubPayContractHolder> {

    private ArrayList<ContractDetailModel> arrayList;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * 合同状态
     */
    private int contractState = 0;


    public SubPayContractAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(this.mContext);

    }

    @Override
    public SubPayContractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while the RecyclerView does the attaching itself.
        View mView = mLayoutInflater.inflate(R.layout.item_contract_subpay, parent, false);
        SubPayContractHolder mHolder = new SubPayContractHolder(mView);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(SubPayContractHolder holder, int position) {
        int accPos = position;
        ContractDetailModel detailModel = arrayList.get(accPos);
        holder.update(detailModel, contractState);

    }

    @Override
    public int getItemCount() {
        if (null == arrayList) {
            // A null list becomes an empty one, so the count is 0 until setDataResource runs.
            arrayList = new ArrayList<ContractDetailModel>();
        }
        return arrayList.size();
    }

    public int getContractState() {
        return contractState;
    }

    public void setContractState(int contractState) {
        this.contractState = contractState;
    }

    /**
     * 设置数据源
     * @param array
     */
    public void setDataResource(ArrayList<ContractDetailModel> array) {
        arrayList = array;
    }
}
