/*
 * A loan-entry panel that lets the user pick an amount with a seek bar and a term with a day
 * picker, asks the server for a rate quote, and shows the daily rate and repayment total. When the
 * user is logged in, it loads their bank cards. The chosen card's position is kept in preferences
 * under "bankcard_index", which is shared by the card-list load, the card dialog and the item
 * click. Pressing the borrow button passes the amount, days and card token to CreditActivity.
 * Callers construct the view, call setDefault so the fields that reqRateConfig reads are filled,
 * and then call reqServerData.
 */
package com.belrelix.pay.business.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.ToastTools;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.business.activity.BorrowRecordActivity;
import com.belrelix.pay.business.activity.CreditActivity;
import com.belrelix.pay.business.activity.WebViewLoadActivity;
import com.belrelix.pay.business.adapter.CardListAdapter;
import com.belrelix.pay.business.dialog.BusinessDialog;
import com.belrelix.pay.business.dialog.DayDialog;
import com.belrelix.pay.business.utils.ArrayListUtils;
import com.belrelix.pay.business.widget.BottomDialog;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.instalments.activity.CardNumerActivity;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 借款主页的view
 */
public class BorrowView extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private final View mView;
    private TextView tvMoney;
    private SeekBar mSeekBar;
    private LinearLayout ll_repaymentday;
    private LinearLayout ll_bankcard;
    private TextView tvRepaymentDay;
    private TextView tvBankCard;
    private TextView tvDayRate;
    private TextView tvTotalMoney;
    private TextView tvRepayment;
    private TextView tvWithhold;
    private TextView tvPrivacy;
    private TextView tvQuestion;
    private TextView tvBorrowRecord;
    private Button btnRepayment;
    protected HfqHttp hfqHttp = new HfqHttp();
    /**
     * Selectable loan terms in days, from 7 to 28 (22 entries). The last entry, "28", is the
     * default for both setDefault and the picker's first opening.
     */
    private ArrayList<String> mDays = ArrayListUtils.crateArrayList("7", "8", "9", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24",
            "25", "26", "27", "28");
    /**
     * Picker position of the last chosen term. A value of -1 means nothing has been picked yet, so
     * showBorrowDayDialog opens on the last entry instead.
     */
    private int optionIndex = -1;
    private ArrayList<BankCardModel> bankCardModels;
    private CardListAdapter mAdapter;
    private BottomDialog mDialog;
    private LinearLayout llLyout;
    private LinearLayout llLoading;
    private LinearLayout llLoadFailed;
    private LinearLayout llLoadSuccess;
    private TextView btnRetry;
    /**
     * Token of the selected card, sent as "bank_token" by startBorrow. It is set only after the
     * card list loads with at least one card, or when the user clicks a card.
     */
    private String mBankId;
    /**
     * Quote values filled from the rate response by optInt and optString. Fields missing from the
     * response become 0 (or an empty string for mDay_rate).
     */
    private int mPenalty_amount;
    private int mInterest_amount;
    private int mService_amount;
    private int mOverdue_fine_amount;
    private int mBreak_amount;
    private String mDay_rate;
    private int mDay_interest_amount;
    private int mActual_repayment_amount;
    /**
     * Time of the last accepted borrow-button press, used to ignore presses within 1000 ms of it.
     */
    private long lastClick;
    private XProgressDialog xProgressDialog;

    public BorrowView(Context context) {
        super(context);
        mContext = context;

        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions, so the panel fills this LinearLayout.
        mView = LayoutInflater.from(mContext).inflate(R.layout.layout_borrow_view, null);
        addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        initView();
    }

    /**
     * Sets the view to its largest amount and longest term. With max 15 and progress 15,
     * onProgressChanged gives 15 * 100 + 500 = 2000, matching the text set here; the term becomes
     * "28".
     */
    public void setDefault() {
        tvMoney.setText("2000");
        tvRepaymentDay.setText(mDays.get(mDays.size() - 1));
        mSeekBar.setMax(15);
        mSeekBar.setProgress(15);
    }

    /**
     * The card list is requested only for a logged-in user. The rate quote is requested in every
     * case, because it depends only on the amount and term.
     */
    public void reqServerData() {
        if (UserManager.isLogin()) {
            requestListBankCard();
        }
        reqRateConfig();
    }

    private void initView() {

        xProgressDialog = new XProgressDialog(mContext);

        tvMoney = (TextView) mView.findViewById(R.id.tv_money);
        mSeekBar = (SeekBar) mView.findViewById(R.id.seekBar);
        ll_repaymentday = (LinearLayout) mView.findViewById(R.id.ll_repaymentday);
        tvRepaymentDay = (TextView) mView.findViewById(R.id.tv_repaymentday);
        ll_bankcard = (LinearLayout) mView.findViewById(R.id.ll_bankcard);
        tvBankCard = (TextView) mView.findViewById(R.id.tv_bankcard);
        tvDayRate = (TextView) mView.findViewById(R.id.day_rate);
        tvTotalMoney = (TextView) mView.findViewById(R.id.tv_totalmoney);
        tvRepayment = (TextView) mView.findViewById(R.id.tv_repayment);
        tvWithhold = (TextView) mView.findViewById(R.id.tv_withhold);
        tvWithhold.setOnClickListener(this);
        tvPrivacy = (TextView) mView.findViewById(R.id.tv_privacy);
        tvPrivacy.setOnClickListener(this);
        tvQuestion = (TextView) mView.findViewById(R.id.tv_question);
        tvBorrowRecord = (TextView) mView.findViewById(R.id.tv_borrowRecord);
        btnRepayment = (Button) mView.findViewById(R.id.btn_repayment);
        tvRepayment.setOnClickListener(this);
        ll_repaymentday.setOnClickListener(this);
        ll_bankcard.setOnClickListener(this);
        btnRepayment.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        tvQuestion.setOnClickListener(this);
        tvBorrowRecord.setOnClickListener(this);

        // The loading overlay holds the spinner, the failed panel and the retry button. The quote
        // content sits outside it, in llLoadSuccess.
        llLyout = (LinearLayout) mView.findViewById(R.id.ll_loading);
        llLoading = (LinearLayout) llLyout.findViewById(R.id.loading);
        llLoadFailed = (LinearLayout) llLyout.findViewById(R.id.load_faile);
        llLoadSuccess = (LinearLayout) mView.findViewById(R.id.loadsuccess);
        btnRetry = (TextView) llLyout.findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(this);
    }

    /**
     * Reads the amount and term from the visible text, not from fields. Every caller must update
     * tvMoney or tvRepaymentDay before calling this method. It is called on seek-bar release, term
     * selection, retry and reqServerData.
     */
    private void reqRateConfig() {
        loadingRate();
        HfqParams parames = new HfqParams();
        parames.addParameter("loan_amount", tvMoney.getText().toString().trim());
        parames.addParameter("loan_days", tvRepaymentDay.getText().toString().trim());
        parames.addParameter("api_url", " /v1/api/loan/rate/");


        hfqHttp.get("https://gateway.lender.example/c/pdl", parames, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                // The overlay is hidden on any successful callback, even when jsonObject is null.
                // In that case the previous quote values stay on screen.
                loadRateSuccess();
                if (jsonObject != null) {
                    mInterest_amount = jsonObject.optInt("interest_amount");
                    mService_amount = jsonObject.optInt("service_amount");
                    mPenalty_amount = jsonObject.optInt("penalty_amount");
                    mOverdue_fine_amount = jsonObject.optInt("overdue_fine_amount");
                    mBreak_amount = jsonObject.optInt("break_amount");
                    mDay_rate = jsonObject.optString("day_rate");
                    mDay_interest_amount = jsonObject.optInt("day_interest_amount");
                    mActual_repayment_amount = jsonObject.optInt("actual_repayment_amount");
                    setRateDetail();
                }
            }

            @Override
            public void onFailure(HttpException error, String content) {
                super.onFailure(error, content);
                loadRateFailed();
            }
        });
    }

    /**
     * Amounts are passed through UnitUtils.cent2Yen before display, and the daily rate string is
     * shown as received.
     */
    private void setRateDetail() {
        tvDayRate.setText("日利率" + mDay_rate + "(1000元借1天，利息只需"
                + UnitUtils.cent2Yen(mDay_interest_amount) + "元)");
        tvRepayment.setText("实际还款(元) " + UnitUtils.cent2Yen(mActual_repayment_amount));
    }

    /**
     * The progress dialog is shown here and dismissed in both branches of listBankCardCallBack.
     */
    public void requestListBankCard() {
        xProgressDialog.show();
        hfqHttp.post("https://www.lender.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }

    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            xProgressDialog.dismiss();
            try {
                if (jsonObject != null) {
                    bankCardModels = JsonUtils.parseBankCardList(jsonObject);
                    if (bankCardModels != null
                            && bankCardModels.size() > 0) {
                        // Restores the previously chosen card by its saved list position,
                        // defaulting to the first card.
                        int mIndex = PrefrenceUtils.getInt("bankcard_index", 0);
                        tvBankCard.setTextColor(Color.parseColor("#555555"));
                        tvBankCard.setText(SystemUtils.bank(bankCardModels.get(mIndex).getBankcode())
                                + " (" + bankCardModels.get(mIndex).getCard_last() + ")");
                        mBankId = bankCardModels.get(mIndex).getBank_card_token();
                    } else {
                        // This placeholder text is what startBorrow checks to decide that no card
                        // is selected.
                        tvBankCard.setText("选择储蓄银行卡");
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(HttpException error, String content) {
            super.onFailure(error, content);
            xProgressDialog.dismiss();
        }
    };


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_repaymentday) {
            showBorrowDayDialog();
        } else if (v.getId() == R.id.ll_bankcard) {
            if (UserManager.isLogin()) {
                selectBankCard();
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else if (v.getId() == R.id.tv_withhold) {
            WebViewLoadActivity.toIntent(mContext, "代扣协议",
                    " https://static.lender.example/pdl/html/withhold/withhold.html",
                    false);
        } else if (v.getId() == R.id.tv_privacy) {
            WebViewLoadActivity.toIntent(mContext, "隐私协议",
                    "https://static.lender.example/pdl/html/privacy/privacy.html",
                    false);
        } else if (v.getId() == R.id.btn_repayment) {
            // Accepts a press only if more than 1000 ms have passed since the last accepted one.
            // For example, presses at 0 ms and 600 ms start one borrow flow, and a third press at
            // 1200 ms starts another.
            if (System.currentTimeMillis() - lastClick > 1000) {
                lastClick = System.currentTimeMillis();
                startBorrow();
            }
        } else if (v.getId() == R.id.tv_repayment) {
            // Shows the amount breakdown, using the entered amount together with the service,
            // interest and repayment figures from the latest quote.
            BusinessDialog.showIntoAcountDialog(mContext,
                    tvMoney.getText().toString().trim(),
                    UnitUtils.cent2Yen(mService_amount),
                    UnitUtils.cent2Yen(mInterest_amount),
                    UnitUtils.cent2Yen(mActual_repayment_amount));
        } else if (v.getId() == R.id.ll_select) {
            Intent intent = new Intent(mContext, CardNumerActivity.class);
            mContext.startActivity(intent);
            mDialog.dismiss();
        } else if (v.getId() == R.id.btn_back) {
            mDialog.dismiss();
        } else if (v.getId() == R.id.tv_question) {

            WebViewLoadActivity.toIntent(mContext, "常见问题",
                    "https://static.lender.example/pdl/html/faq/app_faq.html", true);
        } else if (v.getId() == R.id.tv_borrowRecord) {
            if (UserManager.isLogin()) {
                BorrowRecordActivity.toIntent(mContext, "");
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_retry) {
            reqRateConfig();
        }
    }

    private void selectBankCard() {
        // A new dialog and adapter are created on every open. The adapter is built over the
        // current bankCardModels, and its highlighted row comes from the saved preference index.
        mDialog = new BottomDialog(mContext, R.style.BottomDialog, ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.layout_banklist) {
            @Override
            public void bindView(View v) {
                ListView bankList = (ListView) v.findViewById(R.id.lv_bankcard);
                LinearLayout llSelectCard = (LinearLayout) v.findViewById(R.id.ll_select);
                LinearLayout btnBack = (LinearLayout) v.findViewById(R.id.btn_back);
                mAdapter = new CardListAdapter(mContext, bankCardModels);
                int selectState = PrefrenceUtils.getInt("bankcard_index", 0);
                mAdapter.setState(selectState);

                bankList.setAdapter(mAdapter);
                // This view is the listener for the list rows and both dialog buttons, so onClick
                // and onItemClick handle the dialog's events.
                bankList.setOnItemClickListener(BorrowView.this);

                llSelectCard.setOnClickListener(BorrowView.this);
                btnBack.setOnClickListener(BorrowView.this);
            }
        };
        mDialog.show();
    }

    private void startBorrow() {
        // Uses the bank label's text as the only check that a card has been chosen. The login
        // check comes second, so a logged-out user with a card label shown is sent to login.
        if (!"选择储蓄银行卡".equals(tvBankCard.getText().toString().trim())) {
            if (UserManager.isLogin()) {
                Bundle bundle = new Bundle();
                bundle.putString("loan_amount", tvMoney.getText().toString().trim());
                bundle.putString("loan_days", tvRepaymentDay.getText().toString().trim());
                bundle.putString("bank_token", mBankId);
                CreditActivity.toIntent(mContext, bundle);
            } else {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            ToastTools.showToast("请选择银行卡");
        }
    }

    private void showBorrowDayDialog() {
        DayDialog dayDialog = new DayDialog(mContext);
        dayDialog.setPicker(mDays);
        dayDialog.setCancle(true);
        // Reopens the picker on the last chosen term, or on the last entry if nothing has been
        // picked yet.
        dayDialog.setSelectOptions(optionIndex == -1 ? mDays.size() - 1 : optionIndex);
        dayDialog.setCyclic(false);
        dayDialog.setOnoptionsSelectListener(new DayDialog.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Only the first wheel's index is used, because the picker is given a single list.
                optionIndex = options1;
                tvRepaymentDay.setText(mDays.get(options1));
                // The term text is set before the quote request, because reqRateConfig reads it.
                reqRateConfig();
            }
        });
        dayDialog.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to an amount in steps of 100 starting at 500. For example, progress 7
        // gives 7 * 100 + 500 = 1200. This runs on every step, but no request is made here.
        int progressValue = progress * 100 + 500;
        tvMoney.setText(progressValue + "");
        tvTotalMoney.setText("实际到账(元) " + progressValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The quote is requested only when the user releases the thumb, so dragging across many
        // steps sends a single request.
        reqRateConfig();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saving the position makes both the next card-list load and the next dialog open show
        // this card.
        PrefrenceUtils.put("bankcard_index", position);
        tvBankCard.setText(SystemUtils.bank(bankCardModels.get(position).getBankcode())
                + " (" + bankCardModels.get(position).getCard_last() + ")");
        mAdapter.setState(position);
        mBankId = bankCardModels.get(position).getBank_card_token();
        mAdapter.notifyDataSetChanged();
        mDialog.dismiss();
    }

    /**
     * Shows the overlay and spinner without changing the failed or success panels.
     */
    private void loadingRate() {
        llLyout.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the spinner with the failed panel, whose retry button calls reqRateConfig again.
     */
    private void loadRateFailed() {
        llLyout.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        llLoadFailed.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole overlay and all its states and reveals the quote content.
     */
    private void loadRateSuccess() {
        llLyout.setVisibility(View.GONE);
        llLoadSuccess.setVisibility(View.VISIBLE);
        llLoadFailed.setVisibility(View.GONE);
        llLoading.setVisibility(View.GONE);
    }
}
