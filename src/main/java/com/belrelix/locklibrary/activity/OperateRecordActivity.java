/*
 * Shows the unlock records of one lock device in a list that loads ten records per page as the
 * user pulls up at the bottom. onCreate wires the list and views, then requests page one; each
 * later page is requested from the pull-up listener. Every response goes through one callback,
 * which appends the page to mData and picks the empty, no-more, load-more or failure layout. The
 * pager counter and the isPullUp and isFirst flags are shared between the listener and the
 * callbacks, and they decide how short pages and failures are handled.
 */
package com.belrelix.locklibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.locklibrary.R;
import com.belrelix.locklibrary.adapter.RecordAdapter;
import com.belrelix.locklibrary.model.UnLockRecord;
import com.belrelix.locklibrary.util.JsonUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OperateRecordActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private TextView llEmpyt;
    private LoadViewUtils mLoadView;
    private LinearLayout rlLoading;
    private TextView tvHint;
    private RecordAdapter mAdapter;
    /**
     * Page number of the last page requested, starting at 1. It is stepped back when a later page
     * fails, so the next pull-up asks for the same page again, and when a pull-up page comes back
     * short.
     */
    private int pager = 1;
    /**
     * Set on the first pull-up and not cleared afterwards. Once it is set, any response with fewer
     * than ten records, including an empty one, is treated as the end of the list rather than as
     * an empty list.
     */
    private boolean isPullUp;
    /**
     * Every record loaded so far, across all pages. Each response that reaches the append step is
     * added here, and the whole list is handed to the adapter again.
     */
    private ArrayList<UnLockRecord> mData = new ArrayList<>();
    private java.lang.String mLockerDeviceId;
    private List<UnLockRecord> mArray;
    /**
     * True until a response is appended. While it is true, a network failure shows the full
     * failure layout with its retry button instead of only marking the footer load as failed.
     */
    private boolean isFirst = true;

    /**
     * Starts this screen for the given device id, which initView reads back under the same extra
     * key.
     */
    public static void toIntent(Context context, java.lang.String lockerDeviceId) {
        Intent intent = new Intent(context, OperateRecordActivity.class);
        intent.putExtra("lockerDeviceId", lockerDeviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_recom);
        // The list and adapter are set up first. initView must run before reqLockRecord because it
        // reads the device id and creates mLoadView, and both the request and its callback use
        // them.
        initPulltoRefreshView();
        initView();
        reqLockRecord(pager);
    }

    private void initView() {
        TextView tvTtitle = (TextView) findViewById(R.id.tv_title);
        tvTtitle.setText("操作记录");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.edit_btn).setVisibility(View.GONE);
        rlLoading = (LinearLayout) findViewById(R.id.loading_layout);
        mLoadView = new LoadViewUtils(this, rlLoading, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the failure layout shows the loading view and asks for page 1 again.
                mLoadView.showLoadingLayout();
                reqLockRecord(1);
            }
        });

        mLockerDeviceId = getIntent().getStringExtra("lockerDeviceId");
        llEmpyt = ((TextView) findViewById(R.id.ll_empty));
        tvHint = (TextView) findViewById(R.id.tv_hint);

    }

    private void initPulltoRefreshView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        // Pull-down refresh is turned off, so only pull-up and scroll-to-bottom loading fetch
        // data.
        mPullListView.setPullRefreshEnabled(false);
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new RecordAdapter(this);
        mListView.setAdapter(mAdapter);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-up advances the page and marks the screen as paging, which changes how
                // the success callback reads a short response.
                isPullUp = true;
                pager++;
                reqLockRecord(pager);
            }
        });
    }

    /**
     * The parameter shadows the pager field, which is why the failure handler refers to the field
     * through OperateRecordActivity.this.
     */
    private void reqLockRecord(int pager) {
        HfqParams params = new HfqParams();
        params.addParameter("lockerDeviceId", mLockerDeviceId);
        params.addParameter("pageNum", pager + "");
        // The page size of 10 must match the threshold of 10 used below to decide whether more
        // pages exist.
        params.addParameter("pageSize", "10");
        hfqHttp.post("https://www.lockservice.example/c/doorlock/api/doorunlockrecord/", params, new HfqRequestCallBack() {
            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);
                mLoadView.clearLoadingLayout();
                if (null != jsonObject) {
                    mArray = JsonUtils.parseUnLockRecord(jsonObject);
                    // Branches on the page size. While paging, a page under ten records ends
                    // loading: for example, page 3 returning 4 records disables pull-up and steps
                    // pager back to 2. On the first load, zero records shows the empty layout and
                    // returns before anything is appended. One to nine records are shown with
                    // loading disabled, and a full page of 10 leaves pull-up loading on.
                    if (mArray.size() < 10 && isPullUp) {
                        onRefreshComplete();
                        onNoMoreData();
                    } else if (mArray.size() <= 0) {
                        showEmpty();
                        onRefreshComplete();
                        return;
                    } else {
                        if (mArray.size() < 10) {
                            onRefreshComplete();
                            onFristNoMore();
                        } else {
                            showLoadMore();
                            onRefreshComplete();
                        }
                    }
                    // Reached for every non-empty first load and for every pull-up response, even
                    // an empty one, so the adapter gets the full accumulated list each time.
                    isFirst = false;
                    mData.addAll(mArray);
                    mAdapter.setData(mData);
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(HttpException e, java.lang.String s) {
                super.onFailure(e, s);
                // Before any page has been shown, the whole list is replaced by the failure
                // layout. Afterwards, the page counter is undone so the next pull-up repeats the
                // failed page, and only the footer is marked as failed.
                if (isFirst) {
                    showNoNet();
                } else {
                    OperateRecordActivity.this.pager--;
                    setRefreshFailed();
                }
            }
        });

    }

    /**
     * Every success branch calls this to end the footer loading state and hide the loading layout.
     * It passes true to setLoadFailed, the opposite value from setRefreshFailed.
     */
    private void onRefreshComplete() {
        mPullListView.setLoadFailed(true);
        mPullListView.onPullUpRefreshComplete();
        mLoadView.clearLoadingLayout();
        rlLoading.setVisibility(View.GONE);
    }

    /**
     * Used when a pull-up returns a short page. It steps pager back, turns off pull-up loading,
     * tells the list that no more data exists, and shows the list with the hint view.
     */
    private void onNoMoreData() {
        pager--;
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
        llEmpyt.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        rlLoading.setVisibility(View.GONE);
        tvHint.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the first page is short. Pull-up loading is turned off and the footer hidden, but
     * pager stays at 1 and setHasMoreData is not called.
     */
    private void onFristNoMore() {
        mPullListView.setPullLoadEnabled(false);
        llEmpyt.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        mLoadView.clearLoadingLayout();
        rlLoading.setVisibility(View.GONE);
        tvHint.setVisibility(View.VISIBLE);
    }

    private void showLoadMore() {
        llEmpyt.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        rlLoading.setVisibility(View.GONE);
        tvHint.setVisibility(View.VISIBLE);
    }

    /**
     * 显示空布局
     */
    private void showEmpty() {
        llEmpyt.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        rlLoading.setVisibility(View.GONE);
        // The list itself is hidden, and disabledPullLoad(false) also turns off pull-up loading
        // and its footer.
        mPullListView.setVisibility(View.GONE);
        disabledPullLoad(false);
        tvHint.setVisibility(View.GONE);
    }


    private void showNoNet() {
        mLoadView.showFailLayout();
        llEmpyt.setVisibility(View.GONE);
        mPullListView.setVisibility(View.GONE);
        tvHint.setVisibility(View.GONE);
    }

    public void setRefreshFailed() {
        mPullListView.setLoadFailed(false);
    }

    /**
     * True enables pull-up loading and shows the footer; false disables it and hides the footer.
     * This class only ever passes false.
     */
    private void disabledPullLoad(boolean isHasMoreData) {
        if (isHasMoreData) {
            mPullListView.setPullLoadEnabled(true);
            mPullListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
        } else {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }

    }
}
