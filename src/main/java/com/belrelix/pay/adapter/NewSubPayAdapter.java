/*
 * Lists the sub-payments of one contract. Each row shows the index, period, service fee, rent, due
 * date, paid amount, late fee and a status label. At most one row is expanded to show a detail
 * panel. setSubpay chooses which row is expanded and refreshes the list. setContractState changes
 * the status wording but does not refresh, so the change shows at the next bind. Rows are reused
 * through a ViewHolder kept in the view tag.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.UnitUtils;

import java.util.ArrayList;

public class NewSubPayAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Index of the expanded row, where -1 means none. It starts at 0, so the first row is expanded
	 * until setSubpay changes it.
	 */
	private int mPosition;
	private int contractState = 0;
	/**
	 * Slides the detail panel in from one panel-width to the left. This one instance is shared by
	 * every row, and its duration is set on each bind.
	 */
	Animation mAppShowAction = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f);

	private ArrayList<SubPayModel> mSubPayModels;

	public NewSubPayAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<SubPayModel> subPayModels) {
		mSubPayModels = subPayModels;
		notifyDataSetChanged();
	}

	public int getContractState() {
		return contractState;
	}

	public void setContractState(int contractState) {
		this.contractState = contractState;
	}

	/**
	 * Tapping the expanded row again collapses it, and tapping another row moves the expansion
	 * there. So setSubpay(2) called twice first expands row 2 and then closes it.
	 */
	public void setSubpay(int position) {
		if (mPosition == position)
			mPosition = -1;
		else
			mPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSubPayModels == null ? 0 : mSubPayModels.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubPayModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_new_paylayout,
					null);

			viewHodler.itemOrderIndexTv = (TextView) convertView
					.findViewById(R.id.item_order_index);
			viewHodler.itemOrderDateTv = (TextView) convertView
					.findViewById(R.id.item_order_date);
			viewHodler.itemOrderServiceCharge = (TextView) convertView
					.findViewById(R.id.item_order_service_charge);
			viewHodler.itemOrderRent = (TextView) convertView
					.findViewById(R.id.item_order_rent);
			viewHodler.itemOrderRepaymentDate = (TextView) convertView
					.findViewById(R.id.item_order_repayment_date);
			viewHodler.itemOrderPayment = (TextView) convertView
					.findViewById(R.id.item_order_payment);
			viewHodler.itemOrderLateFeeTv = (TextView) convertView
					.findViewById(R.id.item_order_latefee);
			viewHodler.paymentIv = (TextView) convertView
					.findViewById(R.id.payment_iv);
			viewHodler.subPayLayout = (RelativeLayout) convertView
					.findViewById(R.id.subpay_layout);
			viewHodler.payDetailLayout = (LinearLayout) convertView
					.findViewById(R.id.pay_detail_layout);

			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		SubPayModel subPayModel = mSubPayModels.get(position);

		viewHodler.itemOrderIndexTv.setText(String.format(
				mContext.getString(R.string.item_order_index),
				subPayModel.getIndex()));

		// The start, end and pay dates keep only the part before their first space before
		// SystemUtils.change formats them.
		String[] start_date = subPayModel.getStart_date().split(" ");
		String[] end_date = subPayModel.getEnd_date().split(" ");

		viewHodler.itemOrderDateTv.setText(String.format(
				mContext.getString(R.string.subpay_info_date_new),
				SystemUtils.change(start_date[0]),
				SystemUtils.change(end_date[0])));
		viewHodler.itemOrderServiceCharge.setText(subPayModel
				.getService_feeStr());
		viewHodler.itemOrderRent.setText(subPayModel.getBase_priceStr());
		System.out.println(viewHodler.itemOrderRent.getText());

		String[] pay_date = subPayModel.getPay_date().split(" ");
		viewHodler.itemOrderRepaymentDate.setText(SystemUtils
				.change(pay_date[0]));
		// amount already paid = total price minus the unpaid part
		viewHodler.itemOrderPayment.setText(UnitUtils.cent2Yen(subPayModel
				.getPrice() - subPayModel.getUnpay_price()));
		viewHodler.itemOrderLateFeeTv.setText(UnitUtils.cent2Yen(subPayModel
				.getLate_fees()));
		// Pay state 2 shows the completed label in the main color. State 1 and every other state
		// show a not-paid label, which becomes "已结束" when contractState is 8.
		if (subPayModel.getPay_state() == 2) {
			viewHodler.paymentIv.setText(R.string.btn_pay_complete);
			viewHodler.paymentIv.setTextColor(mContext.getResources().getColor(
					R.color.main_color));
		} else if (subPayModel.getPay_state() == 1) {
			viewHodler.paymentIv.setText(contractState == 8 ? "已结束" : "未还清");
			viewHodler.paymentIv.setTextColor(mContext.getResources().getColor(
					R.color.hint_info));
		} else {
			viewHodler.paymentIv.setText(contractState == 8 ? "已结束" : "未还款");
			viewHodler.paymentIv.setTextColor(mContext.getResources().getColor(
					R.color.data_text));
		}

		// The expanded row restarts the slide-in on every bind, so each refresh plays it again.
		// Other rows hide the panel, because a reused view may have shown it.
		if (position == mPosition) {
			viewHodler.payDetailLayout.setVisibility(View.VISIBLE);
			mAppShowAction.setDuration(200);
			viewHodler.payDetailLayout.startAnimation(mAppShowAction);
		} else {
			viewHodler.payDetailLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView itemOrderIndexTv;
		TextView itemOrderDateTv;
		TextView itemOrderServiceCharge;
		TextView itemOrderRent;
		TextView itemOrderRepaymentDate;
		TextView itemOrderPayment;
		TextView itemOrderLateFeeTv;
		TextView paymentIv;
		RelativeLayout subPayLayout;
		LinearLayout payDetailLayout;
	}
}
