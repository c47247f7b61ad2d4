/*
 * Runs a captcha-confirmed card payment. It reads order amounts, an optional voucher and the saved
 * bank cards from the launching intent, and shows the first card masked. On request it posts a
 * charge that makes the server send a verification code and returns an orderid. When the user has
 * typed six characters, the text watcher posts that code with the orderid to the confirm endpoint;
 * success opens the completion screen, broadcasts "action_yeepay_success" and closes. The shared
 * flag APPGloball.isMessageBtnClick is set to 1 when a code is requested and cleared on failure or
 * card change, and it gates the confirm step; a local "action_binding_success" broadcast also
 * closes the screen.
 */
package com.belrelix.pay.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.R;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.interfaces.OnDownTimerListener;
import com.belrelix.pay.model.BankCardModel;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.VoucherModel;
import com.belrelix.pay.timer.CallSecurityCountDownTimer;
import com.belrelix.pay.utils.APPGloball;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.ToastTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 易宝支付
 */
public class YeepayActivity extends BaseActivity implements OnDownTimerListener {

    /**
     * Shows the bank name or code of the chosen card; cardNumTv shows its masked number.
     */
    private TextView cardCodeTv;
    private TextView cardNumTv;
    private Button codeBtn;
    private RelativeLayout rlSelectCard;
    private EditText captchaEt;

    private ProgressDialog mProgressBar;
    /**
     * The card parts come from the first intent card or from a card-selection result; cardTop and
     * cardLast must both be non-empty before a code can be requested.
     */
    private String cardLast;
    private String cardTop;
    private String cardCode;
    /**
     * Set only when a charge succeeds, or to an empty string if the reply has no orderid; the
     * confirm request sends it as is.
     */
    private String orderid;

    private ArrayList<BankCardModel> bankCardModels;
    /**
     * Result code, not request code, that onActivityResult requires before it accepts a selected
     * card.
     */
    public final static int BANKCARDSELCET = 100;
    private VoucherModel mVoucherModel;
    private String voucher_id, subPay_id;
    /**
     * Created anew for each code request, started only after the charge succeeds, and cleared
     * again in onTimerStop.
     */
    private CallSecurityCountDownTimer mSecurityCountDownTimer;
    private int real_pay_price;
    private String payment_channel_income, amount, pay_price, product_type;
    private PayModel mPayModel;
    /**
     * Main-thread handler that re-enables card selection one minute after a code is sent.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_yeepay);
        product_type = getIntent().getStringExtra("product_type");
        pay_price = getIntent().getStringExtra("pay_price");
        amount = getIntent().getStringExtra("amount");
        payment_channel_income = getIntent().getStringExtra("payment_channel_income");
        real_pay_price = getIntent().getIntExtra("real_pay_price", 0);
        subPay_id = getIntent().getStringExtra("subpay_id");
        // The voucher id and model are read only when a voucher_id extra exists; otherwise both
        // stay null, so requestData leaves out voucher_id.
        if (getIntent().getStringExtra("voucher_id") != null) {
            voucher_id = getIntent().getStringExtra("voucher_id");
            mVoucherModel = (VoucherModel) getIntent().getSerializableExtra("vouchermodel");
        }
        mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
        initView();
        //键盘弹出
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opens the soft keyboard for the captcha field, which initView has already focused.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_success");

        //验证码绑定成功，关闭三方支付页面
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(this.broadcastReceiver, intentFilter);
    }

    private void initView() {
        cardCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        cardNumTv = (TextView) findViewById(R.id.bank_num_tv);
        codeBtn = (Button) findViewById(R.id.code_btn);
        rlSelectCard = (RelativeLayout) findViewById(R.id.rl_select_card);
        captchaEt = (EditText) findViewById(R.id.captcha_et);
        //监听注册
        captchaEt.addTextChangedListener(textChangeListener);
        captchaEt.requestFocus();
        //获取银行卡信息
        bankCardModels = (ArrayList<BankCardModel>) getIntent().getSerializableExtra("bankCardModels");
        // The intent must carry a non-empty card list; its first card is the default.
        BankCardModel model = bankCardModels.get(0);
        // Each missing part stops filling at that point, but parts already read keep their values,
        // so a card without a bank code still has cardTop and cardLast set and can request a code.
        if (TextUtils.isEmpty(model.getCard_top())) {
            ToastTools.showToast("未获取到银行卡号");
        } else {
            cardTop = model.getCard_top();

            if (TextUtils.isEmpty(model.getCard_last())) {
                ToastTools.showToast("未获取到银行卡号");
            } else {
                cardLast = model.getCard_last();

                if (TextUtils.isEmpty(model.getBankcode())) {
                    ToastTools.showToast("未获取到银行卡号");
                } else {
                    cardCode = model.getBankcode();
                    cardCodeTv.setText(SystemUtils.bank(cardCode));
                    // Masks the middle digits, e.g. card_top "622588" and card_last "1234" give
                    // "6225********1234"; cardTop needs at least four characters.
                    cardNumTv.setText(cardTop.substring(0, 4) + "********" + cardLast);
                }
            }
        }

    }

    /**
     * 选择银行卡
     */
    public void click$CardSelect(View view) {
        Intent intent = new Intent(instance, CardSelectActivity.class);
        intent.putExtra("bankCardModels", bankCardModels);
        // Request code 0 is not checked later; onActivityResult relies on the result code instead.
        startActivityForResult(intent, 0);
    }

    /**
     * 点击获取验证码
     */
    public void click$Captcha(View v) {
        // Without a sub-payment id or both card parts, the tap does nothing.
        if (TextUtils.isEmpty(subPay_id) || TextUtils.isEmpty(cardTop) || TextUtils.isEmpty(cardLast)
                ) {
            return;
        }
        captchaEt.setEnabled(true);
        // Setting the flag before the request lets a six-character code trigger confirmation; a
        // failed request clears it again.
        APPGloball.isMessageBtnClick = 1;
        requestData();
    }

    /**
     * 请求验证码
     */
    private void requestData() {
        // Disabled at once so repeated taps send no duplicate charges; re-enabled by failure or by
        // the timer stopping.
        codeBtn.setEnabled(false);
        mSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("pay_channel", "yeepay");
        params.addParameter("product_type", product_type + "");
        params.addParameter("pay_price", pay_price + "");
        params.addParameter("amount", amount + "");
        params.addParameter("payment_channel_income", "0");
        params.addParameter("subpay_id", subPay_id);
        params.addParameter("appid", "YOUR_APP_ID");
        params.addParameter("card_top", cardTop);
        params.addParameter("card_last", cardLast);
        // The voucher is sent only when one came with the intent.
        if (voucher_id != null)
            params.addParameter("voucher_id", voucher_id);
        hfqHttp.post("https://www.pay-service.example/c/pay/api/charge/", params, chargeCallBack);
    }

    /**
     * 发送验证码回调
     */
    private RequestCallBack chargeCallBack = new HfqRequestCallBack() {

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Clearing the flag makes a typed code prompt the user to request again instead of
            // confirming.
            APPGloball.isMessageBtnClick = 0;
            codeBtn.setEnabled(true);
        }

        @Override
        public void onCallSuccess(JSONObject resultObject) {
            // Countdown starts only after the server accepted the charge; card selection is then
            // locked for 60000 ms (1 × 60 × 1000) so the card cannot change while its code is
            // pending.
            mSecurityCountDownTimer.start();
            rlSelectCard.setClickable(false);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSelectCard.setClickable(true);
                }
            }, 1 * 60 * 1000);
            super.onCallSuccess(resultObject);
            // Stored for requestConfirmYeePayCharge, which sends it with the typed code.
            orderid = resultObject.optString("orderid", "");
        }
    };

    /**
     * 缴费
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Prompts on the first typed character when no code was requested, and confirms each
            // time the text reaches exactly six characters with the flag at 1, e.g. typing
            // "123456" after a successful request sends one confirmation.
            if (captchaEt.getText().length() == 1 && APPGloball.isMessageBtnClick == 0) {
                ToastTools.showToast("请点击获取验证码");
            }
            if (captchaEt.getText().length() == 6) {
                if (APPGloball.isMessageBtnClick == 1) {
                    requestConfirmYeePayCharge();
                } else {
                    ToastTools.showToast("请点击获取验证码");
                }

            }
        }
    };

    private void requestConfirmYeePayCharge() {
        // The dialog is non-cancelable and is hidden in both the failure and success callbacks.
        showProgress(getString(R.string.request_charge));
        HfqParams params = new HfqParams();
        params.addParameter("orderid", orderid);
        params.addParameter("pay_channel", "yeepay");
        params.addParameter("product_type", product_type);
        params.addParameter("captcha", captchaEt.getText().toString());
        hfqHttp.post("https://www.pay-service.example/c/pay/api/confirmyeepaycharge/", params, yeePayChargeCallBack);
    }

    /**
     * 易宝支付回调
     */
    private RequestCallBack yeePayChargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            hideProgress();
        }

        @Override
        public void onCallSuccess(JSONObject resultObject) {
            super.onCallSuccess(resultObject);
            hideProgress();
            // Progress is hidden before paySuccess starts the next screen and finishes this one.
            paySuccess();
        }
    };

    /**
     * 支付成功
     */
    public void paySuccess() {
        int price = 0;
        price = mPayModel.getUnpay_price() - real_pay_price;
        if (mVoucherModel != null) {
            price = price - mVoucherModel.getPrice();
        }

        // The completion screen gets the pay model, the orderid as pay_id, the product type and
        // pay_type "1".
        Intent intent = new Intent(this, PayCompletedActivity.class);
        intent.putExtra("payModel", mPayModel);
        intent.putExtra("pay_id", orderid);
        intent.putExtra("product_type", product_type);
        intent.putExtra("pay_type", "1");
        startActivity(intent);
        // Lets other screens listening for this action close themselves before this one finishes.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_yeepay_success"));//结束支付
        finish();
    }

    @Override
    public void onTimerStop() {
        // Drops the finished timer and restores the button with a retry label.
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("重新获取");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only a non-null result with the selection result code; the flag is reset so the
        // user must request a new code for the new card.
        if (data != null && resultCode == BANKCARDSELCET) {
            cardTop = data.getStringExtra("card_top");
            cardLast = data.getStringExtra("card_last");
            cardCode = data.getStringExtra("bank_code");
            // Shows the returned bank code text directly.
            cardCodeTv.setText(cardCode);
            cardNumTv.setText(cardTop.substring(0, 4) + "********" + cardLast);
            APPGloball.isMessageBtnClick = 0;
        }

    }

    /**
     * 监听是否绑定成功
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "action_binding_success" broadcast closes this payment screen.
            finish();
        }
    };

    public void showProgress(String message) {
        // The dialog is created once, made non-cancelable, and reused with a new message on each
        // call.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(message);
        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing if the dialog was never created.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }
}
