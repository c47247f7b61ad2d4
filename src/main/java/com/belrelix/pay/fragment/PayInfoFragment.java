/*
 * Shows a summary of one payment, with its address, amount due, lease period, repayment date, rent
 * and service fee. When the status is 1 it shows a paid-off text and placeholders instead. The
 * model comes from the constructor or the saved state under "payModel". onCreateView looks up the
 * views, sets a click handler that opens SubPayActivity with the model, and then fills the texts.
 */
package com.belrelix.pay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.activity.SubPayActivity;
import com.belrelix.pay.model.PayModel;

public class PayInfoFragment extends Fragment {

	private TextView currentRepaymentAmountTv;
	private TextView adressTv;
	private TextView payInfoRepaymentDateTv;
	private TextView payInfoRentTv;
	private TextView payInfoServiceChargeTv;
	private TextView payInfoDelayPenaltyTv;
	private TextView payInfoPayeeTv;
	private TextView payInfoDateTv;
	/**
	 * Written to the bundle in onSaveInstanceState and read back in onCreate after recreation.
	 */
	private PayModel mPayModel;

	public PayInfoFragment() {

	}

	private RelativeLayout repaymentLayout;
	private LinearLayout payinfoLayout;
	private Activity instance;

	@SuppressLint("ValidFragment")
	public PayInfoFragment(PayModel payModel) {
		this.mPayModel = payModel;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is kept for the Intent built in the click handler below.
		this.instance = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPayModel = (PayModel) savedInstanceState.getSerializable("payModel");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("payModel", mPayModel);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_payinfo_layout, null);
		currentRepaymentAmountTv = (TextView) view.findViewById(R.id.current_repayment_amount_tv);
		adressTv = (TextView) view.findViewById(R.id.adress_tv);
		payInfoRepaymentDateTv = (TextView) view.findViewById(R.id.pay_info_repayment_date);
		payInfoRentTv = (TextView) view.findViewById(R.id.pay_info_rent);
		payInfoServiceChargeTv = (TextView) view.findViewById(R.id.pay_info_service_charge);
		payInfoDelayPenaltyTv = (TextView) view.findViewById(R.id.pay_info_delay_penalty);
		payInfoPayeeTv = (TextView) view.findViewById(R.id.pay_info_payee);
		payInfoDateTv = (TextView) view.findViewById(R.id.pay_info_date);

		repaymentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, SubPayActivity.class);
				// PayModel is put in the Intent as a Serializable, the same type used for the
				// saved-state bundle.
				intent.putExtra("payModel", mPayModel);
				startActivity(intent);
			}
		});
		// Called only after every TextView above has been looked up, because setData writes to
		// them.
		setData();
		return view;
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// When there is no model, the views keep the text from the layout.
		if (null != mPayModel) {
			mPayModel.getSubpay();
			adressTv.setText(mPayModel.getAddress());
			if (mPayModel.getStatus() == 1) {// 还款完成
				currentRepaymentAmountTv.setText(R.string.rent_pay_off);
				payInfoDateTv.setText("租期：" + "无");
				payInfoRepaymentDateTv.setText(String.format(getString(R.string.pay_info_repayment_date), "无"));
				payInfoRentTv.setText(String.format(getString(R.string.pay_info_rent), "无"));
				payInfoServiceChargeTv.setText(String.format(getString(R.string.pay_info_service_charge), "无"));
			} else {
				currentRepaymentAmountTv.setText(mPayModel.getUnpay_priceStr());
				// Only the first token before a space is kept. "A B" gives "A", and a value with
				// no space is used whole.
				String[] start_date = mPayModel.getStart_date().split(" ");
				String[] end_date = mPayModel.getEnd_date().split(" ");
				payInfoDateTv.setText(String.format(getString(R.string.pay_info_date),start_date[0], end_date[0]));
				String[] prepay_date = mPayModel.getPrepay_date().split(" ");
				payInfoRepaymentDateTv.setText(String.format(getString(R.string.pay_info_repayment_date), prepay_date[0]));
				payInfoRentTv.setText(String.format(getString(R.string.pay_info_rent), mPayModel.getBase_priceStr()));
				payInfoServiceChargeTv.setText(String.format(getString(R.string.pay_info_service_charge), mPayModel.getService_feeStr()));
			}
		}
	}
}
