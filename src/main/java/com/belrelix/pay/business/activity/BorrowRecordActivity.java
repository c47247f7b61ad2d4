/*
 * Shows a paged list of loan records. onCreate shows a loading view and fetches page 1. Each
 * pull-up increments pager and fetches the next page, and successful responses are appended to
 * mBorrowHistroys, which backs both the adapter and item clicks. The page size is fixed at 10, so
 * a response shorter than 10 is treated as the last page. A failed first load shows a retry layout
 * that refetches page 1, while a later failure rolls pager back.
 */
package com.belrelix.pay.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonutil.SystemUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.pay.R;
import com.belrelix.pay.business.adapter.RecordListAdapter;
import com.belrelix.pay.business.model.BorrowRecordModel;
import com.belrelix.pay.business.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 借款记录
 */
public class BorrowRecordActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener{



    private PullToRefreshListView mPullListView;
    private ListView mListView;
    private RecordListAdapter mAdapter;
    private TextView tvTitle;
    private LoadViewUtils mLoadView;              // 网络加载页面
    private RelativeLayout rlEmpty;
    /**
     * Starts at 1. It is incremented before each pull-up request and decremented when that page
     * fails or comes back shorter than 10.
     */
    private int pager = 1;
    private Button btnBorrow;
    /**
     * Set on the first pull-up and never reset. After that, every short response takes the
     * no-more-data branch.
     */
    private boolean isLoadeMore = false;
    private ArrayList<BorrowRecordModel> mBorrowHistroys = new ArrayList<>();
    private ArrayList<BorrowRecordModel> mArray;
    /**
     * Stays true until a successful response reaches the append step. It decides whether a failure
     * shows the full-screen retry layout or only the list's failure state.
     */
    private boolean isFirst = true;

    /**
     * When the screen is opened with this action, the borrow button also broadcasts a jump to the
     * borrow fragment before closing.
     */
    public static final java.lang.String FRAGEMENT_ACITON = "fragement_aciton";
    private java.lang.String mAction;

    /**
     * The action string travels as the Intent action and is read back in onCreate as mAction.
     */
    public static void toIntent(Context context,java.lang.String action){
        Intent intent = new Intent(context, BorrowRecordActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_record);
        mAction = getIntent().getAction();
        initView();
        initPulltoRefreshView();
        mLoadView.showLoadingLayout();
        reqLoanHistory(1);
    }

    private void initView(){
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("借款记录");
        findViewById(R.id.iv_back).setOnClickListener(this);
        Button editBtn = (Button) findViewById(R.id.edit_btn);
        editBtn.setVisibility(View.INVISIBLE);
        btnBorrow = (Button) findViewById(R.id.btn_borrow);
        btnBorrow.setOnClickListener(this);
        mAdapter = new RecordListAdapter(this);
        rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);

        mLoadView = new LoadViewUtils(this,
                (LinearLayout) findViewById(R.id.loading_layout),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoadView.showLoadingLayout();
                        reqLoanHistory(1);
                    }
                });
    }

    private void initPulltoRefreshView(){
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullListView.setPullLoadEnabled(false);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        // Pull-down refresh is off. The later setPullLoadEnabled(true) overrides the earlier
        // false, so more pages load on pull-up and on scrolling to the end.
        mPullListView.setPullRefreshEnabled(false);
        mPullListView.setPullLoadEnabled(true);
        mPullListView.setScrollLoadEnabled(true);
        mListView = mPullListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setSelector(R.color.transparent);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        mAdapter = new RecordListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mPullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 上拉下一页
                        isLoadeMore = true;
                        // Example: after page 1, the first pull-up requests page 2. If that page
                        // fails or returns fewer than 10 records, pager drops back to 1.
                        pager++;
                        reqLoanHistory(pager);
                    }
                });
    }

    /**
     * The parameter shadows the pager field, which is why the failure callback reaches the field
     * through BorrowRecordActivity.this.
     */
    private void reqLoanHistory(int pager){
        HfqParams params = new HfqParams();
        params.addParameter("api_url", "/v1/api/loan/history/");
        params.addParameter("page_num",pager + "");
        params.addParameter("page_size","10");
        hfqHttp.get("https://gateway.example/c/pdl", params, new HfqRequestCallBack() {

            @Override
            public void onCallSuccess(JSONObject jsonObject) {
                super.onCallSuccess(jsonObject);

                // A null body leaves the list, pager and loading view as they were.
                if (jsonObject != null){
                    mArray = JsonUtils.parseBorrowList(jsonObject);
                    // A short page after any pull-up ends paging and steps pager back. Its
                    // records, if there are any, are still appended below.
                    if(isLoadeMore && mArray.size() < 10){
                        onRefreshComplete();
                        onNoMoreData();
                    }else{
                        // This branch covers the initial load and any pull-up that returned 10
                        // records. Zero records shows the empty layout and returns before
                        // appending or clearing isFirst. One to nine records stops further
                        // loading. Ten keeps loading enabled.
                        if(mArray.size() <= 0 ){
                            showEmpty();
                            onRefreshComplete();
                            return ;
                        }else{
                            if(mArray.size() < 10){
                                onRefreshComplete();
                                onFristNoMore();
                            }else{
                                showLoadMore();
                                onRefreshComplete();
                            }
                        }
                    }
                    isFirst = false;
                    // Pages accumulate in this one list, which is never cleared. The adapter is
                    // handed the same list each time.
                    mBorrowHistroys.addAll(mArray);
                    mAdapter.setData(mBorrowHistroys);
                    mAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(HttpException e, java.lang.String s) {
                super.onFailure(e, s);
                onRefreshComplete();
                if (isFirst) {
                    showNoNet();
                }else{
                    // Undoes the increment from the pull-up whose page failed.
                    BorrowRecordActivity.this.pager--;
                    setRefreshFailed() ;
                }
            }
        });
    }

    private void showLoadMore(){
        rlEmpty.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
    }

    private void showEmpty(){
        rlEmpty.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        mPullListView.setVisibility(View.GONE);
        disabledPullLoad(false);
    }

    private void showNoNet(){
        mLoadView.showFailLayout();
        rlEmpty.setVisibility(View.GONE);
        mPullListView.setVisibility(View.GONE);
    }

    private void onRefreshComplete(){
        mPullListView.setLoadFailed(true);
        mPullListView.onPullUpRefreshComplete();
        mLoadView.clearLoadingLayout();
    }

    /**
     * Called only for a short pull-up page. It steps pager back because that page was not full,
     * turns pull-up loading off and marks the list as having no more data.
     */
    private void onNoMoreData(){
        pager--;
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
        rlEmpty.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
    }

    /**
     * Used when the first page holds 1 to 9 records. It turns pull-up loading off and hides the
     * footer, so no load-more hint shows.
     */
    private void onFristNoMore(){
        mPullListView.setPullLoadEnabled(false);
        rlEmpty.setVisibility(View.GONE);
        mPullListView.setVisibility(View.VISIBLE);
        mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        mLoadView.clearLoadingLayout();
    }

    public void setRefreshFailed() {
        mPullListView.setLoadFailed(false);
    }

    /**
     * true turns pull loading on and shows the footer, and false turns it off and hides the
     * footer. Only false is passed here.
     */
    private void disabledPullLoad(boolean disable) {
        if (disable) {
            mPullListView.setPullLoadEnabled(true);
            mPullListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);;
        } else {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_borrow:

                // equals already returns false for a null mAction, so the broadcast is sent only
                // for FRAGEMENT_ACITON. The screen closes in every case.
                if (FRAGEMENT_ACITON.equals(mAction) && !TextUtils.isEmpty(mAction)) {
                    Intent intent = new Intent();
                    intent.setAction("action_jump_borrow_fragment");
                    SystemUtils.getLocalBroadcastManager(instance).sendBroadcast(intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes directly into mBorrowHistroys, the same list the adapter displays.
        RecordDetailActivity.toIntent(this,mBorrowHistroys.get(position).getContract_no());
    }
}
