/*
 * Feeds a RecyclerView of bank names and reports which bank the user taps. The list is set through
 * setDataResource, which does not notify the RecyclerView, so the caller must refresh it or set
 * the data before attaching. getItemCount swaps a null list for an empty one, so binding before
 * data arrives shows no rows. Each bound row passes its BankModel to the optional click listener
 * and hides its divider only on the last row.
 */
package com.belrelix.pay.instalments.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankModel;
import com.belrelix.pay.home.viewholder.ChooseBankHolder;

import java.util.ArrayList;

/**
 * 选择银行列表适配器
 */
public class ChooseBankAdapter extends RecyclerView.Adapter<ChooseBankHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<BankModel> arrayList;

    public ChooseBankAdapter(Context context){
        this.mContext = context;
    }

    public void setDataResource(ArrayList<BankModel> arrayList){
        this.arrayList = arrayList;
    }

    @Override
    public ChooseBankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.item_choosebank,null);
        ChooseBankHolder holder = new ChooseBankHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ChooseBankHolder holder, final int position) {
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null){
                    // Looks up the item by the position captured at bind time, so the list must
                    // not change without a rebind.
                    mOnItemClickListener.onItemClicked(arrayList.get(position));
                }
            }
        });

        holder.tv_bank.setText(arrayList.get(position).getBank_name());
        // For example, with 5 banks only the row at position 4 has its divider hidden.
        holder.divider.setVisibility(position == getItemCount() - 1? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Replaces a missing list with an empty one, so getItemCount returns 0 instead of failing.
        if(arrayList == null){
            arrayList = new ArrayList<BankModel>();
        }
        return arrayList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClicked(BankModel bankModel);
    }
}
