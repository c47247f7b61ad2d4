/*
 * Collects a card holder's name, bank card number and ID number, and keeps the next-step button
 * enabled only while all three fields are non-blank and the withholding checkbox image is
 * selected. On creation it posts a global-config request; the response decides whether the
 * withholding section is shown and pre-ticked, and supplies the agreement URL. Pressing next
 * copies the fields into instance fields, normalises and validates them, then posts a
 * withholding-tip request whose callback opens BindingCardActivity with those fields. A local
 * "action_binding_success" broadcast finishes the screen.
 */
package com.belrelix.pay.instalments.activity;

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

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.RegexUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.pay.instalments.model.PaymentModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.XBindingDialog;
import com.belrelix.pay.widget.XWithholdDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class CardNumerActivity extends BaseActivity {

    private EditText cardOwnerEt; //持有人

    private EditText cardNumberEt; //卡号

    private EditText ownerIdET; //持有人身份证

    private TextView agreement; //协议

    private RelativeLayout withhold;  //代扣

    private ImageView ifAgree; //是否同意代扣

    private Button bottomBtn; //下一步

    private String ownerId; //持有人身份证

    private String cardNumber; //卡号

    private String cardOwner; //持有人

    private boolean agree; //是否同意

    /**
     * Set from the config response's agreement path; until that response arrives it is null, and
     * tapping the agreement link passes null to WebViewActivity.
     */
    private String Url;  //代扣协议url地址

    private PaymentModel paymentModel;

    private ImageView cardNotice;

    /**
     * Handles the warning icon (explanatory dialog), the withholding checkbox (toggle) and the
     * agreement link (opens the agreement page in WebViewActivity).
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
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
                case R.id.if_agree:
                    // Both branches flip the image's selected state and the agree flag together,
                    // then re-run judgeEmpty, which reads the image's selected state.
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
                case R.id.agreement:
                    Intent intent = new Intent(instance, WebViewActivity.class);
                    intent.putExtra("url", Url);
                    intent.putExtra("title", "代扣协议");
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * Luhn checksum on the reversed digits: digits in even positions from the right are added
     * as-is; digits in odd positions are doubled, and 9 is subtracted when the double exceeds 9.
     * Example: "18" reverses to "81", giving 8 + 2 = 10, so it passes. An empty string also gives
     * 0 and passes, so checkCardNumber rejects empty input before calling this.
     */
    public static boolean luhnTest(String number) {
        int s1 = 0, s2 = 0;
        String reverse = new StringBuffer(number).reverse().toString();
        for (int i = 0; i < reverse.length(); i++) {
            int digit = Character.digit(reverse.charAt(i), 10);
            if (i % 2 == 0) {
                s1 += digit;
            } else {
                s2 += 2 * digit;
                // A digit of 5 or more doubles to 10 to 18. Subtracting 9 gives the sum of its two
                // digits, e.g. 7 → 14 → 5.
                if (digit >= 5) {
                    s2 -= 9;
                }
            }
        }
        return (s1 + s2) % 10 == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardnumber);
        cardOwnerEt = (EditText) findViewById(R.id.card_owner_et);
        cardNumberEt = (EditText) findViewById(R.id.card_number_et);
        ownerIdET = (EditText) findViewById(R.id.owner_id_et);
        withhold = (RelativeLayout) findViewById(R.id.withhold_layout);
        agreement = (TextView) findViewById(R.id.agreement);
        ifAgree = (ImageView) findViewById(R.id.if_agree);
        bottomBtn = (Button) findViewById(R.id.bottom_btn);
        cardNotice = (ImageView) findViewById(R.id.iv_card_warn);
        agreement.setOnClickListener(clickListener);
        ifAgree.setOnClickListener(clickListener);
        cardNotice.setOnClickListener(clickListener);
        // Watchers go on before the config request so any typing re-evaluates the button. The
        // receiver registered below is removed in onDestroy.
        setTextChangeListener();
        requestPayment();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_binding_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CardNumberActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("CardNumberActivity");
        super.onPause();
    }

    /**
     * Each of the three fields re-runs judgeEmpty after every edit; only afterTextChanged is used.
     */
    private void setTextChangeListener(){
        cardOwnerEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                judgeEmpty();
            }
        });

        cardNumberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                judgeEmpty();
            }
        });

        ownerIdET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                judgeEmpty();
            }
        });
    }

    /**
     * Enables the button only if the checkbox image is selected and the trimmed owner, number and
     * ID are all non-empty. It checks only for blanks; format checks happen in click$NextStep.
     */
    private void judgeEmpty(){

        if(!ifAgree.isSelected()) {
            bottomBtn.setEnabled(false);
            return;
        }
        String cardOwner = cardOwnerEt.getText().toString().trim();
        String cardNumber = cardNumberEt.getText().toString().trim();
        String ownerId = ownerIdET.getText().toString().trim();
        if(!TextUtils.isEmpty(cardOwner) && !TextUtils.isEmpty(cardNumber) && !TextUtils.isEmpty(ownerId)){
            bottomBtn.setEnabled(true);
        }else {
            bottomBtn.setEnabled(false);
        }
    }

    /**
     * Reads the raw, untrimmed text into the fields that callbackWithholdTips later puts into the
     * BindingCardActivity intent. Each check shows its own toast, and && stops at the first
     * failure, so only one message appears.
     */
    public void click$NextStep(View v) {
        cardOwner = cardOwnerEt.getText().toString();
        cardNumber = cardNumberEt.getText().toString();
        ownerId = ownerIdET.getText().toString();
        // For an 18-character ID only the last character is upper-cased, so a lowercase final x
        // becomes X before checkIDNo runs and before the value is passed on.
        if (ownerId.length() == 18) {
            String lastId = ownerId.substring(17, 18);
            String id = ownerId.substring(0, 17);
            ownerId = id + lastId.toUpperCase();
        }
        if (checkCardOwner(cardOwner) && checkCardNumber(cardNumber) && checkOwnerId(ownerId)) {

            requestWithholdData();
        }

    }

    private void requestWithholdData() {
        HfqParams params = new HfqParams();
        // Posts empty params; the response's show_withhold_tip field decides the next step.
        hfqHttp.post("https://www.lender.example/c/pay/api/reqwithholdtip/", params, callbackWithholdTips);
    }

    /**
     * 持卡人检查
     */
    private boolean checkCardOwner(String text) {
        // An empty name gets its own message; otherwise RegexUtils.checkName decides.
        boolean flag = false;
        if (text.equals("")) {
            ToastTools.showToast(R.string.card_owner_null);
            return flag;
        } else if (!RegexUtils.checkName(text)) {
            ToastTools.showToast(R.string.apply_name_worng);
            return flag;
        } else {
            flag = true;
            return flag;
        }

    }

    /**
     * 卡号检查
     */
    private boolean checkCardNumber(String text) {
        boolean flag = false;
        if (text.equals("")) {
            ToastTools.showToast(R.string.card_numer_null);
            return false;
        } else if (!luhnTest(text)) {
            ToastTools.showToast("请输入正确的银行卡号");
            return false;
        } else {
            flag = true;
            return flag;
        }
    }

    /**
     * 持有人身份证检查
     */
    private boolean checkOwnerId(String text) {
        boolean flag = false;
        if (text.equals("")) {
            ToastTools.showToast(R.string.owner_id_null);
            return flag;
        } else if (!RegexUtils.checkIDNo(text)) {
            ToastTools.showToast(R.string.user_id_wrong);
            return flag;
        } else {
            flag = true;
            return flag;
        }
    }


    private RequestCallBack callbackWithholdTips = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            /** 判断是否显示代扣弹框 */
            int showWithholdTip = jsonObject.optInt("show_withhold_tip");
            // For any value other than 1 BindingCardActivity is opened directly. Otherwise it is
            // reached through this dialog's confirm button.
            if (showWithholdTip == 1) {
                // The tip text comes straight from the response's withhold_tip field. Dismissing
                // the dialog without confirming leaves the user on this screen.
                final XWithholdDialog withholdDialog = new XWithholdDialog(instance);
                withholdDialog.setTitleTV("代扣提示");
                withholdDialog.setOneTv(jsonObject.optString("withhold_tip"));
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
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Finishes this screen when the binding flow reports success through the local broadcast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private void requestPayment() {
        hfqHttp.post("https://www.lender.example/c/globalconfig/", paymentCallBack);
    }

    private RequestCallBack paymentCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            // A show flag of 1 reveals the withholding section. Then checked = 0 clears the
            // checkbox and disables the button, and checked = 1 selects it without calling
            // judgeEmpty, so the button's state updates on the next edit or tap. Any other flag
            // leaves the section's visibility and the checkbox unchanged.
            paymentModel = JsonUtils.parsePaymentModel(jsonObject);
            int ifShow = paymentModel.getShow_collect_agreement();
            Url = paymentModel.getAgreement_path();
            /** 是否显示代扣 */
            if (ifShow == 1) {
                withhold.setVisibility(View.VISIBLE);
                /** 代扣是否勾选 */
                int ifChecked = paymentModel.getCollect_agreement_checked();
                if (ifChecked == 0) {
                    ifAgree.setSelected(false);
                    agree = false;
                    bottomBtn.setEnabled(false);

                } else if (ifChecked == 1) {

                    ifAgree.setSelected(true);
                    agree = true;

                }
            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);

        }
    };

}
