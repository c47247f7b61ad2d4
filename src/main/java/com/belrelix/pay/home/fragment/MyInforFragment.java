/*
 * Builds the "my" page: it shows the user's phone or a login button and opens each row's screen,
 * or LoginActivity when the user is not logged in. The cached LOGINED flag drives every click. It
 * is reread in onCreateView, onStart, onResume and on each local broadcast, so taps act on the
 * current login state. All network calls share hfqHttp, and their callbacks set the message and
 * voucher badges, show or hide the bank card row, and start the bank card and door lock flows. The
 * receiver is registered in onActivityCreated and unregistered in onDestroy, and FeedbackAPI
 * supplies the feedback unread badge.
 */
package com.belrelix.pay.home.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonhttp.WebViewWithOutClient;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LogoutUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.FlexibleScrollView;
import com.belrelix.commonlibrary.commonwidget.customizeview.XProgressDialog;
import com.belrelix.loginlibrary.login.activity.LoginActivity;
import com.belrelix.loginlibrary.login.activity.UserInfoActivity;
import com.belrelix.pay.R;
import com.belrelix.pay.business.activity.BorrowRecordActivity;
import com.belrelix.pay.home.activity.AboutUsActivity;
import com.belrelix.pay.home.activity.MyMessageActivity;
import com.belrelix.pay.home.model.BankCardModel;
import com.belrelix.pay.instalments.activity.BankCardListActivity;
import com.belrelix.pay.instalments.activity.MyContractActivity;
import com.belrelix.pay.instalments.activity.MyVoucherActivity;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Fragment 我的页面
 */
public class MyInforFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout rl_myContract;//我的合同
    private RelativeLayout rl_myVoucher;//我的优惠券
    private RelativeLayout rl_myBorrow;//我的借款
    private RelativeLayout rl_myMeter;//我的电表
    private RelativeLayout rl_myLock;//我的门锁
    private RelativeLayout rl_myBankCard;// 我的银行卡
    private RelativeLayout rl_myMessage;// 我的系统消息
    private RelativeLayout rl_question;// 常见问题
    private RelativeLayout rl_aboutUs;// 关于我们
    private RelativeLayout rl_setting;// 设置
    /**
     * Unread system message badge, filled by exitNewMsgAndVou and hidden with INVISIBLE so the row
     * keeps its layout space.
     */
    private TextView tv_message_num;
    private TextView tv_phone;// 手机号
    /**
     * Feedback unread badge, set from the FeedbackAPI count in getNoReadMsg.
     */
    private TextView tv_us_num;// 我们意见反馈的数字
    private TextView btn_login;//登录
    /**
     * Sized in onCreateView to screen width by 4/3 of that width and handed to flexibleScrollView,
     * which moves it as the page is pulled.
     */
    private ImageView imageView;//滑动背景图
    private ImageView iv_voucherTips;//优惠券提示
    private ImageView iv_logo;

    /**
     * Created lazily in showProgress and used only around the bank card request; the door lock
     * request uses xProgressDialog instead.
     */
    private ProgressDialog mProgressBar;
    private Context mContext;
    protected HfqHttp hfqHttp = new HfqHttp();//网络请求
    /**
     * Cached login state read by onClick to choose between a row's screen and LoginActivity.
     */
    private boolean LOGINED = false;//是否登陆
    /**
     * Replaced on each bank card response and passed whole to BankCardListActivity as the
     * "bankcard_list" extra.
     */
    private ArrayList<BankCardModel> bankCardModels;// 银行卡的信息model
    /**
     * Read from preferences in initData; only the value 1 shows the row, and a missing key gives
     * 0, which hides it.
     */
    private int isShowWatch;//是否显示手表
    private int isShowPdl;//是否显示贷款
    private FlexibleScrollView flexibleScrollView;
    /**
     * Built at the end of onCreateView, before any click can reach reqGesturepwd.
     */
    private XProgressDialog xProgressDialog;

    /**
     * 广播
     */
    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("updateMessage")) {
                getNoReadMsg();
            }
            // This step runs before LOGINED is reread, so any change it makes to the login state
            // is seen by the checks below.
            if (action.equals("action_login_out")) {
                LogoutUtils.clearLoginStatus(context);//清楚登陆状态
            }
            LOGINED = UserManager.isLogin();//重新刷新登陆状态
            if (action.equals("updateRealName") && LOGINED) {//更新实名认证状态
                reqIsRealNamed();
            }
            // 刷新消息和优惠券的提醒
            if (LOGINED) {//已登陆
                requestHasNewMessageAndVoucher();
            }
            if (LOGINED) {//已登陆
                reqIsRealNamed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout is built on its own and returned for the
        // fragment to attach.
        View view = inflater.inflate(R.layout.fragment_myinfor, null);
        rl_myContract = (RelativeLayout) view.findViewById(R.id.rl_myContract);
        rl_myVoucher = (RelativeLayout) view.findViewById(R.id.rl_myVoucher);
        rl_myBankCard = (RelativeLayout) view.findViewById(R.id.rl_myBankCard);
        rl_myBorrow = (RelativeLayout) view.findViewById(R.id.rl_myborrow);
        rl_myMessage = (RelativeLayout) view.findViewById(R.id.rl_myMessage);
        rl_myMeter = (RelativeLayout) view.findViewById(R.id.rl_myMeter);
        rl_myLock = (RelativeLayout) view.findViewById(R.id.rl_myLock);
        rl_question = (RelativeLayout) view.findViewById(R.id.rl_question);
        rl_aboutUs = (RelativeLayout) view.findViewById(R.id.rl_aboutUs);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        tv_message_num = (TextView) view.findViewById(R.id.tv_message_num);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_us_num = (TextView) view.findViewById(R.id.tv_us_num);
        imageView = (ImageView) view.findViewById(R.id.personal_background_image);
        iv_voucherTips = (ImageView) view.findViewById(R.id.iv_voucherTips);
        iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
        btn_login = (TextView) view.findViewById(R.id.btn_login);
        rl_myContract.setOnClickListener(this);
        rl_myVoucher.setOnClickListener(this);
        rl_myBankCard.setOnClickListener(this);
        rl_myBorrow.setOnClickListener(this);
        rl_myMessage.setOnClickListener(this);
        rl_myMeter.setOnClickListener(this);
        rl_myLock.setOnClickListener(this);
        rl_question.setOnClickListener(this);
        rl_aboutUs.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        //实例化flexibleScrollview
        flexibleScrollView = (FlexibleScrollView) view.findViewById(R.id.personal_scrollView);
        // Read here so the logged-out branch below matches the state at creation.
        LOGINED = UserManager.isLogin();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels; e.g. a 1080 px screen gives height 4 * 1080 / 3 = 1440.
        int width = wm.getDefaultDisplay().getWidth();
        int height = 4 * width / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // The top margin is 146dp in pixels minus the image height, so only the bottom 146dp of
        // the image shows; at density 3 that is 438 - 1440 = -1002.
        params.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, getResources().getDisplayMetrics()) - height, 0, 0);
        imageView.setLayoutParams(params);
        //给Scrollview设置界限，只能移动到背景图之间的位置
        flexibleScrollView.setReturnY(height - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 146, getResources().getDisplayMetrics()));
        //给Scrollview设置图片控件
        flexibleScrollView.setImageView(imageView);
        //未登录的login显示和隐藏
        if (!LOGINED) {
            tv_phone.setVisibility(View.INVISIBLE);
            iv_logo.setVisibility(View.INVISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            btn_login.setOnClickListener(this);
        }
        /**
         * 是否显示借款和电表
         */
        initData();
        // Dialog for the door lock request in reqGesturepwd.
        xProgressDialog = new XProgressDialog(getActivity());

        return view;
    }

    private void initData() {
        // Flags default to 0, so rows stay hidden until a stored value of 1 turns them on.
        isShowWatch = PrefrenceUtils.getInt("showWatch",0);
        isShowPdl = PrefrenceUtils.getInt("showPdl",0);
        if (isShowWatch == 1){
            rl_myMeter.setVisibility(View.VISIBLE);
        }else {
            rl_myMeter.setVisibility(View.GONE);
        }
        if (isShowPdl == 1){
            rl_myBorrow.setVisibility(View.VISIBLE);
        }else {
            rl_myBorrow.setVisibility(View.GONE);
        }
    }

    /**
     * Activity已经创建
     *@param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The view exists by now because onCreateView has run; onResume sets the same text again.
        tv_phone.setText(UserManager.getUserPhone());
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateMessage");
        intentFilter.addAction("updateRealName");
        intentFilter.addAction("action_login_out");
        // Registered on the local broadcast manager; onDestroy unregisters from the same manager.
        SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(mainBroadcastReceiver, intentFilter);
    }


    /**
     * 开始
     */
    @Override
    public void onStart() {
        super.onStart();
        // When logged out no request is sent, so the badges and bank card row keep whatever state
        // they had.
        LOGINED = UserManager.isLogin();
        if (LOGINED) {
            /**查询是否有新的消息**/
            requestHasNewMessageAndVoucher();//请求新消息接口
            reqIsRealNamed();//是否实名认证
        }
    }

    /**
     * 启动
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the page time is recorded per visit.
        MobclickAgent.onPageStart("MyInforFragment");
        // Fetched whether or not the user is logged in.
        getNoReadMsg();//重新获取信息
        LOGINED = UserManager.isLogin();
        if (LOGINED) {
            tv_phone.setVisibility(View.VISIBLE);
            iv_logo.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            tv_phone.setText(UserManager.getUserPhone());
        } else {
            tv_phone.setVisibility(View.INVISIBLE);
            iv_logo.setVisibility(View.INVISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            // The listener is attached again here because onCreateView attaches it only if the
            // user was logged out at creation.
            btn_login.setOnClickListener(this);
        }

        // Each resume removes these three keys if present, so values stored earlier do not outlast
        // a visit to this page.
        if (PrefrenceUtils.contains("nickname")) {
            PrefrenceUtils.remove("nickname");
        }
        if (PrefrenceUtils.contains("login_source")) {
            PrefrenceUtils.remove("login_source");
        }
        if (PrefrenceUtils.contains("source_id")) {
            PrefrenceUtils.remove("source_id");
        }
    }

    /**
     * 意见反馈未读数
     */
    private void getNoReadMsg() {
        // The callback may run after the fragment is detached, so a null activity ends it.
        // Otherwise the view update is posted to the UI thread.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int count) {
                //更新了UI 更新到主线程来进行
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception during the update is swallowed and the badge keeps its
                        // previous state.
                        try {
                            // Zero or a negative count hides the badge; e.g. 3 shows "3".
                            if (count > 0) {
                                tv_us_num.setVisibility(View.VISIBLE);
                                tv_us_num.setText(count + "");
                            } else {
                                tv_us_num.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }


    /**
     * 页面
     */
    @Override
    public void onPause() {
        // Ends the page timing started in onResume before the fragment pauses.
        MobclickAgent.onPageEnd("MyInforFragment");
        super.onPause();
    }

    /**
     * 实名
     */
    private void reqIsRealNamed() {
        // Without a network connection nothing is sent and the bank card row keeps its current
        // visibility.
        if (SystemUtils.isNetworkConnected(getActivity())) {
            HfqParams params = new HfqParams();
            params.addParameter("phone", UserManager.getUserPhone());
            hfqHttp.post("http://www.rentpay.example/c/user/api/isrealnamed/", params, new HfqRequestCallBack<Object>() {
                @Override
                public void onCallSuccess(JSONObject jsonObject) {
                    super.onCallSuccess(jsonObject);
                    // Any successful response shows the bank card row.
                    rl_myBankCard.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    super.onFailure(e, s);
                    if ("01320049".equals(s)) {
                        rl_myBankCard.setVisibility(View.GONE);
                    }
                    // Whatever the failure code, the row ends up hidden.
                    rl_myBankCard.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The second argument to EventUtils.login marks where the login started: 1 here, and 2
            // to 6 for the rows below.
            case R.id.btn_login:// 未登录在此点击登录
                EventUtils.login(getActivity(), 1);
                jumpToLoginActivity();
                break;
            case R.id.rl_myContract:// 我的合同
                /**判断用户是否登陆**/
                if (LOGINED) {
                    EventUtils.myCon(getActivity());
                    Intent intentC = new Intent(getActivity(), MyContractActivity.class);
                    startActivity(intentC);
                } else {
                    jumpToLoginActivity();
                    EventUtils.login(getActivity(), 2);
                }
                break;
            case R.id.rl_myVoucher:// 我的优惠券
                if (LOGINED) {
                    EventUtils.myVoucher(getActivity());
                    Intent intentV = new Intent(getActivity(), MyVoucherActivity.class);
                    startActivity(intentV);
                } else {
                    jumpToLoginActivity();
                    EventUtils.login(getActivity(), 3);
                }
                break;
            // The progress dialog shown here is dismissed by listBankCardCallBack on success and
            // on failure.
            case R.id.rl_myBankCard:// 我的银行卡
                if (LOGINED) {
                    EventUtils.myBankCard(getActivity());
                    showProgress("请稍等。。。");
                    requestListBankCard();
                } else {
                    EventUtils.login(getActivity(), 4);
                    jumpToLoginActivity();
                }
                break;
            case R.id.rl_myborrow:// 我的借款
                if (LOGINED) {
                    // Opens BorrowRecordActivity through its own helper, passing a source string,
                    // and logs no event.
                    BorrowRecordActivity.toIntent(getActivity(), "fragement_aciton");
                } else {
                    jumpToLoginActivity();
                }
                break;
            case R.id.rl_myMessage:// 我的消息
                if (LOGINED) {
                    EventUtils.myMessage(getActivity());
                    Intent intentM = new Intent(getActivity(), MyMessageActivity.class);
                    startActivity(intentM);
                } else {
                    EventUtils.login(getActivity(), 5);
                    jumpToLoginActivity();
                }
                break;
            // Opens the meter screen by its ARouter path rather than by class.
            case R.id.rl_myMeter:// 我的电表
                if (LOGINED) {
                    /**跳转到电表**/
                    ARouter.getInstance().build("/meter/act/meter").navigation();
                } else {
                    jumpToLoginActivity();
                }
                break;
            // The gesture password is fetched first, and its result decides how the lock screen
            // opens.
            case R.id.rl_myLock:// 我的门锁
                if (LOGINED) {
                    /**跳转到门锁**/
                    reqGesturepwd();
                } else {
                    jumpToLoginActivity();
                }
                break;

            // FAQ and About are reachable without logging in.
            case R.id.rl_question:// 常见问题
                EventUtils.myTrubble(getActivity());
                // Opens the shared web view activity with the page address and title passed as
                // extras.
                Intent intent = new Intent(getActivity(), WebViewWithOutClient.class);
                intent.putExtra("url", "http://www.rentpay.example/static/faq/app_faq.html");
                intent.putExtra("title", "常见问题");
                startActivity(intent);
                break;
            case R.id.rl_aboutUs:// 关于我们
                EventUtils.myAboutUs(getActivity());
                MobclickAgent.onEvent(getActivity(), "aboutus_btn");
                Intent intentU = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intentU);
                break;
            case R.id.rl_setting:// 我的设置
                if (LOGINED) {
                    EventUtils.mySetting(getActivity());
                    MobclickAgent.onEvent(getActivity(), "userinfo_btn");
                    Intent intentS = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intentS);
                } else {
                    EventUtils.login(getActivity(), 6);
                    jumpToLoginActivity();
                }
                break;
        }
    }

    /**
     * 获取密码接口
     */
    private void reqGesturepwd() {
        // The dialog is dismissed in all three callbacks below.
        xProgressDialog.show();
        HfqParams params = new HfqParams();
        hfqHttp.post("http://www.rentpay.example/c/doorlock/api/getgesturepwd/", params, new HfqRequestCallBack() {

            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                xProgressDialog.dismiss();
                // optString returns an empty string if the field is missing, and the lock screen
                // still opens in "password set" mode.
                String mPassword = jsonObject.optString("gesturePwd");
                ARouter.getInstance().build("/luck/act/luck").withString("password", mPassword).withBoolean("issetPwd", true).navigation();//设置过密码
            }

            @Override
            public void onCallFailure(String code, String errorMsg) {
                xProgressDialog.dismiss();
                if ("01320062".equals(code)) {
                    ARouter.getInstance().build("/luck/act/luck").withString("password", "").withBoolean("issetPwd", false).navigation();//要设置密码
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                xProgressDialog.dismiss();
            }
        });


    }

    /**
     * 请求消息接口
     */
    private void requestHasNewMessageAndVoucher() {
        // Uses the shared exitNewMsgAndVou callback, sent with no parameters.
        hfqHttp.post("http://www.rentpay.example/c/voucher/api/existnew/", exitNewMsgAndVou);
    }

    /**
     * 查询银行卡接口
     */
    private void requestListBankCard() {
        // Sent with no parameters; listBankCardCallBack opens the list screen.
        hfqHttp.post("http://www.rentpay.example/c/pay/api/listbankcard/", listBankCardCallBack);
    }


    /**
     * 消息 优惠券
     */
    private RequestCallBack exitNewMsgAndVou = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // optInt gives 0 for a missing field, so an absent "message" hides the count.
            if (jsonObject.optInt("message", 0) == 1) {
                tv_message_num.setText(jsonObject.optInt("message_num") + "");
                tv_message_num.setVisibility(View.VISIBLE);
            } else {
                tv_message_num.setVisibility(View.INVISIBLE);
            }
            int hasVoucher = jsonObject.optInt("voucher", 0);
            // Any nonzero voucher value shows the tip.
            iv_voucherTips.setVisibility(hasVoucher != 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
        }
    };

    /**
     * 银行卡接口
     */
    private RequestCallBack listBankCardCallBack = new HfqRequestCallBack() {

        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            // Called before parsing, so the dialog closes even if parsing throws below.
            hideProgress();
            super.onCallSuccess(jsonObject);
            try {
                // 解析返回数据
                if (null == jsonObject) {
                    bankCardModels = new ArrayList<>();
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    intent.putExtra("bankcard_list", bankCardModels);
                    startActivity(intent);
                } else {
                    // JsonUtils.parseBankCardList turns the response into the list of cards.
                    bankCardModels = JsonUtils.parseBankCardList(jsonObject);
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    intent.putExtra("bankcard_list", bankCardModels);
                    startActivity(intent);
                }
            } catch (Exception e) {

            }

        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // The dialog also closes on transport failure, and no screen opens.
            hideProgress();
        }
    };


    // 跳转到登陆界面
    private void jumpToLoginActivity() {
        // Starts LoginActivity with no extras.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Undoes the registration made in onActivityCreated on the same local broadcast manager.
        SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(mainBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Created once and reused; it cannot be cancelled, so the user waits for the response, which
     * dismisses it through hideProgress.
     */
    public void showProgress(String msg) {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(getActivity());
            mProgressBar.setCancelable(false);
        }
        mProgressBar.setMessage(msg);
        mProgressBar.show();
    }

    public void hideProgress() {
        // Does nothing if showProgress has never run.
        if (mProgressBar != null) {
            mProgressBar.dismiss();
        }
    }

}
