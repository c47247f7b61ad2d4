/*
 * Runs the card-payment screen: it shows a bound bank card, requests an SMS code through a charge
 * call, and confirms the payment once six digits are typed. onCreate reads the order data from the
 * launching Intent, and initView shows the first card from the "bankCardModels" extra.
 * click$Captcha sets the shared flag APPGloball.isMessageBtnClick to 1 and posts the charge
 * request, whose success stores orderid and starts the resend countdown. The text watcher then
 * calls requestConfirmYeePayCharge, and on success paySuccess opens PayCompletedActivity, sends
 * "action_yeepay_success" and closes this screen. Choosing another card or a failed charge resets
 * the flag to 0, so a new code must be requested.
 */
package com.belrelix.pay.instalments.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.APPGloball;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.instalments.model.PayModel;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class YeepayActivity extends BaseActivity implements OnDownTimerListener {
    /**
     * Created on first use in showProgress and reused for every later request.
     */
    private ProgressDialog mProgressBar;

    private VoucherModel mVoucherModel;

    private String product_type, channel_code;

    private String pay_price;
    private String amount;
    /**
     * Read as an int extra that defaults to 0, and subtracted from the unpaid price in paySuccess.
     */
    private int real_pay_price;
    private String payment_channel_income;


    private String subPay_id;
    /**
     * Stays null until a charge succeeds, then holds the response's "orderid" or "" when the key
     * is missing; the confirm request and the completion screen both use it.
     */
    private String orderid;

    /**
     * The three card fields come either from the first card in initView or from the card-selection
     * result; cardTop and cardLast are sent with every charge request.
     */
    private String cardCode;
    private String cardTop;
    private String cardLast;

    private TextView cardCodeTv, cardNumTv;
    private Button codeBtn;
    private RelativeLayout rlSelectCard;

    private CallSecurityCountDownTimer mSecurityCountDownTimer;

    private EditText captchaEt;

    private PayModel mPayModel;

    private ImageView iv_next;

    private ArrayList<BankCardModel> bankCardModels;

    /**
     * Created on the main thread; used to make the card row clickable again 60000 ms after a
     * successful charge.
     */
    private Handler mHandler = new Handler();

    /**
     * onActivityResult compares this against the result code, not the request code, which is
     * always 0 here.
     */
    public static final int BANKCARDSELCET = 100;  //选择银行卡界面返回的resultCode

    private String voucher_id;//优惠券ID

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
        // The voucher id and voucher model are read only when a voucher id is present; otherwise
        // both stay null, the charge omits "voucher_id", and paySuccess subtracts no discount.
        if (getIntent().getStringExtra("voucher_id")!=null){
            voucher_id = getIntent().getStringExtra("voucher_id");
            mVoucherModel = (VoucherModel) getIntent().getSerializableExtra("vouchermodel");
        }
        mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
        channel_code = getIntent().getStringExtra("channel_code");
        initView();
        // Toggles the soft keyboard after initView has moved focus to the captcha field.
        InputMethodManager m = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_success");
        // Registered here and unregistered in onDestroy; any "action_binding_success" broadcast in
        // between closes this screen.
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("YeepayActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("YeepayActivity");
        super.onPause();
    }

    private void initView() {
        cardCodeTv = (TextView) findViewById(R.id.bank_code_tv);
        cardNumTv = (TextView) findViewById(R.id.bank_num_tv);
        iv_next = (ImageView) findViewById(R.id.iv_next);

        codeBtn = (Button) findViewById(R.id.code_btn);

        rlSelectCard = (RelativeLayout) findViewById(R.id.rl_select_card);


        captchaEt = (EditText) findViewById(R.id.captcha_et);
        captchaEt.addTextChangedListener(textChangeListener);
        captchaEt.requestFocus();

        // The list extra must hold at least one card, because the first entry is read directly
        // with get(0).
        bankCardModels = (ArrayList<BankCardModel>) getIntent().getSerializableExtra("bankCardModels");

        BankCardModel bankCardModel = bankCardModels.get(0);
        // If any of the three card fields is empty, a toast is shown and setup stops early, so the
        // card views and arrow stay unset; cardTop or cardLast then stays null, and click$Captcha
        // sends nothing.
        if (!TextUtils.isEmpty(bankCardModel.getCard_top())) {
            cardTop = bankCardModel.getCard_top();
        } else {
            ToastTools.showToast("未获取到银行卡号");
            return;
        }
        if (!TextUtils.isEmpty(bankCardModel.getCard_last())) {
            cardLast = bankCardModel.getCard_last();
        } else {
            ToastTools.showToast("未获取到银行卡号");
            return;
        }
        if (!TextUtils.isEmpty(bankCardModel.getBankcode())) {
            cardCode = bankCardModel.getBankcode();
        } else {
            ToastTools.showToast("未获取到银行卡号");
            return;
        }

        // 只有一张卡时不显示选择箭头
        if (bankCardModels != null) {
            // The selection arrow shows only when there is more than one card.
            iv_next.setVisibility(bankCardModels.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        }
        cardCodeTv.setText(SystemUtils.bank(cardCode));
        
        // cardTop needs at least four characters; for example, top "622588" and last "1234"
        // display as "6225********1234".
        cardNumTv.setText(cardTop.substring(0, 4) + "********" + cardLast);
    }

    public void click$CardSelect(View view) {
        Intent intent = new Intent(instance, CardSelectActivity.class);
        intent.putExtra("bankCardModels", bankCardModels);
        startActivityForResult(intent, 0);
    }

    /**
     * 短信验证码按钮点击响应
     */
    public void click$Captcha(View view) {
        // The click does nothing unless there is a sub-payment id and both card parts. Setting the
        // flag to 1 is what lets the text watcher submit a six-digit code.
        if (!subPay_id.isEmpty() && !TextUtils.isEmpty(cardTop) && !TextUtils.isEmpty(cardLast)) {
            captchaEt.setEnabled(true);
            APPGloball.isMessageBtnClick = 1;
            requestData();
        }
    }

    private void requestData() {
        // The button stays disabled until the charge fails or the countdown calls onTimerStop. A
        // new timer is created for each request, but it starts only on a successful charge.
        codeBtn.setEnabled(false);
        mSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
        HfqParams params = new HfqParams();
        params.addParameter("pay_channel", "" + channel_code);
        params.addParameter("product_type", product_type + "");
        params.addParameter("pay_price", pay_price + "");
        params.addParameter("amount", amount + "");
        params.addParameter("payment_channel_income", "0");
        params.addParameter("subpay_id", subPay_id);
        params.addParameter("appid", "com.example.pay");
        params.addParameter("card_top", cardTop);
        params.addParameter("card_last", cardLast);
        // The voucher id is added only when one came with the Intent.
        if (voucher_id!=null){
            params.addParameter("voucher_id",voucher_id);
        }
        hfqHttp.post("https://www.instalment.example/c/pay/api/charge/", params,
                chargeCallBack);
    }



    private void requestConfirmYeePayCharge() {
        showProgress(getString(R.string.request_charge));
        HfqParams params = new HfqParams();
        params.addParameter("orderid", orderid);
        params.addParameter("pay_channel", "" + channel_code);
        params.addParameter("product_type", product_type);
        params.addParameter("subpay_id", subPay_id);
        // Sends the field's current text, which the text watcher has just seen reach six
        // characters.
        params.addParameter("captcha", captchaEt.getText().toString());
        hfqHttp.post("https://www.instalment.example/c/pay/api/v2/confirmyeepaycharge/", params, yeePayChargeCallBack);
    }

    private RequestCallBack chargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // After a successful charge the countdown runs, and the card row cannot be clicked for
            // 60000 ms, after which the handler makes it clickable again.
            mSecurityCountDownTimer.start();
            rlSelectCard.setClickable(false);
            /// 60s之后变为可点击
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rlSelectCard.setClickable(true);
                }
            }, 60000);
            super.onCallSuccess(jsonObject);
            orderid = jsonObject.optString("orderid", "");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            // Resetting the flag means a six-digit entry now shows the "get code" prompt instead
            // of confirming; the button is enabled again at once.
            APPGloball.isMessageBtnClick = 0;
            codeBtn.setEnabled(true);

        }
    };

    private RequestCallBack yeePayChargeCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // The progress dialog is dismissed on both outcomes; only success moves on to
            // paySuccess.
            hideProgress();
            paySuccess();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            hideProgress();
        }
    };

    /**
     * 验证码输入监听
     */
    private TextWatcher textChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The first typed character warns if no code was requested. Each time the length
            // becomes exactly 6, a confirm is sent when the flag is 1, so deleting one digit and
            // typing it again sends a second confirm.
            if (captchaEt.getText().length() == 1) {
                if (APPGloball.isMessageBtnClick == 0) {
                    ToastTools.showToast("请点击获取验证码");
                }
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

    public void paySuccess() {
        // Worked example: unpaid 1000, real_pay_price 300 and a voucher worth 50 give 1000 - 300 -
        // 50 = 650.
        int unpayprice = mPayModel.getUnpay_price() - real_pay_price;
        if (mVoucherModel != null) {
            int youHui = mVoucherModel.getPrice();
            unpayprice -= youHui;
        }
        Intent intent = new Intent(this, PayCompletedActivity.class);
        intent.putExtra("payModel", mPayModel);
        intent.putExtra("pay_id", orderid);
        intent.putExtra("product_type", product_type);
        intent.putExtra("pay_type", "1");
        startActivity(intent);
        // Tells other screens listening on the local broadcast manager that the payment went
        // through, then closes this one.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_yeepay_success"));
        finish();
    }

    @Override
    public void onTimerStop() {
        // Clearing the reference lets requestData create a fresh timer; the button is enabled
        // again with resend text.
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("重新获取");
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the confirm request is pending;
     * hideProgress is the only way it closes.
     */
    public void showProgress(String progressStr) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(progressStr);
        mProgressBar.show();
    }

    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no data, for example when the user goes back without choosing, leaves the
        // current card unchanged.
        if (data != null) {
            switch (resultCode) {
                case BANKCARDSELCET :
                    cardTop = data.getStringExtra("card_top");
                    cardLast = data.getStringExtra("card_last");
                    cardCode = data.getStringExtra("bank_code");
                    cardCodeTv.setText(cardCode);
                    // The returned card_top must be at least four characters, the same as in
                    // initView.
                    cardNumTv.setText(cardTop.substring(0, 4) + "********" + cardLast);
                    // A different card invalidates any code already requested, so the flag goes
                    // back to 0.
                    APPGloball.isMessageBtnClick = 0;
                    break;
            }
        }

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }
}
