/*
 * Lets a logged-in user change the password by entering the old and the new one. Both fields start
 * masked, and each eye icon flips its field between masked and plain text, with isOldHidden and
 * isNewHidden tracking the current state. Length watchers enable the finish button only for 6 to
 * 16 characters. A click re-checks both trimmed values with RegexUtils before reqModifyPwd
 * encrypts them and posts them with the user id read in initData. requestCallBack ends the
 * progress shown for the request, and on success it opens UserInfoActivity and closes this screen.
 */
package com.belrelix.loginlibrary.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EncryptUtils;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.loginlibrary.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

/**
 * 通过原密码修改新密码
 */

public class OriginalPwdModifyActivity extends BaseActivity implements
		View.OnClickListener {
	public static final String TITLE = "修改密码";

	private TextView tv_title;
	private ImageView iv_back;
	private EditText et_original_pwd;
	private ImageView iv_old_eye, iv_new_eye;
	private EditText et_new_pwd;
	private Button btn_finish;
	private String userid;
	/**
	 * Shared handler for the password request: the parent handling runs first in both paths, then
	 * the progress started in reqModifyPwd is dismissed.
	 */
	public RequestCallBack requestCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			stopProgress();
			ToastTools.showToast("修改成功");
			// After a success the user moves on to UserInfoActivity and this screen is finished,
			// so back does not return to the form.
			Intent intent = new Intent(OriginalPwdModifyActivity.this, UserInfoActivity.class);
			startActivity(intent);
			OriginalPwdModifyActivity.this.finish();
		}


		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			stopProgress();
		}
	};

	/**
	 * True while the field is masked, matching the PasswordTransformationMethod set in initView,
	 * so the first eye click reveals the text.
	 */
	private boolean isOldHidden = true;
	private boolean isNewHidden = true;
	private String mPhone = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_original);
		initView();
		initData();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_original_pwd = (EditText) findViewById(R.id.et_original_pwd);
		et_original_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		iv_old_eye = (ImageView) findViewById(R.id.iv_old_eye);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		iv_new_eye = (ImageView) findViewById(R.id.iv_new_eye);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);

		et_original_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Enables the button only for 6 to 16 characters inclusive, counted before
				// trimming: 5 disables, 6 and 16 enable, 17 disables. Each watcher sets the button
				// from its own field alone.
				if (s.length() < 6 || s.length() > 16) {
					btn_finish.setEnabled(false);
				} else {
					btn_finish.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_new_pwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() < 6 || s.length() > 16) {
					btn_finish.setEnabled(false);
				} else {
					btn_finish.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		iv_old_eye.setOnClickListener(this);
		iv_new_eye.setOnClickListener(this);
		iv_back.setOnClickListener(this);

	}

	private void initData() {
		tv_title.setText(TITLE);
		mPhone = getIntent().getStringExtra("Phone");
		// The user id is read once here and sent with the request later.
		userid = UserManager.getUserId();
	}

	@Override
	public void onClick(View v) {
		if (v == iv_back) {
			finish();

		} else if (v == iv_old_eye) {

			// When the field is shown, mask it again and show the closed eye; when masked,
			// HideReturnsTransformationMethod reveals the characters. The flag flips only after
			// the switch.
			if (!isOldHidden) {
				iv_old_eye.setBackgroundResource(R.drawable.ic_eye_close);
				et_original_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				iv_old_eye.setBackgroundResource(R.drawable.ic_eye_open);

				et_original_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			et_original_pwd.postInvalidate();
			isOldHidden = !isOldHidden;

		} else if (v == iv_new_eye) {
			if (!isNewHidden) {
				iv_new_eye.setBackgroundResource(R.drawable.ic_eye_close);
				et_new_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				iv_new_eye.setBackgroundResource(R.drawable.ic_eye_open);

				et_new_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			et_new_pwd.postInvalidate();
			isNewHidden = !isNewHidden;

		} else if (v == btn_finish) {
			String oldPwd = et_original_pwd.getText().toString().trim();
			String newPwd = et_new_pwd.getText().toString().trim();
			boolean oldState = RegexUtils.checkPwdRule(oldPwd);
			boolean newState = RegexUtils.checkPwdRule(newPwd);
			// Empty checks run before the rule checks, so a blank field gets the enter-password
			// prompt rather than a format error. Both values must pass RegexUtils.checkPwdRule
			// before any request is made.
			if ("".equals(oldPwd)) {
				ToastTools.showToast("请输入原密码");
			} else if ("".equals(newPwd)) {
				ToastTools.showToast("请输入密码");
			} else if (!oldState) {
				ToastTools.showToast("密码格式不正确");
			} else if (!newState) {
				ToastTools.showToast("新密码格式不正确");
			} else {
				reqModifyPwd();
			}
		}

	}

	private void reqModifyPwd() {
		String newPwd = et_new_pwd.getText().toString().trim();
		String oldPwdd = et_original_pwd.getText().toString().trim();
		// With no network nothing is sent and no message is shown.
		if (SystemUtils.isNetworkConnected(this)) {
			// A click that SystemUtils.isFastClick flags returns before startProgress, so no
			// progress is left open without a request.
			if (SystemUtils.isFastClick()) {
				return;
			}
			startProgress("修改中");

			HfqParams params = new HfqParams();
			params.addParameter("user_id", userid);
			// Both passwords are sent only in EncryptUtils.Encrypt form, alongside the user id, to
			// the update-by-old-password endpoint. The result arrives in requestCallBack.
			params.addParameter("old_password", EncryptUtils.Encrypt(oldPwdd, ""));
			params.addParameter("new_password", EncryptUtils.Encrypt(newPwd, ""));
			hfqHttp.post("https://www.loanapp.example/c/user/api/updatepasswordbyoldpwd/", params, requestCallBack);
		}
	}
}
