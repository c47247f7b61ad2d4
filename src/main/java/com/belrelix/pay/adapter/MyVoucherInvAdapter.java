/*
 * Lists vouchers that are no longer valid, one reused row each, showing the price string and a
 * validity text. setData swaps in the new list and refreshes. getView fills the itemHolder from
 * the item at its position.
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
import com.belrelix.pay.model.VoucherModel;

import java.util.ArrayList;

public class MyVoucherInvAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VoucherModel> voucherModel;
	private final LayoutInflater mInflater;

	public MyVoucherInvAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<VoucherModel> voucherModel) {
		this.voucherModel = voucherModel;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return voucherModel == null ? 0 : voucherModel.size();
	}

	@Override
	public Object getItem(int position) {
		return voucherModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		itemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_voucher_invalid, null);
			holder = new itemHolder();
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.validity = (TextView) convertView.findViewById(R.id.validity);
			holder.bg = (RelativeLayout) convertView.findViewById(R.id.item_voucher_bg);
			convertView.setTag(holder);
		} else {
			holder = (itemHolder) convertView.getTag();
		}

		VoucherModel voucherModel1 = voucherModel.get(position);
		String price = voucherModel1.getPriceStr();
		// The price string is shown whole, unlike the split display for effective vouchers.
		holder.price.setText(price);
		// The validity text is always formatted with "0", whatever the voucher holds.
		holder.validity.setText(String.format(mContext.getString(R.string.validity_word),
				"0"));

		int voucher_price = voucherModel.get(position).getPrice() / 100;
		return convertView;
	}

	private class itemHolder {
		TextView price;
		TextView validity;
		RelativeLayout bg;

	}
}
