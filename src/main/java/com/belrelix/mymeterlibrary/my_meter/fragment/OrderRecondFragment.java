/*
 * Shows the paged list of meter orders and loads more when scrolled to the bottom. onCreateView
 * builds the list and adapter, the empty view and the loading/fail layout, records an event
 * through EventUtils.orderList, and requests page 1 from the MeterConListPresenter. The
 * MeterConListView callbacks it implements switch between the list, empty, fail and loading views.
 * pager is the shared page counter: onPullUpToRefresh raises it before a request, and the
 * no-more-data and failure callbacks lower it again.
 */
package com.belrelix.mymeterlibrary.my_meter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.adapter.MeterOrderListAdapter;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterConListView;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterConListModel;
import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;
import com.belrelix.mymeterlibrary.my_meter.presenter.MeterConListPresenter;

import java.util.ArrayList;

public class OrderRecondFragment extends BaseFragment implements MeterConListView,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private View mParentView;
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private MeterOrderListAdapter mAdapter;
    private LoadViewUtils mLoadView;
    private RelativeLayout rl_noConMeter;
    /**
     * Sent with every request. It is false for the first load and set true by the first pull-up;
     * nothing sets it back, so later retries from the fail layout also send true.
     */
    private boolean isLoadeMore = false;
    /**
     * Page number sent as page_num, starting at 1; every request asks for a page size of 10.
     */
    private int pager = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.fragment_meter_con,
                null);
        // These three calls must come before the request, because the callbacks use mPullListView,
        // mListView, rl_noConMeter and mLoadView.
        initPulltoRefreshView();
        initView();
        initListener();
        EventUtils.orderList(getActivity());
        requestMeterConList();
        return mParentView;
    }

    private void initView() {
        rl_noConMeter = (RelativeLayout) mParentView.findViewById(R.id.rl_noConMeter);
    }

    private void initPulltoRefreshView() {
        mPullListView = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
        // Pull-load ends up enabled but with its footer hidden. setAdapter later shows the footer
        // only when a loaded list is long enough.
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
        mAdapter = new MeterOrderListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mPullListView.setOnRefreshListener(this);
    }

    private void initListener() {
        // The click listener on the fail layout is the retry path: it shows the loading view and
        // repeats the request with the current pager.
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
        // page_num comes from pager, so after two pull-ups it asks for page 3 with size 10.
        params.addParameter("page_num", pager + "");
        // The cast below matches getPresenter, which creates a MeterConListPresenter; any other
        // presenter type in mPresenter throws ClassCastException.
        params.addParameter("page_size", "10");
        ((MeterConListPresenter) mPresenter).getMeterConList(params,
                isLoadeMore);
    }

    @Override
    public void setAdapter(ArrayList<MyMeterConListModel> list) {
        if (mListView.getVisibility() == View.GONE) {
            mListView.setVisibility(View.VISIBLE);
        }
        // A list of fewer than 7 rows turns pull-load off and hides the footer. A first page of 5
        // rows shows no footer, while 10 rows enable it.
        if (list.size() < 7) {// 如果小于7条，不允许上拉加载
            disabledPullLoad(false);
        } else {
            disabledPullLoad(true);
        }
        mAdapter.setData(list);
    }

    /**
     * true enables loading more and shows the footer; false disables it and hides the footer.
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
    public void showEmpty() {
        // The empty state hides the list and pull-load and clears the loading view, so only
        // rl_noConMeter remains.
        rl_noConMeter.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        mListView.setVisibility(View.GONE);
        disabledPullLoad(false);
    }

    @Override
    public void onRefreshComplete() {
        mPullListView.setLoadFailed(true);
        // Ends the footer's pull-up loading state and removes the full-screen loading view.
        mPullListView.onPullUpRefreshComplete();
        mLoadView.clearLoadingLayout();
    }

    @Override
    public void onNoMoreData() {
        // Undoes the step from onPullUpToRefresh so pager names the last page that had data: pager
        // 2 with no data goes back to 1.
        pager--;
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
    }

    @Override
    public void showNoNet() {
        // The fail layout replaces both the list and the empty view; tapping it runs the retry
        // listener from initListener.
        mLoadView.showFailLayout();
        rl_noConMeter.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshFailed() {
        // Rolls back the page step of the failed pull-up so the next attempt asks for the same
        // page.
        pager--;
        mPullListView.setLoadFailed(false);
    }

    @Override
    public BasePresenter getPresenter() {
        // Creates a new presenter on each call.
        return new MeterConListPresenter();
    }

    /**
     * Left empty because pull-down refresh is disabled in initPulltoRefreshView.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page steps forward before the request; the failure and no-more-data callbacks step
        // it back.
        pager++;
        isLoadeMore = true;
        requestMeterConList();
    }
}
