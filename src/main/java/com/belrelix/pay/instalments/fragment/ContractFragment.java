/*
 * Shows the signed-in user's instalment contracts in a two-page vertical scroll view. The top page
 * holds a pager with one child fragment per contract, a four-row summary and two pay buttons; the
 * bottom page holds the payment schedule of the contract currently shown. onResume requests the
 * contract list, and its callback hands the parsed list to showSpecifyViewViaData. That method
 * filters the list, picks the current index, rebuilds the pager, indicator and adapters, then
 * loads either pay-status rows or the schedule. Pager swipes, local broadcasts and the scroll
 * view's page listener all re-enter this flow through shared fields: mPayModels, mCurrentPayModel,
 * CURRENTITEMINDEX, SCROLLPAGE and SCROLLVIEWLOCKED. When no contracts remain after filtering, it
 * asks the server whether the user has applied and shows the no-contract layout instead.
 */
package com.belrelix.pay.instalments.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonhttp.WebViewWithOutClient;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonutil.UnitUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.FixedSpeedScroller;
import com.belrelix.commonlibrary.commonwidget.customizeview.HorizontialListView;
import com.belrelix.commonlibrary.commonwidget.customizeview.MyListView;
import com.belrelix.commonlibrary.commonwidget.customizeview.MyRecycleView;
import com.belrelix.commonlibrary.commonwidget.customizeview.MyViewPager;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.pay.AppApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.home.model.SubPayModel;
import com.belrelix.pay.instalments.activity.BondActivity;
import com.belrelix.pay.instalments.activity.NoContractUtils;
import com.belrelix.pay.instalments.activity.PayActivity;
import com.belrelix.pay.instalments.adapter.PayStatusAdapter;
import com.belrelix.pay.instalments.adapter.SimpleIndicatorAdapter;
import com.belrelix.pay.instalments.adapter.SubPayContractAdapter;
import com.belrelix.pay.instalments.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.instalments.model.ContractDetailModel;
import com.belrelix.pay.instalments.model.DepositModelInSub;
import com.belrelix.pay.instalments.model.PayModel;
import com.belrelix.pay.instalments.model.PayStatusModel;
import com.belrelix.pay.utils.BondDialog;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.widget.SubletDialog;
import com.belrelix.pay.widget.flingpage.DefinedScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.zallario.log.send.UploadLog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * View fields are assigned once, in setupView and initView, which both run from onCreateView. The
 * network callbacks write to these views, and the requests that trigger them start only in
 * onActivityCreated, onResume, retry clicks and broadcasts, all of which come after the views
 * exist.
 */
public class ContractFragment extends Fragment {

    /**
     * Preference key whose stored value "1" records that the push registration ID was uploaded
     * successfully. onActivityCreated skips the upload while it holds "1"; any other value,
     * including the empty default, causes another attempt.
     */
    private final String CLIENTID = "clientid";

    protected HfqHttp hfqHttp = new HfqHttp();
    private SimpleIndicatorAdapter indicatorAdapter;
    private PayStatusAdapter payStatusAdapter;
    private DefinedScrollView scrollView;
    private MyViewPager viewPager;
    private MyRecycleView listView;
    private LinearLayout.LayoutParams param;
    private LayoutInflater inflater;
    private LinearLayout mLinearLayout;
    /**
     * Starts true, so the scroll view swallows every touch until showSpecifyViewViaData finds at
     * least one contract. changeBottomBtnState and changeViewViaViewPagerPosition then flip it per
     * contract status.
     */
    private boolean SCROLLVIEWLOCKED = true;
    private Animation translateAnimation = null;
    private RelativeLayout mainDownLayout;
    private TextView paymentDateLabel, rentLabel, serviceFeeLabel, overDueLabel;
    private LinearLayout ll_RepaymentDate, ll_Rent, ll_ServiceFee, ll_OverdueFee;

    private NoContractUtils noContractUtils;

    /**
     * Child fragments for the pager, one per entry of mPayModels and in the same order. This is
     * why a pager position can be used directly as an index into both lists.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Contract number saved by the broadcast receiver just before a reload. showSpecifyViewViaData
     * uses it to reselect the same contract after the list comes back. While it is empty, the
     * first contract is selected.
     */
    private String currentContractNo = "";

    private RelativeLayout payLayout;

    private SubPayContractAdapter adapter;
    private Button topBtn;
    private ImageView iv_faq;

    public View.OnClickListener clickListener;

    private LoadViewUtils mLoadView;
    private LoadViewUtils mDownLoadView;

    private ImageView iv_nextModel, iv_preModel;
    private RelativeLayout payStatusLayout;
    private MyListView payStatus_lv;

    private LinearLayout llDetail;

    private Button bottomBtn;
    private HorizontialListView horizontialListView;

    private TextView payInfoRepaymentDateTv, payInfoRentTv, payInfoServiceChargeTv, payInfoLateFeeTv;

    private ImageView iv_down_arrow, iv_up_arrow;

    /**
     * Index into mPayModels of the contract the pager shows. It is set by showSpecifyViewViaData
     * and onPageSelected, and reset to 0 when a broadcast arrives.
     */
    private int CURRENTITEMINDEX = 0;
    private boolean ISLOGINED = false;
    private boolean ISAPPLY = false;

    private String mClientId;
    private PayModel mCurrentPayModel;
    /**
     * Stays null until the first successful list response. After that, the list object is only
     * cleared and refilled in place, never replaced.
     */
    private ArrayList<PayModel> mPayModels;

    /**
     * Counts list responses in a row that failed to parse. It returns to zero only on the path
     * where the retries are used up.
     */
    private int retryTimes;

    private AnimationDrawable animationDrawable;

    private TextView btn_login;
    private SubletDialog subletDialog;

    /**
     * Last page the scroll view reported: 0 is the top page, any other value is the bottom page.
     * showSpecifyViewViaData reloads the schedule when it is 1, so a list refresh while the
     * schedule is open keeps that page filled.
     */
    private int SCROLLPAGE = 0;

    public ContractFragment() {
        // The listener is built in the constructor so it already exists when initView attaches it
        // to both pay buttons and both arrow images.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                    // Both pay buttons take the same path. click$jump opens the deposit or pay
                    // screen for mCurrentPayModel, and then the analytics log for that contract is
                    // uploaded.
                    case R.id.bottom_btn:
                        click$jump(v);
                        uploadLog();
                        break;

                    case R.id.top_btn:
                        click$jump(v);
                        uploadLog();
                        break;

                    case R.id.iv_preModel:
                        // Keeps the target position at 0 or above. The arrow is also hidden at
                        // index 0 by handlePreAndNextModelVisible.
                        if (CURRENTITEMINDEX > 0) {
                            viewPager.setCurrentItem(CURRENTITEMINDEX - 1, true);
                        }
                        break;

                    case R.id.iv_nextModel:
                        // With three contracts and index 2, the check 2 < 2 fails and nothing
                        // moves. Otherwise the pager animates one page forward, and onPageSelected
                        // updates the index.
                        if (CURRENTITEMINDEX < mPayModels.size() - 1) {
                            viewPager.setCurrentItem(CURRENTITEMINDEX + 1, true);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Builds an analytics event for the current contract's sub-payment id and the logged-in user
     * id, then uploads it. It reads mCurrentPayModel, which showSpecifyViewViaData sets once a
     * non-empty list has been shown.
     */
    private void uploadLog() {
        UploadLog uploadLog = new UploadLog.Builder().
                setEvent("2001").
                setBusi_id(mCurrentPayModel.getSubpay_id() + "").
                setObj("subpay").
                setOper_id(UserManager.getUserId()).
                build();
        uploadLog.upload();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_contract, null);
        // The push registration ID is read now and kept for requestUpLoadClientId. That method
        // sends nothing while the ID is empty.
        mClientId = JPushInterface.getRegistrationID(getActivity());
        // setupView runs first so the two inflated pages are already in the view tree when
        // initView searches it by id.
        setupView(view);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Login state is read again here. A logged-out user sees the no-contract layout and the
        // login button. A logged-in user gets the one-time push ID upload and the local receiver
        // that reloads the list after pay, apply, binding and the other pay-success actions.
        ISLOGINED = UserManager.isLogin();
        if (!ISLOGINED) {
            noContractUtils.disPlay();
            btn_login.setVisibility(View.VISIBLE);
        } else {
            // PrefrenceUtils returns the default "" when the key is absent, which also triggers
            // the upload.
            if (!PrefrenceUtils.getString(CLIENTID, "").equals("1")) {
                requestUpLoadClientId();
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_pay_success");
            filter.addAction("action_applied_success");
            filter.addAction("action_jdpay_success");
            filter.addAction("action_binding_success");
            SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(mainBroadcastReceiver, filter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested on every resume while logged in. This covers returning from the
        // login, pay and deposit screens. The login button is hidden in the same step.
        ISLOGINED = UserManager.isLogin();
        if (ISLOGINED) {
            requestPayList();
            btn_login.setVisibility(View.GONE);
        }
        // Starts the analytics page timer that onPause ends.
        MobclickAgent.onPageStart("ContractFragment");
    }

    private void setupView(View view) {
        scrollView = (DefinedScrollView) view.findViewById(R.id.definedview);
        // Paging only has an effect when contracts exist and paging is unlocked. Reaching the top
        // page restarts the up-arrow animation. Reaching the bottom page restarts the down-arrow
        // animation, hides the schedule list until fresh data arrives, and requests the schedule
        // for the current contract. SCROLLPAGE is recorded even while locked.
        scrollView.setPageListener(new DefinedScrollView.PageListener() {
            @Override
            public void page(int page) {
                SCROLLPAGE = page;
                if (mPayModels != null && mPayModels.size() > 0) {
                    if (!SCROLLVIEWLOCKED) {
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                        if (page == 0) {
                            iv_down_arrow.clearAnimation();
                            iv_up_arrow.setImageResource(R.drawable.top_arrow);
                            animationDrawable = (AnimationDrawable) iv_up_arrow.getDrawable();
                            animationDrawable.start();
                        } else {
                            iv_up_arrow.clearAnimation();
                            iv_down_arrow.setImageResource(R.drawable.bottom_arrow);
                            animationDrawable = (AnimationDrawable) iv_down_arrow.getDrawable();
                            animationDrawable.start();
                            // Kept invisible until fillInDataIntoOrderStagingList fills the
                            // adapter and shows the list again.
                            listView.setVisibility(View.INVISIBLE);
                            requestSubPayData(mCurrentPayModel);
                            EventUtils.conDetail(getActivity());
                        }
                    }
                }
            }
        });
        // Shared MATCH_PARENT params make each wrapper, and the page it holds, fill the scroll
        // view.
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        inflater = getActivity().getLayoutInflater();
        View addTopView = inflater.inflate(R.layout.main_layout, null);
        // mLinearLayout is reassigned for each page. After setupView it refers only to the bottom
        // page's wrapper.
        mLinearLayout = new LinearLayout(getActivity());
        mLinearLayout.addView(addTopView, param);
        scrollView.addView(mLinearLayout);

        inflater = getActivity().getLayoutInflater();
        View addBottomView = inflater.inflate(R.layout.main_down_layout, null);
        mLinearLayout = new LinearLayout(getActivity());
        mLinearLayout.addView(addBottomView, param);
        scrollView.addView(mLinearLayout);

        // Returning true consumes the touch, so the scroll view's own handling never runs. While
        // SCROLLVIEWLOCKED is true, paging between the top and bottom pages is blocked; while
        // it is false, paging is allowed. The page listener above only reacts when it is false.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return SCROLLVIEWLOCKED;
            }
        });
    }

    private void initView(View view) {
        ISLOGINED = UserManager.isLogin();
        iv_preModel = (ImageView) view.findViewById(R.id.iv_preModel);
        iv_nextModel = (ImageView) view.findViewById(R.id.iv_nextModel);
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one attached to the pager.
        viewPager.setOffscreenPageLimit(1);
        payInfoRepaymentDateTv = (TextView) view.findViewById(R.id.pay_info_repayment_date);
        payInfoRentTv = (TextView) view.findViewById(R.id.pay_info_rent);
        payInfoServiceChargeTv = (TextView) view.findViewById(R.id.pay_info_service_charge);
        payInfoLateFeeTv = (TextView) view.findViewById(R.id.late_fee_tv);
        payLayout = (RelativeLayout) view.findViewById(R.id.pay_layout);
        mainDownLayout = (RelativeLayout) view.findViewById(R.id.main_down_layout);
        bottomBtn = (Button) view.findViewById(R.id.bottom_btn);
        topBtn = (Button) view.findViewById(R.id.top_btn);
        bottomBtn.setOnClickListener(clickListener);
        topBtn.setOnClickListener(clickListener);
        listView = (MyRecycleView) view.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        llDetail = (LinearLayout) view.findViewById(R.id.ll_hint_text);

        // Tapping the main load overlay after a failure re-requests the whole contract list.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayList();
            }
        });

        // The bottom page has its own overlay. Its retry reloads only the schedule of
        // mCurrentPayModel.
        mDownLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.rl_downLoadView), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSubPayData(mCurrentPayModel);
            }
        });

        horizontialListView = (HorizontialListView) view.findViewById(R.id.horizontalListView);
        iv_preModel.setOnClickListener(clickListener);
        iv_nextModel.setOnClickListener(clickListener);

        payStatus_lv = (MyListView) view.findViewById(R.id.check_lv);
        payStatusLayout = (RelativeLayout) view.findViewById(R.id.check_layout);

        paymentDateLabel = (TextView) view.findViewById(R.id.tv1);
        rentLabel = (TextView) view.findViewById(R.id.tv2);
        serviceFeeLabel = (TextView) view.findViewById(R.id.tv3);
        overDueLabel = (TextView) view.findViewById(R.id.tv4);

        ll_RepaymentDate = (LinearLayout) view.findViewById(R.id.ll_RepaymentDate);
        ll_Rent = (LinearLayout) view.findViewById(R.id.ll_Rent);
        ll_ServiceFee = (LinearLayout) view.findViewById(R.id.ll_ServiceFee);
        ll_OverdueFee = (LinearLayout) view.findViewById(R.id.ll_OverdueFee);
        iv_up_arrow = (ImageView) view.findViewById(R.id.iv_up_arrow);
        iv_down_arrow = (ImageView) view.findViewById(R.id.iv_down_arrow);

        noContractUtils = new NoContractUtils(getActivity(),
                (RelativeLayout) view.findViewById(R.id.noContract_layout), this);

        // A logged-out user never triggers a list request, so the loading overlay is hidden
        // instead of left spinning.
        if (!ISLOGINED) {
            view.findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }

        btn_login = (TextView) view.findViewById(R.id.btn_login);

        iv_faq = (ImageView) view.findViewById(R.id.iv_faq);
        iv_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewWithOutClient.intentTo(getActivity(), "https://www.instalment-pay.example/static/faq/app_faq.html", "常见问题");
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.login(getActivity(), 0);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        // Runs after viewPager is assigned, because the scroller is installed into that instance.
        setViewPagerScrollSpeed();
    }

    // Swap ViewPager's private scroller for one with a fixed scroll speed
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller;
            // Reflection on ViewPager's private field. If the field is not found or cannot be set,
            // the exception is printed and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only when a registration ID exists. The preference flag is written only in the success
     * callback, so a failed upload is tried again on the next onActivityCreated.
     */
    private void requestUpLoadClientId() {
        HfqParams params = new HfqParams();
        if (!TextUtils.isEmpty(mClientId)) {
            params.addParameter("clientId", mClientId);
            hfqHttp.post("https://www.instalment-pay.example/c/uploadclientid/", params, upLoadClientIdCallBack);
        }
    }

    private RequestCallBack upLoadClientIdCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            PrefrenceUtils.put(CLIENTID, "1");
        }
    };

    private void requestPayList() {
        // The pay layout is hidden while loading. showSpecifyViewViaData makes it visible again
        // only when contracts exist.
        payLayout.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // Only the first page of the list is requested.
        params.addParameter("page_no", "1");
        hfqHttp.post("https://www.instalment-pay.example/c/pay/api/list/", params, payListCallBack);
    }

    private RequestCallBack payListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // The old list is cleared before parsing because showSpecifyViewViaData appends to
            // mPayModels. Without this, a reload would duplicate every contract.
            if (mPayModels != null) {
                mPayModels.clear();
            }
            ArrayList<PayModel> payModels;
            try {
                mLoadView.clearLoadingLayout();
                payModels = JsonUtils.parsePayList(jsonObject);
            } catch (Exception e) {
                // request the list again up to 3 times before showing an empty list
                if (retryTimes < 3) {
                    // A parse failure sends a fresh request and returns. Trace: failures at
                    // retryTimes 0, 1 and 2 each resend. The fourth failure sees 3 < 3 as false,
                    // renders an empty list (which leads to the applied check) and resets the
                    // counter.
                    requestPayList();
                    retryTimes++;
                    return;
                }
                payModels = new ArrayList<>();
                retryTimes = 0;
            }

            try {
                // Any exception thrown while building the views is discarded here.
                showSpecifyViewViaData(payModels);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                // Shows the failure overlay, whose click handler calls requestPayList again.
                mLoadView.showFailLayout();
            } catch (Exception e1) {
            }
        }
    };

    /**
     * The return value is not used by its caller. Entries are appended to mPayModels, so the
     * caller must clear it first, as payListCallBack does. The pager, child fragments, indicator
     * and adapters are all rebuilt on each call.
     */
    private boolean showSpecifyViewViaData(ArrayList<PayModel> payModels) {
        if (mPayModels == null) {
            mPayModels = new ArrayList<>();
        }
        for (PayModel payModel :
                payModels) {
            // Contracts with status 8 are dropped before any index is chosen. For example,
            // statuses [0, 8, 3] become [0, 3], and every later index refers to the filtered list.
            if (payModel.getContract_status() != 8) {
                mPayModels.add(payModel);
            }
        }
        if (mPayModels.size() == 0) {
            // With nothing left to show, the server is asked whether the user has applied, and
            // paging stays locked.
            requestIfApplied();
            SCROLLVIEWLOCKED = true;
        } else {
            if (noContractUtils.isDisplaying()) {
                noContractUtils.hide();
            }
            if (null != iv_up_arrow) {
                iv_up_arrow.setVisibility(View.VISIBLE);
            }
            SCROLLVIEWLOCKED = false;
            CURRENTITEMINDEX = 0;
            // Reselects the contract remembered by the broadcast receiver. If its number is no
            // longer in the filtered list, the index stays 0. The field is not cleared here, so
            // later reloads try the same number again.
            if (!currentContractNo.equals("")) {
                outer:
                for (PayModel payModel : mPayModels) {
                    if (payModel.getContract_no().equals(currentContractNo)) {
                        CURRENTITEMINDEX = mPayModels.indexOf(payModel);
                        break outer;
                    }
                }
            }
            payLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            makeUpArrowAnimationStart();
            // Statuses 6, 5, 3 and 7 show the bottom page's layout and hide the pay-status list.
            // Every other status shows the pay-status list instead.
            if (mPayModels.get(CURRENTITEMINDEX).getContract_status() == 6 ||
                    mPayModels.get(CURRENTITEMINDEX).getContract_status() == 5 ||
                    mPayModels.get(CURRENTITEMINDEX).getContract_status() == 3 ||
                    mPayModels.get(CURRENTITEMINDEX).getContract_status() == 7 ||
                    mPayModels.get(CURRENTITEMINDEX).getContract_status() == 8) {
                mainDownLayout.setVisibility(View.VISIBLE);
                payStatusLayout.setVisibility(View.GONE);

                paymentDateLabel.setText(R.string.payment_date);
                rentLabel.setText(R.string.payment_rent);
                serviceFeeLabel.setText(R.string.service_fee);
                overDueLabel.setText(R.string.this_late_fee);

                // Splitting on a space keeps the part before the first space of a date-time value.
                // A value without a space is used whole.
                String[] prepay_date = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoRentTv.setText(mPayModels.get(CURRENTITEMINDEX).getBase_priceStr());
                payInfoServiceChargeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());
                payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getLate_feesStr());
                // A status-3 contract whose deposit exists but has status "0" relabels the four
                // rows as application date, deposit, repayment date and service fee, and fills
                // them to match.
                if (mPayModels.get(CURRENTITEMINDEX).getContract_status() == 3 &&
                        mPayModels.get(CURRENTITEMINDEX).getDeposit_exist().equals("1") &&
                        mPayModels.get(CURRENTITEMINDEX).getDeposit_status().equals("0")) {
                    paymentDateLabel.setText("申请日期");
                    rentLabel.setText("保证金");
                    serviceFeeLabel.setText("还款日期");
                    overDueLabel.setText("服务费");

                    String[] apply_date = mPayModels.get(CURRENTITEMINDEX).getStatus_time().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));

                    if (!TextUtils.isEmpty(mPayModels.get(CURRENTITEMINDEX).getDeposit_price())) {
                        // The deposit price string is parsed as an int of cents and converted by
                        // UnitUtils.cent2Yen. When the string is empty, the rent text set above
                        // stays.
                        payInfoRentTv.setText(UnitUtils.cent2Yen(Integer.parseInt(mPayModels.get(CURRENTITEMINDEX).getDeposit_price())));
                    }
                    String[] prepay_dates = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                    payInfoServiceChargeTv.setText(SystemUtils.change(prepay_dates[0]));
                    payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());
                }
            } else {
                mainDownLayout.setVisibility(View.GONE);
                payStatusLayout.setVisibility(View.VISIBLE);

                paymentDateLabel.setText("申请日期");
                rentLabel.setText("租金");
                serviceFeeLabel.setText("还款日期");
                overDueLabel.setText("服务费");

                String[] apply_date = mPayModels.get(CURRENTITEMINDEX).getStatus_time().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                payInfoRentTv.setText(mPayModels.get(CURRENTITEMINDEX).getBase_priceStr());
                String[] prepay_date = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());
            }
            if (mPayModels.size() == 0) {
                bottomBtn.setEnabled(true);
                topBtn.setEnabled(true);
                return true;
            }

            // Old child fragments are removed and the transaction is executed at once, so the new
            // adapter below does not find stale fragments in the child manager.
            // commitAllowingStateLoss lets this run even when the response arrives after the
            // fragment's state was saved.
            if (mFragments != null) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                for (Fragment f : mFragments) {
                    ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                getChildFragmentManager().executePendingTransactions();
            }

            mFragments.clear();

            // The current model is set before changeBottomBtnState, the pay-status request and the
            // bond dialog, because all of them read it.
            mCurrentPayModel = mPayModels.get(CURRENTITEMINDEX);

            changeBottomBtnState(mCurrentPayModel);

            for (PayModel payModel :
                    mPayModels) {
                mFragments.add(new NewPayInfoFragment(payModel));
            }

            adapter = new SubPayContractAdapter(getActivity());
            listView.setAdapter(adapter);

            // The dot indicator appears only with two or more contracts. Its width is 22 dp per
            // contract, so three contracts give 66 dp by 25 dp, centred horizontally.
            if (mPayModels.size() > 1) {
                horizontialListView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        SystemUtils.dip2px(getActivity(), mPayModels.size() * 22),
                        SystemUtils.dip2px(getActivity(), 25));
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                horizontialListView.setLayoutParams(layoutParams);
                indicatorAdapter = new SimpleIndicatorAdapter(getActivity());
                horizontialListView.setAdapter(indicatorAdapter);
                indicatorAdapter.setData(mPayModels);
                indicatorAdapter.setPage(CURRENTITEMINDEX);
            }

            viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), mFragments));
            // Listeners are cleared before setCurrentItem and re-added after it. Restoring the
            // index therefore does not fire onPageSelected, and repeated reloads do not stack
            // listeners.
            viewPager.clearOnPageChangeListeners();
            viewPager.setCurrentItem(CURRENTITEMINDEX);
            viewPager.addOnPageChangeListener(pageChangeListener);

            payStatusAdapter = new PayStatusAdapter(getActivity());

            payStatus_lv.setAdapter(payStatusAdapter);

            // Statuses 3, 5, 7 and 8 show the detail hint. Any other status fetches the pay-status
            // rows.
            if (mPayModels.get(CURRENTITEMINDEX).getContract_status() == 3
                    || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 5
                    || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 7
                    || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 8) {
                llDetail.setVisibility(View.VISIBLE);
            } else {
                requestPayStatus(mCurrentPayModel);
            }
            handlePreAndNextModelVisible();
            handleBondAndBreachDialog();
            // If the user is on the bottom page, the schedule is reloaded for the newly chosen
            // contract.
            if (SCROLLPAGE == 1)
                requestSubPayData(mCurrentPayModel);
        }
        return false;
    }

    /**
     * Handles the applied check made when no contracts are shown. A missing "applied" field counts
     * as "0". Any other value marks the user as applied before the no-contract layout is
     * displayed.
     */
    private HfqRequestCallBack ifApplyCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                mLoadView.clearLoadingLayout();
                String applied = jsonObject.optString("applied", "0");
                ISAPPLY = !applied.equals("0");
                noContractUtils.ISAPPLYED(ISAPPLY);
                noContractUtils.disPlay();
                iv_faq.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mLoadView.showFailLayout();
            } catch (Exception e1) {
            }
        }
    };

    private void requestIfApplied() {
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        // Appending "" turns a null phone into the text "null" instead of passing null.
        params.addParameter("phone", UserManager.getUserPhone() + "");
        hfqHttp.post("https://www.instalment-pay.example/c/intent/api/ifapplied/", params, ifApplyCallBack);
    }

    /**
     * Sets the text and enabled state of both pay buttons from the contract status, and for some
     * statuses also sets SCROLLVIEWLOCKED. Callers that assign SCROLLVIEWLOCKED after calling this
     * override its value.
     */
    private void changeBottomBtnState(PayModel payModel) {
        if (payModel.getContract_status() == 3 || payModel.getContract_status() == 0) {
            if (payModel.getStatus() == 0) {
                // For example, price 1000 and unpaid 400 give 1000 > 400 and 400 > 0, so the
                // buttons read continue-paying. With unpaid 1000 the first test fails, and the
                // unpaid text is checked for a minus sign: a minus disables the buttons, otherwise
                // they show the normal pay text, enabled.
                if (payModel.getPrice() > payModel.getUnpay_price() && payModel.getUnpay_price() > 0) {
                    bottomBtn.setText(R.string.pay_continue);
                    bottomBtn.setEnabled(true);
                    topBtn.setText(R.string.pay_continue);
                    topBtn.setEnabled(true);
                } else if (payModel.getUnpay_priceStr().contains("-")) {
                    bottomBtn.setText(R.string.btn_pay);
                    bottomBtn.setEnabled(false);
                    topBtn.setText(R.string.btn_pay);
                    topBtn.setEnabled(false);
                } else {
                    bottomBtn.setText(R.string.btn_pay);
                    bottomBtn.setEnabled(true);
                    topBtn.setText(R.string.btn_pay);
                    topBtn.setEnabled(true);
                }
            } else {
                bottomBtn.setText(R.string.btn_pay_complete);
                bottomBtn.setEnabled(false);
                topBtn.setText(R.string.btn_pay_complete);
                topBtn.setEnabled(false);
            }
        } else if (payModel.getContract_status() == 5) {
            bottomBtn.setText(R.string.btn_pay);
            bottomBtn.setEnabled(false);
            topBtn.setText(R.string.btn_pay);
            topBtn.setEnabled(false);
            // A status-5 contract whose deposit exists with deposit status "2" locks paging and
            // hides the up arrow. Other status-5 contracts unlock paging.
            if (payModel.getDeposit_exist().equals("1") && payModel.getDeposit_status().equals("2")) {
                SCROLLVIEWLOCKED = true;
                if (null != iv_up_arrow) {
                    iv_up_arrow.clearAnimation();
                    iv_up_arrow.setVisibility(View.INVISIBLE);
                }
            } else {
                SCROLLVIEWLOCKED = false;
            }
        } else if (payModel.getContract_status() == 7) {
            bottomBtn.setText(R.string.btn_pay);
            bottomBtn.setEnabled(false);
            topBtn.setText(R.string.btn_pay);
            topBtn.setEnabled(false);
        } else if (payModel.getContract_status() == 8) {
            bottomBtn.setText("已结束");
            bottomBtn.setEnabled(false);
            topBtn.setText("已结束");
            topBtn.setEnabled(false);
        } else {
            // Both buttons are reset to a disabled pay button in this branch.
            bottomBtn.setText(R.string.btn_pay);
            bottomBtn.setEnabled(false);
            topBtn.setText(R.string.btn_pay);
            topBtn.setEnabled(false);
            // For status 2 with an existing deposit of status "0", the buttons are enabled again.
            // click$jump then routes them to the deposit screen, while paging stays locked and the
            // detail hint is hidden.
            if (payModel.getContract_status() == 2) {
                if (payModel.getDeposit_exist().equals("1") && payModel.getDeposit_status().equals("0")) {
                    bottomBtn.setEnabled(true);
                    topBtn.setEnabled(true);
                    SCROLLVIEWLOCKED = true;
                    llDetail.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int positionOffsetPixels, float positionOffset, int iPositionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            CURRENTITEMINDEX = position;
            // The indicator adapter is created only when there are two or more contracts, and a
            // pager with fewer pages gives no other page to select.
            indicatorAdapter.setPage(position);
            changeViewViaViewPagerPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }
    };

    /**
     * Redraws the summary for the contract at the given pager position. It clears the old schedule
     * rows, starts the child fragment's animation and resets the captions, then fills the rows per
     * status. Each branch sets SCROLLVIEWLOCKED after calling changeBottomBtnState, so the branch
     * value wins. For example, a status-5 contract with deposit status "1" is first unlocked by
     * changeBottomBtnState and then locked here.
     */
    private void changeViewViaViewPagerPosition(int position) {
        if (mPayModels != null) {
            adapter.setDataResource(new ArrayList<ContractDetailModel>());//条目切换时清空列表数据
            ((NewPayInfoFragment) mFragments.get(position)).startAnim();//条目切换时启动动画
            mCurrentPayModel = mPayModels.get(position);
            changeBottomBtnState(mCurrentPayModel);
            paymentDateLabel.setText(R.string.payment_date);
            rentLabel.setText(R.string.payment_rent);
            serviceFeeLabel.setText(R.string.service_fee);
            overDueLabel.setText(R.string.this_late_fee);

            // Status 3 or 0 may show the one-time bond dialog. If a deposit exists but is unpaid,
            // the rows become application date, deposit, repayment date and service fee; otherwise
            // they show repayment date, rent, service fee and late fee. Paging is unlocked either
            // way.
            if (mCurrentPayModel.getContract_status() == 3 || mCurrentPayModel.getContract_status() == 0) {
                handleBondAndBreachDialog();
                if (mCurrentPayModel.getDeposit_exist().equals("1") && mCurrentPayModel.getDeposit_status().equals("0")) {
                    paymentDateLabel.setText("申请日期");
                    rentLabel.setText("保证金");
                    serviceFeeLabel.setText("还款日期");
                    overDueLabel.setText("服务费");

                    String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));

                    if (!TextUtils.isEmpty(mCurrentPayModel.getDeposit_price())) {
                        payInfoRentTv.setText(UnitUtils.cent2Yen(Integer.parseInt(mCurrentPayModel.getDeposit_price())));
                    }
                    String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                    payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                    payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                } else {
                    String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                    payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                    payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                    payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                }
                changeBottomBtnState(mCurrentPayModel);
                llDetail.setVisibility(View.VISIBLE);
                makeUpArrowAnimationStart();
                SCROLLVIEWLOCKED = false;

            } else if (mCurrentPayModel.getContract_status() == 5) {
                paymentDateLabel.setText("申请日期");
                rentLabel.setText("租金");
                serviceFeeLabel.setText("还款日期");
                overDueLabel.setText("服务费");

                String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                changeBottomBtnState(mCurrentPayModel);
                llDetail.setVisibility(View.INVISIBLE);
                SCROLLVIEWLOCKED = true;

            } else if (mCurrentPayModel.getContract_status() == 7) {
                paymentDateLabel.setText(R.string.payment_date);
                rentLabel.setText(R.string.payment_rent);
                serviceFeeLabel.setText(R.string.service_fee);
                overDueLabel.setText(R.string.this_late_fee);

                String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                changeBottomBtnState(mCurrentPayModel);
                llDetail.setVisibility(View.VISIBLE);
                makeUpArrowAnimationStart();
                SCROLLVIEWLOCKED = false;

            } else if (mCurrentPayModel.getContract_status() == 8) {
                paymentDateLabel.setText("申请日期");
                rentLabel.setText("租金");
                serviceFeeLabel.setText("还款日期");
                overDueLabel.setText("服务费");

                String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                changeBottomBtnState(mCurrentPayModel);
                llDetail.setVisibility(View.VISIBLE);
                makeUpArrowAnimationStart();
                SCROLLVIEWLOCKED = false;

            } else {
                paymentDateLabel.setText("申请日期");
                rentLabel.setText("租金");
                serviceFeeLabel.setText("还款日期");
                overDueLabel.setText("服务费");

                String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                changeBottomBtnState(mCurrentPayModel);
                // Among the remaining statuses, only status 2 with a deposit can unlock paging,
                // and only once the deposit status is no longer "0". An unpaid deposit swaps the
                // rent row for the deposit amount and keeps paging locked.
                if (mCurrentPayModel.getContract_status() == 2) {
                    if (mCurrentPayModel.getDeposit_exist().equals("1")) {
                        handleBondAndBreachDialog();
                        if (mCurrentPayModel.getDeposit_status().equals("0")) {
                            rentLabel.setText("保证金");
                            if (!TextUtils.isEmpty(mCurrentPayModel.getDeposit_price())) {
                                payInfoRentTv.setText(UnitUtils.cent2Yen(Integer.parseInt(mCurrentPayModel.getDeposit_price())));
                            }
                            SCROLLVIEWLOCKED = true;
                            llDetail.setVisibility(View.INVISIBLE);
                        } else {
                            llDetail.setVisibility(View.VISIBLE);
                            SCROLLVIEWLOCKED = false;
                        }
                    } else {
                        llDetail.setVisibility(View.INVISIBLE);
                        SCROLLVIEWLOCKED = true;
                    }
                } else {
                    llDetail.setVisibility(View.INVISIBLE);
                    SCROLLVIEWLOCKED = true;
                }
            }

            // The animation is created once and shared by all four rows. Its start offset is the
            // repayment row's measured height at the moment of creation, and the rows slide up
            // from that offset over 500 ms. Later height changes do not alter the stored offset.
            if (translateAnimation == null) {
                translateAnimation = new TranslateAnimation(0f, 0f, ll_RepaymentDate.getMeasuredHeight(), 0f);
                translateAnimation.setDuration(500);
            }
            handlePreAndNextModelVisible();
            ll_RepaymentDate.startAnimation(translateAnimation);
            ll_Rent.startAnimation(translateAnimation);
            ll_ServiceFee.startAnimation(translateAnimation);
            ll_OverdueFee.startAnimation(translateAnimation);
        }
    }

    /**
     * Stops whichever arrow animation is running, then restarts the up arrow from a fresh
     * drawable. The cast requires R.drawable.top_arrow to inflate as an AnimationDrawable.
     */
    private void makeUpArrowAnimationStart() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        iv_down_arrow.clearAnimation();
        iv_up_arrow.setImageResource(R.drawable.top_arrow);
        animationDrawable = (AnimationDrawable) iv_up_arrow.getDrawable();
        animationDrawable.start();
    }

    /**
     * The later checks override the earlier ones at the ends of the list. With three contracts at
     * index 1, both arrows show. With one contract, index 0 is also size - 1, so both are hidden.
     */
    private void handlePreAndNextModelVisible() {
        if (CURRENTITEMINDEX > 0) {
            iv_preModel.setVisibility(View.VISIBLE);
        }
        if (CURRENTITEMINDEX < mPayModels.size() - 1) {
            iv_nextModel.setVisibility(View.VISIBLE);
        }
        if (CURRENTITEMINDEX == 0) {
            iv_preModel.setVisibility(View.INVISIBLE);
        }
        if (CURRENTITEMINDEX == mPayModels.size() - 1) {
            iv_nextModel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Applies to every status except 7 and 8, when a deposit exists with deposit status "0" or
     * "1". The rent caption becomes the deposit label. A dialog that cannot be dismissed by back
     * or outside taps is shown only if the contract number is not yet in AppApplication's
     * displayed list, and the number is added right after showing it.
     */
    private void handleBondAndBreachDialog() {
        if (mCurrentPayModel.getContract_status() != 7 && mCurrentPayModel.getContract_status() != 8) {
            if (mCurrentPayModel.getDeposit_exist().equals("1")) {
                if (mCurrentPayModel.getDeposit_status().equals("0") || mCurrentPayModel.getDeposit_status().equals("1")) {
                    rentLabel.setText("保证金");
                    if (!AppApplication.getDisplayedBondConList().contains(mCurrentPayModel.getContract_no())) {
                        BondDialog dialog = new BondDialog(getActivity());
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        // The deposit price is parsed as a double of cents here, while other
                        // methods parse it as an int.
                        dialog.setBondContent(UnitUtils.cent2Yen(Double.parseDouble(mCurrentPayModel.getDeposit_price())));
                        dialog.setChargeClickedListener(new BondDialog.ChargeClickedListener() {
                            @Override
                            public void chargeClicked() {
                                // The charge button opens the deposit screen for whichever
                                // contract is current when it is tapped.
                                BondActivity.intentTo(getActivity(), mCurrentPayModel,
                                        mCurrentPayModel.getDeposit_id(),
                                        mCurrentPayModel.getDeposit_exist(),
                                        mCurrentPayModel.getDeposit_price(),
                                        mCurrentPayModel.getDeposit_status(),
                                        "1");
                            }
                        });
                        dialog.show();
                        AppApplication.getHfqApplication().addDisplayedBondCon(mCurrentPayModel.getContract_no(), true);
                    }
                }
            }
        }
    }

    private void requestSubPayData(PayModel payModel) {
        // Shows the bottom page's own loading overlay. The success callback clears it, and the
        // failure callback replaces it with a retry view.
        mDownLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("contract_id", payModel.getContract_id() + "");
        params.addParameter("contract_no", payModel.getContract_no() + "");
        hfqHttp.post("https://www.instalment-pay.example/c/pay/api/listsubpay/", params, subPayCallBack);
    }


    private HfqRequestCallBack subPayCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // Exceptions from the overlay and layout updates are discarded, and the list is filled
            // afterwards regardless.
            super.onCallSuccess(jsonObject);
            try {
                mDownLoadView.clearLoadingLayout();
                mainDownLayout.setVisibility(View.VISIBLE);
                payStatusLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
            fillInDataIntoOrderStagingList(jsonObject);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            try {
                mDownLoadView.showFailLayout();
            } catch (Exception e1) {
            }
        }
    };

    /**
     * Builds the schedule rows. If a deposit exists, its row comes first with index 0. Instalment
     * rows are added for every contract status except 2. The row list is built after the parse, so
     * a failed parse still yields an empty list, or just the deposit row.
     */
    private void fillInDataIntoOrderStagingList(JSONObject jsonObject) {
        ArrayList<SubPayModel> subPayModelsCache = new ArrayList<>();
        DepositModelInSub depositModelInSub = null;
        ArrayList<ContractDetailModel> contractDetailModels = new ArrayList<>();
        try {
            depositModelInSub = JsonUtils.parseDeposit(jsonObject.optJSONObject("deposit"));
            subPayModelsCache = JsonUtils.parseSubPayList(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (depositModelInSub != null && depositModelInSub.getDeposit_exist() == 1) {
            ContractDetailModel detailModel = new ContractDetailModel();
            detailModel.setIndex(0);
            detailModel.setPayState(depositModelInSub.getDeposit_status());
            detailModel.setUnPayPrice(UnitUtils.cent2Yen(depositModelInSub.getDeposit_price()));
            // Zero amounts become empty strings so those cells render blank instead of showing a
            // zero.
            detailModel.setRentFee(depositModelInSub.getDeposit_price() == 0 ? "" : UnitUtils.cent2Yen(depositModelInSub.getDeposit_price()));
            detailModel.setChannelFee(depositModelInSub.getDeposit_channel_price() == 0 ? "" : UnitUtils.cent2Yen(depositModelInSub.getDeposit_channel_price()));
            detailModel.setRealPayPrice(UnitUtils.cent2Yen(depositModelInSub.getDeposit_real_price()));
            if (!TextUtils.isEmpty(depositModelInSub.getDeposit_real_pay_date())) {
                // substring(5, 10) keeps characters 5 to 9, for example MM-dd from a yyyy-MM-dd
                // value. It needs at least ten characters.
                detailModel.setRealPayData(SystemUtils.change(depositModelInSub.getDeposit_real_pay_date().substring(5, 10)));
            }
            if (!TextUtils.isEmpty(depositModelInSub.getDeposit_pay_date())) {
                detailModel.setPayDate(SystemUtils.change(depositModelInSub.getDeposit_pay_date().substring(5, 10)));
            }
            contractDetailModels.add(detailModel);

        }
        // Reads mCurrentPayModel at the time the response arrives, not when the request was sent.
        if (mCurrentPayModel.getContract_status() != 2) {
            for (SubPayModel payModel : subPayModelsCache) {
                ContractDetailModel detailModel = new ContractDetailModel();
                detailModel.setIndex(payModel.getIndex());
                detailModel.setPayState(payModel.getPay_state());
                detailModel.setPayDate(SystemUtils.change(payModel.getPay_date().substring(5, 10)));
                if (!TextUtils.isEmpty(payModel.getReal_pay_date())) {
                    detailModel.setRealPayData(SystemUtils.change(payModel.getReal_pay_date().substring(5, 10)));
                }
                detailModel.setUnPayPrice(payModel.getUnpay_priceStr());
                detailModel.setRealPayPrice(UnitUtils.cent2Yen(payModel.getReal_pay_price()));
                detailModel.setRentFee(UnitUtils.cent2Yen(payModel.getBase_price()));
                detailModel.setServiceFee(payModel.getService_fee() == 0 ? "" : UnitUtils.cent2Yen(payModel.getService_fee()));
                detailModel.setOverDueFine(payModel.getLate_fees() == 0 ? "" : UnitUtils.cent2Yen(payModel.getLate_fees()));
                detailModel.setChannelFee(payModel.getPayment_channel_income() == 0 ? "" : UnitUtils.cent2Yen(payModel.getPayment_channel_income()));
                // A voucher amount is shown as a negative value by prefixing a minus sign.
                detailModel.setVoucherFee(payModel.getVoucher_price() == 0 ? "" : "-" + UnitUtils.cent2Yen(payModel.getVoucher_price()));
                contractDetailModels.add(detailModel);
            }
        }
        listView.setVisibility(View.VISIBLE);
        // The adapter is emptied and told the contract status before it receives the new rows.
        adapter.setDataResource(new ArrayList<ContractDetailModel>());
        adapter.setContractState(mCurrentPayModel.getContract_status());
        adapter.setDataResource(contractDetailModels);
        adapter.notifyDataSetChanged();
    }


    /**
     * Unlike the other requests, this one shows no loading overlay of its own. Its success
     * callback clears the main overlay, shows the pay-status list and hides the bottom page's
     * layout.
     */
    private void requestPayStatus(PayModel payModel) {
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", payModel.getContract_no() + "");
        hfqHttp.post("https://www.instalment-pay.example/c/pay/api/listpaystatus/", params, payStatusCallBack);
    }

    private HfqRequestCallBack payStatusCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            try {
                mLoadView.clearLoadingLayout();
                payStatusLayout.setVisibility(View.VISIBLE);
                mainDownLayout.setVisibility(View.GONE);

                ArrayList<PayStatusModel> mPayStatusModels = JsonUtils.parsePayStatusList(jsonObject);
                payStatusAdapter.setData(mPayStatusModels);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * Statuses 3, 0 and 2 with an existing deposit of status "0" open the deposit screen and stop
     * there. Every other case logs the pay event and opens PayActivity with the current model as
     * an extra.
     */
    public void click$jump(View v) {
        if (mCurrentPayModel.getContract_status() == 3 || mCurrentPayModel.getContract_status() == 0 || mCurrentPayModel.getContract_status() == 2) {
            if (mCurrentPayModel.getDeposit_exist().equals("1")) {
                if (mCurrentPayModel.getDeposit_status().equals("0")) {
                    BondActivity.intentTo(getActivity(), mCurrentPayModel,
                            mCurrentPayModel.getDeposit_id(),
                            mCurrentPayModel.getDeposit_exist(),
                            mCurrentPayModel.getDeposit_price(),
                            mCurrentPayModel.getDeposit_status(),
                            "1");
                    return;
                }
            }
        }
        EventUtils.conPay(getActivity());
        Intent intent = new Intent(getActivity(), PayActivity.class);
        intent.putExtra("payModel", mCurrentPayModel);
        startActivity(intent);
    }

    private HfqRequestCallBack ifSubletLaunchedBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            int launched = jsonObject.optInt("launched", 0);
            subletDialog = new SubletDialog(getActivity(), launched == 1);
            subletDialog.setCanceledOnTouchOutside(false);
            subletDialog.setChargeListener(new SubletDialog.ChargeListener() {
                @Override
                public void onChargeClicked() {
                    launchSublet();
                }
            });
            subletDialog.setCanceledOnTouchOutside(false);
            subletDialog.show();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    private HfqRequestCallBack launchSubletBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (subletDialog != null) {
                subletDialog.subleted();
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    private void ifSubletLaunched() {
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", mCurrentPayModel.getContract_no());
        hfqHttp.post("https://www.instalment-pay.example/c/pay/api/ifsubletlaunched/", params, ifSubletLaunchedBack);
    }

    private void launchSublet() {
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", mCurrentPayModel.getContract_no());
        hfqHttp.post("https://www.instalment-pay.example/c/pay/api/launchsublet/", params, launchSubletBack);
    }


    @Override
    public void onPause() {
        // Ends the page timer started in onResume, before the superclass call.
        MobclickAgent.onPageEnd("ContractFragment");
        super.onPause();
    }

    /**
     * Before reloading, remembers the current contract number so showSpecifyViewViaData can select
     * it again, and resets the index. A pay success reloads at once. The other three actions
     * reload 5000 ms later, posted on the thread that received the broadcast. Any other action, or
     * a logged-out user, causes no reload.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mCurrentPayModel != null) {
                currentContractNo = mCurrentPayModel.getContract_no();
            }
            CURRENTITEMINDEX = 0;
            ISLOGINED = UserManager.isLogin();
            if (ISLOGINED) {
                if (action.equals("action_pay_success")) {
                    requestPayList();
                } else if (action.equals("action_jdpay_success") || action.equals("action_applied_success") || action.equals("action_binding_success")) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestPayList();
                        }
                    }, 5000);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver from the local broadcast manager before the fragment is destroyed.
        SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(mainBroadcastReceiver);
        super.onDestroy();
    }

}
