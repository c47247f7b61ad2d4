/*
 * Shows the paged list of pooled-deduction records, using MeterPublicListAdapter, and loads more
 * when scrolled to the bottom. onCreateView builds the pull-to-refresh list, the empty view and
 * the loading/fail layout, records an event through EventUtils.pooledRecord, then requests page 1
 * from the MeterRechargePresenter. The MeterRechargeView callbacks it implements switch between
 * the list, empty, fail and loading views. pager is the shared page counter, raised by
 * onPullUpToRefresh and lowered again by the no-more-data and failure callbacks.
 */
package com.belrelix.mymeterlibrary.my_meter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrelix.commonlibrary.commonbase.UserManager;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.adapter.MeterPublicListAdapter;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterRechargeView;
import com.belrelix.mymeterlibrary.my_meter.model.PublicMeterModler;
import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;
import com.belrelix.mymeterlibrary.my_meter.presenter.MeterRechargePresenter;

import java.util.ArrayList;

public class PublicOrderRecondFragment extends BaseFragment implements MeterRechargeView,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private View mParentView;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private MeterPublicListAdapter mAdapter;
    private LoadViewUtils mLoadView;
    private RelativeLayout rl_noConMeter;
    /**
     * false for the first load and set true by the first pull-up. Nothing sets it back, so every
     * later request, including retries from the fail layout, sends true.
     */
    private boolean isLoadeMore = false;
    /**
     * Page number sent as page_num, starting at 1, with a page size of 10 on every request.
     */
    private int pager = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_meter_con,
                null);
        // Views, the adapter and mLoadView must exist before the request, because the callbacks
        // use all of them.
        initPulltoRefreshView();
        initView();
        initListener();
        EventUtils.pooledRecord(getActivity());
        requestMeterConList();
        return mParentView;
    }

    private void initView() {
        rl_noConMeter = (RelativeLayout) mParentView.findViewById(R.id.rl_noConMeter);

    }

    private void initPulltoRefreshView() {
        mPullListView = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
        // The final state is pull-load enabled with the footer hidden. disabledPullLoad shows the
        // footer once a list of at least 7 rows arrives.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        //禁止下拉刷新
        mPullListView.setPullRefreshEnabled(false);
        // 设置滚动到底部自动加载
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        // 去掉分割线
        mListView.setDivider(null);
        // 设置去除滚动背景色
        mListView.setSelector(R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new MeterPublicListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mPullListView.setOnRefreshListener(this);
    }

    private void initListener() {
        // The fail layout's click handler retries: it shows the loading view again and resends the
        // request with the current pager.
        mLoadView = new LoadViewUtils(getActivity(),
                (RelativeLayout) mParentView.findViewById(R.id.loading_layout),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mLoadView.showLoadingLayout();
                        requestMeterConList();
                    }
                });
    }

    private void requestMeterConList() {
        HfqParams params = new HfqParams();
        // sid is read from UserManager on each request, so both retries and next pages send the
        // sid current at that moment.
        params.addParameter("sid", UserManager.getUserSid());
        // With pager 2 this sends page_num "2" and page_size "10".
        params.addParameter("page_num", pager + "");
        params.addParameter("page_size", "10");
        ((MeterRechargePresenter) mPresenter).getMeterConList(params,
                isLoadeMore);
    }

    @Override
    public void setAdapter(ArrayList<PublicMeterModler> list) {
        if (mListView.getVisibility() == View.GONE) {
            mListView.setVisibility(View.VISIBLE);
        }
        // Below 7 rows pull-load is turned off and its footer hidden. A page of 6 rows disables
        // it, and 7 or more enable it.
        if (list.size() < 7) {// 如果小于7条，不允许上拉加载
            disabledPullLoad(false);
        } else {
            disabledPullLoad(true);
        }
        mAdapter.setData(list);
        // This version also removes the loading layout here, so a successful page hides it whether
        // or not onRefreshComplete follows.
        mLoadView.clearLoadingLayout();
    }

    @Override
    public void showEmpty() {
        // Shows only rl_noConMeter: the list is hidden, pull-load is disabled, and the loading
        // view is cleared.
        rl_noConMeter.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        mListView.setVisibility(View.GONE);
        disabledPullLoad(false);
    }

    /**
     * true enables pull-load and shows the footer; false disables it and hides the footer.
     */
    private void disabledPullLoad(boolean isTrue) {
        if (isTrue) {
            mPullListView.setPullLoadEnabled(true);
            mPullListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
        } else {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefreshComplete() {
        mPullListView.setLoadFailed(true);
        // Finishes the footer's pull-up loading state and clears the full-screen loading view.
        mPullListView.onPullUpRefreshComplete();
        mLoadView.clearLoadingLayout();
    }

    @Override
    public void onNoMoreData() {
        // Steps pager back to the last page that returned data: pager 3 with nothing returned goes
        // back to 2. Pull-load is then switched off.
        pager--;
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
    }

    @Override
    public void showNoNet() {
        // The fail layout takes the place of both the list and the empty view until the retry
        // listener runs.
        mLoadView.showFailLayout();
        rl_noConMeter.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshFailed() {
        // Rolls back the step from the failed pull-up so the next scroll to the bottom requests
        // the same page again.
        pager--;
        mPullListView.setLoadFailed(false);
    }

    @Override
    public BasePresenter getPresenter() {
        // A new presenter is built on every call.
        return new MeterRechargePresenter();
    }

    /**
     * No action, because pull-down refresh is disabled in initPulltoRefreshView.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before requesting; onNoMoreData and setRefreshFailed undo this step
        // when no page is added.
        pager++;
        isLoadeMore = true;
        requestMeterConList();
    }
}
