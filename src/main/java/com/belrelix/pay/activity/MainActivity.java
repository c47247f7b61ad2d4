/*
 * Shows the signed-in user's installment state and, for state 6, the repayment list. onCreate
 * posts a state request, and stateCallBack reveals the panel for the returned state; only state 6
 * goes on to requestPayList, whose callback builds one PayInfoFragment per PayModel in a
 * ViewPager. The selected page's PayModel sets the bottom button's label and enabled flag, while
 * the `state` field decides which screen click$jump opens. A local broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, reloads the list after a payment and re-queries the
 * state after an application.
 */
package com.belrelix.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.ViewPagerFragmentAdapter;
import com.belrelix.pay.fragment.PayInfoFragment;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.PayModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.utils.SystemUtils;
import com.belrelix.pay.utils.UmengUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private CirclePageIndicator circlePageIndicator;
    private ViewPager viewPager;
    private RelativeLayout contentLayout;
    private LoadViewUtils mLoadView;
    private Button bottomBtn;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Picks click$jump's target: 0 (the start value) opens PayActivity with mCurrentPayModel, and
     * 1 opens ApplyActivity. Only a server state of 0 sets it to 1.
     */
    private int state = 0;
    private PayModel mCurrentPayModel;
    /**
     * Null until the first list response; ViewPager positions index into it because the pages are
     * built from it in the same order.
     */
    private ArrayList<PayModel> mPayModels;
    private LinearLayout state0_layout;
    private LinearLayout state1_layout;
    private LinearLayout state3_layout;
    private LinearLayout state4_layout;
    private LinearLayout state5_layout;
    private ViewPager noPaysViewpager;
    private Button audit_failure;
    private String broker_phone;
    private ImageView banner_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UmengUtil.sync(instance);
        initView();
        initData();
        // Registered through a local broadcast manager, so only broadcasts sent inside the app
        // arrive; the matching unregister in onDestroy stops the receiver from outliving the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_pay_success");
        intentFilter.addAction("action_applied_success");
        SystemUtils.getLocalBroadcastManager(instance)
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemUtils.getLocalBroadcastManager(instance).unregisterReceiver(broadcastReceiver);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two filtered actions reach here. A payment reloads the list directly, while
            // an application re-queries the state, which reaches the list only if the server now
            // answers 6.
            if (action.equals("action_pay_success")) {
                requestPayList();
            } else if (action.equals("action_applied_success")) {
                requestState();
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Guards swipes before the first list arrives; afterwards, position 2 selects
            // mPayModels.get(2) and re-labels the button from its status.
            if (mPayModels != null) {
                mCurrentPayModel = mPayModels.get(position);
                changeButtomBtnState(mCurrentPayModel);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        bottomBtn = (Button) findViewById(R.id.bottom_btn);
        // The retry on the fail layout reloads the list only, not the state.
        mLoadView = new LoadViewUtils(instance, (RelativeLayout) findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayList();
            }
        });

    }

    private void initData() {

        requestState();

    }


    private void requestState() {
        hfqHttp.post("https://www.installment.example/c/intent/api/state/", stateCallBack);
    }

    private RequestCallBack stateCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            // optInt yields 0 when "state" is missing or not a number, so such a response is
            // handled as case 0, the apply panel; optString yields an empty broker phone likewise.
            int user_state = jsonObject.optInt("state");
            broker_phone = jsonObject.optString("broker_phone");
            switch (user_state) {
                case 0:
                    // Switches click$jump to the application screen for users who have not yet
                    // applied.
                    state = 1;
                    bottomBtn.setText(R.string.apply_now);
                    bottomBtn.setEnabled(true);
                    state0_layout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    bottomBtn.setVisibility(View.GONE);
                    state1_layout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    bottomBtn.setVisibility(View.GONE);
                    state3_layout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    bottomBtn.setVisibility(View.GONE);
                    state4_layout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    bottomBtn.setVisibility(View.GONE);
                    state5_layout.setVisibility(View.VISIBLE);
                    // Fills the broker phone into the failure message's format string;
                    // click$Reapply dials the same number.
                    audit_failure.setText(String.format(getString(R.string.apply_state5), broker_phone));
                    break;
                case 6:
                    banner_iv.setVisibility(View.VISIBLE);
                    // The only state that loads the repayment list; states 2 and above 6 hit
                    // default and change nothing.
                    requestPayList();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(HttpException e, String message) {
            // A failed state request only runs the base handling; no loading or fail layout is
            // shown for it.
            super.onFailure(e, message);
        }
    };

    private void requestPayList() {
        // Shows the loader and hides every content view before posting; payListCallBack shows
        // content again on success or swaps to the fail layout on failure.
        mLoadView.showLoadingLayout();
        contentLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        noPaysViewpager.setVisibility(View.GONE);
        state1_layout.setVisibility(View.GONE);
        hfqHttp.post("https://www.installment.example/c/pay/api/list/", payListCallBack);
    }

    private RequestCallBack payListCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            mLoadView.clearLoadingLayout();
            mPayModels = JsonUtils.parsePayList(jsonObject);
            contentLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // An empty list sets no new adapter, hides the old pages and only enables the button.
            if (mPayModels.size() == 0) {
                viewPager.setVisibility(View.GONE);
                bottomBtn.setEnabled(true);
            } else {
                // Counts models so that only the first one drives the button.
                int i = 0;
                if (mFragments != null) {
                    // Old pages are removed and the removal executed at once, so the new adapter
                    // starts with no stale fragments attached; commitAllowingStateLoss lets this
                    // run even when the response arrives after state has been saved.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    for (Fragment f : mFragments) {
                        ft.remove(f);
                    }
                    ft.commitAllowingStateLoss();
                    getSupportFragmentManager().executePendingTransactions();
                }
                mFragments.clear();
                for (PayModel payModel : mPayModels) {
                    // The pager shows page 0 after setAdapter, so the first model is made current
                    // here to keep the button in step with the visible page.
                    if (i == 0) {
                        mCurrentPayModel = payModel;
                        changeButtomBtnState(payModel);

                    }
                    mFragments.add(new PayInfoFragment(payModel));
                    i++;
                }

                viewPager.setAdapter(new ViewPagerFragmentAdapter(getSupportFragmentManager(), mFragments));
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // The fail layout's click handler retries requestPayList.
            mLoadView.showFailLayout();

        }
    };

    /**
     * 描述：根据数据修改底部按钮的状态
     *
     * @param payModel 数据包
     */
    private void changeButtomBtnState(PayModel payModel) {
        // Status 0 means an instalment is still due: the button reads repayment and is enabled.
        // Any other status, such as 1, labels it complete and disables it.
        if (payModel.getStatus() == 0) {
            bottomBtn.setText(R.string.btn_repayment);
            bottomBtn.setEnabled(true);
        } else {
            bottomBtn.setText(R.string.btn_complete);
            bottomBtn.setEnabled(false);
        }
    }

    /**
     * 描述:页面跳转按钮的点击事件
     *
     * @param view
     */
    public void click$jump(View view) {
        // mCurrentPayModel is whichever model the list callback or the last page change set.
        if (state == 0) {
            Intent intent = new Intent(instance, PayActivity.class);
            intent.putExtra("payModel", mCurrentPayModel);
            startActivity(intent);
        } else if (state == 1) {
            Intent intent = new Intent(instance, ApplyActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so backing out of the application screen does not
            // return here.
            finish();
        }

    }

    /**
     * 功能：进入个人中心
     *
     * @param view 个人中心按钮
     */
    public void click$PersonalCenter(View view) {
        // Logs the analytics event before opening the personal center.
        MobclickAgent.onEvent(instance, "personal_center");
        Intent intent = new Intent(instance, PersonalCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 功能：图片跳转
     *
     * @param view 广告图片
     */
    public void click$ApplyHfq(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // An ACTION_VIEW intent with this URI hands the site to an external browser.
        Uri content_url = Uri.parse("http://www.installment.example");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * 描述：拨打电话
     *
     * @param v 客服电话
     */
    public void click$contactUs(View v) {
        MobclickAgent.onEvent(instance, "service_phone");
        String number = "01000000000";
        // ACTION_DIAL only pre-fills the dialer and places no call, so no call permission is
        // needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * 描述：重新申请拨打联系人电话
     *
     * @param v 联系经纪人
     */
    public void click$Reapply(View v) {

        // broker_phone holds the value from the last state response and is empty if that field was
        // absent.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + broker_phone));
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so analytics times each visit to this screen.
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
    }
}
