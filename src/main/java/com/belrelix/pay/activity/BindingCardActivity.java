/*
 * Second step of binding a bank card: it takes the holder name, card number and ID number passed
 * in the Intent and asks for a phone number. It then makes two POSTs. The first, bindbankcard,
 * sends all four values to request a code and drives a CallSecurityCountDownTimer on the code
 * button. The second, confirmbindbankcard, sends the phone and the entered code. On success it
 * broadcasts "action_binding_success" locally, which the card entry and card selection screens
 * listen for to close, and then it finishes itself.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.interfaces.OnDownTimerListener;
import com.belrelix.pay.timer.CallSecurityCountDownTimer;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.widget.XBindingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class BindingCardActivity extends BaseActivity implements OnDownTimerListener {

	/**
	 * cardPhone and verifyCode hold the trimmed input as last read by checkPhone and checkCode.
	 * The confirm request reuses them, so both checks must run right before it.
	 */
	private String verifyCode, cardOwner, cardNumber, ownerId, cardPhone;
	private CallSecurityCountDownTimer mSecurityCountDownTimer;
	private EditText cardPhoneEt, verifyCodeEt;
	private Button codeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingcard);
		//获取之前页面的数据
		cardOwner = instance.getIntent().getStringExtra("cardOwner");
		cardNumber = instance.getIntent().getStringExtra("cardNumber");
		ownerId = instance.getIntent().getStringExtra("ownerId");
		//控件初始化
		cardPhoneEt = (EditText) findViewById(R.id.card_phone_et);
		verifyCodeEt = (EditText) findViewById(R.id.captcha_et);
		codeBtn = (Button) findViewById(R.id.code_btn);
		//监听输入内容
		cardPhoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null && s.length() == 11) {
					codeBtn.setTextColor(getResources().getColor(R.color.main_color));
				} else {
					codeBtn.setTextColor(getResources().getColor(R.color.hint_text));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	public void click$Dialog(View v) {
		final XBindingDialog dialog = new XBindingDialog(instance);
		dialog.setTitleTV(getResources().getString(R.string.phone_num_introduce));
		dialog.setOneTv(getResources().getString(R.string.phone_num_introduce1));
		dialog.setTwoTv(getResources().getString(R.string.phone_num_introduce2));
		dialog.setPositiveButton("知道了", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * With a wrong phone length a toast is shown and no request is sent.
	 */
	public void click$Captcha(View v) {
		if (checkPhone()) {
			requestBindBanKCard();
		}

	}

	// 验证手机号是否符合要求
	private boolean checkPhone() {

		cardPhone = cardPhoneEt.getText().toString().trim();
		// Only the length is checked after trimming, so any 11 characters pass here.
		if (cardPhone.length() != 11) {
			ToastTools.showToast(R.string.phone_error);
			return false;
		}
		return true;
	}
	/**
	 * 定时器
	 */
	@Override
	public void onTimerStop() {
		// Dropping the reference lets the next request build a fresh timer, and the re-enabled
		// button offers a resend.
		mSecurityCountDownTimer = null;
		codeBtn.setEnabled(true);
		codeBtn.setText("重新获取");
	}

	/**
	 * 获取验证码
	 */
	private void requestBindBanKCard() {
		// The timer is created and the button disabled before the request, so more taps cannot
		// send a second request while one is pending. The timer only starts on success.
		mSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
		codeBtn.setEnabled(false);
		HfqParams params = new HfqParams();
		params.addParameter("phone", cardPhone);
		params.addParameter("user_name", cardOwner);
		params.addParameter("id_card_no", ownerId);
		params.addParameter("bank_card_no", cardNumber);
		params.addParameter("pay_channel", "hfq");
		hfqHttp.post("https://www.installment.example/c/pay/api/bindbankcard/", params, bindBankCardCallBack);
	}

	private RequestCallBack bindBankCardCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jo) {
			super.onCallSuccess(jo);
			mSecurityCountDownTimer.start();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			// On failure the button is re-enabled at once, because the timer was never started.
			codeBtn.setEnabled(true);
		}
	};

	/**
	 * 确定绑卡
	 */
	public void click$BindingCard(View v) {
		// The checks short-circuit: the code is only checked once the phone passes, so at most one
		// toast appears.
		if (checkPhone() && checkCode()) {
			requestConfirmBindBanKCard();
		}
	}

	// 验证验证码是否符合要求
	private boolean checkCode() {
		verifyCode = verifyCodeEt.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			ToastTools.showToast(R.string.code_error);
			return false;
		}
		return true;
	}

	private void requestConfirmBindBanKCard() {
		HfqParams params = new HfqParams();
		params.addParameter("phone", cardPhone);
		params.addParameter("captcha", verifyCode);
		params.addParameter("pay_channel", "hfq");
		hfqHttp.post("https://www.installment.example/c/pay/api/confirmbindbankcard/", params, confirmBindCardCallBack);
	}

	private RequestCallBack confirmBindCardCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jo) {
			super.onCallSuccess(jo);
			ToastTools.showToast("绑卡成功");
			// Sent before finish, this lets the card number and card select screens, which listen
			// for this action, finish as well.
			SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_binding_success"));
			finish();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
		}
	};
}
