/*
 * Shows a tips dialog in one of two modes, chosen by calling setISBOND before the first show. The
 * default keeps the layout as it is, while false swaps the visible section and sets a different
 * title. Tapping tv_know dismisses the dialog.
 */
package com.belrelix.pay.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;

public class TipsDialog extends Dialog implements View.OnClickListener{

	private TextView tv_title, tv_know;
	private RelativeLayout rl_bond, rl_breachContract;
	// true:押金 false:违约金
	private boolean ISBOND = true;
	
	public TipsDialog(Context context) {
		super(context, R.style.DialogTheme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tips);
		tv_title =  (TextView) findViewById(R.id.tv_title);
		rl_breachContract =  (RelativeLayout) findViewById(R.id.rl_breachContract);
		rl_bond =  (RelativeLayout) findViewById(R.id.rl_bond);
		tv_know = (TextView) findViewById(R.id.tv_know);
		initView();
	}
	
	private void initView() {
		// Only the false case changes views, so when ISBOND is true the bond section and the title
		// come from the layout.
		if (!ISBOND) {
			rl_bond.setVisibility(View.GONE);
			rl_breachContract.setVisibility(View.VISIBLE);
			tv_title.setText("违约处理中");
		}
		tv_know.setOnClickListener(this);
	}

	public void setISBOND(boolean ISBOND) {
		this.ISBOND = ISBOND;
	}
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
