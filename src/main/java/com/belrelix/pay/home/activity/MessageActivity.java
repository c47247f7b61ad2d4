/*
 * Shows the user's messages in a pull-up-to-load list, fetching pages of five from the message
 * endpoint. requestMessageList posts the current pager value. The callback appends each page to
 * mData and hands the whole list to MessageAdapter, while pull-up gestures raise pager and mark
 * later responses as load-more. ISFIRSTLOAD decides how failures look: until a first page is
 * shown, errors replace the screen with a fail layout. After that, a failed page rolls pager back
 * so the same page is requested next time. A short page or a missing records array ends loading.
 */
package com.belrelix.pay.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshBase;
import com.belrelix.commonlibrary.pulltorefresh.PullToRefreshListView;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.MessageAdapter;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息通知
 */
public class MessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView mPullListView;
    private ImageView iv_back;
    private RelativeLayout rl_noMessage;
    /**
     * Stays true until a non-empty page is shown; while true, requests show the loading overlay
     * and failures show the fail layout.
     */
    private boolean ISFIRSTLOAD = true;
    /**
     * One-based page number sent as page_num. It is raised before each pull-up request and lowered
     * again when that request fails.
     */
    private int pager = 1;
    private LoadViewUtils mLoadView;
    private MessageAdapter mAdapter;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initListener();
        initPulltoRefreshView();
        requestMessageList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyMessageActivity");
    }

    private void initView(){
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("我的消息");
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.onBackPressed();
            }
        });
        rl_noMessage = (RelativeLayout)findViewById(R.id.rl_noMessage);
    }
    private void initPulltoRefreshView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull-down refresh is off, and pull-up plus scroll-triggered loading are on, but the
        // footer starts hidden. disabledPullLoad shows it once a full page arrives.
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
        mAdapter = new MessageAdapter(this);
        mListView.setAdapter(mAdapter);

        mPullListView.setOnRefreshListener(this);
    }
    private void initListener() {
        // The listener given to LoadViewUtils re-sends the request with the unchanged pager value.
        mLoadView = new LoadViewUtils(this, (RelativeLayout) findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMessageList();
            }
        });
    }

    private void requestMessageList(){
        if(ISFIRSTLOAD){
            mLoadView.showLoadingLayout();
        }
        HfqParams params = new HfqParams();
        // page_num is the pager as text, for example "3" after two successful pull-ups. page_size
        // is fixed at 5, which the callback's size checks rely on.
        params.addParameter("page_num",pager+"");
        params.addParameter("page_size","5");
        hfqHttp.post("https://www.paysite.example/c/mq/api/reqMessages/",params,messageCallBack);
    }
    private HfqRequestCallBack messageCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject data) {
            super.onCallSuccess(data);
            JSONArray record = data.optJSONArray("records");
            // A response without a records array is treated as the end of the list: loading is
            // cleared and pull-up loading is turned off.
            if(record == null){
                onRefreshComplete();
                onNoMoreData();
                return;
            }
            arrayList = JsonUtils.parseMessageList(data);
            if(arrayList != null){
                // isLoadMore is set on the first pull-up and never cleared, so every later
                // response takes this branch. A page of 5 keeps pull-up loading on. A shorter
                // page, for example 3 messages on page 2, is appended and then loading is switched
                // off.
                if(isLoadMore){
                    //上拉加载更多
                    if(arrayList.size() > 4){
                        ISFIRSTLOAD = false;
                        if (arrayList.size() < 5) {
                            disabledPullLoad(false);
                        } else {
                            disabledPullLoad(true);
                        }
                        // mData keeps every page received so far, so the adapter is always given
                        // the full list, not just this page.
                        mData.addAll(arrayList);
                        setAdapter();
                        onRefreshComplete();
                    }else {
                        onRefreshComplete();
                        mData.addAll(arrayList);
                        setAdapter();
                        onNoMoreData();
                    }
                }else {
                    //默认首次加载
                    if(arrayList.size() <= 0){
                        //没有数据显示
                        onRefreshComplete();
                        showEmpty();
                    }else { //有数据，显示列表
                        // On the first page, fewer than 5 messages hide the footer and stop
                        // pull-up loading, so 3 messages fill the list and nothing more is
                        // requested; 5 messages keep it on.
                        ISFIRSTLOAD = false;
                        if (arrayList.size() < 5) {
                            disabledPullLoad(false);
                        } else {
                            disabledPullLoad(true);
                        }
                        mData.addAll(arrayList);
                        setAdapter();
                        onRefreshComplete();
                    }
                }
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            onRefreshComplete();
            if(ISFIRSTLOAD){
                showNoNet();
            }else {
                // Undoing the increment from onPullUpToRefresh makes the next pull-up request the
                // same page again, so a failed page 3 is retried as page 3.
                pager--;
                mPullListView.setLoadFailed(false);
            }
        }
    };
    /**
     * Left empty because pull-down refresh is disabled in initPulltoRefreshView.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }
    private boolean isLoadMore;
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The increment happens before the request, which is why onFailure has to undo it.
        isLoadMore = true;
        pager ++ ;
        requestMessageList();
    }
    private ArrayList<MyMessageModel> arrayList;
    private ArrayList<MyMessageModel> mData = new ArrayList<>();
    /**
     * Makes the list visible again if showEmpty or showNoNet hid it, then hands over the
     * accumulated mData.
     */
    private void setAdapter(){
        if(mListView.getVisibility() == View.GONE){
            mListView.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(mData);
    }
    public void onNoMoreData() {
        // Turns pull-up loading off and marks the list as having no more data.
        mPullListView.setPullLoadEnabled(false);
        mPullListView.setHasMoreData(false);
    }

    /**
     * 刷新完成，隐藏各种中间蒙层
     */
    private void onRefreshComplete() {
        // Passes true to the flag that onFailure sets to false, then ends the pull-up state and
        // clears the loading overlay.
        mPullListView.setLoadFailed(true);
        mPullListView.onPullUpRefreshComplete();
        mLoadView.clearLoadingLayout();
    }

    /**
     * 没有数据显示的界面
     */
    private void showEmpty() {
        rl_noMessage.setVisibility(View.VISIBLE);
        mLoadView.clearLoadingLayout();
        mListView.setVisibility(View.GONE);
        disabledPullLoad(false);
    }
    public void showNoNet() {
        // The fail layout replaces both the list and the no-message view; its retry goes through
        // the listener built in initListener.
        mLoadView.showFailLayout();
        rl_noMessage.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }
    /**
     * Despite the name, true turns pull-up loading and the footer on, and false turns both off.
     */
    private void disabledPullLoad(boolean enable) {
        if (enable) {
            mPullListView.setPullLoadEnabled(true);
            mPullListView.getFooterLoadingLayout().setVisibility(View.VISIBLE);
        } else {
            mPullListView.setPullLoadEnabled(false);
            mPullListView.getFooterLoadingLayout().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Ends the page session opened in onResume, using the same page name as there.
        MobclickAgent.onPageEnd("MyMessageActivity");
        super.onPause();
    }

}
