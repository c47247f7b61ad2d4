/*
 * First step of binding a card: the user enters holder name, card number and ID number and ticks
 * the withholding agreement. onCreate fetches the global config, whose reply supplies the
 * agreement URL and decides whether the agreement row is shown and pre-ticked. Every text change
 * or tick toggle calls judgeEmpty to enable the next button. click$NextStep validates the three
 * fields, POSTs reqwithholdtip and opens BindingCardActivity with the values as extras, sometimes
 * after a tip dialog. A local "action_binding_success" broadcast finishes this screen.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PaymentModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.RegexUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.widget.XBindingDialog;
import com.belrelix.pay.widget.XWithholdDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;

public class CardNumerActivity extends BaseActivity {

	private EditText cardOwnerEt, cardNumberEt, ownerIdET;
	/**
	 * Url stays null until the config request succeeds; the agreement link passes whatever it
	 * holds at tap time.
	 */
	private String cardOwner, cardNumber, ownerId, Url;
	private Button bottomBtn;
	private TextView agreement;
	private ImageView ifAgree, cardNotice;
	/**
	 * agree mirrors the checkbox's selected state, but judgeEmpty reads ifAgree.isSelected()
	 * rather than this flag.
	 */
	private boolean agree;
	private RelativeLayout withhold;
	private PaymentModel paymentModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardnumber);
		//初始化控件
		cardOwnerEt = (EditText) findViewById(R.id.card_owner_et);
		cardNumberEt = (EditText) findViewById(R.id.card_number_et);
		ownerIdET = (EditText) findViewById(R.id.owner_id_et);
		withhold = (RelativeLayout) findViewById(R.id.withhold_layout);
		agreement = (TextView) findViewById(R.id.agreement);
		ifAgree = (ImageView) findViewById(R.id.if_agree);
		bottomBtn = (Button) findViewById(R.id.bottom_btn);
		cardNotice = (ImageView) findViewById(R.id.iv_card_warn);

		// 设置监听器
		agreement.setOnClickListener(clickListener);
		ifAgree.setOnClickListener(clickListener);
		cardNotice.setOnClickListener(clickListener);

		//输入值监听
		setTextChangeListener();

		//请求代付信息
		requestPayment();

		//广播监听绑卡成功
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_binding_success");
		SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
	}

	//调转按钮
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.agreement:
					Intent intent = new Intent(instance, WebViewActivity.class);
					intent.putExtra("url", Url);
					intent.putExtra("title", "代扣协议");
					startActivity(intent);
					break;
				case R.id.if_agree:
					// Both branches flip the selection and the flag together, then recheck the
					// button. Ticking with all three fields filled enables it; unticking always
					// disables it.
					if (agree) {
						ifAgree.setSelected(false);
						agree = agree ? false : true;
						judgeEmpty();
					} else {

						ifAgree.setSelected(true);
						agree = agree ? false : true;
						judgeEmpty();
					}
					break;
				case R.id.iv_card_warn:
					final XBindingDialog dialog = new XBindingDialog(instance);
					dialog.setTitleTV(getResources().getString(R.string.card_keep_people_introduce));
					dialog.setOneTv(getResources().getString(R.string.card_keep_people_introduce1));
					dialog.setTwoTv(getResources().getString(R.string.card_keep_people_introduce2));
					dialog.setPositiveButton("知道了", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					break;
			}
		}
	};

	/**
	 * 获取代扣信息
	 */
	private void requestPayment() {
		hfqHttp.post("https://www.installment.example/c/globalconfig/", paymentCallBack);
	}

	// 请求返回的结果
	private RequestCallBack paymentCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jo) {
			super.onCallSuccess(jo);
			paymentModel = JsonUtils.parsePaymentModel(jo);
			int ifShow = paymentModel.getShow_collect_agreement();
			Url = paymentModel.getAgreement_path();
			// Only when ifShow is 1 is the row shown and its tick set from the server. A checked
			// value of 0 also disables the next button. A value of 1 leaves the button as the text
			// watchers last set it.
			if (ifShow == 1) {
				//显示代扣协议
				withhold.setVisibility(View.VISIBLE);
				int ifChecked = paymentModel.getCollect_agreement_checked();
				if (ifChecked == 0) {
					//未选择
					ifAgree.setSelected(false);
					agree = false;
					bottomBtn.setEnabled(false);
				} else if (ifChecked == 1) {
					//已选择
					ifAgree.setSelected(true);
					agree = true;
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
		}
	};
	/**
	 * 广播接收器，用以结束多层activity栈
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// The filter admits only "action_binding_success", which BindingCardActivity sends after a
		// confirmed binding, so this screen closes once the card is bound.
		@Override
		public void onReceive(Context context, Intent intent) {
			instance.finish();
		}
	};

	/**
	 * 对输入框进行监听的方法
	 */
	private void setTextChangeListener() {
		// 姓名修改监听
		cardOwnerEt.addTextChangedListener(new TextWatcher() {
			// Each of the three fields rechecks the button after every edit, so clearing any one
			// field disables it again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeEmpty();
			}
		});

		cardNumberEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeEmpty();
			}
		});

		ownerIdET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				judgeEmpty();
			}
		});

	}

	/**
	 * 判断输入框是否都为空，不为空，则设置按钮可点击
	 */
	private void judgeEmpty() {
		// The tick is checked first: without it the button stays disabled whatever is typed. With
		// it, all three fields must be non-empty after trimming, so a field of only spaces counts
		// as empty.
		if (!ifAgree.isSelected()) {
			bottomBtn.setEnabled(false);
		} else {
			String cardOwner = cardOwnerEt.getText().toString().trim();
			String cardNumber = cardNumberEt.getText().toString().trim();
			String ownerId = ownerIdET.getText().toString().trim();
			if (!TextUtils.isEmpty(cardOwner) && !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(ownerId)) {
				bottomBtn.setEnabled(true);
			} else {
				bottomBtn.setEnabled(false);
			}
		}
	}

	/**
	 * 下一步 先POST代付协议
	 */
	public void click$NextStep(View v) {

		// Values are read untrimmed here, unlike in judgeEmpty, and these fields are what the
		// extras carry to BindingCardActivity.
		cardOwner = cardOwnerEt.getText().toString();
		cardNumber = cardNumberEt.getText().toString();
		ownerId = ownerIdET.getText().toString();
		// An 18-character ID has its last character upper-cased, so an ID ending in "x" is checked
		// and sent with "X". IDs of any other length pass unchanged to checkOwnerId.
		if (ownerId.length() == 18) {
			String lastId = ownerId.substring(17, 18);
			String id = ownerId.substring(0, 17);
			ownerId = id + lastId.toUpperCase();
		}
		// The checks short-circuit in the order name, card, ID, so only the first failing field
		// shows its toast.
		if (checkCardOwner(cardOwner) && checkCardNumber(cardNumber) && checkOwnerId(ownerId)) {
			requestWithholdData();
		}

	}

	/**
	 * 先POST代付协议
	 */
	private void requestWithholdData() {
		HfqParams params = new HfqParams();
		hfqHttp.post("https://www.installment.example/c/pay/api/reqwithholdtip/", params, callbackWithholdTips);
	}

	private RequestCallBack callbackWithholdTips = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jo) {
			super.onCallSuccess(jo);
			// optInt gives 0 when the key is absent. In that case no dialog is shown and the binding
			// screen is opened directly.
			int code = jo.optInt("show_withhold_tip");
			if (code == 1) {
				// When the tip is shown, the next screen opens only after the user presses confirm
				// in the dialog.
				final XWithholdDialog withholdDialog = new XWithholdDialog(instance);
				withholdDialog.setTitleTV("代扣提示");
				withholdDialog.setOneTv(jo.optString("withhold_tip"));
				withholdDialog.setPositiveButton("确认", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						withholdDialog.dismiss();
						Intent intent = new Intent(instance, BindingCardActivity.class);
						intent.putExtra("cardOwner", cardOwner);
						intent.putExtra("cardNumber", cardNumber);
						intent.putExtra("ownerId", ownerId);
						startActivity(intent);
					}
				});
				withholdDialog.show();
			} else {
				Intent intent = new Intent(instance, BindingCardActivity.class);
				intent.putExtra("cardOwner", cardOwner);
				intent.putExtra("cardNumber", cardNumber);
				intent.putExtra("ownerId", ownerId);
				startActivity(intent);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
		}
	};

	/**
	 * 验证输入的姓名是否符合要求
	 */
	private boolean checkCardOwner(String cardOwner) {
		// This is an exact empty-string check, so a name of only spaces goes on to
		// RegexUtils.checkName.
		if (cardOwner.equals("")) {
			ToastTools.showToast(R.string.card_owner_null);
			return false;
		}
		if (!RegexUtils.checkName(cardOwner)) {
			ToastTools.showToast(R.string.apply_name_worng);
			return false;
		}
		return true;
	}

	/**
	 * 验证输入的银行卡号是否符合要求
	 */
	private boolean checkCardNumber(String cardNumber) {
		if (cardNumber.equals("")) {
			ToastTools.showToast(R.string.card_numer_null);
			return false;
		}
		// Non-empty card numbers must also pass the Luhn checksum in luhnTest.
		if (!luhnTest(cardNumber)) {
			ToastTools.showToast("请输入正确的银行卡号");
			return false;
		}
		return true;
	}

	/**
	 * 验证输入的身份证号是否符合要求
	 */
	private boolean checkOwnerId(String ownerId) {
		if (ownerId.equals("")) {
			ToastTools.showToast(R.string.owner_id_null);
			return false;
		}
		if (!RegexUtils.checkIDNo(ownerId)) {
			ToastTools.showToast(R.string.user_id_wrong);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This receiver was registered on instance in onCreate, and BaseActivity.onDestroy only
		// removes its own exit receiver, so it is removed here.
		SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Luhn checksum: digits are read from the right. Those at even index (0, 2, ...) are added as
	 * they are; the rest are doubled, less 9 when the double is over 9. The total must be a
	 * multiple of 10. For "59": reversed "95", 9 is added, 5 doubles to 10, less 9 gives 1, total
	 * 10, so it passes.
	 */
	public static boolean luhnTest(String str) {
		int sumOdd  = 0;
		int sumEven = 0;
		// String reverse the Credit Card Number
		String reverse = new StringBuffer(str).reverse().toString();
		for (int i = 0; i < reverse.length(); i++) {
			int digit = Character.digit(reverse.charAt(i), 10);
			if ((i % 2) == 0) {
				// this is for odd digits, they are 1-indexed in the algorithm
				sumOdd += digit;
			} else {
				// add 2 * digit for 0-4, add 2 * digit - 9 for 5-9
				sumEven += 2 * digit;
				if (digit >= 5) {
					sumEven -= 9;
				}
			}
		}
		return (sumOdd + sumEven) % 10 == 0;
	}

}
