/*
 * Lists payment instalments in a ListView, one SubPayModel per row. setData replaces the list and
 * refreshes it. getView inflates a row only when there is none to reuse, and keeps its views in a
 * holder stored as the row's tag. ViewHolder.update fills each text from a format string resource,
 * using the model's preformatted amounts and date strings cut down to their date part.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.SubPayModel;

import java.util.ArrayList;

public class SubPayAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SubPayModel> mSubPayModels;

	public SubPayAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<SubPayModel> subPayModels) {
		this.mSubPayModels = subPayModels;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set counts as empty, so the ListView can be attached before
		// setData.
		return mSubPayModels == null ? 0 : mSubPayModels.size();
	}

	@Override
	public Object getItem(int i) {
		// Needs setData first, or it throws on the null list.
		return mSubPayModels.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Rows have no stable identity, so the position is the id.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHodler;
		// Inflate and look up views once per new row. Recycled rows get their holder back from the
		// tag.
		if (convertView == null) {
			viewHodler = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_pay_layout, null);
			viewHodler.itemOrderIndexTv = (TextView)convertView.findViewById(R.id.item_order_index);
			viewHodler.itemOrderDateTv = (TextView)convertView.findViewById(R.id.item_order_date);
			viewHodler.itemOrderAmount = (TextView)convertView.findViewById(R.id.item_order_amount);
			viewHodler.itemOrderServiceCharge = (TextView)convertView.findViewById(R.id.item_order_service_charge);
			viewHodler.itemOrderRent = (TextView)convertView.findViewById(R.id.item_order_rent);
			viewHodler.itemOrderRepaymentDate = (TextView)convertView.findViewById(R.id.item_order_repayment_date);
			viewHodler.itemOrderDelayPenalty = (TextView)convertView.findViewById(R.id.item_order_delay_penalty);
			viewHodler.itemOrderPayment = (TextView)convertView.findViewById(R.id.item_order_payment);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}

		SubPayModel subPayModel = mSubPayModels.get(position);
		viewHodler.update(subPayModel);

		return convertView;
	}

	private class ViewHolder {
		TextView itemOrderIndexTv;
		TextView itemOrderDateTv;
		TextView itemOrderAmount;
		TextView itemOrderServiceCharge;
		TextView itemOrderRent;
		TextView itemOrderRepaymentDate;
		TextView itemOrderDelayPenalty;
		TextView itemOrderPayment;
		ImageView paymentIv;

		public void update(SubPayModel subPayModel) {
			// Adding "" turns the index into a String for the format argument.
			itemOrderIndexTv.setText(String.format(mContext.getString(R.string.item_order_index), subPayModel.getIndex() + ""));
			// Keeps only the text before the first space. For yyyy-MM-dd HH:mm:ss this is
			// yyyy-MM-dd.
			String[] start_date = subPayModel.getStart_date().split(" ");
			String[] end_date = subPayModel.getEnd_date().split(" ");
			itemOrderDateTv.setText(String.format(mContext.getString(R.string.item_order_date), start_date[0], end_date[0]));
			itemOrderAmount.setText(String.format(mContext.getString(R.string.item_order_amount), subPayModel.getPriceeStr()));
			itemOrderServiceCharge.setText(String.format(mContext.getString(R.string.item_order_service_charge), subPayModel.getService_feeStr()));
			itemOrderRent.setText(String.format(mContext.getString(R.string.item_order_rent), subPayModel.getBase_priceStr()));
			String[] pay_date = subPayModel.getPay_date().split(" ");
			itemOrderRepaymentDate.setText(String.format(mContext.getString(R.string.item_order_repayment_date), pay_date[0]));
			// Amounts are in cents. The paid part is price minus unpay_price, so price 10000 and
			// unpay_price 2500 give 7500 paid and 2500 still owed, each converted by cent2Yen.
			itemOrderPayment.setText(String.format(mContext.getString(R.string.item_order_payment), UnitUtils.cent2Yen(subPayModel.getPrice() - subPayModel.getUnpay_price())
					, UnitUtils.cent2Yen(subPayModel.getUnpay_price())));
		}
	}
}
