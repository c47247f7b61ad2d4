/*
 * Shows a renter's contracts as swipeable pages. Below them it shows the repayment or review
 * details of the page in view, or, when the user has no contracts, an application or city-support
 * notice. Loading starts with the pay-list request in onCreate. Its callback builds one fragment
 * per PayModel, picks the current index, then chains to either the sub-pay request (which in turn
 * asks for the electronic contract) or the review-status request. Page swipes, arrow taps and
 * local broadcasts all feed back into the shared fields mPayModels, CURRENTITEMINDEX,
 * mCurrentPayModel and SCROLLVIEWLOCKED.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.pay.HfqApplication;
import com.belrelix.pay.R;
import com.belrelix.pay.adapter.IndicatorAdapter;
import com.belrelix.pay.adapter.NewSubPayAdapter;
import com.belrelix.pay.adapter.PayStatusAdapter;
import com.belrelix.pay.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.fragment.NewPayInfoFragment;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.manager.UserManager;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.model.PayStatusModel;
import com.belrelix.pay.model.SubPayModel;
import com.belrelix.pay.utils.BondDialog;
import com.belrelix.pay.utils.FixedSpeedScroller;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.utils.PrefrenceUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.TipsDialog;
import com.belrelix.pay.utils.UmengUtil;
import com.belrelix.pay.utils.UnitUtils;
import com.belrelix.pay.widget.HorizontialListView;
import com.belrelix.pay.widget.LockHeightListView;
import com.belrelix.pay.widget.MyListView;
import com.belrelix.pay.widget.MyScrollView;
import com.belrelix.pay.widget.MyViewPager;
import com.belrelix.pay.widget.flingpage.DefinedScrollView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the item-click listener of the sub-pay list, so tapping a row only moves that
 * list's highlight.
 */
public class NewMainActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private MyViewPager viewPager;
    private MyListView payStatus_lv;
    private PayStatusAdapter payStatusAdapter;
    private RelativeLayout payStatusLayout;
    private RelativeLayout rl_viewPageContain;
    private LoadViewUtils mLoadView;
    private RelativeLayout check_contract_rela;
    /**
     * While true, the touch listener set in setupView consumes every touch on the
     * DefinedScrollView, so it cannot be dragged to its lower page. It starts locked, is released
     * once a pay-list response is parsed, and is then set again per page in onPageSelected.
     */
    private boolean SCROLLVIEWLOCKED = true;
    private Button bottomBtn;
    private Button topBtn;
    private DefinedScrollView scrollView;
    private LinearLayout mLinearLayout;
    private LinearLayout.LayoutParams param;
    private LayoutInflater inflater;
    private TextView payInfoRepaymentDateTv,tv1,tv2,tv3,tv4;
    private TextView payInfoRentTv,dateTv, paymentTv, current_repayment_amount_tv;
    private TextView payInfoServiceChargeTv;
    private TextView payInfoLateFeeTv;
    private TextView rentTv;
    private TextView reson_unpass_tv;
    private TextView addressTv;
    private TextView callTv;
    private MyScrollView examineLayout;
    private RelativeLayout payLayout, mainDownLayout;
    private LockHeightListView applyList;
    private MyListView listView;
    private NewSubPayAdapter adapter;
    private LinearLayout bindLayout, contractLayout, eventLayout, personalLayout;
    private HorizontialListView horizontialListView;
    private IndicatorAdapter indicatorAdapter;
    private ImageView iv_preModel;
    private ImageView iv_nextModel;
    /**
     * Built on the first page selection and reused afterwards, so its start offset stays the row
     * height measured at that first moment.
     */
    private Animation translateAnimation=null;
    /**
     * Null until the first pay-list response, then replaced wholesale by every later one.
     */
    private ArrayList<PayModel> mPayModels;
    /**
     * Model of the page in view, read by the buttons, dialogs and click handlers; saved and
     * restored across recreation under the key PayModel.
     */
    private PayModel mCurrentPayModel;
    private LinearLayout llDetail;
    /**
     * 个推ClientId
     */
    private String mClientId;
    /**
     * Holds one NewPayInfoFragment per PayModel in the same order, so a pager position is also an
     * index into mPayModels.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Counts consecutive parse failures of the pay-list response; it goes back to 0 only once the
     * retries are used up.
     */
    private int retryTimes;
    /**
     * Filled from the deposit object of the latest sub-pay response and read only inside that
     * callback.
     */
    private String deposit_id, deposit_exist,deposit_price, deposit_status;
    private int pagePosition = 0;
    private LinearLayout ll_RepaymentDate,ll_Rent,ll_ServiceFee,ll_OverdueFee;


    /**
     * Preference key whose stored value becomes "1" after a successful client id upload.
     */
    private final String CLIENTID = "clientid";
    /**
     * Contract number that was in view when a broadcast arrived; while empty, the pay-list
     * callback leaves CURRENTITEMINDEX as it is.
     */
    private String currentContractNo = "";
    /**
     * Index of the page in view, shared by the pager listener, the arrow buttons and the pay-list
     * callback. Every handled broadcast resets it to 0, and the next list load then moves it to
     * the remembered contract.
     */
    private int CURRENTITEMINDEX = 0;


    /**
     * The saved PayModel is read before any request, so mCurrentPayModel is set even before the
     * list loads. setupView must run before initView, because initView looks up ids inside the two
     * layouts that setupView adds to the scroller. The receiver is registered with the local
     * broadcast manager here and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        if (savedInstanceState != null) {
            mCurrentPayModel = (PayModel) savedInstanceState.getSerializable("PayModel");
        }

        UmengUtil.sync(instance);
        retryTimes = 0;
        setupView();
        initView();
        mClientId = PushManager.getInstance().getClientid(instance);
        // The upload runs only until one succeeds: its success callback stores "1" under CLIENTID,
        // so later launches skip it, while a failure leaves the preference as it was.
        if (!PrefrenceUtils.getString(CLIENTID, "").equals("1")) {
            requestUpLoadClientId();
        }
        requestPayList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_success"); // 还款成功广播
        filter.addAction("action_applied_success"); // 申请成功广播
        filter.addAction("action_jdpay_success"); // 京东支付成功广播
        filter.addAction("action_binding_success"); // 绑银行卡成功广播
        SystemUtils.getLocalBroadcastManager(instance).registerReceiver(
                mainBroadcastReceiver, filter);
    }

    /**
     * Reads the same key written in onSaveInstanceState; this runs after onCreate, so its value
     * replaces whatever onCreate read.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentPayModel = (PayModel) savedInstanceState.getSerializable("PayModel");
    }

    /**
     * Paired with onPageEnd in onPause, so the analytics page named NewMainActivity spans the
     * resumed period.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewMainActivity");
    }

    /**
     * Builds the two vertical pages of the DefinedScrollView: the upper layout with the pager and
     * detail rows, and the lower layout with the sub-pay list. Each is wrapped in its own
     * full-size LinearLayout, which is why mLinearLayout is recreated before the second add. The
     * page listener is empty, so the scroller's own page changes trigger nothing here.
     */
    private void setupView() {
        scrollView = (DefinedScrollView) findViewById(R.id.definedview);
        scrollView.setPageListener(new DefinedScrollView.PageListener() {

            @Override
            public void page(int page) {
            }
        });

        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        inflater = getLayoutInflater();
        View addTopView = inflater.inflate(R.layout.main_layout, null);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.addView(addTopView, param);
        scrollView.addView(mLinearLayout);

        inflater = getLayoutInflater();
        View addBottomView = inflater.inflate(R.layout.main_down_layout, null);
        mLinearLayout = new LinearLayout(this);
        mLinearLayout.addView(addBottomView, param);
        scrollView.addView(mLinearLayout);

        // Returning true from an OnTouchListener consumes the event before the scroller's own
        // touch handling, so the lock flag alone decides whether the user can drag between the two
        // pages.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              return SCROLLVIEWLOCKED;
                                          }
                                      }
        );
    }

    /**
     * Looks up views from both inflated pages and wires the click listeners; it depends on
     * setupView having added those pages first.
     */
    private void initView() {
        check_contract_rela = (RelativeLayout) findViewById(R.id.check_contract_rela);
        rl_viewPageContain = (RelativeLayout) findViewById(R.id.rl_viewPageContain);
        iv_preModel = (ImageView) findViewById(R.id.iv_preModel);
        iv_nextModel = (ImageView) findViewById(R.id.iv_nextModel);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        WindowManager wm = this.getWindowManager();
        int height = wm.getDefaultDisplay().getHeight();
        // The pager container gets 41% of the screen height, truncated to an int: on a 1920 px
        // tall display that is (int) 787.2 = 787 px.
        RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.41));
        rl_viewPageContain.setLayoutParams(reParams);
        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);

        payInfoRepaymentDateTv = (TextView) findViewById(R.id.pay_info_repayment_date);
        payInfoRentTv = (TextView) findViewById(R.id.pay_info_rent);
        payInfoServiceChargeTv = (TextView) findViewById(R.id.pay_info_service_charge);
        payInfoLateFeeTv = (TextView) findViewById(R.id.late_fee_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        rentTv = (TextView) findViewById(R.id.rent_tv);
        paymentTv = (TextView) findViewById(R.id.payment_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        reson_unpass_tv = (TextView) findViewById(R.id.reson_unpass_tv);
        current_repayment_amount_tv = (TextView) findViewById(R.id.current_repayment_amount_tv);
        examineLayout = (MyScrollView) findViewById(R.id.examine_layout);
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        mainDownLayout = (RelativeLayout) findViewById(R.id.main_down_layout);
        bottomBtn = (Button) findViewById(R.id.bottom_btn);
        topBtn = (Button) findViewById(R.id.top_btn);
        listView = (MyListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        applyList = (LockHeightListView) findViewById(R.id.apply_list);
        bindLayout = (LinearLayout) findViewById(R.id.bind_layout);
        llDetail = (LinearLayout) findViewById(R.id.ll_hint_text);
        // The retry action of the loading view reruns the whole pay-list request and its chain.
        mLoadView = new LoadViewUtils(instance, (RelativeLayout) findViewById(R.id.loading_layout),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPayList();
                    }
                });
        contractLayout = (LinearLayout) findViewById(R.id.contract_btn);
        eventLayout = (LinearLayout) findViewById(R.id.event_btn);
        personalLayout = (LinearLayout) findViewById(R.id.personal_btn);
        horizontialListView = (HorizontialListView) findViewById(R.id.horizontalListView);
        contractLayout.setOnClickListener(clickListener);
        eventLayout.setOnClickListener(clickListener);
        personalLayout.setOnClickListener(clickListener);
        iv_preModel.setOnClickListener(clickListener);
        iv_nextModel.setOnClickListener(clickListener);

        payStatus_lv = (MyListView) findViewById(R.id.check_lv);
        payStatusLayout = (RelativeLayout) findViewById(R.id.check_layout);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        ll_RepaymentDate = (LinearLayout) findViewById(R.id.ll_RepaymentDate);
        ll_Rent = (LinearLayout) findViewById(R.id.ll_Rent);
        ll_ServiceFee = (LinearLayout) findViewById(R.id.ll_ServiceFee);
        ll_OverdueFee = (LinearLayout) findViewById(R.id.ll_OverdueFee);

        // 咨询电话
        callTv = (TextView) findViewById(R.id.call_tv);

        setViewPagerScrollSpeed();
    }

    /**
     * Swaps the support ViewPager's private mScroller for a FixedSpeedScroller through reflection,
     * so page changes use that scroller's timing. If the field is missing or cannot be set, the
     * exception is only printed and the pager keeps its default scroller.
     */
    private void setViewPagerScrollSpeed(){
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传 clientId
     */
    private void requestUpLoadClientId() {
        HfqParams params = new HfqParams();
        params.addParameter("clientId", mClientId);
        hfqHttp.post("http://www.rentpay.example/c/uploadclientid/", params,
                upLoadClientIdCallBack);
    }

    /**
     * 上传 ClientId 返回回调
     */
    RequestCallBack upLoadClientIdCallBack = new HfqRequestCallBack() {
        // Only a successful response marks the id as uploaded.
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            PrefrenceUtils.put(CLIENTID, "1");
        }

        ;
    };

    /**
     * 请求 所有的还款信息列表
     */
    private void requestPayList() {
        // Hides the pay layout and shows the loading view first. payListCallBack clears the
        // loading view on success; on failure it shows the fail layout, whose retry button calls
        // back here.
        payLayout.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        hfqHttp.post("http://www.rentpay.example/c/pay/api/list/", payListCallBack);
    }

    /**
     * 请求所有的还款信息Call back
     */
    RequestCallBack payListCallBack = new HfqRequestCallBack() {
        // Parses the list, then either falls through to the applied and city checks when there are
        // no contracts, or rebuilds the pager, detail rows, buttons and indicator around the
        // contract at CURRENTITEMINDEX.
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            if (mPayModels != null) {
                mPayModels.clear();
            }
            try {
                mPayModels = JsonUtils.parsePayList(jsonObject);
            } catch (Exception e) {
                // A parse exception resends the request instead of showing data. At retryTimes 0,
                // 1 and 2 a new request goes out and the counter rises to 3. The fourth failure
                // finds 3, continues with an empty list and resets the counter to 0, which leads
                // into the applied check.
                if (retryTimes < 3) { // 最多重试三次
                    requestPayList();
                    retryTimes++;
                    return;
                } else {
                    mPayModels = new ArrayList<PayModel>();
                    retryTimes = 0;
                }
            }
            // Unlocks the vertical scroller once parsing ends, whether or not any contracts came
            // back.
            SCROLLVIEWLOCKED = false;
            if (mPayModels.size() == 0) {
                // With no contracts, the screen is decided by the applied and city-support
                // requests instead.
                requestIfApplied();
            } else {
                // After a broadcast reload this finds the contract that was in view. If that
                // contract is no longer listed, the index stays at the 0 the receiver set.
                if(!currentContractNo.equals("")){ // 定位到之前查看的合同所在页
                    for(PayModel payModel : mPayModels){
                        if(payModel.getContract_no().equals(currentContractNo)){
                            CURRENTITEMINDEX = mPayModels.indexOf(payModel);
                            break;
                        }
                    }
                }
                payLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                examineLayout.setVisibility(View.GONE);

                // Statuses 6, 0, 3 and 7 show the repayment labels (due date, rent, service fee,
                // late fee) and the lower layout. Every other status reuses the same four rows for
                // application date, rent, due date and service fee, and shows the review panel
                // instead.
                if (mPayModels.get(CURRENTITEMINDEX).getContract_status() == 6
                        || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 0
                        || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 3
                        || mPayModels.get(CURRENTITEMINDEX).getContract_status() == 7
                        ) {
                    mainDownLayout.setVisibility(View.VISIBLE);
                    payStatusLayout.setVisibility(View.GONE);
                    tv1.setText(R.string.payment_date);
                    tv2.setText(R.string.payment_rent);
                    tv3.setText(R.string.service_fee);
                    tv4.setText(R.string.this_late_fee);
                    // Keeps only the text before the first space and formats it with
                    // SystemUtils.change.
                    String[] prepay_date = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                    payInfoRentTv.setText(mPayModels.get(CURRENTITEMINDEX).getBase_priceStr());
                    payInfoServiceChargeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());
                    payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getLate_feesStr());
                } else {
                    mainDownLayout.setVisibility(View.GONE);
                    payStatusLayout.setVisibility(View.VISIBLE);
                    tv1.setText("申请日期");
                    tv2.setText("租金");
                    tv3.setText("还款日期");
                    tv4.setText("服务费");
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
                } else {
                    // Removes the previous fragments from the fragment manager and runs the
                    // transaction immediately, so the adapter set below starts from the new
                    // fragments. commitAllowingStateLoss lets this go through even if the response
                    // arrives after state was saved.
                    if (mFragments != null) {
                        FragmentTransaction ft = getSupportFragmentManager()
                                .beginTransaction();
                        for (Fragment f : mFragments) {
                            ft.remove(f);
                        }
                        ft.commitAllowingStateLoss();
                        getSupportFragmentManager().executePendingTransactions();
                    }
                    mFragments.clear();
                    // 刷新View Pager
                    mCurrentPayModel = mPayModels.get(CURRENTITEMINDEX);
                    changeBottomBtnState(mCurrentPayModel);
                    for (PayModel payModel : mPayModels) {// 循环加载fragment
                        mFragments.add(new NewPayInfoFragment(payModel));
                    }
                    // 加载租房信息列表
                    adapter = new NewSubPayAdapter(instance);
                    listView.setAdapter(adapter);

                    // Reads mCurrentPayModel at click time, so it opens the contract of whichever
                    // page is current then.
                    check_contract_rela.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 查看电子合同
                            Intent intent = new Intent(instance, ElectronicContractsActivity.class);
                            intent.putExtra("contract_no", mCurrentPayModel.getContract_no());
                            startActivity(intent);
                        }
                    });

                    // The dot indicator is 45 dp wide per contract and 25 dp tall, so three
                    // contracts give a 135 dp strip. With a single contract it is not set up here.
                    if (mPayModels.size() > 1) {
                        horizontialListView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SystemUtils.dip2px(instance, 45 * mPayModels.size()),
                                SystemUtils.dip2px(instance, 25));
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        horizontialListView.setLayoutParams(params);
                        indicatorAdapter = new IndicatorAdapter(instance);
                        horizontialListView.setAdapter(indicatorAdapter);
                        indicatorAdapter.setData(mPayModels);
                        indicatorAdapter.setPage(CURRENTITEMINDEX);
                    }
                    viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments));
                    // Listeners are cleared before setCurrentItem and added after it, so jumping
                    // to the restored index does not run onPageSelected. This callback fills the
                    // current page's rows itself instead.
                    viewPager.clearOnPageChangeListeners();
                    viewPager.setCurrentItem(CURRENTITEMINDEX);
                    viewPager.addOnPageChangeListener(pageChangeListener);

                    payStatusAdapter = new PayStatusAdapter(instance);
                    payStatus_lv.setAdapter(payStatusAdapter);
                    // Statuses 3, 0 and 7 load the sub-pay list and show the detail hint; all
                    // others load the review status. Status 6, shown with repayment labels above,
                    // takes the review-status path here.
                    if (mPayModels.get(CURRENTITEMINDEX).getContract_status() != 3
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 0
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 7
                            ) {
                        requestPayStatus(mCurrentPayModel);
                    } else {
                        llDetail.setVisibility(View.VISIBLE);
                        requestSubPayData(mCurrentPayModel);
                    }
                    // Both calls read mPayModels, CURRENTITEMINDEX and mCurrentPayModel, so they
                    // must follow the assignments above.
                    handlePreAndNextModelVisible();
                    handleBondAndBreachDialog();
                }
            }
        }

        ;

        // A network failure shows the fail layout; the pay layout stays hidden and retryTimes is
        // unchanged.
        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 查看用户是否已申请
     */
    private void requestIfApplied() {
        // The phone is joined to an empty string so it is sent as text.
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("phone", "" + UserManager.getUserPhone());
        hfqHttp.post("http://www.rentpay.example/c/intent/api/ifapplied/", params,
                ifApplyedCallBack);
    }

    HfqRequestCallBack ifApplyedCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            // An applied value of "0" shows the examine layout with the call text. Any other
            // value, including the empty default for a missing field, goes on to the city-support
            // check.
            String applied = jsonObject.optString("applied", "");
            if (applied.equals("0")) {
                scrollView.setVisibility(View.GONE);
                examineLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(callTv.getText().toString());
                ForegroundColorSpan fcs_green = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                // Colors characters 38 to 49 of the layout's call text, which must therefore be at
                // least 50 characters long.
                ssb.setSpan(fcs_green, 38, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                callTv.setText(ssb);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                callTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "4000000000";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);

                    }
                });
            } else {
                // The loading view was already cleared above, and the city request does not show
                // it again.
                requestIfLatestCitySupported();
            }
        }

        ;

        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 当前城市是否支持
     */
    private void requestIfLatestCitySupported() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", "" + UserManager.getUserPhone());
        hfqHttp.post("http://www.rentpay.example/c/intent/api/iflatestcitysupported/", params,
                ifSupportCallBack);
    }

    HfqRequestCallBack ifSupportCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            // The value is stored through UserManager before it is checked. If it is neither "0"
            // nor "1", this callback changes no views.
            String city_support = jsonObject.optString("city_support");
            UserManager.saveCity_support(city_support);
            // For an unsupported city, the reason text replaces the call text. Characters 0 to 14
            // get the hint color and 57 to 67 the main color, and the amount heading is replaced
            // with the short apology text.
            if (city_support != null && city_support.equals("0")) { // 该城市不支持
                examineLayout.setVisibility(View.VISIBLE);
                reson_unpass_tv.setVisibility(View.VISIBLE);
                callTv.setVisibility(View.GONE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(reson_unpass_tv.getText().toString());
                ForegroundColorSpan fcs_green = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                ssb.setSpan(fcs_green, 57, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan hint_yellow = new ForegroundColorSpan(getResources().getColor(R.color.hint_info));
                ssb.setSpan(hint_yellow, 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                reson_unpass_tv.setText(ssb);
                current_repayment_amount_tv.setText("抱歉");
                reson_unpass_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "4000000000";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });
            } else if (city_support != null && city_support.equals("1")) {
                // 该城市支持
                callTv.setVisibility(View.VISIBLE);
                reson_unpass_tv.setVisibility(View.GONE);
                examineLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder(callTv.getText().toString());
                ForegroundColorSpan fcs_green = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                ssb.setSpan(fcs_green, 38, 50, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                callTv.setText(ssb);
                callTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "4000000000";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });
            }
        }

        ;

        // A failure leaves the screen as the applied check left it, with no fail layout shown.
        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
        }
    };

    /**
     * Only onPageSelected does any work. It re-derives everything for the new page from
     * mPayModels, because the detail rows, buttons and lower panels are shared by all pages.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            CURRENTITEMINDEX = position;
            pagePosition = position;
            indicatorAdapter.setPage(CURRENTITEMINDEX);
            if (mPayModels != null) {
                ((NewPayInfoFragment) mFragments.get(CURRENTITEMINDEX)).startAnim();
                mCurrentPayModel = mPayModels.get(CURRENTITEMINDEX);
                changeBottomBtnState(mCurrentPayModel);

                // Repayment labels are the default here; the branches below overwrite them when a
                // status needs application labels.
                tv1.setText(R.string.payment_date);
                tv2.setText(R.string.payment_rent);
                tv3.setText(R.string.service_fee);
                tv4.setText(R.string.this_late_fee);
                // Status 5, and any status outside 0, 3 and 7, shows application labels, hides the
                // hint and locks the scroller; 5 loads the sub-pay list and the others load review
                // status. Status 7 and statuses 0 or 3 show repayment fields, load the sub-pay
                // list, show the hint and unlock the scroller.
                if (mCurrentPayModel.getContract_status() != 3
                        && mCurrentPayModel.getContract_status() != 0) {
                    if (mCurrentPayModel.getContract_status() == 5) {
                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestSubPayData(mCurrentPayModel);
                        llDetail.setVisibility(View.INVISIBLE);
                        SCROLLVIEWLOCKED = true;
                    } else if (mCurrentPayModel.getContract_status() == 7) {
                        tv1.setText(R.string.payment_date);
                        tv2.setText(R.string.payment_rent);
                        tv3.setText(R.string.service_fee);
                        tv4.setText(R.string.this_late_fee);
                        String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                        payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestSubPayData(mCurrentPayModel);
                        llDetail.setVisibility(View.VISIBLE);
                        SCROLLVIEWLOCKED = false;
                    } else {
                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestPayStatus(mCurrentPayModel);
                        llDetail.setVisibility(View.INVISIBLE);
                        SCROLLVIEWLOCKED = true;
                    }
                } else {
                    // Only statuses 0 and 3 reach the bond and breach dialogs on a page change.
                    handleBondAndBreachDialog();
                    String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                    payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                    payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                    payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                    changeBottomBtnState(mCurrentPayModel);
                    requestSubPayData(mCurrentPayModel);
                    llDetail.setVisibility(View.VISIBLE);
                    SCROLLVIEWLOCKED = false;
                }
                // The row height is measured only at the first selection; the rows then slide up
                // from that offset into place over 500 ms. One Animation instance is shared by all
                // four rows, so they move together.
                if(translateAnimation==null) {
                    translateAnimation = new TranslateAnimation(0, 0, ll_RepaymentDate.getMeasuredHeight(), 0);
                    translateAnimation.setDuration(500);
                }
                handlePreAndNextModelVisible();

                ll_RepaymentDate.startAnimation(translateAnimation);
                ll_Rent.startAnimation(translateAnimation);
                ll_ServiceFee.startAnimation(translateAnimation);
                ll_OverdueFee.startAnimation(translateAnimation);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 改变还款按钮状态
     *
     * @param payModel
     */
    private void changeBottomBtnState(PayModel payModel) {
        // Both buttons always get the same text and enabled state. Any status other than 0 and 3
        // gets a disabled pay button in every sub-branch. For 0 and 3 with getStatus() of 0, a
        // price of 3000 with 1200 unpaid shows continue-paying because 3000 > 1200 > 0, while 3000
        // or 0 unpaid shows plain pay. Any other getStatus() shows the completed text, disabled.
        if (payModel.getContract_status() != 3
                && payModel.getContract_status() != 0) {
            if (payModel.getContract_status() == 5) {
                bottomBtn.setText(R.string.btn_pay);
                bottomBtn.setEnabled(false);
                topBtn.setText(R.string.btn_pay);
                topBtn.setEnabled(false);
            } else if (payModel.getContract_status() == 7) {
                bottomBtn.setText(R.string.btn_pay);
                bottomBtn.setEnabled(false);
                topBtn.setText(R.string.btn_pay);
                topBtn.setEnabled(false);
            } else {
                bottomBtn.setText(R.string.btn_pay);
                bottomBtn.setEnabled(false);
                topBtn.setText(R.string.btn_pay);
                topBtn.setEnabled(false);
            }
        } else if (payModel.getStatus() == 0) {
            // 未还款
            if (payModel.getPrice() > payModel.getUnpay_price()
                    && payModel.getUnpay_price() > 0) {
                // 已经还过一部分
                bottomBtn.setText(R.string.pay_continue);
                bottomBtn.setEnabled(true);
                topBtn.setText(R.string.pay_continue);
                topBtn.setEnabled(true);
            } else {
                // 没有还款
                bottomBtn.setText(R.string.btn_pay);
                bottomBtn.setEnabled(true);
                topBtn.setText(R.string.btn_pay);
                topBtn.setEnabled(true);
            }
        } else {
            // 还款完成
            bottomBtn.setText(R.string.btn_pay_complete);
            bottomBtn.setEnabled(false);
            topBtn.setText(R.string.btn_pay_complete);
            topBtn.setEnabled(false);
        }
    }

    /**
     * Shows an arrow only where a neighbouring page exists, since the later checks override the
     * earlier ones. With three contracts, index 1 shows both arrows, index 0 hides the back arrow
     * and index 2 hides the forward arrow. A single contract hides both, because 0 is both first
     * and last. INVISIBLE keeps the arrows' space in the layout.
     */
    private void handlePreAndNextModelVisible() {
        // 设置三角按钮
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
     * 处理保证金和违约金弹窗
     */
    private void handleBondAndBreachDialog() {

        // 处理保证金弹窗
        if (mCurrentPayModel.getDeposit_exist().equals("1")) { // 有保证金

            // A deposit status of "0" or "1" relabels the rent row as the bond, even when the
            // dialog was already shown for this contract.
            if (mCurrentPayModel.getDeposit_status().equals("0")
                    || mCurrentPayModel.getDeposit_status().equals("1")) { //未付清或部分付清
                tv2.setText("保证金");
                // The application keeps the contract numbers whose bond dialog has appeared, so
                // each contract gets it only once; setCancelable(false) stops the back key and
                // outside touches from dismissing it.
                if (!HfqApplication.getDisplayedBondConList().contains(mCurrentPayModel.getContract_no())) {
                    BondDialog dialog = new BondDialog(instance);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    // deposit_price is parsed as a double number of cents and shown through
                    // UnitUtils.cent2Yen.
                    dialog.setBondContent(UnitUtils.cent2Yen(Double.parseDouble(mCurrentPayModel.getDeposit_price())));
                    dialog.setChargeClickedListener(new BondDialog.ChargeClickedListener() {
                        @Override
                        public void chargeClicked() {
                            Intent intent = new Intent(
                                    instance,
                                    BondActivity.class);
                            // Sends the same extras as the bond branch of click$jump, so
                            // BondActivity receives identical data from either entry.
                            intent.putExtra("payModel", mCurrentPayModel);
                            intent.putExtra("deposit_id", mCurrentPayModel.getDeposit_id());
                            intent.putExtra("deposit_exist", mCurrentPayModel.getDeposit_exist());
                            intent.putExtra("deposit_price", mCurrentPayModel.getDeposit_price());
                            intent.putExtra("deposit_status", mCurrentPayModel.getDeposit_status());
                            intent.putExtra("bond_tag", "1");
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                    HfqApplication.getHfqApplication().addDisplayedBondCon(mCurrentPayModel.getContract_no(), true);
                }
            }
        }
        // The breach check runs independently of the bond block, so both dialogs can appear for
        // one contract; each is recorded by contract number and shown once.
        if (mCurrentPayModel.getRenege_status().equals("1")) {  // 违约状态
            if (!HfqApplication.getDisplayedBreachConList().contains(mCurrentPayModel.getContract_no())) {
                TipsDialog tipsDialog = new TipsDialog(this);
                tipsDialog.setISBOND(false);
                tipsDialog.show();
                HfqApplication.getHfqApplication().addDisplayedBreachCon(mCurrentPayModel.getContract_no(), true);
            }
        }
    }

    /**
     * 请求租房信息数据源
     *
     * @param payModel
     */
    private void requestSubPayData(PayModel payModel) {
        // Both values are joined to an empty string so they go out as text. The response always
        // lands in subPayCallBack, which reads mCurrentPayModel rather than this payModel.
        HfqParams params = new HfqParams();
        params.addParameter("contract_id", "" + payModel.getContract_id());
        params.addParameter("contract_no", "" + payModel.getContract_no());
        hfqHttp.post("http://www.rentpay.example/c/pay/api/listsubpay/", params,
                subPayCallBack);
    }

    /**
     * 请求租房列表回调
     */
    HfqRequestCallBack subPayCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Triggers the electronic-contract check on every sub-pay response, so the contract
            // entry follows the page loaded last.
            requestElectronicContracts();
            mLoadView.clearLoadingLayout();
            // Shows the lower layout and hides the review panel, the reverse of payStatusCallBack;
            // whichever response arrives last decides what is shown.
            mainDownLayout.setVisibility(View.VISIBLE);
            payStatusLayout.setVisibility(View.GONE);

            ArrayList<SubPayModel> subPayModels = JsonUtils
                    .parseSubPayList(jsonObject);
            try {
                // getJSONObject throws JSONException when there is no deposit object. That skips
                // the whole bond section, but the list below is still filled.
                JSONObject object = jsonObject.getJSONObject("deposit");
                if (object != null) {
                    deposit_id = object.optString("deposit_id");
                    deposit_exist = object.optString("deposit_exist");
                    deposit_price = object.optString("deposit_price");
                    deposit_status = object.optString("deposit_status");
                    RelativeLayout bond_layout = (RelativeLayout) findViewById(R.id.bond_layout);
                    TextView bond_tv = (TextView) findViewById(R.id.bond_tv);
                    TextView if_paid = (TextView) findViewById(R.id.if_paid);
                    // The main color is the default for the paid-state text; only the unpaid case
                    // switches it to the data text color.
                    if_paid.setTextColor(getResources().getColor(R.color.main_color));

                    // With deposit_exist "1", deposit_status maps to the labels: 0 unpaid, 1
                    // partly paid, 2 paid off, 3 settled, 4 refunded, 5 breached. An exist and
                    // status pair of "0" and "0" hides the bond row; any other pair leaves its
                    // visibility unchanged.
                    if (deposit_exist.equals("1") && deposit_status.equals("0")) { //未付清
                        bond_layout.setVisibility(View.VISIBLE);
                        if_paid.setTextColor(getResources().getColor(R.color.data_text));
                        if_paid.setText("未付款");
                    } else if (deposit_exist.equals("1") && deposit_status.equals("1")) { //部分付清
                        bond_layout.setVisibility(View.VISIBLE);
                        if_paid.setText("部分已支付");
                    } else if (deposit_exist.equals("1") && deposit_status.equals("2")) { //已付清
                        bond_layout.setVisibility(View.VISIBLE);
                        bond_tv.setText(deposit_price);
                        if_paid.setText("已付清");
                    } else if (deposit_exist.equals("1") && deposit_status.equals("3")) { //已平账
                        bond_layout.setVisibility(View.VISIBLE);
                        if_paid.setText("已平账");
                    } else if (deposit_exist.equals("1") && deposit_status.equals("4")) { //已退款
                        bond_layout.setVisibility(View.VISIBLE);
                        if_paid.setText("已退款");
                    } else if (deposit_exist.equals("1") && deposit_status.equals("5")) { //已违约
                        bond_layout.setVisibility(View.VISIBLE);
                        if_paid.setText("已违约");
                    } else if (deposit_exist.equals("0") && deposit_status.equals("0")) { //没有保证金
                        bond_layout.setVisibility(View.GONE);
                    }

                    // Runs after every branch, so it replaces the raw price set for status 2 with
                    // the converted amount.
                    bond_tv.setText(UnitUtils.cent2Yen(Double.parseDouble(deposit_price)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter.setData(subPayModels);
            // Highlights the row one below the model's index: getIndex() of 1 highlights row 0.
            adapter.setSubpay(mCurrentPayModel.getIndex() - 1);
        }

        ;

        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
        }
    };

    /**
     * 请求电子合同
     */
    private void requestElectronicContracts() {
        // Uses mCurrentPayModel rather than a parameter, so it asks about whichever page is
        // current when the sub-pay response arrives.
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", mCurrentPayModel.getContract_no());
        hfqHttp.post("http://www.rentpay.example/c/pay/api/reqElectronicContracts/", params,
                electronicContractCallBack);

    }

    /**
     * 电子合同回调
     */
    HfqRequestCallBack electronicContractCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);

            // Compares the serialized form against an empty object: no fields hides the contract
            // entry, and any field at all shows it.
            if (jsonObject.toString().equals("{}")) {
                check_contract_rela.setVisibility(View.GONE);
            } else {
                check_contract_rela.setVisibility(View.VISIBLE);
            }
        }

        ;

        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
        }
    };

    /**
     * 请求审核状态
     */
    private void requestPayStatus(PayModel payModel) {
        // Sends only the contract number; payStatusCallBack puts the result into payStatusAdapter,
        // which payListCallBack creates before the first call.
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", "" + payModel.getContract_no());
        hfqHttp.post("http://www.rentpay.example/c/pay/api/listpaystatus/", params,
                payStatusCallBack);

    }

    /**
     * 审核状态回调
     */
    HfqRequestCallBack payStatusCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            // Shows the review panel and hides the lower layout, then replaces the list with the
            // parsed statuses.
            payStatusLayout.setVisibility(View.VISIBLE);
            mainDownLayout.setVisibility(View.GONE);

            ArrayList<PayStatusModel> payStatusModels = JsonUtils.parsePayStatusList(jsonObject);
            payStatusAdapter.setData(payStatusModels);
        }

        ;

        @Override
        public void onFailure(HttpException t, String strMsg) {
            super.onFailure(t, strMsg);
        }
    };

    /**
     * Bottom-bar taps open another top-level screen with a fade and finish this one. Arrow taps
     * change page with smooth scrolling, which fires onPageSelected to refresh the shared rows.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.event_btn:
                    Intent intent = new Intent(instance, EventActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    break;
                case R.id.personal_btn:
                    Intent intent2 = new Intent(instance, PersonalActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();

                    break;
                case R.id.iv_preModel:
                    // The bound checks keep the arrows from requesting a page outside 0 to size -
                    // 1.
                    if (CURRENTITEMINDEX > 0) {
                        viewPager.setCurrentItem(CURRENTITEMINDEX - 1, true);
                    }
                    break;
                case R.id.iv_nextModel:
                    if (CURRENTITEMINDEX < mPayModels.size() - 1) {
                        viewPager.setCurrentItem(CURRENTITEMINDEX + 1, true);
                    }
                    break;
            }
        }
    };

    /**
     * 点击事件
     *
     * @param view
     */
    public void click$jump(View view) {
        // 未付保证金时跳转到保证金页面, 否则跳转到还款页面
        if (mCurrentPayModel.getContract_status() != 3 && mCurrentPayModel.getContract_status() != 0
                || !mCurrentPayModel.getDeposit_exist().equals("1") || !mCurrentPayModel.getDeposit_status().equals("0")) {
            // && binds tighter than ||, so PayActivity opens when the status is not 0 or 3, or
            // there is no deposit, or the deposit status is not "0". BondActivity opens only for
            // status 0 or 3 with deposit_exist "1" and deposit_status "0"; a partly paid deposit
            // goes to payment.
            Intent intent = new Intent(instance, PayActivity.class);
            intent.putExtra("payModel", mCurrentPayModel);
            startActivity(intent);
        } else {
            // Same extras as the bond dialog's charge action, including bond_tag "1".
            Intent inten = new Intent(instance, BondActivity.class);
            inten.putExtra("payModel", mCurrentPayModel);
            inten.putExtra("deposit_id", mCurrentPayModel.getDeposit_id());
            inten.putExtra("deposit_exist", mCurrentPayModel.getDeposit_exist());
            inten.putExtra("deposit_price", mCurrentPayModel.getDeposit_price());
            inten.putExtra("deposit_status", mCurrentPayModel.getDeposit_status());
            inten.putExtra("bond_tag", "1");
            startActivity(inten);
        }
    }

    /**
     * Bind Card
     */

    public void click$BindingCard(View v) {
        // Public and taking a View, the signature a layout onClick attribute requires, as
        // click$jump also has.
        Intent intent = new Intent(instance, CardNumerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only moves the highlight in the sub-pay list; no request is made.
        adapter.setSubpay(position);
    }

    /**
     * Every handled broadcast reloads the whole pay list. The current contract number is
     * remembered and the index reset to 0, so payListCallBack can find that contract again or fall
     * back to the first page.
     */
    BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (mCurrentPayModel != null) {
                currentContractNo = mCurrentPayModel.getContract_no();
            }
            CURRENTITEMINDEX = 0;
            // A repayment success reloads at once. The other three actions reload after 5000 ms
            // through a Handler bound to the looper of the thread that received the broadcast.
            if (action.equals("action_pay_success")) {
                // 还款成功广播
                requestPayList();
            } else if (action.equals("action_jdpay_success")
                    || action.equals("action_applied_success")
                    || action.equals("action_binding_success")) {
                // 支付、申请和绑定银行卡成功以后延迟请求Pay List
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestPayList();
                    }
                }, 5000);
            }
        }
    };

    /**
     * Stores the current PayModel as a Serializable, which onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PayModel", mCurrentPayModel);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewMainActivity");
    }

    /**
     * Unregisters the receiver registered in onCreate, so no further broadcasts reach this
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(mainBroadcastReceiver);
    }
}
