/*
 * Edits either the user's name or ID number through a single text field. Intent flags with values
 * "1" or "0" decide which edits are allowed, and a save posts each allowed, validated value to the
 * detail-update endpoint. Any successful reply closes the screen.
 */
package com.belrelix.loginlibrary.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.loginlibrary.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class UserIdEditActivitty extends BaseActivity {

	/**
	 * can_edit_name and can_edit_id_no hold "1" or "0" strings from the intent; name and
	 * user_id_no are set only when their extras are non-empty and otherwise stay null.
	 */
	private String name, user_id_no, can_edit_name, can_edit_id_no, final_name, final_user_id;

	private EditText username_et;
	private TextView city_now;
	private Button confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useridedit);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("name"))) {
			name = getIntent().getStringExtra("name");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("user_id_no"))) {
			user_id_no = getIntent().getStringExtra("user_id_no");
		}
		can_edit_name = getIntent().getStringExtra("can_edit_name");
		can_edit_id_no = getIntent().getStringExtra("can_edit_id_no");
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page timing starts here and is ended in onPause before super.onPause, so each visit
		// is tracked as one span.
		MobclickAgent.onPageStart("UserIdEditActivity");
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("UserIdEditActivity");
		super.onPause();
	}

	private void initView() {
		username_et = (EditText) findViewById(R.id.username_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		city_now = (TextView) findViewById(R.id.city_now);
	}

	private void initData() {
		// The literal string "null" in either value skips the flag checks and blanks the input.
		// Otherwise can_edit_name "1" shows the fill-name prompt, and both flags "0" hide the
		// confirm button.
		if (!"null".equals(name) && !"null".equals(user_id_no)) {
			if (can_edit_name.equals("1")) {
				city_now.setText(R.string.fill_name);
			}
			if (can_edit_name.equals("0") && can_edit_id_no.equals("0")) {
				confirmBtn.setVisibility(View.GONE);
			}
		} else {
			username_et.setText("");
		}
	}

	/**
	 * Both values come from username_et. With can_edit_name "1" the text is checked as a name, and
	 * with can_edit_id_no "1" the same text is checked as an ID number. When both are "1", a text
	 * that passes both checks sends two requests, each with one parameter.
	 */
	public void click$SaveUserInfo(View view) {

		if (can_edit_name.equals("1")) {

			final_name = username_et.getText().toString();
			HfqParams params = new HfqParams();
			if (checkName(final_name)) {
				params.addParameter("name", final_name);
				hfqHttp.post("https://www.lending-app.example/c/user/api/upadedetailinfo/",
						params, updateUserInfoCallBack);
			}
		}
		if (can_edit_id_no.equals("1")) {

			final_user_id = username_et.getText().toString();
			HfqParams params = new HfqParams();
			if (checkID(final_user_id)) {
				params.addParameter("userIdNo", final_user_id);
				hfqHttp.post("https://www.lending-app.example/c/user/api/upadedetailinfo/",
						params, updateUserInfoCallBack);
			}
		}
	}

	@Override
	public void click$Back(View view) {
		finish();
	}

	/**
	 * The text is not trimmed. Empty input and a failed name pattern each show their own toast and
	 * return false.
	 */
	private boolean checkName(String checkNameText) {
		boolean flag = true;
		if (checkNameText.equals("")) {
			flag = false;
			ToastTools.showToast(R.string.apply_name_null);
		} else if (!RegexUtils.checkName(checkNameText)) {
			flag = false;
			ToastTools.showToast(R.string.apply_name_worng);
		}
		return flag;
	}

	/**
	 * Same order as checkName: the empty check comes first and then the ID-number pattern, each
	 * with its own toast.
	 */
	private boolean checkID(String idText) {
		boolean flag = true;
		if (idText.equals("")) {
			flag = false;
			ToastTools.showToast(R.string.user_id_null);
		} else if (!RegexUtils.checkIDNo(idText)) {
			flag = false;
			ToastTools.showToast(R.string.user_id_wrong);
		}
		return flag;
	}

	private RequestCallBack updateUserInfoCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject result) {
			super.onCallSuccess(result);
			// Any success closes the screen, so when two requests were sent the first reply closes
			// it.
			UserIdEditActivitty.this.finish();
		}

		@Override
		public void onFailure(HttpException exception, String error) {
			super.onFailure(exception, error);
		}
	};

}
