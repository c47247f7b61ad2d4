/*
 * Runs the repayment screen for one installment, taken from the "payModel" intent extra, where the
 * user picks a payment channel and starts a charge. onCreate fires three requests: whether a
 * voucher can be used, which vouchers exist, and which channels are enabled. The channel reply
 * picks a default channel, and each channel or voucher change posts a fee calculation;
 * CalcCallBack stores pay_price, amount and payment_channel_income and shows the amount. The pay
 * button leads through an optional fee dialog to chargeConfirmed, which routes "yeepay" to the
 * bank card list and the others to requestData. Charge replies open the Ping++ entry activity, a
 * web page, or the completion screen.
 */
package com.belrelix.pay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.model.Jddetails;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.utils.ChargeDetailDialog;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LogUtils;
import com.belrelix.pay.utils.PrefrenceUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.utils.UnitUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pingplusplus.android.PingppLog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the payment activity started in chargeCallBack; onActivityResult matches it
	 * before reading "pay_result" and "error_msg".
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Request code for VoucherListActivity; in onActivityResult, a null data intent under this
	 * code clears the chosen voucher.
	 */
	public static final int SELECT_VOUCHER_RESULT_CODE = 100;
	
	private TextView etCurrentPayPrice, voucherPriceTv;
	private TextView payDateTv, payIndexTV;
	private TextView discountTv, wx_free_tv;
	private TextView xianTv;

	private RelativeLayout wxpayParent, pay_jdpay_layout;

	private RelativeLayout unionpayParent;
	private RelativeLayout alipayParent, yeepayParent;
	private RelativeLayout voucherLayout;
	private View line_yeepay, line_jd, line_wx;

	private CheckedTextView wxpayCheckbox;
	private CheckedTextView unipayCheckbox;
	private CheckedTextView alipayCheckbox;
	private CheckedTextView jdpayCheckbox;
	private CheckedTextView yeepayCeheckBox;

	private Button btnToPay;

	/**
	 * Currently selected channel code, sent as pay_channel in every calc and charge request and
	 * saved under PAY_METHOD on confirmation. initData overwrites it, and aliPaySwitchCallBack
	 * overwrites it again when the channel list arrives.
	 */
	private java.lang.String channel = "wx";// wx、alipay、upacp、yeepay、jd
	
	/**
	 * Index of the chosen voucher in VoucherListActivity, or -1 when none is chosen; it is sent to
	 * that screen and read back from its result.
	 */
	private int mSelectPosition = -1;
	/**
	 * Order id taken from the charge reply's "orderid"; after a successful payment it is passed to
	 * PayCompletedActivity as "pay_id".
	 */
	private java.lang.String order_no = "";
	
	private SubPayModel subPayModel;

	/**
	 * 银行卡列表
	 */
	private ArrayList<BankCardModel> bankCardModels;

	/**
	 * unpayPrice is the model's unpaid price string; it is shown first, restored when the voucher
	 * is cleared, and used as the total in the fee dialog.
	 */
	private java.lang.String voucher_id,
			unpayPrice;
	
	private ProgressDialog mProgressBar;
	
	private PayModel mPayModel;
	private VoucherModel mVoucherModel;
	
	/**
	 * 支付金额 单位： 分
	 */
	private int mCurrentPaidPrice;
	
	private final java.lang.String PAY_METHOD = "pay_method";
	
	/**
	 * payPrice is the model's unpaid price in cents, compared against 300000 in requestData.
	 */
	private int payPrice, wxPayPrice;
	
	/**
	 * Copied from the last CalcCallBack reply and echoed in the charge request and the
	 * YeepayActivity extras. Until a reply arrives they hold their defaults (null, 0), which the
	 * "" + concatenation sends as "null" and "0".
	 */
	private java.lang.String payment_channel_income;
	private long pay_price;
	private long pay_channel ;
	private long amount;
	/**
	 * Channel flags from the channel list reply; optInt with default 0 makes a missing key count
	 * as disabled.
	 */
	private int bank_card, jd, alipay, wx;
	
	/**
	 * Registered with the local broadcast manager in onCreate and unregistered in onDestroy; it
	 * closes this screen when "action_yeepay_success" is broadcast.
	 */
	private BroadcastReceiver payBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_yeepay_success")) {
				finish();
			}
		}
	};

	/**
	 * initData must run after initView because it writes into the views, and the three requests
	 * need the mPayModel that initData sets. The replies are asynchronous and can arrive in any
	 * order; aliPaySwitchCallBack posts its own calc, which can replace the result of initData's
	 * calc.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_layout);
		// 开启Ping++调试日志
		PingppLog.DEBUG = true;
		
		// Restores the same keys that onSaveInstanceState writes, before the views and data are
		// set up.
		if (savedInstanceState != null) {
			subPayModel = (SubPayModel) savedInstanceState.getSerializable("subPayModel");
			mCurrentPaidPrice = savedInstanceState.getInt("amount");
		}

		initView();
		initData();
		requestVoucherCanUse();
		requestVoucherIsHave();
		requestPayChannels();
		
		IntentFilter intent = new IntentFilter();
		intent.addAction("action_yeepay_success");
		SystemUtils.getLocalBroadcastManager(instance).registerReceiver(payBroadcastReceiver, intent);
	}

	/**
	 * Runs after onCreate and reads the same two keys again, so values restored in onCreate are
	 * simply written a second time.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			subPayModel = (SubPayModel) savedInstanceState.getSerializable("subPayModel");
			mCurrentPaidPrice = savedInstanceState.getInt("amount");
		}
	}

	/**
	 * Binds the views and registers this activity as the click listener for the five channel rows,
	 * the pay button and the voucher row, so every tap goes through onClick.
	 */
	private void initView() {
		
		etCurrentPayPrice = (TextView) findViewById(R.id.money_et);
		voucherPriceTv = (TextView) findViewById(R.id.voucher_price_tv);
		
		wxpayParent = (RelativeLayout) findViewById(R.id.pay_wx_layout);
		pay_jdpay_layout = (RelativeLayout) findViewById(R.id.pay_jdpay_layout);
		unionpayParent = (RelativeLayout) findViewById(R.id.pay_bank_card_layout);
		alipayParent = (RelativeLayout) findViewById(R.id.pay_alipay_layout);
		yeepayParent = (RelativeLayout) findViewById(R.id.pay_yeepay_layout);
		voucherLayout = (RelativeLayout) findViewById(R.id.voucher_layout);

		wxpayCheckbox = (CheckedTextView) findViewById(R.id.pay_wx_ct);
		jdpayCheckbox = (CheckedTextView) findViewById(R.id.pay_jdpay_ct);
		unipayCheckbox = (CheckedTextView) findViewById(R.id.pay_bank_card_ct);
		alipayCheckbox = (CheckedTextView) findViewById(R.id.pay_alipay_ct);
		yeepayCeheckBox = (CheckedTextView) findViewById(R.id.pay_yeepay_ct);
		btnToPay = (Button) findViewById(R.id.confirm_payment_btn);
		payIndexTV = (TextView) findViewById(R.id.pay_index_tv);
		payDateTv = (TextView) findViewById(R.id.pay_info_date);
		discountTv = (TextView) findViewById(R.id.discount_tv);
		xianTv = (TextView) findViewById(R.id.xian_tv);
		wx_free_tv = (TextView) findViewById(R.id.wx_free_tv);
		
		line_yeepay = findViewById(R.id.line_yeepay);
		line_jd = findViewById(R.id.line_jd);
		line_wx = findViewById(R.id.line_wx);

		wxpayParent.setOnClickListener(this);
		pay_jdpay_layout.setOnClickListener(this);
		unionpayParent.setOnClickListener(this);
		alipayParent.setOnClickListener(this);
		yeepayParent.setOnClickListener(this);
		btnToPay.setOnClickListener(this);
		voucherLayout.setOnClickListener(this);
	}

	private void initData() {
		
		// The "payModel" extra must be present; if it is null, the next line throws a
		// NullPointerException.
		mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
		payPrice = mPayModel.getUnpay_price();
		wxPayPrice = payPrice;
		subPayModel = mPayModel.getSubpay();
		
		unpayPrice = mPayModel.getUnpay_priceStr();
		etCurrentPayPrice.setText(unpayPrice);
		channel = "yeepay";
		etCurrentPayPrice.setText(unpayPrice);
		payIndexTV.setText(java.lang.String.format(getString(R.string.pay_index), ""+mPayModel.getIndex()));
		// Only the text before the first space of each date is passed to SystemUtils.change, so
		// for a value like "A B" only "A" is shown.
		java.lang.String[] start_date = mPayModel.getStart_date().split(" ");
		java.lang.String[] end_date = mPayModel.getEnd_date().split(" ");
		payDateTv.setText(java.lang.String.format(getString(R.string.pay_info_date_new), SystemUtils.change(start_date[0]), SystemUtils.change(end_date[0])));
		
		// channel was set to "yeepay" just above, so only the "yeepay" branch runs. mVoucherModel
		// is still null at this point, so this first calc goes out without a voucher_id.
		if ("wx".equals(channel)) {
			wxpayCheckbox.setChecked(true);
			channel = "wx";
		} else if ("upacp".equals(channel)) {
			unipayCheckbox.setChecked(true);
			channel = "upacp";
		} else if ("alipay".equals(channel)) {
			yeepayCeheckBox.setChecked(true);
			channel = "yeepay";
		} else if ("yeepay".equals(channel)) {
			yeepayCeheckBox.setChecked(true);
			HfqParams params = new HfqParams();
			channel = "yeepay";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
		} else if ("jd".equals(channel)) {
			jdpayCheckbox.setChecked(true);
			channel = "jd";
		}
		
	}
	
	/**
	 * 支付页面是否有可用代金券
	 */
	private void requestVoucherCanUse() {
		HfqParams params = new HfqParams();
		// scene "1" with this pay_id asks whether a voucher applies to this payment;
		// voucherUseCallBack shows the voucher row only when canuse is 1.
		params.addParameter("scene", "1");
		params.addParameter("pay_id", "" + mPayModel.getPay_id());
		hfqHttp.post("https://api.example/c/voucher/api/canuse/", params, voucherUseCallBack);
	}
	
	/**
	 * 用户是否有可用代金券
	 */
	private void requestVoucherIsHave() {
		HfqParams params = new HfqParams();
		
		// Lists the user's vouchers whose use state is "0"; isHaveVoucherCallback disables the
		// voucher row when the list is empty.
		params.addParameter("voucher_use_state", "0");
		
		hfqHttp.post("https://api.example/c/voucher/api/list/", params, isHaveVoucherCallback);
	}
	
	/**
	 * 获取可用的支付渠道
	 */
	private void requestPayChannels() {
		HfqParams params = new HfqParams();
		
		// The reply decides which channel rows are visible and which channel is the default (see
		// aliPaySwitchCallBack).
		params.addParameter("subpay_id", "" + mPayModel.getSubpay_id());
		
		hfqHttp.post("https://api.example/c/pay/api/getpaychannels/", params, aliPaySwitchCallBack);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys mirrored in onCreate and onRestoreInstanceState; they must stay in step with those
		// readers.
		super.onSaveInstanceState(outState);
		outState.putSerializable("subPayModel", subPayModel);
		outState.putInt("amount", mCurrentPaidPrice);
	}

	private void requestData() {
		
		// The field holds the amount CalcCallBack formatted in yuan. Double.parseDouble throws
		// NumberFormatException on text that is not a number, so the field must not hold anything
		// else.
		java.lang.String amountText = etCurrentPayPrice.getText().toString();
		if (TextUtils.isEmpty(amountText)) {
			ToastTools.showToast("金额不能为空");
			return;
		} else {
			
			double inputPrice = Double.parseDouble(amountText);
			
			if (inputPrice < 0) {
				ToastTools.showToast("金额不能小于0元");
				return;
			}
			// Under 3000 yuan (300000 cents), or over it on alipay, yeepay or upacp, the whole unpaid
			// price is paid. Otherwise the typed yuan value is turned into cents and truncated toward
			// zero, for example 123.45 becomes 12345.
			if (payPrice < 300000) {  //小于3000元直接全款支付
				mCurrentPaidPrice = payPrice;
				
			} else if (payPrice > 300000 && (channel.equals("alipay") 
					|| channel.equals("yeepay")
					|| channel.equals("upacp"))){
				mCurrentPaidPrice = payPrice;
			} else {
				
				mCurrentPaidPrice = (int)(inputPrice * 100);
			}
			
			// Both branches send identical parameters; the only difference is the reply handler,
			// JdChargeCallBack for "jd" and chargeCallBack for every other channel.
			if(channel.equals("jd")) {
				/**
				 * 发送请求charge
				 */
				showProgress(getString(R.string.request_charge));
				
				HfqParams params = new HfqParams();
				params.addParameter("pay_channel", "" + channel);
				params.addParameter("product_type", "2");
				// The charge uses pay_price and amount from the last server calc, not
				// mCurrentPaidPrice; mCurrentPaidPrice is kept only for later use on this screen.
				params.addParameter("pay_price", "" + pay_price);
				params.addParameter("amount", "" + amount);
				params.addParameter("payment_channel_income", "" + payment_channel_income);
				params.addParameter("subpay_id", "" + mPayModel.getSubpay_id());
				params.addParameter("appid", "YOUR_APP_ID");
				if (mVoucherModel != null) {
					params.addParameter("voucher_id", "" + mVoucherModel.getId());
				}
				hfqHttp.post("https://api.example/c/pay/api/charge/", params, JdChargeCallBack);
			} else {
			
				/**
				 * 发送请求charge
				 */
				showProgress(getString(R.string.request_charge));
				
				HfqParams params = new HfqParams();
				params.addParameter("pay_channel", "" + channel);
				params.addParameter("product_type", "2");
				params.addParameter("pay_price", "" + pay_price);
				params.addParameter("amount", "" + amount);
				params.addParameter("payment_channel_income", "" + payment_channel_income);
				params.addParameter("subpay_id", "" + mPayModel.getSubpay_id());
				params.addParameter("appid", "YOUR_APP_ID");
				if (mVoucherModel != null) {
					params.addParameter("voucher_id", "" + mVoucherModel.getId());
				}
				hfqHttp.post("https://api.example/c/pay/api/charge/", params, chargeCallBack);
			}
		}

		
	}

	@Override
	public void onClick(View v) {
		
		 // Built for every click but filled only by the channel cases. Each channel case unchecks
		 // the other boxes, sets channel, and posts a calc with the full unpaid price plus any
		 // chosen voucher; CalcCallBack then updates the amount and the pay button.
		 HfqParams params = new HfqParams();
		switch (v.getId()) {

		case R.id.confirm_payment_btn:
			
			chargeButtonClicked();
			break;
		case R.id.voucher_layout:// 选择代金券
			
			Intent intent = new Intent(instance, VoucherListActivity.class);
			// The current position lets the list screen mark the voucher already chosen; the
			// result comes back through onActivityResult.
			intent.putExtra("selectPosition", mSelectPosition);
			startActivityForResult(intent, SELECT_VOUCHER_RESULT_CODE);
			break;
		case R.id.pay_yeepay_layout:
			wxpayCheckbox.setChecked(false);
			unipayCheckbox.setChecked(false);
			jdpayCheckbox.setChecked(false);
			alipayCheckbox.setChecked(false);
			yeepayCeheckBox.setChecked(true);
			
			channel = "yeepay";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
			// xianTv is hidden for "yeepay" and "alipay". For "upacp" it shows a limit note, and
			// for "wx" its text is set by IfPaidCallBack.
			xianTv.setVisibility(View.GONE);
			break;

		case R.id.pay_jdpay_layout:
			
			MobclickAgent.onEvent(instance, "jdpay_btn");
			jdpayCheckbox.setChecked(true);
			wxpayCheckbox.setChecked(false);
			unipayCheckbox.setChecked(false);
			alipayCheckbox.setChecked(false);
			yeepayCeheckBox.setChecked(false);

			channel = "jd";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
			break;
		case R.id.pay_wx_layout:
			MobclickAgent.onEvent(instance, "wxpay_btn");
			wxpayCheckbox.setChecked(true);
			jdpayCheckbox.setChecked(false);
			unipayCheckbox.setChecked(false);
			alipayCheckbox.setChecked(false);
			yeepayCeheckBox.setChecked(false);

			channel = "wx";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
			// For "wx" the ifpaid request decides whether the notice about the single-payment
			// limit and fee rate is shown.
			requestPaid();
			break;
		case R.id.pay_bank_card_layout:
			MobclickAgent.onEvent(instance, "bankcard_pay");
			wxpayCheckbox.setChecked(false);
			jdpayCheckbox.setChecked(false);
			unipayCheckbox.setChecked(true);
			alipayCheckbox.setChecked(false);
			yeepayCeheckBox.setChecked(false);

			channel = "upacp";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

			// If the unpaid amount as a double is above 5000.0, the notice says the amount must be
			// repaid in several parts; otherwise the notice is hidden.
			if(mPayModel.getUnpay_priceDouble() > 5000.0) {
				xianTv.setText("由于银联支付限额5000元，选择银联支付需要分期还款");
				xianTv.setVisibility(View.VISIBLE);
			} else {
				xianTv.setVisibility(View.GONE);
			}
			break;
		case R.id.pay_alipay_layout:
			MobclickAgent.onEvent(instance, "alipay_btn");
			wxpayCheckbox.setChecked(false);
			jdpayCheckbox.setChecked(false);
			unipayCheckbox.setChecked(false);
			yeepayCeheckBox.setChecked(false);
			alipayCheckbox.setChecked(true);

			channel = "alipay";
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
			xianTv.setVisibility(View.GONE);
			break;
		default:
			break;

		}
	}
	
	@Override
	public void click$Back(View view) {
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success"));
		super.onBackPressed();
	}

	private RequestCallBack voucherUseCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject object) {
			
			super.onCallSuccess(object);
			
			// optInt gives 0 when "canuse" is missing, so only an explicit 1 shows the row;
			// otherwise its visibility stays as the layout set it.
			int canuse = object.optInt("canuse");
			if (canuse == 1) {					//有可用代金券
				voucherLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private RequestCallBack isHaveVoucherCallback = new HfqRequestCallBack() {
		
		@Override
		public void onCallSuccess(JSONObject object) {
			
			super.onCallSuccess(object);
			
			ArrayList<VoucherModel> models = JsonUtils.parseVoucherList(object);
			
			// An empty list greys the label and stops the row from taking clicks; a non-empty list
			// leaves the row untouched.
			if (models.size() == 0) {
				voucherPriceTv.setText("无可用代金券");
				voucherPriceTv.setTextColor(getResources().getColor(R.color.data_text));
				voucherLayout.setClickable(false);
			}
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};
	
	private RequestCallBack aliPaySwitchCallBack = new HfqRequestCallBack() {
		
		@Override
		public void onCallSuccess(JSONObject object) {
			
			super.onCallSuccess(object);
			
			// A disabled channel's row is set to GONE. Divider lines are made INVISIBLE rather
			// than GONE, so they keep their space: yeepay and jd dividers when neither wx nor
			// alipay is on, and the wx divider when alipay is off.
			bank_card = object.optInt("bank_card", 0);
			jd = object.optInt("jd", 0);
			wx = object.optInt("wx", 0);
			alipay = object.optInt("alipay", 0);
			
			if (bank_card == 0) {
				//银行卡不开
				yeepayParent.setVisibility(View.GONE);
			} else {
				//银行卡开
				yeepayParent.setVisibility(View.VISIBLE);
				if (wx == 0 &&  alipay == 0 ) {
					//微信和支付宝都不开
					line_yeepay.setVisibility(View.INVISIBLE);
				}
			}
			
			if (jd == 0) {
				//京东不开
				pay_jdpay_layout.setVisibility(View.GONE);
			} else {
				//京东开
				pay_jdpay_layout.setVisibility(View.VISIBLE);
				if (wx == 0 &&  alipay == 0 ) {
					//微信和支付宝都不开
					line_jd.setVisibility(View.INVISIBLE);
				}
			}
			
			if (wx == 0) {
				wxpayParent.setVisibility(View.GONE);
			} else {
				wxpayParent.setVisibility(View.VISIBLE);
				line_wx.setVisibility(alipay == 0 ? View.INVISIBLE : View.VISIBLE);
			}
			
			if (alipay == 0) {
				alipayParent.setVisibility(View.GONE);
			} else {
				alipayParent.setVisibility(View.VISIBLE);
			}
			// Sets the default channel in the order bank card, jd, wx. Any other case falls to
			// alipay without checking the alipay flag. A new fee calculation is then sent for the
			// chosen channel.
			if(bank_card == 1) {
				yeepayCeheckBox.setChecked(true);
				channel = "yeepay";
			} else if (jd == 1) {
				jdpayCheckbox.setChecked(true);
				channel = "jd";
			} else if (wx == 1) {
				wxpayCheckbox.setChecked(true);
				channel = "wx";
			} else {
				alipayCheckbox.setChecked(true);
				channel = "alipay";
			}
			HfqParams params = new HfqParams();
			params.addParameter("pay_channel", "" + channel);
			params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
			if (mVoucherModel != null) {
				params.addParameter("voucher_id", "" + mVoucherModel.getId());
			}
			hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
		}
	};
	
	private RequestCallBack JdChargeCallBack = new HfqRequestCallBack() {
		
		@Override
		public void onCallSuccess(JSONObject object) {
			super.onCallSuccess(object);
			hideProgress();
			
			// When need_invoke_jd is true, the nested "jd_order_detail" string is parsed as JSON
			// and mapped by Gson to Jddetails; a false or missing flag goes straight to
			// paySuccess. A parse failure only prints the stack trace, and no page opens.
			boolean need_invoke_jd = object.optBoolean("need_invoke_jd");
			if (need_invoke_jd) {
				java.lang.String jddetails = object.optString("jd_order_detail");
				jddetails = jddetails.substring(0, jddetails.length());
				JSONObject jsonOb = null;
				try {
					jsonOb = new JSONObject(jddetails);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				Gson gson = new Gson();
				if (jsonOb != null) {
					Jddetails jddetail = gson.fromJson(jsonOb.toString(), Jddetails.class);
					// Uri.encode percent-encodes each value, so characters such as & or = inside a
					// value cannot split the query string.
					java.lang.String version = "version=" + Uri.encode(jddetail.getVersion());
					// Line breaks are removed from the signature before it is encoded.
					java.lang.String sign = "&sign=" + Uri.encode(jddetail.getSign().replaceAll("\n","").replaceAll("=", "="));
					java.lang.String merchant = "&merchant=" + Uri.encode(jddetail.getMerchant());
					java.lang.String device = "&device=" + Uri.encode(jddetail.getDevice());
					java.lang.String trade_num = "&trade_num=" + Uri.encode(jddetail.getTrade_num());
					java.lang.String trade_name = "&trade_name=" + Uri.encode(jddetail.getTrade_name());
					java.lang.String trade_desc = "&trade_desc=" + Uri.encode(jddetail.getTrade_desc());
					java.lang.String trade_time = "&trade_time=" + Uri.encode(jddetail.getTrade_time());
					java.lang.String amount = "&amount=" + Uri.encode(jddetail.getAmount());
					java.lang.String currency = "&currency=" + Uri.encode(jddetail.getCurrency());
					java.lang.String note = "&note=" + Uri.encode(jddetail.getNote());
					java.lang.String callback_url = "&callback_url=" + Uri.encode(jddetail.getCallback_url());
					java.lang.String notify_url = "&notify_url=" + Uri.encode(jddetail.getNotify_url());
					java.lang.String ip = "&ip=" + Uri.encode(jddetail.getIp());
					java.lang.String spec_card_no = "&spec_card_no=" + Uri.encode(jddetail.getSpec_card_no());
					java.lang.String spec_id = "&spec_id=" + Uri.encode(jddetail.getSpec_id());
					java.lang.String spec_name = "&spec_name=" + Uri.encode(jddetail.getSpec_name());
					java.lang.String user_type = "&user_type=" + Uri.encode(jddetail.getUser_type());
					java.lang.String user_id = "&user_id=" + Uri.encode(jddetail.getUser_id());
					java.lang.String expire_time = "&expire_time=" + Uri.encode(jddetail.getExpire_time());
					java.lang.String order_type = "&order_type=" + Uri.encode(jddetail.getOrder_type());
					java.lang.String industry_category_code = "&industry_category_code=" + Uri.encode(jddetail.getIndustry_category_code());
					java.lang.String ori_url = "&ori_url=" + Uri.encode(jddetail.getOri_url());
					// Every field is URL-encoded and appended as name=value in this fixed order.
					// version comes first and has no leading "&".
					java.lang.String url = "https://api.example/wx/repayment/html/jdpay.html?"
							+ version + sign + merchant + device + trade_num
							+ trade_name + trade_desc + trade_time + amount
							+ currency + note + callback_url + notify_url + ip
							+ spec_card_no + spec_id + spec_name + user_type
							+ user_id + expire_time + order_type
							+ industry_category_code + ori_url;
					// WebViewActivity loads the built URL; the "pay_tag" extra is passed along
					// with it.
					Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("pay_tag", "pay_tag");
					startActivity(intent);
				}
			} else if (!need_invoke_jd){
				paySuccess();
				return;
			}
			
		}
		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			hideProgress();
		}
	};
	/**
	 * 支付接口回调
	 */
	private RequestCallBack chargeCallBack = new HfqRequestCallBack() {

		/**
		 * 成功回调，response相当于服务器返回的字符串值，通过JSONObject来解析
		 */
		@Override
		public void onCallSuccess(JSONObject response) {
			super.onCallSuccess(response);
			
			hideProgress();
			
			// optBoolean gives false for missing keys, so a reply without either flag counts as
			// already paid and goes to paySuccess.
			boolean need_invoke_pingpp = response.optBoolean("need_invoke_pingpp");
			
			boolean need_invoke_yeepay = response.optBoolean("need_invoke_yeepay");
			if (need_invoke_pingpp || need_invoke_yeepay) {
				JSONObject chargeJsonObject = response.optJSONObject("charge");
				// Kept for the completion screen that onActivityResult opens on success.
				order_no = response.optString("orderid", "");
				Intent intent = new Intent();
				java.lang.String packageName = getPackageName();
				// The charge JSON goes as a string extra under the Ping++ charge key to this
				// package's .wxapi.WXPayEntryActivity, which is started for a result with
				// REQUEST_CODE_PAYMENT.
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
						chargeJsonObject.toString());
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			} else if (!need_invoke_pingpp && !need_invoke_yeepay) {
				paySuccess();
				return;
			}
		}
		
		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			hideProgress();
		}
	};
	
	//渠道费用计算接口返回
	private RequestCallBack CalcCallBack = new HfqRequestCallBack() {

		/**
		 * 成功回调，response相当于服务器返回的字符串值，通过JSONObject来解析
		 */
		@Override
		public void onCallSuccess(JSONObject response) {
			super.onCallSuccess(response);
			// Stores the server's fee calculation for the chosen channel and voucher. amount is in
			// cents and is shown with two decimals, so 123456 becomes "1234.56"; requestData and
			// chargeConfirmed later parse this text.
			voucher_id = response.optString("voucher_id");
			payment_channel_income = response.optString("payment_channel_income");
			pay_price = response.optLong("pay_price");
			pay_channel = response.optLong("pay_channel");
			amount = response.optLong("amount");
			DecimalFormat dformat = new DecimalFormat("#0.00");
			etCurrentPayPrice.setText(dformat.format(amount / 100.0));
			
			// A successful calc re-enables the pay button and a failed one disables it, so the
			// user can only pay after a valid fee calculation.
			btnToPay.setClickable(true);
		}
		
		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			
			btnToPay.setClickable(false);
		}
	};
	
	private RequestCallBack IfPaidCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject response) {
			super.onCallSuccess(response);
			// optString gives "" when "paid" is missing, which is not "0", so in that case the
			// notice is hidden.
			paid = response.optString("paid");
			if (paid.equals("0")) {
				java.lang.String str = "<html><head><title></title></head><body><span><font color=\"#ff7d44\">温馨提示：<br>" +
							"1.微信支付渠道单笔交易最高金额限3000元；<br>" +
							"2.支付手续费为还款金额的0.61%；</span></body></html>"; 
				// Html.fromHtml turns the markup into styled text, giving the notice its colour
				// and line breaks.
				xianTv.setText(Html.fromHtml(str));
			} else {
				xianTv.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
		}
	};
	
	private java.lang.String paid;

	/**
	 * 访问银行卡列表
	 */
	private void requestListBankCard() {
		// Posts with no parameters; the reply goes to listBankCardCallBack, which chooses between
		// binding a card and paying by card.
		hfqHttp.post("https://api.example/c/pay/api/listbankcard/", listBankCardCallBack);
	}

	private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject response) {
			super.onCallSuccess(response);
			hideProgress();
			try {
				// Any parse exception shows a failure toast and stops here; the progress dialog
				// was already hidden above.
				bankCardModels = JsonUtils.parseBankCardList(response);
			} catch (Exception e) {
				ToastTools.showToast("获取数据失败");
				return;
			}
			
			// With no bound cards the user is sent to CardNumerActivity to bind one; otherwise
			// YeepayActivity opens with the calc results and the card list.
			if (bankCardModels.size() == 0) {
				//跳转到绑卡页面
				Intent intent = new Intent(instance,
						CardNumerActivity.class);
				startActivity(intent);
			} else {
				//跳转到易宝充值页面
				
				java.lang.String amountText = etCurrentPayPrice.getText().toString();
				if (TextUtils.isEmpty(amountText)) {
					ToastTools.showToast("金额不能为空");
					return;
				} else {
					
					double inputPrice = Double.parseDouble(amountText);
					
					if (inputPrice < 0) {
						ToastTools.showToast("金额不能小于0元");
						return;
					}
					
					Intent intent = new Intent(instance,
							YeepayActivity.class);
					
					// Under 3000 yuan, or over it on alipay, yeepay or upacp, the whole unpaid
					// price is paid. The result goes out as "real_pay_price" in cents.
					if (mPayModel.getUnpay_price() < 300000) {  //小于3000元直接全款支付
						mCurrentPaidPrice = mPayModel.getUnpay_price();
						
					} else if (mPayModel.getUnpay_price() > 300000 && (channel.equals("alipay") 
							|| channel.equals("yeepay")
							|| channel.equals("upacp"))){
						mCurrentPaidPrice = mPayModel.getUnpay_price();
					} else {
					
						mCurrentPaidPrice = (int)(inputPrice * 100);
					}
					
					intent.putExtra("product_type", "2");
					intent.putExtra("pay_price", ""+pay_price);
					intent.putExtra("amount", ""+amount);
					intent.putExtra("payment_channel_income", ""+payment_channel_income);
					
					// Sent as an int in cents, unlike the other amounts here, which go as strings.
					intent.putExtra("real_pay_price", mCurrentPaidPrice);
					
					intent.putExtra("subpay_id", ""+mPayModel.getSubpay_id());
					
					intent.putExtra("bankCardModels", bankCardModels);
					intent.putExtra("payModel", mPayModel);
					// The voucher id and the voucher model are sent only when a voucher is chosen.
					if(mVoucherModel != null){
						intent.putExtra("voucher_id", "" + mVoucherModel.getId());
						intent.putExtra("vouchermodel", mVoucherModel);
					}
					startActivity(intent);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, java.lang.String msg) {
			super.onFailure(error, msg);
			hideProgress();
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is inspected, so any other result code is ignored. "success" opens the
		// completion screen and finishes this one. "wx_app_not_installed" and other errors show a
		// toast, and "user_cancelled" posts a cancel request with the voucher id and no callback.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			
			if (resultCode == Activity.RESULT_OK) {
				java.lang.String result = data.getExtras().getString("pay_result");
				java.lang.String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				LogUtils.e("PayActivity", errorMsg);
				
				if ("success".equals(result)) {
					//跳转到支付成功页
					
					Intent intent = new Intent(this, PayCompletedActivity.class);
					intent.putExtra("payModel", mPayModel);
					intent.putExtra("pay_id", order_no);
					intent.putExtra("product_type", "2");
					intent.putExtra("pay_type", "1");
					startActivity(intent);
					finish();
				} else if ("wx_app_not_installed".equals(errorMsg)) {
					
					ToastTools.showToast("您没有安装微信");
				} else if ("user_cancelled".equals(errorMsg)) {
					/**
					 * 用户取消
					 * 解除款项
					 */
					
					HfqParams params = new HfqParams();
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/cancel/", params, null);
				} else {
					
					ToastTools.showToast(errorMsg);
				}
			}
			
		
		} else if (requestCode == SELECT_VOUCHER_RESULT_CODE) {
			// A null data intent means the voucher list closed without a choice. The voucher state
			// and shown price are reset, and a calc without a voucher is posted for the current
			// channel.
			if (data == null) {
				
				voucherPriceTv.setText("");
				etCurrentPayPrice.setText(unpayPrice);
				mSelectPosition = -1;
				discountTv.setVisibility(View.GONE);
				mVoucherModel = null;
				
				if ("wx".equals(channel)) {
					wxpayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if ("upacp".equals(channel)) {
					unipayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if ("alipay".equals(channel)) {
					alipayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if ("yeepay".equals(channel)) {
					yeepayCeheckBox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if (("jd").equals(channel)) {
					jdpayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				}
				
			} else {
				// Keeps the returned position and voucher model, sets the voucher label, and fills
				// the discount text while keeping it hidden. It then posts a calc with voucher_id
				// for the current channel.
				mSelectPosition = data.getIntExtra("selectPosition", -1);
				mVoucherModel = (VoucherModel) data.getSerializableExtra("voucherModel");
				voucherPriceTv.setText(java.lang.String.format(getString(R.string.select_voucher_price), mVoucherModel.getPriceStr()));
				discountTv.setVisibility(View.GONE);
				/**
				 * 优惠金额
				 */
				discountTv.setText(java.lang.String.format(getString(R.string.discount_money), mVoucherModel.getPriceStr()));
				
				double price = 0;
				if (channel.equals("wx")) {
					wxpayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if (channel.equals("alipay")) {
					alipayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if (channel.equals("upacp")) {
					unipayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if (channel.equals("yeepay")) {
					unipayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				} else if (channel.equals("jd")) {
					jdpayCheckbox.setChecked(true);
					HfqParams params = new HfqParams();
					params.addParameter("pay_channel", "" + channel);
					params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
					if (mVoucherModel != null) {
						params.addParameter("voucher_id", "" + mVoucherModel.getId());
					}
					hfqHttp.post("https://api.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
				}
				if(price < 0) {
					price = 0;
				}
				// price is still 0 here, so the field shows SystemUtils.decimalFormat(0) until the
				// calc reply overwrites it with the server amount.
				etCurrentPayPrice.setText(SystemUtils.decimalFormat(price));
			}
		}
	}

	/**
	 * 用户点击支付按钮之后弹框确认交易金额
	 */
	private void chargeButtonClicked() {
		java.lang.String channelFee = "";
		java.lang.String voucherFee = "";
		// payment_channel_income is a cents string from the calc reply; an empty value or "0"
		// means no channel fee line.
		if (!TextUtils.isEmpty(payment_channel_income) && !payment_channel_income.equals("0")) {
			channelFee = UnitUtils.cent2Yen(Double.parseDouble(payment_channel_income));
		}
		if(mVoucherModel != null) {
			voucherFee = "-" + mVoucherModel.getPriceStr();
		}
		// With neither a channel fee nor a voucher there is nothing to explain, so the dialog is
		// skipped and the charge goes ahead at once.
		if(TextUtils.isEmpty(channelFee) && TextUtils.isEmpty(voucherFee)) {
			chargeConfirmed();
			return;
		}
		
		ChargeDetailDialog detailDialog = new ChargeDetailDialog(this);
		if (mPayModel != null) {
			detailDialog.setChargeTitleStr("第" + mPayModel.getIndex() + "期需支付");
		}
		detailDialog.setChargeMoneyStr(etCurrentPayPrice.getText().toString().trim());
		detailDialog.setAllFee(unpayPrice, channelFee, voucherFee);
		// The dialog's continue action runs the same chargeConfirmed as the no-fee path, so both
		// paths charge the same way.
		detailDialog.setContinueChargeClicked(new ChargeDetailDialog.ContinueChargeClicked() {
			
			@Override
			public void continueCharge() {
				chargeConfirmed();
			}
		});
		detailDialog.show();
	}
	
	/**
	 * 点击支付弹窗确认按钮
	 * 根据已选择的支付类型进行判断
	 * 以及进行支付逻辑操作
	 */
	private void chargeConfirmed() {
		// For "yeepay", an amount of 0 needs no card and charges straight away; any other amount
		// first fetches the bank card list. "wx", "alipay" and "jd" go straight to requestData.
		if(channel.equals("yeepay")){
			//支付前判断是否有卡
			java.lang.String costStr = etCurrentPayPrice.getText().toString();
			double cost = Double.parseDouble(costStr);
			if(cost == 0){
				requestData();
			}else {
				showProgress("请稍等。。。");
				requestListBankCard();	
			}
		} else if (channel.equals("wx") || channel.equals("alipay")) {
			requestData();
		} else if (channel.equals("jd")) {
			requestData();
		}
		
		// The chosen channel is saved under PAY_METHOD whichever branch ran above.
		PrefrenceUtils.put(PAY_METHOD, channel);
		
	}
	
	
	
	private void requestPaid() {
		// No parameters are sent; IfPaidCallBack decides from "paid" whether the "wx" notice is
		// shown.
		hfqHttp.post("https://api.example/c/pay/api/ifpaid/", IfPaidCallBack);
	}

	/**
	 * 支付成功之后跳转到页面提示用户
	 */
	public void paySuccess() {
		int unPayPrice = mPayModel.getUnpay_price() - mCurrentPaidPrice;
		if (mVoucherModel != null) {
			unPayPrice -= mVoucherModel.getPrice();
		}
		
		// The completion screen gets paySuccess true and the model, and finish removes this screen
		// so Back does not return to it.
		Intent intent = new Intent(this, PayCompletedActivity.class);
		intent.putExtra("paySuccess", true);
		intent.putExtra("payModel", mPayModel);
		intent.putExtra("product_type", "2");
		startActivity(intent);
		
		finish();
	}
	
	public void showProgress(java.lang.String msg) {
		// One non-cancelable dialog is created on first use and reused; each call only replaces
		// its message and shows it.
		if (mProgressBar == null) {
			mProgressBar = new ProgressDialog(instance);
			mProgressBar.setCancelable(false);
		}
		mProgressBar.setMessage(msg);
		mProgressBar.show();
	}
	
	public void hideProgress() {
		// Does nothing if showProgress was never called, so the reply handlers can call it freely.
		if (mProgressBar != null) {
			mProgressBar.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so the local broadcast manager no
		// longer keeps a reference to this activity.
		SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(payBroadcastReceiver);
	}
}
