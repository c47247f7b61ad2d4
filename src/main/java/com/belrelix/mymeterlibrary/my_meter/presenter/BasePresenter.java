/*
 * Holds the view a presenter drives, from attachView until detachView. Subclasses must treat mView
 * as null outside that window.
 */
package com.belrelix.mymeterlibrary.my_meter.presenter;

import com.belrelix.mymeterlibrary.my_meter.impl.IBaseView;

/**
 * Base of the meter screens' presenters: holds the view it drives (mView) between attachView and
 * detachView.
 */
public class BasePresenter<V extends IBaseView> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
