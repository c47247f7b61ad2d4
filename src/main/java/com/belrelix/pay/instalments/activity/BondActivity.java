/*
 * Drives the payment of a deposit tied to an instalment PayModel: the user picks a payment
 * channel, sees the fee, and starts the charge. onCreate reads the extras in initData, checks
 * which channels are switched on, and registers for local success broadcasts. Each channel pick
 * posts to the fee-calc endpoint, and CalcCallBack stores amount, pay_price and the fee, then
 * enables the pay button. The pay button either opens a card chooser (code "yeepay") or goes
 * through chargeButtonClicked, then chargeConfirmed, then requestData or the bank-card list. The
 * shared field channel holds the current channel code and must be set before any calc or charge
 * request is posted. Charge responses open a web page, hand off to the Ping++ SDK, or go straight
 * to the completion screen.
 */
package com.belrelix.pay.instalments.activity;

import android.app.Activity;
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
 * Handles every row, button and back click through the single onClick switch below, since it
 * registers itself as the listener for each of them in initView.
 */
public class BondActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult treats as the payment result; that result carries the
     * "pay_result" and "error_msg" extras.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    // 微信支付
    private CheckedTextView wxpayCheckbox;
    // 京东支付
    private CheckedTextView jdpayCheckbox;
    // 银联支付
    private CheckedTextView unipayCheckbox;
    // 支付宝支付
    private CheckedTextView alipayCheckbox;
    // 易宝
    private CheckedTextView yeepayCeheckBox;

    private Button btnToPay;

    /**
     * Unpaid price in hundredths of the displayed amount, as the 100 * inputPrice fallback in
     * requestData shows; requestData compares it against 300000.
     */
    private int payPrice;

    /**
     * Total to pay from the latest calc response, in hundredths; it is shown as amount / 100.0 and
     * sent unchanged to the charge request and the card chooser.
     */
    private long amount;

    // 支付通道收取费用
    private long pay_channel;

    /**
     * Base price from the calc response; the fee dialog shows it through cent2Yen, and the charge
     * request sends it as pay_price.
     */
    private long pay_price;

    private String voucher_id;

    private RelativeLayout wxpayParent;
    private RelativeLayout pay_jdpay_layout;
    private RelativeLayout alipayParent;
    private RelativeLayout yeepayParent;
    private RelativeLayout unionpayParent;
    private RelativeLayout voucherLayout;
    private TextView etCurrentPayPrice;
    private TextView voucherPriceTv;
    private TextView payIndexTV;
    private TextView payDateTv;
    private TextView discountTv;
    private TextView xianTv;
    private TextView wx_free_tv;
    private TextView bond_remind_tv;

    private PayModel mPayModel;

    /**
     * Preference key under which chargeConfirmed saves the last channel code used.
     */
    private final String PAY_METHOD = "pay_method";
    /**
     * Current channel code; initData replaces the initial "wx" with "yeepay", and
     * aliPaySwitchCallBack may replace it again once the switches arrive.
     */
    private String channel = "wx";

    /**
     * Index of the chosen voucher in VoucherListActivity, with -1 meaning none; it is passed to
     * that list and reset when the list returns no data.
     */
    private int mSelectPosition = -1;
    /**
     * Used as the request code for the voucher list, not as a result code.
     */
    public static final int SELECT_VOUCHER_RESULT_CODE = 100;
    private VoucherModel mVoucherModel;
    /**
     * Price this payment covers, written by requestData or listBankCardCallBack and read by
     * paySuccess.
     */
    private int mCurrentPaidPrice;
    /**
     * Unpaid-price display string, put back into the amount view when the voucher is cleared.
     */
    private String unpayPrice;

    private SubPayModel subPayModel;

    /**
     * Fee string from the calc response; chargeButtonClicked shows the fee dialog only when it is
     * non-empty and not "0".
     */
    private String payment_channel_income;
    private String paid;

    private int wxPayPrice;
    /**
     * Order id from the charge response, passed as pay_id to the completion screen after a
     * successful SDK payment.
     */
    private String order_no = "";
    /**
     * Channel switches from the pay-channels response, each read with default 0, where 0 hides
     * that channel's row.
     */
    private int jd;
    private int bank_card;
    private int wx;
    private int alipay;
    private int topHeight;
    private Button back_btn;
    private View line_yeepay;
    private View line_jd;
    private View line_wx;
    /**
     * Request code for ChooseCardActivity; its result carries the channel code to charge with.
     */
    private static final int REQUEST_CHOOSE_BANK = 2;
    /**
     * Deposit values taken from the launch extras; deposit_price is the pay_price posted to the
     * calc endpoint on most channel picks.
     */
    private String deposit_id;
    private String deposit_status;
    private String deposit_price;
    private String deposit_exist;
    private ArrayList<BankCardModel> bankCardModels;

    /**
     * Created on first use by showProgress and reused after that.
     */
    private ProgressDialog mProgressBar;

    /**
     * params is read by position: [0] deposit_id, [1] deposit_exist, [2] deposit_price, [3]
     * deposit_status, [4] bond_tag. Passing fewer than five values throws
     * ArrayIndexOutOfBoundsException before anything is launched.
     */
    public static void intentTo(Context context, PayModel model, String... params) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("payModel", model);
        bundle.putString("deposit_id",params[0]);
        bundle.putString("deposit_exist",params[1]);
        bundle.putString("deposit_price",params[2]);
        bundle.putString("deposit_status",params[3]);
        bundle.putString("bond_tag",params[4]);
        baseIntentTo(context, BondActivity.class, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paydeposit);
        // Turns on Ping++ SDK debug logging each time the screen is created.
        PingppLog.DEBUG = true;
        // initView must run first because initData writes into the views, and requestPayChannels
        // reads mPayModel, which only initData sets from the payModel extra.
        initView();
        initData();
        requestPayChannels();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_yeepay_success");
        filter.addAction("action_jdpay_success");
        // Listens for the two local success actions so that a payment finished on another screen
        // closes this one; onDestroy unregisters the same receiver.
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(broadcastReceiver, filter);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so the analytics agent can time this page.
        MobclickAgent.onPageStart("BondActivity");
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("BondActivity");
        super.onPause();
    }

    /**
     * Binds every view and routes clicks on the five channel rows, the pay button, the voucher row
     * and the back button to onClick.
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
        bond_remind_tv = (TextView) findViewById(R.id.bond_remind_tv);
        payIndexTV = (TextView) findViewById(R.id.pay_index_tv);
        payDateTv = (TextView) findViewById(R.id.pay_info_date);
        discountTv = (TextView) findViewById(R.id.discount_tv);
        // Index and date stay hidden, so the text initData writes into them is not seen; the
        // deposit reminder is shown instead.
        payIndexTV.setVisibility(View.INVISIBLE);
        payDateTv.setVisibility(View.INVISIBLE);
        bond_remind_tv.setVisibility(View.VISIBLE);
        xianTv = (TextView) findViewById(R.id.xian_tv);
        wx_free_tv = (TextView) findViewById(R.id.wx_free_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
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

        back_btn.setOnClickListener(this);
    }


    /**
     * 初始化Activity数据
     */
    private void initData() {
        // 初始化
        // 默认选择易宝支付
        channel = "yeepay";
        // The "yeepay" row starts checked before any extras are read, so it is the default even if
        // the payModel extra is missing.
        yeepayCeheckBox.setChecked(true);
        Intent intent = getIntent();
        // All further setup needs the payModel extra; without it the fields stay unset and the
        // views keep their layout defaults.
        if (intent.getSerializableExtra("payModel") != null) {
            mPayModel = (PayModel) intent.getSerializableExtra("payModel");
            // The same unpaid price is also copied into wxPayPrice.
            payPrice = mPayModel.getUnpay_price();
            wxPayPrice = payPrice;
            subPayModel = mPayModel.getSubpay();
            unpayPrice = mPayModel.getUnpay_priceStr();


            etCurrentPayPrice.setText(unpayPrice);
            channel = "yeepay";
            etCurrentPayPrice.setText(unpayPrice);
            payIndexTV.setText(String.format(getString(R.string.pay_index), "" + mPayModel.getIndex()));
            // Only the part before the first space of each date is kept, so a value of the form
            // "<day> <time>" becomes "<day>", and a value with no space is used whole.
            String[] start_date = mPayModel.getStart_date().split(" ");
            String[] end_date = mPayModel.getEnd_date().split(" ");
            payDateTv.setText(String.format(getString(R.string.pay_info_date_new), SystemUtils.change(start_date[0]),
                    SystemUtils.change(end_date[0])));

            // bond_tag "1" hides the voucher row and replaces the shown unpaid price with
            // deposit_price.
            String bond_tag = intent.getStringExtra("bond_tag");
            //保证金
            deposit_id = intent.getStringExtra("deposit_id");
            deposit_status = intent.getStringExtra("deposit_status");
            deposit_price = intent.getStringExtra("deposit_price");
            deposit_exist = intent.getStringExtra("deposit_exist");

            if(bond_tag!=null&&bond_tag.equals("1")){
                voucherLayout.setVisibility(View.GONE);
                etCurrentPayPrice.setText(deposit_price);

                // channel is still "yeepay" here, so only the "yeepay" branch runs, and it posts a
                // fee calc for deposit_price.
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
                    params.addParameter("pay_price", deposit_price);
                    if (mVoucherModel != null) {
                        params.addParameter("voucher_id", "" + mVoucherModel.getId());
                    }
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("jd".equals(channel)) {
                    jdpayCheckbox.setChecked(true);
                    channel = "jd";
                }
            }

            // Runs whatever bond_tag is; with channel still "yeepay" it posts another fee calc, so
            // a bond_tag of "1" sends two calc requests.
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
                params.addParameter("pay_price", deposit_price);
                if (mVoucherModel != null) {
                    params.addParameter("voucher_id", "" + mVoucherModel.getId());
                }
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            } else if ("jd".equals(channel)) {
                jdpayCheckbox.setChecked(true);
                channel = "jd";
            }

        }
    }


    /**
     * 获取开关状态
     */
    private void requestPayChannels() {
        // Asks which channels are switched on for this contract; the answer is handled by
        // aliPaySwitchCallBack.
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", "" + mPayModel.getContract_no());
        hfqHttp.post("http://www.pay.example/c/pay/api/getpaychannels/", params, aliPaySwitchCallBack);
    }

    /**
     * Applies the switches to the rows and dividers, then picks the default channel and, when it
     * is not "yeepay", requests that channel's fee.
     */
    private RequestCallBack aliPaySwitchCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            bank_card = response.optInt("bank_card", 0);
            jd = response.optInt("jd", 0);
            wx = response.optInt("wx", 0);
            alipay = response.optInt("alipay", 0);
            // A divider is hidden when neither the "wx" nor the "alipay" row follows it, so no
            // line is left dangling at the end of the list.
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
            channel = "jd";
            if (wx == 0) {
                wxpayParent.setVisibility(View.GONE);
            } else {
                wxpayParent.setVisibility(View.VISIBLE);
                // The "wx" divider shows only when the "alipay" row follows it.
                line_wx.setVisibility(alipay == 0 ? View.INVISIBLE : View.VISIBLE);
            }
            if (alipay == 0) {
                alipayParent.setVisibility(View.GONE);
            } else {
                alipayParent.setVisibility(View.VISIBLE);
            }
            // Priority is bank_card, then jd, then wx, each only when its value is exactly 1. For
            // example, bank_card=0 and jd=1 gives "jd"; if no switch is 1, "alipay" is chosen.
            if (bank_card == 1) {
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
            // When bank_card is 1, no request is sent here because initData already posted the
            // "yeepay" calc. Otherwise the yeepay check is cleared and the fee is computed for the
            // chosen channel.
            if (bank_card != 1) {
                yeepayCeheckBox.setChecked(false);
                HfqParams params = new HfqParams();
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
            }
        }
    };

    /**
     * 计算支付通道费用
     */
    private RequestCallBack CalcCallBack = new HfqRequestCallBack() {
        // Missing numeric keys read as 0 through optLong; the pay button is enabled only after a
        // calc succeeds, and any exception is swallowed.
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            try {
                voucher_id = response.optString("voucher_id");
                payment_channel_income = response.optString("payment_channel_income");
                pay_price = response.optLong("pay_price");
                pay_channel = response.optLong("pay_channel");
                amount = response.optLong("amount");
                // Shows amount as currency units; for example, 12345 becomes "123.45" and 5
                // becomes "0.05".
                DecimalFormat dformat = new DecimalFormat("#0.00");
                etCurrentPayPrice.setText(dformat.format(amount / 100.0));
                btnToPay.setEnabled(true);
                hideProgress();
            } catch (Exception e) {
            }
        }

        // Disabling the button stops a charge from using fee values that do not match the chosen
        // channel.
        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            try {
                btnToPay.setEnabled(false);
                hideProgress();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Receives the ifpaid answer, which only the "wx" row requests.
     */
    private RequestCallBack IfPaidCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject response) {
            super.onCallSuccess(response);
            paid = response.optString("paid");
            // A missing "paid" key reads as "" and takes the else branch. When paid is "0", only
            // the notice text is set and xianTv keeps whatever visibility it had.
            if (paid.equals("0")) {
                String html = "<html><head><title></title></head><body><span>" +
                        "<font color=\"#ff7d44\">温馨提示：<br>1.微信支付渠道单笔交易最高金额限3000元；" +
                        "<br>2.支付手续费为还款金额的0.61%；" +
                        "</span></body></html>";
                xianTv.setText(Html.fromHtml(html));
            } else {
                xianTv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
        }
    };

    /**
     * 连连支付
     */
    private RequestCallBack LLChargeCallBack = new HfqRequestCallBack() {

        // The progress dialog is hidden first, whatever the response, so every path leaves the
        // screen usable.
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            // The order detail goes into the "ll" query parameter as it is, and an empty detail
            // opens nothing.
            if (jsonObject.optBoolean("need_invoke_lianlian")) {
                String order_detail = jsonObject.optString("lianlian_order_detail");
                if (!TextUtils.isEmpty(order_detail)) {
                    final String url = "http://www.pay.example/wx/repayment/html/wappay.html?ll=" + order_detail;
                    // The web page is started on the main thread, because the callback thread is
                    // not guaranteed to be the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BondActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("title", "连连支付");
                            startActivity(intent);
                        }
                    });
                }
            } else if (!jsonObject.optBoolean("need_invoke_lianlain")) {
                // This path needs no external page, so the flow goes straight to the completion
                // screen.
                paySuccess();
            }
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            hideProgress();
        }
    };

    /**
     * 京东支付
     */
    private RequestCallBack JdChargeCallBack = new HfqRequestCallBack() {

        // Turns jd_order_detail into a query string for a hosted payment page and opens it in
        // WebViewActivity; if the detail is not valid JSON, the error is printed and nothing
        // opens.
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            hideProgress();
            if (jsonObject.optBoolean("need_invoke_jd")) {
                String jd_order_detail = jsonObject.optString("jd_order_detail");
                jd_order_detail = jd_order_detail.substring(0, jd_order_detail.length());
                JSONObject object = null;
                try {
                    object = new JSONObject(jd_order_detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                if (object != null) {
                    // Gson maps the parsed detail onto Jddetails, whose getters supply each query
                    // field in a fixed order.
                    final Jddetails status = gson.fromJson(object.toString(), Jddetails.class);
                    String version = "version=" + status.getVersion();
                    // The sign has its newlines removed and is then URI-encoded, so it survives as
                    // a single query value.
                    String sign = "&sign=" + Uri.encode(status.getSign().replaceAll("\n", "").replaceAll("=", "="));
                    String merchant = "&merchant=" + status.getMerchant();
                    String device = "&device=" + status.getDevice();
                    String trade_num = "&trade_num=" + status.getTrade_num();
                    // Only trade_name, sign, callback_url, notify_url and ori_url are encoded;
                    // every other field is appended raw.
                    String trade_name = "&trade_name=" + Uri.encode(status.getTrade_name());
                    String trade_desc = "&trade_desc=" + status.getTrade_desc();
                    String trade_time = "&trade_time=" + status.getTrade_time();
                    String amount = "&amount=" + status.getAmount();
                    String currency = "&currency=" + status.getCurrency();
                    String note = "&note=" + status.getNote();
                    String callback_url = "&callback_url=" + Uri.encode(status.getCallback_url());
                    String notify_url = "&notify_url=" + Uri.encode(status.getNotify_url());
                    String ip = "&ip=" + status.getIp();
                    String spec_card_no = "&spec_card_no=" + status.getSpec_card_no();
                    String spec_id = "&spec_id=" + status.getSpec_id();
                    String spec_name = "&spec_name=" + status.getSpec_name();
                    String user_type = "&user_type=" + status.getUser_type();
                    String user_id = "&user_id=" + status.getUser_id();
                    String expire_time = "&expire_time=" + status.getExpire_time();
                    String order_type = "&order_type=" + status.getOrder_type();
                    String industry_category_code = "&industry_category_code=" + status.getIndustry_category_code();
                    String ori_url = "&ori_url=" + Uri.encode(status.getOri_url());
                    final String url = "http://www.pay.example/wx/repayment/html/jdpay.html?" + version + sign
                            + merchant + device + trade_num + trade_name + trade_desc + trade_time + amount
                            + currency + note + callback_url + notify_url + ip + spec_card_no + spec_id + spec_name
                            + user_type + user_id + expire_time + order_type + industry_category_code + ori_url;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BondActivity.this, WebViewActivity.class);
                            intent.putExtra("url", url);
                            // The pay_tag extra marks this page as a payment page for
                            // WebViewActivity.
                            intent.putExtra("pay_tag", "pay_tag");
                            startActivity(intent);
                        }
                    });

                }


            } else if (!jsonObject.optBoolean("need_invoke_jd")) {
                // No page is needed, so the flow moves to completion.
                paySuccess();
            }
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            hideProgress();
        }
    };

    /**
     * ping++充值
     */
    private RequestCallBack chargeCallBack = new HfqRequestCallBack() {

        // Either SDK flag sends the "charge" object to Pingpp.createPayment and saves orderid for
        // the completion screen; otherwise the payment is treated as done.
        @Override
        public void onCallSuccess(JSONObject json) {
            super.onCallSuccess(json);
            hideProgress();
            if (json.optBoolean("need_invoke_pingpp") || json.optBoolean("need_invoke_yeepay")) {
                // 调用pingpp
                JSONObject chargeJsonObject = json.optJSONObject("charge");
                order_no = json.optString("orderid", "");
                Pingpp.createPayment(BondActivity.this, chargeJsonObject.toString());
            } else {
                paySuccess();
            }

        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            hideProgress();
        }

    };

    /**
     * Loads the user's bank cards. With none saved it opens card entry, and otherwise it validates
     * the amount and opens YeepayActivity with the fee data.
     */
    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject json) {
            super.onCallSuccess(json);
            hideProgress();
            // A parse failure shows a toast and stops, so bankCardModels is never read while
            // unset.
            try {
                bankCardModels = JsonUtils.parseBankCardList(json);
            } catch (Exception e) {
                ToastTools.showToast("获取数据失败");
                return;
            }

            if (bankCardModels.size() == 0) {
                Intent intent = new Intent(instance, CardNumerActivity.class);
                startActivity(intent);
            } else {// 充值
                String amountText = etCurrentPayPrice.getText().toString();
                if (TextUtils.isEmpty(amountText)) {
                    ToastTools.showToast("金额不能为空");
                } else {
                    double inputPrice = Double.parseDouble(amountText);
                    if (inputPrice < 0) {
                        ToastTools.showToast("金额不能小于0元");
                    } else {
                        Intent intent = new Intent(instance, YeepayActivity.class);
                        // Below 300000, the whole unpaid price is covered. Above 300000, "alipay",
                        // "yeepay" or "upacp" also cover the whole price. Exactly 300000, or other
                        // channels above it, use the typed amount: "123.45" becomes (int) 12345.0,
                        // which is 12345, with the cast truncating.
                        if (mPayModel.getUnpay_price() < 300000) {
                            mCurrentPaidPrice = mPayModel.getUnpay_price();
                        } else if (mPayModel.getUnpay_price() > 300000 && (channel.equals("alipay") || channel.equals("yeepay") || channel.equals("upacp"))) {
                            mCurrentPaidPrice = mPayModel.getUnpay_price();
                        } else {
                            mCurrentPaidPrice = (int) (100 * inputPrice);
                        }
                        intent.putExtra("product_type", "1");
                        intent.putExtra("pay_price", "" + pay_price);
                        intent.putExtra("amount", "" + amount);
                        intent.putExtra("payment_channel_income", "" + payment_channel_income);
                        intent.putExtra("real_pay_price", mCurrentPaidPrice);
                        // subpay_id carries the deposit id, not the unpaid price.
                        intent.putExtra("subpay_id", "" + mPayModel.getDeposit_id());
                        intent.putExtra("bankCardModels", bankCardModels);
                        intent.putExtra("payModel", mPayModel);
                        intent.putExtra("channel_code", "" + channel);
                        if (mVoucherModel != null) {
                            intent.putExtra("voucher_id", "" + mVoucherModel.getId());
                            intent.putExtra("vouchermodel", mVoucherModel);
                        }
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException arg0, String arg1) {
            super.onFailure(arg0, arg1);
            hideProgress();
        }

    };

    /**
     * Each channel row shows progress, disables the pay button until the calc answers, checks only
     * its own box, sets channel, and posts a calc for deposit_price.
     */
    @Override
    public void onClick(View v) {
        HfqParams params = new HfqParams();
        switch (v.getId()) {
            case R.id.confirm_payment_btn:
                // "yeepay" needs a card picked first; the chooser returns a channel code that
                // onActivityResult passes to chargeButtonClicked.
                if ("yeepay".equals(channel)) {
                    Intent intent = new Intent(BondActivity.this, ChooseCardActivity.class);
                    intent.putExtra("amount", amount);
                    intent.putExtra("subpay_id", "" + mPayModel.getDeposit_id());
                    startActivityForResult(intent, REQUEST_CHOOSE_BANK);
                } else {
                    chargeButtonClicked();
                }
                break;
            case R.id.voucher_layout:

                // The current selection index is passed so the list can mark it, and the result
                // comes back under SELECT_VOUCHER_RESULT_CODE.
                Intent intent = new Intent(instance, VoucherListActivity.class);
                intent.putExtra("selectPosition", mSelectPosition);
                startActivityForResult(intent, SELECT_VOUCHER_RESULT_CODE);

                break;

            case R.id.pay_yeepay_layout:
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                wxpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(true);
                channel = "yeepay";
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                xianTv.setVisibility(View.GONE);
                break;
            case R.id.pay_jdpay_layout:
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "jdpay_btn");
                jdpayCheckbox.setChecked(true);
                wxpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "jd";
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                break;

            case R.id.pay_wx_layout:
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "wxpay_btn");
                wxpayCheckbox.setChecked(true);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "wx";
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                // Only the "wx" row also asks whether a payment already exists, so that
                // IfPaidCallBack can set the limit notice.
                requestPaid();
                break;

            case R.id.pay_bank_card_layout:
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "bankcard_pay");
                wxpayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(true);
                alipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                channel = "upacp";
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                // The limit notice compares the unpaid price as a double with 5000; deposit_price
                // is not used for this check.
                if (mPayModel.getUnpay_priceDouble() > 5000) {
                    xianTv.setText("由于银联支付限额5000元，选择银联支付需要分期还款");
                    xianTv.setVisibility(View.VISIBLE);
                } else {
                    xianTv.setVisibility(View.GONE);
                }
                break;

            case R.id.pay_alipay_layout:
                showProgress("请稍等。。。");
                btnToPay.setEnabled(false);
                MobclickAgent.onEvent(instance, "alipay_btn");
                wxpayCheckbox.setChecked(false);
                jdpayCheckbox.setChecked(false);
                unipayCheckbox.setChecked(false);
                yeepayCeheckBox.setChecked(false);
                alipayCheckbox.setChecked(true);
                channel = "alipay";
                params.addParameter("pay_channel", "" + channel);
                params.addParameter("pay_price", deposit_price);
                hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                xianTv.setVisibility(View.GONE);
                break;

            case R.id.back_btn:
                // Goes through onBackPressed so that the pay-success broadcast is sent before
                // leaving.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 查询是否已支付
     */
    private void requestPaid() {
        // Posts no parameters; the answer goes to IfPaidCallBack.
        hfqHttp.post("http://www.pay.example/c/pay/api/ifpaid/", IfPaidCallBack);
    }


    /**
     * A non-zero fee is converted with cent2Yen and shown in a dialog with the total and base
     * price; continuing calls chargeConfirmed. An empty or "0" fee skips the dialog; for example,
     * "61" is converted from 61.0.
     */
    private void chargeButtonClicked() {
        String channelFee = "";
        if (!TextUtils.isEmpty(payment_channel_income) && !payment_channel_income.equals("0")) {
            channelFee = UnitUtils.cent2Yen(Double.parseDouble(payment_channel_income));
        }
        if (!TextUtils.isEmpty(channelFee)) {
            ChargeDetailDialog detailDialog = new ChargeDetailDialog(this);
            detailDialog.setChargeTitleStr("保证金需支付");
            detailDialog.setIVBACKVISIBLE(false);
            detailDialog.setChargeMoneyStr(etCurrentPayPrice.getText().toString().trim());
            detailDialog.setAllFee(UnitUtils.cent2Yen(pay_price), channelFee, "");
            detailDialog.setContinueChargeClicked(new ChargeDetailDialog.ContinueChargeClicked() {
                @Override
                public void continueCharge() {
                    chargeConfirmed();
                }
            });
            detailDialog.show();
        } else {
            chargeConfirmed();
        }
    }

    /**
     * Sends the charge for the current channel and then saves that channel under PAY_METHOD,
     * whichever branch ran.
     */
    private void chargeConfirmed() {
        if (channel.equals("yeepay")) {// 易宝
            String amountText = etCurrentPayPrice.getText().toString();
            // A shown amount that parses to zero, such as "0.00", is charged directly; any other
            // amount first loads the bank-card list.
            if (Double.parseDouble(amountText) == 0) {
                requestData();
            } else {
                showProgress("请稍等。。。");
                requestListBankCard();
            }
        } else if (channel.equals("wx") || channel.equals("alipay")) {
            requestData();
        } else if (channel.equals("jd") || channel.equals("lianlian")) {// 京东
            requestData();
        }
        PrefrenceUtils.put(PAY_METHOD, channel);
    }

    /**
     * Validates the shown amount, fixes mCurrentPaidPrice and posts the charge, with the callback
     * chosen by channel.
     */
    private void requestData() {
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
        // This uses the same thresholds as listBankCardCallBack but reads payPrice; for example,
        // payPrice 299999 is taken whole.
        if (payPrice < 300000) {
            mCurrentPaidPrice = payPrice;
        } else if (payPrice > 300000 && (channel.equals("alipay") || channel.equals("yeepay") || channel.equals("upacp"))) {
            mCurrentPaidPrice = payPrice;
        } else {
            mCurrentPaidPrice = (int) (100 * inputPrice);
        }
        showProgress(getString(R.string.request_charge));
        HfqParams params = new HfqParams();
        params.addParameter("pay_channel", "" + channel);
        params.addParameter("product_type", "1");
        params.addParameter("pay_price", "" + pay_price);
        params.addParameter("amount", "" + amount);
        params.addParameter("payment_channel_income", "" + payment_channel_income);
        // The deposit id is sent as the subpay id.
        params.addParameter("subpay_id", mPayModel.getDeposit_id());
        params.addParameter("appid", "com.example.pay");
        if (mVoucherModel != null) {
            params.addParameter("voucher_id", "" + mVoucherModel.getId());
        }

        // All channels post to the same charge endpoint, and only the callback that reads the
        // response differs.
        if (channel.equals("jd")) {
            hfqHttp.post("https://www.pay.example/c/pay/api/charge/", params, JdChargeCallBack);
        } else if (channel.equals("lianlian")) {
            hfqHttp.post("https://www.pay.example/c/pay/api/charge/", params, LLChargeCallBack);
        } else {
            hfqHttp.post("https://www.pay.example/c/pay/api/charge/", params, chargeCallBack);
        }
    }

    /**
     * Posts no parameters; the card list goes to listBankCardCallBack.
     */
    private void requestListBankCard() {
        hfqHttp.post("https://www.pay.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }

    // 直接调用 SDK 并打开控件支付为了获取支付结果做的准备：
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and both result and error are read from the returned extras.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                // 处理支付结果
                LogUtils.e("PayActivity", errorMsg);
                // On success, the order id saved by chargeCallBack goes to the completion screen
                // and this screen closes.
                if ("success".equals(result)) {
                    Intent intent = new Intent(this, PayCompletedActivity.class);
                    intent.putExtra("payModel", mPayModel);
                    intent.putExtra("pay_id", order_no);
                    intent.putExtra("product_type", "1");
                    intent.putExtra("pay_type", "1");
                    startActivity(intent);
                    finish();
                } else if ("wx_app_not_installed".equals(errorMsg)) {
                    ToastTools.showToast("您没有安装微信");
                } else if ("user_cancelled".equals(errorMsg)) {
                    // Tells the server that the user cancelled, posting empty parameters with no
                    // callback, so the response is ignored.
                    HfqParams params = new HfqParams();
                    hfqHttp.post("http://www.pay.example/c/pay/api/cancel/", params, null);
                } else {
                    ToastTools.showToast(errorMsg);
                }
            }

        } else if (requestCode == SELECT_VOUCHER_RESULT_CODE) {
            // No data means no voucher was chosen. The display, index and voucher are reset, and
            // the fee is recomputed for the current channel using the full unpaid price.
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
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("upacp".equals(channel)) {
                    unipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("alipay".equals(channel)) {
                    alipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("yeepay".equals(channel)) {
                    yeepayCeheckBox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if ("jd".equals(channel)) {
                    jdpayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                }
            } else {
                // The chosen voucher is shown, and the fee is recomputed for the current channel
                // with the full unpaid price.
                mSelectPosition = data.getIntExtra("selectPosition", -1);
                mVoucherModel = (VoucherModel) data.getSerializableExtra("voucherModel");
                voucherPriceTv.setText(String.format(getString(R.string.select_voucher_price),
                        mVoucherModel.getPriceStr()));
                discountTv.setVisibility(View.VISIBLE);
                discountTv.setText(String.format(getString(R.string.discount_money),
                        mVoucherModel.getPriceStr()));

                double price = 0;
                if (channel.equals("wx")) {
                    wxpayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if (channel.equals("alipay")) {
                    alipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if (channel.equals("upacp")) {
                    unipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if (channel.equals("yeepay")) {
                    unipayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                } else if (channel.equals("jd")) {
                    jdpayCheckbox.setChecked(true);
                    HfqParams params = new HfqParams();
                    params.addParameter("pay_channel", "" + channel);
                    params.addParameter("pay_price", "" + mPayModel.getUnpay_price());
                    hfqHttp.post("http://www.pay.example/c/pay/api/channelincome/calc/", params, CalcCallBack);
                }
                // price is still 0 at this point, so the amount view shows the formatted zero
                // until CalcCallBack replaces it with the new amount.
                if (price < 0) {
                    price = 0;
                }
                etCurrentPayPrice.setText(SystemUtils.decimalFormat(price));
            }
        } else if (requestCode == REQUEST_CHOOSE_BANK) {
            // A null result means the chooser was left without a pick, and nothing is charged.
            if (data != null) {
                channel = data.getStringExtra("channel_code");
                chargeButtonClicked();
            }

        }
    }

    /**
     * The dialog is created once, cannot be cancelled by the user, and is reused with the new
     * message on each call.
     */
    public void showProgress(String msg) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(instance);
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    public void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

    /**
     * Opens the completion screen flagged with paySuccess and closes this one, so going back does
     * not return to a paid form.
     */
    public void paySuccess() {
        int price = mPayModel.getUnpay_price() - mCurrentPaidPrice;
        if (mVoucherModel != null) {
            price = price - mVoucherModel.getPrice();
        }
        Intent intent = new Intent(this, PayCompletedActivity.class);
        intent.putExtra("paySuccess", true);
        intent.putExtra("payModel", mPayModel);
        intent.putExtra("product_type", "1");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // Either success action closes this screen.
            if (action.equals("action_yeepay_success") ||
                    action.equals("action_jdpay_success")) {
                finish();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // The "action_pay_success" broadcast is sent locally before the default back handling;
        // this screen's own filter does not include that action.
        SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(new Intent("action_pay_success"));
        super.onBackPressed();
    }
}
