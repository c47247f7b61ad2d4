/*
 * Loads the order list for MeterConListView. getMeterConList records whether the call is a
 * load-more and posts the params. The shared callBack parses the reply with
 * JsonUtils.parseMeterConList and decides which view methods to call. mList is the list the view
 * is given, and isFirst decides which failure message appears.
 */
package com.belrelix.mymeterlibrary.my_meter.presenter;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterConListView;
import com.belrelix.mymeterlibrary.my_meter.model.JsonUtils;
import com.belrelix.mymeterlibrary.my_meter.model.MyMeterConListModel;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pages by appending each non-empty load-more reply to mList; a first load or refresh replaces it.
 * isLoadMore and the callback are shared, so only one request should be in flight at a time.
 */
public class MeterConListPresenter extends BasePresenter<MeterConListView> {
    protected HfqHttp hfqHttp = new HfqHttp();
    private ArrayList<MyMeterConListModel> arrayList;
    private ArrayList<MyMeterConListModel> mList = new ArrayList<>();
    /**
     * isFirst stays true until a reply with items passes the size check below; any failure before
     * that shows showNoNet.
     */
    private boolean isLoadMore, isFirst = true;

    public void getMeterConList(HfqParams params, boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        hfqHttp.post("https://www.meter-service.example/c/order/api/reqorderlist/", params, callBack);
    }

    private HfqRequestCallBack callBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            arrayList = JsonUtils.parseMeterConList(jsonObject);
            if (mView != null && arrayList != null) {
                // A load-more reply of 9 or fewer items is treated as the last page. For example,
                // 7 items are appended and onNoMoreData follows; an empty load-more reply also
                // lands here and adds nothing.
                if (isLoadMore && arrayList.size() <= 9) {
                    mList.addAll(arrayList);
                    mView.setAdapter(mList);
                    mView.onRefreshComplete();
                    mView.onNoMoreData();
                } else {
                    // Only a first load or refresh can be empty here; mList keeps its old rows
                    // while showEmpty is shown.
                    if (arrayList.size() <= 0) {
                        mView.showEmpty();
                        mView.onRefreshComplete();
                    } else {
                        isFirst = false;
                        // A load-more reply of 10 or more items skips this clear and is appended.
                        if (!isLoadMore) mList.clear();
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
            if (mView != null) {
                mView.onRefreshComplete();
                if (isFirst) {
                    mView.showNoNet();
                } else {
                    mView.setRefreshFailed();
                }
            }
        }
    };
}
