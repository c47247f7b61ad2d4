/*
 * Lists the user's meters page by page, with load-more on pull-up and no pull-down refresh.
 * requestMeterList builds page_num and page_size parameters and hands them to the
 * MeterListPresenter, which reports back through the MeterListView methods to fill, empty, fail or
 * finish the list. The pager field is shared state: a pull-up increments it before requesting, and
 * the no-more-data and failed-load paths decrement it, so a retry asks for the same page. Tapping
 * a row opens the meter's detail with its meter_id, and the edit button opens the record screen.
 */
package com.belrelix.mymeterlibrary.my_meter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonutil.EventUtils;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.mymeterlibrary.R;
import com.belrelix.mymeterlibrary.my_meter.adapter.MeterAdpaterList;
import com.belrelix.mymeterlibrary.my_meter.base.BaseActivity;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterListView;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterListModel;
import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;
import com.belrelix.mymeterlibrary.my_meter.presenter.MeterListPresenter;

import java.util.ArrayList;

/**
 * ARouter route that other modules use to open this screen by path.
 */
@Route(path = "/meter/act/meter")
public class MeterListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, MeterListView {

    private PullToRefreshListView mPullListView;
    private MeterAdpaterList mAdapter;
    /**
     * One-based page number, starting at 1 for the first request.
     */
    private int pager = 1;
    /**
     * Stays false for the first load; once a pull-up sets it, later requests, including retries
     * from the loading layout, are sent as load-more.
     */
    private boolean isLoadeMore = false;
    /**
     * Replaced by each setAdapter call and indexed by onItemClick, so it must be the same list the
     * adapter shows.
     */
    private ArrayList<MyMeterListModel> mDatas;
    private LoadViewUtils mLoadView;
    private ListView mListView;
    private RelativeLayout rl_noMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meteterlist);
        initPulltoRefreshView();
        initView();
        // The first request asks for page 1 with isLoadeMore still false.
        reqMeterList();
        EventUtils.myMeter(this);
    }

    private void initPulltoRefreshView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Load-more is switched off and on again below; the final state is pull-refresh off and
        // both pull-load and scroll-load on, until setAdapter adjusts it from the list size.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        mPullListView.setPullRefreshEnabled(false);
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new MeterAdpaterList(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pager 1, a pull-up sets pager to 2 and requests page_num "2".
                isLoadeMore = true;
                pager++;
                requestMeterList(pager);
            }
        });
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的电表");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
        rl_noMeter = (RelativeLayout) findViewById(R.id.rl_noMeter);
        // The retry click shows the loading layout again and re-requests the current pager value,
        // not page 1.
        mLoadView = new LoadViewUtils(MeterListActivity.this, (RelativeLayout) findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadView.showLoadingLayout();
                reqMeterList();
            }
        });
    }

    public void click$Edit(View view){
        Intent intent = new Intent(MeterListActivity.this,MeterHomeActivity.class);
        startActivity(intent);
    }

    @Override
    public void setAdapter(ArrayList<MyMeterListModel> list) {
        if (mListView.getVisibility() == View.GONE) {
            mListView.setVisibility(View.VISIBLE);
        }
        // Example: a 3-item list hides the footer and disables load-more, while a 10-item list
        // enables both.
        if (list.size() < 5) {
            disabledPullLoad(false);
        } else {
            disabledPullLoad(true);
        }
        // The adapter and mDatas get the same list, so row positions in onItemClick match adapter
        // rows.
        mDatas = list;
        mAdapter.setData(list);

    }

    private void disabledPullLoad(boolean b) {
        if (b) {
            mPullListView.setPullLoadEnabled(true);
            mPullListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
        } else {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        // Shows the no-meter view, hides the list and disables load-more so a pull-up cannot
        // request a further page.
        rl_noMeter.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        mListView.setVisibility(View.GONE);
        disabledPullLoad(false);
    }

    @Override
    public void onRefreshComplete() {
        mPullListView.setLoadFailed(true);
        mPullListView.onPullUpRefreshComplete();
        // Ends the pull-up animation and removes the loading layout after a request finishes.
        mLoadView.clearLoadingLayout();
    }

    @Override
    public void onNoMoreData() {
        // Undoes the pull-up increment. Example: requesting page 3 returns nothing, so pager goes
        // back to 2 and load-more is switched off.
        pager--;
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
    }

    @Override
    public void showNoNet() {
        // Shows the failure layout, whose click retries through reqMeterList, and hides both the
        // list and the empty view.
        mLoadView.showFailLayout();
        rl_noMeter.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void setRefreshFailed() {
        // Undoes the increment so the next pull-up requests the same page again. Example: page 3
        // fails, pager returns to 2, and the next pull-up asks for 3.
        pager--;
        mPullListView.setLoadFailed(false);
    }

    private void reqMeterList() {
        requestMeterList(pager);
    }


    /**
     * Page size is fixed at "10", and the page number is sent as a decimal string.
     */
    private void requestMeterList(int pager) {
        HfqParams params = new HfqParams();
        params.addParameter("page_num", pager + "");
        params.addParameter("page_size", "10");
        ((MeterListPresenter) mPresenter).getMeterList(params, isLoadeMore);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDatas directly; with no header rows added, it lines up with the
        // adapter rows.
        MyMeterListModel myMeterListModel = mDatas.get(position);
        Intent intent = new Intent(MeterListActivity.this,MyMeterDetailActivity.class);
        intent.putExtra("meter_id",myMeterListModel.getMeter_id());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        // Returns a new MeterListPresenter on each call; requestMeterList casts mPresenter to this
        // type.
        return new MeterListPresenter();
    }
}
