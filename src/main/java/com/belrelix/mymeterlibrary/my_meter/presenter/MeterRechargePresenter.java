/*
 * Loads recharge records for MeterRechargeView through getMeterConList, which stores the load-more
 * flag before posting to the public-fee list endpoint. callBack parses the reply with
 * JsonUtils.parsePublicMeterList, maintains mList and chooses the view calls. A load-more request
 * should be sent only after the previous reply arrives, because the flag is one shared field.
 */
package com.belrelix.mymeterlibrary.my_meter.presenter;

import com.belrelix.commonlibrary.commonhttp.HfqHttp;
import com.belrelix.commonlibrary.commonhttp.HfqParams;
import com.belrelix.commonlibrary.commonhttp.HfqRequestCallBack;
import com.belrelix.mymeterlibrary.my_meter.impl.MeterRechargeView;
import com.belrelix.mymeterlibrary.my_meter.model.JsonUtils;
import com.belrelix.mymeterlibrary.my_meter.model.PublicMeterModler;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

public class MeterRechargePresenter extends BasePresenter<MeterRechargeView> {
    protected HfqHttp hfqHttp = new HfqHttp();
    private ArrayList<PublicMeterModler> arrayList;
    private ArrayList<PublicMeterModler> mList = new ArrayList<>();
    /**
     * isFirst turns false on the first reply with items that passes the size check, which switches
     * failure handling from showNoNet to setRefreshFailed.
     */
    private boolean isLoadMore, isFirst = true;

    public void getMeterConList(HfqParams params, boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        hfqHttp.post("https://www.meter-service.example/c/meter/api/publicfeelist/", params, callBack);
    }

    private HfqRequestCallBack callBack = new HfqRequestCallBack() {
        @Override
        public void onCallSuccess(JSONObject jsonObject) {
            super.onCallSuccess(jsonObject);
            arrayList = JsonUtils.parsePublicMeterList(jsonObject);
            if (arrayList != null) {
                // The threshold is 9: a load-more reply of 3 records is appended and ends paging
                // through onNoMoreData, while 12 records are appended and paging continues.
                if (isLoadMore && arrayList.size() <= 9) {
                    mList.addAll(arrayList);
                    mView.setAdapter(mList);
                    mView.onRefreshComplete();
                    mView.onNoMoreData();
                } else {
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
            // onRefreshComplete runs on every failure, before either message.
            mView.onRefreshComplete();
            if (isFirst) {
                mView.showNoNet();
            } else {
                mView.setRefreshFailed();
            }
        }
    };
}
