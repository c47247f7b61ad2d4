/*
 * Shows the user's messages in a RecyclerView, five per page, loading further pages when the
 * adapter asks for more. ISFIRSTLOAD decides where loading and errors appear: before the first
 * successful page they use the full-screen loading and fail layouts, afterwards the adapter's
 * footer state. Each request asks for the adapter's current page plus one, and each success stores
 * the page number the server returns, so paging advances only on success.
 */
package com.belrelix.pay.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrelix.pay.R;
import com.belrelix.pay.adapter.MessageListAdapterInPer;
import com.belrelix.pay.http.HfqParams;
import com.belrelix.pay.http.HfqRequestCallBack;
import com.belrelix.pay.model.MyMessageModel;
import com.belrelix.pay.utils.JsonUtils;
import com.belrelix.pay.utils.LoadViewUtils;
import com.belrelix.pay.viewholder.SpaceItemDecoration;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity {
    private ImageView iv_back;
    private RecyclerView recyclerView;
    private MessageListAdapterInPer messageListAdapter;

    /**
     * Stays true until a page has been parsed, so an empty first response or a first-load error
     * keeps retries on the full-screen layouts.
     */
    private boolean ISFIRSTLOAD = true;
    private LoadViewUtils mLoadView;

    private ArrayList<MyMessageModel> arrayList;
    private RelativeLayout rl_noMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Retry requests the same page again, since the page number only moves on success.
        mLoadView = new LoadViewUtils(this, (RelativeLayout) findViewById(R.id.loading_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMessageList();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(MyMessageActivity.this, LinearLayoutManager.VERTICAL, false));
        rl_noMessage = (RelativeLayout) findViewById(R.id.rl_noMessage);
        // Converts 12 dp and 7 dp to pixels with the screen's density before handing them to the
        // spacing decoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()))
        );

        initData();
    }

    private void initData() {
        messageListAdapter = new MessageListAdapterInPer(this);
        messageListAdapter.setLoadMoreInterface(new MessageListAdapterInPer.LoadMoreInterface() {
            @Override
            public void loadMore(String loadStatus) {
                // Acts only when the adapter reports the "loading" status string; every other
                // status is ignored.
                if (loadStatus.equals("正在加载")) {
                    requestMessageList();
                }
            }
        });
        recyclerView.setAdapter(messageListAdapter);
        requestMessageList();
    }


    private void requestMessageList() {
        if (ISFIRSTLOAD) {
            mLoadView.showLoadingLayout();
        }
        HfqParams hfqParams = new HfqParams();
        // With current page 2 this asks for page 3; the page size is fixed at 5.
        hfqParams.addParameter("page_num", "" + (messageListAdapter.getCurrentPage() + 1));
        hfqParams.addParameter("page_size", "5");
        hfqHttp.post("https://www.installment.example/c/mq/api/reqMessages/", hfqParams, messageCallBack);
    }

    private HfqRequestCallBack messageCallBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            if (ISFIRSTLOAD) {
                mLoadView.clearLoadingLayout();
            }
            // On first load a total of 0, or a missing total, which optInt also reads as 0, shows
            // the empty-message view instead of the list.
            if (ISFIRSTLOAD && jsonObject.optInt("total_elements") == 0) {
                rl_noMessage.setVisibility(View.VISIBLE);
            } else {
                JSONArray optJSONArray = null;
                // optJSONArray itself does not throw; it is captured only so the catch can tell a
                // missing "records" array from a parse error.
                try {
                    optJSONArray = jsonObject.optJSONArray("records");
                    arrayList = JsonUtils.parseMessageList(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (ISFIRSTLOAD) {
                        mLoadView.showFailLayout();
                    } else {
                        // 无记录时置为加载完毕(3)，否则置为加载失败(2)
                        messageListAdapter.setLOADSTATE((optJSONArray == null) ? 3 : 2);
                        messageListAdapter.notifyDataSetChanged();
                    }
                    return;
                }

                // Cleared only after a successful parse, so every later error goes to the footer
                // instead of the full-screen layout.
                ISFIRSTLOAD = false;
                // An empty page marks the footer as finished (3) so no further load is offered,
                // but the page number below still updates.
                if (arrayList.size() == 0) {
                    messageListAdapter.setLOADSTATE(3);
                }
                recyclerView.setVisibility(View.VISIBLE);
                messageListAdapter.addDataResource(arrayList);
                // The server's page number is stored so the next request asks for the one after
                // it.
                messageListAdapter.setCurrentPage(jsonObject.optInt("current_page_num"));
                messageListAdapter.loadOver();
                // The refresh is posted through runOnUiThread so the adapter is redrawn on the
                // main thread.
                runOnUiThread(new Runnable() {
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
            if (ISFIRSTLOAD) {
                mLoadView.showFailLayout();
            } else {
                // Ends the in-progress load before marking the footer as failed (2) so the user
                // can trigger another attempt.
                messageListAdapter.loadOver();
                messageListAdapter.setLOADSTATE(2);
                messageListAdapter.notifyDataSetChanged();
            }
        }
    };
}
