/*
 * Runs the payment screen for one instalment, described by a PayModel that arrives in the intent
 * under "payModel". The user picks a channel and an optional voucher, then pays. Every channel tap
 * and voucher change posts a fee calculation. CalcCallBack stores the returned amount, pay_price
 * and payment_channel_income in fields that later charge and bank-card requests send on. The pay
 * button leads through chargeButtonClicked, an optional fee dialog and chargeConfirmed, which
 * either posts a charge or lists bank cards; for bank_card, ChooseCardActivity first supplies a
 * channel_code. Charge answers open the Ping++ SDK, a web page for JD or lianlian, or
 * PayCompletedActivity, and broadcasts received from SystemUtils' manager close the screen.
 */
package com.belrelix.pay.instalments.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LogUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.home.activity.WebViewActivity;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.home.model.SubPayModel;
import com.belrelix.pay.home.model.VoucherModel;
import com.belrelix.pay.instalments.model.Jddetails;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.utils.ChargeDetailDialog;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付窗口
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Same value as the literal 100 that onClick uses to start VoucherListActivity and that
     * onActivityResult checks when the voucher answer returns.
     */
    public static final int SELECT_VOUCHER_RESULT_CODE = 100;
    /**
     * startActivityForResult uses this constant for ChooseCardActivity, while onActivityResult
     * compares against the literal 2, so both must keep the same value.
     */
    private static final int REQUEST_CHOOSE_BANK = 2;
    /**
     * Holds the payable total as text with two decimals. requestData, chargeConfirmed and
     * listBankCardCallBack parse it with Double.parseDouble, so anything written here must stay
     * numeric text.
     */
    private TextView etCurrentPayPrice;
    private TextView voucherPriceTv;
    private TextView payIndexTV;
    private TextView payDateTv;
    private TextView discountTv;
    private RelativeLayout voucherLayout;

    // 支付方式
    private RelativeLayout wxpayParent, pay_jdpay_layout, unionpayParent, alipayParent, yeepayParent;
    /**
     * The row handlers in onClick clear the other four boxes before checking their own, so after a
     * tap exactly one box is checked.
     */
    private CheckedTextView wxpayCheckbox, jdpayCheckbox, unipayCheckbox, alipayCheckbox, yeepayCeheckBox;
    /***
     * 支付方式分隔线
     */
    private View line_jd, line_wx, line_yeepay;
    /**
     * Amount in cents recorded as paid. It is computed in requestData and listBankCardCallBack,
     * kept across recreation through the saved-state bundle, read by paySuccess, and passed to
     * YeepayActivity as real_pay_price.
     */
    private int mCurrentPaidPrice;

    private ArrayList<BankCardModel> bankCardModels;

    /**
     * Total in cents from the last fee calculation, 0 until the first CalcCallBack answer. It is
     * shown in the amount field and sent with the charge and to ChooseCardActivity.
     */
    private long amount;
    /**
     * Channel fee string from the last calculation, null before any answer. chargeButtonClicked
     * treats null, empty or "0" as no fee.
     */
    private String payment_channel_income;
    /**
     * Server pay_price from the last calculation, echoed back in the charge request and to
     * YeepayActivity.
     */
    private long pay_price;
    private long pay_channel;
    private String voucher_id;
    private static final int REQUEST_CODE_PAYMENT = 1;
    private ProgressDialog mProgressBar;
    /**
     * Current channel, always one of wx, upacp, alipay, bank_card, jd, or lianlian after card
     * selection. It routes onClick, chargeConfirmed, requestData and the voucher handler, and
     * initData replaces this starting value before anything reads it.
     */
    private String channel = "wx"; // 交易渠道
    /**
     * Code returned by ChooseCardActivity. When channel is bank_card it is sent as pay_channel in
     * place of channel, and it is also passed to YeepayActivity.
     */
    private String channel_code;
    private Button btnToPay;
    private PayModel mPayModel;
    /**
     * Formatted unpaid amount from the PayModel. It is written back into the amount field when the
     * voucher is dropped and is shown as the base amount in the fee dialog.
     */
    private String unpayPrice;
    /**
     * Voucher picked in VoucherListActivity, null for none. Every fee, charge and cancel request
     * adds voucher_id only when this is set.
     */
    private VoucherModel mVoucherModel;
    private TextView xianTv, wx_free_tv;
    /**
     * Channel switches from getpaychannels. Any nonzero value shows a row, and
     * aliPaySwitchCallBack reads them to choose the default channel.
     */
    private int bank_card, jd, wx, alipay; // 支付通道开关

    /**
     * Index of the chosen voucher, -1 for none, sent to VoucherListActivity as selectPosition.
     */
    private int mSelectPosition = -1;
    private SubPayModel subPayModel;
    /**
     * Order id from the Ping++ charge answer, passed to PayCompletedActivity as pay_id after a
     * successful SDK payment. It stays empty if orderid was absent.
     */
    private String order_no = "";
    private String paid;
    private int wxPayPrice;
    /**
     * Preference key under which chargeConfirmed stores the channel used for the last payment
     * attempt.
     */
    private final String PAY_METHOD = "pay_method";

    /**
     * Unpaid amount in cents, copied from the PayModel in initData and compared against the
     * threshold in requestData.
     */
    private int payPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_layout);
        // Turns on debug logging in the Ping++ SDK for every payment started from this screen.
        PingppLog.DEBUG = true;
        // Reads saved state before initData runs. initData then sets subPayModel again from the
        // intent's PayModel, and onRestoreInstanceState, which Android calls after onCreate, puts
        // the saved value back.
        if (savedInstanceState != null) {
            subPayModel = (SubPayModel) savedInstanceState.getSerializable("subPayModel");
            mCurrentPaidPrice = savedInstanceState.getInt("amount");
        }

        // The order matters. initView must bind the views before initData writes to them, and
        // initData must load mPayModel before the requests below read its pay_id and subpay_id.
        initView();
        initData();
        // Each of these answers has its own callback. aliPaySwitchCallBack may reset channel and
        // post another fee calculation after the one initData already started.
        requestVoucherCanUse();
        requestVoucherIsHave();
        requestPayChannels();
        // Listens for the success actions sent after yeepay or JD payments so this screen closes.
        // onDestroy removes the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_yeepay_success");
        filter.addAction("action_jdpay_success");
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(payBroadcastReceiver, filter);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same keys that onSaveInstanceState writes. Running after onCreate, it overrides
        // the subPayModel that initData just set.
        if (savedInstanceState != null) {
            subPayModel = (SubPayModel) savedInstanceState.getSerializable("subPayModel");
            mCurrentPaidPrice = savedInstanceState.getInt("amount");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page start and end are paired across onResume and onPause under the same page
        // name.
        MobclickAgent.onPageStart("PayActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("PayActivity");
        super.onPause();
    }

    private void initView() {
        // Views are looked up once. Each cast assumes the layout uses these widget types for these
        // ids.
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
        // Every row, the pay button and the voucher row share this activity as click listener, and
        // onClick tells them apart by view id.
        wxpayParent.setOnClickListener(this);
        pay_jdpay_layout.setOnClickListener(this);
        unionpayParent.setOnClickListener(this);
        alipayParent.setOnClickListener(this);
        yeepayParent.setOnClickListener(this);
        btnToPay.setOnClickListener(this);
        voucherLayout.setOnClickListener(this);
    }

    private void initData() {
        // Required extra. Without payModel the following getter call throws a
        // NullPointerException, so callers must always pass it.
        mPayModel = (PayModel) getIntent().getSerializableExtra("payModel");
        // 本期应还总额

        payPrice = mPayModel.getUnpay_price();
        wxPayPrice = payPrice;
        subPayModel = mPayModel.getSubpay();
        unpayPrice = mPayModel.getUnpay_priceStr();

        // Starts as the formatted unpaid amount. The server total replaces it once the first fee
        // calculation answers.
        etCurrentPayPrice.setText(unpayPrice);

        // Sets bank_card as the starting channel, so the matching branch below checks the yeepay
        // row and posts a fee calculation for it.
        channel = "bank_card";
        etCurrentPayPrice.setText(unpayPrice);
        payIndexTV.setText(String.format(getString(R.string.pay_index), mPayModel.getIndex() + ""));

        // Only the text before the first space of each date is formatted. For example, a date
        // followed by a time keeps just the date part.
        String[] start_date = mPayModel.getStart_date().split(" ");
        String[] end_date = mPayModel.getEnd_date().split(" ");

        payDateTv.setText(String.format(getString(R.string.pay_info_date_new), SystemUtils.change(start_date[0]), SystemUtils.change(end_date[0])));


        if ("wx".equals(channel)) {
            wxpayCheckbox.setChecked(true);
            channel = "wx";
        } else if ("upacp".equals(channel)) {
            unipayCheckbox.setChecked(true);
            channel = "upacp";
        } else if ("alipay".equals(channel)) {
            yeepayCeheckBox.setChecked(true);
            channel = "bank_card";
        } else if ("bank_card".equals(channel)) {
            // This first calculation shows no progress dialog. The pay button state changes only
            // when CalcCallBack enables it or its failure handler disables it.
            yeepayCeheckBox.setChecked(true);
            HfqParams params = new HfqParams();
            channel = "bank_card";
            params.addParameter("pay_channel", channel + "");
            params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
            if (mVoucherModel != null) {
                params.addParameter("voucher_id", mVoucherModel.getId() + "");
            }
            hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
        } else if ("jd".equals(channel)) {
            jdpayCheckbox.setChecked(true);
            channel = "jd";
        }
    }

    private void requestVoucherCanUse() {
        HfqParams params = new HfqParams();
        // Scene 1 plus this pay_id is the query voucherUseCallBack answers. Only canuse equal to 1
        // reveals the voucher row.
        params.addParameter("scene", "1");
        params.addParameter("pay_id", mPayModel.getPay_id() + "");
        hfqHttp.post("https://www.payservice.example/c/voucher/api/canuse/", params, voucherUseCallBack);
    }

    private void requestVoucherIsHave() {
        HfqParams params = new HfqParams();
        // Lists vouchers with use state 0. An empty answer makes the voucher row inert in
        // isHaveVoucherCallback.
        params.addParameter("voucher_use_state", 0 + "");
        hfqHttp.post("https://www.payservice.example/c/voucher/api/list/", params, isHaveVoucherCallback);
    }


    private void requestPayChannels() {
        HfqParams params = new HfqParams();
        // The answer sets which channel rows are visible and may replace channel with a
        // server-chosen default.
        params.addParameter("subpay_id", mPayModel.getSubpay_id() + "");
        hfqHttp.post("https://www.payservice.example/c/pay/api/getpaychannels/", params, aliPaySwitchCallBack);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same keys in onCreate and onRestoreInstanceState.
        outState.putSerializable("subPayModel", subPayModel);
        outState.putInt("amount", mCurrentPaidPrice);
    }

    private void requestData() {
        // Validation returns before showProgress, so a rejected amount leaves no dialog open.
        // Non-numeric text makes Double.parseDouble throw, and nothing here catches it.
        String amountText = etCurrentPayPrice.getText().toString();

        if (TextUtils.isEmpty(amountText)) {
            ToastTools.showToast("金额不能为空");
            return;
        }
        double inputPrice = Double.parseDouble(amountText);
        if (inputPrice < 0) {
            ToastTools.showToast("金额不能小于0元");
            return;
        }


        // payPrice is in cents, so 300000 is 3000.00. Below it, or above it on alipay, bank_card or
        // upacp, the whole unpaid amount is recorded as paid. Otherwise the shown amount is
        // converted to cents, e.g. "3500.25" gives 350025. A price of exactly 300000 takes the last
        // branch. mCurrentPaidPrice is not sent with the charge; the server receives the values of
        // the last fee calculation.
        if (payPrice < 300000) {
            mCurrentPaidPrice = payPrice;
        } else if (payPrice > 300000 && (channel.equals("alipay")
                || channel.equals("bank_card") || channel.equals("upacp"))) {
            mCurrentPaidPrice = payPrice;
        } else {
            mCurrentPaidPrice = (int) (inputPrice * 100);
        }

        // Each of the three charge callbacks hides this dialog on both success and failure.
        showProgress(getString(R.string.request_charge));
        HfqParams params = new HfqParams();
        // For bank_card the server receives the card-specific channel_code chosen in
        // ChooseCardActivity instead of the generic channel name.
        if (channel.equals("bank_card")) {
            params.addParameter("pay_channel", channel_code + "");
        } else {
            params.addParameter("pay_channel", channel + "");
        }
        params.addParameter("product_type", "2");
        // These three values come from the last fee calculation answer, not from the text on
        // screen. Row taps and voucher changes post a new calculation and keep pay disabled until
        // it answers.
        params.addParameter("pay_price", pay_price + "");
        params.addParameter("amount", amount + "");
        params.addParameter("payment_channel_income", payment_channel_income + "");
        params.addParameter("subpay_id", mPayModel.getSubpay_id() + "");
        // Sends this app's package name as appid with every charge.
        params.addParameter("appid", "com.belrelix.pay");
        if (mVoucherModel != null) {
            params.addParameter("voucher_id", mVoucherModel.getId() + "");
        }

        // The answer handler depends on the channel: JD and lianlian open a web page, and every
        // other channel goes through Ping++ or finishes directly.
        if (channel.equals("jd")) {
            hfqHttp.post("https://www.payservice.example/c/pay/api/charge/", params, JdChargeCallBack);
        } else if (channel.equals("lianlian")) {
            hfqHttp.post("https://www.payservice.example/c/pay/api/charge/", params, LLChargeCallBack);
        } else {
            hfqHttp.post("https://www.payservice.example/c/pay/api/charge/", params, chargeCallBack);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh params object is built on every click, but only the row cases fill and send it.
        HfqParams params = new HfqParams();
        switch (v.getId()) {
            case R.id.confirm_payment_btn:  // 我要支付
                // For bank_card a card must be chosen first. The charge resumes in
                // onActivityResult once ChooseCardActivity answers under REQUEST_CHOOSE_BANK.
                if (channel.equals("bank_card")) {
                    Intent intent = new Intent(this, ChooseCardActivity.class);
                    // Passes the server total from the last calculation, which is 0 if no
                    // calculation has answered yet.
                    intent.putExtra("amount", amount);
                    intent.putExtra("subpay_id", mPayModel.getSubpay_id() + "");
                    startActivityForResult(intent, REQUEST_CHOOSE_BANK);
                } else {
                    chargeButtonClicked();
                }

                break;

            case R.id.voucher_layout: // 代金券
                // Logs the voucher tap, then opens the list with the current selection. The answer
                // returns under code 100.
                EventUtils.conPayVoucher(this);
                Intent intent = new Intent(instance, VoucherListActivity.class);
                intent.putExtra("selectPosition", mSelectPosition);
                startActivityForResult(intent, 100);
                break;

            case R.id.pay_yeepay_layout:  // 银行卡支付
                // Every row case follows the same order: show progress, disable pay, check only
                // its own box, set channel, and post a calculation with the current voucher.
                // CalcCallBack re-enables the button.
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                wxpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(true);
                channel = "bank_card";
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

                // Hides any note that the wx or upacp cases may have left in this view.
                xianTv.setVisibility(View.GONE);
                break;

            case R.id.pay_jdpay_layout:  // 京东支付
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "jdpay_btn");
                jdpayCheckbox.setChecked(true);
                wxpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "jd";

                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                break;
            case R.id.pay_wx_layout: // 微信支付
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "wxpay_btn");
                wxpayCheckbox.setChecked(true);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "wx";

                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

                // Only the wx row queries ifpaid, and IfPaidCallBack writes a notice into the same
                // note view.
                requestPaid();
                break;

            case R.id.pay_bank_card_layout:  //  银联支付
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "bankcard_pay");
                wxpayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(true);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "upacp";

                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

                // Shows a per-transaction limit note when the unpaid amount is above 5000. For
                // example, 5000.01 shows it and exactly 5000 hides it.
                if (mPayModel.getUnpay_priceDouble() > 5000) {
                    xianTv.setText("由于银联支付限额5000元，选择银联支付需要分期还款");
                    xianTv.setVisibility(View.VISIBLE);
                } else {
                    xianTv.setVisibility(View.GONE);
                }
                break;

            case R.id.pay_alipay_layout: // 支付宝支付
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "alipay_btn");
                wxpayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                alipayCheckbox.setChecked(true);
                channel = "alipay";

                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

                xianTv.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * 点击支付
     */
    private void chargeButtonClicked() {


        // Both strings stay empty when there is nothing extra to show. For example, a fee of "0"
        // with no voucher skips the dialog and goes straight to chargeConfirmed.
        String channelFee = "";
        String voucherFee = "";
        if (!TextUtils.isEmpty(payment_channel_income) && !payment_channel_income.equals("0")) {
            // A nonzero fee is parsed as a number and formatted through UnitUtils.cent2Yen for
            // display.
            channelFee = UnitUtils.cent2Yen(Double.parseDouble(payment_channel_income));
        }
        if (mVoucherModel != null) {
            // The voucher appears as a negative entry, its price string prefixed with a minus
            // sign.
            voucherFee = "-" + mVoucherModel.getPriceStr();
        }

        if (TextUtils.isEmpty(channelFee) && TextUtils.isEmpty(voucherFee)) {
            chargeConfirmed();
        } else {
            // The dialog lists the unpaid amount, the channel fee and the voucher next to the
            // current total. The charge proceeds only through its continue callback.
            ChargeDetailDialog chargeDetailDialog = new ChargeDetailDialog(PayActivity.this);
            if (mPayModel != null) {
                chargeDetailDialog.setChargeTitleStr("第" + mPayModel.getIndex() + "期需支付");
            }
            chargeDetailDialog.setChargeMoneyStr(etCurrentPayPrice.getText().toString().trim());
            chargeDetailDialog.setAllFee(unpayPrice, channelFee, voucherFee);
            chargeDetailDialog.setContinueChargeClicked(new ChargeDetailDialog.ContinueChargeClicked() {
                @Override
                public void continueCharge() {
                    chargeConfirmed();
                }
            });
            chargeDetailDialog.show();
        }
    }

    private void chargeConfirmed() {
        // wx, alipay, jd and lianlian charge at once. Any other channel, here bank_card or upacp,
        // goes through the saved bank card list unless the total is zero.
        if (channel.equals("wx") || channel.equals("alipay")) {
            requestData();
        } else if (channel.equals("jd") || channel.equals("lianlian")) {
            requestData();
        } else {
            String amountText = etCurrentPayPrice.getText().toString();
            // A total that parses to exactly 0, such as "0.00", skips the card list and charges
            // directly.
            if (Double.parseDouble(amountText) == 0) {
                requestData();
            } else {
                showProgress("请稍等。。。");
                requestListBankCard();
            }
        }

        // Stores the channel after dispatching, whatever the request's outcome turns out to be.
        PrefrenceUtils.put(PAY_METHOD, channel);
    }


    private void requestPaid() {
        // Posted without parameters, and IfPaidCallBack reads only the paid flag from the answer.
        hfqHttp.post("https://www.payservice.example/c/pay/api/ifpaid/", IfPaidCallBack);
    }

    /**
     * Called when a charge answer requests no external payment step. It opens the completed screen
     * with paySuccess true and finishes, so back does not return here.
     */
    public void paySuccess() {
        int unPayPrice = mPayModel.getUnpay_price() - mCurrentPaidPrice;

        if (mVoucherModel != null) {
            unPayPrice = unPayPrice - mVoucherModel.getPrice();
        }
        Intent intent = new Intent(this, PayCompletedActivity.class);
        intent.putExtra("paySuccess", true);
        intent.putExtra("payModel", mPayModel);
        intent.putExtra("product_type", "2");
        startActivity(intent);
        finish();
    }

    public void showProgress(String msg) {
        // One non-cancelable dialog is created on first use and reused, so later calls only change
        // its message and show it again.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);

        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing if showProgress has never created a dialog.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    private void requestListBankCard() {
        HfqParams params = new HfqParams();
        // listBankCardCallBack uses the answer either to send the user to add a card or to open
        // YeepayActivity.
        params.addParameter("subpay_id", mPayModel.getSubpay_id() + "");
        hfqHttp.post("https://www.payservice.example/c/pay/api/listbankcard/", params, listBankCardCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 支付返回 */
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                LogUtils.e("PayActivity", errorMsg);
                // On success the completed screen receives the order_no kept from the charge
                // answer.
                if ("success".equals(result)) {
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
                    // A user cancel is reported to the cancel endpoint with the voucher id, if
                    // any. No callback is passed, so the answer is ignored.
                    HfqParams params = new HfqParams();
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/cancel/", params, null);
                } else {
                    ToastTools.showToast(errorMsg);
                }
            }
        } else if (requestCode == 100) { // 点击选择代金券返回
            // Android delivers null data when the voucher list finishes without setting a result
            // intent. That is treated as choosing no voucher: display reset, selection -1, and a
            // new calculation for the current channel.
            if (data == null) {
                voucherPriceTv.setText("");
                etCurrentPayPrice.setText(unpayPrice);
                mSelectPosition = -1;
                discountTv.setVisibility(View.GONE);
                mVoucherModel = null; // 选不使用代金券
                if ("wx".equals(channel)) {
                    wxpayCheckbox.setChecked(true);

                    HfqParams params = new HfqParams();

                    params.addParameter("pay_channel", channel + "");
                    params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);


                } else if ("upacp".equals(channel)) {
                    unipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", channel + "");
                    params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("alipay".equals(channel)) {
                    alipayCheckbox.setChecked(true);

                    HfqParams params = new HfqParams();

                    params.addParameter("pay_channel", channel + "");
                    params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

                } else if ("bank_card".equals(channel)) {
                    yeepayCeheckBox.setChecked(true);

                    HfqParams params = new HfqParams();

                    params.addParameter("pay_channel", channel + "");
                    params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);


                } else if ("jd".equals(channel)) {
                    jdpayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", channel + "");
                    params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", mVoucherModel.getId() + "");
                    }
                    hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                }
                // Returning here keeps the voucher-selected steps below from running on the
                // cleared state.
                return;
            }
            // Falls back to -1 if the list sent no position.
            mSelectPosition = data.getIntExtra("selectPosition", -1);

            // Read without a null check, so the voucher list must always include voucherModel
            // whenever it returns data.
            mVoucherModel = (VoucherModel) data.getSerializableExtra("voucherModel");
            voucherPriceTv.setText(String.format(getString(R.string.select_voucher_price), mVoucherModel.getPriceStr()));
            // The discount label stays hidden, and only its text is prepared.
            discountTv.setVisibility(View.GONE);
            discountTv.setText(String.format(getString(R.string.discount_money), mVoucherModel.getPriceStr()));

            double price = 0;


            // Posts a new calculation for the current channel, now with voucher_id. Its answer
            // replaces the amount text and the stored totals.
            if (channel.equals("wx")) {
                wxpayCheckbox.setChecked(true);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);

            } else if (channel.equals("alipay")) {
                alipayCheckbox.setChecked(true);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            } else if (channel.equals("upacp")) {
                unipayCheckbox.setChecked(true);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            } else if (channel.equals("bank_card")) {
                unipayCheckbox.setChecked(true);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            } else if (channel.equals("jd")) {
                jdpayCheckbox.setChecked(true);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            }


            if (price < 0) {
                price = 0;
            }
            etCurrentPayPrice.setText(SystemUtils.decimalFormat(price));
        } else if (requestCode == 2) { // 选择银行卡返回
            if (data != null) {
                // The ChooseCardActivity answer must carry channel_code, because it is compared
                // right away. lianlian and jd become the channel so requestData picks their
                // callbacks; any other code keeps bank_card and is sent as pay_channel.
                channel_code = data.getStringExtra("channel_code");

                if (channel_code.equals("lianlian") || channel_code.equals("jd")) {
                    channel = channel_code;
                } else {
                    channel = "bank_card";
                }

                // Re-enters the normal path: the optional fee dialog, then chargeConfirmed with
                // the updated channel.
                chargeButtonClicked();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the screen.
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(payBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void click$Back(View view) {
        onBackPressed();
    }


    private BroadcastReceiver payBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either success action closes this screen without opening the completed screen from
            // here.
            if (action.equals("action_yeepay_success") || action.equals("action_jdpay_success")) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Broadcasts action_pay_success on every back navigation, whether or not a payment
        // happened.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success"));
        super.onBackPressed();
    }

    private RequestCallBack voucherUseCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // A missing canuse reads as 0 and leaves the voucher row's visibility as the layout
            // set it.
            if (jsonObject.optInt("canuse") == 1) {
                voucherLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private RequestCallBack isHaveVoucherCallback = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            ArrayList<VoucherModel> voucherModels = JsonUtils.parseVoucherList(jsonObject);
            // setClickable(false) disables the row here because initView already attached the
            // listener, which made it clickable, before this request was posted.
            if (voucherModels.size() == 0) {
                voucherPriceTv.setText("无可用代金券");
                voucherPriceTv.setTextColor(getResources().getColor(R.color.data_text));
                voucherLayout.setClickable(false);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    private RequestCallBack aliPaySwitchCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Missing keys read as 0, which hides that channel's row.
            bank_card = jsonObject.optInt("bank_card", 0);
            jd = jsonObject.optInt("jd", 0);
            wx = jsonObject.optInt("wx", 0);
            alipay = jsonObject.optInt("alipay", 0);

            // Separators under the bank card and JD rows become invisible when neither a WeChat
            // nor an Alipay row follows, and the WeChat separator does when Alipay is off. For
            // example, only bank_card=1 leaves a single row with no separator under it.
            if (bank_card == 0) {
                yeepayParent.setVisibility(View.GONE);
            } else {
                yeepayParent.setVisibility(View.VISIBLE);
                if (wx == 0 && alipay == 0) {
                    line_yeepay.setVisibility(View.INVISIBLE);
                }

            }
            if (jd == 0) {
                pay_jdpay_layout.setVisibility(View.GONE);
            } else {
                pay_jdpay_layout.setVisibility(View.VISIBLE);
                if (wx == 0 && alipay == 0) {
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
            // The default channel is picked by priority: bank card, JD, WeChat, then Alipay.
            // Alipay is the fallback even when its own switch is 0. Only a value of exactly 1
            // selects a channel, while any nonzero value shows the row. This answer can land after
            // initData or after a row tap, and it overwrites channel either way. When the channel
            // changes, the fee is requested again for the new channel.
            String previousChannel = channel;
            wxpayCheckbox.setChecked(false);
            jdpayCheckbox.setChecked(false);
            unipayCheckbox.setChecked(false);
            alipayCheckbox.setChecked(false);
            yeepayCeheckBox.setChecked(false);
            if (bank_card == 1) {
                yeepayCeheckBox.setChecked(true);
                channel = "bank_card";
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
            if (!channel.equals(previousChannel)) {
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", channel + "");
                params.addParameter("pay_price", mPayModel.getUnpay_price() + "");
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", mVoucherModel.getId() + "");
                }
                hfqHttp.post("https://www.payservice.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            }
        }
    };

    private RequestCallBack LLChargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // The dialog is hidden before the flags are checked, so no branch below leaves it
            // showing.
            hideProgress();
            // If the flag is set but the order detail is empty, nothing opens.
            if (jsonObject.optBoolean("need_invoke_lianlian")) {
                String order_detail = jsonObject.optString("lianlian_order_detail");
                if (!TextUtils.isEmpty(order_detail)) {
                    final String url = "https://www.payservice.example/wx/repayment/html/wappay.html?ll=" + order_detail;
                    // runOnUiThread runs the start immediately when already on the UI thread and
                    // otherwise posts it there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "连连支付");
                            startActivity(intent);
                        }
                    });
                }
            } else if (!jsonObject.optBoolean("need_invoke_lianlain")) {
                paySuccess();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

    private RequestCallBack JdChargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            // jd_order_detail is a JSON string nested in the answer. Its fields are URL-encoded and
            // appended to the page URL in a fixed order, and a null field appears as the text
            // null. If the detail is not valid JSON, nothing opens, and the progress is already
            // hidden.
            if (jsonObject.optBoolean("need_invoke_jd")) {
                // 通过网页然后去京东支付；
                String jd_order_detail = jsonObject.optString("jd_order_detail");
                jd_order_detail = jd_order_detail.substring(0, jd_order_detail.length());
                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = new JSONObject(jd_order_detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();

                if (jsonObject1 != null) {
                    Jddetails jddetails = gson.fromJson(jsonObject1.toString(), Jddetails.class);
                    // Each field becomes key=value through Uri.encode. version opens the query
                    // without an ampersand, and every later part carries a leading one.
                    String version = "version=" + Uri.encode(jddetails.getVersion());

                    String sign = "&sign=" + Uri.encode(jddetails.getSign().replaceAll("\n", "").replaceAll("=", "="));

                    String merchant = "&merchant=" + Uri.encode(jddetails.getMerchant());

                    String device = "&device=" + Uri.encode(jddetails.getDevice());

                    String trade_num = "&trade_num=" + Uri.encode(jddetails.getTrade_num());

                    String trade_name = "&trade_name=" + Uri.encode(jddetails.getTrade_name());

                    String trade_desc = "&trade_desc=" + Uri.encode(jddetails.getTrade_desc());

                    String trade_time = "&trade_time=" + Uri.encode(jddetails.getTrade_time());

                    String amount = "&amount=" + Uri.encode(jddetails.getAmount());

                    String currency = "&currency=" + Uri.encode(jddetails.getCurrency());

                    String note = "&note=" + Uri.encode(jddetails.getNote());

                    String callback_url = "&callback_url=" + Uri.encode(jddetails.getCallback_url());

                    String notify_url = "&notify_url=" + Uri.encode(jddetails.getNotify_url());

                    String ip = "&ip=" + Uri.encode(jddetails.getIp());

                    String spec_card_no = "&spec_card_no=" + Uri.encode(jddetails.getSpec_card_no());

                    String spec_id = "&spec_id=" + Uri.encode(jddetails.getSpec_id());

                    String spec_name = "&spec_name=" + Uri.encode(jddetails.getSpec_name());

                    String user_type = "&user_type=" + Uri.encode(jddetails.getUser_type());

                    String user_id = "&user_id=" + Uri.encode(jddetails.getUser_id());

                    String expire_time = "&expire_time=" + Uri.encode(jddetails.getExpire_time());

                    String order_type = "&order_type=" + Uri.encode(jddetails.getOrder_type());

                    String industry_category_code = "&industry_category_code=" + Uri.encode(jddetails.getIndustry_category_code());

                    String ori_url = "&ori_url=" + Uri.encode(jddetails.getOri_url());


                    // The page receives the parameters in exactly this concatenation order.
                    final String url = "https://www.payservice.example/wx/repayment/html/jdpay.html?" +
                            version + sign + merchant + device + trade_num + trade_name + trade_desc
                            + trade_time + amount + currency + note + callback_url + notify_url + ip
                            + spec_card_no + spec_id + spec_name + user_type + user_id + expire_time
                            + order_type + industry_category_code + ori_url;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(PayActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("pay_tag", "pay_tag");
                            startActivity(intent);
                        }
                    });
                }
            } else if (!jsonObject.optBoolean("need_invoke_jd")) {
                paySuccess();
            }
        }


        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

    private RequestCallBack chargeCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            // Either flag hands the charge object to the Ping++ SDK, and the outcome returns
            // through onActivityResult under Pingpp.REQUEST_CODE_PAYMENT.
            if (jsonObject.optBoolean("need_invoke_pingpp") || jsonObject.optBoolean("need_invoke_yeepay")) {
                JSONObject chargeJsonObject = jsonObject.optJSONObject("charge");
                // Kept for PayCompletedActivity after a successful SDK payment. It defaults to
                // empty when absent.
                order_no = jsonObject.optString("orderid", "");

                Pingpp.createPayment(PayActivity.this, chargeJsonObject.toString());
            } else {
                // When neither flag is set, no external step is requested and the payment is
                // treated as done.
                paySuccess();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

    /**
     * 手续费
     */
    private RequestCallBack CalcCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                voucher_id = jsonObject.optString("voucher_id");
                // optString and optLong return "" and 0 for missing keys. A partial answer
                // therefore leaves an empty fee and a zero amount rather than throwing.
                payment_channel_income = jsonObject.optString("payment_channel_income");
                pay_price = jsonObject.optLong("pay_price");
                pay_channel = jsonObject.optLong("pay_channel");
                amount = jsonObject.optLong("amount");

                DecimalFormat dformat = new DecimalFormat("#0.00");

                // Converts cents to two decimals. For example, amount 350025 shows "3500.25" and 0
                // shows "0.00".
                etCurrentPayPrice.setText(dformat.format(amount / 100.0));
                // Re-enables the pay button that the row taps disabled while the calculation was
                // pending.
                btnToPay.setEnabled(true);
                hideProgress();
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);

            try {
                // After a failed calculation, pay stays disabled until a later calculation for a
                // row tap or voucher change succeeds.
                btnToPay.setEnabled(false);
                hideProgress();
            } catch (Exception e1) {

            }

        }
    };

    private RequestCallBack IfPaidCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // optString returns "" rather than null, so a missing flag takes the hiding branch.
            paid = jsonObject.optString("paid");
            // A paid value of "0" fills the note with a styled notice rendered through
            // Html.fromHtml. Any other value hides the note.
            if (paid.equals("0")) {
                String msg = "<html><head><title></title></head><body><span><font color=\"#ff7d44\">温馨提示：<br>1.微信支付渠道单笔交易最高金额限3000元；<br>2.支付手续费为还款金额的0.61%；</span></body></html>";

                xianTv.setText(Html.fromHtml(msg));
            } else {
                xianTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // The dialog is hidden before parsing, so both the error toast and the normal path run
            // without it.
            hideProgress();
            try {
                // A parse exception shows a failure toast and stops before any screen opens.
                bankCardModels = JsonUtils.parseBankCardList(jsonObject);

            } catch (Exception e) {
                ToastTools.showToast("获取数据失败");
                return;
            }

            if (bankCardModels.size() == 0) {
                // With no saved cards the user is sent to add one instead of paying.
                Intent intent = new Intent(instance, CardNumerActivity.class);
                startActivity(intent);
            } else {
                // 本期应还总额
                String amountText = etCurrentPayPrice.getText().toString();

                // Same amount checks as in requestData, repeated because this path opens
                // YeepayActivity instead of calling requestData.
                if (TextUtils.isEmpty(amountText)) {
                    ToastTools.showToast("金额不能为空");
                    return;
                }
                double inputPrice = Double.parseDouble(amountText);
                if (inputPrice < 0) {
                    ToastTools.showToast("金额不能小于0元");
                    return;
                }
                Intent intent = new Intent(instance, YeepayActivity.class);

                // Same rule as in requestData: under 300000 cents, or over it on alipay, bank_card or
                // upacp, the whole unpaid amount, otherwise the shown amount times 100.
                if (mPayModel.getUnpay_price() < 300000) {
                    mCurrentPaidPrice = mPayModel.getUnpay_price();
                } else if (mPayModel.getUnpay_price() > 300000 && (channel.equals("alipay")
                        || channel.equals("bank_card") || channel.equals("upacp"))) {
                    mCurrentPaidPrice = mPayModel.getUnpay_price();
                } else {
                    mCurrentPaidPrice = (int) (inputPrice * 100);
                }

                // YeepayActivity receives the last calculation's values, the card list and the
                // selected card code. The voucher extras are added only when a voucher is chosen.
                intent.putExtra("product_type", "2");
                intent.putExtra("pay_price", pay_price + "");
                intent.putExtra("amount", amount + "");
                intent.putExtra("payment_channel_income", payment_channel_income + "");
                intent.putExtra("real_pay_price", mCurrentPaidPrice);
                intent.putExtra("subpay_id", mPayModel.getSubpay_id() + "");
                intent.putExtra("bankCardModels", bankCardModels);
                intent.putExtra("payModel", mPayModel);
                intent.putExtra("channel_code", channel_code + "");
                if (mVoucherModel != null) {
                    intent.putExtra("voucher_id", mVoucherModel.getId() + "");
                    intent.putExtra("vouchermodel", mVoucherModel);
                }
                startActivity(intent);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            hideProgress();
        }
    };

}
