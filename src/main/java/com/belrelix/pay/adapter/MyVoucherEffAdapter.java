/*
 * Lists effective vouchers, showing each price split into a whole part and a fractional part, plus
 * a day count. setData stores the list and works out today's date as the reference for binding
 * rows. getView reuses rows through the itemHolder kept in the view tag.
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
import com.belrelix.pay.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyVoucherEffAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VoucherModel> voucherModel;
	private final LayoutInflater mInflater;
	private Date now;
	/**
	 * Created along with the adapter, so now holds the date the adapter was built, not the date
	 * setData runs.
	 */
	private Calendar calendar = Calendar.getInstance();
	public MyVoucherEffAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<VoucherModel> voucherModel) {
		this.voucherModel = voucherModel;
		notifyDataSetChanged();
		// Built as year-month-day without zero padding. MONTH is shifted by one because Calendar
		// counts months from 0.
		now = SystemUtils.stringToDate(calendar.get(Calendar.YEAR) + "-" + 
                (calendar.get(Calendar.MONTH) + 1) + "-" + 
                calendar.get(Calendar.DAY_OF_MONTH));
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
			convertView = mInflater.inflate(R.layout.item_voucher_effective_1, null);
			holder = new itemHolder();
			holder.priceInt = (TextView) convertView.findViewById(R.id.price_int);
			holder.priceFloat = (TextView) convertView.findViewById(R.id.price_float);
			holder.validity = (TextView) convertView.findViewById(R.id.validity);
			convertView.setTag(holder);
		} else {
			holder = (itemHolder) convertView.getTag();
		}
		
		
		VoucherModel voucherModel1 = voucherModel.get(position);
		String price = voucherModel1.getPriceStr();
		splitPrice(price,holder.priceInt,holder.priceFloat);
		// The expiry date keeps only the text before its first space.
		Date expire = SystemUtils.stringToDate(voucherModel1.getExpireDate().split(" ")[0]);
		SystemUtils.daysBetween(now, expire);
		
		// The validity text is the model's day count, not a value worked out here.
		holder.validity.setText(String.valueOf(voucherModel1.getDefferDayNum()));
		int voucher_price = voucherModel.get(position).getPrice()/100;
		return convertView;
	}

	/**
	 * Splits the price at each literal dot, so "12.50" shows "12." and "50". The price must
	 * contain a dot; without one, arrs[1] throws ArrayIndexOutOfBoundsException.
	 */
	private void splitPrice(String price, TextView priceInt, TextView priceFloat) {
		String[] arrs = price.split("\\.");
		priceInt.setText(arrs[0] + ".");
		priceFloat.setText(arrs[1]);
	}

	private class itemHolder {
		TextView priceInt;
		TextView priceFloat;
		TextView validity;
		RelativeLayout bg;
	}
}
