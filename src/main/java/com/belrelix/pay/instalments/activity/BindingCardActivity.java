/*
 * Runs the second step of binding a bank card. The holder name, card number and ID number arrive
 * as Intent extras, and the user supplies the phone number and a verification code. click$Captcha
 * validates the phone and sends all details to the bindbankcard endpoint, starting a countdown on
 * the code button only after the server accepts. click$BindingCard then sends the phone and code
 * to confirmbindbankcard. On success it broadcasts "action_binding_success" locally, which
 * BankCardListActivity listens for, and closes.
 */
package com.belrelix.pay.instalments.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.CallSecurityCountDownTimer;
import com.belrelix.commonlibrary.commonwidget.customizeview.timer.interfaces.OnDownTimerListener;
import com.belrelix.pay.R;
import com.belrelix.pay.widget.XBindingDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BindingCardActivity extends BaseActivity implements OnDownTimerListener {

    private Button codeBtn;

    private EditText cardPhoneEt;
    private EditText verifyCodeEt;
    private String verifyCode;

    /**
     * 银行预留手机号
     */
    private String cardPhone;
    /**
     * A new timer is created for each code request and cleared in onTimerStop. onCallSuccess
     * starts whichever timer the latest request created.
     */
    private CallSecurityCountDownTimer mSecurityCountDownTimer;

    /**
     * 户名
     */
    private String cardOwner;
    /**
     * 银行卡号
     */
    private String cardNumber;
    /**
     * 身份证号
     */
    private String ownerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindingcard);

        // These three extras are read once and sent unchanged with every code request. A missing
        // extra gives null.
        cardOwner = instance.getIntent().getStringExtra("cardOwner");
        cardNumber = instance.getIntent().getStringExtra("cardNumber");
        ownerId = instance.getIntent().getStringExtra("ownerId");

        cardPhoneEt = (EditText) findViewById(R.id.card_phone_et);
        verifyCodeEt= (EditText) findViewById(R.id.captcha_et);
        codeBtn = (Button) findViewById(R.id.code_btn);
        cardPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only recolours the code button when exactly 11 characters are typed and never
                // enables or disables it, so click$Captcha still depends on checkPhone. The count
                // here is untrimmed, so " abcdefghijk " turns grey here yet passes checkPhone.
                if (s != null && s.length() == 11) {
                    codeBtn.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    codeBtn.setTextColor(getResources().getColor(R.color.hint_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 不知道银行预留手机号dialog
     */
    public void click$Dialog(View v) {
        // The dialog local is captured by the button listener, which dismisses it on tap.
        XBindingDialog dialog = new XBindingDialog(instance);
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

    public void click$Captcha(View v) {
        if (checkPhone()) {
            requestBindBanKCard();
        }
    }

    private boolean checkPhone() {
        cardPhone = cardPhoneEt.getText().toString().trim();

        // Only the trimmed length is checked, so any 11 characters pass, e.g. "abcdefghijk". The
        // trimmed value is also stored in cardPhone, which both request methods send.
        if (cardPhone.length() != 11) {
            ToastTools.showToast(R.string.phone_error);
            return false;
        }
        return true;
    }

    /**
     * Called by the timer, since the activity passes itself as its OnDownTimerListener, when the
     * countdown ends. It drops the timer and re-enables the button with the label "重新获取".
     */
    @Override
    public void onTimerStop() {
        mSecurityCountDownTimer = null;
        codeBtn.setEnabled(true);
        codeBtn.setText("重新获取");
    }

    private void requestBindBanKCard() {
        // The button is disabled before posting so repeated taps cannot send duplicate requests.
        // onFailure re-enables it, and after success only onTimerStop does.
        mSecurityCountDownTimer = new CallSecurityCountDownTimer(this, codeBtn);
        codeBtn.setEnabled(false);
        HfqParams params = new HfqParams();
        params.addParameter("phone", cardPhone);
        /**
         * 户名
         */
        params.addParameter("user_name", cardOwner);

        /**
         * 身份证号
         */
        params.addParameter("id_card_no", ownerId);

        /**
         * 银行卡号
          */
        params.addParameter("bank_card_no", cardNumber);
        params.addParameter("pay_channel", "hfq");
        hfqHttp.post("https://api.cardpay.example/c/pay/api/bindbankcard/", params, bindBankCardCallBack);
    }

    private RequestCallBack bindBankCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Relies on requestBindBanKCard having created the timer before posting. The countdown
            // begins only once the server has accepted the request.
            mSecurityCountDownTimer.start();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            codeBtn.setEnabled(true);
        }

    };

    public void click$BindingCard(View v) {

        // The && short-circuits, so the code is not read or checked when the phone is invalid.
        // checkPhone re-reads the field, so the number currently typed is the one that gets
        // confirmed.
        if (checkPhone() && checkCode()) {
            requestConfirmBindBanKCard();
        }

    }

    private boolean checkCode() {
        verifyCode = verifyCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastTools.showToast(R.string.code_error);
            return false;
        }
        return true;
    }

    private void requestConfirmBindBanKCard() {

        // Only the phone and code are sent here; the card details went with the earlier code
        // request.
        HfqParams params = new HfqParams();
        params.addParameter("phone", cardPhone);
        params.addParameter("captcha", verifyCode);
        params.addParameter("pay_channel", "hfq");
        hfqHttp.post("https://api.cardpay.example/c/pay/api/confirmbindbankcard/", params, confirmBindCardCallBack);
    }


    private RequestCallBack confirmBindCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            ToastTools.showToast("绑卡成功");
            // Tells BankCardListActivity to reload its list before this screen finishes.
            SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_binding_success"));
            finish();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BindingCardActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("BindingCardActivity");
        super.onPause();
    }
}
