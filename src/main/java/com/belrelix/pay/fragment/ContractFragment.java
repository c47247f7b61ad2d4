/*
 * Shows the signed-in user's contracts from a server list, one ViewPager page per contract, with
 * the summary fields, bottom and top pay buttons, and the bill detail area below it set from the
 * selected contract's status. A list load fills mPayModels, picks CURRENTITEMINDEX, rebuilds the
 * child fragments and adapters, then asks for either sub-bill data or pay-status rows for that
 * contract. An empty list instead leads to an "applied?" request and then a city-support request,
 * which show the examine layout. Page changes, the previous/next arrows and local broadcasts move
 * or reload this state. Callbacks check ISONWINDOW so views are not updated after the fragment
 * detaches.
 */
package com.belrelix.pay.fragment;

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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belrelix.pay.activity.BondActivity;
import com.belrelix.pay.activity.CardNumerActivity;
import com.belrelix.pay.activity.ElectronicContractsActivity;
import com.belrelix.pay.activity.PayActivity;
import com.belrelix.pay.adapter.IndicatorAdapter;
import com.belrelix.pay.adapter.NewSubPayAdapter;
import com.belrelix.pay.adapter.PayStatusAdapter;
import com.belrelix.pay.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.http.HfqHttp;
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
 * Also serves as the item-click listener of the sub-bill list, so a tapped row becomes the
 * adapter's highlighted sub-bill.
 */
public class ContractFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * One HTTP helper is shared by every request here; each post passes its own callback field,
     * and those callbacks are the only place results reach the views.
     */
    protected HfqHttp hfqHttp = new HfqHttp();
    /**
     * Null until the first successful list response, then replaced by each parse; its order
     * matches mFragments, the ViewPager pages and the indicator cells, so one index addresses all
     * four.
     */
    private ArrayList<PayModel> mPayModels;
    private MyViewPager viewPager;
    private HorizontialListView horizontialListView;//ViewPager下边的单元格指示器
    private TextView paymentTv;//付款日期
    private TextView dateTv;//申请时间
    private TextView rentTv;//租金
    private TextView addressTv;//位置
    private TextView payInfoRepaymentDateTv;//还款日期
    private TextView payInfoRentTv;//月租金
    private TextView payInfoServiceChargeTv;//服务费
    private TextView payInfoLateFeeTv;//逾期费用
    private Button bottomBtn;//底部付款
    private Button topBtn;//顶部付款
    private TextView reson_unpass_tv;// 拒件原因
    private ImageView iv_preModel;//快速切换单元
    private ImageView iv_nextModel;
    /**
     * Starts as true, so the custom scroll view consumes every touch until the first list response
     * unlocks it.
     */
    private boolean SCROLLVIEWLOCKED = true;
    private TextView current_repayment_amount_tv;
    private MyScrollView examineLayout;//拒件布局
    private LinearLayout mLinearLayout;
    private LinearLayout.LayoutParams param;
    private LayoutInflater inflater;
    private DefinedScrollView scrollView;
    private PayStatusAdapter payStatusAdapter;
    private RelativeLayout rl_viewPageContain;

    /**
     * Preference key whose stored value "1" records that the push client id has already been
     * uploaded.
     */
    private final java.lang.String CLIENTID = "clientid";
    private NewSubPayAdapter adapter;
    private IndicatorAdapter indicatorAdapter;
    private MyListView listView;
    private RelativeLayout payLayout;
    private RelativeLayout mainDownLayout;
    private RelativeLayout payStatusLayout;//订单状态
    private RelativeLayout check_contract_rela;//查看电子签约合同
    private TextView tv1, tv2, tv3, tv4;
    private LoadViewUtils mLoadView;
    private LinearLayout bindLayout;
    private TextView callTv;
    private Animation translateAnimation = null;
    /**
     * Child fragments for the pager, one NewPayInfoFragment per contract in mPayModels order;
     * cleared and rebuilt on each non-empty load.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private LinearLayout ll_RepaymentDate, ll_Rent, ll_ServiceFee, ll_OverdueFee;//底部明细线性布局
    private TextView bond_tv;//保证金布局
    private TextView if_paid;
    private RelativeLayout bond_layout;
    /**
     * The four deposit fields are filled from the sub-bill response's "deposit" object and read
     * only inside that callback.
     */
    private java.lang.String deposit_id;
    private java.lang.String deposit_exist;
    private java.lang.String deposit_price;
    private java.lang.String deposit_status;
    private java.lang.String mClientId;
    private MyListView payStatus_lv;
    /**
     * Model of the selected page; set on each non-empty load and in onPageSelected, and read by
     * the click handlers, the dialogs and the electronic-contract request.
     */
    private PayModel mCurrentPayModel;
    /**
     * Index used by subPayCallBack to find the highlighted sub-bill; kept equal to
     * CURRENTITEMINDEX by the list load and onPageSelected.
     */
    private int pagePosition = 0;//当前页面在ViewPager中所属的位置
    /**
     * Filled by the broadcast receiver so the next list load can reselect the same contract even
     * if its position in the new list differs.
     */
    private java.lang.String currentContractNo = "";//用户指定的currentContractNo，默认为空
    /**
     * Selected index into mPayModels; the receiver resets it to 0, and the list load moves it only
     * when currentContractNo is found.
     */
    private int CURRENTITEMINDEX = 0;//默认为第一个单元
    /**
     * True from onAttach until onDetach; the list, applied, city and sub-bill callbacks return
     * early when it is false.
     */
    private boolean ISONWINDOW = false;
    private LockHeightListView applyList;
    private LinearLayout llDetail;
    /**
     * Counts consecutive parse failures of the list response; see payListCallBack for the limit.
     */
    private int retryTimes;//失败重试次数

    /**
     * Reloads the list after a payment, binding or application event while keeping the same
     * contract selected where possible.
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            java.lang.String action = intent.getAction();

            // The contract number is captured before CURRENTITEMINDEX is reset, so the reload
            // searches for it instead of jumping to the first page.
            if (mCurrentPayModel != null)
                currentContractNo = mCurrentPayModel.getContract_no();
            CURRENTITEMINDEX = 0;
            // A pay-success event reloads at once; the other three actions reload 5000 ms later.
            if (action.equals("action_pay_success")) {//还款成功
                requestPayList();
            } else if (action.equals("action_jdpay_success") ||
                    action.equals("action_applied_success") ||
                    action.equals("action_binding_success")) {
                // new Handler() binds to the looper of the thread running onReceive, so
                // requestPayList runs on that same thread after the delay.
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
     * The framework re-creates fragments through this no-argument constructor.
     */
    public ContractFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = View.inflate(getActivity(), R.layout.fragment_contract, null);
        // The push client id is read here and sent by requestUpLoadClientId from
        // onActivityCreated.
        mClientId = PushManager.getInstance().getClientid(getActivity());
        UmengUtil.sync(getActivity());//初始化Umeng
        // setupView adds the two inflated layouts under the scroll view before initView searches
        // view for its ids, so ids from those layouts can be found.
        setupView(view);//初始化定制的ScrolleView
        initView(view);//初始化整个布局
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is written only when the upload succeeds, so a failed upload is tried again the
        // next time the fragment's activity is created.
        if (!PrefrenceUtils.getString(CLIENTID, "").equals("1")) {//通过判断本地缓存标志，如果clientId已经上传过，则不再上传
            requestUpLoadClientId();// 上传ClientId
        }
        // The list request starts before the receiver is registered; both end up calling the same
        // payListCallBack.
        requestPayList();//获取合同列表
        // 当前界面注册广播，用于监听还款成功和升级租客成功
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_success");
        filter.addAction("action_applied_success");
        filter.addAction("action_jdpay_success");
        filter.addAction("action_binding_success");
        // Registered with the local broadcast manager and removed in onDestroy, so events arrive
        // only while the fragment exists.
        SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(mainBroadcastReceiver, filter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opens the window in which callbacks may touch views; onDetach closes it.
        ISONWINDOW = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it.
        MobclickAgent.onPageStart("ContractFragment");
    }

    /**
     * 初始化定制的ScrolleView
     *
     * @param view
     */
    private void setupView(View view) {
        // The page listener does nothing; paging reaches this class only through the touch lock
        // below.
        scrollView = (DefinedScrollView) view.findViewById(R.id.definedview);
        scrollView.setPageListener(new DefinedScrollView.PageListener() {
            @Override
            public void page(int page) {
            }
        });

        //初始化一个LayoutParams来控制定制的ScrooView
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        //初始化上部分布局
        inflater = getActivity().getLayoutInflater();
        View addTopView = inflater.inflate(R.layout.main_layout, null);
        mLinearLayout = new LinearLayout(getActivity());
        // Each half is wrapped in its own LinearLayout filling the parent; mLinearLayout is
        // reassigned, so afterwards it holds the bottom wrapper only.
        mLinearLayout.addView(addTopView, param);
        scrollView.addView(mLinearLayout);
        //初始化下部分布局
        inflater = getActivity().getLayoutInflater();
        // The bottom half is added second, so it follows the top half inside the scroll view.
        View addBottomView = inflater.inflate(R.layout.main_down_layout, null);
        mLinearLayout = new LinearLayout(getActivity());
        mLinearLayout.addView(addBottomView, param);
        scrollView.addView(mLinearLayout);

        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The return value is the OnTouchListener consumed flag. SCROLLVIEWLOCKED is
                // set false on every list load and when statuses 0, 3, 7 or 8 are selected, and
                // true for the other statuses.
                return SCROLLVIEWLOCKED;// true为定制不可滚动，false为可滚动
            }

        });

    }


    /**
     * 初始化整个布局
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void initView(View view) {

        // Looks up every view field and wires the listeners; it must run before any request, since
        // the callbacks use these fields without null checks.
        check_contract_rela = (RelativeLayout) view.findViewById(R.id.check_contract_rela);
        rl_viewPageContain = (RelativeLayout) view.findViewById(R.id.rl_viewPageContain);
        iv_preModel = (ImageView) view.findViewById(R.id.iv_preModel);
        iv_nextModel = (ImageView) view.findViewById(R.id.iv_nextModel);
        viewPager = (MyViewPager) view.findViewById(R.id.viewpager);


        WindowManager wm = getActivity().getWindowManager();

        // The display height comes from the deprecated getHeight, which the method annotation
        // silences.
        int height = wm.getDefaultDisplay().getHeight();
        // The pager container gets 41% of the screen height, truncated by the int cast; for a 1920
        // px display that is 787 px.
        RelativeLayout.LayoutParams re_param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.41));
        rl_viewPageContain.setLayoutParams(re_param);

        // Keeps one page on each side of the visible one alive, so neighbouring NewPayInfoFragment
        // views are not destroyed while paging.
        viewPager.setOffscreenPageLimit(1);
        payInfoRepaymentDateTv = (TextView) view.findViewById(R.id.pay_info_repayment_date);
        payInfoRentTv = (TextView) view.findViewById(R.id.pay_info_rent);
        payInfoServiceChargeTv = (TextView) view.findViewById(R.id.pay_info_service_charge);
        payInfoLateFeeTv = (TextView) view.findViewById(R.id.late_fee_tv);
        addressTv = (TextView) view.findViewById(R.id.address_tv);
        rentTv = (TextView) view.findViewById(R.id.rent_tv);
        paymentTv = (TextView) view.findViewById(R.id.payment_tv);
        dateTv = (TextView) view.findViewById(R.id.date_tv);
        reson_unpass_tv = (TextView) view.findViewById(R.id.reson_unpass_tv);
        current_repayment_amount_tv = (TextView) view.findViewById(R.id.current_repayment_amount_tv);
        examineLayout = (MyScrollView) view.findViewById(R.id.examine_layout);
        payLayout = (RelativeLayout) view.findViewById(R.id.pay_layout);
        mainDownLayout = (RelativeLayout) view.findViewById(R.id.main_down_layout);
        bottomBtn = (Button) view.findViewById(R.id.bottom_btn);
        topBtn = (Button) view.findViewById(R.id.top_btn);
        // Both buttons share clickListener, which routes them to click$jump by view id.
        bottomBtn.setOnClickListener(clickListener);
        topBtn.setOnClickListener(clickListener);

        listView = (MyListView) view.findViewById(R.id.listview);
        // Row taps on the sub-bill list arrive in onItemClick.
        listView.setOnItemClickListener(this);
        applyList = (LockHeightListView) view.findViewById(R.id.apply_list);
        bindLayout = (LinearLayout) view.findViewById(R.id.bind_layout);

        llDetail = (LinearLayout) view.findViewById(R.id.ll_hint_text);

        // The loading helper's retry action re-runs the whole list request.
        mLoadView = new LoadViewUtils(getActivity(), (RelativeLayout) view.findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPayList();
            }
        });

        horizontialListView = (HorizontialListView) view.findViewById(R.id.horizontalListView);

        //设置快速切换单元的监听
        iv_preModel.setOnClickListener(clickListener);
        iv_nextModel.setOnClickListener(clickListener);


        payStatus_lv = (MyListView) view.findViewById(R.id.check_lv);
        payStatusLayout = (RelativeLayout) view.findViewById(R.id.check_layout);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);

        ll_RepaymentDate = (LinearLayout) view.findViewById(R.id.ll_RepaymentDate);
        ll_Rent = (LinearLayout) view.findViewById(R.id.ll_Rent);
        ll_ServiceFee = (LinearLayout) view.findViewById(R.id.ll_ServiceFee);
        ll_OverdueFee = (LinearLayout) view.findViewById(R.id.ll_OverdueFee);
        callTv = (TextView) view.findViewById(R.id.call_tv);
        bond_layout = (RelativeLayout) view.findViewById(R.id.bond_layout);
        bond_tv = (TextView) view.findViewById(R.id.bond_tv);
        if_paid = (TextView) view.findViewById(R.id.if_paid);

        // Called last so viewPager is already assigned when its scroller is replaced.
        setViewPagerScrollSpeed();//设置ViewPager的滑动速度为较慢

    }

    /**
     * 设置ViewPager滑动速度为慢速
     */
    private void setViewPagerScrollSpeed() {
        // Uses reflection to swap ViewPager's private mScroller for a FixedSpeedScroller; any
        // exception, such as the field not being found, is printed and the default scroller stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传ClientId
     */
    private void requestUpLoadClientId() {
        // Sends the push client id; only the success callback sets the local flag.
        HfqParams params = new HfqParams();
        params.addParameter("clientId", mClientId);
        hfqHttp.post("https://api.service.example/c/uploadclientid/", params, upLoadClientIdCallBack);
    }

    // 上传ClientId回调
    private RequestCallBack upLoadClientIdCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // After this, onActivityCreated skips the upload on later starts.
            PrefrenceUtils.put(CLIENTID, "1");//上传成功后将标志信息保存到本地
        }
    };


    /**
     * 获取合同列表
     */
    private void requestPayList() {
        // Hides the pay area and shows the loading view; the success path clears it and the
        // failure path swaps it for the fail view.
        payLayout.setVisibility(View.GONE);
        mLoadView.showLoadingLayout();
        hfqHttp.post("https://api.service.example/c/pay/api/list/", payListCallBack);
    }

    // 获取合同列表回调
    private RequestCallBack payListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Skipped entirely when detached, so no view is touched after onDetach.
            if (ISONWINDOW) {
                mLoadView.clearLoadingLayout();
                // The old list is cleared before being replaced, so anything still holding that
                // list object also sees it empty.
                if (mPayModels != null)
                    mPayModels.clear();

                try {
                    mPayModels = JsonUtils.parsePayList(jsonObject);
                } catch (Exception e) {
                    // A parse failure re-requests up to three times: retryTimes goes 0→1→2→3 on
                    // three failures, and a fourth failure falls through to an empty list and
                    // resets the counter.
                    if (retryTimes < 3) {
                        requestPayList();
                        retryTimes++;
                        return;
                    }
                    // An empty list after repeated failures goes down the same path as a user with
                    // no contracts.
                    mPayModels = new ArrayList<>();
                    retryTimes = 0;
                }


                // Any loaded list unlocks scrolling; onPageSelected may lock it again for some
                // statuses.
                SCROLLVIEWLOCKED = false;
                // No contracts: the applied/city-support chain decides what the user sees instead
                // of the pager.
                if (mPayModels.size() == 0) {
                    requestIfApplied();
                } else {

                    // With no remembered contract, or no match in the new list, CURRENTITEMINDEX
                    // keeps the value it had.
                    if (!currentContractNo.equals(""))
                        for (PayModel payModel : mPayModels) {//遍历合同列表以确定用户指定currentContractNo的位置
                            if (payModel.getContract_no().equals(currentContractNo)) {
                                CURRENTITEMINDEX = mPayModels.indexOf(payModel);
                                break;
                            }
                        }
                    payLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    examineLayout.setVisibility(View.GONE);
                    // Statuses 6, 0, 3, 7 and 8 show the bill detail area with payment labels; any
                    // other status shows the status area, where the four values are the apply
                    // date, base price, prepay date and service fee.
                    if (mPayModels.get(CURRENTITEMINDEX).getContract_status() != 6
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 0
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 3
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 7
                            && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 8) {
                        mainDownLayout.setVisibility(View.GONE);
                        payStatusLayout.setVisibility(View.VISIBLE);

                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        // The date strings are cut at the first space and only the first part goes
                        // through SystemUtils.change.
                        java.lang.String[] apply_date = mPayModels.get(CURRENTITEMINDEX).getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mPayModels.get(CURRENTITEMINDEX).getBase_priceStr());
                        java.lang.String[] prepay_date = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                        payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());

                    } else {
                        mainDownLayout.setVisibility(View.VISIBLE);
                        payStatusLayout.setVisibility(View.GONE);
                        tv1.setText(R.string.payment_date);
                        tv2.setText(R.string.payment_rent);
                        tv3.setText(R.string.service_fee);
                        tv4.setText(R.string.this_late_fee);
                        // Payment-label layout: prepay date, base price, service fee and late
                        // fees, in that order.
                        java.lang.String[] prepay_date = mPayModels.get(CURRENTITEMINDEX).getPrepay_date().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoRentTv.setText(mPayModels.get(CURRENTITEMINDEX).getBase_priceStr());
                        payInfoServiceChargeTv.setText(mPayModels.get(CURRENTITEMINDEX).getService_feeStr());
                        payInfoLateFeeTv.setText(mPayModels.get(CURRENTITEMINDEX).getLate_feesStr());

                    }
                    if (mPayModels.size() == 0) {
                        bottomBtn.setEnabled(true);
                        topBtn.setEnabled(true);
                    } else {
                        // Removes the previous child fragments and runs the transaction at once,
                        // so the new pager adapter does not meet fragments from the previous list
                        // in the child manager.
                        if (mFragments != null) {
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                            for (Fragment f : mFragments) {
                                ft.remove(f);
                            }
                            ft.commitAllowingStateLoss();
                            getChildFragmentManager().executePendingTransactions();
                        }
                        mFragments.clear();
                        // Selection state is set before the button state and page fragments are
                        // built from it.
                        mCurrentPayModel = mPayModels.get(CURRENTITEMINDEX);
                        pagePosition = CURRENTITEMINDEX;
                        changeBottomBtnState(mCurrentPayModel);
                        // One page fragment per contract, in list order, so page position equals
                        // list index.
                        for (PayModel payModel : mPayModels) {
                            mFragments.add(new NewPayInfoFragment(payModel));
                        }
                        // A fresh sub-bill adapter per load; rows are filled later by
                        // subPayCallBack.
                        adapter = new NewSubPayAdapter(getActivity());
                        listView.setAdapter(adapter);

                        // The listener reads mCurrentPayModel when clicked, so it opens the
                        // contract that is selected at that moment.
                        check_contract_rela.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ElectronicContractsActivity.class);
                                intent.putExtra("contract_no", mCurrentPayModel.getContract_no());
                                startActivity(intent);
                            }
                        });

                        // The indicator gets 45 dp of width per contract and 25 dp of height,
                        // centered; three contracts give 135 dp before dip2px converts to pixels.
                        if (mPayModels.size() > 1) {//当且仅当单元数量大于1的时候才显示ViewPager的单元指示器
                            horizontialListView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(SystemUtils.dip2px(getActivity(), mPayModels.size() * 45), SystemUtils.dip2px(getActivity(), 25));
                            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            horizontialListView.setLayoutParams(param);

                            indicatorAdapter = new IndicatorAdapter(getActivity());
                            horizontialListView.setAdapter(indicatorAdapter);
                            indicatorAdapter.setData(mPayModels);
                            indicatorAdapter.setPage(CURRENTITEMINDEX);
                        }
                        viewPager.setAdapter(new ViewPagerFragmentAdapter(getChildFragmentManager(), mFragments));
                        // Listeners are removed before setCurrentItem and added after it, so the
                        // initial selection does not fire onPageSelected and send a second detail
                        // request.
                        viewPager.clearOnPageChangeListeners();
                        viewPager.setCurrentItem(CURRENTITEMINDEX);
                        viewPager.addOnPageChangeListener(pageChangeListener);
                        // A new status adapter per load, filled by payStatusCallBack.
                        payStatusAdapter = new PayStatusAdapter(getActivity());
                        payStatus_lv.setAdapter(payStatusAdapter);
                        // Statuses 3, 0, 7 and 8 fetch sub-bills and show the hint text; any other
                        // status, 6 included, fetches pay-status rows, and that callback switches
                        // to the status area.
                        if (mPayModels.get(CURRENTITEMINDEX).getContract_status() != 3
                                && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 0
                                && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 7
                                && mPayModels.get(CURRENTITEMINDEX).getContract_status() != 8) {
                            requestPayStatus(mCurrentPayModel);
                        } else {
                            llDetail.setVisibility(View.VISIBLE);
                            requestSubPayData(mCurrentPayModel);
                        }

                        // Arrow visibility depends on CURRENTITEMINDEX and the list size, so it
                        // runs after both are final.
                        handlePreAndNextModelVisible();
                        // Dialog checks run after mCurrentPayModel is set for this load.
                        handleBondAndBreachDialog();

                    }
                }
            }
        }

        // Shows the fail view, whose retry action calls requestPayList again.
        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            mLoadView.showFailLayout();

        }
    };

    /**
     * 获取是否开通了申请功能
     */
    private void requestIfApplied() {
        // Keeps the loading view up while the applied check runs; requestIfLatestCitySupported
        // relies on it still being shown.
        mLoadView.showLoadingLayout();
        HfqParams params = new HfqParams();
        params.addParameter("phone", "" + UserManager.getUserPhone());
        hfqHttp.post("https://api.service.example/c/intent/api/ifapplied/", params, ifApplyedCallBack);
    }

    // 获取是否开通了申请功能回调
    private HfqRequestCallBack ifApplyedCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (!ISONWINDOW)
                return;
            mLoadView.clearLoadingLayout();
            // Only an "applied" value of "0" gives the call-us layout; a missing key reads as ""
            // and goes on to the city check.
            if (jsonObject.optString("applied", "").equals("0")) {
                scrollView.setVisibility(View.GONE);
                examineLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(callTv.getText().toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                // Colors characters 38 up to but not including 50 of callTv's current text; the
                // text must be at least 50 characters long.
                spannableStringBuilder.setSpan(foregroundColorSpan, 38, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                callTv.setText(spannableStringBuilder);
                callTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        java.lang.String number = "4000000000";
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });
            } else {
                // Users who have applied are sent on to the city-support check.
                requestIfLatestCitySupported();//最新城市运营支持情况
            }
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
            mLoadView.showFailLayout();
        }
    };

    /**
     * 获取最新城市运营支持情况
     */
    private void requestIfLatestCitySupported() {
        HfqParams params = new HfqParams();
        params.addParameter("phone", "" + UserManager.getUserPhone());
        hfqHttp.post("https://api.service.example/c/intent/api/iflatestcitysupported/", params, ifSupportCallBack);
    }

    private HfqRequestCallBack ifSupportCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (!ISONWINDOW)
                return;
            mLoadView.clearLoadingLayout();

            java.lang.String city_support = jsonObject.optString("city_support");
            // The value is saved through UserManager before branching, whatever it is.
            UserManager.saveCity_support(city_support);
            // "0" shows the unsupported-city reason text and hides callTv; "1" shows callTv
            // instead; any other value leaves only the examine layout's earlier state.
            if (city_support != null && city_support.equals("0")) {//0：不支持，1：支持

                examineLayout.setVisibility(View.VISIBLE);
                reson_unpass_tv.setVisibility(View.VISIBLE);
                callTv.setVisibility(View.GONE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(reson_unpass_tv.getText().toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                // The reason text gets main color on characters 57 to 67 and hint color on
                // characters 0 to 14; end indices are exclusive.
                spannableStringBuilder.setSpan(foregroundColorSpan, 57, 68, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.hint_info));
                spannableStringBuilder.setSpan(foregroundColorSpan2, 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                reson_unpass_tv.setText(spannableStringBuilder);
                current_repayment_amount_tv.setText("抱歉");
                reson_unpass_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        java.lang.String number = "4000000000";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });

            } else if (city_support != null && city_support.equals("1")) {// 0不支持  1支持
                callTv.setVisibility(View.VISIBLE);
                reson_unpass_tv.setVisibility(View.GONE);
                examineLayout.setVisibility(View.VISIBLE);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(callTv.getText().toString());
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                spannableStringBuilder.setSpan(foregroundColorSpan, 38, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                callTv.setText(spannableStringBuilder);

                callTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        java.lang.String number = "4000000000";
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                });
            }

        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * 底部button  state
     *
     * @param payModel
     */
    private void changeBottomBtnState(PayModel payModel) {
        if (payModel.getContract_status() != 3 && payModel.getContract_status() != 0) {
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
            } else if (payModel.getContract_status() == 8) {
                bottomBtn.setText("已结束");
                bottomBtn.setEnabled(false);
                topBtn.setText("已结束");
                topBtn.setEnabled(false);
            } else {
                bottomBtn.setText(R.string.btn_pay);
                bottomBtn.setEnabled(false);
                topBtn.setText(R.string.btn_pay);
                topBtn.setEnabled(false);
            }

        } else {
            if (payModel.getStatus() == 0) {
                if (payModel.getPrice() > payModel.getUnpay_price() && payModel.getUnpay_price() > 0) {
                    bottomBtn.setText(R.string.pay_continue);
                    bottomBtn.setEnabled(true);
                    topBtn.setText(R.string.pay_continue);
                    topBtn.setEnabled(true);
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
        }
    }

    /**
     * Description: ViewPager的快速滑动按钮的hidden/visible.
     */
    private void handlePreAndNextModelVisible() {
        if (CURRENTITEMINDEX > 0) {
            iv_preModel.setVisibility(View.VISIBLE);
        }
        if (CURRENTITEMINDEX < mPayModels.size() - 1) {
            iv_nextModel.setVisibility(View.VISIBLE);
        }
        if (CURRENTITEMINDEX == 0) {
            iv_preModel.setVisibility(View.INVISIBLE);// 需要占有位置所以用Invisible
        }
        if (CURRENTITEMINDEX == mPayModels.size() - 1) {
            iv_nextModel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理保证金弹框和违约弹框的逻辑
     */
    private void handleBondAndBreachDialog() {
        if (mCurrentPayModel.getContract_status() != 7 && mCurrentPayModel.getContract_status() != 8) {
            //如果有保证金，且未还款或部分还款状态，弹提示窗
            if (mCurrentPayModel.getDeposit_exist().equals("1") && (mCurrentPayModel.getDeposit_status().equals("0") || mCurrentPayModel.getDeposit_status().equals("1"))) {
                // The second label becomes the deposit label whenever this condition holds, even
                // if the dialog was already shown before.
                tv2.setText("保证金");
                if (!HfqApplication.getDisplayedBondConList().contains(mCurrentPayModel.getContract_no())) {
                    BondDialog dialog = new BondDialog(getActivity());
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    // The deposit price string is parsed as a double of cents and converted with
                    // cent2Yen; the dialog cannot be cancelled by back or an outside tap, so only
                    // its own buttons close it.
                    dialog.setBondContent(UnitUtils.cent2Yen(Double.parseDouble(mCurrentPayModel.getDeposit_price())));
                    dialog.setChargeClickedListener(new BondDialog.ChargeClickedListener() {
                        @Override
                        public void chargeClicked() {
                            Intent intent = new Intent(getActivity(), BondActivity.class);
                            intent.putExtra("payModel", mCurrentPayModel);
                            intent.putExtra("deposit_id", mCurrentPayModel.getDeposit_id());
                            intent.putExtra("deposit_exist",mCurrentPayModel.getDeposit_exist());
                            intent.putExtra("deposit_price",mCurrentPayModel.getDeposit_price());
                            intent.putExtra("deposit_status",mCurrentPayModel.getDeposit_status());
                            intent.putExtra("bond_tag","1");
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                    // The contract is recorded as soon as the dialog is shown, so later loads and
                    // page changes skip it whether or not the user paid.
                    HfqApplication.getHfqApplication().addDisplayedBondCon(mCurrentPayModel.getContract_no(), true);
                }
            }
            //如果是违约状态，弹提示框，提示有钱没还清
            if (mCurrentPayModel.getRenege_status().equals("1")) {
                if (!HfqApplication.getDisplayedBreachConList().contains(mCurrentPayModel.getContract_no())) {
                    TipsDialog tipsDialog = new TipsDialog(getActivity());
                    tipsDialog.setISBOND(false);
                    tipsDialog.show();
                    // Recorded on show, like the bond dialog, so the breach tip appears once per
                    // contract number.
                    HfqApplication.getHfqApplication().addDisplayedBreachCon(mCurrentPayModel.getContract_no(), true);
                }
            }
        }
    }

    /**
     * 从服务器获取子账单的数据
     *
     * @param payModel
     */
    private void requestSubPayData(PayModel payModel) {
        HfqParams params = new HfqParams();
        params.addParameter("contract_id", "" + payModel.getContract_id());
        params.addParameter("contract_no", "" +		payModel.getContract_no());
        hfqHttp.post("https://api.service.example/c/pay/api/listsubpay/", params, subPayCallBack);
    }

    // 获取子账单数据回调
    private HfqRequestCallBack subPayCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Each sub-bill success also refreshes the electronic-contract row for
            // mCurrentPayModel.
            if (ISONWINDOW) {
                requestElectronicContracts();
                mLoadView.clearLoadingLayout();
                // Switches to the bill detail area, undoing the status layout that an earlier
                // status selection may have shown.
                mainDownLayout.setVisibility(View.VISIBLE);
                payStatusLayout.setVisibility(View.GONE);
                ArrayList<SubPayModel> subPayModels = JsonUtils.parseSubPayList(jsonObject);

                JSONObject	object;
                try {
                    // getJSONObject throws JSONException when "deposit" is missing or not an
                    // object; the catch then skips all deposit views, and the adapter update below
                    // still runs.
                    object = jsonObject.getJSONObject("deposit");
                    if (object != null ) {
                        deposit_id = object.optString("deposit_id");
                        deposit_exist = object.optString("deposit_exist");
                        deposit_price = object.optString("deposit_price");
                        deposit_status = object.optString("deposit_status");
                        // Main color is the default; only the unpaid case below changes it to the
                        // data text color.
                        if_paid.setTextColor(getResources().getColor(R.color.main_color));
                        // deposit_exist "1" shows the bond row with a label for status 0 to 5; "0"
                        // with status "0" hides it; any other pair leaves its visibility as it
                        // was.
                        if (deposit_exist.equals("1") && deposit_status.equals("0")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            if_paid.setTextColor(getResources().getColor(R.color.data_text));
                            if_paid.setText("未还款");
                        } else if (deposit_exist.equals("1") && deposit_status.equals("1")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            if_paid.setText("部分已支付");
                        } else if (deposit_exist.equals("1") && deposit_status.equals("2")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            bond_tv.setText(deposit_price);
                            if_paid.setText("已还清");
                        } else if (deposit_exist.equals("1") && deposit_status.equals("3")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            if_paid.setText("已平账");
                        } else if (deposit_exist.equals("1") && deposit_status.equals("4")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            if_paid.setText("已退款");
                        } else if (deposit_exist.equals("1") && deposit_status.equals("5")) {
                            bond_layout.setVisibility(View.VISIBLE);
                            if_paid.setText("已违约");
                        } else if (deposit_exist.equals("0") && deposit_status.equals("0")) {
                            bond_layout.setVisibility(View.GONE);
                        }
                        // The bond amount is set from deposit_price in cents for every branch
                        // above, including a hidden row.
                        bond_tv.setText(UnitUtils.cent2Yen(Double.parseDouble(deposit_price)));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter gets the contract status before its data, so rows are built with the
                // current contract's status.
                adapter.setContractState(mCurrentPayModel.getContract_status());
                adapter.setData(subPayModels);
                // getIndex() is 1-based, and the adapter row is 0-based; an index of 3 selects row
                // 2. The row comes from pagePosition, which is set on each list load and in
                // onPageSelected.
                adapter.setSubpay(mPayModels.get(pagePosition).getIndex() - 1);
            }

        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * 获取电子合同
     */
    private void requestElectronicContracts() {
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", mCurrentPayModel.getContract_no());
        hfqHttp.post("https://api.service.example/c/pay/api/reqElectronicContracts/", params, electronicContractCallBack);
    }

    // 获取电子合同回调
    private HfqRequestCallBack electronicContractCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // A response that prints as an empty object hides the view-contract row; any other
            // content shows it.
            if (jsonObject.toString().equals("{}")) {
                check_contract_rela.setVisibility(View.GONE);
            } else {
                check_contract_rela.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };


    /**
     * 请求账单状态的api
     *
     * @param payModel
     */
    private void requestPayStatus(PayModel payModel) {
        HfqParams params = new HfqParams();
        params.addParameter("contract_no", "" + payModel.getContract_no());
        hfqHttp.post("https://api.service.example/c/pay/api/listpaystatus/", params, payStatusCallBack);

    }

    // 获取账单状态回调
    private HfqRequestCallBack payStatusCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // Unlike the other detail callbacks, this one updates views without checking
            // ISONWINDOW.
            mLoadView.clearLoadingLayout();
            payStatusLayout.setVisibility(View.VISIBLE);
            // Switches to the status area and hides the bill detail area, the reverse of
            // subPayCallBack.
            mainDownLayout.setVisibility(View.GONE);

            ArrayList<PayStatusModel> payStatusModels = JsonUtils.parsePayStatusList(jsonObject);

            payStatusAdapter.setData(payStatusModels);
        }

        @Override
        public void onFailure(HttpException e, java.lang.String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * Statuses 0 and 3 with an existing but unpaid (status "0") deposit open BondActivity with the
     * deposit fields and bond_tag "1"; all other cases open PayActivity with only the model.
     */
    public void click$jump(View view) {
        if ((mCurrentPayModel.getContract_status() == 3 || mCurrentPayModel.getContract_status() == 0) && mCurrentPayModel.getDeposit_exist().equals("1") && mCurrentPayModel.getDeposit_status().equals("0")) {
            Intent inten = new Intent(getActivity(), BondActivity.class);
            inten.putExtra("payModel", mCurrentPayModel);
            inten.putExtra("deposit_id", mCurrentPayModel.getDeposit_id());
            inten.putExtra("deposit_exist",mCurrentPayModel.getDeposit_exist());
            inten.putExtra("deposit_price",mCurrentPayModel.getDeposit_price());
            inten.putExtra("deposit_status",mCurrentPayModel.getDeposit_status());
            inten.putExtra("bond_tag","1");
            startActivity(inten);
        } else {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("payModel", mCurrentPayModel);
            startActivity(intent);
        }
    }

    /**
     * Opens CardNumerActivity with no extras.
     */
    public void click$BindingCard(View v) {
        Intent intent = new Intent(getActivity(), CardNumerActivity.class);
        startActivity(intent);
    }


    /**
     * The arrows move one page with smooth scrolling and are bounded by the list size;
     * onPageSelected then updates CURRENTITEMINDEX and the views.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.bottom_btn:
                    click$jump(v);
                    break;
                case R.id.top_btn:
                    click$jump(v);
                    break;
                case R.id.iv_preModel:
                    if (CURRENTITEMINDEX > 0) {
                        viewPager.setCurrentItem(CURRENTITEMINDEX - 1, true);
                    }
                    break;
                case R.id.iv_nextModel:
                    if (CURRENTITEMINDEX < mPayModels.size() - 1) {
                        viewPager.setCurrentItem(CURRENTITEMINDEX + 1, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the two indices and the indicator in step with the page, then fills the view for
        // the new contract. Status 5 and any status not 0, 3, 7 or 8 use apply-date labels and
        // lock scrolling, with 5 fetching sub-bills and the others pay-status rows. 7 and 8 fetch
        // sub-bills and unlock, 8 with apply-date labels. 0 and 3 also run the dialog checks, show
        // payment fields and unlock.
        @Override
        public void onPageSelected(int position) {
            CURRENTITEMINDEX = position;
            pagePosition = position;
            indicatorAdapter.setPage(position);

            if (mPayModels != null) {
                ((NewPayInfoFragment) mFragments.get(position)).startAnim();
                mCurrentPayModel = mPayModels.get(position);
                changeBottomBtnState(mCurrentPayModel);
                // Payment labels are set first as the default; the status branches below may
                // replace them.
                tv1.setText(R.string.payment_date);
                tv2.setText(R.string.payment_rent);
                tv3.setText(R.string.service_fee);
                tv4.setText(R.string.this_late_fee);
                if (mCurrentPayModel.getContract_status() != 3 && mCurrentPayModel.getContract_status() != 0) {

                    if (mCurrentPayModel.getContract_status() == 5) {
                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        java.lang.String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        java.lang.String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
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
                        java.lang.String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                        payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestSubPayData(mCurrentPayModel);
                        llDetail.setVisibility(View.VISIBLE);
                        SCROLLVIEWLOCKED = false;
                    } else if (mCurrentPayModel.getContract_status() == 8) {
                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        java.lang.String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        java.lang.String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestSubPayData(mCurrentPayModel);
                        llDetail.setVisibility(View.VISIBLE);
                        SCROLLVIEWLOCKED = false;
                    } else {
                        tv1.setText("申请日期");
                        tv2.setText("租金");
                        tv3.setText("还款日期");
                        tv4.setText("服务费");
                        java.lang.String[] apply_date = mCurrentPayModel.getStatus_time().split(" ");
                        payInfoRepaymentDateTv.setText(SystemUtils.change(apply_date[0]));
                        payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                        java.lang.String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                        payInfoServiceChargeTv.setText(SystemUtils.change(prepay_date[0]));
                        payInfoLateFeeTv.setText(mCurrentPayModel.getService_feeStr());
                        changeBottomBtnState(mCurrentPayModel);
                        requestPayStatus(mCurrentPayModel);
                        llDetail.setVisibility(View.INVISIBLE);
                        SCROLLVIEWLOCKED = true;
                    }
                } else {
                    handleBondAndBreachDialog();
                    java.lang.String[] prepay_date = mCurrentPayModel.getPrepay_date().split(" ");
                    payInfoRepaymentDateTv.setText(SystemUtils.change(prepay_date[0]));
                    payInfoRentTv.setText(mCurrentPayModel.getBase_priceStr());
                    payInfoServiceChargeTv.setText(mCurrentPayModel.getService_feeStr());
                    payInfoLateFeeTv.setText(mCurrentPayModel.getLate_feesStr());
                    changeBottomBtnState(mCurrentPayModel);
                    requestSubPayData(mCurrentPayModel);
                    llDetail.setVisibility(View.VISIBLE);
                    SCROLLVIEWLOCKED = false;
                }
                // The slide animation is built once, from the measured height of the repayment row
                // at the first selection, and this one 500 ms instance is shared by all four rows.
                if (translateAnimation == null) {
                    translateAnimation = new TranslateAnimation(0, 0, ll_RepaymentDate.getMeasuredHeight(), 0);
                    translateAnimation.setDuration(500);
                }
                // Arrows are updated after CURRENTITEMINDEX has taken the new position.
                handlePreAndNextModelVisible();
                ll_RepaymentDate.startAnimation(translateAnimation);
                ll_Rent.startAnimation(translateAnimation);
                ll_ServiceFee.startAnimation(translateAnimation);
                ll_OverdueFee.startAnimation(translateAnimation);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row position becomes the highlighted sub-bill, replacing the one set from
        // getIndex.
        adapter.setSubpay(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing begun in onResume, under the page name passed here.
        MobclickAgent.onPageEnd("NewMainActivity");
    }

    @Override
    public void onDetach() {
        // Cleared before super so that responses arriving after detach stop at the ISONWINDOW
        // checks.
        ISONWINDOW = false;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated, so no reload is scheduled for a
        // destroyed fragment.
        SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(mainBroadcastReceiver);//反注册还款和升级成功的广播
    }
}
