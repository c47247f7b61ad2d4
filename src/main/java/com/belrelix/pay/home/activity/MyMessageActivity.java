/*
 * Shows the user's messages in a RecyclerView whose adapter, MessageListAdapterInPer, holds the
 * current page and a load state and is given a LoadMoreInterface. Each request asks for the page
 * after the adapter's current one, five messages at a time. The response's current_page_num is
 * written back to the adapter, so paging state lives there rather than in this activity.
 * ISFIRSTLOAD decides how the screen reacts. Before the first parsed page, it drives the loading
 * overlay, the empty view and the fail layout; afterwards, problems show only through the
 * adapter's load state.
 */
package com.belrelix.pay.home.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.commonlibrary.commonbase.BaseActivity;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.commonlibrary.commonmodel.MyMessageModel;
import com.belrelix.commonlibrary.commonutil.LoadViewUtils;
import com.belrelix.commonlibrary.commonwidget.customizeview.SpaceItemDecoration;
import com.belrelix.pay.R;
import com.belrelix.pay.home.adapter.MessageListAdapterInPer;
import com.belrelix.pay.utils.JsonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MyMessageActivity extends BaseActivity {

    private ImageView iv_back;
    private RecyclerView recyclerView;
    private MessageListAdapterInPer messageListAdapter;
    private RelativeLayout rl_noMessage;
    /**
     * True until a response is parsed without error. While true, requests show the loading overlay
     * and failures show the fail layout.
     */
    private boolean ISFIRSTLOAD = true;
    private LoadViewUtils mLoadView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyMessageActivity.this.onBackPressed();
            }
        });
        mLoadView = new LoadViewUtils(this, (RelativeLayout) findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMessageList();
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rl_noMessage = (RelativeLayout) findViewById(R.id.rl_noMessage);
        // Both spacing values are given in dp and converted to whole pixels. At density 3 they
        // become 36 and 21 px; at 2.625 the int cast truncates them to 31 and 18.
        recyclerView.addItemDecoration(new SpaceItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12,getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics())));
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyMessageActivity");
    }

    private void initData(){
        messageListAdapter = new MessageListAdapterInPer(this);
        messageListAdapter.setLoadMoreInterface(new MessageListAdapterInPer.LoadMoreInterface() {
            @Override
            public void loadMore(String text) {
                // Only the "正在加载" text from the adapter triggers a request; any other text is
                // ignored.
                if(text.equals("正在加载")){
                    requestMessageList();
                }
            }
        });
        recyclerView.setAdapter(messageListAdapter);
        requestMessageList();
    }
    private void requestMessageList(){
        if(ISFIRSTLOAD){
            mLoadView.showLoadingLayout();
        }
        HfqParams params = new HfqParams();
        // The next page is one past the adapter's current page, so after a response with
        // current_page_num 2 the request sends page_num 3.
        params.addParameter("page_num",""+(messageListAdapter.getCurrentPage()+1));
        params.addParameter("page_size","5");
        hfqHttp.post("https://www.paysite.example/c/mq/api/reqMessages/",params,messageCallBack);
    }
    private ArrayList<MyMessageModel> arrayList;
    private HfqRequestCallBack messageCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject data) {
            super.onCallSuccess(data);
            if(ISFIRSTLOAD){
            mLoadView.clearLoadingLayout();
            }
            JSONArray record  = null;
            // On the first load, a total_elements of 0 shows the no-message view and leaves
            // ISFIRSTLOAD true. A missing total_elements also counts as 0, since optInt returns 0
            // for it.
            if(ISFIRSTLOAD && data.optInt("total_elements") == 0){
                rl_noMessage.setVisibility(View.VISIBLE);
            }else {
                // A parse error on the first load shows the fail layout. On later pages it becomes
                // an adapter load state, and the method returns without adding data or changing
                // the page.
                try {
                    record = data.optJSONArray("records");
                    arrayList = JsonUtils.parseMessageList(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ISFIRSTLOAD) {
                        mLoadView.showFailLayout();
                    } else {
                        // load state 3 when there are no records, 2 otherwise
                        messageListAdapter.setLOADSTATE(record == null ? 3 : 2);
                        messageListAdapter.notifyDataSetChanged();
                    }
                    return;
                }
                ISFIRSTLOAD = false;
                // An empty page sets load state 3, the same value used when records are missing,
                // but it is still added and its page number stored.
                if(arrayList.size() == 0){
                    messageListAdapter.setLOADSTATE(3);
                }
                    recyclerView.setVisibility(View.VISIBLE);
                messageListAdapter.addDataResource(arrayList);
                // Storing the server's page number makes it the base for the next page_num.
                messageListAdapter.setCurrentPage(data.optInt("current_page_num"));
                messageListAdapter.loadOver();
                MyMessageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageListAdapter.notifyDataSetChanged();

                    }
                });
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            // A failure before any page was parsed shows the fail layout. Later, it ends the
            // adapter's loading and sets load state 2, the value also used for parse errors when
            // records exist.
            if(ISFIRSTLOAD){
                mLoadView.showFailLayout();
            }else {
                messageListAdapter.loadOver();
                messageListAdapter.setLOADSTATE(2);
                messageListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onPause() {
        // Ends the page session opened in onResume under the same name.
        MobclickAgent.onPageEnd("MyMessageActivity");
        super.onPause();
    }
}
