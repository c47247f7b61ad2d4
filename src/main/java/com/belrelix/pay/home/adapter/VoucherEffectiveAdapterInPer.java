/*
 * Shows valid vouchers in a RecyclerView. Any entry whose price is -1 is drawn as a no-voucher row
 * that reports clicks to OnVoucherOverDueClickListener. Other entries show their price split into
 * yuan and two-digit cents, plus an expiry line. setDataResource swaps the list without notifying,
 * so the caller must refresh it.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.home.viewholder.EffectiveVoucherHolder;

import java.util.ArrayList;

public class VoucherEffectiveAdapterInPer extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private LayoutInflater mLayoutInflater;
	private ArrayList<VoucherModel> arrayList;
	private OnVoucherOverDueClickListener mOnVoucherOverDueClickListener;
	
	/**
	 * View types that getItemViewType picks from the price value.
	 */
	private final int NOVOUCHERITEM = 1;
	private final int NORMALITEM = 2;
	
	public void setOnVoucherOverDueClickListener(OnVoucherOverDueClickListener onVoucherOverDueClickListener) {
		this.mOnVoucherOverDueClickListener = onVoucherOverDueClickListener;
	}

	public VoucherEffectiveAdapterInPer(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}
	
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView; 
        RecyclerView.ViewHolder viewHolder;
        if (viewType == NOVOUCHERITEM) {
        	// Inflating with the parent and false applies the RecyclerView's layout params without
        	// attaching the view twice.
        	mView = mLayoutInflater.inflate(R.layout.item_myvoucher_overdue, parent, false); 
        	viewHolder = new ViewHolderNovoucher(mView); 
    	} else {
    		mView = mLayoutInflater.inflate(R.layout.item_myvoucher_effective, parent, false); 
        	viewHolder = new EffectiveVoucherHolder(mView); 
    	}
        return viewHolder; 
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == NOVOUCHERITEM) {
			
			((ViewHolderNovoucher) holder).rlNoVoucherItem.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnVoucherOverDueClickListener != null) {
						mOnVoucherOverDueClickListener.voucherOverDueClicked();
					}
				}
			} );
		} else if (getItemViewType(position) == NORMALITEM){
			VoucherModel voucherModel = arrayList.get(position);
			((EffectiveVoucherHolder)holder).price_int.setText(voucherModel.getPrice()/100 + ".");
			int f = voucherModel.getPrice() % 100;
			((EffectiveVoucherHolder)holder).price_float.setText(f < 10 ? "0"+f : f+"");
			((EffectiveVoucherHolder)holder).tv_content.setText("有效期至" + SystemUtils.change(voucherModel.getExpireDate().substring(0, 10)));
		}
	}

	@Override
	public int getItemCount() {
		// A list that was never set gives a count of 0 instead of a null error.
		if (arrayList == null) {
			arrayList = new ArrayList<>();
		}
		return arrayList.size();
	}

	//数据源
	public void setDataResource (ArrayList<VoucherModel> array) {
		this.arrayList = array;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A price of -1 marks the no-voucher placeholder entry.
		return arrayList.get(position).getPrice() == -1 ? NOVOUCHERITEM : NORMALITEM;
	}

	public interface OnVoucherOverDueClickListener {
		void voucherOverDueClicked();
	}

	/**
	 * Holds the clickable layout of the no-voucher row.
	 */
	class ViewHolderNovoucher extends RecyclerView.ViewHolder {
		
		public RelativeLayout rlNoVoucherItem;
		
		public ViewHolderNovoucher(View itemView) {
			super(itemView);
			rlNoVoucherItem = (RelativeLayout) itemView.findViewById( R.id.rl_no_voucher_item );
		}
	}
	
}
