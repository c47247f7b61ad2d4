/*
 * Fills a list of round progress indicators, one per PayModel, and highlights the row whose
 * position matches the page given to setPage. Both setData and setPage store their value and call
 * notifyDataSetChanged, so getView runs again for the visible rows. getView reuses rows through
 * the itemHolder kept in the view tag. It then picks a progress percentage and a label from the
 * model's contract status and payment status.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.widget.RoundProgressBar;

import java.util.ArrayList;

public class IndicatorAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until setPage
	 * is called.
	 */
	private int mPosition;
	private ArrayList<PayModel> payModels;
	
	private final LayoutInflater mInflater;
	
	
	public IndicatorAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<PayModel> payModel){
		payModels = payModel;
		notifyDataSetChanged();
	}
	
	public void setPage(int position) {
		mPosition = position;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return payModels == null ? 0 : payModels.size();
	}

	@Override
	public Object getItem(int position) {
		return payModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_indicator, null);
			holder = new itemHolder();
			holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progressBar);
			holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bg_layout);
			holder.indexTv = (TextView) convertView.findViewById(R.id.index_tv);
			convertView.setTag(holder);
		}else{
			holder = (itemHolder) convertView.getTag();
		}
		int real_progress;
		PayModel payModel = payModels.get(position);
		// For contract status 3 or 0, a model with status 1 shows a full ring and the sub-payment
		// count. Any other model shows how many periods come before its current index.
		if(payModel.getContract_status() == 3 || payModel.getContract_status() == 0 ){
			if(payModel.getStatus() == 1){
				holder.progressBar.setProgress(100);
				holder.indexTv.setText("" + payModel.getSubpay_count());
			}else{
				// The periods before the current one, as a share of the total and truncated to an
				// int. Index 3 of 4 gives (2 / 4) * 100 = 50, and index 1 gives 0.
				real_progress = (int) (((float)(payModel.getIndex() - 1 ) / payModel.getSubpay_count() ) * 100);
				
				// A computed 0 is raised to 1, so the ring still draws some progress.
				if(real_progress == 0){
					holder.progressBar.setProgress(1);
				}else{
					holder.progressBar.setProgress(real_progress);
				}
				holder.indexTv.setText("" + payModel.getIndex());
			}
		}else{
			// Status 8 uses the same index-based percentage, without the full-ring case.
			if(payModel.getContract_status() == 8 ){
				real_progress = (int) (((float)(payModel.getIndex() - 1 ) / payModel.getSubpay_count() ) * 100);
				if(real_progress == 0){
					holder.progressBar.setProgress(1);
				}else{
					
					holder.progressBar.setProgress(real_progress);
				}
				holder.indexTv.setText("" + payModel.getIndex());
			}else if(payModel.getContract_status() == 7 ){
				holder.indexTv.setText("转");
				if(payModel.getContract_status() == 5 ){
					holder.progressBar.setProgress(0);
				}else{
					// Progress is the status over 7 as a percentage, so status 7 gives 100.
					real_progress = (int) (((float)(payModel.getContract_status()) / 7 ) * 100);
					holder.progressBar.setProgress(real_progress);
				}
			}else{
				holder.indexTv.setText("审");
				
				if(payModel.getContract_status() == 5 ){
					holder.progressBar.setProgress(0);
				}else{
					// Any other status is shown as a share of 6, truncated: status 2 gives (2 / 6)
					// * 100 = 33. Status 5 is set to 0 instead.
					real_progress = (int) (((float)(payModel.getContract_status()) / 6 ) * 100);
					holder.progressBar.setProgress(real_progress);
				}
			}
		}
		// Both branches set the selection and the colors, because a reused row keeps the values of
		// the row it last showed.
		if(mPosition == position){
			holder.bgLayout.setSelected(true);
			holder.indexTv.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.main_color));
		}else{
			holder.bgLayout.setSelected(false);
			holder.indexTv.setTextColor(mContext.getResources().getColor(R.color.data_text));
			holder.progressBar.setCricleProgressColor(mContext.getResources().getColor(R.color.hint_text));
		}
		return convertView;
	}

	private class itemHolder{
		RoundProgressBar progressBar;
		RelativeLayout bgLayout;
		TextView indexTv;
	}
}
