/*
 * Lists contracts from PayModel items, one reused row each. A row shows the address, the contract
 * date range, the unpaid rent and the service fee. setData replaces the list and refreshes.
 * getView reads the item at its position and fills the itemHolder views.
 */
package com.belrelix.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;

public class MyContractListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PayModel> payModel;

	private final LayoutInflater mInflater;

	public MyContractListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<PayModel> payModel) {
		this.payModel = payModel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return payModel == null ? 0 : payModel.size();
	}

	@Override
	public Object getItem(int position) {
		return payModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contract_list, null);
			holder = new itemHolder();
			holder.address = (TextView) convertView.findViewById(R.id.address_tv);
			holder.date = (TextView) convertView.findViewById(R.id.date_tv);
			holder.rent = (TextView) convertView.findViewById(R.id.rent_tv);
			holder.contractState = (TextView) convertView.findViewById(R.id.contract_state_tv);
			holder.servicefee = (TextView) convertView.findViewById(R.id.service_fee_tv);
			convertView.setTag(holder);
		} else {
			holder = (itemHolder) convertView.getTag();
		}

		PayModel payModel1 = payModel.get(position);

		holder.address.setText(payModel1.getAddress());

		// Each date string keeps only the part before its first space. That part goes through
		// SystemUtils.change and is then formatted into the date range text.
		String start_date[] = payModel1.getStart_date().split(" ");

		String end_date[] = payModel1.getEnd_date().split(" ");
		holder.date.setText(String.format(mContext.getString(R.string.contract_date_new),
				SystemUtils.change(start_date[0]),SystemUtils.change(end_date[0])));

		// Status 0 colors the rent with the main color and hides the state label. Any other status
		// uses the hint color and shows the label. Both branches set the color and the visibility,
		// because a reused row keeps its last values.
		if (payModel1.getStatus() == 0) {
			holder.rent.setTextColor(mContext.getResources().getColor(R.color.main_color));
			holder.contractState.setVisibility(View.GONE);
		} else {
			holder.rent.setTextColor(mContext.getResources().getColor(R.color.hint_text));
			holder.contractState.setVisibility(View.VISIBLE);
		}

		// The rent column shows the unpaid amount string, not the full rent.
		holder.rent.setText(payModel1.getUnpay_priceStr());
		holder.servicefee.setText(String.format(mContext.getString(R.string.pay_info_service_charge),payModel1.getService_feeStr()));
		return convertView;
	}

	private class itemHolder {

		TextView address;
		TextView date;
		TextView rent;
		TextView contractState;
		TextView servicefee;

	}

}
