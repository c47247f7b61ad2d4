/*
 * Shows the result of a submitted payment and offers the next step. If the intent says the payment
 * already succeeded, paySuccess runs at once. Otherwise a ChargingFragment is shown, and each time
 * its progress circle completes, the status is queried until OBTAINEDRESULT is set. A success
 * moves on to either the final message or a pay-list lookup for the next installment of the same
 * contract. A failure shows the failure fragment. The single button's text records the current
 * state, and its click handler picks the action from that text.
 */
package com.belrelix.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.fragment.ChargeSuccessOrFail;
import com.belrelix.pay.fragment.ChargingFragment;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.belrelix.pay.utils.UmengUtil;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提交完支付之后的页面
 *
 */
public class PayCompletedActivity extends BaseFragmentActivity{
	private Button btn_charge;
	private TextView tv_cancel;

	/**
	 * These defaults are replaced in initData by intent extras; PAYID and PAYTYPE are read only on
	 * the polling path.
	 */
	private java.lang.String PAYID = "";// 支付ID
	private java.lang.String PRODUCTTYPE = "";// 产品类型(1-保证金,2-房款)
	private java.lang.String PAYTYPE = "";// 支付方式
	/**
	 * Set once the status query returns a final state, so later circle completions stop posting
	 * queries.
	 */
	private boolean OBTAINEDRESULT = false;// 是否已有结果
	private boolean PAYSUCCESS = false;// 跳转过来时支付结果

	private PayModel mPayModel;
	private ChargingFragment chargingFragment;
	private ChargeSuccessOrFail chargeSuccessOrFail;
	/**
	 * Filled from the pay list only after a success that was not the last installment.
	 */
	private ArrayList<PayModel> payModels;
	/**
	 * First pay-list entry with the same contract number; it is assigned before the label becomes
	 * "支付下一期", so that branch always has it.
	 */
	private PayModel nextPayModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycompleted);
		UmengUtil.sync(instance);
		initView();
		initData();
	}

	private void initView() {
		btn_charge = (Button) findViewById(R.id.btn_charge);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		// 取消支付
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		// 根据按钮文字执行对应操作
		btn_charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The label doubles as state: payFail sets "重新支付", paySuccessDetail sets "支付下一期",
				// and the last-installment path of paySuccess sets "返回首页".
				java.lang.String btnText = btn_charge.getText().toString().trim();
				if (btnText.equals("刷新结果")) {
					// A refresh is only possible while the charging fragment and its progress view
					// exist, so it does nothing once a result fragment replaced it.
					if (chargingFragment != null && chargingFragment.getWaitingProgressView() != null) {
						chargingFragment.getWaitingProgressView().refresh();
					}
				}
				//重新支付的两种情况
				if (btnText.equals("重新支付")) {
					// Type "1" reopens the deposit screen with the deposit fields copied out of
					// the model; type "2" reopens the rent payment with the same model.
					if (PRODUCTTYPE.equals("1")) {
						//保证金
						Intent inten = new Intent(instance, BondActivity.class);
						inten.putExtra("payModel", mPayModel);
						inten.putExtra("deposit_id", mPayModel.getDeposit_id());
						inten.putExtra("deposit_exist",mPayModel.getDeposit_exist() );
						inten.putExtra("deposit_price", mPayModel.getDeposit_price());
						inten.putExtra("deposit_status",mPayModel.getDeposit_status());
						inten.putExtra("bond_tag","1");
						startActivity(inten);
						finish();
					}
					if (PRODUCTTYPE.equals("2")) {
						//房款
						Intent intent=new Intent(instance, PayActivity.class);
						intent.putExtra("payModel", mPayModel);
						startActivity(intent);
						finish();
					}
				}
				if (btnText.equals("支付下一期")) {
					//房款
					Intent intent=new Intent(instance, PayActivity.class);
					intent.putExtra("payModel", nextPayModel);
					startActivity(intent);
					finish();
				}
				if (btnText.equals("返回首页")) {
					onBackPressed();
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra counts as false, so the activity then takes the polling route.
		PAYSUCCESS = intent.getBooleanExtra("paySuccess", false);
		mPayModel = (PayModel) intent.getSerializableExtra("payModel");
		PRODUCTTYPE = intent.getStringExtra("product_type");
		if (!PAYSUCCESS) {// 显示正在充值
			PAYID = intent.getStringExtra("pay_id");
			PAYTYPE = intent.getStringExtra("pay_type");
			// An empty pay_id only raises a toast; polling still starts and sends the empty value.
			if (TextUtils.isEmpty(PAYID)) {
				ToastTools.showToast("pay_id为空");
			}
			chargingFragment = new ChargingFragment(this);
			chargingFragment.setProgressListener(new ChargingFragment.ProgressListener() {

				@Override
				public void ACircleComplete() {
					if (!OBTAINEDRESULT) {
						HfqParams params = new HfqParams();
						params.addParameter("pay_id", PAYID);
						params.addParameter("product_type", PRODUCTTYPE);
						params.addParameter("pay_type", PAYTYPE);
						hfqHttp.post("https://www.rentpay.example/c/pay/api/reqChargeStatus/", params, reChargeStateCallBack);
					}

				}

				@Override
				public void TimeOver() {
					chargingFragment.getWaitingProgressView().setNumber(10);
					chargingFragment.getWaitingProgressView().startView();
				}
			});

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.fl_container, chargingFragment).commit();
			btn_charge.setVisibility(View.VISIBLE);
			tv_cancel.setVisibility(View.VISIBLE);
		} else {
			paySuccess();
		}
	}

	/**
	 * 进入下个Fragment当做成功失败
	 */
	private void toNextFragment(boolean isSuccessed, java.lang.String tips) {
		// Stops the charging progress before its fragment is replaced.
		if (chargingFragment != null) {
			chargingFragment.cancelProgressing();
		}
		chargeSuccessOrFail = new ChargeSuccessOrFail(isSuccessed);
		// payFail passes an empty tip, which keeps the fragment's own text.
		if (!tips.equals("")) {
			chargeSuccessOrFail.setTips(tips);
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.translate_enter, R.anim.translate_exit);
		// commitAllowingStateLoss is used because this runs from network callbacks, where a plain
		// commit after the state is saved would throw.
		fragmentTransaction.replace(R.id.fl_container, chargeSuccessOrFail).commitAllowingStateLoss();

	}

	/**
	 * 一次刷新重新请求到的结果
	 */
	private RequestCallBack reChargeStateCallBack = new HfqRequestCallBack() {
		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			try {
				// A missing "charges" object throws and is only printed; the flag stays false, so
				// the next circle asks again. Statuses other than the listed ones also leave
				// polling running.
				java.lang.String status = jsonObject.getJSONObject("charges").optString("status", "");
				if (status.equals("2")) {
					//付款完成
					paySuccess();
					OBTAINEDRESULT=true;
				}
				if (status.equals("4")||status.equals("5")) {
					//支付失败
					payFail();
					OBTAINEDRESULT=true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	/**
	 * 支付成功,去PayList查看是否最后一期
	 */
	private void paySuccess(){
		// The last installment is reached when index equals subpay_count. For example, index 3 of
		// 3 shows "返回首页", while index 2 of 3 fetches the pay list to find the next one.
		if (mPayModel.getSubpay_count() == mPayModel.getIndex()) {
			//最后一期
			btn_charge.setVisibility(View.VISIBLE);
			btn_charge.setText("返回首页");
			tv_cancel.setVisibility(View.INVISIBLE);
			if (PRODUCTTYPE.equals("1")) {
				//保证金成功
				toNextFragment(true, "保证金支付成功");
			}
			// For index 3 the tip reads "第3期房租支付成功".
			if (PRODUCTTYPE.equals("2")) {
				//房款成功
				toNextFragment(true, "第"+mPayModel.getIndex()+"期房租支付成功");
			}
		} else {
			//不是最后一期
			hfqHttp.post("https://www.rentpay.example/c/pay/api/list/", payListCallBack);
		}
	}
	/**
	 * 判断出不是最后一期,显示支付下一期
 	 */
	private RequestCallBack payListCallBack = new HfqRequestCallBack() {

		@Override
		public void onCallSuccess(JSONObject jsonObject) {
			super.onCallSuccess(jsonObject);
			try {
				// On a parse error payModels keeps its earlier value (null the first time), and
				// nothing is shown.
				payModels = JsonUtils.parsePayList(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (payModels != null && payModels.size() > 0) {
				// Only the first match is used. If no entry matches, the result fragment never
				// appears on this path.
				for (PayModel pay : payModels) {
					if (pay.getContract_no().equals(mPayModel.getContract_no())) {
						//同一合同号
						nextPayModel=pay;
						//显示下一期支付按钮
						paySuccessDetail();
						return;
					}
				}
			}
		}
	};
	/**
	 * 支付成功，进入下一Fragment并显示支付下一期
	 */
	private void paySuccessDetail() {
		// Unlike the last-installment path, cancel stays visible here.
		btn_charge.setVisibility(View.VISIBLE);
		tv_cancel.setVisibility(View.VISIBLE);
		if (PRODUCTTYPE.equals("1")) {
			//保证金成功
			toNextFragment(true, "保证金支付成功");
		}
		if (PRODUCTTYPE.equals("2")) {
			//房款成功
			toNextFragment(true, "第"+mPayModel.getIndex()+"期房租支付成功");
		}
		btn_charge.setText("支付下一期");
	}
	/**
	 * 支付失败
	 */
	private void payFail(){
		btn_charge.setVisibility(View.VISIBLE);
		tv_cancel.setVisibility(View.VISIBLE);
		btn_charge.setText("重新支付");
		toNextFragment(false, "");
	}
	public void click$Back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Sent on every back press, including cancel and "返回首页", whatever the payment outcome was.
		SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success"));
		if (chargingFragment != null) {
			chargingFragment.cancelProgressing();
		}
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PayCompletedActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayCompletedActivity");
	}
}
