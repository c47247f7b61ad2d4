/*
 * Drives the main loan screen, which holds two panels: an entry panel (BorrowView) and a
 * current-loan detail panel (BorrowViewDetail). On creation, and again when certain local
 * broadcasts arrive, it asks the server for the logged-in user's loan status. Status 1 shows the
 * detail panel for the returned contract number, and any other status shows the entry panel. A
 * logged-out user gets the entry panel at once, with no request. A LoadViewUtils overlay covers
 * the scroll view while loading, and its retry button repeats the status request. initView must
 * run before any request, because every callback touches the layouts and loader it creates.
 */
package com.belrelix.pay.business.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.PrefrenceUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.pay.R;
import com.belrelix.pay.business.activity.WebViewLoadActivity;
import com.belrelix.pay.business.view.BorrowView;
import com.belrelix.pay.business.view.BorrowViewDetail;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * 主界面
 */
public class BusinessFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private BorrowView mBorrow;
    private BorrowViewDetail mBorrowDetail;
    private LinearLayout mBorrowDetailLayout;
    private LinearLayout mBorrowLayout;
    private ScrollView rootView;

    private HfqHttp hfqHttp = new HfqHttp();
    private LoadViewUtils mLoadView;
    private ImageView iv_Help;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_business, null);
        initView();
        // The first load always asks with reapply 0; only the reapply broadcast sends 1.
        if (UserManager.isLogin()) {
            reqContractState(0);
        } else {
            loadSuccess();
            showUnBorrowView();
        }
        return mView;
    }

    private void initView() {
        rootView = (ScrollView) mView.findViewById(R.id.ll_rootView);
        iv_Help = (ImageView) mView.findViewById(R.id.iv_help);
        iv_Help.setOnClickListener(this);

        mBorrowDetail = new BorrowViewDetail(getActivity());
        mBorrow = new BorrowView(getActivity());

        mBorrowDetailLayout = (LinearLayout) mView.findViewById(R.id.ll_borrow);
        // Each panel is added once, here. Later code only toggles its container's visibility, so
        // after a status result exactly one container shows.
        mBorrowDetailLayout.addView(mBorrowDetail);

        mBorrowLayout = (LinearLayout) mView.findViewById(R.id.ll_repayment);
        mBorrowLayout.addView(mBorrow);

        RelativeLayout loadingLayout = (RelativeLayout) mView.findViewById(R.id.loading_layout);
        // The retry always re-requests with reapply 0, even when the request that failed was a
        // reapply.
        mLoadView = new LoadViewUtils(getActivity(), loadingLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqContractState(0);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("action_business_refresh");
        broadcastFilter.addAction("action_binding_success");
        broadcastFilter.addAction("action_borrow_success");
        broadcastFilter.addAction("action_reapply_borrow");
        // The receiver is registered with the in-process local broadcast manager, so it gets only
        // broadcasts sent inside this app. It is unregistered in onDestroy.
        SystemUtils.getLocalBroadcastManager(getActivity()).registerReceiver(mainBroadcastReceiver, broadcastFilter);
    }

    /**
     * Shows the loading overlay first, then takes the same login branch as onCreateView. The
     * reapply broadcast uses it with reapply = 1.
     */
    private void borrowStateSwitch(int reapply) {
        mLoadView.showLoadingLayout();
        if (UserManager.isLogin()) {
            reqContractState(reapply);
        } else {
            loadSuccess();
            showUnBorrowView();
        }
    }


    private void reqContractState(int reapply) {
        HfqParams params = new HfqParams();
        // The int becomes a string, for example 1 + "" gives "1".
        params.addParameter("reapply", reapply + "");
        params.addParameter("api_url", " /v1/api/loan/loan_status/");
        hfqHttp.get("http://gateway.lender.example/c/pdl", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                // loadSuccess runs before the null check. A null body still removes the overlay
                // but leaves the panels as they were.
                loadSuccess();
                if (jsonObject != null) {
                    // optInt gives 0 for a missing key, so a missing status falls to the entry
                    // panel. optString gives "" for a missing contract number.
                    int loan_status = jsonObject.optInt("loan_status");
                    String contract_no = jsonObject.optString("contract_no");

                    if (loan_status == 1) {
                        showBorrowDetail(contract_no);
                    } else {
                        showUnBorrowView();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                // On an HTTP failure the content is hidden and the retry layout is shown, which
                // hands control back to the retry listener set in initView.
                loadFailed();
            }
        });
    }

    private void showUnBorrowView() {
        // Only the switch to the entry panel resets the per-user flags; showing the detail panel
        // keeps them.
        clearCache();
        mBorrowDetailLayout.setVisibility(View.GONE);
        mBorrowLayout.setVisibility(View.VISIBLE);
        mBorrow.reqServerData();
    }

    private void clearCache() {
        // Each key is the flag name with the user id appended, so every user has a separate set,
        // and all five are reset to false.
        PrefrenceUtils.put("pass_the_audit" + UserManager.getUserId(), false);
        PrefrenceUtils.put("not_pass_the_audit" + UserManager.getUserId(), false);
        PrefrenceUtils.put("repayment_failed_key" + UserManager.getUserId(), false);
        PrefrenceUtils.put("has_been_payment" + UserManager.getUserId(), false);
        PrefrenceUtils.put("has_repeal_key" + UserManager.getUserId(), false);
    }

    private void showBorrowDetail(String contract_no) {
        mBorrowDetailLayout.setVisibility(View.VISIBLE);
        mBorrowLayout.setVisibility(View.GONE);
        mBorrowDetail.reqServerData(contract_no);
    }

    /**
     * Mirrors loadSuccess: one hides the content and shows the retry layout, the other shows the
     * content and clears the overlay.
     */
    private void loadFailed() {
        mLoadView.showFailLayout();
        rootView.setVisibility(View.GONE);
    }

    private void loadSuccess() {
        rootView.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // One try covers both steps, so an exception while unregistering skips cancleTask but does
        // not leave onDestroy.
        try {
            if (mainBroadcastReceiver != null) {
                SystemUtils.getLocalBroadcastManager(getActivity()).unregisterReceiver(mainBroadcastReceiver);
            }
            if (mBorrowDetail != null) {
                mBorrowDetail.cancleTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mainBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("action_business_refresh".equals(action)) {
                    if (UserManager.isLogin()) {
                        reqContractState(0);
                        // Clears the detail panel's repayment flag right after the new status
                        // request starts; the request finishes later, on its own callback.
                        mBorrowDetail.setRepaymentState(false);
                    } else {
                        loadSuccess();
                        showUnBorrowView();
                    }
                } else if ("action_binding_success".equals(action)) {
                    // The entry container's visibility decides which panel reloads its bank cards.
                    // GONE means the detail panel is the one showing.
                    if (mBorrowLayout.getVisibility() == View.GONE) {
                        mBorrowDetail.reqBankList();
                    } else {
                        mBorrow.requestListBankCard();
                    }
                } else if ("action_borrow_success".equals(action)) {
                    // The contract number comes from the intent extra and goes straight to the
                    // detail panel, with no status request.
                    String contract_no = intent.getStringExtra("contract_no");
                    showBorrowDetail(contract_no);
                } else if ("action_reapply_borrow".equals(action)) {
                    // Resets the entry panel first, then reloads the status with reapply 1 behind
                    // the loading overlay.
                    mBorrow.setDefault();
                    borrowStateSwitch(1);
                }

            }
        }
    };

    /**
     * Lets the host cancel the detail panel's work without destroying the fragment; the receiver
     * stays registered.
     */
    public void cancleTask() {
        try {
            if (mBorrowDetail != null) {
                mBorrowDetail.cancleTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The help icon is the only view that uses this listener, so every click opens the guide
        // page in WebViewLoadActivity.
        WebViewLoadActivity.toIntent(getActivity(), "乐借-快速借现金神器", "http://static.lender.example/pdl/html/guide/guide.html?type=1", false);
    }

}
