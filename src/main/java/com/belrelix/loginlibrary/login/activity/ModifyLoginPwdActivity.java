/*
 * Shows the current user's phone number in masked form and routes to one of two password-change
 * screens: the old-password screen, or the phone-based screen, which receives the phone number and
 * a "from" value of "modifyPwd". The number comes from the "Phone" intent extra when present,
 * otherwise from UserManager. It is set in onCreate before any click can use it.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.loginlibrary.R;

/**
 * 修改密码的页面
 */
public class ModifyLoginPwdActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TITLE = "修改密码";

	private ImageView iv_back;

	private RelativeLayout rl_oldpassworld;
	private TextView tv_title, tvPhoneInfo;
	private RelativeLayout rl_phone;
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_passworld);

		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tvPhoneInfo = (TextView) findViewById(R.id.tv_phone_info);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_oldpassworld = (RelativeLayout) findViewById(R.id.rl_oldpassworld);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);

		iv_back.setOnClickListener(this);
		rl_oldpassworld.setOnClickListener(this);
		rl_phone.setOnClickListener(this);

	}

	private void initData() {
		tv_title.setText(TITLE);
		mPhone = getIntent().getStringExtra("Phone");
		// A null or empty extra falls back to the stored user phone, so mPhone is the value later
		// forwarded on the phone route.
		if(null == mPhone || "".equals(mPhone)) {
			mPhone = UserManager.getUserPhone();
		}
		// Values longer than 7 characters keep the first 3 and everything from index 7 on, so
		// 12345678901 shows as 123****8901; shorter values show unmasked.
		if(!mPhone.equals("") && mPhone.length() > 7)
			tvPhoneInfo.setText(mPhone.substring(0, 3) + "****" + mPhone.substring(7));
		else
			tvPhoneInfo.setText(mPhone);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();
		} else if (v == rl_oldpassworld) {
			Intent intent = new Intent(instance, OriginalPwdModifyActivity.class);
			startActivity(intent);
		} else if (v == rl_phone) {
			Intent intent = new Intent(instance, BindNewPhoneOrModifyPwdActivity.class);
			intent.putExtra("Phone", mPhone);
			intent.putExtra("from", "modifyPwd");
			startActivity(intent);
		}
	}
}
