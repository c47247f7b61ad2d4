/*
 * Shows the result of a payment that may have covered only part of the amount, and checks for an
 * awarded voucher. showInfo reads the PayModel from the intent and switches between the completed
 * and the partly paid layout based on the unpaid amount. At the same time, the success request
 * asks for a voucher, and a dialog appears only if one comes back. Agree-and-continue reopens
 * PayActivity with the same model, while the pay-list action just finishes.
 */
package com.belrelix.pay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.UnitUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity {

	private PayModel mPayModel;
	private Button bottomBtn;
	private SubPayModel mSubPayModel;
	private TextView paidTv;
	private TextView unpayTv;
	private LinearLayout payCompleteLayout;
	private LinearLayout payNotCompleteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success_layout);

		initView();
		// initView must run first because showInfo writes into the views it looks up.
		initData();

		//拉取代金券
		requestVoucher();
	}

	private void initView() {
		((TextView) findViewById(R.id.title_tv)).setText(R.string.pay_success_title);

		bottomBtn = (Button) findViewById(R.id.bottom_btn);
		paidTv = (TextView) findViewById(R.id.paid_tv);
	}

	private void initData() {
		showInfo();
	}

	private void showInfo() {
		
		mPayModel = (PayModel)getIntent().getSerializableExtra("payModel");
		
		// The sub-payment is kept so click$AgreeAndContinue can put it back on the model before
		// passing it on.
		mSubPayModel = mPayModel.getSubpay();

		int unpayPrice = mPayModel.getUnpay_price();
		// Paid is total minus unpaid. For example, price 300000 and unpay 100000 give 200000,
		// which is formatted by UnitUtils.cent2Yen.
		int paidPrice = mPayModel.getPrice() - unpayPrice;
		
		// Zero or a negative unpaid amount counts as fully paid, and the continue button is
		// hidden.
		if (unpayPrice <= 0) { // 支付全部完成
			
			payCompleteLayout.setVisibility(View.VISIBLE);
			payNotCompleteLayout.setVisibility(View.GONE);
			bottomBtn.setVisibility(View.INVISIBLE);
			
		} else { // 部分完成
			
			paidTv.setText(UnitUtils.cent2Yen(paidPrice));
			unpayTv.setText(mPayModel.getUnpay_priceStr());
			
			payCompleteLayout.setVisibility(View.GONE);
			payNotCompleteLayout.setVisibility(View.VISIBLE);
			bottomBtn.setVisibility(View.VISIBLE);
		}
	}

	public void click$AgreeAndContinue(View view) {
		
		Intent intent = new Intent(instance, PayActivity.class);
		mPayModel.setSubpay(mSubPayModel);
		intent.putExtra("payModel", mPayModel);
	  	startActivity(intent);
	   	finish();
	}
	
	public void click$ToPaylist(View view) {
		
		finish();
	}

	private void requestVoucher(){
		HfqParams params = new HfqParams();
		hfqHttp.post("https://www.rentpay.example/c/pay/api/success/", params, chargeSuccessCallBack);
	}

	private RequestCallBack chargeSuccessCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			VoucherModel voucherModel = JsonUtils.parseVoucher(jsonObject); //拉取到的代金券
			// An id of 0 means no voucher was granted, so no dialog is shown; otherwise the
			// voucher's price string is put into the message resource.
			if(voucherModel.getId() != 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage(java.lang.String.format(getString(R.string.get_vouchers_success),voucherModel.getPriceStr()));
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	};
}
