/*
 * Lists vouchers in a ListView where at most one can be selected. setSelectPosition toggles the
 * selection and records whether it was cleared in APPGloball.cancelSelect. getView shows the tick
 * only at the selected position, splits the price string at its dot and shows the expiry date.
 * setData must run before the list asks for its count.
 */
package com.belrelix.pay.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonutil.APPGloball;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.VoucherModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VoucherListAdapter extends BaseAdapter {
	private Context mContext;
	private final LayoutInflater mInflater;
	private ArrayList<VoucherModel> voucherModel;
	/**
	 * -1 means nothing is selected.
	 */
	private int mSelectPosition = -1;
	private boolean isCancelSelected;

	private Date now;
	private Calendar calendar = Calendar.getInstance();

	public VoucherListAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<VoucherModel> voucherModel) {
		this.voucherModel = voucherModel;
		// Today's date is built from unpadded calendar fields (Calendar.MONTH counts from 0, so
		// +1) and parsed by SystemUtils.stringToDate.
		now = SystemUtils.stringToDate(calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE));
	}

	public void setSelectPosition(int position) {
		// Tapping the selected row again clears it. Selecting 2 and then 2 gives -1 with
		// cancelSelect true, and then 3 gives 3 with cancelSelect false.
		if (mSelectPosition == position) {
			mSelectPosition = -1;
			APPGloball.cancelSelect = true;
		} else {
			mSelectPosition = position;
			APPGloball.cancelSelect = false;
		}
		// Redraws every row so the tick moves to the new position.
		notifyDataSetChanged();
	}

	public void setCancelSelected(boolean isCancel) {
	}

	public int getCurrentSelectPosition() {
		return mSelectPosition;
	}

	@Override
	public int getCount() {
		// Throws if setData has not been called yet.
		return voucherModel.size();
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
		// New rows are inflated once and their views cached in the tag. Recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_voucher_layout_1, null);
			holder = new itemHolder();

			holder.priceInt = (TextView) convertView.findViewById(R.id.price_int);
			holder.priceFloat = (TextView) convertView.findViewById(R.id.price_float);
			holder.validity = (TextView) convertView.findViewById(R.id.validity);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_voucher_select_icon);

			convertView.setTag(holder);
		} else {
			holder = (itemHolder) convertView.getTag();
		}

		// Both branches set visibility, because a recycled row may still show a previous tick.
		if (position == mSelectPosition) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}

		VoucherModel voucherModel1 = voucherModel.get(position);

		String price = voucherModel1.getPriceStr();

		splitPrice(price, holder.priceInt, holder.priceFloat);
		// The first 10 characters of the expiry, the date part, are passed to SystemUtils.change.
		holder.validity.setText(SystemUtils.change(voucherModel1.getExpireDate().substring(0, 10)));

		return convertView;
	}


	private class itemHolder {
		public TextView priceInt;
		public TextView priceFloat;
		public TextView validity;
		public ImageView selectIcon;

	}

	/**
	 * The price string needs a dot: "12.50" shows "12." and "50". The dot is escaped because split
	 * takes a regular expression, and a string without a dot throws on arrs[1].
	 */
	private void splitPrice(String price, TextView priceInt, TextView priceFloat) {
		String[] arrs = price.split("\\.");
		priceInt.setText(arrs[0] + ".");
		priceFloat.setText(arrs[1]);
	}

}
