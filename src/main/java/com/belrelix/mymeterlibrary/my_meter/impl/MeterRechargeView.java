/*
 * Callbacks that MeterRechargePresenter drives: setAdapter always receives its accumulated list of
 * records, and the other methods report empty results, end of data, completion or failure.
 */
package com.belrelix.mymeterlibrary.my_meter.impl;

import com.belrelix.mymeterlibrary.my_meter.model.PublicMeterModler;

import java.util.ArrayList;

/**
 * Function : 公摊充值记录view
 */
public interface MeterRechargeView extends IBaseView {

    public void showEmpty();

    public void onRefreshComplete();

    public void onNoMoreData();

    public void setAdapter(ArrayList<PublicMeterModler> modelArrayList);

    public void showNoNet();

    public void setRefreshFailed();
}
