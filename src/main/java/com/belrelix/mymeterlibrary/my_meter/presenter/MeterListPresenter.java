/*
 * Loads meter rows for MeterListView. getMeterList stores the load-more flag and posts the params,
 * and callBack parses the reply with JsonUtils.parseMeterList, updates mList and picks the view
 * calls. The paging rules match MeterConListPresenter, except that the last-page threshold here is
 * 5 items.
 */
package com.belrelix.mymeterlibrary.my_meter.presenter;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterListView;
import com.belrelix.mymeterlibrary.my_meter.model.JsonUtils;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterListModel;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * FUNCTION: 绑定列表
 */
public class MeterListPresenter extends BasePresenter<MeterListView> {

    /**
     * Appends each non-empty load-more reply to mList; a first load or refresh replaces it.
     * isLoadMore and the callback are shared, so only one request should be pending at a time.
     */
    protected HfqHttp hfqHttp = new HfqHttp();
    private ArrayList<MyMeterListModel> arrayList;
    private ArrayList<MyMeterListModel> mList = new ArrayList<>();
    /**
     * isFirst turns false once a reply with items passes the size check; until then a failed
     * request shows showNoNet rather than setRefreshFailed.
     */
    private boolean isLoadMore, isFirst = true;

    public void getMeterList(HfqParams params, boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        hfqHttp.post("https://www.meter-service.example/c/meter/api/reqmeterlist/", params, callBack);
    }

    private HfqRequestCallBack callBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            arrayList = JsonUtils.parseMeterList(jsonObject);
            if (arrayList != null) {
                // The threshold is 5: a load-more reply with 4 items is appended and followed by
                // onNoMoreData, while one with 6 items falls through and is appended without that
                // signal.
                if (isLoadMore && arrayList.size() <= 5) {
                    mList.addAll(arrayList);
                    mView.setAdapter(mList);
                    mView.onRefreshComplete();
                    mView.onNoMoreData();
                } else {
                    // A load-more reaches this point only with 6 or more items, so an empty result
                    // here comes from a first load or refresh, and mList is left as it was.
                    if (arrayList.size() <= 0) {
                        mView.showEmpty();
                        mView.onRefreshComplete();
                    } else {
                        isFirst = false;
                        if (!isLoadMore) {
                            mList.clear();
                        }
                        mList.addAll(arrayList);
                        mView.setAdapter(mList);
                        mView.onRefreshComplete();
                    }
                }
            }

        }

        @Override
        public void onFailure(HttpException exception, String message) {
            super.onFailure(exception, message);
            mView.onRefreshComplete();
            if (isFirst) {
                mView.showNoNet();
            } else {
                mView.setRefreshFailed();
            }
        }
    };
}
