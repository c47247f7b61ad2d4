/*
 * Activity that only runs the base onCreate; its initView is empty.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;

public class PayDetailsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView(){

	}
}
