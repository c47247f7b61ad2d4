/*
 * Callbacks that MeterConListPresenter drives: setAdapter always receives its accumulated mList,
 * and the other methods signal empty, end-of-data, completion or failure.
 */
package com.belrelix.mymeterlibrary.my_meter.impl;

import com.belrelix.mymeterlibrary.my_meter.model.MyMeterConListModel;

import java.util.ArrayList;

public interface MeterConListView extends IBaseView {

    public void showEmpty();

    public void onRefreshComplete();

    public void onNoMoreData();

    public void setAdapter(ArrayList<MyMeterConListModel> modelArrayList);

    public void showNoNet();

    public void setRefreshFailed();
}
