/*
 * Displays a charge summary built from values set before the dialog is created: a title, an
 * amount, one fee line, and up to two extra fee rows filled from the channel and voucher fees.
 * onCreate binds the views and then fills them, so the setters take effect only if they are called
 * before the first show. Each of the three clickable views dismisses the dialog, and
 * continueCharge also calls the ContinueChargeClicked listener first.
 */
package com.belrelix.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

public class ChargeDetailDialog extends Dialog implements View.OnClickListener{
	private String chargeTitleStr;
	private String chargeMoneyStr;
	private String hfqChargeStr;
	private String channelFee;
	private String voucherFee;
	/**
	 * When false, initView hides the close icon. It defaults to true, which keeps the icon shown.
	 */
	private boolean IVBACKVISIBLE = true;
	
	private TextView chargeTitle;
	private TextView chargeMoney;
	private RelativeLayout rl_otherChargeTwo;
	private TextView otherChargeOneLabel;
	private TextView hfqCharge;
	private TextView otherChargeOne;
	private TextView otherChargeTwo;
	private Button continueCharge;
	private TextView tv_cancel;
	private ImageView ivCancel;
	
	private ContinueChargeClicked mContinueChargeClicked;
	
	public ChargeDetailDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_chargedetail);
		initView();
		initData();
	}

	private void initView() {
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		if (!IVBACKVISIBLE) ivCancel.setVisibility(View.GONE);
		chargeTitle = (TextView) findViewById(R.id.chargeTitle);
		chargeMoney = (TextView) findViewById(R.id.chargeMoney);
		rl_otherChargeTwo = (RelativeLayout) findViewById(R.id.rl_otherChargeTwo);
		otherChargeOneLabel = (TextView) findViewById(R.id.otherChargeOneLabel);
		hfqCharge = (TextView) findViewById(R.id.hfqCharge);
		otherChargeOne = (TextView) findViewById(R.id.otherChargeOne);
		otherChargeTwo = (TextView) findViewById(R.id.otherChargeTwo);
		continueCharge = (Button) findViewById(R.id.continueCharge);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		
		ivCancel.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		continueCharge.setOnClickListener(this);
	}
	
	private void initData() {
		chargeTitle.setText(chargeTitleStr);
		chargeMoney.setText(chargeMoneyStr);
		hfqCharge.setText(hfqChargeStr);
		// Chooses the fee rows. With no channel fee, the first row's label is replaced and the row
		// shows the voucher fee. With a channel fee but no voucher fee, the first row shows the
		// channel fee under its layout label. With both, the first row shows the channel fee and
		// the second row is made visible for the voucher fee. Example: setAllFee(x, "", "5") takes
		// the first branch, and if both fees are empty the first branch also runs and shows the
		// empty voucher fee.
		if (TextUtils.isEmpty(channelFee)) {
			otherChargeOneLabel.setText("代金券优惠");
			otherChargeOne.setText(voucherFee);
		}else if (TextUtils.isEmpty(voucherFee)) {
			otherChargeOne.setText(channelFee);
		}else {
			otherChargeOne.setText(channelFee);
			rl_otherChargeTwo.setVisibility(View.VISIBLE);
			otherChargeTwo.setText(voucherFee);
		}
	} 
	
	public void setIVBACKVISIBLE(boolean ISIVBACKISIBLE){
		IVBACKVISIBLE = ISIVBACKISIBLE;
	}
	
	public void setChargeTitleStr(String str) {
		chargeTitleStr = str;
	}
	
	public void setChargeMoneyStr(String str) {
		chargeMoneyStr = str;
	}
	
	public void setAllFee(String hfqCharge, String channel, String voucher) {
		hfqChargeStr = hfqCharge;
		channelFee = channel;
		voucherFee = voucher;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == continueCharge.getId()) {
			if (mContinueChargeClicked != null) {
				mContinueChargeClicked.continueCharge();
			}
		} 
		this.dismiss();
	}
	
	public void setContinueChargeClicked(ContinueChargeClicked continueChargeClicked) {
		mContinueChargeClicked = continueChargeClicked;
	}
	
	public interface ContinueChargeClicked{
		void continueCharge();
	}
}
