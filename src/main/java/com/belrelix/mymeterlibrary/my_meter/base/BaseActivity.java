/*
 * Binds each meter-library screen to its presenter. onCreate asks the subclass for its presenter
 * through getPresenter() and attaches the screen as the presenter's view. onDestroy detaches it,
 * so the presenter drops its reference to the finished screen.
 */
package com.belrelix.mymeterlibrary.my_meter.base;

import android.os.Bundle;

import com.belrelix.mymeterlibrary.my_meter.impl.IBase;
import com.belrelix.mymeterlibrary.my_meter.impl.IBaseView;
import com.belrelix.mymeterlibrary.my_meter.presenter.BasePresenter;

/**
 * Base of the meter library's MVP screens: takes its presenter from getPresenter() and attaches
 * itself (the screen implements its view interface) for the screen's lifetime.
 */
public abstract class BaseActivity extends com.belrelix.commonlibrary.commonbase.BaseActivity implements IBase {

    protected BasePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = getPresenter();
        // The cast requires every subclass to implement IBaseView, or onCreate throws
        // ClassCastException.
        mPresenter.attachView((IBaseView) this);
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy means the presenter no longer reaches the screen while
        // it is being torn down.
        mPresenter.detachView();
        super.onDestroy();
    }
}
