/*
 * Shows a dialog whose text comes from setBondContent, with a charge button and a cancel text.
 * Either one dismisses the dialog, and only the charge button first calls the registered
 * ChargeClickedListener.
 */
package com.belrelix.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.pay.R;

public class BondDialog extends Dialog implements View.OnClickListener{
	
	private String bondContent;
	
	private Button btnCharge;
	private TextView tvCancel;
	private TextView tvBond;
	
	private ChargeClickedListener mChargeClickedListener;
	
	public BondDialog(Context context) {
		super(context, R.style.DialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bond_dialog_layout);
		initView();
	}
	
	private void initView(){
		btnCharge = (Button) findViewById(R.id.btn_charge);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvBond = (TextView) findViewById(R.id.tv_bond);
		
		btnCharge.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		// bondContent is read only once here, so setBondContent has to be called before the dialog
		// is first shown to take effect.
		tvBond.setText(bondContent);
	}
	public void setBondContent(String bondContent){
		this.bondContent = bondContent;
	}

	@Override
	public void onClick(View v) {
		// Cancel falls through to dismiss without the callback, and for the charge button the
		// callback runs before dismiss.
		if (v.getId() == btnCharge.getId()) {
			if (mChargeClickedListener != null) {
				mChargeClickedListener.chargeClicked();
			}
		} 
		this.dismiss();
	}
	
	public void setChargeClickedListener(ChargeClickedListener chargeClickedListener) {
		mChargeClickedListener = chargeClickedListener;
	}
	
	public interface ChargeClickedListener{
		void chargeClicked();
	}

}
